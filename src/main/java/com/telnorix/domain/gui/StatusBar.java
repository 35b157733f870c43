/*
 * Provides the application status bar as a fixed internal frame with its title pane removed. It
 * shows connection state on the east side, the latest status or error message in the centre, and
 * the clock and background-job count on the west side. The constructor registers the bar with
 * DispatcherSupport for message, error and batch job events and starts two pool threads: one
 * refreshes the clock every second, and the other clears the message once it is more than a minute
 * old. The message label and its timestamp are shared between the event handlers and the eraser
 * thread.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.BatchJobEvent;
import com.telnorix.domain.event.BatchJobListener;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.ErrorEvent;
import com.telnorix.domain.event.ErrorListener;
import com.telnorix.domain.event.MessageStatusEvent;
import com.telnorix.domain.event.MessageStatusListener;
import com.telnorix.domain.event.NetConnectionEvent;
import com.telnorix.domain.event.NetConnectionListener;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.FixedInternalFrame;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.BevelBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class StatusBar extends FixedInternalFrame
    implements MessageStatusListener, ErrorListener, BatchJobListener,
               NetConnectionListener {
    JLabel messageStatus;
    JLabel connectionStatus;
    JLabel timeL;
    JLabel bgJobs;
    /**
     * Time in milliseconds of the last message shown, or 0 when the eraser has nothing to clear.
     */
    long messageStatusUpdate;

    /**
     * Checks once a minute and clears the message only if it is more than 60000 ms old, so a
     * message stays between one and two minutes. For example, a message set 10 s after a check is
     * 50 s old at the next check and stays, then is 110 s old and is cleared.
     */
    class MessageStatusEraser implements Runnable {
        boolean shutdown;

        public void run() {
            while (!shutdown) {
                try {
                    if ((messageStatusUpdate != 0) &&
                            ((System.currentTimeMillis() -
                                messageStatusUpdate) > 60000)) {
                        clearMessageStatus();
                    }

                    // Exceptions, including an interrupt, are swallowed, so the loop keeps running
                    // until the shutdown flag is set; the flag is only seen after the current
                    // sleep ends.
                    Thread.currentThread().sleep(60000);
                } catch (Throwable err) {
                }
            }
        }

        void shutdown() {
            this.shutdown = true;
        }
    }

    /**
     * Each second it writes the DAY_AND_TIME form of the current time to the clock label, with the
     * full Date string as the tooltip.
     */
    class TimeUpdater implements Runnable {
        boolean shutdown;

        public void run() {
            while (!shutdown) {
                try {
                    Date ts = new Date();
                    timeL.setText(DateUtil.DAY_AND_TIME.format(ts));
                    timeL.setToolTipText(ts.toString());
                    Thread.currentThread().sleep(1000);
                    // Removes the title pane again on every tick, so one reinstalled by a UI
                    // change does not stay visible.
                    hideHeader();
                } catch (Throwable err) {
                }
            }
        }

        void shutdown() {
            this.shutdown = true;
        }
    }

    public StatusBar() {
        super("", false, false, false, false, 0.0f, 95.0f, 100.0f, 5.0f); //$NON-NLS-1$
        setRequestFocusEnabled(true);
        setVisible(true);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        setBorder(new BevelBorder(BevelBorder.LOWERED));

        connectionStatus = new JLabel();
        connectionStatus.setBorder(BorderFactory.createEtchedBorder());
        connectionStatus.setHorizontalAlignment(JLabel.CENTER);
        contentPane.add(connectionStatus, BorderLayout.EAST);

        JPanel messageStatusPanel = new JPanel();
        messageStatusPanel.setLayout(new FlowLayout());
        messageStatusPanel.add(new JSeparator(JSeparator.VERTICAL));
        messageStatus = new JLabel();
        messageStatus.setBorder(BorderFactory.createEtchedBorder());
        messageStatus.setHorizontalAlignment(JLabel.LEFT);
        messageStatusPanel.add(messageStatus);
        messageStatusPanel.add(new JSeparator(JSeparator.VERTICAL));

        contentPane.add(messageStatusPanel, BorderLayout.CENTER);
        JPanel timeAndBgJobsPanel = new JPanel();
        timeAndBgJobsPanel.setLayout(new FlowLayout());
        timeL = new JLabel();
        timeL.setBorder(new MatteBorder(1, 1, 2, 2, Color.black));
        timeL.setHorizontalAlignment(JLabel.RIGHT);
        timeAndBgJobsPanel.add(timeL);
        timeAndBgJobsPanel.add(new JSeparator(JSeparator.VERTICAL));

        bgJobs = new JLabel();
        bgJobs.setBorder(new MatteBorder(1, 1, 2, 2, Color.black));
        bgJobs.setHorizontalAlignment(JLabel.RIGHT);
        timeAndBgJobsPanel.add(bgJobs);
        contentPane.add(timeAndBgJobsPanel, BorderLayout.WEST);
        // Both loops run on threads from the default pool and stop only when their shutdown flag
        // is set.
        ThreadPool.getDefaultThreadPool().allocateThread(new TimeUpdater());
        ThreadPool.getDefaultThreadPool()
                  .allocateThread(new MessageStatusEraser());
        DispatcherSupport.getInstance().addMessageStatusListener(this);
        DispatcherSupport.getInstance().addErrorListener(this);
        DispatcherSupport.getInstance().addBatchJobListener(this);
        // Removes the title bar that the frame's UI installs, leaving only the status content.
        hideHeader();
    }

    public void setMessageStatus(String message) {
        messageStatus.setText(message);
        messageStatus.setToolTipText(message);
        // The timestamp starts the eraser's one-minute age from this moment.
        messageStatusUpdate = System.currentTimeMillis();
    }

    public void clearMessageStatus() {
        messageStatus.setToolTipText(""); //$NON-NLS-1$
        messageStatus.setText(""); //$NON-NLS-1$
        // Resetting to 0 tells the eraser there is no message left to age.
        messageStatusUpdate = 0;
    }

    public void setNetConnectionStatus(int status) {
        switch (status) {
        // Any code other than CONNECTION_ONLINE and CONNECTION_OFFLINE clears the text but keeps
        // the last icon.
        case NetConnectionEvent.CONNECTION_ONLINE:
            connectionStatus.setIcon(new ImageIcon(
                    getClass().getResource("/resources/images/connect.gif")));
            connectionStatus.setText(ConfigManager.getInstance()
                                                  .getString("plexdomain.gui.online")); //$NON-NLS-1$
            connectionStatus.setToolTipText(ConfigManager.getInstance()
                                                         .getString("plexdomain.gui.onlineDesc")); //$NON-NLS-1$

            break;

        case NetConnectionEvent.CONNECTION_OFFLINE:
            connectionStatus.setIcon(new ImageIcon(
                    getClass()
                        .getResource("/resources/images/disconnect.gif")));
            connectionStatus.setText(ConfigManager.getInstance()
                                                  .getString("plexdomain.gui.offline")); //$NON-NLS-1$
            connectionStatus.setToolTipText(ConfigManager.getInstance()
                                                         .getString("plexdomain.gui.offlineDesc")); //$NON-NLS-1$

            break;

        default:
            connectionStatus.setText(""); //$NON-NLS-1$

            break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // MessageStatusListener BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public void messageStatus(MessageStatusEvent event) {
        // Each handler removes the title pane again before updating its label.
        hideHeader();
        setMessageStatus(event.getMessage());
    }

    ////////////////////////////////////////////////////////////////////////////
    // MessageStatusListener END
    ////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////
    // ErrorListener BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public void handleError(ErrorEvent event) {
        hideHeader();
        // Errors share the message area with ordinary status messages and are cleared by the
        // eraser in the same way.
        setMessageStatus(event.message);
    }

    ////////////////////////////////////////////////////////////////////////////
    // ErrorListener END
    ////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////
    // Connection Listener BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public void connectionChanged(NetConnectionEvent event) {
        hideHeader();
        // Maps the event type to the icon and text through setNetConnectionStatus.
        setNetConnectionStatus(event.getType());
    }

    ////////////////////////////////////////////////////////////////////////////
    // Connection Listener END
    ////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////
    // BatchJob Listener BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public synchronized void handleBatchJob(BatchJobEvent event) {
        // STARTED adds the job and STOPPED removes it. indexOf uses equals(), so the same job is
        // never listed twice.
        if (event.type == BatchJobEvent.STARTED) {
            // A STARTED event for a job already in the list changes nothing.
            if (jobs.indexOf(event.job) == -1) {
                jobs.add(event.job);
            }
        } else if (event.type == BatchJobEvent.STOPPED) {
            int idx = jobs.indexOf(event.job);

            if (idx != -1) {
                jobs.remove(idx);
            }

            // A job that stopped with an exception shows that exception in the message area and is
            // timestamped so the eraser clears it later.
            if (event.exception != null) {
                messageStatus.setText(event.exception.toString());
                messageStatus.setToolTipText(event.exception.toString());
                messageStatusUpdate = System.currentTimeMillis();
            }
        }

        // The tooltip lists each running job's summary as an HTML list item; the summaries are
        // inserted into the HTML as they are.
        StringBuffer sb = new StringBuffer("<html><body><ul>"); //$NON-NLS-1$

        for (Iterator it = jobs.iterator(); it.hasNext();) {
            BatchJob job = (BatchJob) it.next();
            sb.append("<li> " + job.getSummary()); //$NON-NLS-1$
        }

        sb.append("</ul></body></html>"); //$NON-NLS-1$

        // If the batch manager cannot be reached, any Exception leaves the bracketed count at 0.
        int batchCount = 0;

        try {
            batchCount = DomainMain.getInstance().getBatchManager().size();
        } catch (Exception ex) {
        }

        // Shows the label followed by the running jobs counted here and, in brackets, the batch
        // manager's size; with 2 running jobs and 5 managed batches it reads "<label> 2 [5]".
        bgJobs.setText(ConfigManager.getInstance().getString("plexdomain.gui.bgjobs") + //$NON-NLS-1$
            " " + jobs.size() + " [" + batchCount + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // The job list becomes the tooltip only when at least one job is running; otherwise the
        // tooltip is cleared.
        if (jobs.size() > 0) {
            bgJobs.setToolTipText(sb.toString());
        } else {
            bgJobs.setToolTipText(""); //$NON-NLS-1$
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // BatchJob Listener END
    ////////////////////////////////////////////////////////////////////////////
    private void hideHeader() {
        ((BasicInternalFrameUI) getUI()).setNorthPane(null);
    }

    /**
     * The BatchJob instances reported as started and not yet stopped. It is changed only inside
     * the synchronized handleBatchJob.
     */
    ArrayList jobs = new ArrayList();
}
