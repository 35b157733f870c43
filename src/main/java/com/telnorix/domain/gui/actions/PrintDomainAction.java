package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.DomainAnalysisFrame;
import com.telnorix.domain.gui.DomainPrinter;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;

import javax.swing.ImageIcon;

/**
 * This class provides action to print domains
 * 
 * 
 */

public class PrintDomainAction extends GenericAction {
	/**
	 * The frame whose table is printed; while it is null the action does nothing.
	 */
	private DomainAnalysisFrame frame;

	/**
	 * Initializes action
	 * 
	 */
	public PrintDomainAction(DomainAnalysisFrame frame) {
		this.frame = frame;
		setName(ConfigManager.getInstance().getString("plexdomain.gui.printdomain"));
		setCommand("printdomain");
		setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.printdomainDesc"));
		setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.printdomainMnemonic"));
		setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Print24.gif")));
	}

	/**
	 * This method returns corresponding domain analysis-frame
	 * 
	 * @return DomainAnalysisFrame
	 */
	public DomainAnalysisFrame getDomainAnalysisFrame() {
		return frame;
	}

	/**
	 * This method specifies corresponding domain analysis-frame
	 * 
	 */
	public void setDomainAnalysisFrame(DomainAnalysisFrame frame) {
		this.frame = frame;
	}

	/**
	 * 
	 * @param e
	 *            ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			// print the frame's domain table
			if (frame != null) {
				// The printer is built when the action runs, so it uses the frame's current titles
				// and table contents.
				DomainPrinter printer = new DomainPrinter(frame.getTableTitle1(), frame.getTableTitle2(),
						frame.getTable());
				// Get a PrinterJob
				PrinterJob job = PrinterJob.getPrinterJob();

				// Specify the Printable object to use
				job.setPrintable(printer);

				// Show the print dialog
				if (job.printDialog()) {
					// If the user didn't click cancel, print the document
					job.print();
				}
			}
		} catch (Throwable error) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to print domains", error);
		}
	}
}
