// Stand-in for Tencent Mars xlog (com.tencent.mars:mars-xlog, native, not served): the members
// this tree calls. Xlog writes plain-text log lines to <logDir>/<prefix>_<yyyyMMdd>.xlog,
// buffered in async mode until a flush, at once in sync mode.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;
    public static final int AppednerModeAsync = 0;
    public static final int AppednerModeSync = 1;

    private static final String[] NAMES = {"V", "D", "I", "W", "E", "F"};
    private final StringBuilder buffer = new StringBuilder();
    private File file;
    private int level;
    private int mode;

    /**
     * This stub ignores cacheDir and cacheDays, unlike the native Mars appender, which keeps a
     * cache in cacheDir and removes log files older than cacheDays.
     */
    @Override
    public synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        this.level = level;
        this.mode = mode;
        new File(logDir).mkdirs();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        file = new File(logDir, namePrefix + "_" + day + ".xlog");
    }

    @Override
    public synchronized void log(int level, String tag, String msg) {
        if (file == null || level < this.level) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        buffer.append('[').append(NAMES[Math.min(Math.max(level, 0), 5)]).append("][").append(time)
                .append("][").append(tag).append("] ").append(msg).append('\n');
        if (mode == AppednerModeSync) appenderFlush();
    }

    @Override
    public synchronized void appenderFlush() {
        if (file == null || buffer.length() == 0) return;
        try (Writer w = new FileWriter(file, true)) {
            w.write(buffer.toString());
            buffer.setLength(0);
        } catch (IOException ignored) {
        }
    }

    @Override
    public synchronized void appenderClose() {
        appenderFlush();
        file = null;
    }
}
