/*
 * Runs one long job on a worker thread behind a modal progress dialog and blocks the caller until
 * that dialog closes. download() builds the dialog, and its windowOpened handler starts two
 * threads: a worker that runs work() through doDownload(), and ProgressThread, which keeps posting
 * a percentage to the bar until the shared completed flag turns true. Every change to Swing
 * components goes through the event dispatch thread by way of the updateProgress, setDomains,
 * failed and downloaded wrappers. When the worker ends, or the user closes or cancels, _downloaded
 * paints 100, hides and disposes the dialog, and download() then returns or rethrows what the
 * worker recorded.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.ProgressUpdater;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.MultiLineArea;
import com.telnorix.util.DateUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class DownloadProgress implements ProgressUpdater {
    /**
     * The dialog's single button, a cancel label read once from configuration when the class loads
     * and shared by every instance.
     */
    static final Object[] options = { ConfigManager.getInstance().getString("plexdomain.gui.cancel") };
    /**
     * Five minutes, the step ProgressThread uses for its auto-increment window.
     */
    static final long EST_COMPLETION_TIME = 300000; // 5 minutes

    /**
     * completed is written by the worker, the event dispatch thread and cancel(), and read by
     * ProgressThread's loop and the pane listener; once true, the progress loop ends and value
     * changes are no longer taken as cancellation. cancel is set by cancel() and cleared when
     * doDownload starts.
     */
    private boolean cancel, completed;
    private Frame frame;
    private JProgressBar progressBar;
    private MultiLineArea messageL;

    /**
     * startedAt is the base for both the elapsed time shown and the auto-increment estimate;
     * lastUpdatedAt limits TimePanel refreshes to about one per second.
     */
    private long startedAt, lastUpdatedAt;
    private TimePanel timeP;
    private String title;
    private JOptionPane pane;
    private JDialog dialog;
    private Thread thread;
    private Exception exception;
    private ProgressThread progressUpdater;

    /**
     * Grid of read-only fields showing memory figures, start, current, elapsed and estimated
     * remaining time, plus optional domain counts.
     */
    private static class TimePanel extends JPanel {
        PastableField totMemory, freeMemory, startTime, currentTime, elapsedTime, estTime;
        PastableField totDomains, procDomains;
        private final DownloadProgress progress;

        private TimePanel(DownloadProgress progress, boolean progressType) {
            this.progress = progress;
            // With the domain rows the grid needs four rows; without them three rows hold the six
            // remaining label and field pairs. The totDomains and procDomains fields stay null in
            // the three-row case, which setDomains checks.
            if (progressType) {
                setLayout(new GridLayout(4, 4));
                add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.totdomains"))); //$NON-NLS-1$
                totDomains = new PastableField(this, 10);
                totDomains.setEditable(false);
                add(totDomains);

                add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.procdomains"))); //$NON-NLS-1$
                procDomains = new PastableField(this, 10);
                procDomains.setEditable(false);
                add(procDomains);

            } else {
                setLayout(new GridLayout(3, 4));
            }
            add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.totmemory"))); //$NON-NLS-1$
            totMemory = new PastableField(this, 10);
            totMemory.setEditable(false);
            add(totMemory);

            add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.freememory"))); //$NON-NLS-1$
            freeMemory = new PastableField(this, 10);
            freeMemory.setEditable(false);
            add(freeMemory);

            add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.starttime"))); //$NON-NLS-1$
            startTime = new PastableField(this, 10);
            startTime.setEditable(false);
            add(startTime);

            add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.currenttime"))); //$NON-NLS-1$
            currentTime = new PastableField(this, 10);
            currentTime.setEditable(false);
            add(currentTime);

            add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.elapsedtime"))); //$NON-NLS-1$
            elapsedTime = new PastableField(this, 10);
            elapsedTime.setEditable(false);
            add(elapsedTime);
            add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.esttime"))); //$NON-NLS-1$
            estTime = new PastableField(this, 10);
            estTime.setEditable(false);
            add(estTime);
        }

        /**
         * Estimates remaining time by assuming the rest of the bar fills at the rate seen so far.
         */
        private void update() {
            long now = System.currentTimeMillis();
            long elapsed = now - progress.startedAt;
            int percComplete = progress.progressBar.getValue();
            int remaining = 100 - percComplete;
            String elapsedStr = DateUtil.toShortElapsedString(elapsed);
            String remainingStr = null;
            // For example, at 25 percent after 60000 ms the remaining estimate is 75 * 60000 / 25
            // = 180000 ms; at 0 percent no rate exists, so the unknown text is shown and a
            // division by zero is avoided.
            if (percComplete > 0) {
                remainingStr = DateUtil.toShortElapsedString(remaining * elapsed / percComplete);
            } else {
                remainingStr = ConfigManager.getInstance().getString("plexdomain.gui.unknown");
            }
            startTime.setText(DateUtil.DAY_OF_MONTH.format(new Date(progress.startedAt)));
            currentTime.setText(DateUtil.DAY_OF_MONTH.format(new Date(now)));
            elapsedTime.setText(elapsedStr);
            estTime.setText(remainingStr);
            totMemory.setText(String.valueOf(Runtime.getRuntime().totalMemory() / 1024f / 1000f));
            freeMemory.setText(String.valueOf(Runtime.getRuntime().freeMemory() / 1024f / 1000f));
        }

        /**
         * Null checks cover the three-row panel, where the domain fields are never created.
         */
        private void setDomains(int total, int proc) {
            if (totDomains != null) {
                totDomains.setText(String.valueOf(total));
            }
            if (procDomains != null) {
                procDomains.setText(String.valueOf(proc));
            }
        }
    }

    /**
     * Feeds the bar while the job runs: in auto-increment mode it derives a percentage from
     * elapsed time, otherwise it keeps re-posting the last value _updateProgress stored in perc.
     */
    private static class ProgressThread extends Thread {
        int perc;
        int sleepInterval;
        boolean autoincr;
        private final DownloadProgress progress;

        ProgressThread(DownloadProgress progress, boolean autoincr) {
            this.progress = progress;
            perc = 0;
            sleepInterval = 500;
            this.autoincr = autoincr;
        }

        public synchronized void wakeup() {
            notifyAll();
        }

        public void run() {
            while (!progress.completed) {
                try {
                    if (autoincr) {
                        long now = System.currentTimeMillis();
                        long elapsed = now - progress.startedAt;
                        long returnTime = EST_COMPLETION_TIME;
                        // Grows the window in five-minute steps until it exceeds the elapsed time,
                        // so the fraction below is always under one.
                        for (; elapsed >= returnTime;) {
                            returnTime += EST_COMPLETION_TIME;
                        }
                        // For example, 400000 ms elapsed gives a window of 600000, so perc = 100 -
                        // (int)(200000 * 100.0 / 600000) = 100 - 33 = 67; at each window boundary,
                        // such as 300000 ms, the value falls back to 50.
                        perc = 100 - (int) ((returnTime - elapsed) * 100.0 / returnTime);
                        if (perc < 50) {
                            sleepInterval = 500;
                        } else if (perc < 60) {
                            sleepInterval = 1000;
                        } else if (perc < 70) {
                            sleepInterval = 5000;
                        } else if (perc < 80) {
                            sleepInterval = 10000;
                        }
                        // Keeps the estimate within 5 to 90, so the bar never shows done before
                        // the job really ends.
                        if (perc < 0) {
                            perc = 5;
                        } else if (perc > 90) {
                            perc = 90;
                        }
                    }
                    // An empty message leaves the text area unchanged, and a perc of 0 leaves the
                    // bar unchanged, since _updateProgress only applies values above zero.
                    progress.updateProgress("", perc);
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException e) {
                    }
                } catch (Exception ignore) {
                }
            }
            // paint 100%
            progress.updateProgress("", 100);
        }
    }

    /**
     * Safe to call from the worker thread; the update is posted to the event dispatch thread when
     * needed.
     */
    public void setDomains(final int total, final int proc) {
        if (SwingUtilities.isEventDispatchThread()) {
            timeP.setDomains(total, proc);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    timeP.setDomains(total, proc);
                }
            });
        }
    }

    /**
     * Blocks until the dialog closes, as JOptionPane.createDialog returns a modal dialog, and
     * rethrows any exception the worker stored. The TimePanel gets the negated flag, so domain
     * count rows appear only when auto-increment is off.
     */
    public void download(String title, boolean progressType) throws Exception {
        frame = DomainMain.getInstance().getFrame();

        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        timeP = new TimePanel(this, !progressType);

        messageL = new MultiLineArea(title, 3, 50);
        Object[] components = { messageL, progressBar, new JSeparator(), timeP };

        // With a single option, pressing it is the only way to set the pane's value, which the
        // listener below reads as cancel.
        pane = new JOptionPane(components, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options,
                options[0]);

        startedAt = System.currentTimeMillis();
        exception = null;
        this.title = title;
        thread = new DownloadProgressThread(this);

        progressUpdater = new ProgressThread(this, progressType);

        // The worker starts once the dialog has opened, so work that ends at once still finds the
        // dialog shown and closes it. The progress thread starts then too, as its updates run on
        // the event dispatch thread and must not meet this thread still laying out the dialog.
        dialog = pane.createDialog(frame, title);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent we) {
                progressUpdater.start();
                thread.start();
            }

            public void windowClosing(WindowEvent we) {
                cancelled();
            }
        });
        pane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                String prop = event.getPropertyName();
                // The only option is cancel, so any value change while the job runs is treated as
                // cancellation. createDialog's own listener has already hidden the dialog by now.
                if (!completed && (event.getSource() == pane)
                        && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    cancelled();
                }
            }
        });

        dialog.pack();
        // centering on the parent frame
        Dimension frameSize = frame.getSize();
        dialog.setLocation((frameSize.width / 2) - (dialog.getSize().width / 2), (frameSize.height / 2)
                - (dialog.getSize().height / 2));
        // Returns only after _downloaded has hidden the dialog, whether the job finished, failed
        // or was cancelled.
        dialog.setVisible(true);
        if (exception != null) {
            throw exception;
        }

    }

    /**
     * Runs the job and, whatever happens, routes the end through downloaded() so the dialog always
     * closes and download() can return.
     */
    private static class DownloadProgressThread extends Thread {
        private final DownloadProgress progress;

        private DownloadProgressThread(DownloadProgress progress) {
            this.progress = progress;
        }

        /**
         * exception is written here before the dialog is hidden on the event dispatch thread, and
         * download() reads it only after setVisible returns.
         */
        public void run() {
            try {
                progress.exception = null;
                progress.completed = false;
                progress.doDownload();
            } catch (Exception t) {
                t.printStackTrace(System.out);
                progress.exception = t;
            } finally {
                progress.downloaded();
            }
        }
    }

    /**
     * Exceptions from work() are logged, shown by failed() and kept for download() to rethrow.
     */
    protected void doDownload() {
        try {
            cancel = false;
            work();
        } catch (Exception t) {
            DomainMain.getInstance().log("Failed to download", t);
            failed(t);
            exception = t;
        } finally {
            completed();
        }
    }

    /**
     * Empty hook for the job itself; the code overriding it runs on the worker thread, and any
     * exception it throws reaches doDownload.
     */
    public void work() {
    }

    /**
     * Closes the dialog by the same path as a finished job.
     */
    public void cancelled() {
        downloaded();
    }

    private void downloaded() {
        if (SwingUtilities.isEventDispatchThread()) {
            _downloaded();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _downloaded();
                }
            });
        }
    }

    /**
     * Setting completed first stops ProgressThread's loop; the final updateProgress call then
     * fills the bar before the dialog is disposed.
     */
    private void _downloaded() {
        completed = true;
        while (dialog == null) {
            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        if (dialog != null) {
            dialog.pack();
            updateProgress(null, 100);
            destroy();
        }
    }

    private void destroy() {
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    /**
     * Switches ProgressThread between time-based estimates and re-posting explicit values; valid
     * only after download() has created the thread.
     */
    public void setAutoIncrement(boolean flag) {
        progressUpdater.autoincr = flag;
        progressUpdater.wakeup();
    }

    /**
     * Converts a count to a percentage and, above 80, subtracts percentAdjust so the bar holds
     * back before the end; for example 90 of 100 with an adjustment of 5 shows 85. It also updates
     * the domain count fields.
     */
    public void updateProgress(String msg, int estProcessed, int total, int percentAdjust) {
        int perc = (int) (estProcessed * 100.0 / total);
        if (perc > 80) {
            perc -= percentAdjust;
        }
        updateProgress(msg, perc);
        setDomains(total, estProcessed);
    }

    public void updateProgress(final String msg, final int perc) {
        if (SwingUtilities.isEventDispatchThread()) {
            _updateProgress(msg, perc);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _updateProgress(msg, perc);
                }
            });
        }
    }

    /**
     * Runs only on the event dispatch thread. Storing perc in ProgressThread makes its loop keep
     * re-posting this value instead of dropping back to its own.
     */
    private void _updateProgress(String msg, int perc) {
        if (msg != null && msg.length() > 0) {
            if (ConfigManager.getInstance().isDebug()) {
                messageL.setText("[" + Thread.currentThread().getName() + "] " + msg);
            } else {
                messageL.setText(msg);
            }
        }
        long now = System.currentTimeMillis();
        // Limits the TimePanel refresh to at most one per second, however often progress is
        // posted.
        if (now - lastUpdatedAt > 1000) {
            timeP.update();
            lastUpdatedAt = now;
        }
        if (perc > 0 && progressUpdater != null) {
            if (progressBar != null && progressUpdater != null) {
                progressUpdater.perc = perc;
                progressBar.setValue(perc);
                progressUpdater.wakeup();
            }
        }
    }

    /**
     * Only sets flags: the progress loop stops and the pane listener ignores later value changes,
     * but the dialog is not closed here.
     */
    public void cancel() {
        cancel = true;
        completed = true;
    }

    public void completed() {
        this.completed = true;
    }

    public void failed(final Exception e) {
        if (SwingUtilities.isEventDispatchThread()) {
            _failed(e);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _failed(e);
                }
            });
        }
    }

    /**
     * Marks completion so ProgressThread stops, but leaves the dialog open; the worker's finally
     * block closes it.
     */
    private void _failed(Exception e) {
        messageL.setText("Failed to download: " + e);
        completed = true;
    }
}
