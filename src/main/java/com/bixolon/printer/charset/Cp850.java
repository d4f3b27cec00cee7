/*
 * Only a constructor: it passes the JDK name IBM850 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM850 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp850 extends ByteCharset {

	public Cp850() {
		super("IBM850");
	}
}
