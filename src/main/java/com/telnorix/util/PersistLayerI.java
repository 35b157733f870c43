package com.telnorix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Where the program keeps its named data files (lists, caches, cookies, settings): streams to
 * read and write a file given by its name.
 */
public interface PersistLayerI {
    /**
     * The name picks the file; the same name given to the stream and to the reader or writer
     * methods refers to one file.
     */
    InputStream getInputStream(String name) throws IOException;

    OutputStream getOutputStream(String name) throws IOException;

    /**
     * CookieManager reads its cookie file through this and closes the reader when it is done.
     */
    Reader getReader(String name) throws IOException;

    Writer getWriter(String name) throws IOException;
}
