/*
 * Builds and shows a modal dialog that edits configuration properties one at a time. A spinner
 * cycles through the property names from ConfigManager, and a text field shows the value of the
 * selected name. The change button writes the field's text back under that name. The constructor
 * makes the dialog visible itself, and both the close button and the window's close box hide and
 * dispose it.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is a generic property editer dialog.
 */
public class PropertyEditer extends GenericDialog {
    /**
     * Because the dialog is modal (the third super argument is true) and setVisible(true) runs
     * last, the constructor blocks until the dialog closes.
     */
    public PropertyEditer() {
        super(DomainMain.getInstance().getFrame(), ConfigManager.getInstance()
                .getString("plexdomain.gui.properties"), true);
        final Container contentPane = getContentPane();
        contentPane.setLayout(new FlowLayout());
        contentPane.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.properties")));
        // property names
        ArrayList list = new ArrayList();
        // The enumeration order of the names fixes the spinner's order.
        Enumeration props = ConfigManager.getInstance().getProperties()
                .propertyNames();
        while (props.hasMoreElements())
            list.add(props.nextElement());

        final SpinnerListModel model = new SpinnerListModel(list);
        JSpinner spinner = new JSpinner(model);
        contentPane.add(spinner);
        // The field starts with the first name's value, so at least one property must exist; with
        // none, list.get(0) throws and no dialog appears.
        final PastableField valueF = new PastableField(this, ConfigManager
                .getInstance().getProperty(list.get(0).toString()), 20);
        contentPane.add(valueF);
        JButton change= new JButton(ConfigManager.getInstance()
                        .getString("plexdomain.gui.change"));
        contentPane.add(change);
        change.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Nothing is stored until this button is pressed, and moving the spinner reloads
                // the field, so any unsaved edit is lost when the selection changes.
                String key = (String)model.getValue();
                ConfigManager.getInstance().setProperty(key, valueF.getText());
            }});
        
        final JButton close = new JButton(ConfigManager.getInstance()
                .getString("plexdomain.gui.close"));
        contentPane.add(close);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        spinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e_) {
                String key = (String)model.getValue();
                valueF.setText(ConfigManager.getInstance().getProperty(key));
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e1) {
                setVisible(false);
                dispose();
            }
        });
        // The position comes from the frame's size and this dialog's pre-pack size; pack() then
        // sets the dialog to its preferred layout size.
        Dimension parent = DomainMain.getInstance().getFrame().getSize();
        setBounds(parent.width / 2 - getSize().width / 2, parent.height / 2 -
                getSize().height / 2, 600, 400);
        pack();
        setVisible(true);
    }
}
