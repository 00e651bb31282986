/*
 * Intercepts, through AspectJ weaving, calls to android.util.Log.v, d, i, w, e and wtf, and sends
 * each one to LogCooker at the matching priority instead of the platform log. Every advice reads
 * the tag and message from the call's arguments and appends a stack trace when a third argument
 * exists. None of them calls proceed, so the original Log method is skipped. The advices share no
 * state, and each returns 0 as the replaced call's result.
 */
package cn.com.dravavia.utils.hock;

import android.util.Log;

import cn.com.dravavia.utils.log.LogCooker;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class LogAspect {
    private static final String POINTCUT_METHOD =
            "execution(@cn.com.dravavia.utils.hock.DebugTrace * *(..))";

    private static final String LOG_V_METHOD =
            "call(* android.util.Log.v(..))";
    private static final String LOG_D_METHOD =
            "call(* android.util.Log.d(..))";
    private static final String LOG_I_METHOD =
            "call(* android.util.Log.i(..))";
    private static final String LOG_W_METHOD =
            "call(* android.util.Log.w(..))";
    private static final String LOG_E_METHOD =
            "call(* android.util.Log.e(..))";
    private static final String LOG_A_METHOD =
            "call(* android.util.Log.wtf(..))";
    private static final String LOG_PRINTLN_METHOD =
            "call(* android.util.Log.println(..))";


    /**
     * Replaces Log.v calls; the five advices below follow the same steps and differ only in the
     * priority passed to LogCooker.
     */
    @Around(LOG_V_METHOD)
    public Object aspectMethodV(ProceedingJoinPoint joinPoint) throws Throwable {
        // Arguments are read by position, so a null tag or message makes toString throw
        // NullPointerException at the call site.
        String tag = joinPoint.getArgs()[0].toString();
        String message = joinPoint.getArgs()[1].toString();
        // Only the three-argument overloads carry a Throwable in slot two; LogCooker renders it
        // and it is joined after a newline, so Log.v(tag, msg, e) logs msg, a line break, then the
        // trace of e.
        if (joinPoint.getArgs().length > 2) {
            Throwable throwable = (Throwable) joinPoint.getArgs()[2];
            message += "\n" + LogCooker.INSTANCE.getStackTraceString(throwable);
        }
        LogCooker.INSTANCE.log(Log.VERBOSE, tag, message);
        // Log methods return an int, so any caller that reads the result gets 0 in place of the
        // platform's return value.
        return 0;
    }

    @Around(LOG_D_METHOD)
    public Object aspectMethodD(ProceedingJoinPoint joinPoint) throws Throwable {
        String tag = joinPoint.getArgs()[0].toString();
        String message = joinPoint.getArgs()[1].toString();
        if (joinPoint.getArgs().length > 2) {
            Throwable throwable = (Throwable) joinPoint.getArgs()[2];
            message += "\n" + LogCooker.INSTANCE.getStackTraceString(throwable);
        }
        LogCooker.INSTANCE.log(Log.DEBUG, tag, message);
        return 0;
    }

    @Around(LOG_I_METHOD)
    public Object aspectMethodI(ProceedingJoinPoint joinPoint) throws Throwable {
        String tag = joinPoint.getArgs()[0].toString();
        String message = joinPoint.getArgs()[1].toString();
        if (joinPoint.getArgs().length > 2) {
            Throwable throwable = (Throwable) joinPoint.getArgs()[2];
            message += "\n" + LogCooker.INSTANCE.getStackTraceString(throwable);
        }
        LogCooker.INSTANCE.log(Log.INFO, tag, message);
        return 0;
    }

    /**
     * Log.w also has a (tag, Throwable) overload; with two arguments the Throwable's toString
     * becomes the message and no stack trace is added.
     */
    @Around(LOG_W_METHOD)
    public Object aspectMethodW(ProceedingJoinPoint joinPoint) throws Throwable {
        String tag = joinPoint.getArgs()[0].toString();
        String message = joinPoint.getArgs()[1].toString();
        if (joinPoint.getArgs().length > 2) {
            Throwable throwable = (Throwable) joinPoint.getArgs()[2];
            message += "\n" + LogCooker.INSTANCE.getStackTraceString(throwable);
        }
        LogCooker.INSTANCE.log(Log.WARN, tag, message);
        return 0;
    }

    @Around(LOG_E_METHOD)
    public Object aspectMethodE(ProceedingJoinPoint joinPoint) throws Throwable {
        String tag = joinPoint.getArgs()[0].toString();
        String message = joinPoint.getArgs()[1].toString();
        if (joinPoint.getArgs().length > 2) {
            Throwable throwable = (Throwable) joinPoint.getArgs()[2];
            message += "\n" + LogCooker.INSTANCE.getStackTraceString(throwable);
        }
        LogCooker.INSTANCE.log(Log.ERROR, tag, message);
        return 0;
    }

    /**
     * Log.wtf calls are recorded at Log.ASSERT priority.
     */
    @Around(LOG_A_METHOD)
    public Object aspectMethodA(ProceedingJoinPoint joinPoint) throws Throwable {
        String tag = joinPoint.getArgs()[0].toString();
        String message = joinPoint.getArgs()[1].toString();
        if (joinPoint.getArgs().length > 2) {
            Throwable throwable = (Throwable) joinPoint.getArgs()[2];
            message += "\n" + LogCooker.INSTANCE.getStackTraceString(throwable);
        }
        LogCooker.INSTANCE.log(Log.ASSERT, tag, message);
        return 0;
    }


    @Pointcut("call(* *.Log.d(..))")
    public void method() {
    }
}
