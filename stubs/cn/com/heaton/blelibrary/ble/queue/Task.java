// Stand-in for BleLib (cn.com.heaton.blelibrary, not served): a delayed queue entry.
package cn.com.heaton.blelibrary.ble.queue;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class Task implements Delayed {
    private static final AtomicLong ORDER = new AtomicLong();
    private final long time;
    private final long order = ORDER.incrementAndGet();
    private final RequestTask requestTask;

    /** delay in ms from now; tasks due at the same time leave in the order they were made */
    public Task(long delay, long seq, RequestTask requestTask) {
        this.time = System.currentTimeMillis() + delay;
        this.requestTask = requestTask;
    }

    public RequestTask getRequestTask() { return requestTask; }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        Task t = (Task) o;
        return time != t.time ? Long.compare(time, t.time) : Long.compare(order, t.order);
    }
}
