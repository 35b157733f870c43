package com.telnorix.security;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.HashMap;

/**
 * A key file: the key pair of one's own identity and the public keys of
 * other identities, kept as serialized objects.
 */
public class KeyManager {
    protected String fileName;
    protected String identity;
    protected KeyPair keys;
    /**
     * identity to PublicKey
     */
    protected HashMap identities;

    protected KeyManager(String fileName, String identity, KeyPair keys,
            HashMap identities) {
        this.fileName = fileName;
        this.identity = identity;
        this.keys = keys;
        this.identities = identities;
    }

    /**
     * Reads the key file.
     */
    public static KeyManager getInstance(String fileName) throws IOException,
            ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName));
        try {
            // Objects are read in the order save writes them: identity, key pair, then the
            // identity map. A file written in another order fails with ClassCastException.
            return new KeyManager(fileName, (String) in.readObject(),
                    (KeyPair) in.readObject(), (HashMap) in.readObject());
        } finally {
            in.close();
        }
    }

    /**
     * A new key file for identity with its key pair, not yet saved.
     */
    public static KeyManager create(String fileName, String identity,
            KeyPair keys) {
        return new KeyManager(fileName, identity, keys, new HashMap());
    }

    public synchronized void save() throws IOException {
        // Opening the stream truncates the file, so a write that fails midway leaves it
        // incomplete.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName));
        try {
            out.writeObject(identity);
            out.writeObject(keys);
            out.writeObject(identities);
        } finally {
            out.close();
        }
    }

    /**
     * @return the public key of one's own identity
     */
    public PublicKey getPublicKey() {
        return keys.getPublic();
    }

    public synchronized void addIdentity(String identity, PublicKey key) {
        identities.put(identity, key);
    }

    /**
     * @return the public key of the identity, or null if it is not known
     */
    public synchronized PublicKey getIdentity(String identity) {
        return (PublicKey) identities.get(identity);
    }

    /**
     * Drops the identity whose public key this is.
     */
    public synchronized void removeIdentity(PublicKey key) {
        // Collection.remove on the values view drops only one entry mapping to the key, even if
        // several identities share it.
        identities.values().remove(key);
    }
}
