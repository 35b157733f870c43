/*
 * Asks the user for the application password in a modal dialog owned by the main frame, using a
 * JOptionPane with OK and Cancel buttons as its content pane. With verify set, a second field must
 * repeat the password. A property listener on the option pane checks the input each time a button
 * is pressed. It then either keeps the dialog open with an error message, or stores the result and
 * hides the dialog. The constructor only builds and packs the dialog; the caller shows it and then
 * reads getPassword, which is null after Cancel.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericDialog;
import com.telnorix.gui.RePasswordField;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class displays dialog window for getting application password from user
 *
 */
public class AppPasswordDialog extends GenericDialog {
    /**
     * Trimmed password accepted by OK; stays null until then and is set back to null by Cancel.
     */
    private String password;
    private RePasswordField passwordF1;
    /**
     * Confirmation field, created and read only when verify is true, so it stays null otherwise.
     */
    private RePasswordField passwordF2;

    /**
     * Single-entry variant with no confirmation field.
     */
    public AppPasswordDialog() {
        this(false);
    }

    public AppPasswordDialog(boolean verify) {
        // The title message takes the product name and version as its two arguments; the final
        // true makes the dialog modal.
        super(DomainMain.getInstance().getFrame(), ConfigManager.getInstance().messageFormatWithKey("plexdomain.gui.password_dialog", new Object[] { "PlexDomain",
                "3.2.7" }), true);
        final JLabel message = new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.apppassword_prompt"), new javax.swing.ImageIcon(getClass().getResource("/resources/images/Lock.gif")),
                javax.swing.SwingConstants.CENTER);

        JPanel centerP = new JPanel();
        centerP.setLayout(new GridLayout(3, 2));
        centerP.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.password")));
        passwordF1 = new RePasswordField(this, "", 10);
        centerP.add(passwordF1);
        setFocusComponent(passwordF1);

        if (verify) {
            centerP.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.verifyPassword")));
            passwordF2 = new RePasswordField(this, "", 10);
            centerP.add(passwordF2);
        }
        centerP.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString("plexdomain.gui.appPassword")));

        final Object[] array = { message, centerP };

        // Create an array specifying the number of dialog buttons
        // and their text.
        final Object[] options = { ConfigManager.getInstance().getString("plexdomain.gui.ok"), ConfigManager.getInstance().getString("plexdomain.gui.cancel") };

        // Create the JOptionPane.
        final JOptionPane optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[0]);

        // Make this dialog display it.
        setContentPane(optionPane);
        // Together with the empty windowClosing handler, the close control does nothing, so the
        // dialog closes only through OK with valid input or through Cancel.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent we) {
                // Closing the window is ignored; the user has to pick a button.
            }
        });

        // Register an event handler that reacts to option pane state changes.
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                final String prop = e.getPropertyName();

                // Only value changes from this pane while the dialog is showing are handled; the
                // reset below fires another value change, which this test lets through and the
                // next one discards.
                if (isVisible() && (e.getSource() == optionPane) && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    final Object value = optionPane.getValue();

                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        // ignore reset
                        return;
                    }

                    // Reset the JOptionPane's value.
                    // If you don't do this, then if the user
                    // presses the same button next time, no
                    // property change event will be fired.
                    optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

                    if (value.equals(options[0])) {
                        // Leading and trailing spaces are dropped, so an input of only spaces
                        // counts as empty and is rejected below.
                        final String newPassword = AppPasswordDialog.this.passwordF1.getInput().trim();

                        if (newPassword.length() > 0) {
                            if (verify) {
                                final String newPassword2 = AppPasswordDialog.this.passwordF2.getInput().trim();

                                // Both entries are compared after trimming, so "abc " and "abc"
                                // match; a mismatch or an empty second entry leaves the dialog
                                // open with focus on the confirmation field.
                                if (newPassword2.length() > 0 && newPassword.equals(newPassword2)) {
                                    AppPasswordDialog.this.password = newPassword;
                                    setVisible(false);
                                } else {
                                    JOptionPane.showMessageDialog(AppPasswordDialog.this, ConfigManager.getInstance().getString("plexdomain.gui.passwordVerificationFailed"), ConfigManager.getInstance()
                                            .getString("plexdomain.gui.try_again"), JOptionPane.ERROR_MESSAGE);
                                    AppPasswordDialog.this.passwordF2.requestFocus();
                                }
                            } else {
                                AppPasswordDialog.this.password = newPassword;
                                setVisible(false);
                            }
                        } else {
                            AppPasswordDialog.this.passwordF1.requestFocus();
                            JOptionPane.showMessageDialog(AppPasswordDialog.this, ConfigManager.getInstance().getString("plexdomain.gui.invalid_password"), ConfigManager.getInstance().getString("plexdomain.gui.try_again"),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    } else { // user closed dialog or clicked cancel
                        // Any button other than OK lands here, clearing an earlier password so
                        // getPassword returns null.
                        AppPasswordDialog.this.password = null;
                        setVisible(false);
                    }
                }
            }
        });
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Returns the accepted password, or null if the dialog was cancelled or OK never succeeded.
     */
    public String getPassword() {
        return this.password;
    }
}
