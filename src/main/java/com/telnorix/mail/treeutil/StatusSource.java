/*
 * Lets StatusListener objects register and unregister with a source of status events.
 */
package com.telnorix.mail.treeutil;

public interface StatusSource {

    public void addStatusListener(StatusListener listener);

    public void removeStatusListener(StatusListener listener);
}
