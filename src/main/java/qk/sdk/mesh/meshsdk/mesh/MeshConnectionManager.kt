package qk.sdk.mesh.meshsdk.mesh

import com.dravavia.mesh.protocol.scan.MelsaRelProvisionScanProtocol
import com.dravavia.scan.GNScanWrapper
import com.dravavia.scan.bean.GNScanError
import com.dravavia.scan.bean.GNScanResult
import com.dravavia.scan.protocol.GNBleScanCallback
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import no.nordicsemi.android.mesh.MeshManagerApi
import no.nordicsemi.android.mesh.MeshNetwork
import no.nordicsemi.android.mesh.NetworkKey
import no.nordicsemi.android.mesh.NodeKey
import no.nordicsemi.android.mesh.models.VendorModel
import no.nordicsemi.android.mesh.transport.Element
import no.nordicsemi.android.mesh.transport.MeshModel
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode
import no.nordicsemi.android.mesh.utils.AuthenticationOOBMethods
import no.nordicsemi.android.mesh.utils.MeshParserUtils
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.bean.MeshState
import qk.sdk.mesh.meshsdk.callback.scan.AbsScanListener

/**
 * Connections, scanning and provisioning. Provisioning PDUs (type 3) carry the mesh provisioning
 * PDU types: invite 0, capabilities 1, start 2, public key 3, confirmation 5, random 6, data 7,
 * complete 8, failed 9.
 */
internal class MeshConnectionManager(private val repository: NrfMeshRepository) {
    private class Provisioning(val manager: BleMeshManager, var callback: ((MeshState, Map<String, Any>?) -> Unit)?) {
        var elementCount = 1
        var unicastAddress = 0
        var random: ByteArray? = null
        var deviceConfirmation = ""
        var authentication: String? = null
    }

    private val provisionings = ConcurrentHashMap<String, Provisioning>()
    private val scanListeners = CopyOnWriteArraySet<AbsScanListener>()
    private var connectStateCallback: ((MeshState) -> Unit)? = null
    private var ivIndexListener: ((Int) -> Unit)? = null
    private val secureRandom = SecureRandom()

    init {
        repository.provisioningPduHandler = ::onProvisioningPdu
    }

    val meshNetwork: MeshNetwork? get() = repository.getMMeshNetwork()

    fun getIvIndex(): Int = meshNetwork?.ivIndex ?: 0

    fun setIvIndex(ivIndex: Int) {
        val network = meshNetwork ?: return
        if (network.ivIndex == ivIndex) return
        network.ivIndex = ivIndex
        ivIndexListener?.invoke(ivIndex)
    }

    fun setIvIndexChangeListener(listener: (Int) -> Unit) {
        ivIndexListener = listener
    }

    fun resetMeshNetwork() {
        provisionings.clear()
        repository.resetMeshNetwork()
    }

    fun getCurrentNetworkKey(): NetworkKey? = meshNetwork?.currentNetworkKey

    private val scanCallback = object : GNBleScanCallback<GNScanResult> {
        override fun getIntention(): String = MelsaRelProvisionScanProtocol.intention
        override fun onLeScan(result: GNScanResult) {
            (result as? MelsaRelProvisionScanProtocol.MeshProvisionScanResult)?.device?.let { device ->
                scanListeners.forEach { it.onScanResult(device) }
            }
        }
        override fun onStop() {}
        override fun onError(error: GNScanError) {}
    }

    fun startScan() = GNScanWrapper.startScan(TAG, scanCallback)

    fun stopScan() = GNScanWrapper.stopScan(TAG)

    fun subscribeScanDataListener(listener: AbsScanListener) {
        scanListeners.add(listener)
    }

    fun unSubscribeScanDataListener(listener: AbsScanListener) {
        scanListeners.remove(listener)
    }

    fun setConnectStateCallback(callback: (MeshState) -> Unit) {
        connectStateCallback = callback
    }

    fun removeConnectListener() {
        connectStateCallback = null
    }

    fun connect(device: ExtendedBluetoothDevice, callback: (MeshState) -> Unit) {
        val manager = repository.bleMeshManagers.firstOrNull { it.bluetoothDevice?.address == device.address }
            ?: repository.newBleMeshManager()
        manager.uuid = device.uuid
        manager.stateCallback = { state ->
            if (state == MeshState.DISCONNECTED) repository.bleMeshManagers.remove(manager)
            callback(state)
            connectStateCallback?.invoke(state)
        }
        manager.connect(device.device)
    }

    /** True while a connection to a node is ready (proxy or provisioning service). */
    fun isConnectedToProxy(): Boolean = repository.bleMeshManagers.any { it.isReady }

    /** Closes the connection made for this device uuid, or every connection when uuid is null. */
    fun disConnect(uuid: String?) {
        repository.bleMeshManagers.filter { uuid == null || it.uuid.equals(uuid, true) }.forEach {
            it.disconnect()
            repository.bleMeshManagers.remove(it)
            it.stateCallback?.invoke(MeshState.DISCONNECTED)
        }
    }

    fun getBleMeshManagerList(): List<BleMeshManager> = repository.bleMeshManagers

    private fun managerOf(uuid: String) = repository.bleMeshManagers.firstOrNull { it.uuid.equals(uuid, true) }

    fun enableIndications(uuid: String) {
        (managerOf(uuid) ?: repository.proxy())?.setIndications(true)
    }

    fun disableIndications(uuid: String) {
        (managerOf(uuid) ?: repository.proxy())?.setIndications(false)
    }

