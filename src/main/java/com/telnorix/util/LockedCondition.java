package com.telnorix.util;

/**
 * A boolean flag shared between threads. Queue.deQueueWait stops waiting once it is set.
 */
public class LockedCondition {
    protected boolean condition;

    public synchronized boolean get() {
        return condition;
    }

    public synchronized void set(boolean condition) {
        this.condition = condition;
        // Every waiting thread wakes and rechecks the flag, whether it was set or cleared.
        notifyAll();
    }
}
