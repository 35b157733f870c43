/*
 * Filters an account's INBOX. handle() gets the account's mailer and store, opens INBOX and passes
 * it to handle(Folder). handle(Folder) fetches the messages and skips any already stored in a
 * local mbox folder. It duplicates each remaining message and runs the copy through accept. accept
 * checks a per-account set of seen message IDs, which is loaded once per instance and saved by a
 * shutdown hook, and then asks FilterManager. A matched message's original is deleted from the
 * folder, and an unmatched copy may be appended to the mbox. Folder counts are recorded after each
 * pass for the getters.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.Account;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.EmailIDs;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.util.Mailer;
import com.telnorix.mail.icep.util.MailerManager;
import com.telnorix.mail.icep.util.MboxManager;
import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.mail.persist.PersistFolder;
import com.telnorix.util.DebugTimer;
import com.telnorix.util.holder.BooleanHolder;

import java.io.IOException;

import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.SearchTerm;

/**
 * This class filters emails on folder against filters.
 */
public class AccountFilter {
    protected Account account;
    /**
     * These three counts are read from the folder in handle(Folder)'s finally block. Each is -2
     * when the folder is null. If reading a count throws, that count and any after it keep their
     * previous values, and all are 0 before the first pass.
     */
    protected int messageCount;
    protected int newMessageCount;
    protected int unreadMessageCount;
    /**
     * This session is used to duplicate each message before filtering. It is the JVM-wide default
     * session built from the system properties.
     */
    protected Session session;
    /**
     * This set is created on the first call to getEmailIDs, so code here reaches it through that
     * method rather than directly.
     */
    transient EmailIDs seen;
    /**
     * This is the path the seen IDs are loaded from and saved to by the shutdown hook. It is set
     * on the first call to getEmailIDs.
     */
    transient String idFile;

    public AccountFilter(Account account) {
        this.account = account;
        this.session = Session.getDefaultInstance(System.getProperties(),
                null);
    }

