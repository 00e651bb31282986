package com.dravavia.link;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends SendBroadcast's symbols: each value goes out as the length of one UDP packet, to the Wi-Fi subnet's
 * broadcast address that GnLinkManager also polls over CoAP.
 */
public class UdpSend {
    private DatagramSocket socket;
    private InetAddress host;

    public UdpSend() {
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            host = InetAddress.getByName(GnLinkManager.getInstence().getLocalIpAddress());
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
