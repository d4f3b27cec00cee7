/*
 * Only a constructor, identical to the other Thai pages', so Thai16 maps the same bytes as Thai11,
 * 14, 18 and 42.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the printer's Thai16 page, built from the JDK's TIS-620: the JDK lacks
 * the printer's own Thai layout; the Thai letters sit at their TIS-620 positions, the nearest
 * page the JDK has.
 */
public class Thai16 extends ByteCharset {

	public Thai16() {
		super("TIS-620");
	}
}
