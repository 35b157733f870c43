/*
 * Holds application-wide constants for naming, versioning, vendor contact details and legal
 * notices; implementing classes such as ApplicationModel use them unqualified.
 */
package com.telnorix.domain;

import java.util.Date;

/**
 * This class defines application specific parameters.
 */
public interface ApplicationI
{
    String RESOURCE_STATUS = "plexdomain.gui.status";
    String APP_NAME = "PlexDomain";
    String APP_VERSION = "3.2.7";
    
    /** MAJOR_VERSION */
    String MAJOR_VERSION = 
        APP_VERSION.substring(0, APP_VERSION.indexOf('.')); 
    
    /**
     * The build suffix is followed by a Date made from a fixed millisecond value. Its text comes
     * from Date.toString, so it depends on the JVM's default time zone.
     */
    String DISPLAY_VERSION = APP_VERSION + "-326 " + new Date(1099702609781L);
    String APP_AUTHORS = "John Doe";
    String APP_VENDOR = "Example Software, Inc.";
    String APP_VENDOR_URL = "http://www.vendor.example/software/plexdomain";
    String BUY_URL = "http://www.vendor.example/software/plexdomain";
    String APP_EMAIL = "info@vendor.example";
    String[] APP_VENDOR_ADDRESS = { "100 Example Street",
                                    "Springfield, ST 00000", "USA"
                                  };
    
    /**
     * Built from APP_NAME and APP_VENDOR, so renaming either changes this notice too.
     */
    String APP_TRADEMARKS = 
        APP_NAME + " is trademark or registered trade mark of " + APP_VENDOR + ".\n" +
        "This software is protected by international copyright laws.";
    String APP_COPYRIGHTS = 
        "Copyright (C) 1998-2003 " + APP_VENDOR + 
        " All rights reserved.";
}
