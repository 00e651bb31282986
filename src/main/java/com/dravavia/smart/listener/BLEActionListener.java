/*
 * Callback contract that hands back a single string result from a Bluetooth action.
 */
package com.dravavia.smart.listener;

public interface BLEActionListener {
    //任意结果返回
    void onBleResult(String result);
}
