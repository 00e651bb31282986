package qk.sdk.mesh.meshsdk.mesh

import android.app.Application
import java.util.concurrent.CopyOnWriteArrayList
import no.nordicsemi.android.mesh.MeshManagerApi
import no.nordicsemi.android.mesh.MeshNetwork
import no.nordicsemi.android.mesh.logger.MeshLogger
import no.nordicsemi.android.mesh.transport.MeshMessage

/**
 * Holds the mesh network (through MeshManagerApi) and the BLE connections. Mesh PDUs go out through the
 * connected proxy; network PDUs that come in become messages for the registered callback, provisioning
 * PDUs go to the provisioning handler.
 */
internal class NrfMeshRepository(val application: Application) {
    private val meshManagerApi = MeshManagerApi()
    val bleMeshManagers = CopyOnWriteArrayList<BleMeshManager>()
    private var meshMessageCallback: ((MeshMessage) -> Unit)? = null
    var provisioningPduHandler: ((BleMeshManager, ByteArray) -> Unit)? = null

    fun getMMeshNetwork(): MeshNetwork? = meshManagerApi.meshNetwork

    fun resetMeshNetwork() = meshManagerApi.resetMeshNetwork()

    fun setMeshMessageCallback(callback: (MeshMessage) -> Unit) {
        meshMessageCallback = callback
    }

    /** The connected proxy, else any ready connection. */
    fun proxy(): BleMeshManager? = bleMeshManagers.firstOrNull { it.isReady && it.isProxy } ?: bleMeshManagers.firstOrNull { it.isReady }

    fun createMeshPdu(dst: Int, message: MeshMessage) {
        val proxy = proxy()
        if (proxy == null) {
            MeshLogger.warn("NrfMeshRepository", "createMeshPdu: no proxy connected")
            return
        }
        proxy.sendPdu(meshManagerApi.createMeshPdu(dst, message))
    }

    fun newBleMeshManager(): BleMeshManager = BleMeshManager(application, ::onPdu).also { bleMeshManagers.add(it) }

    private fun onPdu(manager: BleMeshManager, pdu: ByteArray) {
        if (pdu.isNotEmpty() && pdu[0] == MeshManagerApi.PDU_TYPE_PROVISIONING) {
            provisioningPduHandler?.invoke(manager, pdu)
            return
        }
        meshManagerApi.handleNotifications(pdu)?.let { meshMessageCallback?.invoke(it) }
    }
}
