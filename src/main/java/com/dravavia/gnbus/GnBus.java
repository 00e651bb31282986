/*
 * One shared instance relays each posted message to its current subscribers.
 */
package com.dravavia.gnbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * In-process RxJava bus: messages are posted under a code and observed by code.
 */
public class GnBus {
    private static final GnBus DEFAULT = new GnBus();
    /**
     * Serialized so posts from several threads reach subscribers one at a time; nothing is
     * replayed to later subscribers.
     */
    private final Subject<GnBusBaseMessage> bus = PublishSubject.<GnBusBaseMessage>create().toSerialized();

    public static GnBus getDefault() {
        return DEFAULT;
    }

    public void post(GnBusBaseMessage message) {
        bus.onNext(message);
    }

    public <T> Observable<T> toObservable(int code, Class<T> type) {
        // ofType checks the message object itself, not its data.
        return bus.filter(message -> message.getCode() == code).ofType(type);
    }
}
