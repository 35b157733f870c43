/*
 * Dialog that converts between a readable URL or user@host address and a percent-encoded form
 * whose host is replaced by IPHelper.ip2num's value, in the direction chosen by two radio buttons.
 * Typed text reaches the url field through the input field's text listener. The radio buttons keep
 * the decode flag and the action button's label in step, and the button runs decodeURL() or
 * encodeURL() and shows the result or an error through QueryDialog's methods. The two static
 * converters need no dialog.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.ReTextField;
import com.telnorix.irc.util.IPHelper;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.TooManyListenersException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class UrlDecoderDialog extends QueryDialog {
	String url;
	boolean decode;
	JButton decodeB;

	public UrlDecoderDialog(String text) throws IOException {
		super(ConfigManager.getInstance().getString(
				"plexdomain.gui.urlDecoderDesc"));
		this.inputPanel.setLayout(new FlowLayout());

		JLabel inLabel = new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.urlEmail"));
		inputPanel.add(inLabel);

		decode = true;
		final PastableField field = new PastableField(this, "", 15);
		if (text != null)
			field.setText(text);
		inputPanel.add(field);
		try {
			// The trimmed text is stored in url on each change; the button reads url, not the
			// field.
			field.addTextListener(new ReTextField.TextListener() {
				public void setText(String s) {
					url = s.trim();
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		}
		catch (TooManyListenersException e) {
		}
		ButtonGroup bg = new ButtonGroup();
		final JRadioButton decodeRB = new JRadioButton(ConfigManager
				.getInstance().getString("plexdomain.gui.decode"));
		decodeRB.setSelected(true);

		inputPanel.add(decodeRB);
		bg.add(decodeRB);
		final JRadioButton encodeRB = new JRadioButton(ConfigManager
				.getInstance().getString("plexdomain.gui.encode"));
		inputPanel.add(encodeRB);
		bg.add(encodeRB);
		// Only this listener relabels the action button, while encodeRB's listener keeps decode in
		// step too; decodeB is assigned below, before any user click can fire them.
		decodeRB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				decode = decodeRB.isSelected();
				if (decodeRB.isSelected()) {
					decodeB.setText(ConfigManager
							.getInstance()
							.getString("plexdomain.gui.decode"));
				}
				else {
					decodeB.setText(ConfigManager
							.getInstance()
							.getString("plexdomain.gui.encode"));
				}
			}
		});
		encodeRB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				decode = decodeRB.isSelected();
			}
		});
		decodeB = new GenericButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.decode"));
		inputPanel.add(decodeB);
		decodeB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (url == null || url.length() == 0) {
						error(ConfigManager
								.getInstance()
								.getString("plexdomain.gui.enterURL"));
						return;
					}
					String decodedURL = null;
					try {
						// An http address with percent escapes is decoded plainly; anything else
						// goes through decodeURL() for numeric-host conversion.
						if (decode) {
							if (url.startsWith("http")
									&& url.indexOf("%") != -1) {
								decodedURL = URLDecoder.decode(url, "UTF-8");
							}
							else {
								decodedURL = decodeURL(url);
							}
						}
						else {
							decodedURL = encodeURL(url);
						}
					}
					catch (Throwable t) {
						// Conversion failures are shown with the input and the error; anything
						// else thrown, such as from setText, goes to the error dispatcher.
						error(ConfigManager
								.getInstance()
								.messageFormatWithKey(
										"plexdomain.gui.urlDecoderFailed",
										new Object[] { url, t.toString() }));
						return;
					}
					setText(decodedURL);
				}
				catch (Throwable t) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"URL decoding/encoding failed", t);
				}
			}
		});
	}

	/**
	 * Null, over-256-character or undecodable input comes back unchanged. After decoding, any '#'
	 * fragment is dropped and, with a scheme, any user info before the host; a purely numeric host
	 * becomes IPHelper.num2ip's text. Without a scheme and without '/', the part after '@', or the
	 * whole string, is converted the same way.
	 */
	public static String decodeURL(String url) throws UnsupportedEncodingException {
		if (url == null || url.length() > 256) {
			return url;
		}
		String newURL = null;
		try {
			newURL = java.net.URLDecoder.decode(url, "UTF-8").trim();
		}
		catch (Exception ex) {
			return url;
		}
		// Remove fragment identifier (#)
		int anchorPos = newURL.indexOf("://");
		final int startPos = anchorPos == -1 ? 0 : anchorPos + 3;
		anchorPos = newURL.indexOf('#', startPos);
		if (anchorPos != -1) {
			newURL = newURL.substring(0, anchorPos);
		}

		// first locate optional trailing / character
		int trailPos = newURL.indexOf("/", startPos);

		if (startPos > 0) {
			// Remove optional username/password
			int anchorPos2 = newURL.indexOf("@", startPos);
			// The '@' only counts when it comes before the first '/' after the host, so one in the
			// path is kept.
			if (anchorPos2 != -1
					&& (trailPos != -1 && anchorPos2 < trailPos || trailPos == -1)) {
				newURL = newURL.substring(0, startPos)
						+ newURL.substring(anchorPos2 + 1, newURL.length());
			}

			trailPos = newURL.indexOf("/", startPos);
			try {
				// Locate optional trailing / character and extract anchor
				if (trailPos == -1) {
					trailPos = newURL.length();
				}
				String serverName = newURL.substring(startPos, trailPos);
				Long.parseLong(serverName);
				String ip = IPHelper.num2ip(serverName);
				newURL = newURL.substring(0, startPos) + ip
						+ newURL.substring(trailPos);
			}
			catch (NumberFormatException ex) {
			}
		}
		else if (trailPos == -1) {
			// This is just user@name or just IP address such as
			// 1234@65045464545
			int anchorPos2 = newURL.indexOf("@", startPos);
			// With no '@' anchorPos2 is -1, so the whole string is tested as a number and the kept
			// prefix is empty.
			String ipStr = newURL.substring(anchorPos2 + 1);
			try {
				Long.parseLong(ipStr);
				ipStr = IPHelper.num2ip(ipStr);
				newURL = newURL.substring(0, anchorPos2 + 1) + ipStr;
			}
			catch (NumberFormatException e) {
				// newURL is something like name@server so we can leave it
				// as it is
			}
		}
		return newURL;
	}

	/**
	 * The host is resolved through InetAddress, which may query DNS, turned into IPHelper.ip2num's
	 * value, and the rebuilt address is percent-encoded as a whole, so ':', '/' and '@' are
	 * escaped too. An unknown host is kept by name; null input throws NullPointerException.
	 */
	public static String encodeURL(String urlAddress)
			throws UnsupportedEncodingException {
		int trailPos = urlAddress.indexOf("/");
		int anchorPos = urlAddress.indexOf("@");
		// user@host with no path: e.g. 'me@host' keeps 'me@' and replaces only the host.
		if (anchorPos != -1 && trailPos == -1) {
			final String serverAddress = urlAddress.substring(anchorPos + 1);
			String ip = serverAddress;
			try {
				// convert server address to IP if needed
				ip = String.valueOf(IPHelper.ip2num(InetAddress.getByName(
						serverAddress).getHostAddress()));
			}
			catch (UnknownHostException ex) {
				// ignore error
			}
			// url is in format user@ip
			return java.net.URLEncoder.encode(urlAddress.substring(0,
					anchorPos + 1)
					+ ip, "UTF-8");
		}
		final int startPos;
		// Looking for http:// to parse out the IP
		anchorPos = urlAddress.indexOf("://");
		if (anchorPos == -1) {
			startPos = 0;
		}
		else {
			startPos = anchorPos + 3;
		}
		// Locate optional trailing / character and extract anchor
		trailPos = urlAddress.indexOf("/", startPos);

		// The host runs from after '://', or the start, up to the first '/' or the end; the scheme
		// and path are copied around the replaced host.
		final String serverAddress;
		if (trailPos == -1) {
			serverAddress = urlAddress.substring(startPos);
		}
		else {
			serverAddress = urlAddress.substring(startPos, trailPos);
		}

		String ip = serverAddress;
		try {
			// convert server address to IP if needed
			ip = String.valueOf(IPHelper.ip2num(InetAddress.getByName(
					serverAddress).getHostAddress()));
		}
		catch (UnknownHostException ex) {
			// ignore error
		}
		final StringBuffer buf = new StringBuffer();
		if (startPos > 0) {
			buf.append(urlAddress.substring(0, startPos));
		}
		buf.append(ip);
		if (trailPos != -1) {
			buf.append(urlAddress.substring(trailPos));
		}
		return java.net.URLEncoder.encode(buf.toString(), "UTF-8");
	}
}
