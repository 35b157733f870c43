/*
 * FilterManager is a lazily built singleton that keys filters by name, then hands them out sorted
 * by descending priority. The construction order matters: the filter class list from a system
 * property (or the built-in defaults) is decided once, and then refresh fills the map. accept runs
 * each active filter on a message in that order, stopping at the first match unless config asks
 * that every filter be tried. It also folds the reject flags into the caller's holder. Static
 * fields expose shared built-in instances and a message flag that records that filtering happened.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.PathClassLoader;
import com.telnorix.util.SortedList;
import com.telnorix.util.StringHelper;
import com.telnorix.util.holder.BooleanHolder;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Holds the predefined as well as custom filters and runs messages through
 * them in order of priority.
 */
public class FilterManager {
	/**
	 * A user flag name, stored in the message's Flags rather than a header.
	 */
	public static final String FILTER_FLAG = "mailicep.filtered";

	private static FilterManager instance;

	/**
	 * Returns f2 minus f1, so a higher priority sorts first: for priorities 10 and 5,
	 * compare(five, ten) is 5, positive, placing ten ahead.
	 */
	class FilterCmp implements Comparator {
		public int compare(Object o1, Object o2) {
			FilterI f1 = (FilterI) o1;
			FilterI f2 = (FilterI) o2;
			return f2.getPriority() - f1.getPriority();
		}
	}

	/**
	 * These instances are the same objects put into DEFAULT_FILTERS, so the static getters reach
	 * the filters the manager runs when defaults are in use.
	 */
	private static FilterI blackholeFilter = new BlackholeFilter();

	private static FilterI friendsFilter = new FriendsFilter();

	private static FilterI spammersFilter = new SpammersFilter();

	private static FilterI rulesFilter = new RulesFilter();

	private static VirusFilter virusFilter = new VirusFilter();

	private static AdultWordsFilter adultWordsFilter = new AdultWordsFilter();

	private static SpamPhrasesFilter spamPhrasesFilter = new SpamPhrasesFilter();

	public static final FilterI[] DEFAULT_FILTERS = { rulesFilter,
			friendsFilter, spammersFilter, new BulkFilter(),
			new ForgedRouteFilter(), new ForgedFromAddressFilter(),
			new ForgedMessageIDFilter(), new OrbsFilter(), new JesipFilter(),
			new DsslFilter(), blackholeFilter, new SblFilter(),
			new DsblFilter(), new DnsblFilter(), new SpewsFilter(),
			new RazorFilter(), new FivetenFilter(),
			new RfcignorantFilter(), new VisiFilter(), new Mbit2Filter(),
			new MonkeysFilter(), new SpamcopFilter(), new RblFilter(),
			new DulFilter(), new RssFilter(), new IgnorantFilter(),
			virusFilter, adultWordsFilter, spamPhrasesFilter };

	private HashMap filters = new HashMap();

	private PathClassLoader filterCL;

	private FilterI[] defaultFilters;

	/**
	 * A custom list replaces the defaults entirely; if any class in it fails to load or
	 * instantiate, the whole list is dropped and the defaults are used.
	 */
	private FilterManager() {

		try {
			String customFilters = System
					.getProperty("mailicep.filters", "");
			// The property is split on space, comma, semicolon, colon or tab, so "a.X,b.Y" yields
			// two class names.
			String[] customFiltersArr = StringHelper.split(customFilters,
					" ,;:\t");
			if (customFiltersArr == null || customFiltersArr.length == 0) {
				defaultFilters = DEFAULT_FILTERS;
			} else {
				defaultFilters = new FilterI[customFiltersArr.length];
				for (int i = 0; i < customFiltersArr.length; i++) {
					defaultFilters[i] = (FilterI) this.getClass()
							.getClassLoader().loadClass(customFiltersArr[i])
							.newInstance();
				}
			}
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					this.getClass().getName()
							+ " Unable to add specified filters", t);
			defaultFilters = DEFAULT_FILTERS;
		}

