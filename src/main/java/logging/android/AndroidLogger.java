/*
 * Logger that sends info and error messages to the Android log with its name as tag; the
 * package-private constructor restricts creation to this package, such as LoggerRegistry.
 */
package logging.android;

import android.util.Log;
import logging.base.AbstractLogger;

public class AndroidLogger extends AbstractLogger {

    AndroidLogger(String name) {
        this.name = name;
    }

    public void info(String msg) {
        Log.i(name, msg);
    }


    public void error(String msg) {
        Log.e(name, msg);
    }


    public void error(String msg, Throwable t) {
        Log.e(name, msg, t);
    }
}
