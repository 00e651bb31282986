/*
 * Wraps the mesh library behind one process-wide object: init builds a repository and hands it to
 * a connection manager and a message manager, and every other call goes through those two. Network
 * data such as keys, nodes, groups, sequence numbers and the IV index is read and written on the
 * connection manager's meshNetwork. When that network is absent, most calls return null, report a
 * failure state or do nothing. Outgoing messages are wrapped in MeshMsgSender and either queued on
 * msgQueue, which a worker drains with a fixed pause between messages, or passed straight to
 * realSendMessage. realSendMessage reports the sequence number to a subscriber, registers the
 * sender with MeshHandler when it has a key and a callback, and then hands the PDU to the message
 * manager. init must run before anything that touches the two managers.
 */
package qk.sdk.mesh.meshsdk

import android.app.Application
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import no.nordicsemi.android.mesh.AllocatedGroupRange
import no.nordicsemi.android.mesh.ApplicationKey
import no.nordicsemi.android.mesh.Features
import no.nordicsemi.android.mesh.Group
import no.nordicsemi.android.mesh.NetworkKey
import no.nordicsemi.android.mesh.NodeKey
import no.nordicsemi.android.mesh.logger.MeshLogger
import no.nordicsemi.android.mesh.models.VendorModel
import no.nordicsemi.android.mesh.transport.ConfigAppKeyAdd
import no.nordicsemi.android.mesh.transport.ConfigCompositionDataGet
import no.nordicsemi.android.mesh.transport.ConfigNodeReset
import no.nordicsemi.android.mesh.transport.ConfigProxyGet
import no.nordicsemi.android.mesh.transport.Element
import no.nordicsemi.android.mesh.transport.MeshMessage
import no.nordicsemi.android.mesh.transport.MeshModel
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode
import no.nordicsemi.android.mesh.transport.ProxyConfigAddAddressToFilter
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked
import no.nordicsemi.android.mesh.transport.VendorModelMessageUnacked
import no.nordicsemi.android.mesh.utils.AddressArray
import no.nordicsemi.android.mesh.utils.AuthenticationOOBMethods
import no.nordicsemi.android.mesh.utils.MeshAddress
import no.nordicsemi.android.mesh.utils.MeshParserUtils
import org.json.JSONObject
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.bean.MeshMsgSender
import qk.sdk.mesh.meshsdk.bean.MeshState
import qk.sdk.mesh.meshsdk.callback.scan.AbsScanListener
import qk.sdk.mesh.meshsdk.mesh.BleMeshManager
import qk.sdk.mesh.meshsdk.mesh.MeshConnectionManager
import qk.sdk.mesh.meshsdk.mesh.MeshMessageManager
import qk.sdk.mesh.meshsdk.mesh.NrfMeshRepository
import qk.sdk.mesh.meshsdk.util.MeshMessageUtil

/**
 * A singleton, so the queue, the worker, the subscriber callbacks and the sequence bookkeeping
 * below are shared by every caller in the process.
 */
object MeshHelper {

    private const val TAG = "MeshHelper"
    /**
     * Default reply timeout for sendMessage and sendDeviceMessage; resetNode uses it too.
     */
    private const val TIMEOUT_MILLIS = 1500L

    /**
     * Both managers are assigned only in init and share one repository. Touching either one before
     * init throws UninitializedPropertyAccessException.
     */
    private lateinit var _meshConnection: MeshConnectionManager
    private lateinit var _meshMessage: MeshMessageManager

    //公司唯一标识符
    internal var COMPANY_IDENTIFIER = 0x0922
        /**
         * Only init can change it. It is read when nodes are imported and when group messages are
         * sent, and once more when vendorModelId is first computed.
         */
        private set

    //配网组件中设备配置参数
    internal var meshMsgConfigMap: ConcurrentHashMap<String, Int>? = null

    //设备回调<uuid, 方法>
    internal var deviceMeshMsgCallback: ((Map<String, Any>) -> Unit)? = null

    // meshMessage消息自增间隔
    private var meshMsgSequenceUpdateInterval = 50
    /**
     * Holds the sequence number last passed to the sequence subscriber. realSendMessage reports
     * again only when the current sequence is at least meshMsgSequenceUpdateInterval above it, and
     * resets it to 0 when the sequence wraps.
     */
    private var oldSequence = 0

    // 接收mesh消息sequence的callback
    private var _msgSequenceUpdateCallback: ((Int) -> Unit)? = null

    // 自定义Vendor模型ID（高16位为公司标识）
    private val vendorModelId by lazy { (COMPANY_IDENTIFIER shl 16) or 0x0001 }

    /**
     * 使用队列来顺序发送消息
     */
    private val msgQueue by lazy {
        // The queue is unbounded, so offer in sendMessage never rejects a message. The worker
        // started by init is its consumer, so messages offered before init stay queued until init
        // runs.
        LinkedBlockingQueue<MeshMsgSender>()
    }

    /**
     * 初始化Mesh
     * @param application Application
     */
    fun init(
        application: Application,
        logEnable: Boolean = false,
        companyIdentifierHex: Int? = null,
        messageQueueIntervalMillisecond: Long = 200L,
    ) {
        MeshLogger.enableLog(logEnable)
        // Without this argument the existing identifier is kept, which on the first init is the
        // default 0x0922.
        if (companyIdentifierHex != null) {
            COMPANY_IDENTIFIER = companyIdentifierHex
        }
        // One repository backs both managers, so connection state and message sending work on the
        // same network.
        val _repository = NrfMeshRepository(application)
        _meshConnection = MeshConnectionManager(_repository)
        _meshMessage = MeshMessageManager(_repository)
        MeshLogger.debug(TAG, "mesh init success.")
        // A single worker drains msgQueue forever, waiting in take() while it is empty. After each
        // message it sleeps for the configured interval, so queued messages go out at least that far
        // apart: at most five per second with the default 200 ms.
        val threadPool = Executors.newCachedThreadPool()
        threadPool.execute {
            while (true) {
                msgQueue.take().let {
                    // Queued messages take the same realSendMessage path as direct sends, so
                    // sequence reporting and callback registration for them happen on this worker
                    // thread.
                    realSendMessage(meshMsgSender = it)
                    Thread.sleep(messageQueueIntervalMillisecond)  //延迟一段时间再去发下一条消息
                }
            }
        }
    }

