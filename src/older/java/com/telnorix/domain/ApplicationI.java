package com.telnorix.domain;

/**
 * Ensure consistent look and behavior
 */
public interface ApplicationI {
    /* ##################################################################### */
    // application properties
    /* ##################################################################### */
    /**
     * Name of the status resource
     */
    public String RESOURCE_STATUS = "plexdomain.gui.status";

    /**
     * Name of application
     */
    public String APP_NAME = "PlexDomain";

    /**
     * Version of application
     */
    public String APP_VERSION = "3.1.1";

    /**
     * Major version of application
     */
    public String MAJOR_VERSION = APP_VERSION.substring(0, APP_VERSION
            .indexOf('.'));

    /**
     * Author of application
     */
    public String APP_AUTHORS = "John Sample";

    /**
     * Vendor of application
     */
    public String APP_VENDOR = "Example Software, Inc.";

    /**
     * Vendor url of application
     */
    public String APP_VENDOR_URL = "http://www.vendor.example/software/plexdomain";

    /**
     * Buy url of application
     */
    public String BUY_URL = "http://www.vendor.example/software/plexdomain";

    /**
     * Email of application
     */
    public String APP_EMAIL = "PlexDomain@vendor.example";

    /**
     * Address of vendor. each line of address should be on seperate
     * line
     */
    public String[] APP_VENDOR_ADDRESS = {"100 Sample Street",
            "Springfield, ST 00000", "USA"};

    /**
     * Trademarks of application
     */
    public String APP_TRADEMARKS = APP_NAME
            + " is trademark or registered trade mark of "
            + APP_VENDOR
            + ".\nThis software is protected by international copyright laws.";

    /**
     * Copyrights of application
     */
    public String APP_COPYRIGHTS = "Copyright (C) 1998-2003 " + APP_VENDOR
            + " All rights reserved.";

}
