/*
 * Bridges React Native calls to the BLE device libraries: scanning and GATT connection,
 * protocol-based messaging, Wi-Fi provisioning, lock handling, OTA and switch-screen view
 * management. Promise-based calls are answered through small adapters that serialize a library
 * callback value to JSON and convert it to a React map. Status replies go through callRN, which
 * resolves the promise when there is one and otherwise posts an event. Protocol events arrive on
 * LiveEventBus channels named after each ProtocolType and are re-posted on the
 * MelsaRel.meshEventKey bus in a {type, event, message} envelope. These observers are registered
 * when the module is built and removed in invalidate.
 */
package com.jalbetro

import cn.com.dravavia.gnblelib.modules.lock.GNLockUtils
import cn.com.dravavia.utils.JsonConvert
import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.callback.GNCallback
import cn.com.dravavia.utils.log.GNSmartLog
import cn.com.dravavia.utils.toJson
import com.blankj.utilcode.util.ToastUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.module.annotations.ReactModule
import com.dravavia.bluetooth.GnBle
import com.dravavia.bluetooth.callback.GattConnectCallback
import com.dravavia.bluetooth.data.ConnectDevice
import com.dravavia.bluetooth.data.ConnectStatus
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.gatt.GnGattAgent
import com.dravavia.gatt.listener.GnBleCallback
import com.dravavia.gnscreenswitch.GNScreenSwitchAgent
import com.dravavia.mesh.MelsaRel
import com.dravavia.protocol.GNProtocol
import com.dravavia.protocol.GNProtocolManager
import com.dravavia.protocol.ProtocolBean
import com.dravavia.protocol.ProtocolType
import com.dravavia.protocol.bleconfig.GNBleConfigProtocol
import com.dravavia.protocol.gatt.GNGattProtocol
import com.jeremyliao.liveeventbus.LiveEventBus
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * NativeJalbetroSpec supplies the bridge method signatures, so each override here keeps the
 * nullable parameter types the spec declares.
 */