    /**
     * 配网参数配置
     */
    fun setAttrConfig(map: Map<String, Int>) {
        // The map is created on first use, and later calls merge into it; a key given again
        // overwrites its earlier value.
        if (meshMsgConfigMap == null) {
            meshMsgConfigMap = ConcurrentHashMap()
        }
        meshMsgConfigMap?.putAll(map)
    }

    /**
     * set provision address
     * @param unicastAddress
     */
    fun setProvisionUnicastAddress(unicastAddress: Int) {
        // Does nothing without a network. If the provisioner has its own node, that node gets the
        // same address so the two stay in step.
        _meshConnection.meshNetwork?.let {
            it.selectedProvisioner.assignProvisionerAddress(unicastAddress)
            it.getNode(it.selectedProvisioner.provisionerUuid)?.unicastAddress = unicastAddress
        }
    }

    /**
     * 获取消息序列
     */
    fun getMeshMessageSequence(): Int {
        _meshConnection.meshNetwork?.let {
            // The sequence is read from the node that represents the selected provisioner. It is 0
            // when there is no network or no such node.
            return it.getNode(it.selectedProvisioner.provisionerUuid)?.sequenceNumber ?: 0
        }
        return 0
    }

    /**
     * 设置消息序列
     */
    fun setMeshMessageSequence(sequence: Int) {
        //最大值为FFFFFF
        val seq = if (sequence >= 0xFFFF00) 0 else sequence
        // Values from 0xFFFF00 upward are stored as 0, so 0xFFFEFF is kept while 0xFFFF00 or
        // 0xFFFF05 becomes 0. Nothing is stored when there is no network or no provisioner node.
        _meshConnection.meshNetwork?.let {
            it.getNode(it.selectedProvisioner.provisionerUuid)?.sequenceNumber = seq
        }
    }

    /**
     * 设置IV_Index
     */
    fun setIvIndex(ivIndex: Int) {
        _meshConnection.setIvIndex(ivIndex)
    }

    /**
     * 获取IV_Index
     */
    fun getIvIndex(): Int {
        return _meshConnection.getIvIndex()
    }

    /**
     * Reset the whole mesh network
     */
    fun resetMeshNetwork() {
        // Scanning and connections are stopped before the network is reset. disConnect is called
        // with its default null uuid.
        stopScan()
        disConnect()
        _meshConnection.resetMeshNetwork()
    }

