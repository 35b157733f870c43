/*
 * Signals a request to move to the previous or next message, optionally only among unread ones, as
 * a final type code with no further data.
 */
package com.telnorix.mail.icep.event;

import java.util.EventObject;

/**
 * NavigationEvent is generated when messages get navigated
 * 
 */
public class NavigationEvent extends EventObject {
    public final static int PREVIOUS_MESSAGE = 101;
    public final static int NEXT_MESSAGE = 102;
    public final static int UNREAD_PREVIOUS_MESSAGE = 103;
    public final static int UNREAD_NEXT_MESSAGE = 104;

    public final int type;

    public NavigationEvent(Object source, int type) {
        super(source);
        this.type = type;
    }

}
