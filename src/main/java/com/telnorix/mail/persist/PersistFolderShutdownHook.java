/*
 * Shutdown-hook thread for one PersistFolder: on JVM exit it closes the folder with expunge if
 * open, ignoring any exception.
 */
package com.telnorix.mail.persist;

class PersistFolderShutdownHook extends Thread {
    private final PersistFolder folder;

    PersistFolderShutdownHook(PersistFolder folder) {
        this.folder = folder;
    }

    @Override
    public void run() {
        try {
            if (folder._open)
                folder.close(true /* expunge */);
        } catch (Exception mex) {
        }
    }
}
