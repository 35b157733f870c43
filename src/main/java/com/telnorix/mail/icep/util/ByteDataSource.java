package com.telnorix.mail.icep.util;

import javax.mail.util.ByteArrayDataSource;

/**
 * Data held in memory, for an attachment made from bytes.
 */
public class ByteDataSource extends ByteArrayDataSource {
	/**
	 * The data and type go straight to the library class, which serves the bytes from memory.
	 */
	public ByteDataSource(byte[] data, String type) {
		super(data, type);
	}
}
