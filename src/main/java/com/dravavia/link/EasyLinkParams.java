/*
 * Plain public-field holder for link settings with preset defaults, such as runSecond 60000 and
 * sleeptime 50.
 */
package com.dravavia.link;

public class EasyLinkParams
{
  public String ssid = "";
  public String password = "";

  public boolean isSendIP = false;

  public int runSecond = 60000;

  public int sleeptime = 50;

  public String extraData = "";

  public String rc4key = "";

  public boolean isSmallMTU = false;

}