    /**
     * import mesh network
     * @param json :包含mesh网络的数据
     * @param callback : MeshState
     */
    fun importMeshNetwork(json: String, callback: (MeshState) -> Unit) {
        // An empty string fails at once. Text that is not a JSON object makes the JSONObject
        // constructor throw a JSONException, which reaches the caller.
        if (json.isEmpty()) {
            callback(MeshState.FAIL)
            return
        }

        // The class lock only keeps two imports from interleaving; no other member of this object
        // takes it.
        synchronized(MeshHelper::class.java) {
            val meshNetworkJsonkObj = JSONObject(json)
            MeshLogger.debug(TAG, "importNetwork()")
            // 传入mesh网络数据
            _meshConnection.meshNetwork?.let {
                // 传入网络加密key
                if (meshNetworkJsonkObj.has("netKeys")) {
                    // Network keys are created before nodes are parsed, so the appKeys entries of
                    // nodes below can be resolved against them. Each netKeys entry needs a key
                    // string and a non-empty appKeys array, and only the first app key of each
                    // entry is used.
                    val netKeys = meshNetworkJsonkObj.getJSONArray("netKeys")
                    for (index in 0 until netKeys.length()) {
                        val netKey = netKeys.getJSONObject(index)
                        if (netKey.has("IVIndex")) {
                            // Every entry that carries an IVIndex applies it, so with several such
                            // entries the last one wins.
                            val ivIndex = netKey.getInt("IVIndex")
                            setIvIndex(ivIndex)
                        }
                        val networkKey = netKey.getString("key")
                        val applicationKey = netKey.getJSONArray("appKeys")[0] as String
                        // The result is only logged. A duplicate yields NET_KEY_EXIST or
                        // APP_KEY_EXIST, and the import carries on with the next entry.
                        createNetworkKey(networkKey, applicationKey) { state ->
                            MeshLogger.debug(TAG, "importNetwork() createNetworkKey: ${state.msg}")
                        }
                    }
                }

                if (meshNetworkJsonkObj.has("nodes")) {
                    val nodeJsonArray = meshNetworkJsonkObj.getJSONArray("nodes")
                    // 传入节点
                    if (nodeJsonArray.length() > 0) {
                        val nodes = mutableListOf<ProvisionedMeshNode>() //真正要导入的新节点
                        val existNodes = mutableListOf<ProvisionedMeshNode>() //已存在的节点
                        // Snapshot of the network's nodes, used to sort parsed nodes into new ones
                        // and ones already present.
                        val tempNodes = getAllNode() // 当前已有的节点
                        // JSONArray解析nodes
                        for (e in 0 until nodeJsonArray.length()) {
                            val nodeJsonObject = nodeJsonArray.getJSONObject(e)
                            // deviceUUID属性是节点唯一标识
                            if (!nodeJsonObject.has("deviceUUID")) {
                                MeshLogger.error(TAG, "importNetwork() deviceUUID of the node do not exist")
                            } else if (!nodeJsonObject.has("unicastAddress")) {
                                // 单播地址
                                MeshLogger.error(TAG, "importNetwork() unicastAddress of the node do not exist")
                            } else if (!nodeJsonObject.has("appKeys")) {
                                // 应用Key
                                MeshLogger.error(TAG, "importNetwork() appKeys of the node do not exist")
                            } else {
                                // 节点关联的网络Key
                                val nodeNetKeys = mutableListOf<NodeKey>()
                                // 节点关联的应用Key
                                val nodeAppKeys = mutableListOf<NodeKey>()
                                val appKeysJsonArray = nodeJsonObject.getJSONArray("appKeys")
                                for (index2 in 0 until appKeysJsonArray.length()) {
                                    val appKeysJsonObject = appKeysJsonArray.getJSONObject(index2)
                                    // NodeKey
                                    val nodeNetKey = appKeysJsonObject.getString("netKey")
                                    // Lookups compare hex text without regard to case. An entry
                                    // whose net key or app key is not in the network is dropped
                                    // without a log line.
                                    val netKey = getNetworkKey(nodeNetKey)
                                    if (netKey != null) {
                                        // NodeKey 第一个参数代表KeyIndex, 第二个参数代表是否更新Key
                                        nodeNetKeys.add(NodeKey(netKey.keyIndex, false))
                                    }
                                    // 应用Key
                                    val nodeAppKey = appKeysJsonObject.getString("key")
                                    // AppKey
                                    val appKey = getApplicationKeyByString(nodeAppKey)
                                    if (appKey != null) {
                                        nodeAppKeys.add(NodeKey(appKey.keyIndex, false))
                                    }
                                }
                                // A node is kept only if at least one net key and one app key
                                // resolved. The two lists are filled independently, so the matches
                                // need not come from the same entry.
                                if (nodeNetKeys.isNotEmpty() && nodeAppKeys.isNotEmpty()) {
                                    // 解析成功后创建 ProvisionedMeshNode 节点对象
                                    val node = ProvisionedMeshNode()
                                    // 设置元素单播地址
                                    val unicastAddress = nodeJsonObject.get("unicastAddress")
                                    // A string address is read as hex and an Int is taken as is,
                                    // so "0010" and 16 both give 16. Any other type skips this
                                    // node through continue on the outer nodes loop.
                                    val unicastAddressInt = when (unicastAddress) {
                                        is String -> unicastAddress.toInt(16)
                                        is Int -> unicastAddress
                                        else -> {
                                            MeshLogger.error(TAG, "importNetwork() abnormal unicastAddress: $unicastAddress")
                                            continue
                                        }
                                    }
                                    node.unicastAddress = unicastAddressInt
                                    // The node is given the mesh UUID of the selected provisioner,
                                    // whatever mesh the JSON came from.
                                    node.meshUuid = it.selectedProvisioner.meshUuid
                                    node.uuid = nodeJsonObject.getString("deviceUUID")
                                    // 设置公司唯一标识
                                    node.setCompanyIdentifier(COMPANY_IDENTIFIER)
                                    node.addedNetKeys = nodeNetKeys //设置keyIndex
                                    node.addedAppKeys = nodeAppKeys
                                    // 设置设备Key
                                    if (nodeJsonObject.has("deviceKey")) {
                                        val deviceKey = nodeJsonObject.getString("deviceKey")
                                        if (deviceKey.isNotEmpty()) {
                                            // The hex text is turned into bytes; an empty
                                            // deviceKey leaves the node's key unset.
                                            node.deviceKey = MeshParserUtils.toByteArray(deviceKey)
                                        }
                                    }
                                    // 设置设备名称
                                    if (nodeJsonObject.has("deviceName")) {
                                        // deviceName takes precedence over name when both are
                                        // present.
                                        node.nodeName = nodeJsonObject.getString("deviceName")
                                    } else if (nodeJsonObject.has("name")) {
                                        node.nodeName = nodeJsonObject.getString("name")
                                    }
                                    // 设置 Node 的 Element
                                    if (nodeJsonObject.has("elements")) {
                                        // "elements" 对应一个 JSONArray
                                        val elements = nodeJsonObject.getJSONArray("elements")
                                        // Element i gets the address unicastAddress + i, so a node
                                        // at 0x0010 with three elements covers 0x0010, 0x0011 and
                                        // 0x0012.
                                        for (elementIndex in 0 until elements.length()) {
                                            // 从 JSONArray 具体的 Element(JSONObject)
                                            val elementJsonObject = elements.getJSONObject(elementIndex)
                                            // 创建Key为ModelId，Value为MeshModel的 HashMap 集合，以便将集合保存到Element中
                                            val meshModels = mutableMapOf<Int, MeshModel>()
                                            /**
                                             * MeshModel的详细配置
                                             */
                                            if (elementJsonObject.has("models")) {
                                                // 使用自定义创建模型
                                                val modelJsonArray = elementJsonObject.getJSONArray("models")
                                                for (modelIndex in 0 until modelJsonArray.length()) {
                                                    // 创建模型
                                                    val modelJsonObject = modelJsonArray.getJSONObject(modelIndex)
                                                    val modelIdStr = modelJsonObject.getString("modelId")
                                                    // Ids longer than eight characters are read as
                                                    // decimal and shorter ones as hex. For example,
                                                    // "0001" gives 1, while a nine-digit string such as
                                                    // "153223169" is parsed as decimal.
                                                    val modelIdInt = if (modelIdStr.length > 8) {
                                                        Integer.parseInt(modelIdStr)
                                                    } else {
                                                        Integer.parseInt(modelIdStr, 16)
                                                    }
                                                    // Every model is created as a VendorModel, whatever
                                                    // its id.
                                                    val meshModel = VendorModel(modelIdInt)
                                                    // bind is required on each model, because
                                                    // getJSONArray throws without it. An empty array
                                                    // leaves the model with no bound app key.
                                                    val bindAppKeysJsonArray = modelJsonObject.getJSONArray("bind")
                                                    for (appKeyIndex in 0 until bindAppKeysJsonArray.length()) {
                                                        val boundAppKey = bindAppKeysJsonArray.getString(appKeyIndex)
                                                        // A bound key that is found binds only its own
                                                        // index. A key that is not found binds every app key
                                                        // the node resolved, and this repeats for each
                                                        // unmatched string.
                                                        getApplicationKeyByString(boundAppKey)?.let { appKey ->
                                                            meshModel.setBoundAppKeyIndex(appKey.keyIndex)
                                                        } ?: let { // 未找到对应的appKey，则绑定节点的所有appKey
                                                            for (nodeKey in nodeAppKeys) {
                                                                meshModel.setBoundAppKeyIndex(nodeKey.index)
                                                            }
                                                        }
                                                    }
                                                    meshModels[meshModel.modelId] = meshModel
                                                }
                                            } else {
                                                // 应用默认创建的自定义模型
                                                val meshModel = VendorModel(vendorModelId)
                                                for (nodeKey in nodeAppKeys) {
                                                    meshModel.setBoundAppKeyIndex(nodeKey.index)
                                                }
                                                meshModels[meshModel.modelId] = meshModel
                                            }
                                            // 元素单播地址
                                            val elementUnicaseAddress = node.unicastAddress + elementIndex
                                            // 创建Mesh元素
                                            val element = Element(elementUnicaseAddress, elementIndex, meshModels)
                                            // 将Mesh元素保存到节点
                                            node.elements[elementUnicaseAddress] = element
                                        }
                                    } else {
                                        // 应用默认创建的自定义模型
                                        val meshModel = VendorModel(vendorModelId)
                                        for (nodeKey in nodeAppKeys) {
                                            meshModel.setBoundAppKeyIndex(nodeKey.index)
                                        }
                                        val meshModels = HashMap<Int, MeshModel>()
                                        meshModels[meshModel.getModelId()] = meshModel
                                        // 创建Mesh元素
                                        val element = Element(unicastAddressInt, 0, meshModels)
                                        // 将Mesh元素保存到节点
                                        node.elements[unicastAddressInt] = element
                                    }

                                    // Matching relies on ProvisionedMeshNode equality. Nodes
                                    // already present go to existNodes as parsed and skip the
                                    // defaults set below.
                                    if (tempNodes != null && tempNodes.contains(node)) {
                                        existNodes.add(node)
                                    } else {
                                        // Only new nodes get fixed productIdentifier,
                                        // versionIdentifier and crpl values and the current time
                                        // as their timestamp.
                                        node.productIdentifier = 0
                                        node.versionIdentifier = 1
                                        node.crpl = 0
                                        node.timeStamp = System.currentTimeMillis() // 设置为当前时间

                                        // 设置设备功能
                                        node.nodeFeatures = Features(1, 1, 1, 1)

                                        nodes.add(node)
                                    }
                                } else {
                                    MeshLogger.error(TAG, "importNetwork() key not matched: $appKeysJsonArray")
                                }
                            }
                        }
                        // Both lists go to the network in one call, which runs even when both
                        // lists are empty.
                        it.importProvisionedMeshNode(nodes, existNodes)
                        // FAIL means every entry was rejected. A missing or empty nodes array
                        // counts as SUCCESS, as does a document that holds only keys.
                        if (nodes.isEmpty() && existNodes.isEmpty()) {
                            callback(MeshState.FAIL)
                        } else {
                            callback(MeshState.SUCCESS)
                        }
                    } else {
                        callback(MeshState.SUCCESS)
                    }
                } else {
                    callback(MeshState.SUCCESS)
                }
            } ?: let {
                // Reported when the connection manager has no network yet.
                callback(MeshState.NOT_INIT)
            }
        }
    }

