/*
 * Shows an undecorated window, centred on the screen, with a splash image above a progress bar; it
 * becomes visible as soon as it is constructed. Callers drive it through updateProgress and
 * setProgressString, which pass the Swing changes to the event thread with invokeLater. The
 * getters report the bar's range as captured at construction and the last progress value. destroy
 * hides the window and releases it.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SplashScreen extends JWindow {
    /**
     * The minimum and maximum are copied from the bar once in the constructor and are not
     * refreshed later.
     */
    private int pbmin;
    private int pbmax;
    /**
     * The last progress value, written by updateProgress on the caller's thread and by the bar's
     * change listener.
     */
    private int value;
    private JProgressBar progressBar;
    private JPanel panel = new JPanel();

    /**
     * Adds a centred label with its text below the optional icon; the icon path is resolved as a
     * class resource. The panel uses BorderLayout, so a label added without a constraint goes into
     * the centre region.
     */
    private void addLabel(boolean bold, String text, String iconPath) {
        JLabel label = new JLabel(text, JLabel.CENTER);

        if (iconPath != null) {
            label.setIcon(new ImageIcon(getClass().getResource(iconPath)));
        }

        // The bold style uses Helvetica 16 with a raised bevel border, and the plain style uses
        // Arial 12.
        if (bold) {
            label.setFont(new Font("Helvetica", Font.BOLD, 16)); //$NON-NLS-1$
            label.setBorder(BorderFactory.createBevelBorder(
                    BevelBorder.RAISED));
        } else {
            label.setFont(new Font("Arial", Font.PLAIN, 12)); //$NON-NLS-1$
        }

        label.setVerticalTextPosition(JLabel.BOTTOM);
        panel.add(label);
    }

    public SplashScreen() {
        panel.setLayout(new BorderLayout());
        panel.add(new JLabel(new ImageIcon(
                        getClass().getResource("/resources/images/plexdomain_splash.gif")), //$NON-NLS-1$
                    JLabel.CENTER), BorderLayout.CENTER);
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        pbmin = progressBar.getMinimum();
        pbmax = progressBar.getMaximum();
        progressBar.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Keeps value in step when the bar changes by any route other than
                    // updateProgress.
                    value = progressBar.getValue();
                }
            });
        panel.add(progressBar, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    destroy();
                }
            });
        panel.setBorder(BorderFactory.createEtchedBorder());

        Container splashContent = getContentPane();
        splashContent.setLayout(new FlowLayout());
        splashContent.add(panel);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // pack must run before the position is computed, because getSize is only meaningful once
        // the window has been laid out.
        pack();

        // Centres the window: on a 1920x1080 screen a 400x300 window goes to x = 960 - 200 = 760
        // and y = 540 - 150 = 390.
        int x = (screenSize.width / 2) - (getSize().width / 2);
        int y = (screenSize.height / 2) - (getSize().height / 2);
        setLocation(x, y);
        setVisible(true);
    }

    public int getProgressMin() {
        return pbmin;
    }

    public int getProgressMax() {
        return pbmax;
    }

    public int getProgressValue() {
        return value;
    }

    public void setProgressString(final String value) {
        // The progress text is changed only in debug mode; otherwise the call has no effect.
        if (ConfigManager.getInstance().isDebug()) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        progressBar.setString(value);
                    }
                });
        }
    }

    public void updateProgress(final int value) {
        // The value is stored at once on the caller's thread so getProgressValue reports it before
        // the event thread applies it to the bar.
        this.value = value;
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progressBar.setValue(value);
                }
            });
    }

    public void destroy() {
        setVisible(false);
        dispose();
    }
}
