/*
 * Modal about dialog that builds its whole layout in the constructor and shows itself before the
 * constructor returns. License info sits in a titled north panel, the product name with its
 * version and a splash image sit in the center, and an OK button sits in the south. The OK button
 * and the window close box both hide and then dispose the dialog. Button text and border titles
 * come from ConfigManager string keys, and images are loaded as classpath resources.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.ApplicationI;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.GenericDialog;
import com.telnorix.gui.MultiLineJLabel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutDialog extends GenericDialog {
    /**
     * Adds a centered 12 point Arial label to c, with an optional icon loaded from the classpath
     * path in image; a null image gives a text-only label.
     */
    private JLabel addLabel(String str, String image, Container c) {
        JLabel l = new JLabel(str, JLabel.CENTER);
        if (image != null) {
            // getResource returns null for a path it cannot find, and ImageIcon then fails, so
            // image must name a resource that exists.
            l.setIcon(new ImageIcon(getClass().getResource(image)));
        }
        l.setFont(new Font("Arial", Font.PLAIN, 12));
        l.setVerticalTextPosition(JLabel.CENTER);
        c.add(l);
        return l;
    }

    /**
     * Wraps str in a MultiLineJLabel and styles each of its row labels the same way addLabel does;
     * the optional icon goes on the first row only.
     */
    private MultiLineJLabel addMultilineLabel(String str, String image,
            Container c) {
        MultiLineJLabel l = new MultiLineJLabel(str);
        JLabel[] labels = l.getLabels();
        for (int i = 0; i < labels.length; i++) {
            labels[i].setVerticalTextPosition(JLabel.CENTER);
            labels[i].setFont(new Font("Arial", Font.PLAIN, 12));
            if (image != null && i == 0) {
                labels[i]
                        .setIcon(new ImageIcon(getClass().getResource(image)));
            }
        }
        c.add(l);
        return l;
    }

    public AboutDialog() {
        // The owner frame comes from the DomainMain singleton, and the true argument makes the
        // dialog modal.
        super(DomainMain.getInstance().getFrame(), "PlexDomain", true);
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new FlowLayout());
        northPanel.setBorder(BorderFactory
                .createTitledBorder(ConfigManager.getInstance().getString("plexdomain.gui.licensed_to")));
        cp.add(northPanel, BorderLayout.NORTH);
        // License text is read once, so the label keeps showing the value from when the dialog was
        // opened.
        String licenseInfo = LicenseManager.getInstance().getLicenseInfo();
        northPanel.add(new JLabel(licenseInfo));
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        cp.add(centerPanel, BorderLayout.CENTER);
        StringBuffer aboutTitle = new StringBuffer().append("PlexDomain ")
                .append(ApplicationI.DISPLAY_VERSION);
        addLabel(aboutTitle.toString(), null, centerPanel);
        centerPanel.add(new JLabel(new ImageIcon(getClass().getResource(
                "/resources/images/plexdomain_splash.gif"))));
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        southPanel.setBorder(BorderFactory.createEtchedBorder());
        JButton okButton = new GenericButton(ConfigManager.getInstance().getString("plexdomain.gui.ok"));
        okButton.setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/About24.gif")));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Hiding and then disposing releases the window; the close box handler below does
                // the same, so both ways out end alike.
                AboutDialog.this.setVisible(false);
                AboutDialog.this.dispose();
            }
        });
        southPanel.add(okButton);
        cp.add(southPanel, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                AboutDialog.this.setVisible(false);
                AboutDialog.this.dispose();
            }
        });

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // setLocation below uses the packed size, so pack must run before the position is
        // computed.
        pack();

        // Centers horizontally and places the dialog 100 pixels below vertical center; for
        // example, a 1280x1024 screen and a 400x300 dialog give the position (440, 462).
        this.setLocation(d.width / 2 - getSize().width / 2, d.height / 2
                - getSize().height / 2 + 100);
        // Because the dialog is modal, this call blocks inside the constructor until the dialog is
        // closed.
        setVisible(true);
    }

}
