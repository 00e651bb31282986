/*
 * Runtime-retained marker for functions and constructors, carrying a string label defaulting to
 * AOPLog.
 */
package cn.com.dravavia.utils.hock

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
@Retention(AnnotationRetention.RUNTIME)
annotation class AOPLog(val value: String = "AOPLog")
