package com.telnorix.tools.tpool;

/**
 * Trims a ThreadPool: every few seconds the idle threads above the pool's maximum of idle
 * threads are ended. It stops when the pool is shut down.
 */
public class ThreadPoolMonitor extends Thread {
    protected static final long INTERVAL_MILLIS = 5000;

    protected ThreadPool pool;

    public ThreadPoolMonitor(ThreadPool pool) {
        super(pool.getThreadGroup(), "ThreadPoolMonitor");
        this.pool = pool;
        setDaemon(true);
    }

    public void run() {
        // This is checked once per pass, so after destroy the loop can run one more trim before it
        // ends.
        while (!pool.isShutdown()) {
            try {
                sleep(INTERVAL_MILLIS);
            } catch (InterruptedException e) {
            }
            synchronized (pool) {
                // Runs under the pool lock so the count and the deletion see the same queue; with
                // 40 queued and a limit of 33, 7 are ended.
                int extra = pool.size() - pool.getMaxIdleThreads();
                if (extra > 0) {
                    pool.delThreads(extra);
                }
            }
        }
    }
}
