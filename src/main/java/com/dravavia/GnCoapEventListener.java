/*
 * Receives named provisioning events with their payloads, and named errors with their exceptions.
 */
package com.dravavia;

public interface GnCoapEventListener {
  abstract void onEvent(String event, Object params);
  abstract void onError(String event, Exception e);
}
