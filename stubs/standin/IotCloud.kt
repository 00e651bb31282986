/*
 * Each request passes through handle: query parameters and, for a form-urlencoded body, the form
 * fields (which win on a shared key) become one Req, logged in requests before routing. The first
 * route whose method matches and whose regex matches the whole path answers; route inserts at the
 * front, so a later registration overrides an earlier matching one. A handler's null becomes a
 * JSON null result, a Fail keeps HTTP status 200 with its code and message, and an unmatched
 * request gets 404 with an empty object. SMS codes and refresh tokens are removed on use, so each
 * works once.
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stands in for the vendor IoT cloud that IxmeNixAgent / GNHttpWrapper talk to: a plain HTTP
 * server on loopback, answering the paths the app calls from data held in memory, in the
 * cloud's envelope {code, message, result}. Its address is [host]: hand it to IxmeNixAgent.init
 * (the app's host setting). The port comes from the constructor, or the "cloud.port" system
 * property, or a free one. Other paths can be added with [route].
 */
class IotCloud(port: Int = Integer.getInteger("cloud.port", 0)) {

    class Req(val method: String, val path: String, val params: Map<String, String>, val headers: Map<String, String>, val body: String)

    class Fail(val code: Int, message: String) : Exception(message)

    /** mobile → password */
    val users = ConcurrentHashMap(mapOf("13800000000" to "123456"))
    /** mobile → last SMS code sent */
    val smsCodes = ConcurrentHashMap<String, String>()
    /** access token → mobile */
    val tokens = ConcurrentHashMap<String, String>()
    /** refresh token → mobile */
    val refreshTokens = ConcurrentHashMap<String, String>()
    val deviceSecrets = ConcurrentHashMap<String, String>()
    /** every request, in order of arrival */
    val requests = CopyOnWriteArrayList<Req>()

    var rooms = JSONObject()
        .put("family", JSONObject().put("familyId", "f1").put("familyName", "Home").put("roomCount", 1).put("deviceCount", 1))
        .put("devices", JSONArray().put(JSONObject().put("roomId", "r1").put("roomName", "Living room").put("deviceList",
            JSONArray().put(JSONObject().put("iotId", "iot-1").put("nickName", "Lamp").put("elementIdentifier", "PowerSwitch_1").put("status", "ONLINE")
                .put("property", JSONObject().put("PowerSwitch_1", JSONObject().put("identifier", "PowerSwitch_1").put("time", 0).put("value", 0)))))))
    var scenes = JSONArray().put(JSONObject().put("id", "s1").put("name", "Good night").put("shortId", 1))
    var version = JSONObject().put("level", 0).put("latestVersion", "9.9.9").put("appUrl", "https://example.com/app.apk")
        .put("appSize", "20M").put("versionDesc", "Fixes").put("appMd5", "")

    private val routes = CopyOnWriteArrayList<Triple<String, Regex, (Req, MatchResult) -> Any?>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val host: String get() = "http://127.0.0.1:${server.address.port}"

    /** [handler] returns the envelope's result, or throws [Fail]. */
    fun route(method: String, path: String, handler: (Req, MatchResult) -> Any?) {
        routes.add(0, Triple(method, Regex(path), handler))
    }

