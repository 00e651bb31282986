package cn.com.dravavia.utils.log;

import com.tencent.bugly.BuglyStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GNSmartLog {


    public static final String TAG = "[app]";
    // ============================= 0.BUGLY ===============================
    public static void initLocalLogger(boolean isDebug, boolean isUploadCrashReport) {
        // Debug builds keep DEBUG level and above; otherwise only ERROR and above pass.
        final int MIN_LOG_LEVEL = isDebug ? android.util.Log.DEBUG : android.util.Log.ERROR;
        LogCooker.INSTANCE.initialize(MIN_LOG_LEVEL, isUploadCrashReport);
    }
    public static void initLocalLogger(int minLogLevel, boolean isUploadCrashReport) {
        LogCooker.INSTANCE.initialize(minLogLevel, isUploadCrashReport);
    }

    /**
     * 返回Bugly的用户策略
     */
    public static BuglyStrategy getBuglyUserStrategy() {
        return LogCooker.INSTANCE.getBuglyUserStrategy();
    }

    /**
     * 把异常信息转换成String
     *
     * @return 返回erro信息
     */
    public static String getStackTraceString(Throwable e) {
        return LogCooker.INSTANCE.getStackTraceString(e);
    }

    /**
     * 处理crash错误
     */
    public static void uncaughtException(int type, String tag, String crashReport, String logcat) {
        LogCooker.INSTANCE.uncaughtException(type, tag, crashReport, logcat);
    }


    // ============================= 1.LOG ===============================
    public static boolean isLoggable(int level) {
        // The level is ignored; this always reports true.
        return true;
    }

    /**
     * Send a verbose log message.
     *
     * @param msg The message you would like logged.
     */
    public static int v(String msg, String e) {
        // The tag is joined to msg and e is passed on as a separate argument. The one-argument v
        // passes TAG separately instead.
        LogCooker.INSTANCE.v(TAG + msg, e);
        return 0;
    }

    /**
     * Send a verbose log message.
     *
     * @param msgFormat The message format you would like logged.
     */
    public static int v(String msgFormat) {
        LogCooker.INSTANCE.v(TAG, msgFormat);
        return 0;
    }

    /**
     * Send a verbose log message.
     *
     * @param msgFormat The message format you would like logged.
     * @param tr        An exception to log.
     */
    public static int v(String msgFormat, Throwable tr) {
        // Every Throwable overload, whatever its level letter, goes to th, so the level does not
        // change how an exception is logged.
        LogCooker.INSTANCE.th(TAG + msgFormat, tr);
        return 0;
    }

    /**
     * Send a debug log message.
     *
     * @param msgFormat The message format you would like logged.
     */
    public static int d(String msgFormat) {
        LogCooker.INSTANCE.d(TAG, msgFormat);
        return 0;
    }

    /**
     * Send a debug log message.
     *
     * @param msgFormat The message format you would like logged.
     * @param arg       Text appended after a space.
     */
    public static int d(String msgFormat, String arg) {
        LogCooker.INSTANCE.d(TAG, msgFormat + " " + arg);
        return 0;
    }

    /**
     * No TAG is added; the text goes to s exactly as given.
     */
    public static int save(String msgFormat) {
        LogCooker.INSTANCE.s(msgFormat);
        return 0;
    }

    public static int p(String msg, String arg) {
        LogCooker.INSTANCE.p(TAG, msg + " " + arg);
        return 0;
    }

    public static int e(String msg, String arg) {
        LogCooker.INSTANCE.e(TAG, msg + " " + arg);
        return 0;
    }

    public static int dt(String msgFormat) {
        Date date = new Date();
        // A fresh formatter per call avoids sharing a SimpleDateFormat between threads. The
        // default locale and time zone apply, giving "yyyy-MM-dd HH:mm:ss:" before the message.
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogCooker.INSTANCE.d(TAG, df1.format(date)+":"+msgFormat);
        return 0;
    }

    public static int d(String msgFormat, Throwable tr) {
        LogCooker.INSTANCE.th(TAG + msgFormat, tr);
        return 0;
    }

    public static int i(String msgFormat) {
        LogCooker.INSTANCE.i(TAG, msgFormat);
        return 0;
    }

    public static int i(String msgFormat, Throwable tr) {
        LogCooker.INSTANCE.th(TAG + msgFormat, tr);
        return 0;
    }

    public static int w(String msgFormat) {

        LogCooker.INSTANCE.w(TAG, msgFormat);
        return 0;
    }

    public static int w(String msgFormat, Throwable tr) {
        LogCooker.INSTANCE.th(TAG + msgFormat, tr);
        return 0;
    }

    public static int w(String msg, String arg) {

        // Here TAG is prefixed to msg and arg travels separately, unlike d, p and e, which join
        // the two with a space.
        LogCooker.INSTANCE.w(TAG + msg, arg);
        return 0;
    }

    /**
     * For Throwable
     */
    public static int w(Throwable tr) {
        LogCooker.INSTANCE.th(TAG, tr);
        return 0;
    }

    public static int e(String msgFormat) {
        LogCooker.INSTANCE.e(TAG, msgFormat);
        return 0;
    }

    public static int e(String msgFormat, Throwable tr) {
        LogCooker.INSTANCE.th(TAG + msgFormat, tr);
        return 0;
    }

    public static File getLogZip(int levelFlag, Calendar calendar) {
        // levelFlag and calendar are passed through unchanged.
        return LogCooker.INSTANCE.getLogZip(levelFlag, calendar);
    }
}
