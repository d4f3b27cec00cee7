/*
 * Only a constructor: the JDK name JIS_X0201 goes to ByteCharset, so the table holds only what
 * that JDK charset decodes.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the printer's Katakana page, built from the JDK's JIS_X0201: the printer
 * page's half-width katakana 0xA1-0xDF are JIS X 0201's; its graphics at 0x80-0xA0 and 0xE0-0xFF
 * stay unmapped.
 */
public class Katakana extends ByteCharset {

	public Katakana() {
		super("JIS_X0201");
	}
}
