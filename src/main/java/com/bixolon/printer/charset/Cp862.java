/*
 * Only a constructor: it passes the JDK name IBM862 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM862 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp862 extends ByteCharset {

	public Cp862() {
		super("IBM862");
	}
}
