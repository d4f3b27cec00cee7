/*
 * Only a constructor: it passes the JDK name IBM863 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM863 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp863 extends ByteCharset {

	public Cp863() {
		super("IBM863");
	}
}
