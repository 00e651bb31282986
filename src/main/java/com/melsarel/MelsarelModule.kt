/*
 * Bridges JavaScript calls to the mesh controller. A call that returns a promise either goes out
 * as a vendor message through send or requestMeshPath, whose controller reply settles the promise
 * once, or is answered right after a controller or MeshHelper call. Void calls report their
 * outcome as events built by event. orderId and adding are shared across calls.
 * createMeshNetWithOrderID must run first so that adding and deleting devices carry the right
 * order id. adding is filled by the scan callback, pruned by provisioning failures and cleared by
 * each new pid scan.
 */
package com.melsarel

import cn.com.dravavia.utils.JsonConvert
import cn.com.dravavia.utils.ObjectTool
import com.dravavia.bluetooth.bean.GNBISScanResult
import com.dravavia.bluetooth.scan.GNBISScanCallback
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.mesh.Log
import com.dravavia.mesh.MelsaRel
import com.dravavia.mesh.bean.MeshBody
import com.dravavia.mesh.bean.MeshCode
import com.dravavia.mesh.listener.MeshCallback
import com.dravavia.mesh.listener.MeshConnectListener
import com.dravavia.mesh.listener.MeshProvisionConnectListener
import com.dravavia.mesh.utils.MeshUtils
import com.dravavia.scan.GNScanWrapper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import org.json.JSONObject
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.bean.MeshOpcodeConstants
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * "Melsarel": BLE mesh over the mesh controller (MelsaRel.layer). Replies settle the promise once as
 * {data, code, message, mac, type}; void methods report on MelsaRel.meshEventKey. Property maps are
 * {attribute type (hex): value (hex)} and go out as vendor get/set messages; iid is the element index
 * (the group address for groups). Versions, scenes, rules and a device's group membership have no
 * mesh controller path and answer code 100.
 */
@ReactModule(name = NativeMelsarelSpec.NAME)
class MelsarelModule(reactContext: ReactApplicationContext) : NativeMelsarelSpec(reactContext) {
  companion object {
    private const val TAG = "MelsarelModule"
  }

  /**
   * Read on each use rather than stored, so every call goes to whatever MelsaRel.layer holds at
   * that moment.
   */
  private val layer get() = MelsaRel.layer
  /**
   * Empty until createMeshNetWithOrderID runs; every add and delete passes it to the controller.
   */
  private var orderId = ""
  /** macs (dn) found by the pid scan and handed to provisioning, so each is provisioned once */
  private val adding = ConcurrentHashMap.newKeySet<String>()

  /**
   * Success maps to code 200 and failure to 100; data and message default to empty strings, and
   * type names the operation for the listener on the JS side.
   */
  private fun event(type: String, mac: String, ok: Boolean, data: Any = "", message: String = "") =
    MeshUtils.sendEvent(MeshBody(data, if (ok) 200 else 100, message, mac = mac, type = type), TAG)

  /** A reply that settles the promise on its first call only. */
  private fun Promise.once(): (MeshBody<*>) -> Unit {
    // A fresh flag per promise, so a later controller callback, such as a disconnect after a
    // connect, cannot resolve it a second time.
    val done = AtomicBoolean(false)
    // The body goes through JSON text into a React map before it is resolved.
    return { if (done.compareAndSet(false, true)) resolve(JsonConvert.jsonToReact(JSONObject(ObjectTool.stringify(it)))) }
  }

  private fun unsupported(promise: Promise?, method: String) {
    Log.d(TAG, "$method: no mesh controller path")
    // A null promise (from the void calls) only logs. Otherwise the promise resolves with code 100
    // and a message naming the method.
    promise?.once()?.invoke(MeshBody("", 100, "unsupported: $method"))
  }

  /**
   * With withValues false every value becomes an empty string, the form a get uses: {"0100": "01"}
   * gives [("0100", "")]. A null map gives an empty list.
   */
  private fun ReadableMap?.pairs(withValues: Boolean = true): List<Pair<String, String>> =
    this?.toHashMap()?.map { (k, v) -> k to if (withValues) v.toString() else "" } ?: emptyList()

  /**
   * Parses through Double so the text of a JS number works: "2" and "2.0" both give 2, while null
   * or non-numeric text gives element 0.
   */
  private fun String?.element() = this?.toDoubleOrNull()?.toInt() ?: 0

