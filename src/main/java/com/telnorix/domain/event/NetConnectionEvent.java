/*
 * Event reporting a change in network connection state; type holds CONNECTION_ONLINE or
 * CONNECTION_OFFLINE.
 */
package com.telnorix.domain.event;

import java.util.EventObject;

public class NetConnectionEvent extends EventObject {
    public static final int CONNECTION_ONLINE = 101;
    public static final int CONNECTION_OFFLINE = 102;

    public final int type;

    public NetConnectionEvent(Object source, int type) {
        super(source);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Any type other than CONNECTION_ONLINE, including an unknown code, reads as offline.
     */
    public boolean isOnline() {
        return type == CONNECTION_ONLINE;
    }
}
