/*
 * Action that opens a MonitorWizard for a batch job, using the same command name, text keys, icon
 * and F9 rule as MonitorAction. A supplied frame first gets updateDomainManager(null), a supplied
 * manager provides the job, and with no manager the wizard receives null.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.DomainAnalysisFrame;
import com.telnorix.domain.gui.MonitorWizard;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class MonitorWizardAction extends GenericAction {
	DomainAnalysisFrame frame;
	DomainManager dMgr;

	public MonitorWizardAction(DomainAnalysisFrame frame, DomainManager dMgr) {
		this.frame = frame;
		this.dMgr = dMgr;
		setName(ConfigManager.getInstance().getString(
				"plexdomain.gui.newmonitordomain"));
		setCommand("newmonitordomain");
		setIcon(new ImageIcon(getClass().getResource(
				"/resources/images/Therm.gif")));
		setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.newmonitordomainDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexdomain.gui.newmonitordomainMnemonic"));
		// F9 is bound only when the frame or the manager is null; an instance built with both has
		// no accelerator.
		if (frame == null || dMgr == null) {
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
		}
	}

	public void actionPerformed(ActionEvent event) {
		try {
			BatchJob job = null;
			if (frame != null) {
				// Called only when a frame exists, and before the job is fetched from the manager.
				frame.updateDomainManager(null);
			}

			if (dMgr != null) {
				// Without a manager, job remains null and is handed to MonitorWizard unchanged.
				job = dMgr.getBatchJob();
			}

			(new MonitorWizard(job)).showDialog();
		} catch (Throwable e) {
			// Every failure along this path, including one from constructing the wizard, becomes a
			// single error event.
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to monitor job", e);
		}
	}
}