  private fun send(identifier: String?, element: Int, opcode: String, params: List<Pair<String, String>>, promise: Promise) {
    val reply = promise.once()
    // A null identifier is sent as an empty string. Whatever the callback's first argument says,
    // the body is passed on as the reply.
    layer.sendTargetDeviceMessage(identifier ?: "", element, opcode, params, MeshCallback { _, body -> reply(body) })
  }

  override fun createMeshNetWithOrderID(orderID: String?) {
    orderId = orderID ?: ""
    // The event carries the new order id as its data and an empty mac.
    layer.resetMeshNetwork(orderId, MeshCallback { ok, _ -> event("createMeshNet", "", ok, orderId) })
  }

  /**
   * Shared by every add path. Success keeps the dn in adding, so further adverts of that device
   * are ignored until the next pid scan clears the set.
   */
  private val provisionListener = object : MeshProvisionConnectListener {
    override fun provisionSuccess(mac: String, unicastAddress: Int) =
      event("provision", BleUtils.macToDn(mac), true, JSONObject().put("unicastAddress", unicastAddress))

    override fun provisionFail(mac: String) {
      // Dropped from adding so that a later advert of the same device is provisioned again.
      adding.remove(BleUtils.macToDn(mac))
      event("provision", BleUtils.macToDn(mac), false)
    }
  }

  /** Scans for the company's adverts of mesh devices ready to add, of these pids (and code), and provisions each. */
  private fun addByPids(code: String?, pIds: ReadableArray?) {
    // Going through Double accepts both "3" and "3.0" as pid 3; an entry that is not numeric
    // throws here, before the scan starts.
    val pids = pIds?.toArrayList()?.map { it.toString().toDouble().toInt() } ?: emptyList()
    // Each new scan forgets earlier macs, so a device seen in an earlier scan can be provisioned
    // again.
    adding.clear()
    GNScanWrapper.startScan(TAG, object : GNBISScanCallback() {
      override fun onLeScan(result: GNBISScanResult) {
        // A result is kept only if its pid is listed, its supportMesh is 1 and, when a code is
        // given, its code matches. An empty pid list lets nothing through.
        if (result.pid !in pids || result.supportMesh != 1 || (!code.isNullOrEmpty() && result.code != code)) return
        // add returns false for a dn already in the set, so repeated adverts of one device start
        // provisioning only once.
        if (adding.add(BleUtils.macToDn(result.mac))) layer.addMeshDevice(orderId, result.mac, result.pid.toString(), provisionListener)
      }
    })
  }

  override fun addMeshDeviceByPIdsWithVCode(vCode: String?, pIds: ReadableArray?) = addByPids(vCode, pIds)

  override fun addMeshDeviceByPids(pIds: ReadableArray?) = addByPids(null, pIds)

  override fun addMeshDeviceWithMac(macAddress: String?, ttl: Double) {
    val mac = macAddress ?: ""
    // the pid comes from the device's advert when the scan has seen it
    val pid = GNScanWrapper.getScanCache(BleUtils.macToDn(mac), GNBISScanResult.INTENTION)
      .firstNotNullOfOrNull { (it as? GNBISScanResult)?.pid } ?: 0
    // With no cached advert the pid is sent as "0".
    layer.addMeshDevice(orderId, mac, pid.toString(), provisionListener)
  }

  override fun stopAddMeshDevice() {
    // Stops the pid scan under this module's tag as well as provisioning, so no further adverts
    // start new adds.
    GNScanWrapper.stopScan(TAG)
    layer.stopProvision()
  }

  override fun isConnected(): Boolean = layer.isConnected()

  /**
   * Nothing is reported from here because the callback is empty; iid is parsed as an element
   * index, with null giving 0.
   */
  override fun sendMeshMessage(identifier: String?, iid: String?, payload: String?, ttl: Double) =
    // the reply reaches JS as the controller's parsed "propertie" event
    layer.sendTargetDeviceMessage(identifier ?: "", iid.element(), MeshOpcodeConstants.VENDOR_MSG_OPCODE_SET, payload,
      MeshCallback<JSONObject> { _, _ -> })

