/*
 * Only a constructor: it passes the JDK name IBM857 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM857 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp857 extends ByteCharset {

	public Cp857() {
		super("IBM857");
	}
}
