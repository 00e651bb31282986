/*
 * Bridges React Native to a shared BLE LAN client. It scans for gateways and devices, looks up a
 * device secret (in a memory cache first, then through the cloud agent) before connecting, encodes
 * JSON property writes into hex PDUs using the model tables, and decodes notification bytes back
 * into JSON. Results reach JavaScript as "LANBT_MESSAGE" events carrying a JSON string in "data",
 * as "RECEIVER_BT_MESSAGE" events, or through the Promise stored by sendMessage. The listener
 * registered in the constructor shares the fields deviceName, bleLightMac and mPromise with the
 * public methods, so the order of calls decides what an event carries.
 */
package cn.com.dravavia.gnblelib.modules.BleClient;

import cn.com.dravavia.gnblelib.basic.BasicBle;
import cn.com.dravavia.gnblelib.basic.blelan.BleLanClient;
import cn.com.dravavia.gnblelib.basic.blelan.PublicModelCache;
import cn.com.dravavia.gnblelib.basic.blelan.model.ModelTable;
import cn.com.dravavia.gnblelib.basic.blelan.model.PDUModel;
import cn.com.dravavia.gnblelib.basic.blelan.model.TslCache;
import cn.com.dravavia.gnblelib.http.ICallBack;
import cn.com.dravavia.gnblelib.listener.ReslutCallback;
import cn.com.dravavia.gnblelib.listener.ScanListener;
import cn.com.dravavia.gnblelib.utils.CRC16;
import cn.com.dravavia.gnblelib.utils.DataUtils;
import cn.com.dravavia.gnblelib.utils.HexUtil;
import cn.com.dravavia.utils.log.GNSmartLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleCImpl implements BleCInterface {

    private ReactApplicationContext mContext;
    private BasicBle mBleClient;
    private PublicModelCache mPublicModelTable;
    /**
     * Promise from the latest sendMessage call. The listener resolves whichever Promise was stored
     * last when a notification starting with byte 0x36 arrives.
     */
    private Promise mPromise;
    /**
     * Mac copied into RECEIVER_BT_MESSAGE events. It is set by sendMessage and is not used to
     * choose where data is sent.
     */
    private String bleLightMac;
    /**
     * Name from the latest addBTDevice scan result, added to connection-status events while
     * non-empty. connectDevice and disconnected reset it to "".
     */
    private String deviceName;
    /**
     * Device model tables keyed by mac. setProperties consults them only when the public encode
     * table has no entry for a key, looking up the CRC16 of the key.
     */
    private Map<String, ModelTable> mCacheTable;
    /**
     * Secret cache keyed by the name or id passed to getDeviceSecret. It is filled only by
     * successful cloud answers and lasts as long as this instance.
     */
    private Map<String, String> deviceNameDsMap;


    public BleCImpl(ReactApplicationContext reactContext) {
        this.mContext = reactContext;
        mPublicModelTable = new PublicModelCache();
        // The listener needs mBleClient, so the client must be obtained before setSDKListener
        // runs.
        mBleClient = BleLanClient.getInstance(mContext);
        setSDKListener();
        mCacheTable = new HashMap<>();
        deviceNameDsMap = new HashMap<>();
    }

    //连接BT设备
    @Override
    public void connectDevice(final String mac, final int pid, final String deviceId) {
        // Clearing the scanned name keeps this connect's status events free of a stale deviceName.
        // There are three outcomes: an empty or null mac gives an immediate "disconnected" event,
        // an already connected device gives a "connected" event, and otherwise the secret is
        // fetched by deviceId before connecting.
        this.deviceName = "";
        if (mac == null || mac.length() == 0) {
            JSONObject data = new JSONObject();
            data.put("mac", mac);
            data.put("productId", pid);
            data.put("connectStatus", "disconnected");
            data.put("key", "LANBT_STATE_MESSAGE");
            WritableMap event = Arguments.createMap();
            event.putString("data", data.toJSONString());
            GNSmartLog.d("connectDevice--> mac有问题=" + event.toString());
            sendTransMisson(event);
        } else {
            // The upper-cased mac is used only for this first check. The callback below checks and
            // connects with mac as given.
            final String upperMac = mac.toUpperCase();
            if (mBleClient.isBleDevConnected(upperMac)) {
                JSONObject data = new JSONObject();
                data.put("mac", mac);
                data.put("productId", pid);
                data.put("connectStatus", "connected");
                data.put("key", "LANBT_STATE_MESSAGE");
                WritableMap event = Arguments.createMap();
                event.putString("data", data.toJSONString());
                GNSmartLog.d("connectDevice--> 已连接成功=" + data.toJSONString());
                sendTransMisson(event);
            } else {
                //  Ds连接的时候都要向网络请求DS
                getDeviceSecret(deviceId, pid, new ReslutCallback() {
                    @Override
                    public void onError(String errorCode, final String reason) {
                        JSONObject data = new JSONObject();
                        data.put("mac", mac);
                        data.put("productId", pid);
                        data.put("connectStatus", "disconnected");
                        data.put("key", "LANBT_STATE_MESSAGE");
                        WritableMap event = Arguments.createMap();
                        event.putString("data", data.toJSONString());
                        sendTransMisson(event);
                    }

                    @Override
                    public void onAction(String ds) {
                        // The secret is set before connect is called, so the client holds this
                        // device's secret when connecting.
                        mBleClient.setDeviceSecret(ds);
                        // The state is checked again because it may have changed while the secret
                        // was fetched. This check uses the mac exactly as passed.
                        if (!mBleClient.isBleDevConnected(mac)) {
                            //未连接则进行连接
                            mBleClient.connect(mac, pid, "lan_connect_opt");
                        } else {
                            JSONObject data = new JSONObject();
                            data.put("mac", mac);
                            data.put("productId", pid);
                            data.put("connectStatus", "connected");
                            data.put("key", "LANBT_STATE_MESSAGE");
                            WritableMap event = Arguments.createMap();
                            event.putString("data", data.toJSONString());
                            sendTransMisson(event);
                        }
                    }
                });
            }
        }
    }


    /**
     * Stops the scan started by addGateway or addBTDevice. The same shared client does both.
     */
    @Override //停止扫描
    public void stopScan() {
        mBleClient.stopScan();
    }

    @Override //断开连接
    public void disconnected(String mac) {

        // An empty mac returns early without resetting deviceName.
        if (mac == null || mac.length() == 0) {
            return;
        }
        this.deviceName = "";
        GNSmartLog.e("disconnected");
        mBleClient.disconnected(mac);
    }

    @Override //查询DS，先查缓存，再查云端
    public void getDeviceSecret(final String deviceName, final int productId, final ReslutCallback reslutCallback) {
        // The loop compares each cached key with equals, which gives the same result as a map
        // lookup. On a hit, onAction runs synchronously before this method returns.
        boolean isContails = false;
        for (Map.Entry<String, String> data : deviceNameDsMap.entrySet()) {
            //缓存中有Ds的
            if (data.getKey().equals(deviceName)) {
                isContails = true;
                reslutCallback.onAction(data.getValue());
                GNSmartLog.d("getDeviceSecret==", "取出缓存中的DS");
                break;
            }
        }
        if (!isContails) {
            //缓存中没有对应的Ds
            GNSmartLog.d("getDeviceSecret==", "缓存中没有对应的DS，去云端获取");
            // A cloud answer counts as success only when its integer "code" is 200, and "result"
            // is then the secret. The callback is invoked before the secret is cached. A parse
            // error or a missing "code" ends in the catch and reports error "100" with an empty
            // reason.
            BleClientAgent.getAgent().getDeviceSecret(deviceName, productId, new ICallBack() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject resturn = JSONObject.parseObject(s);
                        if (resturn.getInteger("code") == 200) {
                            reslutCallback.onAction(resturn.getString("result"));
                            deviceNameDsMap.put(deviceName, resturn.getString("result"));
                            GNSmartLog.d("getDeviceSecret==", "取出云端获取的DS");
                        } else {
                            reslutCallback.onError("100", "");
                        }
                    } catch (Exception e) {
                        reslutCallback.onError("100", "");
                    }
                }

                @Override
                public void onFailure(String s) {
                    // On a network failure, the agent's message is passed on as the reason.
                    reslutCallback.onError("100", s);
                }
            });
        }
    }

    @Override
    public void initTslCache(String json) {
        // The input must be a JSON object with "mac" and "productKey" strings.
        JSONObject jsonObject = JSON.parseObject(json);
        getTslByPkey(jsonObject.getString("mac"), jsonObject.getString("productKey"));

    }

    //搜索BT网关
    @Override
    public void addGateway(List<Integer> types, final ReslutCallback reslutCallback) {
        // Each scan result is handed to the caller and then connected at once, without a secret
        // lookup. Several gateways found in one scan therefore trigger several connects. Parse
        // errors are only logged, and scan failures are ignored.
        GNSmartLog.e("addGW");
        mBleClient.startScan(types, true, new ScanListener() {
            @Override
            public void onLeScan(String args) {
                // 收到扫描的数据
                try {
                    JSONObject macProductId = JSONObject.parseObject(args);
                    //遍历出一个产品ID和MAC
                    String mac = macProductId.getString("mac");
                    // getInteger returns an Integer, so a missing productId fails on unboxing and
                    // lands in the catch.
                    int productId = macProductId.getInteger("productId");
                    // the gateway found (mac, deviceName, productId) answers the add
                    reslutCallback.onAction(args);
                    //获取到需要连接的GW的mac和产品ID
                    mBleClient.connect(mac, productId, "lan_connect_add");
                } catch (Exception e) {
                    GNSmartLog.e("addGateway-->startScan Exception");
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
            }
        });
    }

    //搜索BT设备
    @Override
    public void addBTDevice(List<Integer> type, boolean isCache, final ReslutCallback reslutCallback) {

        // Each scan result replaces the field deviceName, so later status events carry the last
        // name scanned. The caller is told about the result before the secret lookup, so the
        // caller's onAction fires even when the connect never happens.
        GNSmartLog.e("addBTDevice");

        mBleClient.startScan(type, isCache, new ScanListener() {
            @Override
            public void onLeScan(String args) {
                // 收到扫描的数据
                try {
                    JSONObject macProductId = JSONObject.parseObject(args);
                    //记录设备名称
                    deviceName = macProductId.getString("deviceName");
                    //遍历出一个产品ID和MAC
                    final int pid = macProductId.getInteger("productId");
                    final String mac = macProductId.getString("mac");
                    reslutCallback.onAction(args);
                    //通过deviceName获取ds后连接设备
                    getDeviceSecret(deviceName, pid, new ReslutCallback() {
                        @Override
                        public void onError(String errorCode, final String reason) {
                            // A failed secret lookup is reported as "disconnected" for this
                            // scanned device's mac and productId.
                            JSONObject data = new JSONObject();
                            data.put("mac", mac);
                            data.put("productId", pid);
                            data.put("connectStatus", "disconnected");
                            data.put("key", "LANBT_STATE_MESSAGE");
                            WritableMap event = Arguments.createMap();
                            event.putString("data", data.toJSONString());
                            sendTransMisson(event);
                        }

                        @Override
                        public void onAction(String ds) {
                            // The secret is set before connect is called, as in connectDevice.
                            mBleClient.setDeviceSecret(ds);
                            //连接设备
                            mBleClient.connect(mac, pid, "lan_connect_add");
                        }
                    });

                } catch (Exception e) {
                    GNSmartLog.e("addBTDevice onLeScan", "parseObject Exception");

                    // mac and productId are empty strings here because the scan result could not
                    // be parsed.
                    JSONObject data = new JSONObject();
                    data.put("mac", "");
                    data.put("productId", "");
                    data.put("connectStatus", "disconnected");
                    data.put("key", "LANBT_STATE_MESSAGE");
                    WritableMap event = Arguments.createMap();
                    event.putString("data", data.toJSONString());
                    sendTransMisson(event);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {

            }

        });
    }

    //发送字节数据
    @Override
    public void sendMessage(String dicode, String bleLightMac, final Promise promise) {

        // A later call replaces the stored Promise and mac before the reply to this one arrives.
        // dicode is passed to the client unchanged.
        mPromise = promise;
        this.bleLightMac = bleLightMac;
        mBleClient.send(dicode);
    }


    private void setSDKListener() {
        // A single listener handles every client callback. Type 257 delivers a JSONObject and type
        // 258 delivers a byte array; other types are ignored.
        mBleClient.registListener(new BasicBle.LanCallBackListener() {

            @Override //接收返回值
            public <T> void onLanCallback(int type, String mac, T value) {

                switch (type) {
                    case 257:    //  连接状态返回
                        // The client's own JSONObject is modified in place to add "deviceName" and
                        // "key".
                        JSONObject statusObj = (JSONObject) value;

                        //添加设备时才返回deviceName
                        if (deviceName != null && deviceName.length() > 0) {
                            statusObj.put("deviceName", deviceName);
                        }
                        statusObj.put("key", "LANBT_STATE_MESSAGE");
                        WritableMap event = Arguments.createMap();

                        event.putString("data", statusObj.toJSONString());
                        sendTransMisson(event);  //连接状态
                        GNSmartLog.d("LAN_DATA_STATUS_TYPE:" + statusObj.toJSONString());
                        break;
                    case 258:   //  透传返回消息
                        byte[] sendBackData = (byte[]) value;
                        // A null or empty payload produces no event.
                        if (sendBackData == null || sendBackData.length == 0) {
                            break;
                        }
                        GNSmartLog.e("LAN_DATA_NOTIFY_TYPE:" + DataUtils.byteArray2HexString(sendBackData));
                        // Payloads with leading byte 0x36 skip PDU decoding. The bytes after the
                        // marker are emitted as hex together with the stored bleLightMac, and the
                        // pending Promise is resolved. Every other payload goes through
                        // getPduDecode.
                        if (sendBackData[0] == 0x36) {  //灯组sdk返回字节数据
                            byte[] sdkData = DataUtils.subByte(sendBackData, 1, sendBackData.length - 1);
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putString("data", DataUtils.byteArray2HexString(sdkData));
                            writableMap.putString("mac", bleLightMac);
                            GNSmartLog.e("RECEIVER_BT_MESSAGE:" + writableMap.toString());
                            sendTransMissonByMsg("RECEIVER_BT_MESSAGE", writableMap);
                            JSONObject dataJson = new JSONObject();
                            try {
                                if (sdkData == null) {
                                    dataJson.put("code", -1);
                                    dataJson.put("message", "发送超时");
                                    GNSmartLog.e("registListener", "sendMessage接收超时");
                                } else {
                                    dataJson.put("code", 0);
                                    dataJson.put("message", "发送成功");
                                    dataJson.put("data", DataUtils.byteArray2HexString(sdkData));
                                    GNSmartLog.e("registListener", "sendMessage接收到响应指令");
                                }
                                // mPromise is null until the first sendMessage call. It is
                                // resolved with a JSON string, not a map, in the form
                                // {"code":0,"message":…,"data":hex}.
                                if (mPromise != null) {
                                    mPromise.resolve(dataJson.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                GNSmartLog.e("registListener", "sendMessage 接收数据异常");
                            }
                        } else {
                            // A null result means the frame was too short, had an unknown model
                            // code, or failed a length check, so nothing is emitted.
                            JSONObject jsonobject = getPduDecode(sendBackData);
                            if (jsonobject == null) {
                                break;
                            }
                            jsonobject.put("key", "LANBT_NOTIFY_MESSAGE");
                            // The mac comes from the client's current connection, not from the
                            // payload.
                            jsonobject.put("mac", getConnectedMac());
                            WritableMap notifyWritableMap = Arguments.createMap();
                            notifyWritableMap.putString("data", jsonobject.toJSONString());
                            sendTransMisson(notifyWritableMap);
                            GNSmartLog.e("LANBT_NOTIFY_MESSAGE:" + jsonobject.toJSONString());
                        }
                        break;
                    default:
                        break;
                }

            }
        });

    }

    @Override //获取当前连接的mac
    public String getConnectedMac() {
        return mBleClient.getConnectedMac();
    }

    //在SDK模块中要把key转模型编码，type再转成类型编码发送出去
    @Override
    public void setProperties(int sdkType, String mac, String jsonData, String nameKey, boolean isIntel) {

        // Each top-level key becomes its own PDU and its own send call, in the JSONObject's
        // key-iteration order. An empty object sends nothing.
        JSONObject jsonObject = JSON.parseObject(jsonData);
        PDUModel pModel;
        pModel = new PDUModel();

        if (jsonObject.isEmpty()) {
            return;
        }
        for (String key : jsonObject.keySet()) {
            pModel = new PDUModel();
            TslCache model;
            String modelCode;
            model = mPublicModelTable.getmEcodeModelTable().getTslCache(key);
            if (model != null) {
                // This modifies the entry held in the public table, so nameKey stays on that
                // cached model for later lookups.
                model.setAccessMode(nameKey);

                modelCode = model.getModelCode();
                //根据key找到对应模型编码和D类型
            } else {
                GNSmartLog.e("未能找到modelCache key为" + key);
                //公共表中没有时，按key的CRC到设备缓存表中查找
                modelCode = CRC16.getCalcCrc(key.getBytes());
                if (mCacheTable.get(mac) == null) {
                    // return, not continue: keys already processed have been sent, and any
                    // remaining keys are dropped.
                    return;
                }
                model = mCacheTable.get(mac).getTslCache(modelCode);
            }
            // Colons are removed from the mac for the PDU, so a value like "11:22" becomes "1122".
            String devMac = mac.replace(":", "");
            //将PDU第一个拼接字段设置为 SDKTYPE
            pModel.setmSdkType(sdkType);
            pModel.setmModel(modelCode);
            pModel.setmCDM(model.getCmd());
            pModel.setmDataTYpe(model.getEType(model.getDataType()));
            pModel.setmMac(devMac);
            String dataType = model.getDataType();
            // With isIntel true, or when the value is an empty string, the PDU is built without a
            // value.
            if (!isIntel) {
                if (jsonObject.getString(key).length() != 0) {
                    pModel.setmValue(optEcode(key, dataType, model.getmEChildType(), jsonObject));
                }
            }

            GNSmartLog.d("setProperties: " + JSON.parseObject(jsonData));

            GNSmartLog.e("sendValue-->" + pModel.getPduEcode());
            mBleClient.send(pModel.getPduEcode());
        }
    }

    /**
     * Returns the hex text of one value, chosen by the model's data type nType. struct and array
     * values are built from nested PDUs via recursion. Scalars are read from jsonData under key,
     * so callers wrap bare values in an object. An unknown type yields "".
     */
    private String optEcode(String key, String nType, String eType, JSONObject jsonData) {
        StringBuffer data = new StringBuffer();
        switch (nType) {
            case "struct":  //structs 递归算法
                // A null key means jsonData is already the struct's own object, which is how array
                // items call this method.
                if (key != null) {
                    jsonData = jsonData.getJSONObject(key);
                }
                for (String childKey : jsonData.keySet()) {
                    String modelCode;
                    PDUModel childModel = new PDUModel();
                    TslCache childCache;

                    childCache = mPublicModelTable.getmEcodeModelTable().getTslCache(childKey);
                    if (childCache == null) {
                        GNSmartLog.e("未能找到modelCache key为" + childKey);
                        // One unknown child key discards the whole struct, including children
                        // already appended, and returns "".
                        return "";
                    }

                    modelCode = childCache.getModelCode();
                    childModel.setmModel(modelCode);
                    childModel.setmCDM(childCache.getCmd());
                    //根据key找到对应模型编码和D类型
                    childModel.setmDataTYpe(childCache.getEType(childCache.getDataType()));

                    //key值仅仅只是用来记录是否已经找到了对应的Key，eType是用来标记真正的ID类型。
                    String subValue = optEcode(childKey, childCache.getDataType(), eType, jsonData);
                    GNSmartLog.e("subValue -- >" + subValue);
                    // The value is encoded before this check, but it is attached only when the
                    // child's text is non-empty. A nested object's text is its JSON, which is
                    // never empty.
                    if (jsonData.getString(childKey).length() != 0) {
                        childModel.setmValue(subValue);
                    }
                    data.append(childModel.getPduEcode());
                }
                break;
            case "array":
                JSONArray jsonArr = jsonData.getJSONArray(key);

                TslCache childCache;
                // Every element is wrapped in the public "ArrayItem" model. Its data type comes
                // from eType, which means the element type, and struct is used when none is given.
                childCache = mPublicModelTable.getmEcodeModelTable().getTslCache("ArrayItem");

                if (eType == null) {
                    eType = "struct";
                }

                for (int pIndex = 0; pIndex < jsonArr.size(); pIndex++) {
                    PDUModel childModel = new PDUModel();

                    childModel.setmCDM(childCache.getCmd());
                    childModel.setmModel(childCache.getModelCode());
                    childModel.setmDataTYpe(childCache.getEType(eType));
                    GNSmartLog.e("setmDataTYpe -- >" + eType);
                    if (eType.equals("struct")) {
                        JSONObject subJsonobject = jsonArr.getJSONObject(pIndex);
                        GNSmartLog.e("jsonObject--array->" + subJsonobject.toJSONString());
                        childModel.setmValue(optEcode(null, eType, null, subJsonobject));
                    } else {
                        // Scalar elements are wrapped as {"value": element} so the scalar cases
                        // can read them by key.
                        JSONObject subJsonobject = new JSONObject();
                        subJsonobject.put("value", jsonArr.getString(pIndex));
                        childModel.setmValue(optEcode("value", eType, null, subJsonobject));
                    }

                    data.append(childModel.getPduEcode());
                }
                break;
            case "bool":
                // The integer is written as at least two uppercase hex digits, so 1 gives "01", 10
                // gives "0A" and 256 gives "100".
                data.append(String.format("%02X", jsonData.getIntValue(key)));
                break;
            case "int":
                // The integer is turned into bytes by DataUtils.intToBytesBig and then into hex.
                data.append(HexUtil.bytes2HexStr(DataUtils.intToBytesBig(jsonData.getIntValue(key))));
                break;
            case "text":
                // The text's bytes in the platform default charset are turned into hex.
                data.append(HexUtil.bytes2HexStr(jsonData.getString(key).getBytes()));
                break;
            case "hex":
                // hex and byte values are copied unchanged, so the caller must supply hex text.
                data.append(jsonData.getString(key));
                break;
            case "byte":
                data.append(jsonData.getString(key));
                break;
            default:
        }
        return data.toString();
    }


    /**
     * Expects this frame: a name-length byte N, N name bytes, a length byte L, then L bytes of PDU
     * data. The PDU data starts with a type byte, followed by a two-byte model code and the value.
     * Returns null when the frame is too short or cannot be decoded.
     */
    private JSONObject getPduDecode(byte[] rawData) {


        if (rawData == null || rawData.length == 0) {
            return null;
        }
        byte[] deviceNameByte;
        String deviceName;
        byte[] remainingByte;
        byte[] valueByte;
        int value;
        String devNameLengthValue;
        String dataType;
        String realData;
        JSONObject jsonObj;
        //获取设备名称长度
        int nameLength = rawData[0] & 0xff;
        // With N = 6 the frame needs at least 9 bytes: 1 for N, 6 for the name, 1 for L and 1 for
        // the type byte. This guarantees that remainingByte has at least two bytes.
        if (rawData.length < nameLength + 3) {
            return null;
        }
        //获取设备名称
        deviceNameByte = new byte[nameLength];
        System.arraycopy(rawData, 1, deviceNameByte, 0, deviceNameByte.length);
        deviceName = DataUtils.getMacString(deviceNameByte);
        //获取除第一个字节和DevName之外的数据
        remainingByte = new byte[rawData.length - nameLength - 1];
        System.arraycopy(rawData, nameLength + 1, remainingByte, 0, remainingByte.length);

        //获取DataLength
        value = remainingByte[0] & 0xff;
        // The declared length L must fit after the length byte, and any extra trailing bytes are
        // ignored. L = 0 gives empty PDU data, which optPduData rejects.
        if (value + 1 > remainingByte.length) {
            return null;
        }
        //获取BYTE0的二进制串
        dataType = Integer.toBinaryString(remainingByte[1] & 0xff);

        // The byte is padded to 8 binary digits, and then the top two bits are dropped. For
        // example, 0x45 gives "1000101", which pads to "01000101" and ends as "000101".
        devNameLengthValue = String.format("%8s", dataType).replace(' ', '0');

        //获取PDUdata数据
        valueByte = new byte[value];
        // valueByte starts at the type byte, so the PDU data passed on includes it at index 0.
        System.arraycopy(remainingByte, 1, valueByte, 0, valueByte.length);

        realData = devNameLengthValue.substring(2);


        String pduData = optPduData(realData, valueByte);
        if (pduData.length() == 0) {
            return null;
        }
        jsonObj = JSON.parseObject(pduData);

        // dType is needed only inside the recursive decoding, so it is removed from the event.
        if (jsonObj.containsKey("dType")) {
            jsonObj.remove("dType");
        }
        jsonObj.put("deviceName", deviceName);
        GNSmartLog.d("---getPduDecode-->" + jsonObj.toJSONString());
        return jsonObj;
    }

    /**
     * pudData[0] is the type byte, which the caller has already reduced to dataType. pudData[1..2]
     * is the model code, looked up in the decode table to give the output "type", and the
     * remaining bytes are the value. Returns "" when there are fewer than 3 bytes or the model
     * code is unknown, and callers treat "" as nothing to add.
     */
    private String optPduData(String dataType, byte[] pudData) {
        GNSmartLog.d("dataType-->" + dataType + "---pudData-->" + HexUtil.bytes2HexStr(pudData));
        String value;
        String dType;
        String pModelIdStr;
        TslCache tslcache;
        byte[] pModelIdByte;
        JSONObject jsonObj;

        //根据dataType获取D数据类型值(struct,text,int,bool,byte)
        dType = TslCache.getDType(dataType);

        GNSmartLog.d("dType --->" + dType);
        //PDUdata第2、3字节为模型编码
        if (pudData.length < 3) {
            return "";
        }
        pModelIdByte = new byte[2];
        System.arraycopy(pudData, 1, pModelIdByte, 0, pModelIdByte.length);
        // The two model-code bytes become four hex digits, so 0x01 0x02 gives "0102".
        pModelIdStr = HexUtil.bytes2HexStr(pModelIdByte);
        GNSmartLog.d("pModelId-->" + pModelIdStr);

        tslcache = mPublicModelTable.getmDcodeModelTable().getTslCache(pModelIdStr);
        if (tslcache == null) {
            return "";
        }
        value = tslcache.getIdentifier();
        jsonObj = new JSONObject();
        jsonObj.put("type", value);
        jsonObj.put("dType", dType);

        String childPudData;
        byte[] childPudByte;
        byte[] remainingByte;
        byte[] valueByte;
        int remainingLength;
        int childvalue;
        String childDataType;
        String realData;
        int index;

        //PDUdata去掉前三位之后的数据作为D数值
        switch (dType) {
            case "bool":
                index = 3;
                remainingByte = new byte[pudData.length - index];
                System.arraycopy(pudData, 3, remainingByte, 0, remainingByte.length);

                // All value bytes are read as one hexadecimal number, so a single byte 0x01 gives
                // 1.
                jsonObj.put("value", Integer.parseInt(HexUtil.bytes2HexStr(remainingByte), 16));
                GNSmartLog.d(GNSmartLog.d(HexUtil.bytes2HexStr(remainingByte)) + "---bool->" + jsonObj.toJSONString());
                break;
            case "int":
                index = 3;

                remainingByte = new byte[pudData.length - index];
                System.arraycopy(pudData, 3, remainingByte, 0, remainingByte.length);
                GNSmartLog.e("int decode-->" + HexUtil.bytes2HexStr(remainingByte));

                valueByte = new byte[2];
                System.arraycopy(pudData, 1, valueByte, 0, valueByte.length);
                // The value bytes are converted by DataUtils.byte2Bint.
                jsonObj.put("value", DataUtils.byte2Bint(remainingByte));

                GNSmartLog.d(GNSmartLog.d(HexUtil.bytes2HexStr(remainingByte)) + "--int-->" + jsonObj.toJSONString());
                break;
            case "byte":
            // Text is returned as hex of its bytes, not decoded into characters, and an absent
            // value gives "".
            case "text":
                index = 3;
                remainingByte = new byte[pudData.length - index];
                if (remainingByte.length == 0) {
                    jsonObj.put("value", "");
                } else {
                    System.arraycopy(pudData, 3, remainingByte, 0, remainingByte.length);
                    jsonObj.put("value", HexUtil.bytes2HexStr(remainingByte));
                }
                GNSmartLog.d("byte-->" + jsonObj.toJSONString());
                break;
            case "struct":
                index = 3;

                // Children are packed one after another, each as a length byte C followed by C
                // bytes of its own type byte, model code and value. Each step consumes C+1 bytes,
                // so a child 04 41 00 07 01 uses 5 bytes and decodes with type bits "000001" and
                // model "0007". The loop stops when fewer than 2 bytes remain or a length runs
                // past the end.
                remainingLength = pudData.length - index;
                JSONObject structObj = new JSONObject();
                while (remainingLength > 0) {
                    valueByte = new byte[remainingLength];
                    System.arraycopy(pudData, index, valueByte, 0, valueByte.length);
                    if (valueByte.length < 2) {
                        break;
                    }
                    childvalue = valueByte[0] & 0xff;
                    if (childvalue + 1 > valueByte.length) {
                        break;
                    }
                    childDataType = Integer.toBinaryString(valueByte[1] & 0xff);
                    realData = String.format("%8s", childDataType).replace(' ', '0');
                    childPudByte = new byte[childvalue];
                    System.arraycopy(valueByte, 1, childPudByte, 0, childPudByte.length);
                    remainingLength = remainingLength - childvalue - 1;
                    //记录截取到第几位字节了
                    index = index + childvalue + 1;
                    //递归解析子数据
                    childPudData = optPduData(realData.substring(2), childPudByte);
                    if (childPudData.length() > 0) {
                        JSONObject subJsonObject = JSON.parseObject(childPudData);
                        // Children are keyed by their identifier, so a repeated identifier keeps
                        // the last value.
                        structObj.put(subJsonObject.getString("type"), subJsonObject.get("value"));
                    }
                }
                jsonObj.put("value", structObj);
                GNSmartLog.d("struct->" + jsonObj.toJSONString());

                break;
            case "array":
                index = 3;
                // Elements use the same length-prefixed layout as struct children, but they are
                // appended in order and their identifiers are ignored.
                remainingLength = pudData.length - index;
                JSONArray jsonArr = new JSONArray();
                while (remainingLength > 0) {
                    valueByte = new byte[remainingLength];
                    System.arraycopy(pudData, index, valueByte, 0, valueByte.length);
                    if (valueByte.length < 2) {
                        break;
                    }

                    childvalue = valueByte[0] & 0xff;
                    if (childvalue + 1 > valueByte.length) {
                        break;
                    }
                    childDataType = Integer.toBinaryString(valueByte[1] & 0xff);
                    realData = String.format("%8s", childDataType).replace(' ', '0');
                    childPudByte = new byte[childvalue];
                    System.arraycopy(valueByte, 1, childPudByte, 0, childPudByte.length);
                    remainingLength = remainingLength - childvalue - 1;
                    //记录截取到第几位字节了
                    index = index + childvalue + 1;

                    //递归解析子数据
                    childPudData = optPduData(realData.substring(2), childPudByte);
                    if (childPudData.length() > 0) {
                        JSONObject subJsonObject = JSON.parseObject(childPudData);

                        // Struct elements are added as objects. Every other element is added
                        // through getString, so numbers become their text.
                        if (subJsonObject.getString("dType").equals("struct")) {
                            jsonArr.add(subJsonObject.getJSONObject("value"));
                        } else {
                            jsonArr.add(subJsonObject.getString("value"));
                        }
                    }
                }
                jsonObj.put("value", jsonArr);
                GNSmartLog.d("struct->" + jsonObj.toJSONString());
                break;

        }
        // For a dType not listed above, only "type" and "dType" are returned, without a "value".
        return jsonObj.toJSONString();
    }

    private void getTslByPkey(final String tslcachekey, String pkey) {
    }


    //发送LANBT_MESSAGE事件
    private void sendTransMisson(WritableMap data) {
        // Status and notify events share the "LANBT_MESSAGE" name, so JavaScript tells them apart
        // by the "key" field inside the JSON string in "data".
        this.mContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("LANBT_MESSAGE", data);
    }

    //数据发送，这里两个参数，一个TAG，一个发送的参数VALUE
    private void sendTransMissonByMsg(String eventName, WritableMap data) {
        // Unlike sendTransMisson, the map passed here is emitted as-is, so fields such as "data"
        // and "mac" are plain entries rather than an embedded JSON string.
        this.mContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, data);
    }

}
