// Stand-in for BleLib (cn.com.heaton.blelibrary, not served): a delayed queue entry.
package cn.com.heaton.blelibrary.ble.queue;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class Task implements Delayed {
    private final long time;
    private final RequestTask requestTask;

    /** delay in ms from now; seq orders tasks of the same time */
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
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
    }
}
