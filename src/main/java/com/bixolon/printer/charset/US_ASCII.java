/*
 * Only a constructor: it passes the JDK name US-ASCII to ByteCharset, which builds the table.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for US-ASCII: 0x00-0x7F only; its table is built from the JDK charset of the
 * same name.
 */
public class US_ASCII extends ByteCharset {

	public US_ASCII() {
		super("US-ASCII");
	}
}
