/*
 * Callback interface notified with a NetConnectionEvent when connection state changes.
 */
package com.telnorix.domain.event;

import java.util.EventListener;

public interface NetConnectionListener extends EventListener {
    void connectionChanged(NetConnectionEvent ev);
}
