/*
 * Serves the Khmer page from one static table, created once when the class loads, instead of a JDK
 * charset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the printer's Khmer (Cambodia) page, which the JDK lacks. Only its ASCII
 * half 0x00–0x7F is mapped; the Khmer glyphs of 0x80–0xFF are the printer's own layout, so those
 * bytes stay unmapped and Khmer text encodes to '?'.
 */
public class KhmerCambodia extends ByteCharset {

	private static final char[] lookup = asciiTable();

	public KhmerCambodia() {
		// The two-argument super call gets null, then lookupTable is set right after to the shared
		// static array from asciiTable().
		super("x-KhmerCambodia", null);
		lookupTable = lookup;
	}
}
