/*
 * Only a constructor, identical to the other Thai pages', so Thai18 maps the same bytes as Thai11,
 * 14, 16 and 42.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the printer's Thai18 page, built from the JDK's TIS-620: the JDK lacks
 * the printer's own Thai layout; the Thai letters sit at their TIS-620 positions, the nearest
 * page the JDK has.
 */
public class Thai18 extends ByteCharset {

	public Thai18() {
		super("TIS-620");
	}
}
