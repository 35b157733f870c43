/*
 * Builds a form for one domain entry, with a type list, an expression field and a date spinner,
 * and shows it in a modal OK/Cancel dialog. The constructor picks initial values from its
 * arguments, falling back to configured or current defaults. showDialog() blocks until the user
 * picks an option and turns the form's contents into a DomainEntry, or returns null.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.util.ConfigManager;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class EditDomainPanel extends JPanel {
    private PastableField expressionF;
    private JComboBox domainTypesCB;
    private SpinnerDateModel dateModel;

    private JSpinner dateSpinner;

    public EditDomainPanel(String expression, int type, long time) {
        super();
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.domains"), JLabel.CENTER));
        domainTypesCB = new JComboBox(AbstractDomainPanel.BASIC_DOMAIN_TYPES);
        int defaultType = ConfigManager.getInstance().getDomainType();
        // An out-of-range configured type falls back to the first entry; an in-range type argument
        // then overrides it. For example, with three types, a configured 7 and an argument of -1
        // the selection is 0, and an argument of 2 selects 2.
        if (defaultType < 0 || defaultType >= AbstractDomainPanel.BASIC_DOMAIN_TYPES.length) {
            defaultType = 0;
        }
        if (type >= 0 && type < AbstractDomainPanel.BASIC_DOMAIN_TYPES.length) {
            defaultType = type;
        }
        if (domainTypesCB.getItemCount() > defaultType) {
            domainTypesCB.setSelectedIndex(defaultType);
        }
        add(domainTypesCB);

        JLabel domainL = new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.domain"), JLabel.CENTER);
        domainL.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.domainhelp"));

        add(domainL);
        expressionF = new PastableField(this, "", 15);
        if (expression != null && expression.length() > 0) {
            expressionF.setText(expression);
        }
        expressionF.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
            }
        });
        add(expressionF);

        add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.date"), JLabel.CENTER));
        dateModel = new SpinnerDateModel();
        // A time of zero or less keeps the model's initial value, which for the no-argument
        // SpinnerDateModel is the current date.
        if (time > 0) {
            dateModel.setValue(new Date(time));
        }

        dateSpinner = new JSpinner(dateModel);
        add(dateSpinner);
        JButton todayB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.today"));
        add(todayB);
        todayB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dateModel.setValue(new Date());
            }
        });
    }

    public DomainEntry showDialog() {
        Object[] options = { ConfigManager.getInstance().getString("plexdomain.gui.ok"),
                ConfigManager.getInstance().getString("plexdomain.gui.cancel") };

        final JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
                options, options[0]);

        final JDialog dialog = pane.createDialog(DomainMain.getInstance().getFrame(),
                ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"));
        // Disables the window close button, so the dialog only ends through OK or Cancel.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            }
        });

        dialog.pack();
        dialog.setModal(true);
        dialog.show();
        // The pane's value is the chosen option label, so comparing with options[0] detects OK.
        String option = (String) pane.getValue();
        if (option != null && option.equals(options[0])) {
            // A blank expression counts as no entry; otherwise the untrimmed text is stored, with
            // the list index as the type.
            if (expressionF.getText().trim().length() == 0) {
                return null;
            }
            long time = dateModel.getDate().getTime();
            return new DomainEntry(expressionF.getText(), domainTypesCB.getSelectedIndex(), time);
        }
        return null;
    }

}
