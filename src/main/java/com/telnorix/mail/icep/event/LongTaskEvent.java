package com.telnorix.mail.icep.event;

import com.telnorix.mail.icep.util.LongTaskManager;

import java.util.EventObject;

/**
 * LongTaskEvent is used for notifying status of a long running task.
 * 
 */
public class LongTaskEvent extends EventObject {
    /**
     * START and END bracket one long running task entry.
     */
    public final static int START = 101;
    public final static int END = 102;
    public final int type;
    /**
     * The same entry is meant to be carried by both the START and the END event.
     */
    public final LongTaskManager.TaskEntry entry;

    public LongTaskEvent(Object source, int type, LongTaskManager.TaskEntry entry) {
        super(source);
        this.type = type;
        this.entry = entry;
    }

}