    /**
     * Returns true only when handle(Folder) returns true. It returns false when the mailer, store
     * or folder is missing or anything throws. The finally block closes the folder with expunge
     * and releases the store, each in its own try, so a failure in one still lets the other run.
     */
    public boolean handle() {
        Folder folder = null;
        Mailer mailer = null;
        try {
            mailer = MailerManager.getInstance().get(account);
            if (mailer == null) {
                ApplicationModel.getInstance().log(
                        "Unable to find mailer for account "
                                + account.getEmailID());
                return false;
            }
            Store store = mailer.getStore();
            if (store == null) {
                ApplicationModel.getInstance().log(
                        "Unable to find store for account "
                                + account.getEmailID());
                return false;
            }
            folder = store.getDefaultFolder();
            if (folder == null) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "AccountFilter found no default folder", null);
                return false;
            }
            folder = folder.getFolder("INBOX");
            if (folder == null) {
                DispatcherSupport.getInstance()
                        .fireErrorEvent("AccountFilter found no INBOX folder",
                                null);
                return false;
            }
            // The folder returned by MessageUtils.open replaces the local one, so that is the
            // folder filtered here and closed in finally.
            folder = MessageUtils.open(folder);
            return handle(folder);
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "AccountFilter failed to filter account- "
                            + account.getEmailID(), t);
        } finally {
            try {
                if (folder != null) {
                    folder.close(true);
                }
            } catch (Throwable ignore) {
            }
            try {
                if (mailer != null) {
                    mailer.releaseStore();
                }
            } catch (Throwable ignore) {
            }
        }
        return false;
    }

    /**
     * Returns true only when at least one message matched a filter and its original was deleted.
     * The folder may be passed in either open or closed.
     */
    public boolean handle(Folder folder) {
        long now = System.currentTimeMillis();
        int acceptCount = 0;
        int keptCount = 0;
        int deletedCount = 0;
        int mode = -1;
        try {
            DebugTimer.getInstance().push(
                    getClass().getName() + ".handle(" + folder.getName() + ")");
            mode = folder.isOpen() ? folder.getMode() : -1;
            folder = MessageUtils.open(folder);
            try {
                // An empty folder ends the pass with false. If reading the count throws, the error
                // is ignored and filtering goes on.
                if (folder.getMessageCount() == 0) {
                    return false;
                }
            } catch (Exception ignore) {
            }

            // This mbox folder, whose path is derived from the account and folder, holds local
            // copies of kept messages and is the target of the duplicate check below.
            String boxPath = ApplicationModel.getConfig().makeMboxFolder(
                    account, folder);
            Folder boxFolder = MboxManager.getInstance().getFolder(boxPath);
            if (!boxFolder.isOpen()) {
                boxFolder.open(Folder.READ_WRITE);
            }
            // The account's seen-ID set is passed to the fetch, and the exact choice of messages
            // is made by MessageUtils.fetch.
            Message[] messages = MessageUtils.fetch(folder, boxFolder,
                    getEmailIDs(), false, null, false, false, null);

            for (int i = 0; i < messages.length; i++) {
                boolean exists = false;
                try {
                    // The duplicate check runs only when inbox messages are kept locally. Both
                    // folders are reopened first if they are closed, since the checks below need
                    // them open.
                    if (ApplicationModel.getConfig().isInboxMessages()) {
                        if (!boxFolder.isOpen()) {
                            boxFolder.open(Folder.READ_WRITE);
                        }
                        if (!folder.isOpen()) {
                            folder = MessageUtils.open(folder);
                        }
                        if (boxFolder instanceof PersistFolder) {
                            exists = ((PersistFolder) boxFolder)
                                    .exists(messages[i]);
                        } else {
                            // If a message has no Message-ID header, getHeader returns null and
                            // indexing it throws. The catch below logs that, exists stays false,
                            // and the message is still filtered.
                            SearchTerm searchTerm = MessageUtils
                                    .makeMessageIDTerm(messages[i]
                                            .getHeader("Message-ID")[0], null, -1);
                            Message[] matched = boxFolder
                                    .search(searchTerm);
                            if (matched != null && matched.length > 0) {
                                exists = true;
                            }
                        }
                    }
                } catch (Throwable t) {
                    ApplicationModel.getInstance().log(
                            getClass().getName() + ".handle("
                                    + folder.getName() + ") failed", t);
                }
                // A message already in the mbox is skipped entirely: it is not filtered, counted
                // or deleted.
                if (exists) {
                    continue;
                }
                // Filters work on this copy, so headers they add, such as X-Filter-Matched read in
                // the debug line below, are set on the copy rather than the folder's message.
                Message copyMsg = MessageUtils.duplicate(session,
                        messages[i]);
                MessageUtils.updateAddressBook(copyMsg);
                boolean accepted = accept(folder, copyMsg);
                if (accepted) {
                    acceptCount++;
                    try {
                        // If the copy has no X-Filter-Matched header, the indexing throws. The
                        // exception is only printed and does not stop the deletion below.
                        if (ApplicationModel.getConfig().isDebug()) {
                            ApplicationModel.getInstance()
                                    .debug(
                                            "AccountFilter.handle msg #"
                                                    + i
                                                    + "/"
                                                    + messages.length
                                                    + " of "
                                                    + folder.getURLName()
                                                    + ", with subject "
                                                    + copyMsg.getSubject()
                                                    + " MATCHED filter.***************"
                                                    + copyMsg
                                                            .getHeader("X-Filter-Matched")[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The message matched a filter, so the original is
                    // deleted; this is irreversible.
                    MessageUtils.deleteMessage(folder, messages[i]);
                    deletedCount++;
                } else {
                    // The unmatched copy is appended to the same mbox the duplicate check
                    // searches, so later passes skip it.
                    keptCount++;
                    if (ApplicationModel.getConfig().isInboxMessages()) {
                        MboxManager.getInstance().append(boxPath,
                                copyMsg);
                    }
                }
            }
            // After any deletion, the folder is expunged explicitly only when the account protocol
            // is 1. It is then closed with expunge and passed to MessageUtils.open again, so it is
            // reopened before the counts are read in finally.
            if (deletedCount > 0) {
                if (account.getProtocol() == 1) {
                    folder.expunge();
                }

                try {
                    folder.close(true);
                } catch (Exception ignore) {
                }
                MessageUtils.open(folder);
            }
            return deletedCount > 0;
        } catch (FolderClosedException e) {
            // The folder is reopened before logging so the caller can still use it, but the pass
            // still returns false.
            try {
                MessageUtils.open(folder);
            } catch (Exception ignore) {
            }
            ApplicationModel.getInstance().log(
                    "AccountFilter failed to filter account "
                            + account.getEmailID(), e);
            return false;
        } catch (Throwable e) {
            ApplicationModel.getInstance().log(
                    "AccountFilter failed to filter account "
                            + account.getEmailID(), e);
            return false;
        } finally {
            long time = System.currentTimeMillis() - now;
            // This pop matches the push at the start of the method and runs even on the early
            // return for an empty folder.
            DebugTimer.getInstance().pop();
            try {
                this.messageCount = (folder != null) ? folder.getMessageCount()
                        : -2;
                this.newMessageCount = folder != null ? folder
                        .getNewMessageCount() : -2;
                this.unreadMessageCount = folder != null ? folder
                        .getUnreadMessageCount() : -2;
            } catch (Throwable e) {
            }
        }
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * The first time a message ID is seen, it is recorded (not deleted) before the filters run. A
     * later message with the same ID returns false without being filtered, whether or not the
     * first one matched. A message with a null ID skips this check and is always filtered.
     */
    public boolean accept(Folder folder, Message message) throws Exception {
        String id = ApplicationModel.getConfig().getMessageID(message);
        if (id != null) {
            if (isMessageIdSeen(id)) {
                return false;
            }
            addMessageIdSeen(id, false);
        }
        // A match needs both FilterManager's return value and the holder to be true. For example,
        // a return of true with the holder left false counts as no match.
        BooleanHolder h = new BooleanHolder();
        if (FilterManager.getInstance().accept(message, h) && h.getValue()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The set is created once under this instance's lock. If loading throws an IOException, the
     * set stays empty. A shutdown hook is registered with it to save it to idFile, and a failed
     * registration, such as during JVM shutdown, is ignored.
     */
    public synchronized EmailIDs getEmailIDs() {
        if (seen == null) {
            seen = new EmailIDs();
            try {
                idFile = ApplicationModel.getConfig()
                        .makeAccountFilterIdFile(account);
                seen.load(idFile);
            } catch (IOException ioex) {
            }
            try {
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        try {
                            if (seen != null) {
                                seen.save(idFile);
                            }
                        } catch (Throwable t) {
                        }
                    }
                });
            } catch (Throwable ise) {
            }
        }
        return seen;
    }

    /**
     * The ID is recorded with the current time and the given deleted flag. A null ID is ignored.
     */
    public void addMessageIdSeen(String emailID, boolean deleted) {
        if (emailID == null) {
            return;
        }
        getEmailIDs().add(emailID, System.currentTimeMillis(), deleted);
    }

    /**
     * Any record counts as seen, whether it is flagged deleted or not.
     */
    public boolean isMessageIdSeen(String emailID) {
        if (emailID == null) {
            return false;
        }
        return getEmailIDs().match(emailID) != null;
    }

    /**
     * Returns true only when a record exists and is flagged deleted.
     */
    public boolean isDeletedMessageIdSeen(String emailID) {
        if (emailID == null) {
            return false;
        }
        EmailIDs.Info info = getEmailIDs().match(emailID);
        if (info == null) {
            return false;
        }
        return info.deleted;
    }

    /**
     * Flags the ID as deleted. If there is no record, one is created with the current time, and an
     * existing record keeps its original time.
     */
    public void deleteMessageIdSeen(String emailID) {
        if (emailID == null) {
            return;
        }
        EmailIDs.Info info = getEmailIDs().match(emailID);
        if (info == null) {
            info = new EmailIDs.Info(emailID, System.currentTimeMillis(), true);
            getEmailIDs().add(info);
        }
        info.deleted = true;
    }

    public String[] getMessageIds() {
        return getEmailIDs().getMessageIds();
    }

}