    /**
     * Create networkKey
     * @param networkKey 网络密钥(16字节)
     * @param applicationKey 应用密钥(16字节)
     * @param callback : MeshState
     */
    fun createNetworkKey(networkKey: String, applicationKey: String? = null, callback: (MeshState) -> Unit) {
        // Blank keys are rejected before the network is checked.
        if (networkKey.isBlank()) {
            callback(MeshState.PARAMETER_EMPTY)
            return
        }
        val meshNetwork = _meshConnection.meshNetwork
        if (meshNetwork == null) {
            callback(MeshState.NOT_INIT)
            return
        }
        // The network creates the key object, and its value is then replaced with the given hex,
        // uppercased first.
        val mNetworkKey = meshNetwork.createNetworkKey()
        mNetworkKey.key = MeshParserUtils.toByteArray(networkKey.uppercase())
        // Duplicate detection compares the key bytes; on NET_KEY_EXIST neither key is added.
        if (meshNetwork.isNetKeyExists(mNetworkKey.key)) {
            callback(MeshState.NET_KEY_EXIST)
            return
        }
        // The network key is added before the app key is checked, so an APP_KEY_EXIST result
        // leaves this new network key in place.
        meshNetwork.addNetKey(mNetworkKey)
        // Create app key
        val mApplicationKey = meshNetwork.createAppKey()
        // A null or blank applicationKey keeps the key value produced by createAppKey.
        applicationKey?.let {
            if (applicationKey.isNotBlank()) {
                mApplicationKey.key = MeshParserUtils.toByteArray(applicationKey.uppercase())
            }
        }
        /**
         * 绑定应用密钥到网络密钥
         */
        mApplicationKey.boundNetKeyIndex = mNetworkKey.keyIndex
        //检测应用密钥是否存在
        if (meshNetwork.isAppKeyExists(mApplicationKey.key)) {
            callback(MeshState.APP_KEY_EXIST)
            return
        }
        meshNetwork.addAppKey(mApplicationKey)
        callback(MeshState.SUCCESS)
    }

    /**
     * set current networkKey(replace the default networkKey)
     * @param networkKey 网络密钥
     */
    fun setCurrentNetworkKey(networkKey: String) {
        // Without a network the call is only logged.
        if (_meshConnection.meshNetwork == null) {
            MeshLogger.debug(TAG, "setCurrentNetworkKey() failed,MeshNetwork not exist")
            return
        }
        MeshLogger.debug(TAG, "setCurrentNetworkKey()")
        _meshConnection.meshNetwork!!.setCurrentNetworkKey(networkKey)
    }

    /**
     * get current networkKey
     */
    fun getCurrentNetworkKey(): String? {
        // Returns the key as hex without a prefix, or null when the connection manager has no
        // current key.
        return _meshConnection.getCurrentNetworkKey()?.let {
            MeshParserUtils.bytesToHex(it.key, false)
        }
    }

    /**
     * 获取指定网络密钥
     * @param networkKey 网络密钥
     * @return networkKey ？没有返回null
     */
    fun getNetworkKey(networkKey: String): NetworkKey? {
        // Scans the network keys in order, comparing hex text without regard to case. The first
        // match is returned; the result is null when there is no network or no match.
        _meshConnection.meshNetwork?.let { network ->
            //遍历已有的网络密钥
            network.netKeys?.forEach { netKey ->
                val bytesToHex = MeshParserUtils.bytesToHex(netKey.key, false)
                if (bytesToHex.equals(networkKey, ignoreCase = true)) {
                    return netKey
                }
            }
        }
        return null
    }

    /**
     *获取应用密钥
     */
    private fun getApplicationKeyByString(applicationKey: String): ApplicationKey? {
        // Same scan as getNetworkKey, over the app keys; it returns null when there is no network
        // or no match.
        val applicationKeys = _meshConnection.meshNetwork?.appKeys
        applicationKeys?.forEach {
            val bytesToHex = MeshParserUtils.bytesToHex(it.key, false)
            if (bytesToHex.equals(applicationKey, ignoreCase = true)) {
                return it
            }
        }
        return null
    }

    /**
     * 获取网络密钥下的应用密钥集合
     * @param networkKey 网络密钥
     * @return 应用密钥集合
     */
    private fun getAppKey(networkKey: String): List<ApplicationKey> {
        val result = mutableListOf<ApplicationKey>()
        // Collects the app keys whose boundNetKeyIndex equals the matched network key's index. An
        // unknown network key or a missing network yields an empty list, never null.
        val netkey = getNetworkKey(networkKey.uppercase())
        _meshConnection.meshNetwork?.appKeys?.forEach {
            if (netkey != null && it.boundNetKeyIndex == netkey.keyIndex) {
                result.add(it)
            }
        }
        return result
    }

