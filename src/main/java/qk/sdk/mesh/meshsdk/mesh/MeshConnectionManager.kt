/*
 * Coordinates BLE mesh work on top of NrfMeshRepository. Scan results from GNScanWrapper fan out
 * to subscribed listeners, and connect reuses or creates a BleMeshManager per device address.
 * Provisioning is a call-and-reply exchange keyed by the upper-cased device uuid. Callers drive it
 * with identifyNode, startProvisioning, sendProvisioningConfirmation,
 * setUnprovisionedNodeUnicastAddress and sendProvisioningData. onProvisioningPdu handles each
 * device reply, builds up the confirmation inputs and the secret, and reports progress to the
 * stored callback. On completion, the node is written into the mesh network.
 */
package qk.sdk.mesh.meshsdk.mesh

import com.dravavia.mesh.protocol.scan.MelsaRelProvisionScanProtocol
import com.dravavia.scan.GNScanWrapper
import com.dravavia.scan.bean.GNScanError
import com.dravavia.scan.bean.GNScanResult
import com.dravavia.scan.protocol.GNBleScanCallback
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import javax.crypto.KeyAgreement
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
import org.bouncycastle.crypto.engines.AESEngine
import org.bouncycastle.crypto.macs.CMac
import org.bouncycastle.crypto.modes.CCMBlockCipher
import org.bouncycastle.crypto.params.AEADParameters
import org.bouncycastle.crypto.params.KeyParameter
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
    /**
     * A per-device session whose P-256 key pair is generated when identifyNode creates it.
     */
    private class Provisioning(val manager: BleMeshManager, var callback: ((MeshState, Map<String, Any>?) -> Unit)?) {
        var elementCount = 1
        var unicastAddress = 0
        var random: ByteArray? = null
        var deviceConfirmation = ""
        var authentication: String? = null
        val keyPair = ProvisioningCrypto.keyPair()
        /** ConfirmationInputs: invite, capabilities and start parameters, provisioner and device public keys. */
        var inputs = ByteArray(0)
        /**
         * secret is set only when the device's public key yields a valid ECDH result;
         * sendProvisioningData reads it.
         */
        lateinit var secret: ByteArray
        var randomDevice = ByteArray(0)
    }

    /**
     * Keyed by upper-cased uuid; each incoming PDU is matched back to its session by
     * BleMeshManager identity.
     */
    private val provisionings = ConcurrentHashMap<String, Provisioning>()
    private val scanListeners = CopyOnWriteArraySet<AbsScanListener>()
    private var connectStateCallback: ((MeshState) -> Unit)? = null
    private var ivIndexListener: ((Int) -> Unit)? = null

    init {
        // Registers onProvisioningPdu as the repository's provisioning PDU handler.
        repository.provisioningPduHandler = ::onProvisioningPdu
    }

    val meshNetwork: MeshNetwork? get() = repository.getMMeshNetwork()

    /**
     * Without a network, the index reads as 0.
     */
    fun getIvIndex(): Int = meshNetwork?.ivIndex ?: 0

    fun setIvIndex(ivIndex: Int) {
        val network = meshNetwork ?: return
        // The listener fires only on a real change, and only when a network exists.
        if (network.ivIndex == ivIndex) return
        network.ivIndex = ivIndex
        ivIndexListener?.invoke(ivIndex)
    }

    fun setIvIndexChangeListener(listener: (Int) -> Unit) {
        ivIndexListener = listener
    }

    fun resetMeshNetwork() {
        // Abandons every open provisioning session along with the network.
        provisionings.clear()
        repository.resetMeshNetwork()
    }

    fun getCurrentNetworkKey(): NetworkKey? = meshNetwork?.currentNetworkKey

    private val scanCallback = object : GNBleScanCallback<GNScanResult> {
        override fun getIntention(): String = MelsaRelProvisionScanProtocol.intention
        // Results of other types, or results without a device, are dropped.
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
        // Devices are matched by address, so reconnecting to a known device reuses its manager and
        // replaces its uuid and state callback.
        val manager = repository.bleMeshManagers.firstOrNull { it.bluetoothDevice?.address == device.address }
            ?: repository.newBleMeshManager()
        manager.uuid = device.uuid
        // On DISCONNECTED, the manager leaves the repository list before the per-call callback and
        // then the shared connectStateCallback receive the state.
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
        // filter works on a copy, so removing from the list inside forEach does not disturb the
        // iteration. uuid matching ignores case.
        repository.bleMeshManagers.filter { uuid == null || it.uuid.equals(uuid, true) }.forEach {
            it.disconnect()
            repository.bleMeshManagers.remove(it)
            // BleMeshManager.disconnect suppresses the GATT report, so DISCONNECTED is raised
            // here; the wrapped callback's own removal then finds nothing left.
            it.stateCallback?.invoke(MeshState.DISCONNECTED)
        }
    }

    fun getBleMeshManagerList(): List<BleMeshManager> = repository.bleMeshManagers

    /**
     * Case-insensitive match; managers without a uuid never match.
     */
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
        // A missing uuid reports UUID_EMPTY and a missing connection reports DISCONNECTED; neither
        // case creates a session.
        val uuid = device.uuid ?: return callback(MeshState.UUID_EMPTY, null)
        val manager = managerOf(uuid) ?: return callback(MeshState.DISCONNECTED, null)
        val p = Provisioning(manager, callback)
        // A new invite replaces any earlier session for the same device, including its key pair.
        provisionings[uuid.uppercase()] = p
        // The invite parameters are the first ConfirmationInputs bytes, so inputs starts over with
        // them.
        p.inputs = byteArrayOf(5) // invite, attention 5 s
        send(p, 0x00, *p.inputs)
    }

    fun startProvisioning(device: ExtendedBluetoothDevice, authMethod: AuthenticationOOBMethods, callback: (MeshState, Map<String, Any>?) -> Unit) {
        // Needs the session created by identifyNode; without it the callback gets FAIL.
        val p = device.uuid?.let { provisionings[it.uppercase()] } ?: return callback(MeshState.FAIL, null)
        p.callback = callback
        // Start parameters: algorithm 0, public key type 0, the auth method as its enum ordinal,
        // then action 0 and size 0.
        val start = byteArrayOf(0, 0, authMethod.ordinal.toByte(), 0, 0)
        val publicKey = ProvisioningCrypto.publicKey(p.keyPair)
        // Appends the start parameters and the provisioner key after the capabilities added in
        // onProvisioningPdu; the device key is appended last, when it arrives.
        p.inputs += start + publicKey
        send(p, 0x02, *start)
        send(p, 0x03, *publicKey)
    }

    fun sendProvisioningAuthentication(uuid: String, authentication: String) {
        provisionings[uuid.uppercase()]?.authentication = authentication
    }

    fun sendProvisioningConfirmation(uuid: String, confirmation: String, random: String) {
        val p = provisionings[uuid.uppercase()] ?: return
        // The provisioner random is held until the device's confirmation arrives. It is then sent,
        // and later feeds the session salt.
        p.random = MeshParserUtils.toByteArray(random)
        send(p, 0x05, *MeshParserUtils.toByteArray(confirmation))
    }

    fun setUnprovisionedNodeUnicastAddress(uuid: String, unicastAddress: Int) {
        provisionings[uuid.uppercase()]?.unicastAddress = unicastAddress
    }

    fun sendProvisioningData(uuid: String) {
        val p = provisionings[uuid.uppercase()] ?: return
        // Without a current network key, the callback gets NET_KEY_NOT_EXIST and nothing is sent.
        val netKey = getCurrentNetworkKey() ?: return p.callback?.invoke(MeshState.NET_KEY_NOT_EXIST, null) ?: Unit
        val iv = getIvIndex()
        // The data is 25 bytes: the network key, the key index as 2 big-endian bytes, flags 0, the
        // IV index as 4 big-endian bytes, and the unicast address as 2 bytes. For example, key
        // index 1 and address 0x0005 become 00 01 and 00 05.
        val data = netKey.key + byteArrayOf(
            (netKey.keyIndex shr 8).toByte(), netKey.keyIndex.toByte(), 0,
            (iv shr 24).toByte(), (iv shr 16).toByte(), (iv shr 8).toByte(), iv.toByte(),
            (p.unicastAddress shr 8).toByte(), p.unicastAddress.toByte()
        )
        // The ciphertext and its 8-byte MIC go out as provisioning PDU 7.
        send(p, 0x07, *ProvisioningCrypto.provisioningData(true, p.secret, p.inputs, p.random ?: ByteArray(0), p.randomDevice, data))
    }

    fun destroyProvisioningData(uuid: String?) {
        // A null uuid drops every session.
        if (uuid == null) provisionings.clear() else provisionings.remove(uuid.uppercase())
    }

    private fun onProvisioningPdu(manager: BleMeshManager, pdu: ByteArray) {
        // PDUs from a connection without a session are ignored.
        val (uuid, p) = provisionings.entries.firstOrNull { it.value.manager === manager }?.toPair() ?: return
        // Byte 0 is the proxy PDU type and byte 1 is the provisioning PDU type; the rest are
        // parameters.
        val payload = pdu.copyOfRange(2, pdu.size)
        val hex = MeshParserUtils.bytesToHex(payload, false)
        when (pdu.getOrNull(1)?.toInt()) {
            0x01 -> {
                p.inputs += payload
                // The first capabilities byte is the element count. A missing byte, or 0, becomes
                // 1, and so does a byte above 127, which is negative as a signed byte.
                p.elementCount = payload.getOrElse(0) { 1 }.toInt().coerceAtLeast(1)
                p.callback?.invoke(MeshState.SUCCESS, mapOf("uuid" to uuid, "element_number" to p.elementCount))
            }
            0x03 -> {
                p.inputs += payload
                // A key that is not on P-256 makes secret throw. This is caught and reported as
                // PROVISIONING_FAILED, and secret stays unset.
                val valid = runCatching { p.secret = ProvisioningCrypto.secret(p.keyPair.private, payload) }.isSuccess
                p.callback?.invoke(if (valid) MeshState.SUCCESS else MeshState.PROVISIONING_FAILED, mapOf("uuid" to uuid, "devicePublicKey" to hex))
            }
            0x05 -> {
                p.deviceConfirmation = hex
                // The provisioner random is sent only after the device's confirmation arrives, and
                // only if sendProvisioningConfirmation stored one.
                p.random?.let { send(p, 0x06, *it) }
            }
            0x06 -> {
                p.randomDevice = payload
                // The device's confirmation and random are handed to the caller; no comparison
                // with them is made here.
                p.callback?.invoke(MeshState.PROVISIONING_CONFIRMATION, mapOf("uuid" to uuid, "confirmationDevice" to p.deviceConfirmation, "randomDevice" to hex))
            }
            0x08 -> {
                addNode(uuid, p)
                // The node is stored before the caller receives PROVISIONING_COMPLETE.
                p.callback?.invoke(MeshState.PROVISIONING_COMPLETE, mapOf("uuid" to uuid, "unicastAddress" to p.unicastAddress))
            }
            // The failure code is the first parameter byte, or 0 when it is absent.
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
            // Elements take consecutive addresses: unicast 0x0010 with three elements gives
            // 0x0010, 0x0011 and 0x0012.
            val address = p.unicastAddress + index
            node.elements[address] = Element(address, index, mapOf<Int, MeshModel>(model.modelId to model))
        }
        // Any node already stored under this uuid is replaced.
        network.getNode(uuid)?.let { network.deleteNode(it) }
        network.importProvisionedMeshNode(listOf(node), emptyList())
    }

    companion object {
        private const val TAG = "MeshConnectionManager"
    }
}

