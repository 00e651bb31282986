/*
 * Runs AES through javax.crypto in two singletons that share one base class. CBC pads its input by
 * hand and takes a hex key and a string IV, while CCM registers BouncyCastle and passes the nonce
 * and tag length through a GCMParameterSpec. Both end in BaseCipher.doFinal, which builds a new
 * Cipher on each call and turns any failure into an empty array.
 */
package cn.com.dravavia.utils

import cn.com.dravavia.utils.log.GNSmartLog
import com.blankj.utilcode.util.ArrayUtils
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.security.Key
import java.security.Security
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CipherHelper {
    private const val TAG = "CipherHelper"

    abstract class BaseCipher {

        abstract fun getTransformation(): String

        /**
         * An empty result is the only failure signal. A key that is not 16, 24 or 32 bytes, a
         * wrong-length IV or a failed CCM tag check on decrypt throws, is logged, and yields
         * ByteArray(0).
         */
        internal fun doFinal(mode: Int, key: Key, params: AlgorithmParameterSpec, data: ByteArray): ByteArray {
            return try {
                val cipher = Cipher.getInstance(getTransformation())
                cipher.init(mode, key, params)
                cipher.doFinal(data)
            } catch (e: Exception) {
                GNSmartLog.d(TAG, e)
                ByteArray(0)
            }
        }
    }

    object CBC : BaseCipher() {

        override fun getTransformation(): String {
            return "AES/CBC/NoPadding"
        }

        /**
         * AES CBC 加密
         * @param dataBytes 待加密的数据
         * @param bleKey 十六进制字符串形式的密钥
         * @param iv 蓝牙通讯IV
         * @return 加密后的数据
         */
        fun encrypt(dataBytes: ByteArray, bleKey: String, iv: String): ByteArray {
            //PKCS7 填充
            val appendLen = 16 - dataBytes.size % 16
            // NoPadding needs whole 16-byte blocks, so 1 to 16 bytes are always added. For
            // example, 20 bytes get 12 bytes of value 12, making 32, and 32 bytes get a full extra
            // block of value 16.
            val append = ByteArray(appendLen)
            append.fill(appendLen.toByte())
            val encryptBytes = ArrayUtils.add(dataBytes, append)
            GNSmartLog.d("AesUtil", "pre encrypt ${HexUtil.bytes2HexStr(encryptBytes)}")
            val keyBytes = HexUtil.hexStr2Bytes(bleKey)
            val keySpec = SecretKeySpec(keyBytes, "AES")
            // Kotlin encodes the string as UTF-8, and the result must be exactly 16 bytes or init
            // fails.
            val ivByte = iv.toByteArray()
            val ivSpec = IvParameterSpec(ivByte)
            return doFinal(Cipher.ENCRYPT_MODE, keySpec, ivSpec, encryptBytes!!)
        }

        /**
         * AES CBC 解密
         * @param dataBytes 待解密的数据
         * @param bleKey 密钥
         * @param iv 蓝牙通讯IV
         * @return 解密后的数据
         */
        fun decrypt(dataBytes: ByteArray, bleKey: ByteArray, iv: ByteArray): ByteArray {
            val keySpec = SecretKeySpec(bleKey, "AES")
            val ivSpec = IvParameterSpec(iv)
            // With NoPadding, the padding added by encrypt stays at the end of the result.
            return doFinal(Cipher.DECRYPT_MODE, keySpec, ivSpec, dataBytes)
        }
    }

    object CCM : BaseCipher() {

        override fun getTransformation(): String {
            return "AES/CCM/NoPadding"
        }

        /**
         * AES算法CCM模式
         * @param key 密钥 sessionKey
         * @param nonce 随机数
         * @param plain 需要加密的字节数组 vendorData
         * @param flagLength 认证标签长度（字节）
         * @return 加密后的数据
         */
        fun encrypt(key: ByteArray, nonce: ByteArray, plain: ByteArray, flagLength: Int): ByteArray {
            // addProvider does nothing when a provider of that name is already installed, so
            // repeated calls register BouncyCastle only once for the AES/CCM lookup.
            Security.addProvider(BouncyCastleProvider())
            // The tag length arrives in bytes and is converted to bits, so flagLength 4 gives 32.
            val spec = GCMParameterSpec(flagLength * 8, nonce)
            return doFinal(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), spec, plain)
        }

        /**
         * 使用CCM模式解密数据
         * @param key 密钥 sessionKey
         * @param nonce 随机数
         * @param value vendorData
         * @param flagLength 认证标签长度（字节）
         * @return 解密后的数据
         */
        fun decrypt(key: ByteArray, nonce: ByteArray, value: ByteArray, flagLength: Int): ByteArray {
            Security.addProvider(BouncyCastleProvider())
            val spec = GCMParameterSpec(flagLength * 8, nonce)
            return doFinal(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), spec, value)
        }
    }
}
