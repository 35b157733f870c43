package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.InputEvent;

/**
 * This class handles system events and looks for idle condition of user and
 * brings lock screen
 *
 */
public class DefaultEventQueue extends EventQueue implements Runnable {
    /**
     * Waits five minutes after startup before the first idle check.
     */
    public static final long FIRST_SLEEP = 1000L * 60L * 5;
    /**
     * When not locking, the idle check repeats every two minutes.
     */
    public static final long UNLOCK_SLEEP = 1000L * 60L * 2;
    /**
     * After a lock, waits 30 seconds before checking again.
     */
    public static final long LOCK_SLEEP = 1000L * 30L;
    /**
     * Time of the last input event in milliseconds; it starts at 0, so the first check counts as
     * idle unless input has arrived.
     */
    private long dispatched;
    private int num;

    public DefaultEventQueue() {
        // The idle watch runs on a pool thread for the life of the queue.
        ThreadPool.getDefaultThreadPool().allocateThread(this);
    }

    /**
     * This method gets invoked every 2 minutes to check when last user event
     * occurred. If idle for specified amount of time, it brings up lock screen.
     */
    public void run() {
        try {
            try {
                Thread.currentThread().sleep(FIRST_SLEEP);
            } catch (final InterruptedException ie) {
            }
            for (;;) {
                // Locks only when password protection is on and the time since the last input
                // exceeds the configured timeout.
                if (ConfigManager.getInstance().isPasswordProtect() && (System.currentTimeMillis() - dispatched > ConfigManager.getInstance().getLockTimeout())) {
                    LockScreen.lock(-1, false);

                    try {
                        Thread.currentThread().sleep(LOCK_SLEEP);
                    } catch (final InterruptedException ie) {
                    }
                } else {
                    try {
                        Thread.currentThread().sleep(UNLOCK_SLEEP);
                    } catch (final InterruptedException ie) {
                    }
                }
            }
        } catch (final Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(this.getClass().getName() + ".actionPerformed failed", t);
        }
    }

    /**
     * This method stores last user input event's time for detecting user's idle
     * time.
     */
    protected void dispatchEvent(final AWTEvent evt) {
        try {
            if (!EventQueue.isDispatchThread()) {
                DomainMain.getInstance().debug(
                        this.indent() + "DefaultEventQueue.dispatchEvent(" + evt.getClass().getName() + ":" + evt.getSource() + ":" + evt.paramString() + " NON-DISPATCHER?");
            }
            // Only mouse and key input count as activity; paint, timer and window events do not
            // reset the idle time.
            if (evt instanceof InputEvent) {
                dispatched = System.currentTimeMillis();
            }
            super.dispatchEvent(evt);
        } catch (final NullPointerException npe) {
            // NullPointerExceptions raised while dispatching are ignored.
        }
    }

    private String indent() {
        final StringBuffer result = new StringBuffer();

        for (int i = 0; i < this.num; i++) {
            result.append(' ');
        }
        return result.toString();
    }
}
