/*
 * Builds a modal preferences dialog with four tabs: general options, SMTP mail settings, domain
 * table colours and firewall/proxy settings. Each tab panel loads its starting values from the
 * ConfigManager singleton when it is built, then keeps edited values in its own fields as the user
 * types, clicks or picks. showDialog blocks until the dialog closes, and only an OK choice leads
 * to update, which pushes every panel's held values back into ConfigManager. The four panels must
 * exist before PreferencesTabs is built, because the tabs read them through the owner's fields.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class is used for controlling preferences
 * 
 */

public class PreferencesDialog {

    /**
     * Holds the tab pane and the OK/Cancel buttons; after the modal dialog closes, its value
     * records which button was chosen.
     */
    protected JOptionPane pane;
    protected GeneralPanel generalPanel;
    protected MailPanel mailPanel;
    protected ColorPanel colorPanel;
    protected FirewallPanel firewallPanel;
    protected String keyStoreName;
    protected String keyStorePassword;

    /**
     * Default constructor
     */
    public PreferencesDialog() {
        // The panels are created before the PreferencesTabs on the last line of this constructor
        // because that constructor reads owner.generalPanel and the other panel fields, which
        // would still be null if this order were changed.
        firewallPanel = new FirewallPanel(this);
        generalPanel = new GeneralPanel(this);
        mailPanel = new MailPanel(this);
        colorPanel = new ColorPanel(this);
        // PLAIN_MESSAGE shows no icon, and OK_CANCEL_OPTION supplies the two buttons whose choice
        // becomes the pane's value.
        pane = new JOptionPane(new PreferencesTabs(this), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

        pane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent ev) {
                if (ev.getPropertyName().equals(JOptionPane.VALUE_PROPERTY)) {

                }
            }
        });
    }

    /**
     * The dialog is parented to the main desktop frame, and its title comes from a resource
     * string.
     */
    public void showDialog() {
        JDialog dialog = pane.createDialog(DomainMain.getInstance().getDesktop().getFrame(),
                ConfigManager.getInstance().getString("plexdomain.gui.preferences"));
        // Modal, so show blocks until the user closes the dialog, and the value read below is the
        // final choice.
        dialog.setModal(true);
        dialog.pack();
        dialog.show();

        // figure out what the current prefs are from the dialog
        Integer value = (Integer) pane.getValue();
        // A null value means the window was closed without pressing a button, so nothing is saved,
        // just as with Cancel.
        if (value != null && value.intValue() == JOptionPane.OK_OPTION) {
            try {
                // Checked exceptions, and runtime ones such as a NumberFormatException from a port
                // field, land here and are reported as an error event; setter calls made before
                // the failure are not undone.
                update();
            } catch (Exception e) {
                DispatcherSupport.getInstance().fireErrorEvent("Unable to save changes", e);
            }
        }

    }

    /**
     * Panels are applied in a fixed order: firewall, mail, general, colours. An exception thrown
     * by an earlier panel therefore skips every panel after it.
     */
    void update() throws IOException, NoSuchAlgorithmException, KeyStoreException, CertificateException {
        // firewall and proxy panel
        firewallPanel.apply();

        mailPanel.apply();

        // general panel
        ConfigManager.getInstance().setIntervalBetweenSearches(generalPanel.intervalBetweenSearches);
        ConfigManager.getInstance().setCheckUpgrade(generalPanel.checkUpgrade);

        // colors panel
        ConfigManager.getInstance().setHighColor(colorPanel.highColor);
        ConfigManager.getInstance().setMediumColor(colorPanel.mediumColor);
        ConfigManager.getInstance().setLowColor(colorPanel.lowColor);
        ConfigManager.getInstance().setLeastColor(colorPanel.leastColor);
        ConfigManager.getInstance().setUnpopularColor(colorPanel.unpopularColor);

    }

    /**
     * Shows a spinner for the search interval in milliseconds and an upgrade-check box; listeners
     * copy each change into the package-private fields that update reads.
     */
    static class GeneralPanel extends JPanel {

        /** Interval between searches */
        long intervalBetweenSearches;
        /**
         * Starts from the stored setting and then follows the checkbox.
         */
        boolean checkUpgrade;
        private final PreferencesDialog owner;

        GeneralPanel(PreferencesDialog owner) {

            this.owner = owner;

            // A new GridBagConstraints has gridy set to RELATIVE (-1), so the gridy++ below puts
            // the first row at 0.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(1, 1, 1, 1);
            setLayout(new GridBagLayout());

            gbc.gridx = 0;
            gbc.gridy++;
            gbc.fill = GridBagConstraints.EAST;
            gbc.weightx = 0;
            gbc.anchor = GridBagConstraints.EAST;
            add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.intervalbetweensearches")), gbc);

            // Clamps the stored value: below 50 becomes 100, above 1000 becomes 1000, and anything
            // else is kept; for example 30 gives 100, 1500 gives 1000 and 75 stays 75.
            intervalBetweenSearches = ConfigManager.getInstance().getIntervalBetweenSearches();
            if (intervalBetweenSearches < 50) {
                intervalBetweenSearches = 100;
            }
            if (intervalBetweenSearches > 1000) {
                intervalBetweenSearches = 1000;
            }

            // SpinnerNumberModel rejects an initial value outside [min, max], so values between 50
            // and 99 are raised to 100 for the spinner only; the field keeps the value from the
            // clamp above until the spinner changes.
            Long ni = new Long(intervalBetweenSearches);
            if (ni < 100) {
                ni = new Long(100);
            }
            final Long min = new Long(100);
            final Long max = new Long(1000);
            final Long step = new Long(100);

            // With step 100 the arrows move through 100, 200, ... up to 1000.
            final SpinnerNumberModel model = new SpinnerNumberModel(ni, min, max, step);
            final JSpinner sp = new JSpinner(model);
            sp.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent ev) {
                    // The model was built from Long values, so getValue returns a Long and this
                    // cast holds.
                    Long value = (Long) model.getValue();
                    intervalBetweenSearches = value.intValue();
                }

            });
            // Spinner in column 1 and the unit label in column 2, on the same row as the interval
            // label.
            gbc.gridx++;
            add(sp, gbc);

            gbc.gridx++;
            add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.milli")), gbc);

            // Back to column 0 on the next row for the upgrade checkbox.
            gbc.gridx = 0;
            gbc.gridy++;
            final JCheckBox cb = new JCheckBox(ConfigManager.getInstance().getString("plexdomain.gui.checkupgrade"));
            checkUpgrade = ConfigManager.getInstance().isCheckUpgrade();
            add(cb, gbc);
            cb.setSelected(checkUpgrade);

            cb.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ev) {
                    boolean check = ((JCheckBox) ev.getSource()).isSelected();
                    checkUpgrade = check;
                }

            });
        }

    }

    /**
     * Edits five popularity colours with a single shared JColorChooser; the combo box picks which
     * level the chooser is currently editing, and the chosen colours are held in the fields that
     * update reads.
     */
    static class ColorPanel extends JPanel {

        Color mediumColor;
        Color unpopularColor;
        Color leastColor;
        Color lowColor;
        Color highColor;
        private final PreferencesDialog owner;

        ColorPanel(PreferencesDialog owner) {
            this.owner = owner;

            setLayout(new FlowLayout());

            add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.domainpop")));
            // The item order fixes the indices both switch statements rely on: 0 unpopular, 1
            // least, 2 low, 3 medium, 4 high.
            final JComboBox box = new JComboBox(new String[] {
                    ConfigManager.getInstance().getString("plexdomain.gui.unpopulardomain"),
                    ConfigManager.getInstance().getString("plexdomain.gui.leastdomain"),
                    ConfigManager.getInstance().getString("plexdomain.gui.lowdomain"),
                    ConfigManager.getInstance().getString("plexdomain.gui.mediumdomain"),
                    ConfigManager.getInstance().getString("plexdomain.gui.highdomain") });
            add(box);

            // The colours are loaded before the chooser is built so that it can start on the
            // unpopular colour, which matches combo index 0.
            this.unpopularColor = ConfigManager.getInstance().getUnpopularColor();
            this.leastColor = ConfigManager.getInstance().getLeastColor();
            this.lowColor = ConfigManager.getInstance().getLowColor();
            this.mediumColor = ConfigManager.getInstance().getMediumColor();
            this.highColor = ConfigManager.getInstance().getHighColor();

            final JColorChooser chooser = new JColorChooser(unpopularColor);
            // Each colour change is stored into whichever level the combo currently shows.
            chooser.getSelectionModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent ev) {
                    switch (box.getSelectedIndex()) {
                    case 0:
                        unpopularColor = chooser.getColor();
                        break;
                    case 1:
                        leastColor = chooser.getColor();
                        break;
                    case 2:
                        lowColor = chooser.getColor();
                        break;
                    case 3:
                        mediumColor = chooser.getColor();
                        break;
                    case 4:
                        highColor = chooser.getColor();
                        break;
                    }

                }
            });

            add(chooser);

            // On a combo change the chooser jumps to that level's stored colour; the resulting
            // chooser change event writes the same colour back into the newly selected level,
            // because the combo index has already moved.
            box.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ev) {
                    switch (box.getSelectedIndex()) {
                    case 0:
                        chooser.setColor(unpopularColor);
                        break;
                    case 1:
                        chooser.setColor(leastColor);
                        break;
                    case 2:
                        chooser.setColor(lowColor);
                        break;
                    case 3:
                        chooser.setColor(mediumColor);
                        break;
                    case 4:
                        chooser.setColor(highColor);
                        break;
                    }

                }

            });

            // Selects the first level so the combo and the chooser, which already shows the
            // unpopular colour, agree from the start.
            if (box.getItemCount() > 0) {
                box.setSelectedIndex(0);
            }
        }
    }

    /**
     * Edits the SMTP server, user, password and auth flag; one document listener mirrors all three
     * text fields into strings on any edit, and apply writes those strings and the flag to
     * ConfigManager.
     */
    static class MailPanel extends JPanel {

        private PastableField serverF;
        private PastableField userF;
        private JPasswordField passF;
        private JCheckBox authCB;
        private MailTextAction mailTextAction;
        /**
         * Start as the stored values, which may be null, and after any edit in any of the three
         * fields are all recopied from the fields.
         */
        private String smtpServer;
        private String smtpUser;
        private String smtpPass;
        boolean smtpAuth;
        private final PreferencesDialog owner;

        MailPanel(PreferencesDialog owner) {

            this.owner = owner;

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            // One listener instance is shared by all three documents, so an edit in one field
            // refreshes all three strings.
            mailTextAction = new MailTextAction();

            JPanel serverPanel = new JPanel();
            serverPanel.setLayout(new FlowLayout());

            serverPanel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.smtp.server")));
            serverF = new PastableField(this, 20);
            serverF.getDocument().addDocumentListener(mailTextAction);

            serverPanel.add(serverF);
            // setText fires the document listener while userF and passF are not yet created; if
            // the stored server is null the field stays empty and smtpServer stays null.
            smtpServer = ConfigManager.getInstance().getSmtpServer();
            if (smtpServer != null) {
                serverF.setText(smtpServer);
            }

            authCB = new JCheckBox(ConfigManager.getInstance().getString("plexdomain.gui.smtp.auth"));
            smtpAuth = ConfigManager.getInstance().isSmtpAuth();
            authCB.setSelected(smtpAuth);
            authCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    smtpAuth = ((JCheckBox) ev.getSource()).isSelected();
                }
            });
            serverPanel.add(authCB);

            add(serverPanel);

            JPanel credPanel = new JPanel();
            credPanel.setLayout(new FlowLayout());
            credPanel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.smtp.user")));
            userF = new PastableField(this, 20);
            userF.getDocument().addDocumentListener(mailTextAction);
            credPanel.add(userF);

            smtpUser = ConfigManager.getInstance().getSmtpUser();
            if (smtpUser != null) {
                userF.setText(smtpUser);
            }

            credPanel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.smtp.password")));
            passF = new JPasswordField(8);
            passF.getDocument().addDocumentListener(mailTextAction);
            credPanel.add(passF);

            smtpPass = ConfigManager.getInstance().getSmtpPassword();
            if (smtpPass != null) {
                passF.setText(smtpPass);
            }

            add(credPanel);
        }

        private class MailTextAction implements DocumentListener {

            /**
             * The null checks are needed because setText during construction fires events before
             * the later fields have been assigned.
             */
            private void anyEvent() {
                if (serverF != null) {
                    smtpServer = serverF.getText();
                }
                if (userF != null) {
                    smtpUser = userF.getText();
                }
                if (passF != null) {
                    // getPassword returns a char array, which is turned into a String for storage.
                    smtpPass = new String(passF.getPassword());
                }
            }

            public void insertUpdate(DocumentEvent ev) {
                anyEvent();
            }

            /**
             * Plain text documents do not normally fire attribute changes, but every kind of event
             * is handled the same way.
             */
            public void changedUpdate(DocumentEvent ev) {
                anyEvent();
            }

            public void removeUpdate(DocumentEvent ev) {
                anyEvent();
            }

        }

        /**
         * All four values are written every time, including null for a setting that was never
         * stored and never edited.
         */
        public void apply() {
            ConfigManager.getInstance().setSmtpServer(smtpServer);
            ConfigManager.getInstance().setSmtpUser(smtpUser);
            ConfigManager.getInstance().setSmtpPassword(smtpPass);
            ConfigManager.getInstance().setSmtpAuth(smtpAuth);
        }

    }

    /**
     * Offers three mutually exclusive modes: none, SOCKS firewall and web proxy. Only the text
     * fields for the selected mode are enabled, and the hold* strings keep the values apply
     * writes.
     */
    static class FirewallPanel extends JPanel {
        private JRadioButton noFirewall, socksFirewall, webProxy;
        /**
         * Start from the stored settings and are updated only from fields that are enabled; apply
         * writes only the ones that are non-null and non-empty.
         */
        String holdProxyHost, holdProxyPort, holdProxyUser, holdProxyPass;
        String holdFireHost, holdFirePort;
        private PastableField proxyHost;
        private PastableField proxyPort;
        private PastableField proxyUser;
        private JPasswordField proxyPass;
        private PastableField firewallHost;
        private PastableField firewallPort;
        private DocumentListener firewallTextFieldListener;
        private final PreferencesDialog owner;

        FirewallPanel(PreferencesDialog owner) {
            this.owner = owner;

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            // set nonpersistent text
            this.holdProxyHost = ConfigManager.getInstance().getProxyHost();
            // The numeric port is held as text, the same form the port fields edit.
            this.holdProxyPort = String.valueOf(ConfigManager.getInstance().getProxyPort());
            this.holdProxyUser = ConfigManager.getInstance().getProxyUser();
            this.holdProxyPass = ConfigManager.getInstance().getProxyPass();
            this.holdFireHost = ConfigManager.getInstance().getFirewallHost();
            this.holdFirePort = String.valueOf(ConfigManager.getInstance().getFirewallPort());

            // One listener serves all six text fields.
            firewallTextFieldListener = new textAction();

            JPanel buttonContainer = new JPanel();
            buttonContainer.setLayout(new FlowLayout());
            buttonContainer.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString(
                    "plexdomain.gui.firewallproxyserver")));

            radioAction action = new radioAction();

            noFirewall = new JRadioButton(ConfigManager.getInstance().getString("plexdomain.gui.none"));
            socksFirewall = new JRadioButton(ConfigManager.getInstance().getString("plexdomain.gui.socks"));
            webProxy = new JRadioButton(ConfigManager.getInstance().getString("plexdomain.gui.proxyserver"));

            // Buttons are laid out in a different order than they are grouped; the ButtonGroup
            // keeps at most one of them selected.
            buttonContainer.add(socksFirewall);
            buttonContainer.add(webProxy);
            buttonContainer.add(noFirewall);

            ButtonGroup bg = new ButtonGroup();
            bg.add(noFirewall);
            bg.add(socksFirewall);
            bg.add(webProxy);

            socksFirewall.addActionListener(action);
            webProxy.addActionListener(action);
            noFirewall.addActionListener(action);

            add(buttonContainer);

            // firewall text fields
            JPanel firewallPanel = new JPanel();
            firewallPanel.setLayout(new FlowLayout());
            firewallPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString(
                    "plexdomain.gui.socks")));
            firewallPanel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.host")));
            firewallHost = new PastableField(this, 20);
            firewallHost.getDocument().addDocumentListener(firewallTextFieldListener);

            firewallPanel.add(firewallHost);
            firewallPanel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.port")));
            firewallPort = new PastableField(this, 8);
            firewallPort.getDocument().addDocumentListener(firewallTextFieldListener);
            firewallPanel.add(firewallPort);

            // Fields start disabled, and updateValues at the end of the constructor enables the
            // set that matches the stored mode.
            setAllFirewallStatus(false);
            add(firewallPanel);

            // proxy text fields
            JPanel proxyPanel = new JPanel();
            proxyPanel.setLayout(new FlowLayout());
            proxyPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString(
                    "plexdomain.gui.proxyserver")));
            proxyPanel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.host")));
            proxyHost = new PastableField(this, 20);
            proxyHost.getDocument().addDocumentListener(firewallTextFieldListener);

            proxyPanel.add(proxyHost);
            proxyPanel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.port")));
            proxyPort = new PastableField(this, 8);
            proxyPort.getDocument().addDocumentListener(firewallTextFieldListener);
            proxyPanel.add(proxyPort);

            proxyPanel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.user")));
            proxyUser = new PastableField(this, 10);
            proxyUser.getDocument().addDocumentListener(firewallTextFieldListener);
            proxyPanel.add(proxyUser);
            proxyPanel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.password")));
            proxyPass = new JPasswordField(8);
            proxyPass.getDocument().addDocumentListener(firewallTextFieldListener);
            proxyPanel.add(proxyPass);

            setAllProxyStatus(false);

            add(proxyPanel);

            // setSelected does not fire ActionEvents, so the radio listener never runs here;
            // updateValues therefore sets the field state itself.
            updateValues();
        }

        /**
         * Resets the panel, discarding the held values
         */
        public void cancel() {
            // Clearing the held values means a later apply writes only the mode, unless the user
            // edits an enabled field first.
            this.holdFirePort = null;
            this.holdFireHost = null;
            this.holdProxyPass = null;
            this.holdProxyUser = null;
            this.holdProxyPort = null;
            this.holdProxyHost = null;

            // Reloading fills the fields while they are disabled, so the held values stay null.
            updateValues();
        }

        /**
         * Applies the changes
         */
        public void apply() {
            // Stays "none" if no button is selected; "firewall" and "proxy" are the same strings
            // updateValues recognises.
            String ft = "none";

            if (noFirewall.isSelected()) {
                ft = "none";
            } else if (socksFirewall.isSelected()) {
                ft = "firewall";
            } else if (webProxy.isSelected()) {
                ft = "proxy";
            }

            ConfigManager.getInstance().setFirewallProxy(ft);

            // An empty or null held value leaves the stored setting unchanged, so clearing a field
            // does not erase what is already stored.
            if (this.holdProxyHost != null && this.holdProxyHost.length() > 0) {
                ConfigManager.getInstance().setProxyHost(this.holdProxyHost);
            }
            if (this.holdProxyPort != null && this.holdProxyPort.length() > 0) {
                // Non-numeric port text such as "80a" throws NumberFormatException here, which
                // ends update before the mail, general and colour panels are applied.
                ConfigManager.getInstance().setProxyPort(Integer.parseInt(this.holdProxyPort));
            }
            if (this.holdProxyUser != null && this.holdProxyUser.length() > 0) {
                ConfigManager.getInstance().setProxyUser(this.holdProxyUser);
            }
            if (this.holdProxyPass != null && this.holdProxyPass.length() > 0) {
                ConfigManager.getInstance().setProxyPass(this.holdProxyPass);
            }
            if (this.holdFireHost != null && this.holdFireHost.length() > 0) {
                ConfigManager.getInstance().setFirewallHost(this.holdFireHost);
            }
            if (this.holdFirePort != null && this.holdFirePort.length() > 0) {
                ConfigManager.getInstance().setFirewallPort(Integer.parseInt(this.holdFirePort));
            }
        }

        /**
         * Maps the selected radio button to which field group is enabled: proxy fields for the web
         * proxy, firewall fields for SOCKS, neither for none.
         */
        private class radioAction implements ActionListener {
            public void actionPerformed(ActionEvent ev) {
                boolean enableProxy = false;
                boolean enableFirewall = false;
                if (noFirewall.isSelected()) {
                    enableProxy = false;
                    enableFirewall = false;
                } else if (socksFirewall.isSelected()) {
                    enableProxy = false;
                    enableFirewall = true;
                } else if (webProxy.isSelected()) {
                    enableProxy = true;
                    enableFirewall = false;
                }

                updateProxyFirewall(enableProxy, enableFirewall);
            }

        }

        private class textAction implements DocumentListener {

            /**
             * Only enabled fields are copied, so the programmatic clearing of disabled fields
             * never overwrites held values; any edit recopies every enabled field.
             */
            private void anyEvent() {
                if (proxyHost.isEnabled()) {
                    holdProxyHost = proxyHost.getText();
                }
                if (proxyPort.isEnabled()) {
                    holdProxyPort = proxyPort.getText();
                }
                if (proxyUser.isEnabled()) {
                    holdProxyUser = proxyUser.getText();
                }
                if (proxyPass.isEnabled()) {
                    holdProxyPass = new String(proxyPass.getPassword());
                }
                if (firewallHost.isEnabled()) {
                    holdFireHost = firewallHost.getText();
                }
                if (firewallPort.isEnabled()) {
                    holdFirePort = firewallPort.getText();
                }
            }

            public void insertUpdate(DocumentEvent ev) {
                anyEvent();
            }

            public void changedUpdate(DocumentEvent ev) {
                anyEvent();
            }

            public void removeUpdate(DocumentEvent ev) {
                anyEvent();
            }

        }

        /**
         * Fills the proxy fields from the stored configuration, not from the held values, when the
         * proxy mode is selected, and clears them otherwise.
         */
        private void setAllProxyText() {
            if (webProxy.isSelected()) {
                proxyHost.setText(ConfigManager.getInstance().getProxyHost());
                // The port is shown as decimal text, for example 8080 becomes "8080".
                proxyPort.setText(String.valueOf(ConfigManager.getInstance().getProxyPort()));
                proxyUser.setText(ConfigManager.getInstance().getProxyUser());
                proxyPass.setText(ConfigManager.getInstance().getProxyPass());
            } else {
                proxyHost.setText("");
                proxyPort.setText("");
                proxyUser.setText("");
                proxyPass.setText("");
            }
        }

        private void setAllProxyStatus(boolean b) {
            proxyHost.setEnabled(b);
            proxyPort.setEnabled(b);
            proxyUser.setEnabled(b);
            proxyPass.setEnabled(b);
        }

        /**
         * Same pattern as the proxy fields: stored values for SOCKS mode, empty text for any other
         * mode.
         */
        private void setAllFirewallText() {
            if (socksFirewall.isSelected()) {
                firewallHost.setText(ConfigManager.getInstance().getFirewallHost());
                firewallPort.setText(String.valueOf(ConfigManager.getInstance().getFirewallPort()));
            } else {
                firewallHost.setText("");
                firewallPort.setText("");
            }
        }

        private void setAllFirewallStatus(boolean b) {
            firewallHost.setEnabled(b);
            firewallPort.setEnabled(b);
        }

        /**
         * The order matters because textAction only copies enabled fields: a group being disabled
         * is switched off before it is cleared, and a group being enabled is filled before it is
         * switched on, so neither step changes the held values.
         */
        private void updateProxyFirewall(boolean proxy, boolean firewall) {
            if (!proxy) {
                setAllProxyStatus(proxy);
                setAllProxyText();
            } else {
                setAllProxyText();
                setAllProxyStatus(proxy);
            }

            if (!firewall) {
                setAllFirewallStatus(firewall);
                setAllFirewallText();
            } else {
                setAllFirewallText();
                setAllFirewallStatus(firewall);
            }
        }

        /**
         * Updates values - we have to make choices on the enabling of buttons
         */
        public void updateValues() {
            // A null or empty setting and any unknown string all fall back to no firewall; "proxy"
            // and "firewall" match the strings apply writes.
            String config = ConfigManager.getInstance().getFirewallProxy();
            boolean enableProxy = false;
            boolean enableFirewall = false;

            if (config == null || config.length() == 0) {
                noFirewall.setSelected(true);
                enableProxy = false;
                enableFirewall = false;
            } else {
                if (config.equals("proxy")) {
                    webProxy.setSelected(true);

                    // update proxy fields
                    enableProxy = true;
                    enableFirewall = false;
                } else if (config.equals("firewall")) {
                    socksFirewall.setSelected(true);
                    enableFirewall = true;
                    enableProxy = false;
                } else {
                    noFirewall.setSelected(true); // shouldn't normally get here
                    enableProxy = false;
                    enableFirewall = false;
                }

            }

            updateProxyFirewall(enableProxy, enableFirewall);
        }
    }

    /**
     * Adds the four panels held by the owner as tabs in a fixed order, so the owner must build
     * them before this constructor runs.
     */
    static class PreferencesTabs extends JTabbedPane {
        private final PreferencesDialog owner;

        PreferencesTabs(PreferencesDialog owner) {
            this.owner = owner;

            addTab(ConfigManager.getInstance().getString("plexdomain.gui.general"), owner.generalPanel);
            addTab(ConfigManager.getInstance().getString("plexdomain.gui.mailsettings"), owner.mailPanel);
            addTab(ConfigManager.getInstance().getString("plexdomain.gui.domaintablecolor"), owner.colorPanel);
            addTab(ConfigManager.getInstance().getString("plexdomain.gui.firewallproxyserver"), owner.firewallPanel);

            setTabPlacement(JTabbedPane.TOP);
            validate();
        }

    }

    /**
     * Implementations return one value taken from the given X509 certificate.
     */
    protected interface ColumnValue {
        public Object getValue(X509Certificate cert);
    };

}
