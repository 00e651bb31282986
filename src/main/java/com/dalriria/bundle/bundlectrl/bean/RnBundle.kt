/*
 * Mutable record of a React Native bundle's name, version, script source type and load path.
 */
package com.dalriria.bundle.bundlectrl.bean

import com.facebook.react.AsyncReactActivity

data class RnBundle(
    var bundleName: String  = "",
    var version: Int = 1,
    var scriptType: AsyncReactActivity.ScriptType? = AsyncReactActivity.ScriptType.ASSET,
    var loadPath: String = ""
)
