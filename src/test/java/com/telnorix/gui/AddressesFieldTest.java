/*
 * Checks AddressesField.isLegal after construction and after setText. Every comma-separated entry
 * must be a full address, and a name with an angle-bracketed address counts as one. An empty field
 * is legal until setMandatory(true).
 */
package com.telnorix.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A legal field holds full addresses only; it may be empty unless mandatory. */
public class AddressesFieldTest {
    @Test
    public void legalWhenEachAddressIsFull() {
        AddressesField field = new AddressesField(null, "ann@example.org, Bob <bob@example.net>", 1, 20);
        assertTrue(field.isLegal());
        // "bob" has no @ and no domain, so this one partial entry makes the whole list illegal.
        field.setText("ann@example.org, bob");
        assertFalse(field.isLegal());
        field.setText("ann@");
        assertFalse(field.isLegal());
    }

    @Test
    public void emptyIsLegalUnlessMandatory() {
        AddressesField field = new AddressesField(null, "", 1, 20);
        assertTrue(field.isLegal());
        field.setMandatory(true);
        assertFalse(field.isLegal());
    }
}
