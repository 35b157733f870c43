package com.telnorix.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class will listen for modification changes on a file.
 */
public class FileChangeWatcher extends FileChangeSupport {
    protected Hashtable files = new Hashtable();
    /**
     * The timer thread is a daemon, so it does not keep the JVM alive.
     */
    protected Timer timer = new Timer(true);
    protected WatcherTask task = new WatcherTask(this);

    /**
     * Holds a watched file and its last known modification time
     */
    private static class FileInfo {
        File file;
        long lastModified;

        private FileInfo(File file, long lastModified) {
            this.file = file;
            this.lastModified = lastModified;
        }
    }

    /**
     * This class is the task that will wake up every minute to check to see if
     * files have been modified.
     */
    private static class WatcherTask extends TimerTask {
        private final FileChangeWatcher watcher;

        private WatcherTask(FileChangeWatcher watcher) {
            this.watcher = watcher;
        }

        public void run() {
            watcher.update();
        }
    }

    public FileChangeWatcher() {
        super("FileChangeWatcher");
        // The first check runs one minute after construction and then every minute, so a change
        // can take up to a minute to be reported.
        timer.schedule(task, 60 * 1000, 60 * 1000);
    }

    /**
     * The file will now be watched for changes.
     * 
     * @param filename
     *            the name of file to be watched.
     */
    public synchronized void register(String filename) {
        File f = new File(filename);
        // Registering the same path twice does not reset its stored time. Paths are compared as
        // File objects, so "a/b" and "./a/b" are watched separately.
        if (files.get(f) == null) {
            FileInfo old = new FileInfo(f, f.lastModified()); // Add filename
            files.put(f, old);
        }
    }

    /**
     * The file will no longer be watched for changes.
     * 
     * @param filename
     *            the name of file to stop watching.
     */
    public synchronized void unregister(String filename) {
        File f = new File(filename);
        files.remove(f);
    }

    /**
     * Updates files that changes.
     */
    protected void update() {
        Hashtable working;

        synchronized (this) {
            // Only the table is cloned. The FileInfo objects are shared, which is why the updated
            // lastModified below carries over to the next run.
            working = (Hashtable) files.clone();
        }

        Enumeration enumeration = working.elements();

        while (enumeration.hasMoreElements())                  // Iterate over registered files
        {
            FileInfo info = (FileInfo) enumeration.nextElement();
            // A deleted or missing file reports 0, so deleting a file also fires a change event
            // once.
            long lastModified = info.file.lastModified();

            if (lastModified != info.lastModified) {
                fireFileChange(info.file);               // Fire file change event
                // The stored time is updated after listeners run. If a listener throws, the
                // exception escapes run() and stops the timer.
                info.lastModified = lastModified;
            }
        }
    }

    /**
     * The default file change watcher.
     */
    public static final FileChangeWatcher defaultInstance = new FileChangeWatcher();
}
