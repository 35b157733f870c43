/*
 * Checks ExtFileFilter.accept on real files and folders made in a temporary folder. Directories
 * pass whatever their name. A file needs one of the added extensions, matched in any case, and
 * adding "*" lets every file through.
 */
package com.telnorix.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The filter lets through directories and files with an added extension, in any case. */
public class ExtFileFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void acceptsDirectoriesAndAddedExtensions() throws Exception {
        ExtFileFilter filter = new ExtFileFilter();
        filter.addExtension("csv");
        filter.addExtension("txt");
        // A folder ending in the rejected "xml" still passes, because it is a directory.
        assertTrue(filter.accept(tmp.newFolder("dir.xml")));
        assertTrue(filter.accept(tmp.newFile("a.csv")));
        assertTrue(filter.accept(tmp.newFile("B.TXT")));
        assertFalse(filter.accept(tmp.newFile("c.xml")));
        // A file named just "csv" has no dot, so it has no extension and fails.
        assertFalse(filter.accept(tmp.newFile("csv")));
    }

    @Test
    public void starAcceptsEveryFile() {
        ExtFileFilter filter = new ExtFileFilter();
        filter.addExtension("xml");
        filter.addExtension("*");
        // These File objects name nothing on disk; with "*" added they are accepted all the same.
        assertTrue(filter.accept(new File("notes")));
        assertTrue(filter.accept(new File("a.doc")));
    }
}
