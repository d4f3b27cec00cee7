/*
 * Only a constructor: it passes the JDK name IBM860 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM860 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp860 extends ByteCharset {

	public Cp860() {
		super("IBM860");
	}
}
