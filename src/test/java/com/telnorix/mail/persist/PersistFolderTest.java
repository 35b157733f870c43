/*
 * Fills an indexed mbox folder in a temporary directory with two messages, deletes the index file,
 * and reopens the folder, so the index has to be rebuilt by scanning the mbox text. The folder is
 * closed before the index is removed, then reopened read-only for the checks.
 */
package com.telnorix.mail.persist;

import static org.junit.Assert.assertEquals;

import com.telnorix.mail.MailLibrarySetup;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The library's own mailbox: an mbox file with its index beside it. */
public class PersistFolderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A text line beginning "From " stays in its message when the index is rebuilt. */
    @Test
    public void textLineBeginningWithFromStaysInItsMessage() throws Exception {
        MailLibrarySetup.init();
        Session session = Session.getInstance(new Properties());
        Store store = session.getStore("IndexedMailbox");
        store.connect();
        File mbox = new File(tmp.getRoot(), "inbox");
        Folder folder = store.getFolder(mbox.getPath());
        folder.create(Folder.HOLDS_MESSAGES);
        folder.open(Folder.READ_WRITE);
        // The first body has a line starting "From the start". A scan for message separators could
        // take that line as a new message, which would give three messages and a second message
        // that is not "Thanks".
        for (String text : new String[] { "He wrote:\nFrom the start it was clear.\n", "Thanks\n" }) {
            MimeMessage m = new MimeMessage(session);
            m.setFrom(new InternetAddress("ann@bluefrog.net"));
            m.setSubject("quote");
            m.setSentDate(new Date());
            m.setText(text);
            folder.appendMessages(new Message[] { m });
        }
        folder.close(false);
        // The index lives beside the mbox, at its path plus PersistFolder.EXT. The result of
        // delete is not checked.
        new File(mbox.getPath() + PersistFolder.EXT).delete();
        folder.open(Folder.READ_ONLY);
        assertEquals(2, folder.getMessageCount());
        // Message numbers start at 1, so 2 is the second message appended.
        assertEquals("Thanks", folder.getMessage(2).getContent().toString().trim());
        folder.close(false);
    }
}
