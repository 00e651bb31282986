/*
 * Declares a connector contract: it reports its local address and protocol, takes a RawDataChannel
 * for received data and an EndpointContextMatcher, can be started, stopped and destroyed, reports
 * whether it is running, sends RawData and processes incoming datagram packets.
 */
package com.dravavia.elements;

import org.eclipse.californium.elements.RawData;
import org.eclipse.californium.elements.RawDataChannel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;

public interface Connector {
    InetSocketAddress getAddress();

    String getProtocol();

    void setRawDataReceiver(final RawDataChannel receiver);

    void setEndpointContextMatcher(final EndpointContextMatcher matcher);

    void start() throws IOException;

    void stop();

    void destroy();

    boolean isRunning();

    void send(final RawData rawData);

    void processDatagram(final DatagramPacket packet);
}