  /**
   * Turns each connection state into a connectStatus body. Connected gives 200, disconnected and
   * timeout give 100, and a connect error carries the controller's own code and message with no
   * mac.
   */
  private fun connectListener(reply: (MeshBody<*>) -> Unit) = object : MeshConnectListener {
    override fun onConnected(device: ExtendedBluetoothDevice) = reply(MeshBody("connected", 200, mac = BleUtils.macToDn(device.address), type = "connectStatus"))
    override fun onDisconnected(device: ExtendedBluetoothDevice) = reply(MeshBody("disconnected", 100, mac = BleUtils.macToDn(device.address), type = "connectStatus"))
    override fun connectError(device: ExtendedBluetoothDevice?, code: MeshCode) = reply(MeshBody("disconnected", code.code, code.msg, type = "connectStatus"))
    override fun timeout(device: ExtendedBluetoothDevice) = reply(MeshBody("timeout", 100, mac = BleUtils.macToDn(device.address), type = "connectStatus"))
    override fun event(code: Int, msg: String) { Log.d(TAG, "connect event $code $msg") }
  }

  /**
   * Every status goes out as an event, since no promise is involved; an empty identifier is
   * passed.
   */
  override fun connectMeshDevice(ttl: Double) =
    layer.connectMeshNetwork("", true, connectListener { MeshUtils.sendEvent(it, TAG) })

  /**
   * Only the first status settles the promise; a later disconnect of the same connection is
   * dropped.
   */
  override fun connectMeshDeviceWithMac(identifier: String?, promise: Promise) =
    layer.connectMeshNetwork(identifier ?: "", false, connectListener(promise.once()))

  override fun disConnectMeshDevice() = layer.disConnect()

  /**
   * Returns an empty string when the controller has no unicast address for this identifier.
   */
  override fun nodeAddressWithMac(iid: String?, nodeType: String?): String = layer.getUnicastAddress(iid ?: "")?.toString() ?: ""

  override fun deleteMeshDevice(identifier: String?) {
    val dn = BleUtils.macToDn(identifier ?: "")
    // the node is told to leave (factory reset) first; a node out of reach is deleted all the same
    layer.resetNode(dn) { _, _ ->
      layer.deleteMeshDevice(orderId, dn, "") { code, message -> event("delete", dn, code == 200, message = message) }
    }
  }

  override fun requestMeshPath(identifier: String?, payload: ReadableMap?, qosDict: ReadableMap?, promise: Promise) {
    val reply = promise.once()
    val p = payload?.toHashMap() ?: hashMapOf()
    // The timeout is taken only when qosDict.timeout is a number. {timeout: 3000} gives 3000,
    // while a missing key or the string "3000" falls back to 5000.
    val timeout = (qosDict?.toHashMap()?.get("timeout") as? Number)?.toLong() ?: 5000L
    // The payload keys are elementIndex (parsed like iid, default 0), opcode (default the vendor
    // set opcode) and data, which is passed through as text or null.
    layer.sendTargetDeviceMessage(identifier ?: "", p["elementIndex"]?.toString().element(),
      p["opcode"]?.toString() ?: MeshOpcodeConstants.VENDOR_MSG_OPCODE_SET, p["data"]?.toString(), timeout,
      MeshCallback { _, body -> reply(body) })
  }

  /**
   * Sends to element 0 with the sync opcode and no parameters.
   */
  override fun syncDeviceOnline(identifier: String?, promise: Promise) =
    send(identifier, 0, MeshOpcodeConstants.VENDOR_MSG_OPCODE_SYNC, emptyList(), promise)

  override fun isConnectedWithMac(macAddr: String?): Boolean = layer.isConnected(macAddr ?: "")

  /**
   * Only the keys of propIds matter; their values are sent as empty strings.
   */
  override fun getDeviceProperties(identifier: String?, propIds: ReadableMap?, promise: Promise) =
    send(identifier, 0, MeshOpcodeConstants.VENDOR_MSG_OPCODE_GET, propIds.pairs(false), promise)

  override fun setDeviceProperties(identifier: String?, props: ReadableMap?, promise: Promise) =
    send(identifier, 0, MeshOpcodeConstants.VENDOR_MSG_OPCODE_SET, props.pairs(), promise)

  /**
   * Sent exactly like setDeviceProperties.
   */
  override fun setSingleFireSwitchDeviceProperties(identifier: String?, props: ReadableMap?, promise: Promise) =
    send(identifier, 0, MeshOpcodeConstants.VENDOR_MSG_OPCODE_SET, props.pairs(), promise)

  /**
   * Sends one pair, with serviceId as the key and extra as the value, each empty when null.
   */
  override fun invokeService(identifier: String?, serviceId: String?, extra: String?, option: ReadableMap?, promise: Promise) =
    send(identifier, 0, MeshOpcodeConstants.VENDOR_MSG_OPCODE_SET, listOf((serviceId ?: "") to (extra ?: "")), promise)

