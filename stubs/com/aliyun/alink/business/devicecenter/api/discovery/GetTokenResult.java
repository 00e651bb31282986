// Stand-in for the Aliyun device center, com.aliyun.alink.business.devicecenter (not served): Wi-Fi device provisioning. There is no device radio here, so no device ever answers.
package com.aliyun.alink.business.devicecenter.api.discovery;

public class GetTokenResult {
    public String token;
}
