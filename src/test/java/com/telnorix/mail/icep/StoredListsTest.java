/*
 * Each test writes a file that a store reads when it is built, spoils one entry in it, and checks
 * that a new store keeps the other entry. MailLibrarySetup.init runs before each test.
 */
package com.telnorix.mail.icep;

import static org.junit.Assert.assertEquals;

import com.telnorix.mail.MailLibrarySetup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The address book and the proxy headers, read back from their files. */
public class StoredListsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        MailLibrarySetup.init();
    }

    /** In a book of the encoded version, an entry whose value does not decode is skipped alone. */
    @Test
    public void encodedBookSkipsOnlyTheEntryThatDoesNotDecode() throws Exception {
        File file = tmp.newFile("addressbook.xml");
        // The file is marked as version 1.0c, whose Name and Email values are encoded; the second
        // entry's Email value, abcde, does not decode.
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<metadata>\n"
                + "<AddressEntryVersion>1.0c</AddressEntryVersion>\n"
                + "<AddressEntry><Name>QW5u</Name><Email>YW5uQGJsdWVmcm9nLm5ldA==</Email></AddressEntry>\n"
                + "<AddressEntry><Name>Qm9i</Name><Email>abcde</Email></AddressEntry>\n"
                + "</metadata>\n").getBytes(StandardCharsets.UTF_8));
        AddressBook book = new AddressBook(file.getPath());
        // Size 1 shows that the entry that fails is dropped and the rest of the file is still
        // loaded.
        assertEquals(1, book.size());
        assertEquals("ann@bluefrog.net", ((AddressEntry) book.iterator().next()).getEmail());
    }

    /** A saved proxy header reads back; one whose value does not decode is skipped alone. */
    @Test
    public void proxyHeadersSkipOnlyTheEntryThatDoesNotDecode() throws Exception {
        File file = new File(tmp.getRoot(), "proxyheaders.xml");
        ProxyHeaderManager mgr = new ProxyHeaderManager(file.getPath());
        long now = System.currentTimeMillis();
        // The two headers differ only in their message IDs, so the one left later shows which
        // entry was dropped.
        for (String id : new String[] { "one@bluefrog.net", "two@bluefrog.net" }) {
            mgr.add(new ProxyHeader("rule", id, now, new ProxyHeader.MessageHeader[] {
                    new ProxyHeader.MessageHeader("X-Spam", "yes") }));
        }
        mgr.dirty = true;
        mgr.save();
        // The manager is marked dirty by hand before save, and a fresh manager reading the file
        // back finds both headers.
        assertEquals(2, new ProxyHeaderManager(file.getPath()).size());
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // replaceFirst changes only the first MessageID's CDATA text, up to the first ']', so just
        // the header written first gets a value that does not decode.
        Files.write(file.toPath(), saved.replaceFirst("<MessageID><!\\[CDATA\\[[^\\]]*",
                "<MessageID><![CDATA[abcde").getBytes(StandardCharsets.UTF_8));
        ProxyHeader[] left = new ProxyHeaderManager(file.getPath()).getAll();
        assertEquals(1, left.length);
        assertEquals("two@bluefrog.net", left[0].getMessageID());
    }
}
