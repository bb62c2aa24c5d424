/*
 * Serializable, iterable wrapper over a copy-on-write list, so an iterator sees a snapshot; it
 * exposes size and iteration.
 */
package app.util.collect;

import java.io.Serializable;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ItemList implements Serializable, Iterable {
  private final CopyOnWriteArrayList items;
  public ItemList() {
    items = new CopyOnWriteArrayList();
  }

  public int size() {
    return items.size();
  }

  public Iterator iterator() {
    return items.iterator();
  }
}
