package com.telnorix.nilsimsa;

import java.util.Comparator;

/**
 * 
 * A nilsimsa signature: the trigram magnitudes and the threshold, stored
 * together with the 256 bits of the nilsimsa code. Records also carry a score,
 * flag and priority for sorting and for cluster membership lists.
 * 
 */

public class NilsimsaRecord {
	public static class NilCmp implements Comparator {
		public int compare(Object o1, Object o2) {
			if (o1 == null && o2 == null) {
				return 0;
			} else if (o1 == null && o2 != null) {
				return -1;
			} else if (o1 != null && o2 == null) {
				return 1;
			} else {
				NilsimsaRecord n1 = (NilsimsaRecord) o1;
				NilsimsaRecord n2 = (NilsimsaRecord) o2;
				// Sorts by nilsmi in descending order; null sorts first.
				return n2.nilsmi - n1.nilsmi;
			}
		}
	};

	public static NilCmp CMP = new NilCmp();

	protected int[] acc;
	protected byte[] code;
	protected int total;
	protected int threshold;

	protected String name;
	protected int nilsmi;
	protected int flag;
	protected int priority;
	protected long filepos;

	public NilsimsaRecord() {
		acc = new int[256];
		code = new byte[32];
	}

	public void copy(NilsimsaRecord r) {
		// The arrays are shared, not copied, so changes to one record's acc or code show in the
		// other.
		this.acc = r.acc;
		this.code = r.code;
		this.total = r.total;
		this.threshold = r.threshold;
		this.nilsmi = r.nilsmi;
		this.flag = r.flag;
		this.priority = r.priority;
		this.filepos = r.filepos;
	}

	/*----------------------------------------- clear ----------------*/
	public void clear() {
		this.total = 0;
		this.threshold = 0;
		// Fresh arrays are made so records sharing arrays through copy are left untouched.
		this.acc = new int[256];
		this.code = new byte[32];
	}

	/*----------------------------------------- realloc ----------------*/
	/**
	 * Get new memory for a new record array. This scheme is a little hokey, but
	 * it seems to suit our purposes.
	 */
	public static NilsimsaRecord[] realloc(NilsimsaRecord[] str, int n) {
		int i;

		// Records from str keep their place and the rest are filled with new records, so no slot
		// is ever null.
		NilsimsaRecord[] ret = new NilsimsaRecord[n];
		if (str != null) {
			for (i = 0; str != null && i < str.length; ++i) {
				ret[i] = str[i];
			}
			for (i = 0; i < ret.length; ++i) {
				if (ret[i] == null) {
					ret[i] = new NilsimsaRecord();
				}
			}
		} else {
			for (i = 0; i < ret.length; ++i) {
				ret[i] = new NilsimsaRecord();
			}
		}

		return (ret);
	}

	/*-----------------------------------------makecode---------------*/
	public void makecode() {
		int i, t;

		for (i = 0; i < 32; ++i) {
			this.code[i] = 0;
		}
		for (i = 0; i < 256; ++i) {
			// Each of the 256 accumulators above the threshold sets one bit; accumulator i goes to
			// bit i mod 8 of byte i/8.
			t = (this.acc[i] > this.threshold) ? 1 : 0;
			this.code[i >> 3] += (t << (i & 7));
		}
	}

	/*-----------------------------------------codetostr----------------*/
	public String codetostr() {
		int i, v;
		String s;
		StringBuffer buff = new StringBuffer();

		// Bytes are printed from index 31 down to 0, two hex digits each, giving 64 characters.
		for (i = 0; i < 32; ++i) {
			v = this.code[31 - i];
			s = Integer.toHexString(0xff & this.code[31 - i]);
			if (s.length() == 1) {
				buff.append("0" + s);
			}
			else {
				buff.append(s);
			}
		}

		return buff.toString();
	}

	/*-------------------------------------dump1code---------------------*/
	/**
	 * Dump a human-concocted rule in a format much like that output by a
	 * successful nilsimsa match.
	 */
	public void dump1code() {
		String s;
		String id = "ILFAD";

		s = codetostr();
		System.out.println(s + " " + nilsmi + " " + id.charAt(flag) + " "
				+ nilsmi);
	}

	/*-------------------------------------strtocode---------------------*/
	public static NilsimsaRecord strtocode(String text) {
		NilsimsaRecord rec = new NilsimsaRecord();
		if (strtocode(text, rec)) {
			return rec;
		} else {
			return null;
		}
	}

	public static boolean strtocode(String text, NilsimsaRecord rec) {
		int i, n;
		boolean good = true;
		System.out.println("---------- strtocode");

		int[] new_acc;
		byte[] new_code;

		n = text.length();
		// Fewer than 64 characters cannot fill the 32 code bytes.
		good = good && n > 63;
		good = good && NilsimsaMain.isHexDigit(text.charAt(0));
		// i count the nibbles needing to be added to pad to an entire number
		// of bytes
		rec.total = 0;
		i = 0;
		// With an odd length the first character is skipped so pairs stay aligned.
		if ((n & 1) != 0) ++i;
		for (; i < n; i += 2) {
			new_code = new byte[rec.code.length];
			// Each parsed byte shifts the code up one place and enters at index 0, so the last hex
			// pair ends up in code[0], matching codetostr's order.
			for (int j = 0; j < rec.code.length - 1; j++) {
				new_code[j + 1] = rec.code[j];
			}
			rec.code = new_code;

			if (NilsimsaMain.isHexDigit(text.charAt(i + 0))
					&& NilsimsaMain.isHexDigit(text.charAt(i + 1))) {

				String hex = text.substring(i, i + 2);
				int val = Integer.parseInt(hex, 16);
				rec.code[0] = (byte) val;
				new_acc = new int[256];
				// The accumulators shift by 8 and take the byte's bits at the bottom, so acc holds
				// each code bit as 0 or 1.
				for (int j = 0; j < 256 - 8; j++) {
					new_acc[j + 8] = rec.acc[j];
				}
				for (int j = 0; j < 8; j++) {
					new_acc[j] = 1 & (val >> j);
				}
				rec.acc = new_acc;
			} else {
				good = false;
				break;
			}
		}

		if (!good) {
			// Failed input leaves an empty record, so total and code are all zero.
			rec.clear();
		}

		for (i = 0; i < 256; ++i) {
			rec.total += rec.acc[i];
		}
		// A threshold of 0 with 0 or 1 accumulators makes makecode give back the parsed bits.
		rec.threshold = 0;

		return (good);
	}
}
