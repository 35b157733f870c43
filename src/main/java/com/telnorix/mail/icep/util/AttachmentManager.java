/*
 * Keeps a list of MIME parts as attachments and exposes it to Swing as a list model whose rows
 * read "name (type)". Parts come in from files through addFile, or from a received message through
 * addAttachmentsFromMessage, which walks the message tree with addPartsFromMessage and also
 * decodes uuencoded bodies. addAttachmentsToMessage later moves the list into an outgoing
 * message's multipart. Every change to the list calls the registered AttachmentChangeListeners
 * synchronously on the calling thread. The list holds Part objects, and entries may be BodyParts
 * or whole Messages.
 */
package com.telnorix.mail.icep.util;

import com.telnorix.mail.icep.event.AttachmentChangeListener;
import com.telnorix.mail.icep.event.DispatcherSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.swing.AbstractListModel;

public class AttachmentManager extends AbstractListModel {
	/**
	 * Add attachment for file
	 */
	public void addFile(File f) throws MessagingException {
		// A missing or unreadable file is rejected here with a MessagingException, so no part is
		// ever built for it.
		if (!f.exists()) {
			throw new MessagingException("Attachment failed:"
					+ f.getAbsolutePath() + " does not exist");
		}
		if (!f.canRead()) {
			throw new MessagingException("Attachment failed:"
					+ f.getAbsolutePath() + " cannot be read");
		}

		final BodyPart part = new MimeBodyPart();
		try {

			part.setFileName(f.getName()); // Set name
			part.setDisposition(Part.ATTACHMENT); // Attachment
			// FileDataSource reads the file lazily, so its bytes are read when the message is
			// written, not at this point.
			final FileDataSource source = new FileDataSource(f);
			part.setDataHandler(new DataHandler(source));
			// The content type comes from the data source, which guesses it from the file name.
			part.setHeader("Content-Type", source.getContentType());
			part.setHeader("Content-Transfer-Encoding", "base64");
			addPart(part);
			// Listeners are notified here and once more inside addPart.
			fireAttachmentChangeEvent(this);
		} catch (MessagingException ex) {
			throw ex;
		}
	}

	/**
	 * Add message part to attachment list
	 */
	public synchronized void addPart(Part p) {
		attachmentList.add(p);
		fireAttachmentChangeEvent(this);
	}

	/**
	 * Get an attachment
	 */
	public synchronized Part get(int index) {
		return (Part) attachmentList.get(index);
	}

	/**
	 * remove an attachment
	 */
	public void remove(int index) {
		// Unlike addPart and get, this is not synchronized; an index outside the list throws
		// IndexOutOfBoundsException.
		attachmentList.remove(index);
		fireAttachmentChangeEvent(this);
	}

	/**
	 * Add attachment parts to this message
	 */
	public void addAttachmentsToMessage(Message msg) throws MessagingException {
		// Don't do anything if there are no attachments

		if (attachmentList.size() == 0) {
			return;
		}

		// If neither getContent nor getInputStream gives a value, o stays null and the message is
		// treated as having no body.
		Object o = null;
		try {
			o = msg.getContent();
		} catch (Exception ex) {
			try {
				o = msg.getInputStream();
			} catch (IOException ioex) {
				;// OK //////
			}
		}
		Multipart mp;

		// Three cases: no body gives a fresh empty multipart, a multipart body is appended to in
		// place, and any other body is wrapped as the first part so the original text comes before
		// the attachments.
		if (o == null) {
			mp = new MimeMultipart();
			msg.setContent(mp);
			msg.setHeader("Content-Type", mp.getContentType());
		} else if (o instanceof Multipart) {
			mp = (Multipart) o;
		} else {
			mp = new MimeMultipart();

			BodyPart part = new MimeBodyPart();
			part.setContent(o, msg.getContentType());
			part.setHeader("Content-Type", msg.getContentType());
			mp.addBodyPart(part); // First part

			msg.setContent(mp);
			msg.setHeader("Content-Type", mp.getContentType());
		}

		// Add our fresh attachments!!!
		for (int i = 0; i < attachmentList.size(); i++) {
			if (attachmentList.get(i) instanceof BodyPart) {
				mp.addBodyPart((BodyPart) attachmentList.get(i)); // Insert into
				// multipart
			} else if (attachmentList.get(i) instanceof Message) {
				try {
					final Message sourceMsg = (Message) attachmentList.get(i);
					final BodyPart bp = new MimeBodyPart();
					bp.setContent(sourceMsg.getContent(), sourceMsg
							.getContentType());
					bp.setHeader("Content-Type", sourceMsg.getContentType());
					mp.addBodyPart(bp);
				} catch (Throwable e) {
					// A failure is reported through the dispatcher and the loop goes on with the
					// next attachment instead of aborting the send.
					DispatcherSupport.getInstance().fireErrorEvent(
							getClass().getName()
									+ ".addAttachmentsToMessage"
									+ "failed to add contents", e);
				}

			} else {
				DispatcherSupport.getInstance().fireErrorEvent(
						getClass().getName()
								+ ".addAttachmentsToMessage"
								+ "failed got unknown message type "
								+ attachmentList.get(i).getClass().getName(),
						null);
			}
		}
		// As long as there is at least one attachment
		if (attachmentList.size() > 0) {
			// The multipart's content type carries its boundary, so the header is set again once
			// all parts are in place.
			msg.setHeader("Content-Type", mp.getContentType());
		}
	}

