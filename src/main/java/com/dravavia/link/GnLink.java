/*
 * Broadcasts Wi-Fi settings by encoding a small packet into multicast destination addresses on a
 * background thread. transmitSettings stores the SSID and key and starts a thread that builds the
 * packet once in sendSync, then repeats sendUDPData rounds until stopTransmitting sets the shared
 * static flag. Each round sends one datagram per two packet bytes through a fresh MulticastSocket
 * on wlan0.
 */
package com.dravavia.link;

import com.dravavia.utils.HexUtil;
import com.dravavia.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Random;

public class GnLink {

  private static GnLink instance = null;
  private static boolean stopSending = false;
  private int d_port = 50500;
  private InetSocketAddress sockAddr;
  private static String ip;

  private byte[] ssid;
  private byte[] key;

  private GnLink()
  {
    stopSending = false;
  }

  public static GnLink getInstence()
  {
    if (instance == null) {
      instance = new GnLink();
    }
    return instance;
  }

  /**
   * 在新线程中循环发送组播数据
   *
   * @param bssid   wifi bssid
   */
  public void transmitSettings(byte[] ssid, byte[] key,String bssid , int sleepTime )
  {
    this.ssid = ssid;
    this.key = key;
    LogUtils.d("<===发送组播数据===>");
    new Thread(
            new Runnable()
            {
              public void run()
              { GnLink.stopSending = false;
                // Colons are stripped so the BSSID is a plain hex string for HexUtil.hexStr2Bytes.
                GnLink.this.send(sleepTime,bssid.replace(":",""));
              }
            })
            .start();
  }

  private  void send(int sleepTime,String bssid) {
    try {
      sendSync(sleepTime,bssid);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private  void sendSync(int sleepTime,String bssid) {
    byte PL_MARKER = (byte) 0xC7;
    // Size is key length plus SSID length plus 13 fixed bytes; e.g. an 8-byte key and a 4-byte
    // SSID give 25, and the first byte stores that total cast to a byte.
    byte[] packet2sendData = new byte[1+1+1+this.key.length+1+3+1+this.ssid.length+1+3+1];

    byte[] prefix = new byte[3];
    new Random().nextBytes(prefix);

    // Only the first three bytes of the decoded BSSID are sent, so it needs at least six hex
    // digits.
    byte[] mMac = HexUtil.hexStr2Bytes(bssid);

    int indexSsid =0;
    int indexKey =0;
    int indexOnly =0;
    int indexPack = 0;
    int indexBssid = 0;
    indexPack =0;
    packet2sendData[indexPack++]=(byte) (1+1+1+this.key.length+1+3+1+this.ssid.length+1+3+1);
    packet2sendData[indexPack++]=PL_MARKER;
    packet2sendData[indexPack++]=(byte)(this.key.length);
    for(;indexKey<this.key.length;indexKey++){
      packet2sendData[indexPack++]=this.key[indexKey];
    }
    packet2sendData[indexPack++]=(byte)3;

    for(indexOnly=0;indexOnly<3;indexOnly++){
      packet2sendData[indexPack++]=prefix[indexOnly];
    }

    packet2sendData[indexPack++]=(byte)this.ssid.length;

    for(indexSsid =0;indexSsid <this.ssid.length;indexSsid ++){
      packet2sendData[indexPack++]=this.ssid[indexSsid];
    }

    packet2sendData[indexPack++]=3;

    for(indexBssid =0;indexBssid <3;indexBssid ++){
      packet2sendData[indexPack++]=mMac[indexBssid];
    }
    // The last slot is still zero when summed, so the checksum is the low 8 bits of the sum of all
    // earlier signed bytes.
    packet2sendData[indexPack]=zconfig_checksum(packet2sendData,packet2sendData.length);
    // The flag is checked only between rounds, so a round already under way sends all its
    // datagrams before stopping.
    while (!stopSending) {
      long sleeptime = sleepTime;
      try {
        sendUDPData(packet2sendData,sleeptime);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 计算校验和
   */
  private static byte zconfig_checksum(byte[] bb, int bbsize) {
    int sum = 0;
    int i = 0;
    for (; i < bbsize; ++i)
      sum += bb[i];
    return (byte) (sum & 255);
  }

  /**
   * 将数据按每两字节编码进组播地址发送
   */
  private void sendUDPData(byte[] bb, long maxRandomNumber)
          throws UnknownHostException {
    int i = 0,groupIpSection1 =0;

    // Data rides in the address: bytes i and i+1 become the last two octets of 239.g.x.y, g counts
    // datagrams from 0 each round, and an odd final byte is paired with 0; a 25-byte packet gives
    // 13 datagrams, the last to 239.12.x.0 on port 50512.
    for (; i < bb.length; i+=2) {
      if(i+1<bb.length){
        ip = "239." + groupIpSection1  + "." + (bb[i] & 255) + "." + (bb[i+1] & 255);
      }else{
        ip = "239." + groupIpSection1  + "." + (bb[i] & 255) + "." + 0;
      }
      this.sockAddr = new InetSocketAddress(
              InetAddress.getByName(ip), this.d_port + groupIpSection1);
      // The payload is zeros; its length i/2+20 equals g+20, so it also encodes the datagram
      // index.
      byte[] value = new byte[i/2+20]; //不定长数据
      try {
        GnLink.sendData(new DatagramPacket(value, i/2+20, this.sockAddr));
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        // The caller's sleepTime is used as a fixed pause in milliseconds after each datagram.
        Thread.sleep(maxRandomNumber);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      groupIpSection1++;
    }
  }

  protected static void sendData(DatagramPacket packet) throws IOException {

    final MulticastSocket socket = new MulticastSocket(54064);//创建MulticastSocket对象,参数为端口号
    try {
      socket.setReuseAddress(true); //设置允许重用端口
      socket.setNetworkInterface(GnLink.getWlanEth()); //指定使用wifi网络
      socket.send(packet);
    } finally {
      socket.close();
    }
  }

  /**
   * Returns the interface named wlan0, or null when none has that name.
   */
  public static java.net.NetworkInterface getWlanEth(){
    java.util.Enumeration<NetworkInterface> en = null;

    try {
      en = java.net.NetworkInterface.getNetworkInterfaces();
    } catch (java.net.SocketException e) {
      e.printStackTrace();
    }
    java.lang.StringBuilder builder = new java.lang.StringBuilder("");
    while (en.hasMoreElements()) {
      java.net.NetworkInterface nif = en.nextElement();
      builder.append(nif.getName() + " ");
      if (nif.getName().equals("wlan0")) {
        return nif;
      }
    }
    return null;
  }



  public void stopTransmitting()
  {
    stopSending = true;
  }


  /**
   * Returns a value below 65536, replacing any draw under 10000 with 65523.
   */
  private static int getRandomNumber(){
    int randomNumber = new Random().nextInt(65536);
    while (randomNumber < 10000) {
      randomNumber = 65523;
    }
    return randomNumber;
  }
}
