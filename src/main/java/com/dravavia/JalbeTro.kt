/*
 * JalbeTro is one global builder that collects settings through chained setters, each of which
 * stores a value and returns the object. create must run before finish, because app is lateinit
 * and finish passes it to every SDK init. finish checks that the required strings are non-empty
 * and throws an Exception on the first empty one. It then builds BleSdkConfig, MelsaRel.Option and
 * GnBle.BleOption, logs every field by reflection, and initialises GnBle, MelsaRel and BleLibSDK
 * in that order. Values live in the object, so they persist between calls and across repeated
 * finish calls.
 */
package com.dravavia

import android.app.Application
import cn.com.dravavia.gnblelib.ble.BleLibSDK
import cn.com.dravavia.gnblelib.ble.BleSdkConfig
import cn.com.dravavia.gnblelib.http.IHttp
import cn.com.dravavia.utils.log.GNSmartLog
import com.dravavia.bluetooth.GnBle
import com.dravavia.mesh.MelsaRel

object JalbeTro {
    /**
     * Reading this in finish before create has run throws UninitializedPropertyAccessException.
     */
    private lateinit var app: Application;
    /**
     * finish does not check this for null, so BleSdkConfig.setIHttp can receive null.
     */
    private var iHttp: IHttp? = null
    private var openLog: Boolean = false
    /**
     * baseUrl is sent to both BleSdkConfig and MelsaRel.Option, but it is not among the values
     * finish requires.
     */
    private var baseUrl: String = ""
    /**
     * An empty string here means "not set". finish throws for each string field from confirmDevice
     * through ivIndexPath that is still empty, except baseUrl and meshAttrType.
     */
    private var confirmDevice: String = ""
    private var confirmFastDevice: String = ""
    private var confirmProvisioner: String = ""
    private var unicastAddress: String = ""
    private var networks: String = ""
    private var provisionerSeq: String = ""
    private var provisionerUnicastAddress: String = ""
    private var env: String = ""
    private var meshAttrType: String = ""
    private var confirmRandomUrl: String = ""
    private var confirmDeviceUrl: String = ""
    private var bindDeviceUrl: String = ""
    private var uploadDeviceVersion: String = ""
    private var deviceCache: String = ""
    private var otaDifferential: String = ""
    private var appConfigUrl: String = ""
    private var ivIndexPath: String = ""

    /**
     * Both the event name and the event key default to the same string. Only MelsaRel.Option
     * receives them.
     */
    private var meshEventName: String = "LANMESH_MESSAGE"
    private var meshEventKey: String = "LANMESH_MESSAGE"

    /**
     * This default is used unless setScanTimeout is called. It goes to MelsaRel.Option without a
     * range check.
     */
    private var scanTimeout: Long = 20000


    /**
     * scanInterval has no setter, so MelsaRel.Option always receives 500.
     */
    private  var  scanInterval: Long = 500;
    /**
     * setProvisionTimeout overrides this default, and the value goes only to MelsaRel.Option.
     */
    private  var  provisionTimeout: Long = 30000;




    /** -----------------------以下是 [BleOption] 配置信息 ----------------------*/

    private var otaLog: Boolean = true
    /**
     * Passed to GnBle.BleOption without a range check, so zero or a negative count is forwarded as
     * given.
     */
    private var retryTimes: Int = 3
    private var checkCache: Boolean = true
    /**
     * The scan and GATT connect timeouts go only to GnBle.BleOption.
     */
    private var connectScanTimeOut: Long = 30000L
    private var connectGattTimeOut: Long = 10_000L





    /**
     * The BLE event name and key are separate from the mesh event name and key above. Only
     * GnBle.BleOption receives them.
     */
    private var bleEventName: String = "BleBtModel";
    private var bleEventKey: String = "BleBtModel";



    /**
     * This must be called before finish. Calling it again replaces the stored Application for
     * later finish calls.
     */
    fun create(app: android.app.Application): JalbeTro {
        JalbeTro.app = app
        return this
    }
    fun setOpenLog(openLog:Boolean): JalbeTro {
        JalbeTro.openLog = openLog
        return this
    }

    fun setIvIndexPath(path: String): JalbeTro {
        JalbeTro.ivIndexPath = path
        return this
    }





    fun setAppConfigUrl(path: String):JalbeTro {
        JalbeTro.appConfigUrl = path
        return this
    }


    fun setConfirmFastDevice(path: String):JalbeTro {
        JalbeTro.confirmFastDevice = path
        return this
    }