    private fun login(mobile: String): JSONObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = mobile
        val refresh = UUID.randomUUID().toString()
        refreshTokens[refresh] = mobile
        return JSONObject().put("access_token", token).put("refresh_token", refresh).put("user_id", "u$mobile")
            .put("expires_in", 7200)
    }

    private fun Req.need(key: String) = params[key] ?: throw Fail(100, "missing $key")

    private fun checkCode(r: Req) {
        if (smsCodes.remove(r.need("mobile")) != r.need("code")) throw Fail(100, "wrong code")
    }

    private fun signedIn(r: Req) = tokens[r.headers["Authorization"]?.removePrefix("Bearer ")] ?: throw Fail(401, "not signed in")

    init {
        route("POST", "/uic/v1/auth/code/sms") { r, _ -> smsCodes[r.need("mobile")] = (100000..999999).random().toString(); null }
        route("POST", "/uic/v1/auth/form") { r, _ ->
            if (users[r.need("username")] != r.need("password")) throw Fail(100, "wrong account or password")
            login(r.need("username"))
        }
        route("POST", "/uic/v1/auth/mobile") { r, _ -> checkCode(r); users.putIfAbsent(r.need("mobile"), ""); login(r.need("mobile")) }
        route("PUT", "/uic/v1/auth/password") { r, _ -> checkCode(r); users[r.need("mobile")] = r.need("password"); null }
        route("POST", "/uic/v1/auth/refresh") { r, _ -> login(refreshTokens.remove(r.need("refresh_token")) ?: throw Fail(401, "refresh token invalid")) }
        route("POST", "/uic/v1/users/logout") { r, _ -> tokens.remove(r.headers["Authorization"]?.removePrefix("Bearer ")); null }
        route("GET", "/home/v1/rooms") { _, _ -> rooms }
        route("GET", "/home/v1/scenes") { _, _ -> scenes }
        route("GET", "/app/upgrade/v1/version") { _, _ -> version }
        // short-lived upload credentials for the phone log bucket, for the signed-in user
        route("GET", "/phone_log/v1/createAssumeRoleToken") { r, _ ->
            val user = "u" + signedIn(r)
            JSONObject().put("body", JSONObject()
                .put("credentials", JSONObject().put("accessKeyId", "STS.$user").put("accessKeySecret", UUID.randomUUID().toString())
                    .put("securityToken", UUID.randomUUID().toString()).put("expiration", "2099-01-01T00:00:00Z"))
                .put("assumedRoleUser", JSONObject().put("arn", "acs:ram::cloud:assumed-role/phone-log/$user")))
        }
        route("GET", "/v1/devices/([^/]+)/cipher") { _, m -> deviceSecrets.getOrPut(m.groupValues[1]) { UUID.randomUUID().toString().replace("-", "") } }
        route("POST", "/device/v1/devices/auth") { r, _ ->
            JSONObject().put("iotId", "iot-" + r.need("deviceName")).put("tempK", "00112233445566778899aabbccddeeff").put("appToken", "0123456789abcdef0123456789abcdef")
        }
        route("POST", "/v1/devices") { _, _ -> JSONObject() }
        // FeiYan (Aliyun IoT) sign-in: an auth code for the signed-in user; a device's bind record.
        route("GET", "/uic/v1/oauth/feiyan/code") { r, _ -> JSONObject().put("code", "auth-" + signedIn(r)) }
        route("GET", "/device/v1/feiyan/devices/[^/]+/bind") { r, _ -> signedIn(r); null }
        // Door locks: the cloud's answer is the lock frame that the app passes on, here the one it was sent.
        route("GET", "/doorLocks/bleSeries/v1/[^/]+/(applyEncryptSk|ntp)") { r, _ -> JSONObject().put("encryptStr", r.need("encryptStr")) }
        route("GET", "/doorLocks/bleSeries/v1/[^/]+/verifyShareUser") { _, _ -> JSONObject() }
        route("GET", "/doorLocks/bleSeries/v1/[^/]+/dataSync/index") { _, _ -> JSONObject() }
        route("POST", "/doorLocks/bleSeries/v1/[^/]+/dataSync") { _, _ -> null }
        server.createContext("/") { handle(it) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun decode(s: String?) = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val kv = it.split('=', limit = 2)
        URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
    }

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val form = if (ex.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")) decode(body) else emptyMap()
        val req = Req(ex.requestMethod, ex.requestURI.path, decode(ex.requestURI.rawQuery) + form,
            ex.requestHeaders.mapValues { it.value.first() }, body)
        requests.add(req)
        var status = 200
        val answer = JSONObject()
        val route = routes.firstNotNullOfOrNull { (m, p, h) -> if (m == req.method) p.matchEntire(req.path)?.let { h to it } else null }
        try {
            if (route == null) status = 404
            else answer.put("code", 200).put("message", "success").put("result", route.first(req, route.second) ?: JSONObject.NULL)
        } catch (e: Fail) {
            answer.put("code", e.code).put("message", e.message)
        }
        val bytes = answer.toString().toByteArray()
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
