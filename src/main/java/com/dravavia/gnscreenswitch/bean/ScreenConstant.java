/*
 * Holds the int command codes of the screen-switch message set, each with a Chinese note; several
 * form request and reply pairs where the reply is one higher, as 0x0010/0x0011, 0x000D/0x000E and
 * 0x0030/0x0031.
 */
package com.dravavia.gnscreenswitch.bean;

public class ScreenConstant {
    public static final int REQUEST_VIEW_LIST = 0x0010;//获取场景列表
    public static final int ACK_VIEW_LIST = 0x0011;//获取场景列表

    public static final int SETWIFISTATUS = 0x000C;/*配网状态*/
    public static final int GETCHANGE = 0x000D;/*获取配网数据完成*/
    public static final int ACKCHANGE = 0x000E;/*配网成功后应答*/
    public static final int ADDMAINDEVICE = 0x0021;/*添至设备至主设备，开始设置情景*/
    public static final int CONFIGDEVICENOTIFY = 0x0022;/* 是否再设置数据Notify */
    public static final int CONFIGNAME = 0x0023;/* 设置配置桶名称 */
    public static final int CONFIGICONID = 0x0024;/* 设置配置桶对应图标Id */
    /**
     * Declared out of numeric order: 0x0020 is listed after CONFIGICONID's 0x0024 yet is the
     * lowest of the 0x002x codes; all twenty codes in this class are distinct.
     */
    public static final int GETMAINCOUNT = 0x0020;/*获取主设备数量*/
    public static final int ADDSCENE = 0x0025;/*配置场景*/
    public static final int CONFIGSCENE = 0x0026;/*配置场景属性*/
    public static final int DELETESCENE = 0x0027;/*删除场景*/
    public static final int HEADSCENE = 0x0028;/*配网成功后表头*/
    public static final int CONFIGHOMEINFO = 0x0029;/*配置场景*/
    public static final int CONFIG_DEVICE_NAME = 0x002A;/*场景设备名name配置*/
    public static final int CONFIG_ELEMENT_ID = 0x002B;/*场景设备ElementId配置*/
    public static final int ACKCONFIG = 0x002F;/*配置应答*/
    public static final int GETVER = 0x0030;/*获取版本信息命令*/
    public static final int ACKVER = 0x0031;/*版本信息应答*/

}
