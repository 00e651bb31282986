// Stand-in for the Aliyun IoT thing-model SDK, com.aliyun.alink.linksdk.tmp (not served): device calls go to the in-process IoT cloud stand-in.
package com.aliyun.alink.linksdk.tmp.listener;

import com.aliyun.alink.linksdk.tmp.api.OutputParams;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;

public interface IDevListener {
    void onSuccess(Object tag, OutputParams params);

    void onFail(Object tag, ErrorInfo error);
}
