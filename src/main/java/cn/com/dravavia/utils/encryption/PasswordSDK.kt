package cn.com.dravavia.utils.encryption

import java.security.MessageDigest

/**
 * Temporary (one-off) lock passwords derived from the user's password and a time value: the
 * SHA-256 of "pwd:time" read as digits, as many as the password has (at least 6).
 */
object PasswordSDK {

    @JvmStatic
    fun getTemporaryPassword(pwd: String, time: Long): String {
        val digest = MessageDigest.getInstance("SHA-256").digest("$pwd:$time".toByteArray())
        val length = maxOf(pwd.length, 6)
        return (0 until length).joinToString("") { ((digest[it % digest.size].toInt() and 0xff) % 10).toString() }
    }
}