	public void addAttachmentsFromMessage(Message msg)
			throws MessagingException, IOException {
		// Parts are collected first, so a failure while walking the message leaves the list
		// unchanged.
		final Vector attachments = new Vector();
		addPartsFromMessage(msg, attachments);

		for (int i = 0; i < attachments.size(); i++) {
			addPart((Part) attachments.elementAt(i));
		}
		fireAttachmentChangeEvent(this);
	}

	/**
	 * clear all attachments
	 */
	public void clear() {
		// Listeners are only notified when something was actually removed.
		if (attachmentList.size() > 0) {
			attachmentList.clear();
			fireAttachmentChangeEvent(this);
		}
	}

	public void addAttachmentChangeListener(AttachmentChangeListener listener) {
		attachmentChangeListeners.add(listener);
	}

	public void removeAttachmentChangeListener(
			AttachmentChangeListener listener) {
		attachmentChangeListeners.remove(listener);
	}

	public void fireAttachmentChangeEvent(AttachmentManager source) {
		// Listeners run while the listener list is locked, and the size is read once before the
		// loop.
		synchronized (attachmentChangeListeners) {
			for (int i = 0, size = attachmentChangeListeners.size(); i < size; i++) {
				final AttachmentChangeListener listener = (AttachmentChangeListener) attachmentChangeListeners
						.get(i);
				listener.handleAttachmentChange(source);
			}
		}
	}

	/**
	 * Builds the display text from the part's file name and bare content type; for example a part
	 * named "report.pdf" with type "application/pdf; name=report.pdf" shows as "report.pdf
	 * (application/pdf)".
	 */
	public synchronized Object getElementAt(int index) {
		final Part p = (Part) attachmentList.get(index);
		try {
			final StringBuffer sb = new StringBuffer(128);
			String filename = p.getFileName();
			String subtype = p.getContentType();

			// A part with no file name is shown as "[Unnamed]", and a null content type drops the
			// bracketed suffix.
			if (filename == null) {
				sb.append("[Unnamed]");
			} else {
				sb.append(filename);
			}
			if (subtype != null) {
				final int n = subtype.indexOf(';');
				if (n >= 0) {
					subtype = subtype.substring(0, n);
				}
				sb.append(" (");
				sb.append(subtype);
				sb.append(')');
			}
			return sb.toString();
		} catch (MessagingException e) {
			// If the part cannot be read, the error is reported and the row still shows
			// "[Unnamed]" so the list keeps rendering.
			DispatcherSupport.getInstance().fireErrorEvent(
					getClass().getName() + ".getElementAt failed", e);
		}
		return "[Unnamed]";
	}

	/**
	 * When true, addPartsFromMessage keeps every leaf part, named or not.
	 */
	public boolean isAddUnnamedParts() {
		return addUnnamedParts;
	}

	public void setAddUnnamedParts(boolean addUnnamedParts) {
		this.addUnnamedParts = addUnnamedParts;
	}

	/**
	 * When true, addPartsFromMessage also keeps leaf parts that are neither text/plain nor
	 * text/html.
	 */
	public boolean isAddNonTextParts() {
		return addNonTextParts;
	}

	public void setAddNonTextParts(boolean addNonTextParts) {
		this.addNonTextParts = addNonTextParts;
	}

	public synchronized int getSize() {
		return attachmentList.size();
	}

