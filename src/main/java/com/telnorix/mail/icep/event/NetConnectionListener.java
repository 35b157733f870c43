package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * NetConnectionListener is used for listening for connection changes to the mail
 * server.
 * 
 */
public interface NetConnectionListener extends EventListener {

    /**
     * Inform listeners of a connection change.
     * 
     * @param event
     *            NetConnectionEvent
     */
    void connectionChanged(NetConnectionEvent event);
}
