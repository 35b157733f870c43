/*
 * Brings up the batch job panel on the application's desktop, with label, tooltip and mnemonic
 * read from configuration and a bundled clock icon.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class BatchJobAction extends GenericAction {
    public BatchJobAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.jobs")); //$NON-NLS-1$
        setCommand("jobs"); //$NON-NLS-1$
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/Clock.gif"))); //$NON-NLS-1$ 
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.jobsDesc")); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.jobsMnemonic"));
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            // Goes through the DomainMain singleton, so its desktop must exist before this runs;
            // any failure is reported through the dispatcher.
            DomainMain.getInstance().getDesktop().showBatchJobPanel();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to schedule job", e);
        }
    }
}
