package com.telnorix.gui;

import java.awt.Component;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.JOptionPane;

/**
 * Text area for a comma separated list of e-mail addresses.
 */
public class AddressesField extends ReTextArea {
    private boolean mandatory;

    public AddressesField(Component parent, String text, int rows, int columns) {
        super(parent, text, rows, columns);
    }

    /** A mandatory field must hold at least one address. */
    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    /**
     * @return whether each address of the list is a full address (with its "@domain"); an empty
     *         list is legal unless the field is mandatory
     */
    public boolean isLegal() {
        try {
            // InternetAddress.parse is strict, so a malformed entry throws here and the catch
            // below rejects the whole list.
            InternetAddress[] addresses = InternetAddress.parse(getText());
            // An empty or blank text parses to no addresses, so only a mandatory field rejects it.
            if (addresses.length == 0) {
                return !mandatory;
            }
            for (int i = 0; i < addresses.length; i++) {
                // validate checks each address more closely than parse does, and the first bad one
                // makes the whole list illegal.
                addresses[i].validate();
            }
            return true;
        } catch (AddressException e) {
            return false;
        }
    }

    /** Tells the user that the field does not hold a legal list of addresses. */
    public void showErrorMessage() {
        JOptionPane.showMessageDialog(parent,
                "Please enter valid e-mail addresses, separated by commas.",
                "E-mail", JOptionPane.ERROR_MESSAGE);
    }
}