/** Provisioning security of the Mesh Profile: P-256 ECDH, s1 and k1 on AES-CMAC, the provisioning data in AES-CCM. */
internal object ProvisioningCrypto {
    /**
     * Each call yields a fresh key pair.
     */
    fun keyPair(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    /** The public key as X || Y, 32 bytes each, big-endian and unsigned. */
    fun publicKey(keyPair: KeyPair): ByteArray = (keyPair.public as ECPublicKey).w.let { unsigned(it.affineX) + unsigned(it.affineY) }

    /**
     * BigInteger.toByteArray is signed, so a coordinate with its top bit set comes out as 33 bytes
     * with a leading 0, which takeLast drops. A short value, such as 31 bytes, is left-padded with
     * zeros up to 32.
     */
    private fun unsigned(v: BigInteger) = v.toByteArray().takeLast(32).toByteArray().let { ByteArray(32 - it.size) + it }

    /** The ECDH secret (X coordinate) with the peer's public key X || Y; throws for a point not on P-256. */
    fun secret(own: PrivateKey, peer: ByteArray): ByteArray {
        // peer must hold at least 64 bytes, or copyOfRange throws.
        val point = ECPoint(BigInteger(1, peer.copyOfRange(0, 32)), BigInteger(1, peer.copyOfRange(32, 64)))
        val key = KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(point, (own as ECPrivateKey).params))
        // The shared secret is the 32-byte X coordinate of the ECDH point.
        return KeyAgreement.getInstance("ECDH").apply { init(own); doPhase(key, true) }.generateSecret()
    }

