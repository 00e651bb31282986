/*
 * Settings for one provisioning run read by GnLinkManager.startEasyLink; sleeptime counts seconds.
 */
package com.dravavia.link;

public class GnLinkParams extends EasyLinkParams {
    public String ssid = "";
    public String password = "";
    public int sleeptime = 60;
    public String extraData = "";
    public boolean isSmallMTU = false;
    public String pk = "";

    public int PRODUCTTAG = -1; //配网模式
}
