// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls; keys, nodes, groups and addresses are kept in memory.
package no.nordicsemi.android.mesh.logger;

public final class MeshLogger {
    public interface LogHandler { void log(int level, String tag, String message); }

    private static volatile boolean enabled;
    private static volatile LogHandler handler;

    public static void enableLog(boolean enable) { enabled = enable; }
    public static void setLogHandler(LogHandler logHandler) { handler = logHandler; }

    private static void log(int level, String tag, String message) {
        LogHandler h = handler;
        if (enabled && h != null) h.log(level, tag, message);
    }

    public static void debug(String tag, String message) { log(3, tag, message); }
    public static void info(String tag, String message) { log(4, tag, message); }
    public static void warn(String tag, String message) { log(5, tag, message); }
    public static void error(String tag, String message) { log(6, tag, message); }
}
