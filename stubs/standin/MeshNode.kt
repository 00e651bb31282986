package standin

import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import no.nordicsemi.android.mesh.MeshManagerApi
import qk.sdk.mesh.meshsdk.mesh.ProvisioningCrypto

/**
 * Stands in for a BLE mesh node (a device): it takes the PDUs a provisioner writes to it and returns the
 * PDUs it would send back, in the stand-in PDU format of no.nordicsemi.android.mesh.MeshManagerApi.
 * Before provisioning it offers the provisioning service, afterwards the proxy service ([provisioned]).
 * Vendor messages are answered by [answer] (default: success "0100" and the request's payload).
 */
class MeshNode(val mac: String, val elements: Int = 1) {
    /** Device UUID as real nodes build it: the mac, reversed, in bytes 7..12. */
    val uuid: UUID = ByteBuffer.wrap(ByteArray(16).also { b ->
        mac.split(":").map { it.toInt(16).toByte() }.reversed().toByteArray().copyInto(b, 7)
    }).let { UUID(it.long, it.long) }

    var unicastAddress = 0
        private set
    var provisioned = false
        private set
    var appKeyAdded = false
        private set
    /** Every vendor message received: opcode, destination and payload after the TID. */
    val received = CopyOnWriteArrayList<Triple<Int, Int, ByteArray>>()
    val proxyFilter = CopyOnWriteArrayList<Int>()
    var answer: (opCode: Int, payload: ByteArray) -> ByteArray? = { _, payload -> byteArrayOf(1, 0) + payload }

    private val random = SecureRandom()
    private val keyPair = ProvisioningCrypto.keyPair()
    /** ConfirmationInputs, the ECDH secret and both randoms of the provisioning under way. */
    private var inputs = ByteArray(0)
    private var secret = ByteArray(0)
    private var randomProvisioner = ByteArray(0)
    private var randomDevice = ByteArray(0)
    private fun random(n: Int) = ByteArray(n).also { random.nextBytes(it) }
    private fun prov(vararg b: Byte) = byteArrayOf(MeshManagerApi.PDU_TYPE_PROVISIONING, *b)

    private fun reply(src: Int, dst: Int, opCode: Int, companyId: Int, params: ByteArray) =
        MeshManagerApi.encode(MeshManagerApi.PDU_TYPE_NETWORK, src, dst, opCode, companyId, params)

    fun onPdu(pdu: ByteArray): List<ByteArray> = when (pdu[0]) {
        MeshManagerApi.PDU_TYPE_PROVISIONING -> onProvisioning(pdu)
        MeshManagerApi.PDU_TYPE_PROXY_CONFIGURATION -> {
            for (i in 6 until pdu.size - 1 step 2) proxyFilter.add(((pdu[i].toInt() and 0xFF) shl 8) or (pdu[i + 1].toInt() and 0xFF))
            emptyList()
        }
        else -> if (provisioned) onNetwork(pdu) else emptyList()
    }

    /** Refuses a provisioner public key that is no P-256 point (Invalid Format) and data whose MIC fails (Decryption Failed). */
    private fun onProvisioning(pdu: ByteArray): List<ByteArray> = when (pdu[1].toInt()) {
        0x00 -> {
            val capabilities = byteArrayOf(elements.toByte(), 1, 0, 0, 0, 0)
            inputs = pdu.copyOfRange(2, pdu.size) + capabilities
            listOf(prov(0x01, *capabilities))
        }
        0x02 -> {
            inputs += pdu.copyOfRange(2, pdu.size)
            emptyList()
        }
        0x03 -> runCatching { secret = ProvisioningCrypto.secret(keyPair.private, pdu.copyOfRange(2, pdu.size)) }.fold({
            val key = ProvisioningCrypto.publicKey(keyPair)
            inputs += pdu.copyOfRange(2, pdu.size) + key
            listOf(prov(0x03, *key))
        }, { listOf(prov(0x09, 0x02)) })
        0x05 -> listOf(prov(0x05, *random(16)))
        0x06 -> {
            randomProvisioner = pdu.copyOfRange(2, pdu.size)
            randomDevice = random(16)
            listOf(prov(0x06, *randomDevice))
        }
        0x07 -> runCatching {
            ProvisioningCrypto.provisioningData(false, secret, inputs, randomProvisioner, randomDevice, pdu.copyOfRange(2, pdu.size))
        }.fold({ data ->
            unicastAddress = ((data[23].toInt() and 0xFF) shl 8) or (data[24].toInt() and 0xFF)
            provisioned = unicastAddress != 0
            listOf(if (provisioned) prov(0x08) else prov(0x09, 0x02))
        }, { listOf(prov(0x09, 0x06)) })
        else -> emptyList()
    }

    private fun onNetwork(pdu: ByteArray): List<ByteArray> {
        val src = ((pdu[1].toInt() and 0xFF) shl 8) or (pdu[2].toInt() and 0xFF)
        val dst = ((pdu[3].toInt() and 0xFF) shl 8) or (pdu[4].toInt() and 0xFF)
        val opLen = MeshManagerApi.opCodeLength(pdu[5])
        val params = pdu.copyOfRange(5 + opLen, pdu.size)
        if (opLen == 3) {
            val opCode = pdu[5].toInt() and 0x3F
            val companyId = (pdu[6].toInt() and 0xFF) or ((pdu[7].toInt() and 0xFF) shl 8)
            val payload = params.copyOfRange(1, params.size)
            received.add(Triple(opCode, dst, payload))
            if (dst !in unicastAddress until unicastAddress + elements) return emptyList()
            val answer = answer(opCode, payload) ?: return emptyList()
            return listOf(reply(dst, src, 0x13, companyId, byteArrayOf(params[0]) + answer))
        }
        val opCode = if (opLen == 2) ((pdu[5].toInt() and 0xFF) shl 8) or (pdu[6].toInt() and 0xFF) else pdu[5].toInt() and 0xFF
        return when (opCode) {
            0x00 -> {
                appKeyAdded = true
                listOf(reply(unicastAddress, src, 0x8003, -1, byteArrayOf(0) + params.copyOfRange(0, 3)))
            }
            0x8008 -> listOf(reply(unicastAddress, src, 0x02, -1, byteArrayOf(0, 0x22, 0x09)))
            0x8012 -> listOf(reply(unicastAddress, src, 0x8014, -1, byteArrayOf(1)))
            0x8049 -> {
                provisioned = false
                listOf(reply(unicastAddress, src, 0x804A, -1, ByteArray(0)))
            }
            else -> emptyList()
        }
    }

    /** An unsolicited report of element 0 to [dst] (a vendor status with a fresh TID). */
    fun report(dst: Int, companyId: Int, payload: ByteArray): ByteArray =
        reply(unicastAddress, dst, 0x13, companyId, byteArrayOf(0x7F) + payload)
}
