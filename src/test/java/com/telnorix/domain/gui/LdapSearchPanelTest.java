/*
 * Starts the program, runs LdapSearchPanel.search with first-name and last-name filters, and
 * compares the first column of each returned row with the expected names.
 */
package com.telnorix.domain.gui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collection;

import org.junit.Test;

/**
 * People > LDAP search against the directory stand-in (stubs/ldap/people.ldif), with the
 * program's default settings.
 */
public class LdapSearchPanelTest {
    @Test
    public void findsPeopleByFirstAndLastName() throws Exception {
        WizardTesting.program();
        assertEquals("[Anna Baker, Anne Fischer]", names(LdapSearchPanel.search("Ann", "")));
        assertEquals("[Anna Baker, Tom Baker]", names(LdapSearchPanel.search("", "Baker")));
        // With both filters given, only rows matching both are expected: "t" and "b" leave Tom
        // Baker alone.
        assertEquals("[Tom Baker]", names(LdapSearchPanel.search("t", "b")));
        assertEquals(5, LdapSearchPanel.search("", "").size());
    }

    private static String names(Collection rows) {
        ArrayList names = new ArrayList();
        for (Object row : rows) {
            // Each row is a String array whose first element is the person's name.
            names.add(((String[]) row)[0]);
        }
        // ArrayList.toString gives the "[a, b]" form that the expected strings use.
        return names.toString();
    }
}