		// refresh must run after defaultFilters is set, since it reads that array.
		refresh();
	}

	/**
	 * Rebuilds the map from scratch: defaults first, then config-listed classes from the custom
	 * class path. Because add keeps the first filter per name, a custom filter sharing a default's
	 * name is ignored. A class that fails to load is reported and skipped, and the rest are still
	 * added.
	 */
	public synchronized void refresh() {
		filters.clear();

		for (int i = 0; i < defaultFilters.length; i++) {
			add(defaultFilters[i]);
		}

		if (!ApplicationModel.getConfig().isCustomFilter()) {
			return;
		}

		for (Enumeration e = ApplicationModel.getConfig().customFilters(); e
				.hasMoreElements();) {
			String className = (String) e.nextElement();
			try {
				add(getFilterClassLoader().loadClass(className));
			} catch (Throwable t) {
				DispatcherSupport.getInstance().fireErrorEvent(
						"Unable to add custom filter " + className + ": ", t);
			}
		}
	}

	/**
	 * The next getInstance builds a fresh manager, re-reading the system property and config.
	 */
	public static synchronized void reset() {
		instance = null;
	}

	public static synchronized FilterManager getInstance() {
		if (instance == null) {
			instance = new FilterManager();
		}
		return instance;
	}

	public void add(String clazz) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		add(Class.forName(clazz));
	}

	@SuppressWarnings("unchecked")
    public void add(Class clazz) throws InstantiationException,
			IllegalAccessException {
		add((FilterI) clazz.newInstance());
	}

	/**
	 * Duplicate names are ignored, not replaced; remove a filter first to swap it.
	 */
	public synchronized void add(FilterI filter) {
		if (filters.get(filter.getName()) == null) {
			filters.put(filter.getName(), filter);
		}
	}

	public boolean exists(String name) {
		return filters.get(name) != null;
	}

	public void remove(String name) {
		filters.remove(name);
	}

	public FilterI get(String name) {
		return (FilterI) filters.get(name);
	}

	/**
	 * Each call builds a new sorted snapshot, so later adds or removes do not affect an iterator
	 * already handed out.
	 */
	public Iterator filters() {
		Iterator itr = filters.values().iterator();
		SortedList sortedList = new SortedList(new FilterCmp());
		while (itr.hasNext()) {
			sortedList.add(itr.next());
		}
		return sortedList.iterator();
	}

	public boolean accept(Message message, BooleanHolder reject) {
		try {
			// Each filter resets the shared holder, so the reject value of all matching filters
			// is stored once the loop ends.
			reject.setValue(false);

			// Accumulates, across matching filters, whether any of them asked for rejection.
			boolean rejectThisFilter = false;
			boolean rejected = false;
			boolean matchAllFilters = ApplicationModel.getConfig()
					.isMatchAllFilters();
			for (Iterator itr = filters(); itr.hasNext();) {
				FilterI filter = (FilterI) itr.next();
				if (!filter.isActive()) {
					continue;
				}
				long start = System.currentTimeMillis();
				try {
					if (filter.accept(message, reject)) {
						// ORs this filter's reject value into the running result, so once any
						// match sets it, later matches cannot clear it.
						rejectThisFilter = (rejectThisFilter || reject.getValue()) ? true
								: false;
						rejected = true;

						// With matchAllFilters every active filter runs, and the folded result is
						// written after the loop; otherwise the first match returns, with the
						// holder holding that filter's value.
						if (matchAllFilters) {
							continue;
						}
						return true;
					}
				} finally {
					long time = System.currentTimeMillis() - start;
					// Only filters taking over a second are debug-logged, naming the filter and
					// whether any match has happened yet.
					if (time > 1000) {
						ApplicationModel.getInstance().debug(
								"FilterManager.accept("
										+ message.getSubject()
										+ ") took " + time + "MS "
										+ "BY filter " + filter.getName()
										+ ". matched ? " + rejected);
					}
				}
			}

			// Reached only when the loop finishes: false with no match, or the folded value under
			// matchAllFilters.
			reject.setValue(rejectThisFilter);
			return rejected;
		} catch (Throwable t) {
			DispatcherSupport.getInstance()
					.fireErrorEvent(
							getClass().getName() + ".accept failed", t);
			// Any error in the run is reported and treated as no match.
			return false;
		}
	}

	public static boolean isFiltered(Message msg) throws MessagingException {
		return msg.getFlags().contains(FILTER_FLAG);
	}

	public static void markFiltered(Message msg) throws MessagingException {
		// Checks first so an already flagged message is not written again.
		if (!isFiltered(msg)) {
			msg.setFlags(new Flags(FILTER_FLAG), true);
		}
	}

	public static FilterI getBlackholeFilter() {
		return blackholeFilter;
	}

	public static boolean isBlackholeFilterActive() {
		return (blackholeFilter != null && blackholeFilter.isActive());
	}

	public static boolean isFriendsFilterActive() {
		return (friendsFilter != null && friendsFilter.isActive());
	}

	public static FilterI getFriendsFilter() {
		return friendsFilter;
	}

	public static boolean isRulesFilterActive() {
		return (rulesFilter != null && rulesFilter.isActive());
	}

	public static FilterI getRulesFilter() {
		return rulesFilter;
	}

	public static boolean isSpammersFilterActive() {
		return (spammersFilter != null && spammersFilter.isActive());
	}

	public static FilterI getSpammersFilter() {
		return spammersFilter;
	}

	public static VirusFilter getVirusFilter() {
		return virusFilter;
	}

	public static AdultWordsFilter getAdultWordsFilter() {
		return adultWordsFilter;
	}

	public static SpamPhrasesFilter getSpamPhrasesFilter() {
		return spamPhrasesFilter;
	}

	/**
	 * Created once, on first need, from the configured class path, and reused by later refreshes.
	 */
	private synchronized PathClassLoader getFilterClassLoader() {
		if (filterCL == null) {
			filterCL = new PathClassLoader(ApplicationModel.getConfig()
					.getCustomFiltersClassPath(), new String[0]);
		}
		return filterCL;
	}

	/**
	 * Prints each registered filter's name and priority in run order, then exits the JVM.
	 */
	public static void main(String[] args) {
		FilterManager filterMgr = FilterManager.getInstance();
		for (Iterator filters = filterMgr.filters(); filters.hasNext();) {
			FilterI filter = (FilterI) filters.next();
			System.out.println(filter.getName() + ": " + filter.getPriority());
		}
		System.exit(0);
	}

}