    private fun send(p: Provisioning, vararg pdu: Byte) =
        p.manager.sendPdu(byteArrayOf(MeshManagerApi.PDU_TYPE_PROVISIONING, *pdu))

    fun identifyNode(device: ExtendedBluetoothDevice, callback: (MeshState, Map<String, Any>?) -> Unit) {
        val uuid = device.uuid ?: return callback(MeshState.UUID_EMPTY, null)
        val manager = managerOf(uuid) ?: return callback(MeshState.DISCONNECTED, null)
        val p = Provisioning(manager, callback)
        provisionings[uuid.uppercase()] = p
        send(p, 0x00, 5) // invite, attention 5 s
    }

    fun startProvisioning(device: ExtendedBluetoothDevice, authMethod: AuthenticationOOBMethods, callback: (MeshState, Map<String, Any>?) -> Unit) {
        val p = device.uuid?.let { provisionings[it.uppercase()] } ?: return callback(MeshState.FAIL, null)
        p.callback = callback
        send(p, 0x02, 0, 0, authMethod.ordinal.toByte(), 0, 0)
        send(p, 0x03, *ByteArray(64).also { secureRandom.nextBytes(it) })
    }

    fun sendProvisioningAuthentication(uuid: String, authentication: String) {
        provisionings[uuid.uppercase()]?.authentication = authentication
    }

    fun sendProvisioningConfirmation(uuid: String, confirmation: String, random: String) {
        val p = provisionings[uuid.uppercase()] ?: return
        p.random = MeshParserUtils.toByteArray(random)
        send(p, 0x05, *MeshParserUtils.toByteArray(confirmation))
    }

    fun setUnprovisionedNodeUnicastAddress(uuid: String, unicastAddress: Int) {
        provisionings[uuid.uppercase()]?.unicastAddress = unicastAddress
    }

    fun sendProvisioningData(uuid: String) {
        val p = provisionings[uuid.uppercase()] ?: return
        val netKey = getCurrentNetworkKey() ?: return p.callback?.invoke(MeshState.NET_KEY_NOT_EXIST, null) ?: Unit
        val iv = getIvIndex()
        val data = netKey.key + byteArrayOf(
            (netKey.keyIndex shr 8).toByte(), netKey.keyIndex.toByte(), 0,
            (iv shr 24).toByte(), (iv shr 16).toByte(), (iv shr 8).toByte(), iv.toByte(),
            (p.unicastAddress shr 8).toByte(), p.unicastAddress.toByte()
        )
        send(p, 0x07, *data)
    }

    fun destroyProvisioningData(uuid: String?) {
        if (uuid == null) provisionings.clear() else provisionings.remove(uuid.uppercase())
    }

    private fun onProvisioningPdu(manager: BleMeshManager, pdu: ByteArray) {
        val (uuid, p) = provisionings.entries.firstOrNull { it.value.manager === manager }?.toPair() ?: return
        val payload = pdu.copyOfRange(2, pdu.size)
        val hex = MeshParserUtils.bytesToHex(payload, false)
        when (pdu.getOrNull(1)?.toInt()) {
            0x01 -> {
                p.elementCount = payload.getOrElse(0) { 1 }.toInt().coerceAtLeast(1)
                p.callback?.invoke(MeshState.SUCCESS, mapOf("uuid" to uuid, "element_number" to p.elementCount))
            }
            0x03 -> p.callback?.invoke(MeshState.SUCCESS, mapOf("uuid" to uuid, "devicePublicKey" to hex))
            0x05 -> {
                p.deviceConfirmation = hex
                p.random?.let { send(p, 0x06, *it) }
            }
            0x06 -> p.callback?.invoke(MeshState.PROVISIONING_CONFIRMATION, mapOf("uuid" to uuid, "confirmationDevice" to p.deviceConfirmation, "randomDevice" to hex))
            0x08 -> {
                addNode(uuid, p)
                p.callback?.invoke(MeshState.PROVISIONING_COMPLETE, mapOf("uuid" to uuid, "unicastAddress" to p.unicastAddress))
            }
            0x09 -> p.callback?.invoke(MeshState.PROVISIONING_FAILED, mapOf("uuid" to uuid, "code" to (payload.getOrNull(0)?.toInt() ?: 0)))
        }
    }

    /** The provisioned node: one element per reported element, each with the vendor model bound to the app keys of the current net key. */
    private fun addNode(uuid: String, p: Provisioning) {
        val network = meshNetwork ?: return
        val netKey = network.currentNetworkKey ?: return
        val appKeys = network.appKeys.filter { it.boundNetKeyIndex == netKey.keyIndex }
        val node = ProvisionedMeshNode().apply {
            unicastAddress = p.unicastAddress
            this.uuid = uuid
            meshUuid = network.meshUuid
            setCompanyIdentifier(MeshHelper.COMPANY_IDENTIFIER)
            addedNetKeys = listOf(NodeKey(netKey.keyIndex, false))
            addedAppKeys = appKeys.map { NodeKey(it.keyIndex, false) }
            timeStamp = System.currentTimeMillis()
        }
        repeat(p.elementCount) { index ->
            val model = VendorModel((MeshHelper.COMPANY_IDENTIFIER shl 16) or 0x0001)
            appKeys.forEach { model.setBoundAppKeyIndex(it.keyIndex) }
            val address = p.unicastAddress + index
            node.elements[address] = Element(address, index, mapOf<Int, MeshModel>(model.modelId to model))
        }
        network.getNode(uuid)?.let { network.deleteNode(it) }
        network.importProvisionedMeshNode(listOf(node), emptyList())
    }

    companion object {
        private const val TAG = "MeshConnectionManager"
    }
}
