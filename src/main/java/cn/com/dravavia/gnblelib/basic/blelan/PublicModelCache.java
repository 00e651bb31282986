/*
 * Builds two fixed lookup tables of device model entries when constructed: one keyed by identifier
 * name and one keyed by a four-hex-digit model code. Each entry carries its identifier, model
 * code, a data type name and the access mode "rw". Callers fetch either table through its getter
 * and look entries up with ModelTable.getTslCache, so a name can be turned into its code and type,
 * or a received code back into a name and type. The two tables are filled by separate calls, so an
 * entry in one is a different object from its counterpart in the other, and their fields are set
 * independently.
 */
package cn.com.dravavia.gnblelib.basic.blelan;

import cn.com.dravavia.gnblelib.basic.blelan.model.DataType;
import cn.com.dravavia.gnblelib.basic.blelan.model.ModelTable;
import cn.com.dravavia.gnblelib.basic.blelan.model.TslCache;

/**
 * @Description 建模数据
 */
public class PublicModelCache {
    /**
     * 按标识符查找的模型表
     */
    private ModelTable mEcodeModelTable = new ModelTable();
    /**
     * 按模型编码查找的模型表
     */
    private ModelTable mDcodeModelTable = new ModelTable();

    /**
     * Both tables are complete once the constructor returns, and nothing else in this class adds
     * to them, so a getter never sees a partly filled table.
     */
    public PublicModelCache() {
        initEcodeCache();
        initDcodeCache();
    }

    /**
     * Returns the live table, not a copy, so an addTable call made by a caller changes what every
     * later lookup through this cache sees; the same holds for the code-keyed getter below.
     */
    public ModelTable getmEcodeModelTable() {
        return mEcodeModelTable;
    }

    public ModelTable getmDcodeModelTable() {
        return mDcodeModelTable;
    }

