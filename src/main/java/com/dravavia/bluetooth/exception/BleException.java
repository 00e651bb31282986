/*
 * Unchecked exception for Bluetooth failures, carrying only a message string.
 */
package com.dravavia.bluetooth.exception;

/**
 * @Description Ble Exception
 */
public class BleException extends RuntimeException {

    public BleException(String message) {
        super(message);
    }
}
