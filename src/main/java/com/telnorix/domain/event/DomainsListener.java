package com.telnorix.domain.event;

import java.util.EventListener;

/**
 * This listener can be implemented to react to user action related to domains
 * 
 */
public interface DomainsListener extends EventListener {
    /**
     * react to a change of domains
     */
    void domainChanged(DomainsEvent e);
}