@ReactModule(name = JalbetroModule.NAME)
class JalbetroModule(reactContext: ReactApplicationContext) :
  NativeJalbetroSpec(reactContext) {

  override fun getName(): String {
    return NAME
  }
  /**
   * One screen-switch agent per module instance, shared by every switch-screen method below.
   */
  private val screenSdk = GNScreenSwitchAgent()
  companion object {
    // Returned by getName and used in the annotation, so the JS side looks the module up under
    // this exact string.
    const val NAME = "Jalbetro"

    private const val TAG = "JalbetroModule"
  }
//  蓝牙判断接口
  override fun blueToothIsEnable(): Boolean {
    return BleUtils.bleIsEnable()
  }
//    开启扫描
  override fun startScan(onlyBull: Boolean) {
    GNSmartLog.d(TAG," startScan")
    GnGattAgent.startScan(onlyBull)
  }
//    关闭扫描
  override fun stopScan() {
    GNSmartLog.d(TAG," stopScan")
    GnGattAgent.stopScan()
  }
//  连接接口
  override fun connectDevice(mac: String?, pid: String?, opcode: String?, promise: Promise) {
    GNSmartLog.d(TAG, "connectDevice:mac(${mac})pid(${pid})opcode(${opcode})")
    // With no promise-less path here, the failure reply both resolves the promise and is re-posted
    // as a connectDevice event.
    if (mac == null || pid == null || opcode == null) {
      sendEvent(callRN(promise,"connectDevice", "参数不对", type="disconnect"),"connectDevice")
      return
    }
    // Protocol lookup and schema reset run on the IO dispatcher, so the bridge call returns before
    // the connection result is known.
    ThreadHelper.launch(Dispatchers.IO) {
      val protocol: GNGattProtocol? = getProtocol(opcode)

      // An empty opcode skips protocol checks entirely: getProtocol returns null for "", and the
      // connection still proceeds without a protocol.
      if (opcode.isNotEmpty()) {
        if (protocol == null) {
          callRN(promise,"connectDevice", "获取协议失败", type="disconnect")
          return@launch
        }

        // Only a non-empty opcode reaches here, and a false schema reset ends the call before
        // GnBle.connect is attempted.
        if (!protocol.resetSchema(pid)) {
          callRN(promise,"connectDevice", "初始化Schema失败", type="disconnect")
          return@launch
        }
      }

      // pid must parse as an Int here; toInt throws NumberFormatException on a value such as
      // "abc", whereas sendWifiWithMac falls back to 0.
      val device = ConnectDevice(mac, "JalbetroModule", pid.toInt(), false)
      GnBle.connect(device, object : GattConnectCallback() {

        // Each connection callback resolves the same promise through callRN and also posts the
        // result as a connectDevice event.
        override fun onConnectError(mac: String, status: ConnectStatus) {
          val data  =  callRN(promise,"connectDevice", "连接失败", mac,type="disconnect")
          sendEvent(data,"connectDevice")
        }

        override fun onConnected(mac: String) {
          val deviceName = BleUtils.toDeviceName(mac)
          // Only a successful connection uses code 200 and type "connect"; the other replies keep
          // callRN's default code 100 with type "disconnect".
          val data  = callRN(promise,"connectDevice", "连接成功", deviceName , 200, "connect")
          sendEvent(data,"connectDevice")
        }

        override fun onDisconnect(mac: String) {
          val data  = callRN(promise,"connectDevice", "断开连接", mac, type="disconnect")
          sendEvent(data,"connectDevice")
        }

        override fun onReceiverData(mac: String, uuid: UUID, data: ByteArray?) {
          // Incoming data is handed to the protocol found above; with an empty opcode protocol is
          // null and the data is dropped.
          protocol?.onReceiver(mac, uuid, data)
        }
      })
    }
  }
//  获取固件版本
  override fun getDeviceFirmwareVersionWithMac(mac: String?, promise: Promise) {
    // A null mac is passed on as "", and the callback value is resolved through toGNCallback.
    GnGattAgent.getDeviceFirmwareVersionWithMac(mac ?:"", toGNCallback(promise))
  }
//  切换到Gatt服务
  override fun switchToGattService(mac: String?, pid: String?, promise: Promise) {
    GNSmartLog.d(TAG,"switchToGattService:mac($mac)pid($pid)")
    try {
      GnGattAgent.switchToGattService(mac, pid, toGNCallback(promise))
    }catch (e:Exception){
      e.printStackTrace()
      // If the agent throws, the promise is still answered, through the same adapter with a false
      // flag and an empty object, so JS never waits forever.
      toGNCallback(promise).callGNCallback(false, JSONObject())
    }
  }
//  发送wifi设置
  override fun sendWifiWithMac(mac: String?, pid: String?, ssid: String?, pwd: String?) {
    val protocol = getBleConfigProtocol()
    if (protocol == null) {
      callRN(null, "sendWifiWithMac", "参数错误")
      return
    }
    // A missing or non-numeric pid becomes 0, for example "12a" gives 0.
    val pidInt = pid?.toIntOrNull() ?: 0
    protocol.setWifiInfo(mac, pidInt, ssid, pwd)
  }
//  扫描结果返回
  override fun notifyAddBleDeviceResult(mac: String?, state: Double) {
    GNSmartLog.d(TAG," notifyAddBleDeviceResult")
    GnGattAgent.notifyAddBleDeviceResult(mac ?: "", state)
  }
//  断开连接
  override fun disconnectDevice(mac: String?) {
    GNSmartLog.d(TAG," disconnectDevice")
    GnGattAgent.disconnectDevice(mac ?: "")
    // Disconnecting also stops any lock-adding flow for the same mac.
    GNLockUtils.stopAddLock(mac ?: "")
  }
//  是否连接
  override fun isConnected(mac: String?): Boolean {
    GNSmartLog.d(TAG," isConnected")
    return GnGattAgent.isConnected(mac ?: "")
  }
//  获取token
  override fun getDeviceToken(mac: String?): String {
    val protocol = getBleConfigProtocol()
    // Returns "" when the config protocol is unavailable or it returns no token.
    return protocol?.getDeviceToken(mac ?: "") ?: ""
  }
//  发送指令
  override fun sendMessageWithMac(
    mac: String?,
    opcode: String?,
    param: ReadableMap?,
    promise: Promise
  ) {
    // Missing arguments resolve the promise with code 100 and the message, without any event.
    if (mac == null || opcode == null || param == null) {
      callRN(promise, "sendMessageWithMac", "参数不对")
      return
    }
    GNSmartLog.d(TAG, "sendMessageWithMac:mac(${mac}),opcode(${opcode}),param(${param})")
    val protocol = getProtocol(opcode)
    if (protocol == null) {
      callRN(promise, "sendMessageWithMac", "获取协议失败")
      return
    }

    // param goes through toMap, so nested maps keyed "0", "1"… reach the protocol as lists.
    protocol.sendMessageWithMac(mac, opcode, param.toMap(), GNCallback {
      val data = JSONObject(ObjectTool.stringify(it))
      // The callback's "result" is copied to "data"; when absent, opt yields null and put with
      // null leaves "data" unset.
      data.put("data", data.opt("result") ?: null)
      GNSmartLog.d(TAG, "sendMessageWithMac:$data")
      promise.resolve(JsonConvert.jsonToReact(data))
    })
  }
//  获取直连或透传协议对象
  private fun getProtocol(opcode: String): GNGattProtocol? {
    // "direct", "D0" and "D1" select the GATT protocol, "penetrate" selects the proxy one; any
    // other opcode, including "", yields null.
    return when (opcode) {
      "direct", "D0", "D1" -> {
        // The manager lookup happens only when GNGattProtocol's direct superclass is GNProtocol;
        // otherwise null is returned as if no protocol existed.
        val protocol = if (GNGattProtocol::class.java.superclass == GNProtocol::class.java) {
          GNProtocolManager.getProtocol(ProtocolType.GATT) as GNGattProtocol?
        } else null
        protocol
      }
      "penetrate" -> {
        val protocol = if (GNGattProtocol::class.java.superclass == GNProtocol::class.java) {
          GNProtocolManager.getProtocol(ProtocolType.GATT_PROXY) as GNGattProtocol?
        } else null
        protocol
      }
      else -> null
    }
  }
//  获取设置多wifi
  private fun getBleConfigProtocol(): GNBleConfigProtocol? {
    // Same superclass guard as getProtocol, for the GATT_CONFIG protocol used by Wi-Fi
    // provisioning and device adding.
    val protocol = if (GNBleConfigProtocol::class.java.superclass == GNProtocol::class.java) {
      GNProtocolManager.getProtocol(ProtocolType.GATT_CONFIG) as GNBleConfigProtocol?
    } else null
    return protocol
  }
//  开始扫描后返回协议
  override fun addBleDevice(pids: ReadableArray?) {
    // A null array becomes an empty list, and numbers arrive as Double.
    GnGattAgent.addBleDevice(pids.toList())
  }
//  取消扫描
  override fun stopAddBleDevice(mac: String?) {
    // Stops three things in order: the agent's add scan, the config protocol's flow if present,
    // and lock adding for the mac.
    GnGattAgent.stopAddBleDevice()
    val protocol = getBleConfigProtocol()
    protocol?.stop()
    GNLockUtils.stopAddLock(mac ?: "")
  }
//  开始ota
  override fun startOTA(mac: String?, firmwareInfo: ReadableMap?) {
    // A null firmwareInfo becomes an empty map through toMap.
    GnGattAgent.startOTA(mac,firmwareInfo.toMap())
  }
//  取消ota
  override fun cancelOTA(mac: String?) {
    GnGattAgent.cancelOTA(mac)
  }
//  初始化设备
  override fun addDeviceWithPid(pids: ReadableArray?, ssid: String?, password: String?) {
    GNSmartLog.d(TAG,"addDeviceWithPid")
    // When no config protocol is available the call does nothing and reports nothing back.
    getBleConfigProtocol()?.addDeviceWithPid(pids.toList(), ssid, password)
  }
//  初始化设备2
  override fun addDeviceWithVCode(code: String?, productIds: ReadableArray?) {
    GNSmartLog.d(TAG,"addDeviceWithVCode")
    getBleConfigProtocol()?.addDeviceWithVCode(code, productIds.toList())
  }
//  添加门锁
  override fun addLock(productIds: ReadableArray?, uid: String?) {
    // The lock methods return silently on null required arguments; no event or error reaches JS.
    if (productIds == null || uid == null) {
      return
    }
    GNLockUtils.addLock(productIds, uid)
  }
//  停止添加门锁
  override fun stopAddLock(mac: String?) {
    if (mac == null) {
      return
    }
    GNLockUtils.stopAddLock(mac)
  }
//  连接门锁
  override fun connectLock(mac: String?, connectInfo: ReadableMap?) {
    if (mac == null || connectInfo == null) {
      return
    }
    GNLockUtils.connectLock(mac, connectInfo)
  }
//  门锁指令发送
  override fun sendMessage(mac: String?, cmd: String?, args: ReadableArray?) {
    if (mac == null || cmd == null) {
      return
    }
    // A null args array is replaced by an empty one, so the command still goes out.
    GNLockUtils.sendMessage(mac, cmd, args ?: Arguments.createArray())
  }
//  门锁nordic升级指令发送
  override fun startNordicOTA(mac: String?, url: String?) {
    if (mac == null || url == null) {
      return
    }
    GNLockUtils.startNordicOTA(mac, url)
  }
//  门锁nordic升级过程中取消升级
  override fun stopNordicOTA(mac: String?) {
    GNLockUtils.stopNordicOTA(mac ?: "")
  }


  /**
   * Resolves with the value's toJson form rather than ObjectTool.stringify.
   */
  private fun getCall(promise: Promise): GnBleCallback<JSONObject> {
    return GnBleCallback { data -> promise.resolve(JsonConvert.jsonToReact(data.toJson())) }
  }
//  回调结果转JSONObject
  private fun toGNCallback(promise: Promise): GNCallback<JSONObject> {
    // The callback value is serialized with ObjectTool.stringify and reparsed, so it must
    // serialize to a JSON object or the JSONObject constructor throws.
    return GNCallback { promise.resolve(JsonConvert.jsonToReact(JSONObject(ObjectTool.stringify(it)))) }
  }
//  string 转JSONObject
  private fun toStringCallback(promise: Promise): GNCallback<String> {
    // Despite the String type, the value is still stringified and parsed as a JSON object before
    // resolving.
    return GNCallback { promise.resolve(JsonConvert.jsonToReact(JSONObject(ObjectTool.stringify(it)))) }
  }

//  事件源
  private val eventObserver = Observer<JSONObject> { sendEvent(it,"event") }
  /**
   * The second argument "event" is only the source label written to the log; the envelope's event
   * name stays "gn_bluetooth_event". Config events differ only by their type field.
   */
  private val configObserver = Observer<JSONObject> { sendEvent(it,"event", type = "LANBLE_BLE_CONFIG_MESSAGE") }
  init {
    // Events from all three protocol types are relayed as "event". These forever-observers are
    // removed in invalidate.
    LiveEventBus.get(ProtocolType.GATT_PROXY.name, JSONObject::class.java)
      .observeForever(eventObserver)
    LiveEventBus.get(ProtocolType.GATT.name, JSONObject::class.java)
      .observeForever(eventObserver)
    LiveEventBus.get(ProtocolType.GATT_CONFIG.name, JSONObject::class.java)
      .observeForever(configObserver)
  }

  /**
   * observeForever keeps an observer until it is removed, so without these calls a torn-down
   * module would stay referenced and keep relaying events.
   */
  override fun invalidate() {
    super.invalidate()
    LiveEventBus.get(ProtocolType.GATT_PROXY.name, JSONObject::class.java).removeObserver(eventObserver)
    LiveEventBus.get(ProtocolType.GATT.name, JSONObject::class.java).removeObserver(eventObserver)
    LiveEventBus.get(ProtocolType.GATT_CONFIG.name, JSONObject::class.java).removeObserver(configObserver)
  }
//  返回数据
  private fun callRN(
    promise: Promise?,
    from: String,
    message: String,
    mac: String = "",
    code: Int = 100,
    type: String = "",
    result:JSONObject=JSONObject()
  ): ProtocolBean {
    // The default code is 100 and type "", so a call such as callRN(promise, "x", "msg") gives
    // {type:"", mac:"", result:{}, message:"msg", code:100}.
    val data = ProtocolBean(
      type,
      mac,
      result,
      message,
      code
    )
    GNSmartLog.d(TAG, "callRN=> from($from) => ${ObjectTool.stringify(data)}")
    // Exactly one delivery path per call: the promise when given, otherwise an event whose source
    // label is from; callers wanting both send the returned bean themselves.
    if (promise != null) {
      promise.resolve(JsonConvert.jsonToReact(JSONObject(ObjectTool.stringify(data))))
    } else {
      sendEvent(data, from)
    }
    return data
  }
//  事件发送
  private fun sendEvent(
    data: ProtocolBean,
    src: String,
    eventName: String = "gn_bluetooth_event",
    /**LANBLE_BLUEOOTHT_MESSAGE BLUETOOTH事件*/
    type: String = "LANBLE_BLUEOOTHT_MESSAGE"
  ) {
    // The bean is serialized and reparsed so it can be nested as the envelope's message.
    val json = JSONObject(ObjectTool.stringify(data))
    sendEvent(json, src, eventName, type)
  }
//  事件发送
  private fun sendEvent(
    data: JSONObject,
    src: String,
    eventName: String = "gn_bluetooth_event",
    type: String = "LANBLE_BLUEOOTHT_MESSAGE"
  ) {
    GNSmartLog.d(TAG, "[event]:$src send $data to $eventName")
    // Every event is wrapped as {type, event, message} and posted on the MelsaRel.meshEventKey bus.
    // The type defaults to the Bluetooth message type, and config events override it in init.
    JSONObject().also {
      it.put("type", type)
      it.put("event", eventName)
      it.put("message", data)
      LiveEventBus.get(MelsaRel.meshEventKey, JSONObject::class.java).post(it)
    }
  }
//  清除扫描缓存
  override fun clearScanCache() {}

//  获取版本
  override fun getSwitchScreenVersion(mac: String?, promise: Promise) {
    // Same conversion as toGNCallback, written inline.
    screenSdk.getVersion(mac, GNCallback { promise.resolve(JsonConvert.jsonToReact(JSONObject(ObjectTool.stringify(it)))) })
  }
//  获取配置
  override fun getSwitchScreenViewListArrangement(mac: String?, promise: Promise) {
    screenSdk.getViewListArrangement(mac,toGNCallback(promise))
  }
//  更新名称
  override fun updateSwitchScreenViewName(
    mac: String?,
    widgetId: String?,
    name: String?,
    promise: Promise
  ) {
    // Null widgetId or name are sent as "".
    screenSdk.updateViewName(mac, widgetId ?: "",name ?: "",toStringCallback(promise))
  }
//  更新图标
  override fun updateSwitchScreenViewIcon(
    mac: String?,
    widgetId: String?,
    iconId: String?,
    promise: Promise
  ) {
    screenSdk.updateViewIcon(mac,widgetId ?: "",iconId ?: "",toStringCallback(promise))
  }
//  更新场景id
  override fun updateSwitchScreenViewEnableScene(
    mac: String?,
    widgetId: String?,
    enableSceneids: ReadableArray,
    promise: Promise
  ) {
    // Scene ids go through toList, so numeric ids arrive as Double, for example 3 as 3.0.
    screenSdk.updateViewEnableScene(mac,widgetId ?: "",enableSceneids.toList(),toStringCallback(promise))
  }
//  更新位置信息
  override fun updateSwitchScreenViewPositionInfo(
    mac: String?,
    widgetId: String?,
    scene: ReadableMap,
    promise: Promise
  ) {
    // Uses toHashMap directly, not toMap, so nested maps keyed "0", "1"… stay maps here.
    screenSdk.updateViewPosition(mac,widgetId ?: "",scene.toHashMap(),toStringCallback(promise))
  }
//  添加场景和设备
  override fun addSwitchScreenViews(mac: String?, models: ReadableArray, promise: Promise) {
    // The views, device and scene adders all call addViews with the same screenCallAdd reply
    // handling.
    screenSdk.addViews(mac,models.toList(),screenCallAdd(promise))
  }
//  添加场景回调
  private fun screenCallAdd(promise: Promise): GNCallback<JSONObject> {
    return GNCallback {
      // The optJSONArray results are the arrays inside data, so the rewrites below change data
      // itself; a missing key only yields a throwaway empty array.
      val data = it.result
      val succScenes = data.optJSONArray("succScenes")?: JSONArray()
      if (succScenes.length() > 0) {
        for (i in 0..<succScenes.length()) {
          // Each element is replaced by its string form, for example 12 becomes "12".
          succScenes.put(i, succScenes.optString(i))
        }
      }
      val succDevices = data.optJSONArray("succDevices")?: JSONArray()
      if (succDevices.length() > 0) {
        for (i in 0..<succDevices.length()) {
          succDevices.put(i, succDevices.optString(i))
        }
      }
      // optInt gives 0 when errCode is missing or not numeric.
      val errCode = data.optInt("errCode")

      val succViews = data.optJSONArray("succViews") ?: JSONArray()
      for (i in 0..<succViews.length()) succViews.put(i, succViews.optString(i))
      //成功失败都有 errCode有 succViews无
      val json = JSONObject(ObjectTool.stringify(it))
      // An errCode only overrides the reply code when no view succeeded: {succViews:[], errCode:5}
      // gives code 5, while {succViews:[7], errCode:5} keeps the original code with succViews
      // ["7"].
      if (succViews.length() == 0 && errCode != 0) {
        json.put("code", errCode)
      }
      // "result" is set to the rewritten data, with its string-converted arrays.
      json.put("result",data)
      promise.resolve(JsonConvert.jsonToReact(json))
    }
  }
//  停止添加
  override fun stopToAddSwitchScreenView(mac: String?) {
    // Only shows a long toast; nothing is sent to the device or back to JS.
    ToastUtils.showLong("未实现:stopToAddSwitchScreenView")
  }
//  添加设备（无用）
  override fun addSwitchScreenDevView(
    mac: String?,
    sortIndex: String?,
    widgetId: String?,
    params: ReadableMap?,
    promise: Promise
  ) {
    ToastUtils.showLong("未实现:addSwitchScreenDevView")
    // The promise is still resolved, with code 100 and the message, so the JS call completes.
    callRN(promise, "addSwitchScreenDevView", "未实现", mac ?: "")
  }
//  添加设备
  override fun addSwitchScreenDevices(mac: String?, devices: ReadableArray?, promise: Promise) {
    screenSdk.addViews(mac,devices.toList(),screenCallAdd(promise))
  }
//  添加场景（无用）
  override fun addSwitchScreenSceView(
    mac: String?,
    sortIndex: String?,
    widgetId: String?,
    params: ReadableMap?,
    promise: Promise
  ) {
    ToastUtils.showLong("未实现:addSwitchScreenSceView")
    callRN(promise, "addSwitchScreenSceView", "未实现", mac ?: "")
  }
//  添加场景
  override fun addSwitchScreenScenes(mac: String?, scenes: ReadableArray?, promise: Promise) {
    screenSdk.addViews(mac,scenes.toList(),screenCallAdd(promise))
  }
//  置顶
  override fun upTopSwitchScreenView(
    mac: String?,
    sortIndex: String?,
    widgetId: String?,
    promise: Promise
  ) {
    // Passes widgetId before sortIndex to upTopView.
    screenSdk.upTopView(mac,widgetId ?: "",sortIndex ?: "",toStringCallback(promise))
  }
//  删除
  override fun deleteSwitchScreenView(
    mac: String?,
    sortIndex: String?,
    widgetId: String?,
    promise: Promise
  ) {
    // Passes sortIndex before widgetId here, the reverse of upTopSwitchScreenView's call.
    screenSdk.deleteView(mac,sortIndex?: "",widgetId ?: "",toStringCallback(promise))
  }

//集合转集合
  private fun ReadableArray?.toList(): List<Any> {
    // A null array yields an empty list.
    val list = mutableListOf<Any>()
    val array = this ?: return list
    for (i in 0..<array.size()) {
      // Null entries match no branch and are dropped, so indices shift: [1, null, 2] becomes [1.0,
      // 2.0].
      when (array.getType(i)) {
        ReadableType.Boolean -> list.add(array.getBoolean(i))
        // Nested arrays and maps are converted recursively, maps through toMap.
        ReadableType.String -> list.add(array.getString(i)!!)
        ReadableType.Number -> list.add(array.getDouble(i))
        ReadableType.Array -> list.add(array.getArray(i).toList())
        ReadableType.Map -> list.add(array.getMap(i).toMap())
        else -> {}
      }
    }
    return list
  }
//  map转map
  @Suppress("UNCHECKED_CAST")
  private fun ReadableMap?.toMap(): HashMap<String, Any> {
    // A null map yields an empty HashMap; toHashMap already turns nested maps and arrays into
    // HashMap and ArrayList, which the loop below checks for.
    val map = this?.toHashMap() ?: hashMapOf()
    for (key in map.keys) {
      // A null value is looked at as "" only for the type checks; the entry itself stays null.
      val v = map[key] ?: ""
      if (v is HashMap<*, *>) {
        // Only existing keys are reassigned, so changing values while iterating the key set does
        // not alter the map's structure.
        map[key] = (v as HashMap<String, Any?>).remove0()
      } else if (v is ArrayList<*>) {
        map[key] = (v as ArrayList<Any?>).remove0()
      }
    }
    return map
  }
//  含"0"键的map转成list，其余嵌套结构递归处理
  @Suppress("UNCHECKED_CAST")
  private fun HashMap<String, Any?>.remove0(): Any {
    // Any map holding a "0" key is returned as a list of all its values; otherwise nested values
    // are rewritten in place and the map itself is returned.
    val keys = this.keys.iterator()
    val obList = arrayListOf<Any?>()
    // index order ("0", "1", ... "10"), not the map's hash order
    for (k in this.entries.sortedBy { it.key.toIntOrNull() ?: Int.MAX_VALUE }) {
      obList.add(k.value)
    }
    while (keys.hasNext()) {
      val key = keys.next()
      val value = this[key] ?: ""
      if (value is HashMap<*, *>) {
        // The "0" test is repeated in each branch so the list is returned whatever type that value
        // has; {"1":"b","0":"a"} returns ["a","b"], recursively processed.
        if (key == "0") {
          return obList.remove0()
        }
        this[key] = (value as HashMap<String, Any?>).remove0()
      } else if (value is ArrayList<*>) {
        if (key == "0") {
          return obList.remove0()
        }
        this[key] = (value as ArrayList<Any?>).remove0()
      } else {
        if (key == "0") {
          return obList.remove0()
        }
        continue
      }
    }
    return this
  }
//  递归处理list中的嵌套元素
  @Suppress("UNCHECKED_CAST")
  private fun ArrayList<Any?>.remove0(): Any {
    // Nested maps and lists are replaced in place through the iterator, and the same list is
    // returned.
    val iterator = this.listIterator()
    while (iterator.hasNext()) {
      val ele = iterator.next()
      if (ele is HashMap<*, *>) {
        iterator.set((ele as HashMap<String, Any?>).remove0())
      } else if (ele is ArrayList<*>) {
        iterator.set((ele as ArrayList<Any?>).remove0())
      } else {
        continue
      }
    }
    return this
  }

}
