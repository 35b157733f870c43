package com.telnorix.domain.util;

/**
 * Thrown when a long search stops because its TaskAborter was set; the mail library's
 * AbortException, so it is unchecked.
 */
public class AbortException extends com.telnorix.mail.icep.util.AbortException {
    /**
     * Only the message is kept; no cause is attached.
     */
    public AbortException(String msg) {
        super(msg);
    }
}
