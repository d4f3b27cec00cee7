/*
 * Only a constructor: it passes the JDK name IBM775 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM775 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp775 extends ByteCharset {

	public Cp775() {
		super("IBM775");
	}
}
