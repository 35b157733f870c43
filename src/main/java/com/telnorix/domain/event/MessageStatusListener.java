/*
 * Callback interface receiving a MessageStatusEvent through its single messageStatus method.
 */
package com.telnorix.domain.event;

import java.util.EventListener;

public interface MessageStatusListener extends EventListener {
    void messageStatus(MessageStatusEvent ev);
}
