/*
 * Carries one batch job notification: type holds one of the codes below, and job, htmlReport and
 * exception are set once in the constructor. DispatcherSupport's overloads leave htmlReport or
 * exception null, so a listener must check them before use.
 */
package com.telnorix.domain.event;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.util.HtmlReport;

import java.util.EventObject;

/**
 * This is an event holding the notification of a batch job.
 * 
 */
public class BatchJobEvent extends EventObject {
    public static final int STARTED = 101;
    public static final int STOPPED = 102;
    public static final int CANCEL = 103;
    public static final int SUSPEND = 104;
    public static final int RESUME = 105;

    public final BatchJob job;
    public final HtmlReport htmlReport;
    public final Throwable exception;
    public final int type;

    public BatchJobEvent(Object source, int type, BatchJob job,
            HtmlReport htmlReport, Throwable ex) {
        super(source);
        this.type = type;
        this.job = job;
        this.htmlReport = htmlReport;
        this.exception = ex;
    }
}
