/*
 * Builds a Swing panel for viewing and editing the registration details and license key held by
 * LicenseManager, and wraps it in a modal OK/Cancel dialog. The String fields are read from
 * LicenseManager when the panel is created. They seed the text widgets, and a text listener on
 * each widget copies edits back into them; the e-mail is copied only while it is legal. The top
 * buttons can overwrite the widgets from a license read from a file or a URL. On a development
 * host, extra controls can save the widgets as a license file or compute a new key with a chosen
 * length and category. showDialog blocks until the dialog is hidden, and on an accepted OK update
 * pushes the widget texts back to LicenseManager.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.AddressesField;
import com.telnorix.gui.EFileChooser;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.ReTextArea;
import com.telnorix.gui.ReTextField;
import com.telnorix.license.LicenseKey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.TooManyListenersException;

import javax.accessibility.AccessibleRelation;
import javax.accessibility.AccessibleRelationSet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Most widget fields are assigned in the constructor. The load handlers still test each one for
 * null before writing to it.
 */
public class Registration extends JPanel {
	private PastableField    nameF;

	/**
	 * The e-mail widget is an AddressesField rather than a PastableField. Its isLegal check gates
	 * both the copy into email and the OK button in showDialog.
	 */
	private AddressesField    emailF;

	/**
	 * Street is an area placed inside a scroll pane, so its text can run over several lines.
	 */
	private PastableArea     streetF;

	private PastableField    phoneF;

	private PastableField    cityF;

	private PastableField    stateF;

	private PastableField    zipF;

	private PastableField    countryF;

	private PastableField    urlF;

	private PastableField    hostF;

	private PastableField    organizationF;

	/**
	 * Holds the license key text. The file, URL and compute handlers write it, and update and the
	 * save handler read it.
	 */
	private PastableField    registrationF;

	/**
	 * Each of these initializers asks LicenseManager for the current user when the panel is
	 * created, before the constructor body runs. The widgets therefore start out showing the
	 * stored details.
	 */
	private String           name         = LicenseManager.getInstance()
	                                              .getUser().getName();

	private String           email        = LicenseManager.getInstance()
	                                              .getUser().getEmail();

	private String           organization = LicenseManager.getInstance()
	                                              .getUser().getCompany();

	private String           street       = LicenseManager.getInstance()
	                                              .getUser().getStreetAddress();

	private String           phone        = LicenseManager.getInstance()
	                                              .getUser().getDayPhone();

	private String           city         = LicenseManager.getInstance()
	                                              .getUser().getCity();

	private String           state        = LicenseManager.getInstance()
	                                              .getUser().getState();

	private String           zip          = LicenseManager.getInstance()
	                                              .getUser().getZipcode();

	private String           country      = LicenseManager.getInstance()
	                                              .getUser().getCountry();

	/**
	 * No widget or listener is bound to url, so update always sends back the value read here.
	 */
	private String           url          = LicenseManager.getInstance()
	                                              .getUser().getUrl();

	private String           host         = LicenseManager.getInstance()
	                                              .getUser().getHost();

	/**
	 * Unlike the fields above, this one comes from the current license rather than the user
	 * record.
	 */
	private String           registration = LicenseManager.getInstance()
	                                              .getLicense().getLicenseKey();

