/*
 * Builds an HTML table of every domain held by the DomainManager and shows it in an internal
 * viewer window on the main desktop. The heading and each entry come as comma-separated export
 * strings built with the manager's configuration and are split into cells. The action is enabled
 * only while the last license check was valid, and failures become error events.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.gui.DomainAnalysisFrame;
import com.telnorix.domain.gui.HtmlViewer;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.HtmlReport;
import com.telnorix.gui.GenericAction;
import com.telnorix.util.StringHelper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;

@SuppressWarnings( { "serial", "unchecked" })
public class HtmlReportAction extends GenericAction implements LicenseListener {
	DomainManager mgr;
	DomainAnalysisFrame frame;

	public HtmlReportAction(final DomainAnalysisFrame frame,
			final DomainManager mgr) {
		this.frame = frame;
		this.mgr = mgr;
		setName(ConfigManager.getInstance()
				.getString("plexdomain.gui.htmlreport"));
		setCommand("htmlreport");
		setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.htmlreportDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexdomain.gui.htmlreportMnemonic"));
		setIcon(new ImageIcon(this.getClass().getResource(
				"/resources/images/OpenDoc.gif")));
		DispatcherSupport.getInstance().addLicenseListener(this);
	}

	public void licenseChecked(final LicenseEvent event) {
		setEnabled(event.valid);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// The report takes the manager's file path, so the manager must have a file; a null
			// file throws, and the catch below turns that into an error event.
			final HtmlReport report = new HtmlReport(mgr.getFile().getAbsolutePath());
			report.tableBegin();
			report.tableHeading(StringHelper.split(DomainEntry
					.exportHeading(mgr.getConfig()), ","));
			// Rows follow the order returned by getAllAsSortedList with a null argument, one row
			// per entry.
			for (DomainEntry de : (ArrayList<DomainEntry>) mgr
					.getAllAsSortedList(null)) {
				report.tableRow(StringHelper.split(
						de.exportString(mgr.getConfig()), ","));
			}
			report.tableEnd();
			report.endHtml();

			// The viewer is titled with the file's name and sized 800 by 600 before it is added to
			// the desktop.
			final HtmlViewer viewer = new HtmlViewer(mgr.getFile()
					.getName());
			viewer.setMimeType("text/html");
			viewer.setTextContent(report.getHtml());
			viewer.setSize(new Dimension(800, 600));
			viewer.setPreferredSize(new Dimension(800, 600));
			DomainMain.getInstance().getDesktop().addInternalFrame(viewer);
		} catch (Throwable t) {
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to show html-report", t);
		}
	}
}
