/*
 * Only a constructor, identical to the other Thai pages', so Thai14 maps the same bytes as Thai11,
 * 16, 18 and 42.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the printer's Thai14 page, built from the JDK's TIS-620: the JDK lacks
 * the printer's own Thai layout; the Thai letters sit at their TIS-620 positions, the nearest
 * page the JDK has.
 */
public class Thai14 extends ByteCharset {

	public Thai14() {
		super("TIS-620");
	}
}