  override fun getDeviceVersion(iid: String?, promise: Promise) = unsupported(promise, "getDeviceVersion")

  override fun getVersion(iid: String?, promise: Promise) = unsupported(promise, "getVersion")

  override fun showDeviceControlPanel(iid: String?) = unsupported(null, "showDeviceControlPanel")

  /** The network's group record at address iid (a repeat is refused, code 100). */
  override fun addGroup(name: String?, iid: Double, args: String?, promise: Promise) {
    // iid is truncated to an int, so 3.7 becomes group 3.
    val ok = MeshHelper.createGroup(iid.toInt(), name)
    promise.once()(MeshBody(iid.toInt(), if (ok) 200 else 100))
  }

  /**
   * type and timeout play no part; this is addGroup.
   */
  override fun addGroupWithType(name: String?, iid: Double, args: String?, type: Double, timeout: Double, promise: Promise) =
    addGroup(name, iid, args, promise)

  /**
   * Nothing reports whether the removal happened.
   */
  override fun removeGroup(name: String?, iid: Double, args: String?) = MeshHelper.removeGroup(iid.toInt())

  override fun groupAddDevice(name: String?, iid: Double, device: String?, isAdd: Boolean, promise: Promise) =
    unsupported(promise, "groupAddDevice")

  override fun groupAddDeviceWithTimeout(name: String?, iid: Double, device: String?, isAdd: Boolean, timeout: Double, promise: Promise) =
    unsupported(promise, "groupAddDeviceWithTimeout")

  override fun groupAddDeviceWithType(name: String?, iid: Double, device: String?, type: Double, timeout: Double, promise: Promise) =
    unsupported(promise, "groupAddDeviceWithType")

  override fun groupDeleteDevice(name: String?, iid: Double, device: String?, promise: Promise) = unsupported(promise, "groupDeleteDevice")

  override fun groupDeleteDeviceWithTimeout(name: String?, iid: Double, device: String?, timeout: Double, promise: Promise) =
    unsupported(promise, "groupDeleteDeviceWithTimeout")

  override fun groupAddElement(name: String?, iid: Double, propName: String?, value: Double, promise: Promise) =
    unsupported(promise, "groupAddElement")

  override fun sendGroupMessage(name: String?, iid: Double, properties: ReadableMap?, promise: Promise) {
    // Sent as an unacknowledged set, so there is no reply to wait for; MeshUtils combines the
    // property pairs into one payload.
    layer.sendGroupMessage(iid.toInt(), MeshOpcodeConstants.VENDOR_MSG_OPCODE_SET_UNACK, MeshUtils.combineAttTypeAndAttValue(properties.pairs()), 1)
    // Resolves with 200 as soon as the message is handed over, with the group address as text in
    // mac.
    promise.once()(MeshBody("", 200, mac = iid.toInt().toString()))
  }

  override fun resetGroupSetting(iid: Double, promise: Promise) = unsupported(promise, "resetGroupSetting")

  override fun resetDeviceGroupSetting(device: String?, promise: Promise) {
    // Null becomes an empty string; the promise then resolves with 200 without waiting for any
    // result.
    layer.removeGroup(device ?: "")
    promise.once()(MeshBody("", 200, mac = device ?: ""))
  }

  override fun getGroupMessage(name: String?, iid: Double, groups: ReadableMap?, promise: Promise) = unsupported(promise, "getGroupMessage")

  override fun setGroupsToDevice(groups: String?, isAdd: String?, deviceIdentifier: ReadableArray?, promise: Promise) =
    unsupported(promise, "setGroupsToDevice")

  override fun setSceneToDevice(sceneOperation: String?, deviceIdentifier: String?, identifier: Double, list: ReadableArray?, promise: Promise) =
    unsupported(promise, "setSceneToDevice")

  override fun sendSceneMessage(sceneOperation: String?, sceneIdentifier: String?) = unsupported(null, "sendSceneMessage")

  override fun setDeviceScene(sceneOperation: String?, deviceIdentifier: String?, scene: ReadableMap?, promise: Promise) =
    unsupported(promise, "setDeviceScene")

  override fun deleteSceneWithDevice(sceneOperation: String?, sceneIdentifier: String?, deviceIdentifier: String?, timeout: Double, promise: Promise) =
    unsupported(promise, "deleteSceneWithDevice")

