/*
 * Describes a remote endpoint's context: its peer identity, peer address and virtual host, plus a
 * string-keyed map of entries read raw or as String, Number or Bytes values.
 */
package com.dravavia.elements;

import org.eclipse.californium.elements.util.Bytes;

import java.net.InetSocketAddress;
import java.security.Principal;
import java.util.Map;

public interface EndpointContext {
    Principal getPeerIdentity();

    InetSocketAddress getPeerAddress();

    String getVirtualHost();

    boolean hasCriticalEntries();

    Map<String, Object> entries();

    Object get(final String key);

    String getString(final String key);

    Number getNumber(final String key);

    Bytes getBytes(final String key);

}
