package dog.mail.nntp;

import java.io.InputStream;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * A news article, read from the stream of an ARTICLE reply; msgnum is its number within the
 * newsgroup folder.
 */
public class Article extends MimeMessage {
	/**
	 * The stream is parsed by MimeMessage; msgnum becomes the number it reports for this message.
	 */
	public Article(Folder folder, InputStream in, int msgnum) throws MessagingException {
		super(folder, in, msgnum);
	}
}
