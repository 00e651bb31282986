// Stand-in for the speech (DCA) SDK wrapper com.gn.speech.QuataTraHelper, which the tree lacks: a vendor speech
// engine and cloud. It keeps the init parameters and does nothing else.
package com.gn.speech

import android.app.Application

object QuataTraHelper {
    var param: String? = null
        private set

    fun init(app: Application, param: String) {
        this.param = param
    }
}
