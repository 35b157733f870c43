/*
 * Shows the license manager's properties as plain key:value lines in the HTML viewer's pane,
 * replacing whatever the base class constructor loaded from the configured string.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class implements UI for displaying application license information.
 */
public class LicenseFrame extends HtmlViewer {

	public LicenseFrame() throws IOException {
		super(ConfigManager.getInstance().getString(
				"plexdomain.gui.license_properties"));
		final Properties prop = LicenseManager.getInstance().getProperties();
		Enumeration propNames = prop.propertyNames();
		StringBuffer sbuf = new StringBuffer();
		while (propNames.hasMoreElements()) {
			final String key = (String) propNames.nextElement();
			final String value = prop.getProperty(key);
			// Each entry is key:value plus the configured line separator; propertyNames also
			// yields default keys, and its order is not sorted.
			sbuf.append(key + ":" + value + ConfigManager.lineSeparator);
		}
		htmlPane.setText(sbuf.toString());
	}

}
