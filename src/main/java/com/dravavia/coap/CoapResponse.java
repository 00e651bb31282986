package com.dravavia.coap;

import org.eclipse.californium.core.coap.Response;

/**
 * Californium's CoapResponse, made constructible for CoapObserveRelation.
 */
public class CoapResponse extends org.eclipse.californium.core.CoapResponse {
    public CoapResponse(Response response) {
        super(response);
    }
}
