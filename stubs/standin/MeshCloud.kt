package standin

import org.json.JSONObject
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The mesh part of the IoT cloud stand-in (the /blemesh/v1 paths the app sets up): a new network's keys,
 * provisioner confirmations, the device check and unicast addresses handed out one after the other.
 */
class MeshCloud(cloud: IotCloud) {
    private val random = SecureRandom()
    private fun hex(n: Int) = ByteArray(n).also { random.nextBytes(it) }.joinToString("") { "%02X".format(it) }

    /** deviceName -> unicast address given */
    val addresses = ConcurrentHashMap<String, Int>()
    private val next = AtomicInteger(2)
    var networkKey = ""
        private set
    var appKey = ""
        private set

    private fun IotCloud.Req.json() = JSONObject(body.ifEmpty { "{}" })

    init {
        cloud.route("POST", "/blemesh/v1/networks") { r, _ ->
            r.json().optString("orderId").ifEmpty { throw IotCloud.Fail(100, "missing orderId") }
            networkKey = hex(16)
            appKey = hex(16)
            JSONObject().put("networkKey", networkKey).put("appKey", appKey)
        }
        cloud.route("POST", "/blemesh/v1/confirmProvisioner") { _, _ ->
            JSONObject().put("confirmation", hex(16)).put("random", hex(16))
        }
        cloud.route("POST", "/blemesh/v1/normal/confirmDevice") { r, _ ->
            if (r.json().optString("randomDevice").length != 32) throw IotCloud.Fail(100, "bad device random")
            null
        }
        cloud.route("POST", "/blemesh/v1/unicast_address") { r, _ ->
            val body = r.json()
            val count = body.optString("elementNumber").toIntOrNull() ?: 1
            val address = addresses.getOrPut(body.optString("deviceName")) { next.getAndAdd(count) }
            JSONObject().put("unicastAddress", address)
        }
        cloud.route("POST", "/blemesh/v1/(provisionerSeq|ivIndex)") { _, _ -> null }
    }
}
