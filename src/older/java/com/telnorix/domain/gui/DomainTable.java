/*
 * Shows the domains of a domain manager in a sortable Swing table, with name, status and date
 * columns and, when popularities are enabled, one column for each provider turned on in the
 * manager's config. The model stores DomainEntry rows and wraps each cell in a small ProxyColumn
 * subclass; that wrapper supplies the sort value, and the renderers read the entry back out of it
 * to draw text and a background tinted by the entry's popularity. The model's refreshStructure
 * rebuilds the column names and installs the renderers, and it must run before provider columns or
 * getRawValueAt are used. The table reloads all rows on every property change from the manager. It
 * sends the selected entries to the shared dispatcher each time a selection change settles.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.actions.IPWhoisAction;
import com.telnorix.domain.gui.actions.LinkPopularityAction;
import com.telnorix.domain.gui.actions.LinkRankingAction;
import com.telnorix.domain.gui.actions.LinktoDomainsAction;
import com.telnorix.domain.gui.actions.MxLookupAction;
import com.telnorix.domain.gui.actions.RadbAction;
import com.telnorix.domain.gui.actions.SimilarDomainsAction;
import com.telnorix.domain.gui.actions.SoaLookupAction;
import com.telnorix.domain.gui.actions.SubdomainsAction;
import com.telnorix.domain.gui.actions.WhoisAction;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.GenericPopup;
import com.telnorix.gui.SortedTable;
import com.telnorix.util.SortedList;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class DomainTable extends SortedTable implements
		PropertyChangeListener, ListSelectionListener {
	/**
	 * Medium-length date style, despite the name; it gives the date cell's text and DateColumn's
	 * string, and longDF gives the date cell's tooltip.
	 */
	protected static DateFormat shortDF = DateFormat
			.getDateInstance(DateFormat.MEDIUM);
	protected static DateFormat longDF = DateFormat
			.getDateInstance(DateFormat.LONG);

	/**
	 * The real DomainTableModel, unwrapped from a sort decorator by the constructor if needed, so
	 * row lookups and refreshes reach rowData directly.
	 */
	protected DomainTableModel model;
	/**
	 * Read by refreshStructure, through the table, to decide whether provider columns are added
	 * and whether a structure change is fired.
	 */
	protected boolean showPopularities;
	/**
	 * These icons are loaded once by the static initializer at the end of the class.
	 */
	protected static ImageIcon deletedIcon;
	protected static ImageIcon registeredIcon;
	protected static ImageIcon availableIcon;
	protected static ImageIcon onholdIcon;
	protected static ImageIcon expiringIcon;

	/**
	 * Turns a provider column name into the cell wrapper whose hashCode is that column's sort
	 * value.
	 */
	public static class ProxyColumnFactory {
		/**
		 * The names tested here must be the same strings that refreshStructure puts into collist,
		 * because getValueAt passes collist entries straight in for every column from index 3 on.
		 */
		public static ProxyColumn newColumn(String column, DomainEntry proxy) {
			// Alexa is the one provider that gets a rank wrapper here; every other name gets its
			// popularity wrapper.
			if (column.equals("Alexa"))
				return new AlexaColumnR(proxy);
			if (column.equals("Altavista"))
				return new AltavistaColumnP(proxy);
			if (column.equals("AllTheWeb"))
				return new AllthewebColumnP(proxy);
			if (column.equals("Hotbot"))
				return new HotbotColumnP(proxy);
			if (column.equals("Yahoo-Directory"))
				return new YahooDirColumnP(proxy);
			if (column.equals("Yahoo"))
				return new YahooColumnP(proxy);
			if (column.equals("Lycos"))
				return new LycosColumnP(proxy);
			if (column.equals("Teoma"))
				return new TeomaColumnP(proxy);
			if (column.equals("LookSmart"))
				return new LooksmartColumnP(proxy);
			if (column.equals("Dmoz-Directory"))
				return new DmozDirColumnP(proxy);
			if (column.equals("Dmoz"))
				return new DmozColumnP(proxy);
			if (column.equals("Google"))
				return new GoogleColumnP(proxy);
			if (column.equals("Msn"))
				return new MsnColumnP(proxy);
			// Any name not matched above ends here. Calling getValueAt on such a column throws
			// rather than returning null.
			throw new RuntimeException("Illegal provider " + column);
		}
	}

	/**
	 * Base cell value. Each subclass returns its sort value from hashCode, and compareTo and
	 * toString both go through hashCode unless a subclass overrides them (DomainColumn and
	 * DateColumn override compareTo).
	 */
	public static class ProxyColumn implements Comparable {
		/**
		 * The row's entry. The sort value and every renderer read from it, so one wrapper per cell
		 * costs no copy of the data.
		 */
		public final DomainEntry proxy;

		public ProxyColumn(DomainEntry proxy) {
			this.proxy = proxy;
		}

		public String toString() {
			// nf keeps at least four integer digits, so a value of 7 prints as "0007".
			return nf.format(hashCode());
		}

		public int compareTo(Object other) {
			// Compares the two hashCode values, so the order follows whatever each subclass
			// returns.
			int a = hashCode();
			// Comparing with the ternary instead of a - b avoids int overflow; for example,
			// Integer.MIN_VALUE - 1 would wrap to a positive number and flip the order.
			int b = other.hashCode();
			return a < b ? -1 : (a == b ? 0 : 1);
		}
	}

	public static class DomainColumn extends ProxyColumn {
		public DomainColumn(DomainEntry proxy) {
			super(proxy);
		}

		/**
		 * Kept consistent with compareTo: two wrappers with equal domain strings also give equal
		 * hash codes.
		 */
		public int hashCode() {
			// Sorting by this column uses compareTo below, which orders the domain names as
			// strings.
			return proxy.getDomain().hashCode();
		}

		public int compareTo(Object other) {
			// The cast requires the other value to be a DomainColumn as well; a value from another
			// column throws ClassCastException.
			return proxy.getDomain().compareTo(
					((DomainColumn) other).proxy.getDomain());
		}

		public String toString() {
			// Shows the entry's own toString, while compareTo orders by getDomain.
			return proxy.toString();
		}
	}

	public static class StatusColumn extends ProxyColumn {
		public StatusColumn(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			// Sorts by the numeric status code, not by the localized text that StatusRenderer
			// displays.
			return proxy.getStatus();
		}
	}

	public static class DateColumn extends ProxyColumn {
		public DateColumn(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			// Date.hashCode folds the high and low 32 bits of the millisecond time together;
			// sorting uses compareTo below, which compares the full millisecond times.
			return new Date(proxy.getDate()).hashCode();
		}

		/**
		 * Compares the full long millisecond values, so two dates whose folded hash codes collide
		 * still sort correctly.
		 */
		public int compareTo(Object other) {
			long a = proxy.getDate();
			long b = ((DateColumn) other).proxy.getDate();
			return a < b ? -1 : (a == b ? 0 : 1);
		}

		public String toString() {
			Date date = new Date(proxy.getDate());
			// A date of 0 formats as the epoch here, while DateRenderer shows "N/A" for that
			// value.
			return DomainTable.shortDF.format(date);
		}
	}

	public static class AlexaColumnR extends ProxyColumn {
		public AlexaColumnR(DomainEntry proxy) {
			super(proxy);
		}

		/**
		 * Matches RankRenderer's Alexa branch, so the column sorts by the number it shows. Entries
		 * without a rank (negative, shown as "N/A") come before every real rank in ascending
		 * order.
		 */
		public int hashCode() {
			return proxy.getAlexaRank();
		}
	}

	public static class AltavistaColumnR extends ProxyColumn {
		public AltavistaColumnR(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getAltavistaRank();
		}
	}

	public static class AltavistaColumnP extends ProxyColumn {
		public AltavistaColumnP(DomainEntry proxy) {
			super(proxy);
		}

		/**
		 * Matches PopRenderer's "Altavista" branch, so sorting follows the displayed popularity.
		 */
		public int hashCode() {
			return proxy.getAltavistaPopularity();
		}
	}

	public static class AllthewebColumnR extends ProxyColumn {
		public AllthewebColumnR(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getAllthewebRank();
		}
	}

	public static class AllthewebColumnP extends ProxyColumn {
		public AllthewebColumnP(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getAllthewebPopularity();
		}
	}

	public static class HotbotColumnR extends ProxyColumn {
		public HotbotColumnR(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getHotbotRank();
		}
	}

	public static class HotbotColumnP extends ProxyColumn {
		public HotbotColumnP(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getHotbotPopularity();
		}
	}

	public static class YahooColumnR extends ProxyColumn {
		public YahooColumnR(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getYahooRank();
		}
	}

	public static class YahooColumnP extends ProxyColumn {
		public YahooColumnP(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getYahooPopularity();
		}
	}

	public static class YahooDirColumnP extends ProxyColumn {
		public YahooDirColumnP(DomainEntry proxy) {
			super(proxy);
		}

		/**
		 * Gives the "Yahoo-Directory" column, kept apart from the plain Yahoo popularity below.
		 */
		public int hashCode() {
			return proxy.getYahooDirPopularity();
		}
	}

	public static class LycosColumnR extends ProxyColumn {
		public LycosColumnR(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getLycosRank();
		}
	}

	public static class LycosColumnP extends ProxyColumn {
		public LycosColumnP(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getLycosPopularity();
		}
	}

	public static class TeomaColumnP extends ProxyColumn {
		public TeomaColumnP(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getTeomaPopularity();
		}
	}

	public static class LooksmartColumnP extends ProxyColumn {
		public LooksmartColumnP(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getLooksmartPopularity();
		}
	}

	public static class DmozColumnR extends ProxyColumn {
		public DmozColumnR(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getDmozRank();
		}
	}

	public static class DmozDirColumnP extends ProxyColumn {
		public DmozDirColumnP(DomainEntry proxy) {
			super(proxy);
		}

		/**
		 * Gives the "Dmoz-Directory" column, kept apart from the plain Dmoz popularity.
		 */
		public int hashCode() {
			return proxy.getDmozDirPopularity();
		}
	}

	public static class DmozColumnP extends ProxyColumn {
		public DmozColumnP(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getDmozPopularity();
		}
	}

	public static class GoogleColumnR extends ProxyColumn {
		public GoogleColumnR(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getGoogleRank();
		}
	}

	public static class GoogleColumnP extends ProxyColumn {
		public GoogleColumnP(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getGooglePopularity();
		}
	}

	public static class MsnColumnR extends ProxyColumn {
		public MsnColumnR(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getMsnRank();
		}
	}

	public static class AolColumnR extends ProxyColumn {
		public AolColumnR(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getAolRank();
		}
	}

	public static class TeomaColumnR extends ProxyColumn {
		public TeomaColumnR(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getTeomaRank();
		}
	}

	public static class LooksmartColumnR extends ProxyColumn {
		public LooksmartColumnR(DomainEntry proxy) {
			super(proxy);
		}

		public int hashCode() {
			return proxy.getLooksmartRank();
		}
	}

	public static class MsnColumnP extends ProxyColumn {
		public MsnColumnP(DomainEntry proxy) {
			super(proxy);
		}

		/**
		 * Last of the wrappers that ProxyColumnFactory returns; it gives the "Msn" column, which
		 * PopRenderer draws with the same value.
		 */
		public int hashCode() {
			return proxy.getMsnPopularity();
		}
	}

	/**
	 * Right-click menu of domain actions. The constructor keeps no reference to it after creating
	 * it.
	 */
	static class FilePopupMenu extends GenericPopup {
		private final DomainTable domainTable;

		FilePopupMenu(DomainTable domainTable) {
			super(domainTable);
			this.domainTable = domainTable;

			// The copy action is the only item given the table; the others are built without
			// arguments, and the separators split them into groups.
			this.add(new CopyClipboard(domainTable));
			this.addSeparator();
			this.add(new WhoisAction());
			this.add(new IPWhoisAction());
			this.addSeparator();
			this.add(new SubdomainsAction());
			this.add(new SimilarDomainsAction());
			this.add(new LinktoDomainsAction());
			this.addSeparator();
			this.add(new RadbAction());
			this.addSeparator();
			this.add(new LinkPopularityAction());
			this.add(new LinkRankingAction());
			this.addSeparator();
			this.add(new SoaLookupAction());
			this.add(new MxLookupAction());
		}
	}

	public static class CopyClipboard extends GenericAction {
		private final DomainTable domainTable;

		public CopyClipboard(DomainTable domainTable) {
			this.domainTable = domainTable;
			this.setName(ConfigManager.getInstance().getString(
					"plexdomain.gui.copy"));
			this.setCommand("copy"); // $NON-NLS-1$
			this
					.setIcon(new ImageIcon(
							getClass()
									.getResource(
											"/toolbarButtonGraphics/general/Copy24.gif"))); // $NON-NLS-1$
			this.setToolTipText(ConfigManager.getInstance().getString(
					"plexdomain.gui.copyDesc"));
			this.setMnemonic(ConfigManager.getInstance().getChar(
					"plexdomain.gui.copyMnemonic"));
			// The accelerator key is handed to GenericAction, which decides the modifier used.
			this.setAccelerator('C');
		}

		/**
		 * Joins the selected domain names, each followed by CRLF. Selecting "a.com" and "b.com"
		 * puts "a.com\r\nb.com\r\n" on the system clipboard.
		 */
		public synchronized void actionPerformed(ActionEvent evt) {
			ArrayList domains = domainTable.getSelectedDomains();
			// An empty selection returns before the clipboard is touched, so its previous contents
			// stay.
			if (domains == null || domains.size() == 0) {
				return;
			}
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < domains.size(); i++) {
				DomainEntry domain = (DomainEntry) domains.get(i);
				buf.append(domain.getDomain() + "\r\n");
			}
			StringSelection ss = new StringSelection(buf.toString());
			// The StringSelection is passed as both the contents and the clipboard owner.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
		}
	}

	public static class NameRenderer extends JLabel implements TableCellRenderer {
		public NameRenderer() {
			super();
			// A JLabel paints no background unless it is opaque, so without this the popularity
			// tint would never show.
			this.setOpaque(true);
			this.setHorizontalAlignment(SwingConstants.LEFT);
			this.setVerticalAlignment(SwingConstants.CENTER);
		}

		// This method is called each time a cell in a column
		// using this renderer needs to be rendered.
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			int pop = -1;
			ProxyColumn proxyCol = (ProxyColumn) value;
			final DomainEntry proxy = proxyCol.proxy;
			// The tint comes from the entry's overall popularity, not from this column's value;
			// setBG accepts levels 0 to 4.
			pop = proxy.calcPopularity();

			this.setText(proxy.getDomain());
			this.setToolTipText(proxy.getDomain());

			// Selection colors win over the popularity tint; setBG only runs for unselected cells.
			if (isSelected) {
				this.setForeground(table.getSelectionForeground());
				this.setBackground(table.getSelectionBackground());
			} else {
				this.setForeground(table.getForeground());
				// The one label is reused for every cell, so the plain background is restored
				// first. setBG leaves it unchanged for levels outside 0 to 4.
				this.setBackground(table.getBackground());
				// Set background color based on popularity
				setBG(this, pop);
			}
			return this;
		}
	}

	public static class StatusRenderer extends JLabel implements
			TableCellRenderer {
		public StatusRenderer() {
			super();
			this.setHorizontalAlignment(SwingConstants.CENTER);
			this.setVerticalAlignment(SwingConstants.CENTER);
			this.setOpaque(true);
		}

		// This method is called each time a cell in a column
		// using this renderer needs to be rendered.
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			// Clears leftovers from the previous cell, because this label instance is shared by
			// all status cells.
			this.setText("");
			this.setToolTipText("");
			int pop = -1;
			ProxyColumn proxyCol = (ProxyColumn) value;
			final DomainEntry proxy = proxyCol.proxy;
			pop = proxy.calcPopularity();

			// Maps the status code to an index into DOMAIN_TYPES; a negative index means the code
			// is unknown and the localized "unknown" text is shown.
			int idx = AbstractDomainPanel.getIndexFromDomainType(proxy
					.getStatus());

			if (idx < 0) {
				String unknown = ConfigManager.getInstance().getString(
						"plexdomain.gui.unknown");
				this.setText(unknown);
				this.setToolTipText(unknown);
			} else {
				this.setText(AbstractDomainPanel.DOMAIN_TYPES[idx]);
				this.setToolTipText(AbstractDomainPanel.DOMAIN_TYPES[idx]);
			}

			if (isSelected) {
				this.setForeground(table.getSelectionForeground());
				this.setBackground(table.getSelectionBackground());
			} else {
				this.setForeground(table.getForeground());
				this.setBackground(table.getBackground());
				// Set background color based on popularity
				setBG(this, pop);
			}
			return this;
		}
	}

	public static class DateRenderer extends JLabel implements TableCellRenderer {
		public DateRenderer() {
			super();
			this.setHorizontalAlignment(SwingConstants.CENTER);
			this.setVerticalAlignment(SwingConstants.CENTER);
			this.setOpaque(true);
		}

		// This method is called each time a cell in a column
		// using this renderer needs to be rendered.
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			int pop = -1;
			ProxyColumn proxyCol = (ProxyColumn) value;
			final DomainEntry proxy = proxyCol.proxy;
			pop = proxy.calcPopularity();
			final Date date = new Date(proxy.getDate());
			// A millisecond time of 0 is treated as "no date" and shown as "N/A" instead of the
			// epoch.
			if (date.getTime() == 0) {
				this.setText("N/A");
				this.setToolTipText("N/A");
			} else {
				// Short text in the cell and the long form in the tooltip.
				this.setText(DomainTable.shortDF.format(date));
				this
						.setToolTipText(DomainTable.longDF
								.format(date));
			}
			if (isSelected) {
				this.setForeground(table.getSelectionForeground());
				this.setBackground(table.getSelectionBackground());
			} else {
				this.setForeground(table.getForeground());
				this.setBackground(table.getBackground());
				// Set background color based on popularity
				setBG(this, pop);
			}
			return this;
		}
	}

	public static class RankRenderer extends JLabel implements TableCellRenderer {
		/**
		 * Must be one of the names tested in getTableCellRendererComponent. refreshStructure
		 * passes the column name, which for this renderer is "Alexa".
		 */
		protected String provider;

		public RankRenderer(String provider) {
			this.provider = provider;
			this.setHorizontalAlignment(SwingConstants.CENTER);
			this.setVerticalAlignment(SwingConstants.CENTER);
			this.setOpaque(true);
		}

		// This method is called each time a cell in a column
		// using this renderer needs to be rendered.
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			int pop = -1;
			ProxyColumn proxyCol = (ProxyColumn) value;
			final DomainEntry proxy = proxyCol.proxy;
			pop = proxy.calcPopularity();

			// The -2 is always overwritten, because every branch that doesn't throw assigns rank.
			int rank = -2;
			String popStr = "";
			if (provider.equals("Alexa")) {
				rank = proxy.getAlexaRank();
				// The tooltip keeps the raw value even when the cell says "N/A". A rank of 42
				// gives "0042 [Alexa]".
				popStr = nf.format(rank) + " [" + "Alexa" + "]";
			} else if (provider.equals("Altavista")) {
				rank = proxy.getAltavistaRank();
				popStr = nf.format(rank) + " [" + "Altavista" + "]";
			} else if (provider.equals("AllTheWeb")) {
				rank = proxy.getAllthewebRank();
				popStr = nf.format(rank) + " [" + "AllTheWeb" + "]";
			} else if (provider.equals("Hotbot")) {
				rank = proxy.getHotbotRank();
				popStr = nf.format(rank) + " [" + "Hotbot" + "]";
			} else if (provider.equals("Yahoo")) {
				rank = proxy.getYahooRank();
				popStr = nf.format(rank) + " [" + "Yahoo" + "]";
			} else if (provider.equals("Lycos")) {
				rank = proxy.getLycosRank();
				popStr = nf.format(rank) + " [" + "Lycos" + "]";
			} else if (provider.equals("Dmoz")) {
				rank = proxy.getDmozRank();
				popStr = nf.format(rank) + " [" + "Dmoz" + "]";
			} else if (provider.equals("Google")) {
				rank = proxy.getGoogleRank();
				popStr = nf.format(rank) + " [" + "Google" + "]";
			} else if (provider.equals("Msn")) {
				rank = proxy.getMsnRank();
				popStr = nf.format(rank) + " [" + "Msn" + "]";
			} else if (provider.equals("AOL")) {
				rank = proxy.getAolRank();
				popStr = nf.format(rank) + " [" + "AOL" + "]";
			} else if (provider.equals("Teoma")) {
				rank = proxy.getTeomaRank();
				popStr = nf.format(rank) + " [" + "Teoma" + "]";
			} else if (provider.equals("LookSmart")) {
				rank = proxy.getLooksmartRank();
				popStr = nf.format(rank) + " [" + "LookSmart" + "]";
			} else {
				throw new RuntimeException("Illegal provider " + provider);
			}

			// A negative rank means no value, so the cell shows "N/A" while its tooltip still
			// carries the formatted number.
			if (rank < 0) {
				this.setText("N/A");
				this.setToolTipText(popStr);
			} else {
				// Formatted with nf, so 42 shows as "0042" and larger values use the locale's
				// grouping.
				this.setText(nf.format(rank));
				this.setToolTipText(popStr);
			}

			if (isSelected) {
				this.setForeground(table.getSelectionForeground());
				this.setBackground(table.getSelectionBackground());
			} else {
				this.setForeground(table.getForeground());
				this.setBackground(table.getBackground());
				// Set background color based on popularity
				setBG(this, pop);
			}
			return this;
		}
	}

	public static class PopRenderer extends JLabel implements TableCellRenderer {
		protected String provider;

		public PopRenderer(String provider) {
			this.provider = provider;
			this.setHorizontalAlignment(SwingConstants.CENTER);
			this.setVerticalAlignment(SwingConstants.CENTER);
			this.setOpaque(true);
		}

		// This method is called each time a cell in a column
		// using this renderer needs to be rendered.
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			int pop = -1;
			ProxyColumn proxyCol = (ProxyColumn) value;
			final DomainEntry proxy = proxyCol.proxy;
			pop = proxy.calcPopularity();

			// Holds the provider's popularity despite its name, except in the Alexa branch, which
			// reads the rank.
			int rank = -2;
			String popStr = "";
			if (provider.equals("Alexa")) {
				rank = proxy.getAlexaRank();
				popStr = nf.format(rank) + " [" + "Alexa" + "]";
			} else if (provider.equals("Altavista")) {
				rank = proxy.getAltavistaPopularity();
				popStr = nf.format(rank) + " [" + "Altavista" + "]";
			} else if (provider.equals("AllTheWeb")) {
				rank = proxy.getAllthewebPopularity();
				popStr = nf.format(rank) + " [" + "AllTheWeb" + "]";
			} else if (provider.equals("Hotbot")) {
				rank = proxy.getHotbotPopularity();
				popStr = nf.format(rank) + " [" + "Hotbot" + "]";
			} else if (provider.equals("Yahoo")) {
				rank = proxy.getYahooPopularity();
				popStr = nf.format(rank) + " [" + "Yahoo" + "]";
			} else if (provider.equals("Yahoo-Directory")) {
				rank = proxy.getYahooDirPopularity();
				popStr = nf.format(rank) + " [" + "Yahoo-Directory" + "]";
			} else if (provider.equals("Lycos")) {
				rank = proxy.getLycosPopularity();
				popStr = nf.format(rank) + " [" + "Lycos" + "]";
			} else if (provider.equals("Teoma")) {
				rank = proxy.getTeomaPopularity();
				popStr = nf.format(rank) + " [" + "Teoma" + "]";
			} else if (provider.equals("LookSmart")) {
				rank = proxy.getLooksmartPopularity();
				popStr = nf.format(rank) + " [" + "LookSmart" + "]";
			} else if (provider.equals("Dmoz")) {
				rank = proxy.getDmozPopularity();
				popStr = nf.format(rank) + " [" + "Dmoz" + "]";
			} else if (provider.equals("Dmoz-Directory")) {
				rank = proxy.getDmozDirPopularity();
				popStr = nf.format(rank) + " [" + "Dmoz-Directory" + "]";
			} else if (provider.equals("Google")) {
				rank = proxy.getGooglePopularity();
				popStr = nf.format(rank) + " [" + "Google" + "]";
			} else if (provider.equals("Msn")) {
				rank = proxy.getMsnPopularity();
				popStr = nf.format(rank) + " [" + "Msn" + "]";
			} else {
				throw new RuntimeException("Illegal provider " + provider);
			}

			// The same rule as RankRenderer: negative popularity shows "N/A".
			if (rank < 0) {
				this.setText("N/A");
				this.setToolTipText(popStr);
			} else {
				this.setText(nf.format(rank));
				this.setToolTipText(popStr);
			}
			if (isSelected) {
				this.setForeground(table.getSelectionForeground());
				this.setBackground(table.getSelectionBackground());
			} else {
				this.setForeground(table.getForeground());
				this.setBackground(table.getBackground());
				// Set background color based on popularity
				setBG(this, pop);
			}
			return this;
		}
	}

	public static class DomainTableModel extends AbstractTableModel {
		/**
		 * Entries kept in the order set by cmp; the row index is the position in this list.
		 */
		protected SortedList rowData;
		protected DomainManager dMgr;
		protected Comparator cmp;
		/**
		 * Set by refreshStructure; getRawValueAt needs it to find the column renderers.
		 */
		protected JTable mytable;
		/**
		 * Column names in display order, read by getValueAt and getRawValueAt for columns from
		 * index 3 on; it stays null until refreshStructure runs.
		 */
		protected ArrayList collist;
		/**
		 * Only the three fixed columns until refreshStructure replaces the array.
		 */
		protected String[] columnNames = {
				ConfigManager.getInstance().getString(
						"plexdomain.gui.domain"),
				ConfigManager.getInstance().getString(
						"plexdomain.gui.status"),
				ConfigManager.getInstance().getString("plexdomain.gui.date") };

		public DomainTableModel(DomainManager dMgr, Comparator cmp) {
			super();
			this.dMgr = dMgr;
			// A null comparator falls back to ordering by name. The parameter is replaced before
			// it is stored, so both the field and the list below get the fallback.
			if (cmp == null) {
				cmp = DomainEntry.NAME_CMP;
			}
			this.cmp = cmp;

			rowData = new SortedList(this.cmp);
		}

		/**
		 * Rebuilds rows from the manager's full list. With no manager the table ends up empty, and
		 * the event tells the view to recount and repaint.
		 */
		protected void refreshData() {
			rowData.clear();
			if (dMgr != null) {
				rowData.add(dMgr.getAllAsList());
			}
			this.fireTableDataChanged();
		}

		/**
		 * Clears and reloads the rows as well, so a structure refresh also acts as a data refresh.
		 */
		protected void refreshStructure(DomainTable table) {
			this.mytable = table;
			this.rowData.clear();
			this.collist = new ArrayList();
			collist.add(ConfigManager.getInstance().getString(
					"plexdomain.gui.domain"));
			collist.add(ConfigManager.getInstance().getString(
					"plexdomain.gui.status"));
			collist.add(ConfigManager.getInstance().getString(
					"plexdomain.gui.date"));
			// index of the column shown as a rank, -1 if none
			int rank = -1;
			// Providers are added in a fixed order, each only if its config flag is set, so column
			// indexes change with the config.
			if (table.showPopularities) {
				if (dMgr.getConfig().isAlexa()) {
					rank = collist.size();
					collist.add("Alexa");
				}
				if (dMgr.getConfig().isAltavista()) {
					collist.add("Altavista");
				}
				if (dMgr.getConfig().isAlltheweb()) {
					collist.add("AllTheWeb");
				}
				if (dMgr.getConfig().isHotbot()) {
					collist.add("Hotbot");
				}
				if (dMgr.getConfig().isYahoo()) {
					collist.add("Yahoo");
				}
				if (dMgr.getConfig().isYahooDir()) {
					collist.add("Yahoo-Directory");
				}
				if (dMgr.getConfig().isLycos()) {
					collist.add("Lycos");
				}
				if (dMgr.getConfig().isTeoma()) {
					collist.add("Teoma");
				}
				if (dMgr.getConfig().isLooksmart()) {
					collist.add("LookSmart");
				}
				if (dMgr.getConfig().isDmoz()) {
					collist.add("Dmoz");
				}
				if (dMgr.getConfig().isDmozDir()) {
					collist.add("Dmoz-Directory");
				}
				if (dMgr.getConfig().isGoogle()) {
					collist.add("Google");
				}
				if (dMgr.getConfig().isMsn()) {
					collist.add("Msn");
				}
			}

			// getColumnCount is taken from this array, so it must match collist before the
			// structure event below.
			columnNames = new String[collist.size()];
			for (int i = 0; i < collist.size(); i++) {
				columnNames[i] = (String) collist.get(i);
			}

			if (dMgr != null) {
				rowData.add(dMgr.getAllAsList());
			}
			// A structure event lets the table rebuild its columns from the new count, which
			// creates columns 3 and up. Without popularities the three existing columns already
			// match. Renderers are set after this because rebuilt columns lose earlier renderers.
			if (table.showPopularities) {
				this.fireTableStructureChanged();
			}
			// Set column custom renderers
			// Column 0
			table.getColumnModel().getColumn(0).setCellRenderer(
					new NameRenderer());
			// Column 1
			table.getColumnModel().getColumn(1).setCellRenderer(
					new StatusRenderer());
			// Column 2
			table.getColumnModel().getColumn(2).setCellRenderer(
					new DateRenderer());

			// columnNames[i] equals collist.get(i), so each renderer gets the provider name that
			// its cells will be wrapped with.
			for (int i = 3; i < collist.size(); i++) {
				TableColumn col = table.getColumnModel().getColumn(i);
				if (rank == i) {
					col.setCellRenderer(new RankRenderer(columnNames[i]));
				} else {
					col.setCellRenderer(new PopRenderer(columnNames[i]));
				}
			}
			// Fired after the renderers are in place, so the first repaint already uses them.
			this.fireTableDataChanged();
		}

		public String getColumnName(int col) {
			return columnNames[col].toString();
		}

		/**
		 * For a filled table this is the wrapper class of row 0, such as DomainColumn for column
		 * 0.
		 */
		public Class getColumnClass(int c) {
			// An empty table or an empty first cell gives Object.
			Object value = getRowCount() == 0 ? null : getValueAt(0, c);
			return value == null ? Object.class : value.getClass();
		}

		public int getRowCount() {
			return rowData.size();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public DomainEntry getDomainAt(int row) {
			// Indexes rowData directly, so row must be a model index.
			return (DomainEntry) rowData.get(row);
		}

		/**
		 * Builds a new wrapper on every call; the wrapper only points at the entry, so later
		 * changes to the entry show up on the next paint.
		 */
		public Object getValueAt(int row, int col) {
			final DomainEntry proxy = (DomainEntry) rowData.get(row);
			switch (col) {
			case 0:
				return new DomainColumn(proxy);
			case 1:
				return new StatusColumn(proxy);
			case 2:
				return new DateColumn(proxy);
			default:
				return ProxyColumnFactory.newColumn(
						(String) collist.get(col), proxy);
			}
		}

		/**
		 * Gives plain values instead of wrappers: the name string, the localized status text, a
		 * Date, and for provider columns the text the installed renderer would show.
		 */
		public Object getRawValueAt(int row, int col) {
			final DomainEntry proxy = (DomainEntry) rowData.get(row);
			switch (col) {
			case 0:
				return proxy.getDomain();
			case 1: {
				int idx = AbstractDomainPanel
						.getIndexFromDomainType(proxy.getStatus());
				if (idx < 0) {
					return ConfigManager.getInstance().getString(
							"plexdomain.gui.unknown");
				} else {
					return AbstractDomainPanel.DOMAIN_TYPES[idx];
				}
			}
			case 2:
				return new Date(proxy.getDate());
			default: {
				// Runs the column's real renderer, unselected, and keeps its label text, so the
				// result matches the screen, for example "N/A" or "0042". It needs mytable, set by
				// refreshStructure.
				TableCellRenderer r = mytable.getColumnModel().getColumn(col)
						.getCellRenderer();
				ProxyColumn p = ProxyColumnFactory.newColumn(
						(String) collist.get(col), proxy);
				Component c = r.getTableCellRendererComponent(mytable, p,
						false, false, row, col);
				if (c instanceof JLabel) {
					return ((JLabel) c).getText();
				} else {
					return null;
				}
			}
			}
		}

		public boolean isCellEditable(int row, int col) {
			// The table is read-only.
			return (false);
		}
	}

	/**
	 * Constructs DomainTable object.
	 * 
	 * @param model
	 *            TableModel
	 */
	public DomainTable(TableModel model) {
		// Only hands the model to SortedTable; none of the setup in the other constructor runs
		// here.
		super(model);
	}

	/**
	 * Creates table for given domain manager and comparator.
	 * 
	 * @param dMgr
	 *            DomainManager object
	 * @param cmp
	 *            Comparator for domains
	 * @param showPopularities
	 *            boolean
	 */
	public DomainTable(DomainManager dMgr, Comparator cmp,
			boolean showPopularities) {
		// The model is created empty, and the rows arrive through refreshStructure below.
		super(new DomainTableModel(dMgr, cmp));
		setFormatOutput(false);
		// Must be set before refreshStructure, which reads it through the table.
		this.showPopularities = showPopularities;
		TableModel m = this.getModel();
		// The table may hold the model itself or a sort decorator around it; either way the field
		// must end up as the underlying DomainTableModel.
		if (m instanceof DomainTableModel) {
			this.model = (DomainTableModel) m;
		} else if (m instanceof SortedTable.SortDecorator) {
			this.model = (DomainTableModel) ((SortedTable.SortDecorator) m)
					.getRealModel();
		} else {
			// Any other model type is rejected.
			throw new IllegalArgumentException("Unknown table model " + m);
		}
		// Needs the model field and the flag set above. It also installs the renderers on the
		// table's columns, so it has to follow super.
		this.model.refreshStructure(this);

		this.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.getSelectionModel().addListSelectionListener(this);
		// Created for its side effects on the table; no reference is kept.
		new DomainTable.FilePopupMenu(this);
		// From here on, every property change from the manager reloads all rows through
		// propertyChange.
		dMgr.addPropertyChangeListener(this);
	}

	// PropertyChangeListener
	/**
	 * Called each time domain manager changes.
	 * 
	 * @param evt
	 *            PropertyChangeEvent
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Refresh data.
		model.refreshData();
	}

	/**
	 * Adds given domain to the list of domains.
	 * 
	 * @param domain
	 *            domain
	 */
	public void addDomain(DomainEntry domain) {
		// Shown until the next reload from the manager.
		model.rowData.add(domain);
		// Tells the view the row count changed so the new row is drawn.
		model.fireTableDataChanged();
	}

	/**
	 * Removes all domains from the list.
	 */
	public void clearFiles() {
		// Clear domains.
		model.rowData.clear();
		// The rows come back with the next reload from the manager.
		model.fireTableDataChanged();
	}

	/**
	 * Refresh table data.
	 */
	public void refreshData() {
		// Refresh data.
		model.refreshData();
	}

	/**
	 * Refresh table structure.
	 */
	public void refreshStructure() {
		// Refresh structure.
		model.refreshStructure(this);
	}

	// ListSelectionListener
	/**
	 * Value changed (user selection) event handler.
	 * 
	 * @param e
	 *            ListSelectionEvent
	 */
	public void valueChanged(ListSelectionEvent e) {
		// SortedTable's own handling runs first.
		super.valueChanged(e);
		// Skips the intermediate events of a drag or shift-selection, so listeners get only the
		// settled selection.
		if (e.getValueIsAdjusting()) {
			return;
		}
		fireDomainSelected();
	}

	// Event firing.
	protected void fireDomainSelected() {
		ArrayList domains = this.getSelectedDomains();
		// Sends the selection, an empty list if nothing is selected, with event code 101 to the
		// shared dispatcher.
		DispatcherSupport.getInstance().fireDomainsEvent(101, domains);
	}

	// Popularity levels from unpopular (0) to high (4)
	protected static void setBG(JLabel l, int pop) {
		// Levels run from 0 to 4; any other value, such as the -1 a renderer starts with, leaves
		// the background as it was.
		switch (pop) {
		case 0:
			l.setBackground(ConfigManager.getInstance().getUnpopularColor());
			break;
		case 1:
			l.setBackground(ConfigManager.getInstance().getLeastColor());
			break;
		case 2:
			l.setBackground(ConfigManager.getInstance().getLowColor());
			break;
		case 3:
			l.setBackground(ConfigManager.getInstance().getMediumColor());
			break;
		case 4:
			l.setBackground(ConfigManager.getInstance().getHighColor());
			break;
		default:
			break;
		}
	}

	/**
	 * Gets arraylist of currently selected domains.
	 * 
	 * @return ArrayList currently selected domains, could be empty if none was
	 *         selected.
	 */
	public ArrayList getSelectedDomains() {
		// Used directly as indexes into the model's rows.
		int[] sel = this.getSelectedRows();
		if (sel == null || sel.length == 0) {
			// Returns an empty list rather than null, so callers only need the size check.
			return new ArrayList();
		}
		ArrayList arr = new ArrayList();
		for (int i = 0; i < sel.length; i++) {
			DomainEntry domain = model.getDomainAt(sel[i]);
			arr.add(domain);
		}
		return arr;
	}

	/**
	 * Declared above the static block so it already exists when the block sets its minimum digits;
	 * static initializers run in textual order.
	 */
	protected static NumberFormat nf = NumberFormat.getInstance();
	/**
	 * Cached class object, looked up by classForName the first time and reused for the other
	 * icons.
	 */
	static Class domainTableClass;
	static {
		try {
			// getResource looks the paths up on this class's class path.
			registeredIcon = new ImageIcon(
					(domainTableClass == null ? (domainTableClass = classForName("com.telnorix.domain.gui.DomainTable"))
							: domainTableClass)
							.getResource("/resources/images/RegisteredDomains.gif"));
			deletedIcon = new ImageIcon(
					(domainTableClass == null ? (domainTableClass = classForName("com.telnorix.domain.gui.DomainTable"))
							: domainTableClass)
							.getResource("/toolbarButtonGraphics/table/RowDelete24.gif"));
			availableIcon = new ImageIcon(
					(domainTableClass == null ? (domainTableClass = classForName("com.telnorix.domain.gui.DomainTable"))
							: domainTableClass)
							.getResource("/toolbarButtonGraphics/table/RowInsertBefore24.gif"));
			onholdIcon = new ImageIcon(
					(domainTableClass == null ? (domainTableClass = classForName("com.telnorix.domain.gui.DomainTable"))
							: domainTableClass)
							.getResource("/resources/images/OnHoldDomains.gif"));
			expiringIcon = new ImageIcon(
					(domainTableClass == null ? (domainTableClass = classForName("com.telnorix.domain.gui.DomainTable"))
							: domainTableClass)
							.getResource("/resources/images/ExpiringDomains.gif"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pads with leading zeros, so 7 formats as "0007" in every cell and tooltip that uses nf.
		nf.setMinimumIntegerDigits(4);
	}
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch(ClassNotFoundException e) {
			// Turns the checked exception into an Error. That Error is not caught by the catch
			// (Exception) in the static block, so class initialization fails.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
