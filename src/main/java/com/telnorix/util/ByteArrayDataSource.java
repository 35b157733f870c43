package com.telnorix.util;

import java.io.IOException;

/**
 * A data source over the bytes of a string; javax.mail's ByteArrayDataSource does the work.
 */
public class ByteArrayDataSource extends javax.mail.util.ByteArrayDataSource {
    /**
     * The type is the MIME type reported by the data source.
     */
    public ByteArrayDataSource(String data, String type) throws IOException {
        super(data, type);
    }
}
