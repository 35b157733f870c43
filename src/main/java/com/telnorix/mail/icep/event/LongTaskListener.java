package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * LongTaskListener is used for notifying long running task.
 * 
 */
public interface LongTaskListener extends EventListener {
    /**
     * Called when a long running task starts or ends.
     */
    void longTask(LongTaskEvent event);
}
