package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * NavigationListener is used for listening for changes to navigation.
 * 
 */
public interface NavigationListener extends EventListener {

    /**
     * Inform listeners of a navigation change.
     * 
     * @param event
     *            NavigationEvent
     */
    void navigate(NavigationEvent event);
}