    /**
     * 以标识符为键的指令
     */
    private void initEcodeCache() {
        // Keys must match the identifier a caller passes to getTslCache exactly, because HashMap
        // lookup is case-sensitive: "PowerSwitch" and "powerswitch" are different keys.
        mEcodeModelTable.addTable("getGWMacPid", getTslCache("getGWMacPid", "6007", "struct"));
        mEcodeModelTable.addTable("IsDeviceAdded", getTslCache("IsDeviceAdded", "6008", "array"));

        mEcodeModelTable.addTable("permitSubDev", getTslCache("permitSubDev", "6001", "struct"));
        mEcodeModelTable.addTable("permitSubDevWithPk", getTslCache("permitSubDevWithPk", "6003", "struct"));

        // The switches are added from channel 3 down to the base switch, but a HashMap keeps no
        // insertion order, so this ordering has no effect on lookups.
        mEcodeModelTable.addTable("PowerSwitch_3", getTslCache("PowerSwitch_3", "1003", "bool"));
        mEcodeModelTable.addTable("PowerSwitch_2", getTslCache("PowerSwitch_2", "1002", "bool"));
        mEcodeModelTable.addTable("PowerSwitch_1", getTslCache("PowerSwitch_1", "1001", "bool"));
        mEcodeModelTable.addTable("PowerSwitch", getTslCache("PowerSwitch", "1000", "bool"));

        mEcodeModelTable.addTable("Online", getTslCache("Online", "5FFF", "bool"));

        //*************************子设备建模拿到的属性 开始**************
        mEcodeModelTable.addTable("productId", getTslCache("productId", "0003", "int"));
        // The type "byte" is encoded by TslCache.getEType as 001010, the same six bits it gives
        // "hex".
        mEcodeModelTable.addTable("deviceName", getTslCache("deviceName", "0004", "byte"));
        mEcodeModelTable.addTable("MultiModels", getTslCache("MultiModels", "000C", "array"));
        mEcodeModelTable.addTable("ArrayItem", getTslCache("ArrayItem", "0009", "struct"));
        mEcodeModelTable.addTable("status", getTslCache("status", "1024", "bool"));
        mEcodeModelTable.addTable("PropCode", getTslCache("PropCode", "000A", "int"));
        //*************************子设备建模拿到的属性 结束**************
        mEcodeModelTable.addTable("setWiFiPwd", getTslCache("setWiFiPwd", "600A", "struct"));
        mEcodeModelTable.addTable("WiFi_ssid", getTslCache("WiFi_ssid", "1027", "text"));
        mEcodeModelTable.addTable("WiFi_pwd", getTslCache("WiFi_pwd", "1028", "text"));
        mEcodeModelTable.addTable("light", getTslCache("light", "1006", "bool"));
        mEcodeModelTable.addTable("memory", getTslCache("memory", "1007", "bool"));
        //************************************1路/2路/3路/4路 开始*************************************************
        mEcodeModelTable.addTable("getMultiControlSwitches", getTslCache("getMultiControlSwitches", "6009", "struct"));
        mEcodeModelTable.addTable("getSyncSubDev", getTslCache("getSyncSubDev", "6101", "struct"));
        mEcodeModelTable.addTable("DeleteDev", getTslCache("DeleteDev", "6005", "struct"));

        // setmEChildType returns the same TslCache, which lets the child type be set inline. Only
        // these two identifier-keyed entries carry a child type. Their code-keyed counterparts in
        // initDcodeCache leave it null and are typed "array" rather than "struct".
        mEcodeModelTable.addTable("getWLBind", getTslCache("getWLBind", "600B", "struct").setmEChildType("hex"));
        mEcodeModelTable.addTable("setWLBindSuccess", getTslCache("setWLBindSuccess", "600C", "struct").setmEChildType("hex"));

        mEcodeModelTable.addTable("getLoadStatus", getTslCache("getLoadStatus", "600D", "struct"));
        //***********************************************分割线********************************************
        //100C Bound_Devices
        mEcodeModelTable.addTable("Bound_Devices", getTslCache("Bound_Devices", "100C", "array"));
        //100D Bound_Devices_P1
        mEcodeModelTable.addTable("Bound_Devices_P1", getTslCache("Bound_Devices_P1", "100D", "array"));
        //100E Bound_Devices_P2
        mEcodeModelTable.addTable("Bound_Devices_P2", getTslCache("Bound_Devices_P2", "100E", "array"));
        //100F Bound_Devices_P3
        mEcodeModelTable.addTable("Bound_Devices_P3", getTslCache("Bound_Devices_P3", "100F", "array"));
        //1010 Bound_Devices_P4
        mEcodeModelTable.addTable("Bound_Devices_P4", getTslCache("Bound_Devices_P4", "1010", "array"));
        //1011 Bound_Devices_P5
        mEcodeModelTable.addTable("Bound_Devices_P5", getTslCache("Bound_Devices_P5", "1011", "array"));
        //1012 Bound_Devices_P6
        mEcodeModelTable.addTable("Bound_Devices_P6", getTslCache("Bound_Devices_P6", "1012", "array"));
        //1013 Bound_Devices_P7
        mEcodeModelTable.addTable("Bound_Devices_P7", getTslCache("Bound_Devices_P7", "1013", "array"));
        //1014 Bound_Devices_P8
        mEcodeModelTable.addTable("Bound_Devices_P8", getTslCache("Bound_Devices_P8", "1014", "array"));
        //***********************************************分割线********************************************

        mEcodeModelTable.addTable("LoadStatus_1", getTslCache("LoadStatus_1", "5001", "bool"));
        mEcodeModelTable.addTable("LoadStatus_2", getTslCache("LoadStatus_2", "5002", "bool"));
        mEcodeModelTable.addTable("LoadStatus_3", getTslCache("LoadStatus_3", "5003", "bool"));
        //************************************1路/2路/3路/4路 结束*************************************************
    }


