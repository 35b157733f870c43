package com.telnorix.domain.event;

import java.util.EventListener;

/**
 * Classes implementing this interface are to be notified about batch long job
 * events.
 * 
 */
public interface BatchJobListener extends EventListener {
    /**
     * Perform action on triggered batch long job.
     * 
     * @param e -
     *                batch long job event
     */
    void handleBatchJob(BatchJobEvent e);
}
