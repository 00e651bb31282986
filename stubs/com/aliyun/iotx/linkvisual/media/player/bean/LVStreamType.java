// Stand-in for the Aliyun LinkVisual media SDK (com.aliyun.iotx:linkvisual-media, not served): a vendor camera
// streaming service. Plain stand-in with the members this project calls.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVStreamType { LV_STREAM_TYPE_MAJOR, LV_STREAM_TYPE_MINOR }
