/*
 * Only a constructor: it passes the JDK name IBM437 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM437 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp437 extends ByteCharset {

	public Cp437() {
		super("IBM437");
	}
}
