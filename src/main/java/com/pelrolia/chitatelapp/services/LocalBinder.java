/*
 * Binder returned to clients bound in the same process, giving them the service object itself
 * through getService.
 */
package com.pelrolia.chitatelapp.services;

import android.os.Binder;

public class LocalBinder
  extends Binder
{
  final BookProcessorService service;

  public LocalBinder(BookProcessorService bookprocessorservice)
  {
    service = bookprocessorservice;
  }

  
  public BookProcessorService getService()
  {
    return service;
  }
}
