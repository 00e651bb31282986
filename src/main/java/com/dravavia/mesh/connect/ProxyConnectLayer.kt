package com.dravavia.mesh.connect

/** A connection to the mesh: through a proxy node (isProxy) or to a directly connected node. */
class ProxyConnectLayer(appKey: String, networkKey: String, private val proxy: Boolean) : BasicProxyLayer(appKey, networkKey) {

    /** Takes over the connection of a provision layer as a direct connection. */
    constructor(layer: ProvisionConnectLayer) : this(layer.appKey, layer.networkKey, false) {
        layer.getConnectDevice()?.let { setDevice(it) }
    }

    override fun isProxy(): Boolean = proxy
}
