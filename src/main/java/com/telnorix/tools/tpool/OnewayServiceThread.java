package com.telnorix.tools.tpool;

/**
 * Runs a OnewayService with its argument on a pool thread.
 */
public class OnewayServiceThread implements Runnable {
    protected OnewayService service;

    protected Object argument;

    public OnewayServiceThread(OnewayService service, Object argument) {
        this.service = service;
        this.argument = argument;
    }

    /**
     * Nothing is caught here; an exception from the service reaches WorkerThread.run, which prints
     * it and keeps the worker.
     */
    public void run() {
        service.service(argument);
    }
}
