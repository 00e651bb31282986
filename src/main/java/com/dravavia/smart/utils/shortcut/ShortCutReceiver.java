/*
 * Sets the "key_short_cut" preference flag when the pin-request callback broadcast arrives, which
 * marks the audio shortcut as added on the newer shortcut path.
 */
package com.dravavia.smart.utils.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bull.iotweb.utlis.storage.BullPreference;

public class ShortCutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ShortCutReceiver", "onReceive: ");
        BullPreference.setAppFlag("key_short_cut",true);
    }
}
