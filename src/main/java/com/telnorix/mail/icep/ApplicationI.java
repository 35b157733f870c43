package com.telnorix.mail.icep;

/**
 * This interface contains constants shared among several components of
 * application
 */
public interface ApplicationI {
    /** Resource file key for Attachment. */
    public final static String RESOURCE_ATTACHMENT = "mailicep.gui.attachment";

    /** Resource file key for Subject. */
    public final static String RESOURCE_SUBJECT = "mailicep.gui.subject";

    /** Resource file key for To. */
    public final static String RESOURCE_TO = "mailicep.gui.to";

    /** Resource file key for From. */
    public final static String RESOURCE_FROM = "mailicep.gui.from";

    /** Resource file key for Received. */
    public final static String RESOURCE_RECEIVED = "mailicep.gui.received";

    /** Resource file key for Sent. */
    public final static String RESOURCE_SENT = "mailicep.gui.sent";

    /** Resource file key for SIZE. */
    public final static String RESOURCE_SIZE = "mailicep.gui.size";

    /** Resource file key for Flags. */
    public final static String RESOURCE_FLAGS = "mailicep.gui.flags";

    /** Resource file key for Status. */
    public final static String RESOURCE_STATUS0 = "mailicep.gui.status";

    /** Resource file key for Status mnemonic. */
    public final static String RESOURCE_STATUS = "mailicep.gui.statusMnemonic";

    /** Resource file key for Priority. */
    public final static String RESOURCE_PRIO = "mailicep.gui.prioMnemonic";

    /** Name of application. */
    public final static String APP_NAME = "PlexMailer";

    /**
     * current version
     */
    public static final String APP_VERSION = "6.4.8";

    /**
     * Major version number.
     */
    public static final String MAJOR_VERSION = APP_VERSION.substring(0,
            APP_VERSION.indexOf('.'));

    /** Authors. */
    public final static String APP_AUTHORS = "Jane Doe";

    /** Vendor name. */
    public final static String APP_VENDOR = "Sample Vendor Ltd.";

    /** Vendor url. */
    public final static String APP_VENDOR_URL = "http://www.vendor.example/software/mailer/index.html";

    /** Vendor address. */
    public final static String[] APP_VENDOR_ADDRESS = new String[] {
            "100 Example Street", "Sampletown, ST 00000", "USA" };

    /** Application trademarks. */
    public final static String APP_TRADEMARKS = APP_NAME
            + " is trademark or registered trade mark of " + APP_VENDOR + ".\n"
            + "This software is protected by international copyright laws.";

    /** Application copyright statement. */
    public final static String APP_COPYRIGHTS = "Copyright (C) 1998-2003 "
            + APP_VENDOR + " All rights reserved.";

    /** The URL to register */
    public final static String BUY_URL = APP_VENDOR_URL;

    /**
     * Support contact address for the application.
     */
    public final static String APP_EMAIL = "support@vendor.example";
}
