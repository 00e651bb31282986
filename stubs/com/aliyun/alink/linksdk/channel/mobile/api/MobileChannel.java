// Stand-in for the Aliyun IoT mobile channel, com.aliyun.alink.linksdk.channel (not served): the cloud channel is an in-process broker.
// startConnect connects when an app key is given; a publish on a subscribed topic comes back
// down to the downstream listeners, as the cloud would relay it. Nothing works before connecting.
package com.aliyun.alink.linksdk.channel.mobile.api;

import android.content.Context;

import com.aliyun.alink.linksdk.channel.core.base.AError;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();
    private final List<IMobileDownstreamListener> downstream = new CopyOnWriteArrayList<>();
    private final List<IMobileConnectListener> connect = new CopyOnWriteArrayList<>();
    private final Set<String> topics = ConcurrentHashMap.newKeySet();
    private volatile MobileConnectState state = MobileConnectState.DISCONNECTED;

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    /**
     * The safe flag is ignored, so listeners run on the publishing thread here; in the SDK, true
     * asks for callbacks on the main thread.
     */
    public void registerDownstreamListener(boolean safe, IMobileDownstreamListener l) {
        if (!downstream.contains(l)) downstream.add(l);
    }

    public void unRegisterDownstreamListener(IMobileDownstreamListener l) {
        downstream.remove(l);
    }

    public void registerConnectListener(boolean safe, IMobileConnectListener l) {
        if (!connect.contains(l)) connect.add(l);
    }

    public void unRegisterConnectListener(IMobileConnectListener l) {
        connect.remove(l);
    }

    public MobileConnectState getMobileConnectState() {
        return state;
    }

    public void startConnect(Context context, MobileConnectConfig config, IMobileConnectListener l) {
        if (l != null) registerConnectListener(true, l);
        // Any non-empty app key connects at once, with no CONNECTING step; the SDK opens a network
        // connection and reports states later.
        state = config != null && config.appkey != null && !config.appkey.isEmpty() ? MobileConnectState.CONNECTED : MobileConnectState.CONNECTFAIL;
        for (IMobileConnectListener c : connect) c.onConnectStateChange(state);
    }

    public void subscrbie(String topic, IMobileSubscrbieListener l) {
        if (state != MobileConnectState.CONNECTED) {
            l.onFailed(topic, new AError(4201, "channel not connected"));
            return;
        }
        topics.add(topic);
        l.onSuccess(topic);
    }

    public void unSubscrbie(String topic, IMobileSubscrbieListener l) {
        if (state != MobileConnectState.CONNECTED) {
            l.onFailed(topic, new AError(4201, "channel not connected"));
            return;
        }
        topics.remove(topic);
        l.onSuccess(topic);
    }

    public void ayncSendPublishRequest(String topic, String message, IMobileRequestListener l) {
        if (state != MobileConnectState.CONNECTED) {
            l.onFailure(new AError(4201, "channel not connected"));
            return;
        }
        l.onSuccess(topic);
        if (topics.contains(topic)) {
            for (IMobileDownstreamListener d : downstream) if (d.shouldHandle(topic)) d.onCommand(topic, message);
        }
    }
}
