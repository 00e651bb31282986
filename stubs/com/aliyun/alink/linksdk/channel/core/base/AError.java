// Stand-in for the Aliyun IoT link SDK, com.aliyun.alink.linksdk (not served): the vendor's device/cloud channel, answered in process.
package com.aliyun.alink.linksdk.channel.core.base;

public class AError extends com.aliyun.alink.linksdk.tools.AError {
    public AError(int code, String msg) {
        super(code, msg);
    }
}
