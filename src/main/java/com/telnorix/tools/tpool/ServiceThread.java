package com.telnorix.tools.tpool;

/**
 * Runs a Service with its argument on a pool thread.
 */
public class ServiceThread implements Runnable {
    protected Service service;

    protected Object argument;

    public ServiceThread(Service service, Object argument) {
        this.service = service;
        this.argument = argument;
    }

    /**
     * The result is discarded; an Exception is printed here, while an Error still propagates to
     * the worker.
     */
    public void run() {
        try {
            service.service(argument);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
