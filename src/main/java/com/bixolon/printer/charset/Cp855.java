/*
 * Only a constructor: it passes the JDK name IBM855 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM855 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp855 extends ByteCharset {

	public Cp855() {
		super("IBM855");
	}
}
