/*
 * Only a constructor, which passes the ISO-8859-7 name to ByteCharset, so byte positions follow
 * that Greek layout.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the printer's Cp928 page, built from the JDK's ISO-8859-7: the JDK has
 * no page 928; its Greek alias ELOT_928 resolves to ISO-8859-7, used here as the nearest page.
 */
public class Cp928 extends ByteCharset {

	public Cp928() {
		super("ISO-8859-7");
	}
}
