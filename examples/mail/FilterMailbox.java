/*
 * Example: runs two spam filters of the mail library over an mbox file, as a caller of the
 * library would: the spam-phrase filter is given the library's own phrase list, the mailbox is
 * opened through the library's own mailbox store and every message is handed to
 * ForgedMessageIDFilter and SpamPhrasesFilter.
 *
 * Run (see README): java -cp CLASSPATH examples/mail/FilterMailbox.java MBOX-FILE
 */

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.mail.icep.filters.ForgedMessageIDFilter;
import com.telnorix.mail.icep.filters.SpamPhrasesFilter;
import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.util.holder.BooleanHolder;

import java.io.File;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

public class FilterMailbox {
    public static void main(String[] args) throws Exception {
        // The phrase list goes into the shared config before any filter is made, so
        // SpamPhrasesFilter is built against the library's own list.
        ApplicationModel.getConfig().setSpamPhrasesDisallowed(SpamPhrasesFilter.SPAM_PHRASES);
        File mbox = new File(args[0]);
        // Backslashes become slashes so that a Windows path still forms a URL, e.g. C:\mail\in
        // becomes C:/mail/in after the protocol and "://".
        URLName url = new URLName(ApplicationModel.getConfig().getMailboxProtocol() + "://"
                + mbox.getAbsolutePath().replace('\\', '/'));
        Store store = MessageUtils.newMboxStore(Session.getDefaultInstance(System.getProperties(),
                null), url);
        store.connect();
        Folder folder = store.getDefaultFolder();
        folder.open(Folder.READ_ONLY);
        AbstractFilter[] filters = { new ForgedMessageIDFilter(), new SpamPhrasesFilter() };
        Message[] messages = MessageUtils.fetch(folder);
        for (int i = 0; i < messages.length; i++) {
            String verdict = "clean";
            // The first filter that accepts a message decides its verdict, and the later filters
            // are not asked.
            for (int j = 0; j < filters.length; j++) {
                BooleanHolder handled = new BooleanHolder();
                if (filters[j].accept(messages[i], handled)) {
                    verdict = "spam (" + messages[i].getHeader("X-Filter-Matched")[0] + ")";
                    break;
                }
            }
            System.out.println(messages[i].getSubject() + ": " + verdict);
        }
        folder.close(false);
        store.close();
        // exit ends the JVM even if threads started by the mail library are still running.
        System.exit(0);
    }
}