  override fun setDeviceSceneWithTimeout(sceneOperation: String?, deviceIdentifier: String?, timeout: Double, scene: ReadableArray?, `in`: Double, promise: Promise) =
    unsupported(promise, "setDeviceSceneWithTimeout")

  override fun deleteDeviceSceneWithTimeout(sceneOperation: String?, deviceIdentifier: String?, sceneIdentifier: String?, types: Double, timeout: Double, promise: Promise) =
    unsupported(promise, "deleteDeviceSceneWithTimeout")

  override fun addEventRuleWithIdentifier(ruleOperation: String?, triggerDeviceIdentifier: String?, uid: ReadableMap?, sceneOperation: String?, propName: String?, ruleName: String?, `in`: String?, promise: Promise) =
    unsupported(promise, "addEventRuleWithIdentifier")

  override fun addEventRuleWithDevice(ruleOperation: String?, triggerDeviceIdentifier: String?, uid: ReadableMap?, sceneOperation: String?, value: String?, ruleName: String?, actuatorIdentifier: String?, promise: Promise) =
    unsupported(promise, "addEventRuleWithDevice")

  override fun modifyEventRuleWithIdentifier(ruleOperation: String?, triggerDeviceIdentifier: String?, uid: String?, rules: ReadableMap?, sceneOperation: String?, propName: String?, ruleName: String?, `in`: String?, promise: Promise) =
    unsupported(promise, "modifyEventRuleWithIdentifier")

  override fun modifyEventRuleWithDevice(ruleOperation: String?, triggerDeviceIdentifier: String?, uid: String?, rules: ReadableMap?, sceneOperation: String?, ruleName: String?, value: String?, actuatorIdentifier: String?, promise: Promise) =
    unsupported(promise, "modifyEventRuleWithDevice")

  override fun addEventRuleWithRid(rid: String?, triggerDeviceIdentifier: String?, inputuid: String?, inputrules: ReadableMap?, output: String?, inputsceneOperation: String?, propName: String?, ruleName: String?, promise: Promise) =
    unsupported(promise, "addEventRuleWithRid")

  override fun enableRuleWithDevice(identifier: String?, name: String?, propName: String?, type: Double, promise: Promise) =
    unsupported(promise, "enableRuleWithDevice")

  override fun addPropertiesRuleWithDevice(ruleOperation: String?, triggerDeviceIdentifier: String?, rules: ReadableMap?, param: String?, ruleName: String?, actions: ReadableMap?, promise: Promise) =
    unsupported(promise, "addPropertiesRuleWithDevice")

  override fun addPropertiesRuleWithRid(rid: String?, targetDeviceIdentifier: String?, inputuid: String?, inputrules: ReadableMap?, output: String?, ruleName: String?, rules: ReadableMap?, promise: Promise) =
    unsupported(promise, "addPropertiesRuleWithRid")

  override fun modifyPropertiesRuleWithDevice(ruleOperation: String?, triggerDeviceIdentifier: String?, uid: String?, rules: ReadableMap?, ruleName: String?, propName: String?, actions: ReadableMap?, promise: Promise) =
    unsupported(promise, "modifyPropertiesRuleWithDevice")

  override fun removeRuleWithDevice(identifier: String?, name: String?, propName: String?, promise: Promise) =
    unsupported(promise, "removeRuleWithDevice")

  override fun existUserConfig(identifier: String?, promise: Promise) {
    // data is true exactly when the controller has a unicast address for the identifier as given;
    // mac carries its dn form.
    val address = layer.getUnicastAddress(identifier ?: "")
    promise.once()(MeshBody(address != null, 200, mac = BleUtils.macToDn(identifier ?: "")))
  }

  override fun setRulesToExecuter(deviceIdentifier: String?, ruleId: String?, triggerDeviceIdentifier: String?, output: String?, promise: Promise) =
    unsupported(promise, "setRulesToExecuter")

  override fun setRulesToSceneSwitch(deviceIdentifier: String?, ruleId: String?, triggerDeviceIdentifier: String?, sceneOperation: String?, ruleIdentifier: ReadableArray?, promise: Promise) =
    unsupported(promise, "setRulesToSceneSwitch")

  override fun sendWiFiPasswordToDevice(identifier: String?, ssid: String?, password: String?, promise: Promise) =
    unsupported(promise, "sendWiFiPasswordToDevice")
}
