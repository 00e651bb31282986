/*
 * Callback interface with onLoad taking a CoapResponse and a no-argument onError.
 */
package com.dravavia.coap;

public interface CoapHandler {
    void onLoad(CoapResponse response);

    void onError();
}
