package com.dravavia.link;

import com.blankj.utilcode.util.Utils;
import com.gardeno.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends SendBroadcast's symbols: each value goes out as the length of one UDP packet, to the address set as
 * link_device_host (res/values/link.xml).
 */
public class UdpSend {
    private DatagramSocket socket;
    private InetAddress host;

    public UdpSend() {
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            host = InetAddress.getByName(Utils.getApp().getString(R.string.link_device_host));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendConfigData(int length, int port) {
        try {
            socket.send(new DatagramPacket(new byte[length], length, host, port));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public DatagramSocket get_socket() {
        return socket;
    }
}