    private fun cmac(key: ByteArray, m: ByteArray) = ByteArray(16).also { out ->
        CMac(AESEngine.newInstance()).apply { init(KeyParameter(key)); update(m, 0, m.size); doFinal(out, 0) }
    }

    /**
     * s1 is AES-CMAC under an all-zero key.
     */
    private fun s1(m: ByteArray) = cmac(ByteArray(16), m)

    /**
     * k1 first derives T = CMAC(salt, n), then returns CMAC(T, p).
     */
    private fun k1(n: ByteArray, salt: ByteArray, p: String) = cmac(cmac(salt, n), p.toByteArray())

    /** Encrypts the provisioning data with the session key and nonce, or decrypts it and checks its 64-bit MIC (throws on a bad one). */
    fun provisioningData(encrypt: Boolean, secret: ByteArray, inputs: ByteArray, randomProvisioner: ByteArray, randomDevice: ByteArray, data: ByteArray): ByteArray {
        // The provisioning salt is s1 of the confirmation salt, s1(inputs), followed by both
        // randoms.
        val salt = s1(s1(inputs) + randomProvisioner + randomDevice)
        // The nonce is the last 13 bytes of the 16-byte k1 output.
        val nonce = k1(secret, salt, "prsn").copyOfRange(3, 16)
        val ccm = CCMBlockCipher(AESEngine.newInstance())
        // A 64-bit MIC means encryption appends 8 bytes and decryption strips them.
        ccm.init(encrypt, AEADParameters(KeyParameter(k1(secret, salt, "prsk")), 64, nonce))
        return ccm.processPacket(data, 0, data.size)
    }
}