	/**
	 * Turns a uuencoded block inside a part into a separate base64-free MIME attachment and adds
	 * it to alist; the file name comes back from MessageUtils.hasUuAttachment in sb.
	 */
	private void addUuPartFromMessage(Part p, Vector alist) {
		try {
			StringBuffer sb = new StringBuffer();
			if (!MessageUtils.hasUuAttachment(p, sb, null)) {
				return;
			}
			// The extension is everything after the first dot of the lowercased name, so
			// "Archive.TAR.GZ" gives "tar.gz"; with no dot it is empty.
			String filename = sb.toString().toLowerCase();
			int dot = filename.indexOf('.');
			String ext = "";
			if (dot != -1) {
				ext = filename.substring(dot + 1);
			}
			String type = MimeHelper.getInstance().getContentTypeFor(ext);
			// An unknown extension falls back to text/plain.
			if (type == null) {
				type = "text/plain";
			}
			MimeBodyPart attachPart = new MimeBodyPart();
			ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
			Object o = null;
			try {
				o = p.getContent();
			} catch (Exception ex) {
				try {
					o = p.getInputStream();
				} catch (IOException ioex) {
					;// OK
				}
			}
			InputStream is = null;
			if (o instanceof String) {
				is = new ByteArrayInputStream(((String) o).getBytes());
			} else {
				is = p.getDataHandler().getInputStream();
			}
			// The decoder skips to the "begin" line, writes the decoded bytes into bos and closes
			// it; toByteArray still works after a ByteArrayOutputStream is closed.
			new ByteUuDecoder(is, bos, 8192, true, true);
			bos.close();

			attachPart.setDataHandler(new DataHandler(
					new ByteDataSource(bos.toByteArray(), type)));
			attachPart.setFileName(filename); // Set name
			// The description is encoded with the configured charset unless that is unset, empty
			// or "UTF-8".
			if (charset != null && charset.length() > 0
					&& !charset.equals("UTF-8")) {
				attachPart.setDescription(filename, charset);
			} else {
				attachPart.setDescription(filename);
			}
			attachPart.setHeader("Content-Type", type);
			attachPart.setDisposition(Part.ATTACHMENT); // Attachment
			alist.addElement(attachPart);
		} catch (Exception ex) {
			// Any failure is printed and swallowed, so a bad uuencoded block never stops the walk
			// in addPartsFromMessage.
			ex.printStackTrace(java.lang.System.out);
		}
	}

	/**
	 * Recursivly add the attachments
	 */
	private void addPartsFromMessage(Part p, Vector alist)
			throws MessagingException, IOException {
		Object o = null;
		try {
			o = p.getContent();
		} catch (Exception ex) {
			try {
				o = p.getInputStream();
			} catch (IOException ioex) {
				;// OK
			}
		}

		// text/plain parts are kept only when unnamed parts are allowed or
		// MessageUtils.canBeAttached accepts them.
		if (p.isMimeType("text/plain")) {
			// You can determine plain text either by filename
			// or if mime type is text/plain
			if (addUnnamedParts || MessageUtils.canBeAttached(p, false)) {
				alist.addElement(p);
			}
		} else {
			// Handle multipart messages properly
			if (o instanceof Multipart) {
				Multipart mp = (Multipart) o;
				int cnt = mp.getCount();
				for (int i = 0; i < cnt; i++) {
					// Children are visited in order, and the return skips the uuencode scan for
					// the container itself.
					addPartsFromMessage(mp.getBodyPart(i), alist);
				}
				return;
			} else {
				// A part declared multipart whose content did not parse is kept whole rather than
				// lost.
				if (p.isMimeType("multipart/*")) {
					// Content could not be parsed as a multipart, keep the part as is
					alist.addElement(p);
					return;
				} else if (p.isMimeType("message/rfc822")) {
					// Process inner message
					if (o instanceof Part) {
						addPartsFromMessage((Part) o, alist);
					}
				} else if (addUnnamedParts
						|| (addNonTextParts && (!p.isMimeType("text/plain") && !p
								.isMimeType("text/html")))
						|| MessageUtils.canBeAttached(p, false)) {
					alist.addElement(p);
				}
			}
		}
		// Every part that reaches this point is also scanned for uuencoded data, including text
		// parts already kept above.
		addUuPartFromMessage(p, alist);
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	private ArrayList attachmentList = new ArrayList(5);
	private ArrayList attachmentChangeListeners = new ArrayList(5);
	private boolean addUnnamedParts = false;
	private boolean addNonTextParts = false;
	/**
	 * Charset for attachment descriptions; null until setCharset is called.
	 */
	private String charset;
}
