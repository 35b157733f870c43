package com.telnorix.mail.icep.event;

import java.util.EventObject;

/**
 * NetConnectionEvent indicates whether the connection to the mail server is
 * online or not.
 * 
 */
public class NetConnectionEvent extends EventObject {
    /**
     * Any type other than CONNECTION_ONLINE counts as offline in isOnline.
     */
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
     * Unknown type codes also give false here.
     */
    public boolean isOnline() {
        return type == CONNECTION_ONLINE;
    }
}
