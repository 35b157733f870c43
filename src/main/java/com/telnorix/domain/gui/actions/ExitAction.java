/*
 * Exit action that counts running batch jobs from dispatcher events. When any jobs are running it
 * asks for confirmation before terminating the application.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.BatchJobEvent;
import com.telnorix.domain.event.BatchJobListener;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Checks for running jobs and prompts user if they really want to exit?
 */
@SuppressWarnings("serial")
public class ExitAction extends GenericAction implements BatchJobListener {
	/**
	 * Running job count: raised on STARTED, lowered on STOPPED and unchanged for other event
	 * types.
	 */
	int jobs;

	public ExitAction() {
		setName(ConfigManager.getInstance().getString("plexdomain.gui.exit"));
		setCommand("exit");
		setIcon(new ImageIcon(this.getClass().getResource(
				"/resources/images/exit.gif")));
		setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.exitDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexdomain.gui.exitMnemonic"));
		setAccelerator(ConfigManager.getInstance().getChar(
				"plexdomain.gui.exitMnemonic"));
		DispatcherSupport.getInstance().addBatchJobListener(this);
	}

	public void handleBatchJob(final BatchJobEvent event) {
		if (event.type == BatchJobEvent.STARTED) {
			jobs++;
		} else if (event.type == BatchJobEvent.STOPPED) {
			jobs--;
		}
	}

	/**
	 * When jobs is above zero, a warning dialog shows the count and only a Yes answer terminates;
	 * No or closing the dialog leaves the application running. With no jobs it terminates at once.
	 * Any Throwable, including one thrown by terminate, falls back to System.exit(0).
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (jobs > 0) {
				final String msg = ConfigManager.getInstance()
						.messageFormatWithKey(
								"plexdomain.gui.exitWhileJobsRunning",
								new Object[] { new Integer(jobs) });
				if (JOptionPane.showConfirmDialog(DomainMain.getInstance()
						.getFrame(), msg, msg, JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
					DomainMain.terminate(false);
				}
			} else {
				DomainMain.terminate(false);
			}
		} catch (Throwable t) {
			System.exit(0);
		}
	}
}
