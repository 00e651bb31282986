package com.dravavia.mesh

import cn.com.dravavia.utils.log.CustomLog

object Log : CustomLog() {

    /** Follows the openLog option given to MelsaRel.init. */
    override fun openLog(): Boolean {
        return MelsaRel.openLog
    }

    override fun setTAG(): String {
        return "mesh"
    }
}
