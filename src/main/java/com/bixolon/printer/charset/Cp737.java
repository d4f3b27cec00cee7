/*
 * Only a constructor: it passes the JDK name x-IBM737 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the x-IBM737 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp737 extends ByteCharset {

	public Cp737() {
		super("x-IBM737");
	}
}