    /**
     * Of all the URL setters, this is the only one whose value finish does not require to be
     * non-empty.
     */
    fun setBaseUrl(baseUrl: String):JalbeTro {
        JalbeTro.baseUrl = baseUrl
        return this
    }
    fun setConfirmDevice(confirmDevice: String):JalbeTro {
        JalbeTro.confirmDevice = confirmDevice
        return this
    }
    fun setConfirmProvisioner(confirmProvisioner: String):JalbeTro {
        JalbeTro.confirmProvisioner = confirmProvisioner
        return this
    }
    fun setUnicastAddress(unicastAddress: String):JalbeTro {
        JalbeTro.unicastAddress = unicastAddress
        return this
    }

    /**
     * No validation is done here, so zero or negative values reach MelsaRel.Option unchanged.
     */
    fun setScanTimeout(scanTimeout: Long): JalbeTro {
        JalbeTro.scanTimeout = scanTimeout
        return  this
    }



    fun setNetworks(networks: String):JalbeTro {
        JalbeTro.networks = networks
        return this
    }

    fun setMeshAttrType(meshAttrType: String):JalbeTro {
        JalbeTro.meshAttrType = meshAttrType
        return this
    }


    fun setProvisionerSeq(provisionerSeq: String):JalbeTro {
        JalbeTro.provisionerSeq = provisionerSeq
        return this
    }
    fun setProvisionerUnicastAddress(provisionerUnicastAddress: String):JalbeTro {
        JalbeTro.provisionerUnicastAddress = provisionerUnicastAddress
        return this
    }

    fun setIHttp(iHttp: IHttp):JalbeTro {
        JalbeTro.iHttp = iHttp
        return this
    }

    fun setEnv(env: String):JalbeTro {
        JalbeTro.env = env
        return this
    }

    fun setConfirmRandomUrl(confirmRandomUrl: String):JalbeTro {
        JalbeTro.confirmRandomUrl = confirmRandomUrl
        return this
    }

    fun setConfirmDeviceUrl(confirmDeviceUrl: String):JalbeTro {
        JalbeTro.confirmDeviceUrl = confirmDeviceUrl
        return this
    }

    fun setBindDeviceUrl(bindDeviceUrl: String):JalbeTro {
        JalbeTro.bindDeviceUrl = bindDeviceUrl
        return this
    }

    fun  setUploadDeviceVersion(value: String): JalbeTro {
        JalbeTro.uploadDeviceVersion = value
        return this
    }

    fun setDeviceCache(value: String): JalbeTro {
        // The bare name refers to the same object field as the JalbeTro.x form used by the other
        // setters.
        deviceCache = value
        return this
    }

    fun setOtaDifferential(otaDifferential: String):JalbeTro {
        JalbeTro.otaDifferential = otaDifferential
        return this
    }


    fun setBleEventName(bleEventName: String):JalbeTro {
        JalbeTro.bleEventName = bleEventName
        return this
    }
    fun setBleEventKey(bleEventKey: String):JalbeTro {
        JalbeTro.bleEventKey = bleEventKey
        return this
    }



    fun setMeshEventName(eventName: String): JalbeTro {
        meshEventName = eventName
        return  this
    }

    fun setMeshEventKey(eventKey: String): JalbeTro {
        meshEventKey = eventKey
        return  this
    }



    /**
     * [otaLog] 是否开启OTA日志打印
     * */
    fun setOtaLog(otaLog: Boolean): JalbeTro {
        JalbeTro.otaLog = otaLog
        return this
    }

    /**
     * The setter name differs from the field it writes, retryTimes, which becomes the third
     * argument of GnBle.BleOption.
     */
    fun setConnectRetryTimes(retryTimes: Int): JalbeTro  {
        JalbeTro.retryTimes = retryTimes
        return this
    }

    /**
     * [checkCache] 是否检查缓存有该卡通用节点则直接添加节点
     * */
    fun setConnectCheckCache(checkCache: Boolean): JalbeTro  {
        JalbeTro.checkCache = checkCache
        return this
    }


    /**
     * 添加通用节点使用的目标设备扫描超时时间
     */
    fun setConnectScanTimeOut(connectScanTimeOut: Long): JalbeTro {
        // Inside an object, this is JalbeTro itself, so this is the same as the JalbeTro.x
        // form used by the other setters.
        this.connectScanTimeOut = connectScanTimeOut
        return this
    }


    fun setConnectGattTimeOut(connectGattTimeOut:  Long): JalbeTro {
        this.connectGattTimeOut = connectGattTimeOut
        return this
    }


    fun setProvisionTimeout(provisionTimeout: Long): JalbeTro {
        this.provisionTimeout = provisionTimeout
        return this
    }


