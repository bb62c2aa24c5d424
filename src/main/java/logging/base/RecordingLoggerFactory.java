/*
 * Factory that hands out the shared no-op logger while recording each requested name in order,
 * duplicates included, for reading through getNames.
 */
package logging.base;

import logging.ILoggerFactory;
import logging.Logger;
import java.util.ArrayList;
import java.util.List;

public class RecordingLoggerFactory implements ILoggerFactory {

    final List names;

    public RecordingLoggerFactory() {
        names = new ArrayList();
    }


    public Logger getLogger(String name) {
        names.add(name);
        return NopLogger.NOP_LOGGER;
    }

    public List getNames() {
        return names;
    }
}
