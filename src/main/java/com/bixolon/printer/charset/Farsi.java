/*
 * Only a constructor: the JDK name x-IBM1098 goes to ByteCharset, which builds the table from it.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the printer's Farsi page, built from the JDK's x-IBM1098: the JDK lacks
 * the printer's Farsi page, so its IBM PC Farsi page is used as the nearest.
 */
public class Farsi extends ByteCharset {

	public Farsi() {
		super("x-IBM1098");
	}
}
