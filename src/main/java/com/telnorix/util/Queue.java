package com.telnorix.util;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * A first-in, first-out queue shared between threads. All methods lock the queue itself, so a
 * subclass can wait and notify on the same monitor.
 */
public class Queue {
    /** How long deQueueWait waits before it looks at its condition again, in milliseconds. */
    protected static final long POLL_MILLIS = 500;

    /**
     * Only read or changed while holding the queue's own lock.
     */
    protected ArrayList elements;

    public Queue() {
        this(10);
    }

    /**
     * @param initialCapacity
     *            the number of elements room is made for at first; the queue grows as needed
     */
    public Queue(int initialCapacity) {
        elements = new ArrayList(initialCapacity);
    }

    public synchronized int size() {
        return elements.size();
    }

    /**
     * Adds the element at the end and wakes the threads waiting on the queue.
     */
    public synchronized void enQueue(Object o) {
        elements.add(o);
        // notifyAll, not notify: several deQueueWait callers with different conditions may wait,
        // and each must see the change.
        notifyAll();
    }

    /**
     * Removes and returns the first element.
     *
     * @throws NoSuchElementException
     *             if the queue is empty
     */
    public synchronized Object deQueue() {
        if (elements.isEmpty()) {
            throw new NoSuchElementException("queue empty");
        }
        // remove(0) shifts the rest down, so each removal costs time in proportion to the size.
        return elements.remove(0);
    }

    /**
     * Removes and returns the first element, waiting while the queue is empty. The wait ends
     * without an element once the condition is set.
     *
     * @throws NoSuchElementException
     *             if the condition is set while the queue is empty
     */
    public synchronized Object deQueueWait(LockedCondition condition) {
        // A loop, not an if: another thread may take the element first, and wait can return with
        // nothing added.
        while (elements.isEmpty()) {
            // Checked only while empty, so elements already queued are still handed out after the
            // condition is set.
            if (condition.get()) {
                throw new NoSuchElementException("queue closed");
            }
            try {
                // The condition is set without locking this queue, so the wait is bounded.
                wait(POLL_MILLIS);
            } catch (InterruptedException e) {
            }
        }
        // The loop ended with an element present, and the lock was held throughout, so this cannot
        // fail.
        return elements.remove(0);
    }

    /**
     * The element at the index, counted from the front.
     */
    public synchronized Object elementAt(int index) {
        return elements.get(index);
    }
}
