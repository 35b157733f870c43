/*
 * Generates pseudo-random doubles with the 48-bit linear congruential recurrence of the C drand48
 * family. The state lives in xsubi as three 16-bit words: srand48 loads it, drand48_iter advances
 * it, and drand48() turns the upper state bits into a double by spelling out its exponent and
 * mantissa as a bit string.
 */
package com.telnorix.util;

/**
 * Java equivalent of drand48
 */
public class Drand48 {
	/**
	 * Read once at class load; when the system property debug is true, drand48() and test print
	 * their intermediate bit strings.
	 */
	protected static final boolean debug = System.getProperty("debug", "false")
			.equalsIgnoreCase("true");
	/**
	 * Generator state, lowest 16 bits at index 0; every word stays within 0..0xffff.
	 */
	long[] xsubi = new long[3];
	public static final long IA = 0x5DEECE66DL;
	public static final long IC = 0xBL;

	public Drand48() {
		this(System.currentTimeMillis());
	}

	public Drand48(long seed) {
		srand48(seed);
	}

	/**
	 * Set the 48 bits to 32 bits from argument and 16 bits of 0x330e.
	 */
	public void srand48(long seed) {
		// Only the low 32 bits of the seed count, e.g. seed 7542 gives xsubi[2]=0, xsubi[1]=7542,
		// xsubi[0]=0x330e.
		long int32 = seed & 0xffffffffL;
		xsubi[2] = int32 >> 16;
		xsubi[1] = int32 & 0xffff;
		xsubi[0] = 0x330e;
	}

	/**
	 * return random number between 0.0 and d
	 */
	public double drand48(double d) {
		return drand48() * d;
	}

	/**
	 * return random number between 0.0 to 1.0
	 */
	public double drand48() {
		// The state is advanced before use, so even the first value comes from one step past the
		// seed.
		drand48_iter();
		int exp = 0;
		long exp0 = 1023L;// exponent offset
		// mant0 is the top 20 bits of the 48-bit state; mant1 places the remaining 28 bits at the
		// top of a 32-bit field.
		long mant0 = (xsubi[2] << 4 | xsubi[1] >> 12);
		long mant1 = ((xsubi[1] & 0xfff) << 20 | (xsubi[0] << 4));
		Long.toBinaryString(mant1);
		long mant = (mant0 << 32 | mant1);
		// Shifts so the highest set bit lands at bit 52, giving a 53-character binary string whose
		// leading 1 is dropped below; mant has at most 52 bits, so the shift is at least 1.
		mant = mant << ((64 - 11) - Long.toBinaryString(mant).length());
		if (debug) {
			String s = Long.toBinaryString(mant0);
			System.out.println("mant0 " + mant0 + " (" + s.length() + "): " + s);
			s = Long.toBinaryString(mant1);
			System.out.println("mant1 " + mant1 + " (" + s.length() + "): " + s);
			s = Long.toBinaryString(mant);
			System.out.println("mant " + mant + " (" + s.length() + "):\n\t"
					+ s);
		}
		// The bit length of mant0 picks the exponent: together with the two zero bits left by the
		// offset below, "1111111" plus "110" reads as exponent 1022, a value in [0.5,1) when the
		// top state bit is set, and each shorter length lowers it by one, down to 1016 for length
		// 14.
		StringBuffer sb = new StringBuffer("1111111");
		int len = Long.toBinaryString(mant0).length();
		if (len == 14) {
			sb.append("000");
		} else if (len == 15) {
			sb.append("001");
		} else if (len == 16) {
			sb.append("010");
		} else if (len == 17) {
			sb.append("011");
		} else if (len == 18) {
			sb.append("100");
		} else if (len == 19) {
			sb.append("101");
		} else if (len == 20) {
			sb.append("110");
		} else {
			// Reached when the top 7 state bits are all zero; the whole 48-bit state is then
			// scaled by 2^-48.
			return ldexp((double) (xsubi[2] << 32 | xsubi[1] << 16 | xsubi[0]), -48);
		}

		String mantStr = Long.toBinaryString(mant);
		sb.append(mantStr.substring(1));
		String fullStr = sb.toString();
		if (debug) {
			System.out.println("\t" + fullStr);
		}
		BitArray b = new BitArray(64);
		// The 62-character string is right-aligned in 64 bits, so off is 2.
		int off = 64 - fullStr.length();
		for (int i = 0; i < fullStr.length(); i++) {
			if (fullStr.charAt(i) == '1') {
				b.setBit(i + off);
			}
		}
		int[] buf = b.data();
		byte[] bytes1 = ByteUtils.int2quad(buf[0]);
		byte[] bytes2 = ByteUtils.int2quad(buf[1]);

		double d = Double.longBitsToDouble(ByteUtils.octet2long(new byte[] {
				bytes1[0], bytes1[1], bytes1[2], bytes1[3], bytes2[0],
				bytes2[1], bytes2[2], bytes2[3] }));
		return d;
	}

	protected void drand48_iter() {
		long seed = (xsubi[2] << 32) | (xsubi[1] << 16)
				| xsubi[0];
		// (currxi * la + lc)%m.
		seed = seed * IA + IC;
		xsubi[0] = (seed & 0xffff);
		xsubi[1] = (seed >> 16) & 0xffff;
		xsubi[2] = (seed >> 32) & 0xffff;
	}

	protected static String getZeros(int size) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			sb.append("0");
		}
		return sb.toString();
	}

	protected static String getOnes(int size) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			sb.append("1");
		}
		return sb.toString();
	}

	/**
	 * returns bitwise flip of bits
	 */
	protected static String flip(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '1') {
				sb.append("0");
			} else {
				sb.append("1");
			}
		}
		return sb.toString();
	}

	/**
	 * returns value multiplied by 2 raised to power
	 */
	public static double ldexp(double value, long power) {
		// Uses Math.pow, so a negative power gives a fraction: ldexp(3, -1) is 1.5.
		return value * Math.pow(2, power);
	}

	protected void test(double d) {
		long l = Double.doubleToLongBits(d);
		if (debug) {
			System.out.println(d + " = " + l + "\n\t" + Long.toBinaryString(l));
		}
		// Splits the IEEE 754 bits of d into sign, 11-bit exponent and mantissa; a zero exponent
		// shifts the mantissa left one place without the implicit bit, otherwise bit 52 is set.
		int sign = (l >> 63) == 0L ? 1 : -1;
		int input_exp = (int) (l >> 52 & 0x7FFL);
		long input_mant = (input_exp == 0) ? ((l << 12) >>> 11)
				: (l & 0xFFFFFFFFFFFFFL | 0x10000000000000L);
		if (debug) {
			System.out.println("input exponent " + input_exp + ": "
					+ Integer.toBinaryString(input_exp));
		}
		if (debug) {
			System.out.println("input mantissa " + input_mant + ":\n\t"
					+ Long.toBinaryString(input_mant));
		}
		if (debug) {
			System.out.println("-----------------------------------------------");
		}

		// Prints one fresh value if it is below 1.0; d itself only feeds the debug output.
		double d1 = drand48();
		if (d1 < 1.0)
			System.out.println(d1);
		if (debug) {
			System.out.println("======================================================");
		}
	}

	public static void main(String argv[]) {
		// Fixed seed, so every run prints the same three values.
		Drand48 d = new Drand48(7542L);
		System.out.println(d.drand48(16.6666666666667));
		System.out.println(d.drand48(1.0 / 0.02));
		System.out.println(d.drand48(1.0 / 0.02));
		System.out.println("======================================================");
	}
}
