package com.dravavia.mesh.listener

interface MeshProvisionConnectListener {
    /** The device is in the network at [unicastAddress] with its app key bound. */
    fun provisionSuccess(mac: String, unicastAddress: Int)
    fun provisionFail(mac: String)
}
