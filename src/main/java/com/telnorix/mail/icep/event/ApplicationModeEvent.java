package com.telnorix.mail.icep.event;

import java.util.EventObject;

/**
 * Event to notify that the application execution mode changed.
 */
@SuppressWarnings("serial")
public class ApplicationModeEvent extends EventObject {
    /**
     * Event type when application mode is EXEC_MODE_EMAIL
     */
    public final static int EXEC_MODE_EMAIL = 101;
    /**
     * Event type when application mode is EXEC_MODE_PROXY
     */
    public final static int EXEC_MODE_PROXY = 102;

    /**
	 * event type ApplicationModeEvent.EXEC_MODE_*
	 */
    public final int mode;

    /**
     * Constructor
     * 
     * @param source
     *            Object
     * @param mode
     *            int
     */
    public ApplicationModeEvent(Object source, int mode) {
        super(source);
        // The mode is stored unchecked, so any int is accepted, not only the EXEC_MODE_*
        // constants.
        this.mode = mode;
    }

    /**
     * Returns mode - one of EXEC_MODE_*
     * 
     * @return int
     */
    public int getMode() {
        return mode;
    }
}
