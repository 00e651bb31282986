/*
 * Bridges JS to the speech helper. initializeSpeech hands the helper the Application and a config,
 * and the two auth entry points turn their input into a string map. Every promise method settles
 * through resolver, which only ever resolves.
 */
package com.quatatra

import android.app.Application
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.gardeno.config.MosHomeConstants
import com.gn.speech.QuataTraHelper

/** "Quatatra": the speech service over QuataTraHelper; results resolve as {code: "200"|"100", message}. */
@ReactModule(name = QuatatraModule.NAME)
class QuatatraModule(reactContext: ReactApplicationContext) : NativeQuatatraSpec(reactContext) {

  companion object {
    const val NAME = "Quatatra"
  }

  override fun getName(): String = NAME

  override fun initializeSpeech() {
    QuataTraHelper.init(reactApplicationContext.applicationContext as Application, MosHomeConstants.SpeechConfig.getParam())
  }

  override fun openAuthWithIotId(iotId: String?, productKey: String?, deviceName: String?, timestamp: String?, extra: String?, promise: Promise) {
    val info = mapOf("iotId" to iotId, "productKey" to productKey, "deviceName" to deviceName, "timestamp" to timestamp, "extra" to extra)
    // Null arguments become empty strings, so the map always carries all five keys.
    QuataTraHelper.auth(info.mapValues { it.value ?: "" }, resolver(promise))
  }

  override fun openAuth(param: ReadableMap, promise: Promise) {
    // Values are stringified as they come out of toHashMap. A JS number 3 arrives as a Double and
    // becomes "3.0", and null becomes an empty string.
    QuataTraHelper.auth(param.toHashMap().mapValues { it.value?.toString() ?: "" }, resolver(promise))
  }

  override fun logout(promise: Promise) = QuataTraHelper.logout(resolver(promise))

  override fun isNeedLoginDca(): Boolean = QuataTraHelper.isNeedLoginDca()

  private fun resolver(promise: Promise) = { code: Int, message: String ->
    promise.resolve(Arguments.createMap().apply {
      putString("code", code.toString())
      putString("message", message)
    })
  }
}
