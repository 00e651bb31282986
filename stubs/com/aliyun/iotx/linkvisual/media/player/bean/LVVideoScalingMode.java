// Stand-in for the Aliyun LinkVisual media SDK (com.aliyun.iotx:linkvisual-media, not served): a vendor camera
// streaming service. Plain stand-in with the members this project calls.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVVideoScalingMode { LV_VIDEO_SCALING_MODE_FIT, LV_VIDEO_SCALING_MODE_FILL }