    /**
     * 根据登录的网络键，获取网络对应的应用层键
     * @param networkKey 网络键
     * @return 应用层键集合
     */
    fun getApplicationKey(networkKey: String): List<String> {
        // Blank input returns an empty list. Unlike getNetworkKey, this converts the given hex to
        // bytes and compares bytes. The results are hex strings without a prefix.
        if (networkKey.isBlank()) return emptyList()
        val result = mutableListOf<String>()
        _meshConnection.meshNetwork?.let {
            val netKey = it.netKeys?.find { k ->
                k.key.contentEquals(MeshParserUtils.toByteArray(networkKey))
            }
            netKey?.let { netKey ->
                it.appKeys?.forEach { appKey ->
                    if (appKey.boundNetKeyIndex == netKey.keyIndex) {
                        result.add(MeshParserUtils.bytesToHex(appKey.key, false))
                    }
                }
            }
        }
        return result
    }

    /**
     * 获取mesh网络中所有的节点
     * @return 所有的节点
     */
    fun getAllNode(): List<ProvisionedMeshNode>? {
        // Returns the network's node list as the network provides it, or null when there is no
        // network.
        return _meshConnection.meshNetwork?.nodes
    }

    /**
     * find node by unicastAddress
     */
    fun getNode(unicastAddress: Int): ProvisionedMeshNode? {
        return _meshConnection.meshNetwork?.getNode(unicastAddress)
    }

    fun getNode(uuid: String): ProvisionedMeshNode? {
        return _meshConnection.meshNetwork?.getNode(uuid)
    }

    /**
     *  delete node
     */
    fun deleteNode(node: ProvisionedMeshNode, callback: ((MeshState) -> Unit)? = null) {
        // Without a network this reports FAIL, the same state as when the library refuses the
        // deletion.
        val result = _meshConnection.meshNetwork?.deleteNode(node) ?: false
        callback?.invoke(if (result) MeshState.SUCCESS else MeshState.FAIL)
    }

    /**
     *  reset node
     */
    fun resetNode(node: ProvisionedMeshNode, callback: ((MeshState, Map<String, Any>?) -> Unit)? = null) {
        // The key is the value formatted by %02X, an underscore and the decimal address, so node
        // 0x0010 gives "804A_16".
        val resetKey = String.format("%02X_" + node.unicastAddress, 0x804A)
        // The arguments are passed positionally as timeout true, retry false and auto-remove
        // false. The message goes straight through realSendMessage, skipping msgQueue and its
        // pacing.
        val meshMsgSender = MeshMsgSender(node.unicastAddress, ConfigNodeReset(), resetKey, callback, TIMEOUT_MILLIS, true, false, false)
        realSendMessage(meshMsgSender)
    }

    /**
     * 获取getGatt蓝牙代理状态
     */
    fun getGattProxyStatus(uuid: String, callback: (MeshState, Map<String, Any>?) -> Unit) {
        // An unknown uuid reports NODE_NOT_EXIST with null data. Otherwise the request is sent at
        // once with a 2000 ms timeout and the sender's remaining defaults.
        getNode(uuid)?.let {
            val key = String.format("%02X_" + it.unicastAddress, 0x8014)
            val meshMsgSender = MeshMsgSender(
                it.unicastAddress,
                ConfigProxyGet(),
                key,
                callback,
                2000L
            )
            realSendMessage(meshMsgSender)
        } ?: callback(MeshState.NODE_NOT_EXIST, null)
    }


