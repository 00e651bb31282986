/*
 * Application entry point that also acts as the React Native host. It lists the native packages
 * the JS code can reach and sets how the bridge loads its script. It then starts early SDK setup
 * in onCreate.
 */
package com.gardeno

import android.os.Bundle
import cn.com.dravavia.gnblelib.BlePackage
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.dalriria.RTNGNBundlePackage
import com.dorlenor.DorleNorPackage
import com.drasato.RTNGNWebViewPackage
import com.garsania.RTNGNUtilPackage
import com.ixmenix.RTNGNNetworkPackage
import com.jalbetro.JalbetroPackage
import com.jaltavo.QrcodePackage
import com.lantaza.LantazaViewPackage
import com.melsarel.MelsarelPackage
import com.mivefen.MivefenPackage
import com.quatatra.QuatatraPackage
import com.telnotra.TelnotraPackage
import com.vallatia.VallaTiaPackage
import com.welvizo.RTNGNLivePlayerViewPackage
import com.zaldaren.RTNGNLocalNetworkPackage
import com.zentelix.RNNestedScrollViewPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.gardeno.init.SDKInit

/**
 * The app: a React Native 0.73 host in bridge mode with the new architecture (SDKInit.preInit
 * runs SoLoader and DefaultNewArchitectureEntryPoint.load()). The rest of SDK init waits for the
 * privacy consent (LaunchActivity).
 */
class MainApplication : AApplication(), ReactApplication {

    /**
     * Built once with the application. The overrides below supply the package list, the JS entry
     * module and the engine flags.
     */
    override val reactNativeHost: ReactNativeHost = object : DefaultReactNativeHost(this) {
        // Each package adds native modules or view managers that JS can call, and MainReactPackage
        // supplies React Native's core ones. Removing an entry makes its JS-side module
        // unavailable.
        override fun getPackages(): List<ReactPackage> = listOf(
            MainReactPackage(),
            RTNGNBundlePackage(),
            DorleNorPackage(),
            RTNGNWebViewPackage(),
            RTNGNUtilPackage(),
            RTNGNNetworkPackage(),
            QrcodePackage(),
            LantazaViewPackage(),
            QuatatraPackage(),
            TelnotraPackage(),
            VallaTiaPackage(),
            RTNGNLivePlayerViewPackage(),
            RTNGNLocalNetworkPackage(),
            RNNestedScrollViewPackage(),
            JalbetroPackage(),
            MelsarelPackage(),
            MivefenPackage(),
            BlePackage(),
        )

        // "index" names the JS entry module. With developer support off, the script is not fetched
        // from a development server.
        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false

        // Both flags are fixed to true, so the new-architecture path and the Hermes engine are
        // used in every case.
        override val isNewArchEnabled: Boolean = true

        override val isHermesEnabled: Boolean = true
    }

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate, so the base application has finished its own setup before SDK
        // pre-initialisation starts.
        SDKInit.instance.preInit(this)
    }

    /**
     * This value is shared by the whole process and can be changed. It starts as an empty Bundle,
     * so readers never see null.
     */
    companion object {
        /** The extras the app was launched with, for MainActivity when its own intent has none. */
        var launchBundle: Bundle = Bundle()
    }
}
