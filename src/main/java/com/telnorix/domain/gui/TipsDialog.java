/*
 * A non-modal tip-of-the-day window shown over the main frame. It displays one tip as HTML and
 * asks TipManager for the next tip when requested. The checkbox state is written to ConfigManager
 * on every toggle. The constructor builds the whole window and then polls every 200 ms until the
 * main frame exists and is showing. Only then does it size and show itself, so it does not return
 * before the frame is visible.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.TipManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.GenericDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LookAndFeel;
import javax.swing.border.BevelBorder;

public class TipsDialog extends GenericDialog {

	public TipsDialog() throws Exception {
		super(DomainMain.getInstance().getFrame(), "PlexDomain", false);

		final Container c = getContentPane();
		c.setLayout(new BorderLayout());

		final JCheckBox showTipsCB = new JCheckBox(ConfigManager.getInstance().messageFormatWithKey(
				"plexdomain.gui.showTips", new Object[] {"PlexDomain", "3.2.7"}));
		// The checkbox starts from the stored setting. Each click saves it at once; there is no
		// separate confirm step.
		showTipsCB.setSelected(ConfigManager.getInstance().showTips());
		showTipsCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ConfigManager.getInstance().setShowTips(showTipsCB.isSelected());
			}
		});
		c.add(showTipsCB, BorderLayout.NORTH);

		final String text = TipManager.getInstance().nextTip();
		final JEditorPane tipL = new JEditorPane("text/html", "");
		tipL.setEditable(false);
		// The editor pane gets label colours so the HTML tip reads as static text. The bevel
		// border set below replaces the label border installed here.
		LookAndFeel.installColors(tipL, "Label.background", "Label.foreground");
		LookAndFeel.installBorder(tipL, "Label.border");

		tipL.setText(text);
		tipL.setFont(new Font("Courier", Font.ITALIC, 12));
		tipL.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		c.add(new JScrollPane(tipL), BorderLayout.CENTER);

		final JPanel bp = new JPanel();
		bp.setLayout(new FlowLayout(FlowLayout.RIGHT));
		bp.setBorder(BorderFactory.createCompoundBorder());
		c.add(bp, BorderLayout.SOUTH);

		final JButton closeB = new GenericButton(ConfigManager.getInstance().getString("plexdomain.gui.close"));
		closeB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TipsDialog.this.setVisible(false);
				TipsDialog.this.dispose();
			}
		});
		bp.add(closeB);

		final JButton nextTipB = new GenericButton(ConfigManager.getInstance().getString("plexdomain.gui.next_tip"));
		nextTipB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Any failure while fetching a tip is swallowed, so the current tip stays on
					// screen.
					tipL.setText(TipManager.getInstance().nextTip());
				} catch (Throwable ex) {
				}
			}
		});
		bp.add(nextTipB);

		final JPanel ip = new JPanel();
		ip.setLayout(new FlowLayout(FlowLayout.LEFT));
		ip.setBorder(BorderFactory.createCompoundBorder());
		c.add(ip, BorderLayout.WEST);

		final JLabel tipIconL = new JLabel("");
		tipIconL.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/TipOfTheDay24.gif")));
		ip.add(tipIconL);

		// Closing the window hides and disposes it, the same as the Close button.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				TipsDialog.this.setVisible(false);
				TipsDialog.this.dispose();
			}
		});

		Frame frame = DomainMain.getInstance().getFrame();
		// Interrupts are ignored and polling continues, so the loop ends only when a frame is both
		// showing and visible.
		for (; frame == null || !frame.isShowing() || !frame.isVisible();) {
			try {
				Thread.currentThread().sleep(200);
			} catch (InterruptedException ex) {
			}
			frame = DomainMain.getInstance().getFrame();
		}

		Dimension d = frame.getSize();
		// Width and height are fixed at 600x400. The x and y offsets use the dialog's size from
		// before this call, not 600x400.
		setBounds(d.width / 2 - this.getSize().width / 2, d.height / 2 - this.getSize().height / 2, 600, 400);
		try {
			((JComponent) c).setPreferredSize(new Dimension(400, 400));
		} catch (Exception ex) {
		}
		setVisible(true);
	}
}
