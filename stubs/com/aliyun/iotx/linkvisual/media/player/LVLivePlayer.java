// Stand-in for the Aliyun LinkVisual media SDK (com.aliyun.iotx:linkvisual-media, not served): a vendor camera
// streaming service. Plain stand-in with the members this project calls.
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;

public class LVLivePlayer extends LVBasePlayer {
    public LVLivePlayer(Context context) { super(context); }

    /** Live stream of a device by its iotId. */
    public void setLiveDataSource(String iotId, LVStreamType type) { source = iotId; }
}
