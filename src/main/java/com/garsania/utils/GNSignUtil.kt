package com.garsania.utils

import com.blankj.utilcode.util.EncryptUtils

object GNSignUtil {

  /** The password as sent to the cloud: its SHA-256, in lower-case hex. */
  fun encryptPwd(pwd: String): String = EncryptUtils.encryptSHA256ToString(pwd).lowercase()
}
