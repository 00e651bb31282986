/*
 * Wraps the static GNSmartLog calls so each subclass's messages carry a bracketed prefix built
 * once from setTAG() when the object is made. Most methods add the prefix to the front of the
 * message and forward it. The two-argument d, p and e instead pass the prefix as the tag and join
 * message and argument with a space. Every logging method returns 0.
 */
package cn.com.dravavia.utils.log;

import com.tencent.bugly.BuglyStrategy;

/**
 * 自定义Log输出类 继承类要重写setTAG和openLog方法
 */
public abstract class CustomLog {
    private final String TAG;
    /**
     * 是否开启LOG
     */
    private final boolean ENABLE = true;

    public CustomLog() {
        // setTAG() runs inside this constructor, before the subclass's own field initializers, so
        // its result must not rely on subclass instance fields; returning "Ble" gives the prefix
        // "[Ble] ".
        TAG = '[' + setTAG() + "] ";
    }

    public BuglyStrategy getBuglyUserStrategy() {
        return GNSmartLog.getBuglyUserStrategy();
    }

    public String getStackTraceString(Throwable t) {
        return GNSmartLog.getStackTraceString(t);
    }

    /**
     * 处理crash错误
     */
    public void uncaughtException(int type, String tag, String crashReport, String logcat) {
        GNSmartLog.uncaughtException(type, tag, crashReport, logcat);
    }

    public abstract String setTAG();

    public abstract boolean openLog();

    public int v(String msgFormat) {
        GNSmartLog.v(TAG + msgFormat);
        return 0;
    }

    public int v(String msgFormat, String arg) {
        GNSmartLog.v(TAG + msgFormat, arg);
        return 0;
    }

    public int v(String msgFormat, Throwable tr) {
        GNSmartLog.v(TAG + msgFormat, tr);
        return 0;
    }

    public int d(String msgFormat) {
        GNSmartLog.d(TAG + msgFormat);
        return 0;
    }

    public int d(String msg, String arg) {
        // GNSmartLog.d(String, String) joins its two arguments with a space, so the prefix ends up
        // at the front of the text under GNSmartLog's shared tag.
        GNSmartLog.d(TAG, msg + " " + arg);
        return 0;
    }

    public int p(String msg, String arg) {
        GNSmartLog.p(TAG, msg + " " + arg);
        return 0;
    }

    public int e(String msg, String arg) {
        GNSmartLog.e(TAG, msg + " " + arg);
        return 0;
    }

    public int dt(String msgFormat) {
        GNSmartLog.dt(TAG + msgFormat);
        return 0;
    }

    public int d(String msgFormat, Throwable tr) {
        GNSmartLog.d(TAG + msgFormat, tr);
        return 0;
    }

    public int i(String msgFormat) {
        GNSmartLog.i(TAG + msgFormat);
        return 0;
    }

    public int i(String msgFormat, Throwable tr) {
        GNSmartLog.i(TAG + msgFormat, tr);
        return 0;
    }

    public int w(String msgFormat) {
        GNSmartLog.w(TAG + msgFormat);
        return 0;
    }

    public int w(String msgFormat, Throwable tr) {
        GNSmartLog.w(TAG + msgFormat, tr);
        return 0;
    }

    public int w(String msg, String arg) {
        // Unlike the two-argument d and e, the argument is not joined here but passed on
        // separately.
        GNSmartLog.w(TAG + msg, arg);
        return 0;
    }

    public int w(Throwable tr) {
        // With only a Throwable, the prefix alone serves as the message text.
        GNSmartLog.w(TAG, tr);
        return 0;
    }

    public int e(String msgFormat) {
        GNSmartLog.e(TAG + msgFormat);
        return 0;
    }

    public int e(String msgFormat, Throwable tr) {
        GNSmartLog.e(TAG + msgFormat, tr);
        return 0;
    }
}