    /**
     * Mirrors initEcodeCache with the model code as the key, so a received code can be turned back
     * into its identifier and type; a code with no entry here makes getTslCache return null. Types
     * are set independently of the identifier table: 6001, 6101, 600B and 600C are "array" here
     * but "struct" there.
     */
    private void initDcodeCache() {
        mDcodeModelTable.addTable("6007", getTslCache("getGWMacPid", "6007", "struct"));
        mDcodeModelTable.addTable("6008", getTslCache("IsDeviceAdded", "6008", "array"));

        mDcodeModelTable.addTable("6001", getTslCache("permitSubDev", "6001", "array"));
        mDcodeModelTable.addTable("6003", getTslCache("permitSubDevWithPk", "6003", "struct"));

        // Each key must equal the model code stored inside its entry, so that a lookup by code
        // yields an entry whose getModelCode returns that same string.
        mDcodeModelTable.addTable("1001", getTslCache("PowerSwitch_1", "1001", "bool"));
        mDcodeModelTable.addTable("1002", getTslCache("PowerSwitch_2", "1002", "bool"));
        mDcodeModelTable.addTable("1003", getTslCache("PowerSwitch_3", "1003", "bool"));
        mDcodeModelTable.addTable("1000", getTslCache("PowerSwitch", "1000", "bool"));

        mDcodeModelTable.addTable("5FFF", getTslCache("Online", "5FFF", "bool"));

        //*************************子设备建模拿到的属性 开始**************
        mDcodeModelTable.addTable("0003", getTslCache("productId", "0003", "int"));
        mDcodeModelTable.addTable("0004", getTslCache("deviceName", "0004", "byte"));
        mDcodeModelTable.addTable("000C", getTslCache("MultiModels", "000C", "array"));
        mDcodeModelTable.addTable("0009", getTslCache("ArrayItem", "0009", "struct"));
        mDcodeModelTable.addTable("1024", getTslCache("status", "1024", "bool"));
        mDcodeModelTable.addTable("000A", getTslCache("PropCode", "000A", "int"));
        //*************************子设备建模拿到的属性 结束**************
        mDcodeModelTable.addTable("600A", getTslCache("setWiFiPwd", "600A", "struct"));

        mDcodeModelTable.addTable("600B", getTslCache("getWLBind", "600B", "array"));
        mDcodeModelTable.addTable("600C", getTslCache("setWLBindSuccess", "600C", "array"));
        mDcodeModelTable.addTable("600D", getTslCache("getLoadStatus", "600D", "struct"));

        mDcodeModelTable.addTable("1027", getTslCache("WiFi_ssid", "1027", "text"));
        mDcodeModelTable.addTable("1028", getTslCache("WiFi_pwd", "1028", "text"));
        mDcodeModelTable.addTable("1006", getTslCache("light", "1006", "bool"));
        mDcodeModelTable.addTable("1007", getTslCache("memory", "1007", "bool"));

        //************************************1路/2路/3路/4路 开始*************************************************
        mDcodeModelTable.addTable("6009", getTslCache("getMultiControlSwitches", "6009", "struct"));
        mDcodeModelTable.addTable("6101", getTslCache("getSyncSubDev", "6101", "array"));
        mDcodeModelTable.addTable("6005", getTslCache("DeleteDev", "6005", "struct"));

        //100C Bound_Devices
        mDcodeModelTable.addTable("100C", getTslCache("Bound_Devices", "100C", "array"));
        //100D Bound_Devices_P1
        mDcodeModelTable.addTable("100D", getTslCache("Bound_Devices_P1", "100D", "array"));
        //100E Bound_Devices_P2
        mDcodeModelTable.addTable("100E", getTslCache("Bound_Devices_P2", "100E", "array"));
        //100F Bound_Devices_P3
        mDcodeModelTable.addTable("100F", getTslCache("Bound_Devices_P3", "100F", "array"));
        //1010 Bound_Devices_P4
        mDcodeModelTable.addTable("1010", getTslCache("Bound_Devices_P4", "1010", "array"));
        //1011 Bound_Devices_P5
        mDcodeModelTable.addTable("1011", getTslCache("Bound_Devices_P5", "1011", "array"));
        //1012 Bound_Devices_P6
        mDcodeModelTable.addTable("1012", getTslCache("Bound_Devices_P6", "1012", "array"));
        //1013 Bound_Devices_P7
        mDcodeModelTable.addTable("1013", getTslCache("Bound_Devices_P7", "1013", "array"));
        //1014 Bound_Devices_P8
        mDcodeModelTable.addTable("1014", getTslCache("Bound_Devices_P8", "1014", "array"));

        // Every key in this table must be unique, because addTable is a plain map put and a
        // repeated code would silently replace the earlier entry.
        mDcodeModelTable.addTable("5001", getTslCache("LoadStatus_1", "5001", "bool"));
        mDcodeModelTable.addTable("5002", getTslCache("LoadStatus_2", "5002", "bool"));
        mDcodeModelTable.addTable("5003", getTslCache("LoadStatus_3", "5003", "bool"));
        //************************************1路/2路/3路/4路 结束*************************************************
    }


    /**
     * Every entry gets access mode "rw", which TslCache.getCmd does not match and so turns into
     * the default "11". The type name is wrapped in a new DataType and read back lowercased by
     * TslCache.getDataType. A fresh object is made on each call, so no entry is shared between the
     * two tables.
     */
    private TslCache getTslCache(String identifier, String modelCode, String dataType) {
        TslCache tslCache = new TslCache();
        tslCache.setAccessMode("rw");
        tslCache.setIdentifier(identifier);
        tslCache.setModelCode(modelCode);

        DataType type = new DataType();
        type.setType(dataType);
        tslCache.setDataType(type);
        return tslCache;
    }
}
