/*
 * Holds lock write requests in one process-wide DelayQueue. Producers wrap a RequestTask with
 * putWriteTask, and a consumer thread blocks in getWriteTask until a task can be taken. isEmpty,
 * remove and clear all act on that same queue.
 */
package cn.com.dravavia.gnblelib.basic.bleLock;

import cn.com.heaton.blelibrary.ble.queue.RequestTask;
import cn.com.heaton.blelibrary.ble.queue.Task;

import java.util.concurrent.DelayQueue;

public class LockQueue {
    private static volatile LockQueue sInstance;

    protected DelayQueue<Task> delayQueue = new DelayQueue<>();

    public static LockQueue getInstance() {
        // The fast path skips locking once the instance exists. The second null check inside the
        // lock stops two threads that both saw null from each building a queue, and the volatile
        // field makes the finished instance visible to other threads.
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (LockQueue.class) {
            if (sInstance == null) {
                sInstance = new LockQueue();
            }
            return sInstance;
        }


    }


    /**
     * 加锁队列,有则取，没有则阻塞
     */
    public RequestTask getWriteTask() {
        RequestTask requestTask = null;
        try {
            // take blocks until a task's delay has expired. An interrupt or any other exception is
            // printed and the method returns null, as it also does when the task holds no request.
            Task task = delayQueue.take();
            if (task != null) {
                requestTask = task.getRequestTask();
            }
            if (requestTask != null) {
                return requestTask;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加锁队列,添加
     */
    public void putWriteTask(RequestTask lockRequestTask) {
        Task task = new Task(0,0,lockRequestTask);
        delayQueue.put(task);

    }

    public boolean isEmpty() {
        return delayQueue.isEmpty();
    }

    public void remove(Task task) {
        delayQueue.remove(task);
    }

    public void clear() {
        delayQueue.clear();
    }
}