    /**
     * Nothing is initialised until every check passes. If any check throws, no SDK init runs.
     */
    fun finish() {


        // The checks run in a fixed order, so when several values are missing only the first one
        // in this sequence is named in the exception.
        if (confirmDevice.isEmpty()){
            throw Exception("参数 confirmDevice 为空,请检查配置");
        }
        if (confirmFastDevice.isEmpty()){
            throw Exception("参数 confirmFastDevice 为空,请检查配置");
        }
        if (confirmProvisioner.isEmpty()){
            throw Exception("参数 confirmProvisioner 为空,请检查配置");
        }
        if (unicastAddress.isEmpty()){
            throw Exception("参数 unicastAddress 为空,请检查配置");
        }
        if (networks.isEmpty()){
            throw Exception("参数 networks 为空,请检查配置");
        }
        if (provisionerSeq.isEmpty()){
            throw Exception("参数 provisionerSeq 为空,请检查配置");
        }
        if (provisionerUnicastAddress.isEmpty()){
            throw Exception("参数 provisionerUnicastAddress 为空,请检查配置");
        }
        if (env.isEmpty()){
            throw Exception("参数 env 为空,请检查配置");
        }
        if (confirmRandomUrl.isEmpty()){
            throw Exception("参数 confirmRandomUrl 为空,请检查配置");
        }
        if (confirmDeviceUrl.isEmpty()){
            throw Exception("参数 confirmDeviceUrl 为空,请检查配置");
        }
        if (bindDeviceUrl.isEmpty()){
            throw Exception("参数 bindDeviceUrl 为空,请检查配置");
        }
        if (uploadDeviceVersion.isEmpty()) {
            throw Exception("参数 uploadDeviceVersion 为空,请检查配置");
        }

        if (deviceCache.isEmpty()) {
            throw Exception("参数 deviceCache 为空,请检查配置");
        }


        if (otaDifferential.isEmpty()){
            throw Exception("参数 otaDifferential 为空,请检查配置");
        }
        if (appConfigUrl.isEmpty()){
            throw Exception("参数 appConfigUrl 为空,请检查配置");
        }
        if (ivIndexPath.isEmpty()) {
            throw Exception("参数 ivIndexPath 为空,请检查配置");
        }



        // BleSdkConfig receives only a subset of the settings. The confirm, unicast, network and
        // provisioner values go only into MelsaRel.Option.
        val bleSdkConfig: BleSdkConfig = BleSdkConfig()
        bleSdkConfig.setIsOpenLog(openLog)
        bleSdkConfig.setBaseUrl(baseUrl)
        bleSdkConfig.setIHttp(iHttp)
        bleSdkConfig.setEnv(env)
        bleSdkConfig.setConfirmRandomUrl(confirmRandomUrl)
        bleSdkConfig.setConfirmDeviceUrl(confirmDeviceUrl)
        bleSdkConfig.setBindDeviceUrl(bindDeviceUrl)
        bleSdkConfig.setOtaDifferential(otaDifferential)
        bleSdkConfig.setAppConfigUrl(appConfigUrl)


        // Arguments are positional and most are Strings, so their order must match the
        // MelsaRel.Option constructor; swapping two of them would still compile.
        val meshOption :MelsaRel.Option = MelsaRel.Option(
            openLog,
            baseUrl,
            confirmDevice,
            confirmFastDevice,
            confirmProvisioner,
            unicastAddress,
            networks,
            appConfigUrl,
            provisionerSeq,
            provisionerUnicastAddress,
            scanTimeout,
            scanInterval,
            provisionTimeout,
            meshEventName,
            meshEventKey,
            ivIndexPath,
            bindDeviceUrl,
            uploadDeviceVersion,
            deviceCache
        );



        // Argument order must match the GnBle.BleOption constructor. The Long timeouts and the
        // Boolean flags could each be swapped with one another without a compile error.
        val bleOption = GnBle.BleOption(
            openLog,
            otaLog,
            retryTimes,
            checkCache,
            connectScanTimeOut,
            connectGattTimeOut,
            bleEventName,
            bleEventKey
        )


        var data: String = ""
        // The reflection reads every field declared on this object, private ones included, which
        // is why isAccessible is set before get.
        var declaredFields = this::class.java.declaredFields

        for (declaredField in declaredFields) {
            declaredField.isAccessible = true
            // Each field becomes a "name:value" line, with the value produced by its toString, so
            // iHttp and every stored URL appear in the log text.
            data = "${data}${declaredField.name}:${declaredField.get(this)}\n"
        }

        // trimIndent removes the common leading whitespace of the template, so the block is logged
        // without the source indentation.
        GNSmartLog.d("""
            -----------------------------------------------------------
            初始化GnSDK:
            $data
            -----------------------------------------------------------
        """.trimIndent())


        /*  初始化SDK  */
        GnBle.init(app, bleOption)
        // MelsaRel and BleLibSDK are initialised only after GnBle.init returns. An exception from
        // an earlier init leaves the later SDKs uninitialised.
        MelsaRel.init(app, meshOption)
        BleLibSDK.init(app, bleSdkConfig)
    }

    /**
     * Returns a fixed 100 that no setter can change. Being internal, it is visible only within
     * this module.
     */
    internal fun getConnectMinInterval(): Long {
        return 100L
    }


}
