/*
 * Callback interface receiving LongTaskEvent notifications about a task's start or end.
 */
package com.telnorix.domain.event;

import java.util.EventListener;

public interface LongTaskListener extends EventListener {
    public void longTask(LongTaskEvent ev);
}
