/*
 * Logs every uncaught throwable through Logger with forced output, then passes it on to whatever
 * default handler was installed when this instance was built.
 */
package ru.mitabex.mytreenotes.date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        // Captured at construction, so installing this object as the default handler afterwards
        // still forwards to the previous one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Logger.logMessage("Exception: " + e.toString(), true);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
