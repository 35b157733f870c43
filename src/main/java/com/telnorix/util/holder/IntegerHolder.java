package com.telnorix.util.holder;

import java.io.Serializable;

/**
 * Holds an int that a called method sets for its caller.
 */
public class IntegerHolder implements Serializable {
    /**
     * 0 until setValue is called.
     */
    private int value;

    public IntegerHolder() {
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
