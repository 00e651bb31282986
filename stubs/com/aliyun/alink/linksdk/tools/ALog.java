// Stand-in for the Aliyun IoT link SDK, com.aliyun.alink.linksdk (not served): the vendor's device/cloud channel, answered in process.
package com.aliyun.alink.linksdk.tools;

public class ALog {
    public static void setLevel(byte level) {
    }
}
