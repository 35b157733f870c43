package com.telnorix.domain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/**
 * Hands out the tips of the day, one after the other, from /resources/PlexDomain/tips.txt (one tip
 * a line). It starts at a random tip, so each start of the program shows another one first.
 */
public class TipManager {
    private static TipManager instance;

    private final ArrayList tips = new ArrayList();

    private int next;

    private TipManager() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(getClass()
                .getResourceAsStream("/resources/PlexDomain/tips.txt"), "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() > 0) {
                    tips.add(line.trim());
                }
            }
        } finally {
            in.close();
        }
        // The file needs at least one non-blank line. With none, nextInt(0) throws
        // IllegalArgumentException and no instance is kept, so the next getInstance reads the file
        // again.
        next = new Random().nextInt(tips.size());
    }

    /**
     * Synchronized so two concurrent first calls still build only one instance.
     */
    public static synchronized TipManager getInstance() throws IOException {
        if (instance == null) {
            instance = new TipManager();
        }
        return instance;
    }

    public synchronized String nextTip() {
        String tip = (String) tips.get(next);
        // Wraps from the last tip back to the first: with 5 tips, index 4 is followed by 0.
        next = (next + 1) % tips.size();
        return tip;
    }
}
