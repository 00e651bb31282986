package com.dravavia.coap;

import com.dravavia.gnbus.GnBus;
import com.dravavia.gnbus.GnBusBaseMessage;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;

/**
 * Californium's client plus get(String): a GET carrying a JSON payload whose reply text is posted on GnBus
 * under code 0, where GnLinkManager listens.
 */
public class CoapClient extends org.eclipse.californium.core.CoapClient {
    private CoAP.Type type = CoAP.Type.CON;

    public CoapClient(String uri) {
        super(uri);
    }

    @Override
    public CoapClient useNONs() {
        super.useNONs();
        type = CoAP.Type.NON;
        return this;
    }

    public void get(String payload) {
        Request request = new Request(CoAP.Code.GET, type);
        // The device reads the JSON body of a GET, which Californium only sends when told it is meant.
        request.setUnintendedPayload();
        request.setPayload(payload);
        advanced(new org.eclipse.californium.core.CoapHandler() {
            @Override
            public void onLoad(org.eclipse.californium.core.CoapResponse response) {
                GnBus.getDefault().post(new GnBusBaseMessage(0, response.getResponseText()));
            }

            @Override
            public void onError() {
            }
        }, request);
    }
}
