/*
 * Models a named address group with a description, a category and an ordered list of distinct,
 * non-null member emails, and converts it to and from an XML Attribute tree and an SIF alias line.
 * The constructor and newAddressGroup turn missing values into empty strings and an empty list.
 * Every member setter and adder drops nulls and exact duplicates. Groups are equal by name, and
 * the names "All" and "__DUMMY__" mark special groups; AddressBook treats All as meaning every
 * entry when it filters by group.
 */
package com.telnorix.mail.icep;

import com.telnorix.xml.XmlMetaData.Attribute;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class manages address groups for message.
 */
public class AddressGroup implements Cloneable {

	/**
	 * Constructs address group
	 * 
	 * @param name
	 *            group name
	 * @param description
	 *            description
	 * @param category
	 *            category
	 * @param memberEmails
	 *            member emails
	 */
	public AddressGroup(String name, String description, String category,
			String[] memberEmails) {
		super();
		this.name = name == null ? "" : name;
		this.description = description == null ? "" : description;
		this.category = category == null ? "" : category;
		setMemberEmails(memberEmails);
	}

	public String toString() {
		return name;
	}

	/**
	 * Produces "alias <name> <members>". For example, name "team" with members a@x and b@y gives
	 * "alias team a@x,b@y". With an empty name, the local part of the first member stands in, so
	 * "jo@x" gives "jo".
	 */
	public String toSIF() {
		StringBuffer buf = new StringBuffer();
		buf.append("alias ");
		if (name != null && name.length() > 0) {
			buf.append(name + " ");
		} else {
			String first = (String) memberEmails.get(0);
			buf.append(first.substring(0, first.indexOf('@')) + " ");
		}
		for (int i = 0; i < memberEmails.size(); i++) {
			buf.append((String) memberEmails.get(i));
			if (i < memberEmails.size() - 1) {
				buf.append(',');
			}
		}
		return buf.toString();
	}

	/**
	 * Compares names exactly and case-sensitively, while matches and isAll ignore case. Two null
	 * names count as equal.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		AddressGroup other = (AddressGroup) obj;
		if (name != null && other.name != null) {
			return name.equals(other.name);
		}
		return name == other.name;
	}

	public int hashCode() {
		return name.hashCode();
	}

	/*
	 * Converts group object to XML attribute
	 */
	public Attribute toXml() {
		// Description and category are written even when empty, since the constructor and their
		// setters never leave them null. One MemberEmail child is added per member.
		Attribute entry = new Attribute(TAG_ADDRESS_GROUP, "");
		entry.addAttribute(new Attribute(TAG_NAME, name));
		if (description != null) {
			entry.addAttribute(new Attribute(TAG_DESCRIPTION, description));
		}
		if (category != null) {
			entry.addAttribute(new Attribute(TAG_CATEGORY, category));
		}
		for (int i = 0; i < memberEmails.size(); i++) {
			String mail = (String) memberEmails.get(i);
			if (mail != null) {
				entry.addAttribute(new Attribute(TAG_MEMBER_EMAIL, mail));
			}
		}
		return entry;
	}

	/*
	 * Converts attribute to group object
	 */
	public static AddressGroup newAddressGroup(Attribute entry) {
		if (entry == null) {
			throw new IllegalArgumentException("null attribute");
		}
		try {
			String name = null, description = null, category = null;
			String[] memberEmails = null;
			// Each tag is read on its own, and any failure leaves that value null, so a group with
			// only a name still loads. The constructor then supplies the empty defaults.
			try {
				name = entry.getString(TAG_NAME);
			} catch (Throwable t) {
			}
			try {
				description = entry.getString(TAG_DESCRIPTION);
			} catch (Throwable t) {
			}
			try {
				category = entry.getString(TAG_CATEGORY);
			} catch (Throwable t) {
			}
			try {
				memberEmails = entry.getStrings(TAG_MEMBER_EMAIL);
			} catch (Throwable t) {
			}
			return new AddressGroup(name, description, category,
					memberEmails);

		} catch (RuntimeException rex) {
			throw rex;
		} catch (Throwable t) {
			throw new IllegalArgumentException(t.toString());
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description.trim();
	}

	public Iterator memberEmails() {
		return memberEmails.iterator();
	}

	public String[] getMemberEmails() {
		String[] list = new String[memberEmails.size()];
		for (int i = 0; i < memberEmails.size(); i++) {
			list[i] = (String) memberEmails.get(i);
		}
		return list;
	}

	/**
	 * Returns the live list rather than a copy, so callers such as AddressBook read current
	 * membership, and any change made through it alters the group.
	 */
	public ArrayList getMemberEmailList() {
		return memberEmails;
	}

	public void setMemberEmails(String[] memberEmails) {
		this.memberEmails = new ArrayList();
		// A null array gives an empty list. Duplicates are found with equals, so "A@x" and "a@x"
		// both stay.
		for (int i = 0; memberEmails != null && i < memberEmails.length; i++) {
			if (memberEmails[i] != null
					&& this.memberEmails.indexOf(memberEmails[i]) == -1) {
				this.memberEmails.add(memberEmails[i]);
			}
		}
	}

	public void addMemberEmails(String emails[]) {
		for (int i = 0; emails != null && i < emails.length; i++) {
			if (emails[i] != null
					&& memberEmails.indexOf(emails[i]) == -1) {
				memberEmails.add(emails[i]);
			}
		}
	}

	public void removeMemberEmails(String emails[]) {
		for (int i = 0; emails != null && i < emails.length; i++) {
			if (emails[i] != null) {
				// Removes one occurrence per email, which is every occurrence while the
				// no-duplicate rule holds.
				int idx = memberEmails.indexOf(emails[i]);
				if (idx != -1) {
					memberEmails.remove(idx);
				}
			}
		}
	}

	public void addMemberEmail(String email) {
		addMemberEmails(new String[]{email});
	}

	public void removeMemberEmail(String email) {
		removeMemberEmails(new String[]{email});
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category == null ? "" : category.trim();
	}

	public String getName() {
		return name;
	}

	public boolean hasName() {
		return (name != null && name.length() > 0);
	}

	public Object clone() {
		try {
			AddressGroup copy = (AddressGroup) super.clone();
			// The member list is copied, so edits to the clone's membership leave the original
			// alone. Null strings become "".
			copy.name = name == null ? "" : new String(name);
			copy.description = description == null ? "" : new String(
					description);
			copy.category = category == null ? "" : new String(category);
			copy.memberEmails = new ArrayList(memberEmails);
			return copy;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(
					"Unexpected CloneNotSupportedException: " + ex);
		}
	}

	public void setName(String name) {
		// Unlike the other setters, this stores the name as given, without trimming or replacing
		// null.
		this.name = name;
	}

	public boolean isAll() {
		return name != null && name.equalsIgnoreCase(ALL);
	}

	public boolean isDummy() {
		return name != null && name.equalsIgnoreCase(DUMMY);
	}

	public boolean matches(String name) {
		return (this.name != null && name != null && this.name
				.equalsIgnoreCase(name));
	}

	private String name, description, category;

	private ArrayList memberEmails;

	public static final String TAG_ADDRESS_GROUP = "AddressGroup";

	public static final String TAG_NAME = "Name";

	public static final String TAG_DESCRIPTION = "Description";

	public static final String TAG_CATEGORY = "Category";

	public static final String TAG_MEMBER_EMAIL = "MemberEmail";

	public static final String ALL = "All";

	public static final String DUMMY = "__DUMMY__";
}
