package com.telnorix.util.holder;

import java.io.Serializable;

/**
 * This class provides an abstract data type for boolean primitive which needs
 * to be changed but not copied
 */
public class BooleanHolder implements Serializable {
    private boolean value;

    /**
     * Default constructor
     */
    public BooleanHolder() {
        this.value = false;
    }

    /**
     * Constructor to initialize with boolean value
     */
    public BooleanHolder(boolean value) {
        this.value = value;
    }

    /**
     * Constructor to initialize with String representation of boolean
     */
    public BooleanHolder(String value) throws NumberFormatException {
        // Boolean.valueOf never throws; null or any text other than "true" in any case yields
        // false.
        this.value = Boolean.valueOf(value).booleanValue();
    }

    /**
     * Accessor for primitive boolean value
     */
    public boolean getValue() {
        return this.value;
    }

    /**
     * Sets primitive boolean value
     */
    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * Returns string representation of boolean value
     */
    public String toString() {
        return String.valueOf(this.value);
    }

    /**
     * To determine if two instances of boolean holders are equal
     */
    public boolean equals(Object o) {
        try {
            // A null argument casts without error and then fails on the field access with a
            // NullPointerException, not false.
            BooleanHolder other = (BooleanHolder) o;
            return other.value == this.value;
        } catch (ClassCastException e) {
            return false;
        }
    }

    public int hashCode() {
        // Hashes the text form so that equal holders, which share the same value, get equal hash
        // codes.
        return String.valueOf(this.value).hashCode();
    }

    /**
     * Factory method to create a holder from String
     */
    public static BooleanHolder valueOf(String str) {
        return new BooleanHolder(Boolean.valueOf(str).booleanValue());
    }
}
