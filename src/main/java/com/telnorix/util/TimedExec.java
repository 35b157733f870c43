package com.telnorix.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Bounds the time of calls on an object. newInstance returns a proxy for interfaces of the
 * target; each call through the proxy runs on its own thread, and if it has not returned within
 * the limit the caller gets a TimeoutException (the call's thread is interrupted and left to
 * end on its own). A result or exception of a call that finishes in time is passed on as is.
 */
public class TimedExec implements InvocationHandler {
    protected Object target;

    protected long timeout;

    /**
     * @param target
     *            the object whose methods are called
     * @param timeout
     *            the limit for each call, in milliseconds
     */
    public TimedExec(Object target, long timeout) {
        this.target = target;
        this.timeout = timeout;
    }

    /**
     * A proxy that implements the interfaces (which the target must implement) with time-bounded
     * calls on the target.
     */
    public Object newInstance(Class[] interfaces) {
        // The proxy is defined in the target's class loader, so the interfaces must be visible
        // from it.
        return Proxy.newProxyInstance(target.getClass().getClassLoader(),
                interfaces, this);
    }

    public Object invoke(Object proxy, final Method method, final Object[] args)
            throws Throwable {
        // Arrays let the inner thread hand back values through final locals; done is also the lock
        // both threads share.
        final Object[] outcome = new Object[2]; // result, exception
        final boolean[] done = new boolean[1];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Object result = null;
                Throwable failure = null;
                try {
                    result = method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // The target's own exception is unwrapped so the caller sees it as if it had
                    // called directly.
                    failure = e.getTargetException();
                } catch (Throwable t) {
                    // Covers reflection failures such as IllegalAccessException, and errors.
                    failure = t;
                }
                synchronized (done) {
                    outcome[0] = result;
                    outcome[1] = failure;
                    done[0] = true;
                    done.notifyAll();
                }
            }
        }, "TimedExec " + method.getName());
        // Daemon, so a call still running after a timeout does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();

        // A deadline, not one wait: wait can return early, so the time left is recomputed. A
        // timeout of 0 or less means no wait at all.
        long end = System.currentTimeMillis() + timeout;
        synchronized (done) {
            long left = timeout;
            while (!done[0] && left > 0) {
                done.wait(left);
                left = end - System.currentTimeMillis();
            }
            if (!done[0]) {
                // interrupt stops only a call that checks for it; the thread may run on, and its
                // result is then dropped.
                thread.interrupt();
                throw new TimeoutException(method.getName() + " did not finish in "
                        + timeout + " ms");
            }
        }
        // done[0] was seen true under the lock the thread held while writing the outcome, so these
        // reads see its values.
        if (outcome[1] != null) {
            throw (Throwable) outcome[1];
        }
        return outcome[0];
    }
}
