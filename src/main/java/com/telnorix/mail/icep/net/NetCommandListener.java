package com.telnorix.mail.icep.net;

import java.util.EventListener;

/**
 * This interface is listener fired by the asyncCmd
 */
public interface NetCommandListener extends EventListener {
    /**
     * This method will be called when the asyncCmd is finished
     */
    void netCommandDone();
}
