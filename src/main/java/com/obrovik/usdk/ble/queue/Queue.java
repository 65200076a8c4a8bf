/*
 * Runs requests one at a time on a single background thread. put wraps each RequestTask in a Task
 * with its own delay and a running total of delays, then adds it to a DelayQueue. The worker takes
 * tasks as they fall due, passes them to the subclass's execute, and lowers the total again.
 */
package com.obrovik.usdk.ble.queue;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class Queue {

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * DelayQueue requires Task to implement Delayed, so Task's own getDelay decides when take()
     * may return an entry.
     */
    protected DelayQueue<Task> delayQueue = new DelayQueue<>();

    /**
     * Changed only while holding this queue's monitor: put and clear are synchronized, and the
     * worker locks the same object before subtracting.
     */
    private long lastTime = 0l;

    protected Queue() {
        // Field initializers run before this constructor body, so queueTask is already set even
        // though it is declared further down.
        this.executor.execute(this.queueTask);
    }

    private final Runnable queueTask = new Runnable() {
        @Override
        public void run() {
            try{
                while (true){
                    // take() blocks until a task's delay expires. The interrupt from shutdownNow
                    // ends the loop for good; a failing request is reported and skipped.
                    Task task = delayQueue.take();
                    if (task != null) {
                        RequestTask requestTask = task.getRequestTask();
                        if (requestTask != null) {
                            try {
                                execute(requestTask);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            synchronized (Queue.this) {
                                lastTime -= task.getRealTime();
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    public abstract void execute(RequestTask task);

    public synchronized void put(RequestTask requestTask) {
        long time = requestTask.getDelay();
        // With two puts of delay 500, lastTime becomes 500 and then 1000, so the tasks are built
        // with (500, 500) and (500, 1000).
        lastTime += time;
        Task task = new Task(time, lastTime, requestTask);
        delayQueue.put(task);
    }

    public void remove(Task task) {
        delayQueue.remove(task);
    }

    public synchronized void clear() {
        delayQueue.clear();
        lastTime = 0l;
    }

    public void shutDown() {
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts the blocked take(), which ends the worker loop for good.
            executor.shutdownNow();
            executor = null;
        }
    }

}
