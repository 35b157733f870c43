/*
 * Callbacks for the start, progress updates and end of an operation, each receiving a StatusEvent.
 */
package com.telnorix.mail.treeutil;

import java.util.EventListener;

public interface StatusListener extends EventListener {

    public void statusOperationStarted(StatusEvent event);

    public void statusProgressUpdate(StatusEvent event);

    public void statusOperationEnded(StatusEvent event);
}
