package com.telnorix.util.holder;

import java.io.Serializable;

/**
 * Holds an object that a called method sets for its caller.
 */
public class ObjectHolder implements Serializable {
    /**
     * null until setValue is called; serializing needs the held object to be Serializable.
     */
    private Object value;

    public ObjectHolder() {
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
