/*
 * Event telling listeners that a task tracked by LongTaskManager started or ended; type holds
 * START or END, and entry holds that task's record.
 */
package com.telnorix.domain.event;

import com.telnorix.domain.util.LongTaskManager;

import java.util.EventObject;

public class LongTaskEvent extends EventObject {
    public static final int START = 101;
    public static final int END = 102;

    public final int type;
    public final LongTaskManager.TaskEntry entry;

    public LongTaskEvent(Object source, int type, LongTaskManager.TaskEntry entry) {
        super(source);
        this.type = type;
        this.entry = entry;
    }
}
