package com.telnorix.util;

/**
 * A fixed number of bits packed into ints. Bit 0 is the most significant bit of the first int,
 * bit 31 its least significant bit, bit 32 the most significant bit of the second int, and so on.
 */
public class BitArray {
    protected int[] data;

    public BitArray(int bits) {
        // Rounds up to whole ints: 33 bits take two ints, with the unused low bits left 0.
        data = new int[(bits + 31) / 32];
    }

    public void setBit(int bit) {
        data[bit / 32] |= 1 << (31 - bit % 32);
    }

    /**
     * The ints that hold the bits (not a copy).
     */
    public int[] data() {
        return data;
    }
}
