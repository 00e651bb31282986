/*
 * Parameterless marker annotation, kept at runtime, that applies only to functions.
 */
package cn.com.dravavia.utils.hock

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class DebugTrace
