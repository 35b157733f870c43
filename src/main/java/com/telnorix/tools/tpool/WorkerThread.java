package com.telnorix.tools.tpool;

/**
 * A thread of a ThreadPool. It waits in the pool's queue until activate hands it a task, runs
 * the task and goes back to the pool; die ends it.
 */
public class WorkerThread extends Thread {
    protected ThreadPool pool;

    protected Runnable task;

    protected boolean dead;

    public WorkerThread(ThreadPool pool, String id) {
        super(pool.getThreadGroup(), "Worker-" + id);
        this.pool = pool;
        // idle pool threads must not keep the program running
        setDaemon(true);
    }

    /**
     * Runs the task on this thread under the given name and priority. A thread of a pool made
     * without starting its threads is started here.
     */
    public synchronized void activate(String name, Runnable task, int priority) {
        if (name.length() > 0) {
            setName(name);
        }
        setPriority(priority);
        this.task = task;
        if (!isAlive()) {
            start();
        }
        // Wakes the run loop waiting for a task.
        notifyAll();
    }

    /**
     * True while the thread runs a task.
     */
    public synchronized boolean isActive() {
        return task != null;
    }

    /**
     * Ends the thread once it is idle.
     */
    public synchronized void die() {
        dead = true;
        notifyAll();
    }

    public void run() {
        while (true) {
            Runnable next;
            synchronized (this) {
                // Loops because wait may wake spuriously or be interrupted; interrupts are
                // ignored.
                while (task == null && !dead) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                // dead is checked before the task, so a task given to a dying worker is not run.
                if (dead) {
                    return;
                }
                next = task;
            }
            try {
                // Catching Throwable keeps a failing task from ending the worker; it still returns
                // to the pool.
                next.run();
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
            synchronized (this) {
                // Cleared before requeueing, so a queued worker reports isActive false.
                task = null;
            }
            // Called after this worker's lock is released, keeping the order used throughout: pool
            // lock first, then worker lock.
            pool.deallocateThread(this);
        }
    }
}
