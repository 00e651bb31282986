package cn.com.dravavia.utils.hock

/**
 * 动态权限注解
 *
 * @param value 注解内共使用的权限
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Permissions(val value: Array<String>)
