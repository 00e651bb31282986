// Stand-in for the Aliyun IoT thing-model SDK, com.aliyun.alink.linksdk.tmp (not served): device calls go to the in-process IoT cloud stand-in.
package com.aliyun.alink.linksdk.tmp.extbone;

import org.json.JSONObject;

public class BoneSubDeviceService {
    public void notifySubDeviceBinded(JSONObject device, Object callback) {
    }
}
