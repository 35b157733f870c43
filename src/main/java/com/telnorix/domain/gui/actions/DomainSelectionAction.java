/*
 * Base for actions that work on the domain entries selected in a list or table. It registers for
 * domain events, keeps the last selected list and offers helpers that return the first entry or
 * that entry's host name.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.DomainsEvent;
import com.telnorix.domain.event.DomainsListener;
import com.telnorix.gui.GenericAction;

import java.util.ArrayList;

/**
 * This generic action can be used to process actions from JTable and JList
 * objects containing DomainEntry objects.
 */
@SuppressWarnings( { "serial", "unchecked" })
public abstract class DomainSelectionAction extends GenericAction implements
		DomainsListener {
	protected ArrayList domains;
	protected boolean disableIfNotSelected;

	public DomainSelectionAction(boolean disableIfNotSelected) {
		this.disableIfNotSelected = disableIfNotSelected;
		DispatcherSupport.getInstance().addDomainsListener(this);
	}

	// Only selection events replace the stored list, so other domain events keep the earlier
	// selection. When disableIfNotSelected is set, a null or empty list disables the action.
	public void domainChanged(final DomainsEvent event) {
		if (event.isSelected()) {
			this.domains = event.domains;
			if (disableIfNotSelected) {
				setEnabled(domains != null && domains.size() > 0);
			}
		}
	}

	// Returns the first stored entry, or null when the list is null or empty.
	public DomainEntry getSelectedDomain() {
		DomainEntry domain = null;
		if (domains != null && domains.size() > 0) {
			domain = (DomainEntry) domains.get(0);
		}
		return domain;
	}

	public String getSelectedHost() {
		String host = null;
		DomainEntry domain = getSelectedDomain();
		if (domain != null) {
			host = domain.getDomain();
		}
		return host;
	}

	// Returns the stored list itself, which can be null before any selection event.
	public ArrayList getSelectedDomains() {
		return domains;
	}
}