    /**
     * create a group
     * @param groupAdd : The address must range from 0xC000 to 0xFEFF
     * @param groupName : Group name
     */
    fun createGroup(groupAdd: Int, groupName: String? = null): Boolean {
        MeshLogger.debug(TAG, "createGroup() groupAdd: $groupAdd")
        // The range check includes both ends: 0xC000 and 0xFEFF are accepted, while 0xBFFF and
        // 0xFF00 return false.
        if (groupAdd < 0xC000 || groupAdd > 0xFEFF) {
            MeshLogger.error(TAG, "address must range from 0xC000 to 0xCFFF")
            return false
        }
        try {
            // An existing group is not created again. Only its proxy filter entry is sent again,
            // and the call succeeds.
            getGroup(groupAdd)?.let {
                addPoxyFilter(MeshAddress.formatAddress(groupAdd, false))
                return true
            } ?: let {
                //provisioner也需要添加组地址范围
                _meshConnection.meshNetwork?.let {
                    val provisioner = it.selectedProvisioner
                    // The selected provisioner gets the whole group range added each time a group
                    // is created.
                    provisioner.addRange(AllocatedGroupRange(0xC000, 0xFEFF))

                    // A null or empty name becomes the four-digit hex address, so 0xC001 gives
                    // "C001".
                    val name = groupName.takeIf { !it.isNullOrEmpty() } ?: String.format("%04X", groupAdd)
                    val group = it.createGroup(provisioner, groupAdd, name)
                    if (group != null) {
                        // The proxy filter is updated only after addGroup succeeds. A null group
                        // or a failed add returns false.
                        val addPoxyFilterResult = it.addGroup(group)
                        if (addPoxyFilterResult) {
                            addPoxyFilter(MeshAddress.formatAddress(groupAdd, false))
                            return true
                        } else {
                            return false
                        }
                    } else {
                        return false
                    }
                }
            }
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
        // Reached after a caught IllegalArgumentException, or when there is no network.
        return false
    }

    /**
     * remove group
     * @param groupAdd Group address
     */
    fun removeGroup(groupAdd: Int) {
        // Only the group in the network model is removed; no proxy filter message is sent. An
        // unknown address does nothing.
        getGroup(groupAdd)?.let {
            _meshConnection.meshNetwork?.removeGroup(it)
        }
    }

    private fun addPoxyFilter(groupAdd: String) {
        // The address text is converted to bytes, and the first two bytes form one filter entry:
        // "C001" gives 0xC0 and 0x01.
        val address = MeshParserUtils.toByteArray(groupAdd)
        MeshLogger.debug(TAG, "addPoxyFilter() address: ${MeshParserUtils.bytesToHex(address, false)}")
        // The message has an empty key and destination 0 and is queued on msgQueue by default.
        // With an empty key, realSendMessage registers no callback.
        sendMessage("", 0, ProxyConfigAddAddressToFilter(arrayListOf(AddressArray(address[0], address[1]))))
    }

    /**
     * get group by groupAddress
     * @param groupAddr Group address
     */
    fun getGroup(groupAddr: Int): Group? {
        return _meshConnection.meshNetwork?.getGroup(groupAddr)
    }

    /**
     * start scan device
     */
    fun startScan() {
        _meshConnection.startScan()
    }

    /**
     * stop scan device
     */
    fun stopScan() {
        _meshConnection.stopScan()
    }

    /**
     * 获取下一个可用的标准节点单播地址
     */
    fun getNextAvailableUnicastAddress(): Int {
        // One element's worth of address is requested from the selected provisioner. The result is
        // -1 when there is no network.
        return _meshConnection.meshNetwork?.nextAvailableUnicastAddress(1, _meshConnection.meshNetwork?.selectedProvisioner!!)
            ?: -1
    }

    /**
     * 设置未入网节点被分配的单播地址
     * @param unicastAddress : unicast address of the unprovisioned node {0x0001, 0x7FFF}
     */
    fun setUnprovisionedNodeUnicastAddress(uuid: String, unicastAddress: Int, callback: (MeshState) -> Unit) {
        MeshLogger.info(TAG, "setUnprovisionedNodeUnicastAddress() ${String.format("%04X", unicastAddress)}")
        // Addresses below MeshAddress.DEFAULT_UNICASET_ADDRESS or above 0x7FFF are rejected before
        // the in-use check.
        if (unicastAddress < MeshAddress.DEFAULT_UNICASET_ADDRESS || unicastAddress > 0x7FFF) {
            callback(MeshState.PROVISIONING_UNICAST_ADDRESS_INVALID)
            return
        }
        // An address counts as free only if no provisioned node is found for it.
        if (getNode(unicastAddress) == null) {
            _meshConnection.setUnprovisionedNodeUnicastAddress(uuid, unicastAddress)
            callback(MeshState.SUCCESS)
        } else {
            callback(MeshState.PROVISIONING_UNICAST_ADDRESS_USED)
        }
    }

    /**
     * start provisioning
     * @param device 待配网的蓝牙设备
     */
    fun deviceProvisioning(device: ExtendedBluetoothDevice, callback: (MeshState) -> Unit) {
        // Provisioning starts with a plain connect, and the connection state is forwarded
        // unchanged.
        connect(device) { state ->
            callback(state)
        }
    }

    /**
     * 连接BLE代理节点
     * @param device 待配网的蓝牙设备
     */
    fun connect(device: ExtendedBluetoothDevice, callback: (MeshState) -> Unit) {
        _meshConnection.connect(device, callback)
    }

    /**
     * identify the unprovisioned node
     * @param device ble agent node
     */
    fun identifyNode(device: ExtendedBluetoothDevice, callback: (MeshState, Map<String, Any>?) -> Unit) {
        val uuid = device.uuid
        // A null or empty uuid fails at once, with null data.
        if (uuid.isNullOrEmpty()) {
            callback(MeshState.UUID_EMPTY, null)
            return
        }
        // A provisioned node with the same uuid is deleted first, without a callback, so the
        // device can be identified and provisioned again.
        getNode(uuid)?.let {
            deleteNode(it, null)
        }
        _meshConnection.identifyNode(device, callback)
    }

    /**
     * 开始对蓝牙设备配网
     * @param authMethod 使用哪种带外验证方式？
     */
    fun startProvision(device: ExtendedBluetoothDevice, authMethod: AuthenticationOOBMethods, callback: (MeshState, Map<String, Any>?) -> Unit) {
        _meshConnection.startProvisioning(device, authMethod, callback)
    }

    /**
     * 发送配网添加认证
     * @param authentication OOB认证码
     */
    fun sendProvisioningAuthentication(uuid: String, authentication: String) {
        _meshConnection.sendProvisioningAuthentication(uuid, authentication)
    }

    /**
     * Sets the provisioning confirmation value received from the unprovisioned device.
     * @param provisioningConfirmationValue :The provisioning confirmation value received from
     *                                      the unprovisioned device.
     * @param provisioningRandomConfirmationValue :The random provisioning confirmation value received from
     *                                      the unprovisioned device.
     */
    fun sendProvisioningConfirmation(uuid: String, provisioningConfirmationValue: String, provisioningRandomConfirmationValue: String) {
        _meshConnection.sendProvisioningConfirmation(uuid, provisioningConfirmationValue, provisioningRandomConfirmationValue)
    }


    /**
     * 发送配网数据
     */
    fun sendProvisioningData(uuid: String) {
        _meshConnection.sendProvisioningData(uuid)
    }

    /**
     * app Key index binding
     * @param uuid 设备UUID
     * @param callback
     */
    fun bindApplicationKey(uuid: String, callback: (MeshState) -> Unit) {
        // The flow is a ConfigAppKeyAdd with the first app key bound to the current network key,
        // followed by the composition data request once that add succeeds. The callback receives
        // the final state of this chain, or NODE_NOT_EXIST for an unknown uuid.
        getNode(uuid)?.let { node ->
            val networkKey = _meshConnection.getCurrentNetworkKey()
            if (networkKey == null) {
                MeshLogger.debug(TAG, MeshState.NET_KEY_NOT_EXIST.msg)
                callback(MeshState.NET_KEY_NOT_EXIST)
                return
            }
            // The first app key, in network order, bound to the current network key is used. If
            // there is none, APP_KEY_NOT_EXIST is reported before anything is sent.
            val appKeys = getAppKey(MeshParserUtils.bytesToHex(networkKey.key, false))
            if (appKeys.isEmpty()) {
                callback(MeshState.APP_KEY_NOT_EXIST)
                return
            }

            // Indications for this uuid are enabled before the add request is sent, and disabled
            // once realSendMessage has returned.
            _meshConnection.enableIndications(uuid) // enable Notification
            // bind app key since existed
            val appKey = appKeys[0]

            // The key is "8003_" plus the decimal address, e.g. "8003_16" for node 0x0010.
            val appKeyKey = String.format("%02X_" + node.unicastAddress, 0x8003)
            val meshMsgSender = MeshMsgSender(
                node.unicastAddress,
                ConfigAppKeyAdd(networkKey, appKey),
                appKeyKey,
                { state: MeshState, _: Map<String, Any>? ->
                    // appKey添加成功后读取compositionData
                    if (state == MeshState.SUCCESS) {
                        // Composition data is requested only after the app key was accepted; any
                        // other state ends the chain there.
                        getCompositionData(node, appKey.keyIndex, callback)
                    } else {
                        callback(state)
                    }
                },
                5000L
            )
            // Sent directly, not queued, with a 5000 ms timeout.
            realSendMessage(meshMsgSender)

            _meshConnection.disableIndications(uuid) // disable Notification
        } ?: callback(MeshState.NODE_NOT_EXIST)
    }

    /**
     * reading the composition data
     * @param node
     * @param appKeyIndex
     * @param callback
     */
    internal fun getCompositionData(node: ProvisionedMeshNode, appKeyIndex: Int, callback: (MeshState) -> Unit) {
        // 2.toByte() formatted with %02X gives "02", so the key is "02_" plus the decimal address,
        // e.g. "02_16".
        val companyKey = String.format("%02X_" + node.unicastAddress, 2.toByte())
        val meshMsgSender = MeshMsgSender(
            node.unicastAddress,
            ConfigCompositionDataGet(),
            companyKey,
            { state: MeshState, _: Map<String, Any>? ->
                callback(state)
            },
            5000L
        )
        // Sent straight away with a 5000 ms timeout. The callback drops the data map and forwards
        // only the state.
        realSendMessage(meshMsgSender)
    }


    /**
     * destroy provisioning data after provisioning success
     * @param uuid 设备UUID
     */
    fun destroyProvisioningData(uuid: String? = null) {
        // A null uuid is passed through as it is.
        _meshConnection.destroyProvisioningData(uuid)
    }

    /**
     * 判断是否已经连接蓝牙设备
     * @return 布尔值
     */
    fun isConnected(): Boolean {
        // sendDeviceMessage checks this first and reports DISCONNECTED when it is false.
        return _meshConnection.isConnectedToProxy()
    }

    /**
     * disconnect the ble agent node
     */
    fun disConnect(uuid: String? = null) {
        _meshConnection.disConnect(uuid)
    }

    /**
     * 获取蓝牙manager
     *@return 连接的BleManager集合
     */
    fun getBleMeshManagerList(): List<BleMeshManager> {
        return _meshConnection.getBleMeshManagerList()
    }

    private fun realSendMessage(meshMsgSender: MeshMsgSender) {
        _msgSequenceUpdateCallback?.let {
            // Reporting happens only while a sequence subscriber is set. With interval 50 and
            // oldSequence 0, sequence 49 reports nothing, 50 reports 50, and the next report comes
            // at 100 or later.
            val sequenceNumber = getMeshMessageSequence()
            // The same limit as setMeshMessageSequence (0xFFFF00). At or above it the stored sequence
            // is reset to 0 and the subscriber is told 0.
            if (sequenceNumber >= 0xFFFF00) {
                setMeshMessageSequence(0)
                oldSequence = 0
                it(0)
            } else if (sequenceNumber - oldSequence >= meshMsgSequenceUpdateInterval) {
                oldSequence = sequenceNumber
                it(sequenceNumber)
            }
        }
        // Only senders with a non-empty key and a callback are registered with MeshHandler, and
        // registration happens before the PDU is handed over.
        if (meshMsgSender.key.isNotEmpty() && meshMsgSender.callback != null) {
            MeshHandler.addRunnable(meshMsgSender)
        }
        // The PDU is sent to the sender's destination whether or not a callback was registered.
        _meshMessage.sendMeshPdu(meshMsgSender.dst, meshMsgSender.message)
    }

    /**
     * send mesh message
     * @param callbackKey :
     * @param dst : 目标地址
     * @param message : mesh message
     * @param isUseMeshMsgQueue :
     */
    internal fun sendMessage(
        callbackKey: String,
        dst: Int,
        message: MeshMessage,
        callback: ((MeshState, Map<String, Any>?) -> Unit)? = null,
        timeout: Boolean = false,
        retry: Boolean = false,
        timeoutMillis: Long = TIMEOUT_MILLIS,
        isAutoRemoveCallback: Boolean = true,
        isUseMeshMsgQueue: Boolean = true,
    ) {
        // The fields go into MeshMsgSender in the same positional order that resetNode uses.
        val meshMsgSender = MeshMsgSender(dst, message, callbackKey, callback, timeoutMillis, timeout, retry, isAutoRemoveCallback)
        if (isUseMeshMsgQueue) {
            // Because the queue is unbounded, offer does not fail; the message waits until the
            // worker reaches it.
            msgQueue.offer(meshMsgSender)
        } else {
            // Sends on the caller's thread, with no pacing.
            realSendMessage(meshMsgSender)
        }
    }

    /**
     * send mesh message payload,对外
     * @param uuid : Device UUID
     * @param elementIndex : 元素索引
     * @param opcode : OpCode
     * @param paramHex : 参数
     * @param timeout 是否超时后自动无效化callback
     * @param retry 是否超时后重新尝试发送
     * @param tid :TID (generate by 累加)
     * @param networkKey : 指定发送数据的网络Key
     */
    fun sendDeviceMessage(
        uuid: String,
        /** 目标元素索引 **/
        elementIndex: Int,
        opcode: String,
        paramHex: String,
        callback: ((MeshState, Map<String, Any>?) -> Unit)? = null,
        timeout: Boolean = false,
        retry: Boolean = false,
        timeoutMillis: Long = TIMEOUT_MILLIS,
        tid: String? = null,
        networkKey: String? = null,
        isUseMeshMsgQueue: Boolean = true,
        isSegmentedMessage: Boolean = false,
    ) {
        // The checks run in this order: proxy connection, node, element, vendor model, app key.
        // The first failure reports its state with null data, and nothing is sent.
        if (!isConnected()) {
            callback?.invoke(MeshState.DISCONNECTED, null)
            return
        }
        val node = getNode(uuid)
        if (node == null) {
            callback?.invoke(MeshState.NODE_NOT_EXIST, null)
            return
        }
        val elements = node.elements
        // The element is picked by its position in the node's element map, and the destination
        // below is the node address plus that same index.
        val element = elements?.values?.elementAtOrNull(elementIndex)  //不能只是元素的个数检查
        if (element == null) {
            MeshLogger.error(TAG, "sendMeshPdu() elementIndex: $elementIndex")
            callback?.invoke(MeshState.ELEMENT_NOT_EXIST, null)
            return
        }
        // Only a model with id vendorModelId on that element is used. Any other set of models
        // gives MODEL_NOT_EXIST.
        val meshModel = element.meshModels?.get(vendorModelId)
        if (meshModel != null && meshModel is VendorModel) {
            var appKeyIndex: ApplicationKey? = null
            // Without networkKey, the first app key index bound to the model is resolved through
            // the network. With a networkKey, the first app key bound to that network key is used
            // instead.
            if (networkKey.isNullOrBlank()) {
                if (meshModel.boundAppKeyIndexes.isEmpty()) {
                    MeshLogger.error(TAG, MeshState.MODEL_NOT_BOUND_APP_KEY.msg)
                    callback?.invoke(MeshState.MODEL_NOT_BOUND_APP_KEY, null)
                    return
                }
                val boundAppKeyIndex = meshModel.boundAppKeyIndexes[0]
                /**
                 * AppKey must belong to the net key to which the node is bound,
                 * so we take the appKeyIndex bound by the model
                 */
                appKeyIndex = _meshConnection.meshNetwork?.getAppKey(boundAppKeyIndex)
            } else {
                MeshLogger.debug(TAG, "sendMeshPdu() designated networkKey")
                appKeyIndex = getAppKey(networkKey).firstOrNull()
            }

            if (appKeyIndex != null) {
                MeshLogger.debug(TAG, "sendMeshPdu() uuid: $uuid,opCode: $opcode,tid: $tid,isSegmentedMessage: $isSegmentedMessage")
                // A given TID is used as it is; otherwise a new one comes from MeshMessageUtil.
                // The TID hex is put in front of the parameters, so TID "01" with "0A0B" gives
                // "010A0B".
                val messageTid = if (tid.isNullOrBlank()) {
                    MeshMessageUtil.getNextMeshMessageTid()
                } else {
                    tid
                }
                val pdu = messageTid + paramHex
                // isSegmentedMessage selects VendorModelMessageAcked instead of the unacked class.
                // The opcode is read as hex, so "12" becomes 0x12.
                val message = if (isSegmentedMessage) {
                    VendorModelMessageAcked(
                        appKeyIndex,
                        meshModel.modelId,
                        meshModel.companyIdentifier,
                        opcode.toInt(16),
                        MeshParserUtils.toByteArray(pdu)
                    )
                } else {
                    VendorModelMessageUnacked(
                        appKeyIndex,
                        meshModel.modelId,
                        meshModel.companyIdentifier,
                        opcode.toInt(16),
                        MeshParserUtils.toByteArray(pdu)
                    )
                }
                // Only the exact string "12" gets an empty key, so realSendMessage registers no
                // callback for it. Every other opcode gets a key built from the TID and the uuid.
                val callbackKey = if ("12" == opcode) "" else MeshMessageUtil.generateCallbackKey(
                    messageTid,
                    uuid
                )
                // isAutoRemoveCallback is true only when the TID was generated here rather than
                // supplied by the caller.
                sendMessage(callbackKey, node.unicastAddress + elementIndex, message, callback, timeout, retry, timeoutMillis, tid.isNullOrBlank(), isUseMeshMsgQueue)
            } else {
                callback?.invoke(MeshState.APP_KEY_NOT_EXIST, null)
            }
        } else {
            callback?.invoke(MeshState.MODEL_NOT_EXIST, null)
        }
    }

    /**
     * send group mesh message payload,对外
     */
    fun sendGroupMessage(
        groupAdd: Int,
        opcode: String,
        hex: String,
        sendCount: Int = 1,
    ) {
        // Without a current network key, or without an app key bound to it, the call returns after
        // logging. No state is reported, since there is no callback.
        val networkKey = getCurrentNetworkKey()
        if (networkKey.isNullOrEmpty()) {
            MeshLogger.debug(TAG, MeshState.NET_KEY_NOT_EXIST.msg)
            return
        } else {
            val appKeys = getAppKey(networkKey)
            if (appKeys.isEmpty()) {
                MeshLogger.debug(TAG, "sendGroupMessage() networkKey: ${MeshState.APP_KEY_NOT_EXIST.msg}")
                return
            }
            val meshAddress = String.format("%04X", groupAdd)
            MeshLogger.debug(TAG, "sendGroupMessage() meshAddress: $meshAddress,opCode: $opcode,sendCount: $sendCount")

            // One TID and one message object are built, and every repetition reuses them.
            val pdu = MeshMessageUtil.getNextMeshMessageTid() + hex
            val message = VendorModelMessageUnacked(appKeys[0], vendorModelId, COMPANY_IDENTIFIER, opcode.toInt(16), MeshParserUtils.toByteArray(pdu))
            // The sends go out back to back on a new IO coroutine, bypassing msgQueue, its pacing
            // and MeshHandler. A sendCount of 0 or less sends nothing.
            CoroutineScope(Dispatchers.IO).launch {
                repeat(sendCount) {
                    _meshMessage.sendMeshPdu(groupAdd, message)
                }
            }
        }
    }

    /**
     * 添加BLE扫描监听器
     */
    fun subscribeScanDataListener(scanListener: AbsScanListener) {
        _meshConnection.subscribeScanDataListener(scanListener)
    }

    /**
     * 移除BLE扫描监听器
     */
    fun unSubscribeScanDataListener(scanListener: AbsScanListener) {
        _meshConnection.unSubscribeScanDataListener(scanListener)
    }

    /**
     * 添加设备回调,请在onDestroy方法中释放,以防止内存泄漏
     */
    fun subscribeDeviceMeshMessage(callback: (Map<String, Any>) -> Unit) {
        // There is a single slot, so a new callback replaces the previous one.
        deviceMeshMsgCallback = callback
    }

    /**
     * 移除设备回调
     */
    fun unSubscribeDeviceMeshMessage() {
        deviceMeshMsgCallback = null
    }

    /**
     * 设置连接状态监听
     */
    fun subscribeConnectState(callback: (MeshState) -> Unit) {
        _meshConnection.setConnectStateCallback(callback)
    }

    /**
     * 移除连接状态监听
     */
    fun unSubscribeConnectState() {
        _meshConnection.removeConnectListener()
    }

    /**
     * mesh消息sequence状态接收
     * @param sequenceUpdateInterval : 累加的间隔
     * @param callback : sequence
     */
    fun subscribeMeshMessageSequenceState(sequenceUpdateInterval: Int, callback: (Int) -> Unit) {
        // Both values are set together. oldSequence is not reset, so the next report comes once
        // the sequence is at least the new interval above the last reported value.
        _msgSequenceUpdateCallback = callback
        meshMsgSequenceUpdateInterval = sequenceUpdateInterval
    }

    /**
     * register iv-Index changed listener
     */
    fun registerIndexChangedListener(listener: (Int) -> Unit) {
        _meshConnection.setIvIndexChangeListener(listener)
    }
}
