/*
 * Writes debug messages to logcat and prepends them to a size-capped log file in a MyTreeNotes
 * folder on external storage. Each entry gets a timestamp and a "[Class:method:line]: " prefix,
 * found by walking the current stack past Logger's own frames. A static enabled flag gates
 * logIfEnabled and unforced logMessage calls, while logDebug always writes. Enabling takes effect
 * only when external storage is mounted.
 */
package ru.mitabex.mytreenotes.date;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings({"StaticNonFinalUsedInInitialization", "SameParameterValue", "MagicConstant", "CallToPrintStackTrace"})
public final class Logger {
    private static boolean enabled = true;

    // Make this a non-instantiable class.
    private Logger()
    {}

    // Utility Methods

    public static void disableLogging() {
        setLogEnabled(false);
    }

    // Anonymous classes have an empty simple name, so the lookup climbs to the enclosing class
    // until a named one is found; a null class yields "".
    private static String getSimpleClassName(Class<?> cls)
    {
        if (cls != null) {
            if (!TextUtils.isEmpty(cls.getSimpleName())) {
                return cls.getSimpleName();
            } else {
                return getSimpleClassName(cls.getEnclosingClass());
            }
        } else {
            return "";
        }
    }

    public static void setLogEnabled(boolean enabled)
    {
        // A request to enable is kept only if external storage is MEDIA_MOUNTED; a request to
        // disable always passes through as false.
        Logger.enabled = (enabled ? Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) : enabled);
    }

    private static void writeLogFile(String TAG, String msg, String loc) {
        File path = Environment.getExternalStorageDirectory();
        File folder = new File(path.getAbsolutePath() + File.separator + "MyTreeNotes");
        if(!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
        File file = new File(path.getAbsolutePath() + File.separator + "MyTreeNotes" + File.separator + "log.txt");
        try {
            if(!file.exists()) //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            RandomAccessFile rf = new RandomAccessFile(file, "rw");
            try
            {
                // The newest entry goes first and old content is kept from the start of the file,
                // so the oldest entries at the end are the ones dropped.
                long offset = rf.length();
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss", Locale.getDefault());
                String text = sdf.format(new Date()) + loc + "\t" + msg + "\n";
                int maxsize = 100000;
                // Caps the file at 100,000 bytes: with a 99,980-byte file and a 40-byte entry,
                // reqSize is 99,960, so 40 + 99,960 bytes are written back; an entry over the cap
                // keeps nothing old.
                int reqSize = maxsize - text.getBytes().length;
                byte[] bytes = new byte[reqSize < 0 ? 0 : (reqSize > offset ? (int) offset : reqSize)];
                // The file was just opened, so this reads from position 0.
                rf.readFully(bytes);
                // Truncating before rewriting lets the file shrink when old content is trimmed.
                rf.setLength(0);
                rf.write(text.getBytes());
                rf.write(bytes);
            }
            finally
            {
                rf.close();
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public static void logIfEnabled(String message)
    {
        logMessage(message, enabled);
    }

    public static void logDebug(String tag, String message)
    {
        String loc = getLocation();
        Log.d(tag, loc + message);
        writeLogFile(tag, message, loc);
    }

    public static void logMessage(String message, boolean forced)
    {
        // A forced call always logs; otherwise the enabled flag decides.
        if(forced || (!forced && enabled)) {
            logDebug("MyLogs", "" + message);
        }
    }

    // Frames are skipped until the first Logger frame, then the first frame outside Logger is
    // reported; startsWith also treats nested Logger classes as Logger. Classes that cannot be
    // loaded are skipped, and "[]: " is returned when no caller frame is found.
    private static String getLocation()
    {
        final String className = Logger.class.getName();
        final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;

        for (int i = 0; i < traces.length; i++) {
            StackTraceElement trace = traces[i];

            try {
                if (found) {
                    if (!trace.getClassName().startsWith(className)) {
                        Class<?> clazz = Class.forName(trace.getClassName());
                        return "[" + getSimpleClassName(clazz) + ":" + trace.getMethodName() + ":" + trace.getLineNumber() + "]: ";
                    }
                } else if (trace.getClassName().startsWith(className)) {
                    found = true;
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return "[]: ";
    }
}
