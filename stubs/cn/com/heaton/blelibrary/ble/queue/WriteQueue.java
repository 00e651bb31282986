// Stand-in for BleLib (cn.com.heaton.blelibrary, not served): the pending writes of Ble.writeQueue (isEmpty is the fork's).
package cn.com.heaton.blelibrary.ble.queue;

import java.util.concurrent.atomic.AtomicInteger;

public class WriteQueue {
    private static final WriteQueue INSTANCE = new WriteQueue();
    private final AtomicInteger pending = new AtomicInteger();

    public static WriteQueue getInstance() { return INSTANCE; }

    public boolean isEmpty() { return pending.get() == 0; }

    public void add() { pending.incrementAndGet(); }

    public void done() { pending.decrementAndGet(); }
}
