/*
 * Translates text between two locales chosen from combo boxes filled with Translater's source and
 * destination lists. The user types into the upper editor, and the translate button passes that
 * text to Translater.translateBig, showing the result, or the exception text, in the read-only
 * lower pane. showDialog wraps the panel in a modal dialog titled with the constructor's title.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.TextCutPaste;
import com.telnorix.web.Translater;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * This class provides dialog for translating string
 */
public class TranslateDialog extends JPanel {
	/**
	 * Wraps a Locale so the combo box lists its display name; the translate listener casts
	 * selected items back to this type to reach the locale.
	 */
	class LocaleHolder {
		Locale locale;

		LocaleHolder(Locale l) {
			locale = l;
		}

		public String toString() {
			return locale.getDisplayName();
		}

	}

	private JDialog dialog;
	private String title;
	private JEditorPane output;
	private JComboBox source, dest;
	protected JEditorPane input;

	/**
	 * Constructor
	 * 
	 */
	public TranslateDialog(String title, String original) {
		this.title = title;
		this.setLayout(new BorderLayout());

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		panel.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.src_lang")));
		source = new JComboBox(convert(Translater.SRC_LOCALES));
		panel.add(source);
		panel.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.dst_lang")));
		dest = new JComboBox(convert(Translater.DST_LOCALES));
		panel.add(dest);
		JButton translate = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.translate"));
		translate.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.translate150"));
		panel.add(translate);
		translate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					LocaleHolder s = (LocaleHolder) source.getSelectedItem();
					LocaleHolder d = (LocaleHolder) dest.getSelectedItem();
					// Forces plain text so the translation is not rendered as markup.
					output.setContentType("text/plain");
					// Called on the event thread, so the interface waits until the translation
					// returns.
					output.setText(Translater.translateBig(s.locale, d.locale,
							input.getText()));
				} catch (Exception ex) {
					// Errors are shown in the output pane rather than raised, so the dialog stays
					// usable.
					output.setText(ex.toString());
				}
			}
		});
		JButton clear = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.clear"));
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				input.setText("");
				output.setText("");
			}
		});
		panel.add(clear);
		this.add(panel, BorderLayout.NORTH);

		JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		pane.setOneTouchExpandable(true);
		// The divider starts 100 pixels from the top, giving the input pane the smaller initial
		// share.
		pane.setDividerLocation(100);
		input = new JEditorPane();
		new TextCutPaste(input);
		// A null original leaves the input empty with the editor's default content type.
		if (original != null) {
			input.setContentType("text/plain");
			input.setText(original);
		}
		input.setMinimumSize(new Dimension(300, 300));
		pane.setTopComponent(new JScrollPane(input));
		output = new JEditorPane();
		output.setEditable(false);
		output.setMinimumSize(new Dimension(300, 300));
		pane.setBottomComponent(new JScrollPane(output));
		pane.setPreferredSize(new Dimension(600, 400));
		this.add(pane, BorderLayout.CENTER);
		this.setPreferredSize(new Dimension(600, 400));
	}

	/**
	 * Modal with a single Close option; the title comes from the constructor.
	 */
	public void showDialog() {
		Object[] options = { ConfigManager.getInstance().getString(
				"plexdomain.gui.close") };
		dialog = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, options)
				.createDialog(DomainMain.getInstance().getFrame(), title);
		dialog.setModal(true);
		dialog.pack();
		dialog.show();
	}

	/**
	 * Builds a holder array parallel to the given locales in the same order; an empty array yields
	 * an empty combo box.
	 */
	LocaleHolder[] convert(Locale[] a) {
		LocaleHolder[] l = new LocaleHolder[a.length];
		for (int i = 0; i < a.length; i++) {
			l[i] = new LocaleHolder(a[i]);
		}
		return l;
	}
}
