/*
 * Declares a factory that creates a Connector bound to a given socket address.
 */
package com.dravavia.elements;

import java.net.InetSocketAddress;

public interface ConnectorFactory {
    Connector newConnector(final InetSocketAddress address);
}
