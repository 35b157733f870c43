package com.telnorix.nilsimsa;

/**
 * The Nilsimsa digest: a 256-bit code of a text such that similar texts get
 * codes that differ in few bits. Every trigram taken from a window of five
 * bytes adds one to one of 256 accumulators, picked by a hash through the
 * transition table; a bit of the code is set where its accumulator is above
 * the mean. Also holds the working records of the clustering in Cluster.
 */
public class NilsimsaMain {
    /**
     * The transition table, a permutation of 0..255 made by its defining
     * formula.
     */
    protected static final int[] TRAN = new int[256];

    static {
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // Worked start: for i = 0, j becomes 1 and then 2, so TRAN[0] is 2. For i = 1, 2 × 53
            // + 1 = 107, which doubles to 214.
            j = (j * 53 + 1) & 255;
            j += j;
            if (j > 255) {
                j -= 255;
            }
            // On a clash the value moves on by one and the search starts over,
            // from the second entry as the formula has it.
            for (int k = 0; k < i; k++) {
                if (j == TRAN[k]) {
                    j = (j + 1) & 255;
                    k = 0;
                }
            }
            TRAN[i] = j;
        }
    }

    /**
     * the records being clustered
     */
    public NilsimsaRecord[] selkarbi;
    /**
     * the record the others are scored against
     */
    public NilsimsaRecord terkarbi;
    /**
     * the sum of a cluster's records, made by aggregate
     */
    public NilsimsaRecord gunma = new NilsimsaRecord();
    /**
     * least score of a cluster; below -128 means unset
     */
    public int comparethreshold = -129;
    public int minclustersize;
    public boolean exhaustiveflag;

    public static boolean isHexDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')
                || (c >= 'A' && c <= 'F');
    }

    /**
     * @return the digest of the text (its bytes in the platform charset) as
     *         64 hex digits
     */
    public String process(String text) {
        NilsimsaRecord r = new NilsimsaRecord();
        byte[] data = text.getBytes();
        // the four bytes before the current one, -1 before the start
        int c0 = -1, c1 = -1, c2 = -1, c3 = -1;
        for (int i = 0; i < data.length; i++) {
            // Masking gives 0..255, so a real byte never equals the -1 marker.
            int ch = data[i] & 0xff;
            // A trigram needs three bytes, so a text shorter than three bytes leaves every
            // accumulator at 0.
            if (c1 > -1) {
                r.acc[tran3(ch, c0, c1, 0)]++;
            }
            if (c2 > -1) {
                r.acc[tran3(ch, c0, c2, 1)]++;
                r.acc[tran3(ch, c1, c2, 2)]++;
            }
            if (c3 > -1) {
                r.acc[tran3(ch, c0, c3, 3)]++;
                r.acc[tran3(ch, c1, c3, 4)]++;
                r.acc[tran3(ch, c2, c3, 5)]++;
                r.acc[tran3(c3, c0, ch, 6)]++;
                r.acc[tran3(c3, c2, ch, 7)]++;
            }
            c3 = c2;
            c2 = c1;
            c1 = c0;
            c0 = ch;
        }
        for (int i = 0; i < 256; i++) {
            r.total += r.acc[i];
        }
        // This is integer division: a total of 1000 gives a threshold of 3.
        r.threshold = r.total / 256;
        r.makecode();
        return r.codetostr();
    }

    /**
     * The accumulator a trigram goes to; n tells the eight trigrams of a
     * window apart.
     */
    protected static int tran3(int a, int b, int c, int n) {
        // The final mask keeps the index in 0..255 whatever the sum is.
        return ((TRAN[(a + n) & 255] ^ TRAN[b] * (n + n + 1)) + TRAN[c ^ TRAN[n]]) & 255;
    }

    /**
     * @return 128 less the number of bits the two codes differ in: 128 for
     *         equal codes, about 0 for unrelated texts
     */
    public int nilsimsa(NilsimsaRecord a, NilsimsaRecord b) {
        int bits = 0;
        for (int i = 0; i < 32; i++) {
            bits += Integer.bitCount(0xff & (a.code[i] ^ b.code[i]));
        }
        // 32 entries of 8 bits give 256 bits, so the result ranges from -128 to 128.
        return 128 - bits;
    }

    /**
     * @return true if r scores at least the rule's nilsmi against the rule
     */
    public boolean matches(NilsimsaRecord r, NilsimsaRecord rule) {
        // A score equal to the rule's nilsmi counts as a match.
        return nilsimsa(r, rule) >= rule.nilsmi;
    }

    /**
     * Sums the first n records of selkarbi into gunma and makes its code.
     */
    public void aggregate(int n) {
        // n must not exceed the length of selkarbi.
        gunma.clear();
        for (int i = 0; i < n; i++) {
            gunma.total += selkarbi[i].total;
            for (int j = 0; j < 256; j++) {
                gunma.acc[j] += selkarbi[i].acc[j];
            }
        }
        gunma.threshold = gunma.total / 256;
        gunma.makecode();
    }
}
