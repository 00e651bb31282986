// Stand-in for Tencent Mars xlog's Log facade (com.tencent.mars:mars-xlog, native, not served):
// forwards to the LogImp set with setLogImp and, when console output is open, to android.util.Log.
package com.tencent.mars.xlog;

public class Log {

    public interface LogImp {
        void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays);

        void log(int level, String tag, String msg);

        void appenderFlush();

        void appenderClose();
    }

    /**
     * This stays null until setLogImp is called, so messages reach only the console, if that is
     * open; the Mars facade instead starts with a built-in implementation that writes to
     * android.util.Log.
     */
    private static volatile LogImp logImp;
    private static volatile boolean consoleOpen;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleOpen = open;
    }

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        if (logImp != null) logImp.appenderOpen(level, mode, cacheDir, logDir, namePrefix, cacheDays);
    }

    public static void appenderFlush() {
        if (logImp != null) logImp.appenderFlush();
    }

    public static void appenderClose() {
        if (logImp != null) logImp.appenderClose();
    }

    private static void log(int level, int priority, String tag, String msg) {
        if (consoleOpen) android.util.Log.println(priority, tag, msg);
        if (logImp != null) logImp.log(level, tag, msg);
    }

    public static void v(String tag, String msg) { log(Xlog.LEVEL_VERBOSE, android.util.Log.VERBOSE, tag, msg); }

    public static void d(String tag, String msg) { log(Xlog.LEVEL_DEBUG, android.util.Log.DEBUG, tag, msg); }

    public static void i(String tag, String msg) { log(Xlog.LEVEL_INFO, android.util.Log.INFO, tag, msg); }

    public static void w(String tag, String msg) { log(Xlog.LEVEL_WARNING, android.util.Log.WARN, tag, msg); }

    public static void e(String tag, String msg) { log(Xlog.LEVEL_ERROR, android.util.Log.ERROR, tag, msg); }

    public static void f(String tag, String msg) { log(Xlog.LEVEL_FATAL, android.util.Log.ASSERT, tag, msg); }
}
