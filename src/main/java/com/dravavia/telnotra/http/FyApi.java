/*
 * Pairs each cloud API path with the API version its request carries; callers read both through
 * the getters when building a request. Versions differ per API, e.g. BIND_DEVICE uses 1.0.8 while
 * SET_PROPERTIES uses 1.0.2. Path and version should therefore come from the same constant. All
 * the share-related entries use 1.0.7 and the OTA entries use 1.0.2.
 */
package com.dravavia.telnotra.http;

/**
 * The FeiYan (Aliyun IoT living platform) cloud APIs the app calls: path and API version.
 */
public enum FyApi {
    BIND_DEVICE("/awss/token/user/bind", "1.0.8"),
    UNBIND_DEVICE("/uc/unbindAccountAndDev", "1.0.2"),
    SET_PROPERTIES("/thing/properties/set", "1.0.2"),
    GET_PROPERTIES("/thing/properties/get", "1.0.2"),
    INVOKE_SERVICES("/thing/service/invoke", "1.0.2"),
    SHARE_DEVICES("/uc/shareDevicesAndScenes", "1.0.8"),
    USER_QUERY("/account/queryIdentityByMobile", "1.0.4"),
    LIST_BINDING_BY_DEV("/uc/listBindingByDev", "1.0.2"),
    UNBIND_BY_MANAGER("/uc/unbindByManager", "1.0.2"),
    SHARE_CANCEL("/uc/cancelShare", "1.0.7"),
    SHARE_CONFIRM("/uc/confirmShare", "1.0.7"),
    SHARE_GET_SHARE_DEVICES_LIST("/uc/listShareDevices", "1.0.7"),
    SHARE_GET_NOTICE_LIST("/uc/getShareNoticeList", "1.0.7"),
    OTA_GET_FIRMWARE("/thing/ota/info/queryByUser", "1.0.2"),
    OTA_START("/thing/ota/batchUpgradeByUser", "1.0.2"),
    OTA_GET_PROGRESS("/thing/ota/progress/getByUser", "1.0.2"),
    OTA_CANCEL("/thing/ota/cancelByUser", "1.0.2"),
    TOKEN_CHECK("/awss/token/check", "1.0.9");

    private final String path;
    private final String version;

    FyApi(String path, String version) {
        this.path = path;
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public String getVersion() {
        return version;
    }
}
