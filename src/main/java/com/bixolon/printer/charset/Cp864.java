/*
 * Only a constructor: it passes the JDK name IBM864 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM864 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp864 extends ByteCharset {

	public Cp864() {
		super("IBM864");
	}
}
