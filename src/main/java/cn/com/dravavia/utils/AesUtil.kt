package cn.com.dravavia.utils

/** The AES helpers are CipherHelper (which logs under this name). */
typealias AesUtil = CipherHelper