	public Registration() {
		// The top row holds the action buttons, the bottom row a description label, and the centre
		// a grid of label and field pairs.
		setLayout(new BorderLayout());

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		JButton loadB = new JButton(ConfigManager.getInstance().getString(
		        "plexdomain.gui.loadLicense"));
		loadB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// The chooser's return code is ignored. The check on the selected file below
					// is what stops a cancelled or unusable choice.
					JFileChooser fc = new JFileChooser();
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					ExtFileFilter efc = new ExtFileFilter();
					efc.addExtension("xml");
					fc.setFileFilter(efc);

					fc.showDialog(null, "Load License");
					File file = fc.getSelectedFile();
					// A missing, non-existent or unreadable selection ends the action silently,
					// with no error event.
					if (file == null || !file.exists() || !file.canRead())
						return;

					// Any exception from building the license from the file falls to the catch
					// below and is reported as an error event.
					LicenseKey licKey = new LicenseKey(LicenseManager
					        .getInstance(), file);

					// Only non-null values from the license replace widget text. For example, a
					// key without a phone leaves the phone field as it was.
					if (nameF != null && licKey.getName() != null)
						nameF.setText(licKey.getName());
					if (emailF != null && licKey.getEmail() != null)
						emailF.setText(licKey.getEmail());
					if (organizationF != null && licKey.getOrganization() != null)
						organizationF.setText(licKey.getOrganization());
					if (streetF != null && licKey.getStreet() != null)
						streetF.setText(licKey.getStreet());
					if (phoneF != null && licKey.getPhone() != null)
						phoneF.setText(licKey.getPhone());
					if (cityF != null && licKey.getCity() != null)
						cityF.setText(licKey.getCity());
					if (stateF != null && licKey.getState() != null)
						stateF.setText(licKey.getState());
					if (zipF != null && licKey.getZip() != null)
						zipF.setText(licKey.getZip());
					if (countryF != null && licKey.getCountry() != null)
						countryF.setText(licKey.getCountry());
					if (hostF != null && licKey.getHost() != null)
						hostF.setText(licKey.getHost());
					if (registrationF != null && licKey.getLicKey() != null)
						registrationF.setText(licKey.getLicKey());
				} catch (Exception e) {
					// Exceptions are reported through the dispatcher, and any fields already set
					// before the failure keep their new text.
					DispatcherSupport.getInstance().fireErrorEvent(
					        "Failed to load license file", e);
				}
			}
		});
		topPanel.add(loadB);

		JButton loadUrl = new JButton(ConfigManager.getInstance().getString(
		        "plexdomain.gui.loadLicenseURL"));
		loadUrl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					String url = (String) JOptionPane.showInputDialog(null,
					        ConfigManager.getInstance().getString(
					                "plexdomain.gui.loadLicenseURL"),
					        ConfigManager.getInstance().getString(
					                "plexdomain.gui.loadLicenseURL"),
					        JOptionPane.QUESTION_MESSAGE, null, null,
					        "");
					// A null result means the input dialog was cancelled. An entry that is blank
					// after trimming ends the action the same way.
					if (url == null)
						return;
					url = url.trim();
					if (url.length() == 0)
						return;
					// A malformed address throws here and is reported by the catch, as is any
					// failure while building the license from the URL.
					URL licUrl = new URL(url);

					LicenseKey licKey = new LicenseKey(LicenseManager
					        .getInstance(), licUrl);

					// This is the same merge as for a file: non-null values overwrite the widgets,
					// and the others keep their current text.
					if (nameF != null && licKey.getName() != null)
						nameF.setText(licKey.getName());
					if (emailF != null && licKey.getEmail() != null)
						emailF.setText(licKey.getEmail());
					if (organizationF != null && licKey.getOrganization() != null)
						organizationF.setText(licKey.getOrganization());
					if (streetF != null && licKey.getStreet() != null)
						streetF.setText(licKey.getStreet());
					if (phoneF != null && licKey.getPhone() != null)
						phoneF.setText(licKey.getPhone());
					if (cityF != null && licKey.getCity() != null)
						cityF.setText(licKey.getCity());
					if (stateF != null && licKey.getState() != null)
						stateF.setText(licKey.getState());
					if (zipF != null && licKey.getZip() != null)
						zipF.setText(licKey.getZip());
					if (countryF != null && licKey.getCountry() != null)
						countryF.setText(licKey.getCountry());
					if (hostF != null && licKey.getHost() != null)
						hostF.setText(licKey.getHost());
					if (registrationF != null && licKey.getLicKey() != null)
						registrationF.setText(licKey.getLicKey());
				} catch (Exception e) {
					// Unlike the file handler, this one also prints the stack trace to standard
					// output before firing the error event.
					e.printStackTrace(System.out);
					DispatcherSupport.getInstance().fireErrorEvent(
					        "Failed to load license url", e);
				}
			}
		});
		topPanel.add(loadUrl);
		// The save, months, Business and compute controls are created only when ConfigManager
		// reports a development host. Otherwise the top row shows just the two load buttons.
		if (ConfigManager.getInstance().isDevHost()) {
			JButton saveB = new JButton(ConfigManager.getInstance().getString(
			        "plexdomain.gui.saveLicense"));
			saveB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						// The save dialog's return code is ignored, and only a null selection
						// stops the save. The chosen name is used as is, with no extension added
						// here.
						EFileChooser efc = new EFileChooser(
						        "plexdomain.shortcuts", DomainMain.getInstance());
						efc.setFileSelectionMode(JFileChooser.FILES_ONLY);
						ExtFileFilter xfc = new ExtFileFilter();
						xfc.addExtension("xml");
						efc.setFileFilter(xfc);

						efc
						        .showSaveDialog(DomainMain.getInstance()
						                .getFrame());
						File file = efc.getSelectedFile();
						if (file == null)
							return;

						// The license is built from the current widget texts rather than the
						// trimmed String fields. The argument order is organization, name, e-mail,
						// street, phone, state, zip, city, country, host, key.
						new LicenseKey(LicenseManager.getInstance(),
								"PlexDomain", organizationF.getText(), nameF.getText(),
						        emailF.getText(), streetF.getText(), phoneF
						                .getText(), stateF.getText(), zipF
						                .getText(), cityF.getText(), countryF
						                .getText(), hostF.getText(),
						        registrationF.getText()).save(file);
					} catch (Exception e) {
						DispatcherSupport.getInstance().fireErrorEvent(
						        "Failed to save license file", e);
					}
				}
			});
			topPanel.add(saveB);

			topPanel.add(new JLabel("Months: "));
			// The items are the Integers 1 to 60 in order, so the selected index plus one equals
			// the month count shown.
			final JComboBox monthsCB = new JComboBox();
			for (int i = 1; i <= 60; i++) {
				monthsCB.addItem(new Integer(i));
			}
			topPanel.add(monthsCB);
            final JCheckBox businessCB = new JCheckBox("Business");
            topPanel.add(businessCB);

			JButton computeB = new JButton(ConfigManager.getInstance()
			        .getString("plexdomain.gui.computeLicense"));
			computeB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						// For example, picking 12 gives index 11, so months is 12 and validTill is
						// now plus 12 × 2643840000 = 31726080000 ms. The long literal keeps the
						// product in long arithmetic; 60 months gives 158630400000 ms.
						int months = monthsCB.getSelectedIndex() + 1;
						// 30.6 days per month, in milliseconds
						long validTill = System.currentTimeMillis()
						        + (2643840000L * months);
                        // Category stays 0 unless Business is ticked, in which case export
                        // receives 101.
                        int category = 0;
                        if (businessCB.isSelected()) {
                            category = 101;
                        }
						// Only organization, name, e-mail, host, expiry and category go into
						// export. The street, phone and other address fields are not passed.
						String lic = LicenseManager.getInstance().export(
								organizationF.getText(), nameF.getText(),
						        emailF.getText(), hostF.getText(), validTill, category);
						// The computed key is passed to a LicenseKey constructor before the field
						// is set. If that constructor throws, the catch reports it and the
						// registration field keeps its old value.
						new LicenseKey(LicenseManager.getInstance(), lic);
						registrationF.setText(lic);
						// The expiry is shown using Date.toString, which formats it in the default
						// time zone.
						registrationF.setToolTipText("Expires on "
						        + new Date(validTill));
					} catch (Exception e) {
						DispatcherSupport.getInstance().fireErrorEvent(
						        "Failed to compute license key", e);
					}
				}
			});
			topPanel.add(computeB);
		}

		add(topPanel, BorderLayout.NORTH);

		// This panel holds only the description label.
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		buttonsPanel.add(new JLabel(
		        ConfigManager.getInstance().getString(
		                "plexdomain.gui.setupRegistrationDesc")));
		add(buttonsPanel, BorderLayout.SOUTH);

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		// One GridBagConstraints object is reused for every cell. Each value set for one cell
		// carries over to the next, so every add must reset gridx, gridy, anchor and gridheight as
		// needed.
		gc.insets = new Insets(1, 1, 1, 1);
		gc.gridx = 0;
		gc.gridy = 0;

		JLabel organizationL = new JLabel(ConfigManager.getInstance()
		        .getString("plexdomain.gui.organization"));
		gc.fill = GridBagConstraints.EAST;
		gc.weightx = 0.0D;
		gc.anchor = GridBagConstraints.EAST;
		contentPanel.add(organizationL, gc);
		// Each widget is seeded with its matching String field, and its listener stores the
		// trimmed text back on each change. If addTextListener throws TooManyListenersException,
		// the widget simply runs without this listener.
		organizationF = new PastableField(contentPanel, organization, 20);
		try {
			organizationF.addTextListener(new ReTextField.TextListener() {
				public void setText(String newText) {
					organization = newText.trim();
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException tle) {
		}
		organizationL.setLabelFor(organizationF);
		++gc.gridx;
		gc.fill = GridBagConstraints.EAST;
		gc.weightx = 0.0D;
		gc.anchor = GridBagConstraints.EAST;
		contentPanel.add(organizationF, gc);

		JLabel registrationL = new JLabel(ConfigManager.getInstance()
		        .getString("plexdomain.gui.registrationKey")
		        + ":");
		// Row 0 continues with the registration key in columns 2 and 3.
		++gc.gridx;
		gc.fill = GridBagConstraints.EAST;
		gc.weightx = 0.0D;
		gc.anchor = GridBagConstraints.EAST;
		contentPanel.add(registrationL, gc);
		registrationF = new PastableField(this, registration, 20);
		try {
			registrationF.addTextListener(new ReTextField.TextListener() {
				public void setText(String newText) {
					registration = newText.trim();
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException tle) {
		}
		++gc.gridx;
		gc.anchor = GridBagConstraints.WEST;
		contentPanel.add(registrationF, gc);

		// Row 1 holds the name in columns 0 and 1 and the e-mail in columns 2 and 3.
		gc.gridx = 0;
		++gc.gridy;

		JLabel nameL = new JLabel(ConfigManager.getInstance().getString(
		        "plexdomain.gui.name")
		        + " "
		        + ConfigManager.getInstance().getString(
		                "plexdomain.gui.firstmiddlelast")
		        + ":");
		// The name and e-mail labels are red, but only the e-mail is checked by the OK handler in
		// showDialog.
		nameL.setForeground(Color.RED);
		gc.fill = GridBagConstraints.EAST;
		gc.weightx = 0.0D;
		gc.anchor = GridBagConstraints.EAST;
		contentPanel.add(nameL, gc);
		nameF = new PastableField(this, name, 20);
		try {
			nameF.addTextListener(new ReTextField.TextListener() {
				public void setText(String newText) {
					name = newText.trim();
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException tle) {
		}
		++gc.gridx;
		gc.anchor = GridBagConstraints.WEST;
		contentPanel.add(nameF, gc);

		JLabel emailL = new JLabel(ConfigManager.getInstance().getString(
		        "plexdomain.gui.email")
		        + ":");
		emailL.setForeground(Color.RED);
		++gc.gridx;
		gc.fill = GridBagConstraints.EAST;
		gc.weightx = 0.0D;
		gc.anchor = GridBagConstraints.EAST;
		contentPanel.add(emailL, gc);
		emailF = new AddressesField(this, email, 1,
		        20);
		emailF.setMandatory(true);
		try {
			emailF.addTextListener(new ReTextArea.TextListener() {
				public void setText(String newText) {
					// email follows the widget only while its text is legal, so an illegal entry
					// leaves the last legal address in email.
					if (emailF.isLegal())
						email = newText.trim();
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException tle) {
		}
		++gc.gridx;
		gc.anchor = GridBagConstraints.WEST;
		contentPanel.add(emailF, gc);

		JLabel streetL = new JLabel(ConfigManager.getInstance().getString(
		        "plexdomain.gui.street"));
		// Row 2 starts the address block, with the street label in column 0.
		gc.gridx = 0;
		++gc.gridy;
		gc.fill = GridBagConstraints.EAST;
		gc.weightx = 0.0D;
		gc.anchor = GridBagConstraints.EAST;
		contentPanel.add(streetL, gc);
		streetF = new PastableArea(contentPanel, street, 2, 20);
		try {
			streetF.addTextListener(new ReTextArea.TextListener() {
				public void setText(String newText) {
					street = newText.trim();
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException tle) {
		}
		++gc.gridx;
		// Street spans three rows in column 1, which is why the city pair on the next row starts
		// at column 2. gridheight is set back to 1 straight after, so later cells take one row.
		gc.gridheight = 3;
		gc.anchor = GridBagConstraints.NORTH;
		contentPanel.add(new JScrollPane(streetF), gc);
		gc.gridheight = 1;

		JLabel phoneL = new JLabel(ConfigManager.getInstance().getString(
		        "plexdomain.gui.phone"));
		++gc.gridx;
		gc.anchor = GridBagConstraints.EAST;
		contentPanel.add(phoneL, gc);
		phoneF = new PastableField(contentPanel, phone, 20);
		try {
			phoneF.addTextListener(new ReTextField.TextListener() {
				public void setText(String newText) {
					phone = newText.trim();
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException tle) {
		}
		++gc.gridx;
		gc.anchor = GridBagConstraints.WEST;
		contentPanel.add(phoneF, gc);

		// Row 3 holds only the city pair, in columns 2 and 3.
		gc.gridx = 2;
		++gc.gridy;
		gc.fill = GridBagConstraints.EAST;
		gc.weightx = 0.0D;
		gc.anchor = GridBagConstraints.EAST;
		JLabel cityL = new JLabel(ConfigManager.getInstance().getString(
		        "plexdomain.gui.city"));
		contentPanel.add(cityL, gc);
		cityF = new PastableField(contentPanel, city, 20);
		try {
			cityF.addTextListener(new ReTextField.TextListener() {
				public void setText(String newText) {
					city = newText.trim();
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException tle) {
		}
		cityL.setLabelFor(cityF);
		++gc.gridx;
		gc.anchor = GridBagConstraints.WEST;
		contentPanel.add(cityF, gc);

		// Row 4 holds state and zip, and row 5 below holds country and host.
		gc.gridx = 0;
		++gc.gridy;
		gc.fill = GridBagConstraints.EAST;
		gc.weightx = 0.0D;
		gc.anchor = GridBagConstraints.EAST;
		JLabel stateL = new JLabel(ConfigManager.getInstance().getString(
		        "plexdomain.gui.state"));
		contentPanel.add(stateL, gc);
		stateF = new PastableField(contentPanel, state, 20);
		try {
			stateF.addTextListener(new ReTextField.TextListener() {
				public void setText(String newText) {
					state = newText.trim();
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException tle) {
		}
		stateL.setLabelFor(stateF);
		++gc.gridx;
		gc.anchor = GridBagConstraints.WEST;
		contentPanel.add(stateF, gc);

		JLabel zipL = new JLabel(ConfigManager.getInstance().getString(
		        "plexdomain.gui.zip"));
		++gc.gridx;
		gc.fill = GridBagConstraints.EAST;
		gc.weightx = 0.0D;
		gc.anchor = GridBagConstraints.EAST;
		contentPanel.add(zipL, gc);
		zipF = new PastableField(contentPanel, zip, 20);
		zipL.setLabelFor(zipF);
		try {
			zipF.addTextListener(new ReTextField.TextListener() {
				public void setText(String newText) {
					zip = newText.trim();
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException tle) {
		}
		++gc.gridx;
		gc.weightx = 0.0D;
		gc.anchor = GridBagConstraints.WEST;
		contentPanel.add(zipF, gc);

		gc.gridx = 0;
		++gc.gridy;
		gc.fill = GridBagConstraints.EAST;
		gc.weightx = 0.0D;
		gc.anchor = GridBagConstraints.EAST;
		JLabel countryL = new JLabel(ConfigManager.getInstance().getString(
		        "plexdomain.gui.country"));
		contentPanel.add(countryL, gc);
		countryF = new PastableField(contentPanel, country, 20);
		try {
			countryF.addTextListener(new ReTextField.TextListener() {
				public void setText(String newText) {
					country = newText.trim();
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}

			}, false);
		} catch (TooManyListenersException tle) {
		}
		countryL.setLabelFor(countryF);
		++gc.gridx;
		gc.anchor = GridBagConstraints.WEST;
		contentPanel.add(countryF, gc);

		JLabel hostL = new JLabel(ConfigManager.getInstance().getString(
		        "plexdomain.gui.host"));
		++gc.gridx;
		gc.anchor = GridBagConstraints.EAST;
		contentPanel.add(hostL, gc);
		hostF = new PastableField(contentPanel, host, 20);
		try {
			hostF.addTextListener(new ReTextField.TextListener() {
				public void setText(String newText) {
					host = newText.trim();
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException tle) {
		}
		hostL.setLabelFor(hostF);
		++gc.gridx;
		gc.anchor = GridBagConstraints.WEST;
		contentPanel.add(hostF, gc);

		add(contentPanel, BorderLayout.CENTER);

		// The content panel is marked as controlled by the widgets in this array. The widgets
		// added to below are each marked as a controller for the panel, so assistive tools see the
		// link from both sides.
		AccessibleRelation labeledBy = new AccessibleRelation(
		        AccessibleRelation.CONTROLLED_BY_PROPERTY, new Object[] { nameF,
		                emailF, streetF, phoneF, cityF, stateF, zipF, countryF,
		                urlF, hostF, organizationF, registrationF });

		AccessibleRelationSet theLabelRelationSet = contentPanel
		        .getAccessibleContext().getAccessibleRelationSet();
		theLabelRelationSet.add(labeledBy);

		AccessibleRelation label = new AccessibleRelation(
		        AccessibleRelation.CONTROLLER_FOR_PROPERTY, contentPanel);
		nameF.getAccessibleContext().getAccessibleRelationSet().add(label);
		emailF.getAccessibleContext().getAccessibleRelationSet().add(label);
		registrationF.getAccessibleContext().getAccessibleRelationSet().add(
		        label);
		streetF.getAccessibleContext().getAccessibleRelationSet().add(label);
		phoneF.getAccessibleContext().getAccessibleRelationSet().add(label);
		cityF.getAccessibleContext().getAccessibleRelationSet().add(label);
		stateF.getAccessibleContext().getAccessibleRelationSet().add(label);
		zipF.getAccessibleContext().getAccessibleRelationSet().add(label);
		countryF.getAccessibleContext().getAccessibleRelationSet().add(label);
		hostF.getAccessibleContext().getAccessibleRelationSet().add(label);
	}

	/**
	 * Shows this panel in a modal dialog and returns only after the dialog is hidden. Only an
	 * accepted OK calls update, so Cancel leaves LicenseManager unchanged even though the String
	 * fields may hold edits.
	 */
	public void showDialog() {
		// With custom option labels, the pane's value after a button press is the chosen label
		// String rather than an Integer option code. The check after show relies on this.
		final Object[] options =
		{ ConfigManager.getInstance().getString("plexdomain.gui.ok"),
		        ConfigManager.getInstance().getString("plexdomain.gui.cancel") };
		final JOptionPane pane = new JOptionPane(this,
		        JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
		        options, options[0]);
		// A plain dialog holds the pane, so only the listener below hides it (the one of
		// JOptionPane.createDialog would hide it on any button before the e-mail check).
		final JDialog dialog = new JDialog((Frame) null,
		        ConfigManager.getInstance().getString(
		                "plexdomain.gui.registration"));
		dialog.setContentPane(pane);
		// Together with the empty windowClosing handler, this makes the title-bar close box do
		// nothing.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
			}
		});

		pane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				String prop = pce.getPropertyName();

				// The check on source and visibility ignores property events fired before the
				// dialog is shown or after it has been hidden, and the reset of the value below.
				if (dialog.isVisible() && (pce.getSource() == pane)
				        && pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) {
					// OK with an illegal address keeps the dialog open and shows the e-mail error.
					// Any other value that is not uninitialized, such as Cancel, hides the dialog.
					if (pane.getValue().equals(options[0])) {
						System.out.println(getClass().getName()
						        + ".propertyChange() --- matched OK");
						if (emailF.isLegal())
							dialog.setVisible(false);
						else {
							emailF.showErrorMessage();
							// Reset, so that pressing OK again fires a new event.
							pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
						}
					} else {
						dialog.setVisible(false);
					}
				}
			}
		});

		// pack sizes the dialog to the panel, and a null argument centres it on the screen.
		// setModal comes before show, so show blocks until the listener calls setVisible(false).
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setModal(true);
		dialog.show();

		// update runs only when the value is a String equal to the OK label. Cancel gives the
		// other label, and any non-String value, such as an Integer code, is skipped.
		if (pane.getValue() instanceof String) {
			String val = (String) pane.getValue();
			if (val != null) {
				if (val.equals(options[0]))
					this.update();
			}
		}
	}

	/**
	 * Passes the key, organization, name, e-mail, url, phone, street, city, state, zip, country
	 * and host to LicenseManager in that order. url comes from the String field read at creation;
	 * the rest come from the widgets as typed, untrimmed.
	 */
	void update() {
		LicenseManager.getInstance().update(registrationF.getText(),
				organizationF.getText(), nameF.getText(), emailF.getText(),
		        this.url, phoneF.getText(), streetF.getText(), cityF.getText(),
		        stateF.getText(), zipF.getText(), countryF.getText(),
		        hostF.getText());
	}
}
