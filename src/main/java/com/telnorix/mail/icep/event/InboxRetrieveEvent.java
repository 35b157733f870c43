/*
 * Describes one step of an inbox retrieval or send run for listeners. It holds the proxy folder,
 * the step type, an optional message, an exception and an aborter, and a caller-supplied
 * percentage. The constructor also maps the step type onto a fixed overall progress value, so a
 * listener can show a single bar across all stages. All fields are final and set once, and the
 * creation time is stamped in milliseconds.
 */
package com.telnorix.mail.icep.event;

import com.telnorix.mail.icep.util.ProxyFolder;
import com.telnorix.mail.icep.util.TaskAborter;

import java.util.EventObject;

/**
 * InboxRetrieveEvent is generated during INBOX retrieval.
 * 
 */
public class InboxRetrieveEvent extends EventObject {
    public final static int MESSAGE_STATUS = 100;
    public final static int RETRIEVE_STARTED = 101;
    public final static int RETRIEVE_STOPPED = 102;
    public final static int SEND_STARTED = 103;
    public final static int SEND_STOPPED = 104;
    public final static int FETCH_STARTED = 105;
    public final static int FETCH_STOPPED = 106;
    public final static int FILTER_STARTED = 107;
    public final static int FILTER_STOPPED = 108;
    public final static int MBOX_APPEND_STARTED = 109;
    public final static int MBOX_APPEND_STOPPED = 110;
    public final static int MBOX_NOTIFY_STARTED = 111;
    public final static int MBOX_NOTIFY_STOPPED = 112;
    public final static int PURGE_STARTED = 113;
    public final static int PURGE_STOPPED = 114;
    public final static int FOLDER_EXPUNGE_STARTED = 115;
    public final static int FOLDER_EXPUNGE_STOPPED = 116;
    public final static int RETRIEVE_FAILED = 117;
    public final static int SEND_FAILED = 118;

    public final ProxyFolder folder;
    public final TaskAborter aborter;
    public final String message;
    public final int type;
    /**
     * Progress within the current step, as passed in by the caller; unlike overallPerc it is not
     * derived here.
     */
    public final int perc;
    public final Throwable exception;
    /**
     * Initialised when the object is built, before the constructor body runs, so it records when
     * the event was created, not when a listener handles it.
     */
    public final long time = System.currentTimeMillis();
    // overall progress derived from the event type, -1 when not applicable
    public final int overallPerc;
    

    public InboxRetrieveEvent(final Object source, final ProxyFolder folder,
            final int type, final TaskAborter aborter, final String message,
            final Throwable exception, final int perc) {
        super(source);
        this.folder = folder;
        this.type = type;
        this.aborter = aborter;
        this.message = message;
        this.exception = exception;
        this.perc = perc;
        // Each stage fills a fixed slice of the 0 to 100 scale: filter 10 to 30, fetch 40 to 60,
        // mailbox append 65 to 85, expunge 85 to 90 and notify 90 to 95. The start and stop of a
        // whole retrieve or send mark 0 and 100. For example, FETCH_STOPPED gives 60.
        switch (type) {
        case MESSAGE_STATUS:
            overallPerc = -1;
            break;
        case RETRIEVE_STARTED:
            overallPerc = 0;
            break;
        case RETRIEVE_STOPPED:
            overallPerc = 100;
            break;
        case SEND_STARTED:
            overallPerc = 0;
            break;
        case SEND_STOPPED:
            overallPerc = 100;
            break;
        case FETCH_STARTED:
            overallPerc = 40;
            break;
        case FETCH_STOPPED:
            overallPerc = 60;
            break;
        case FILTER_STARTED:
            overallPerc = 10;
            break;
        case FILTER_STOPPED:
            overallPerc = 30;
            break;
        case MBOX_APPEND_STARTED:
            overallPerc = 65;
            break;
        case MBOX_APPEND_STOPPED:
            overallPerc = 85;
            break;
        case MBOX_NOTIFY_STARTED:
            overallPerc = 90;
            break;
        case MBOX_NOTIFY_STOPPED:
            overallPerc = 95;
            break;
        case FOLDER_EXPUNGE_STARTED:
            overallPerc = 85;
            break;
        case FOLDER_EXPUNGE_STOPPED:
            overallPerc = 90;
            break;
        // Both failure types map to 95, not the 100 of a normal stop.
        case RETRIEVE_FAILED:
            overallPerc = 95;
            break;
        case SEND_FAILED:
            overallPerc = 95;
            break;
        // MESSAGE_STATUS, both PURGE codes and any unknown type get -1, meaning no overall
        // progress applies.
        default:
            overallPerc = -1;
            break;
        }
    }
}
