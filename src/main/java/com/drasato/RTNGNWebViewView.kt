package com.drasato

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * The web view of "RTNGNWebViewView": pages open inside it, and each loading step is sent to JS as
 * "topLoadingProgress" with the progress (0-100) and the url.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class RTNGNWebViewView(private val reactContext: ReactContext) : WebView(reactContext) {
  init {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    webViewClient = WebViewClient()
    webChromeClient = object : WebChromeClient() {
      override fun onProgressChanged(view: WebView, newProgress: Int) {
        val event = Arguments.createMap()
        event.putInt("progress", newProgress)
        event.putString("url", view.url)
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "topLoadingProgress", event)
      }
    }
  }
}
