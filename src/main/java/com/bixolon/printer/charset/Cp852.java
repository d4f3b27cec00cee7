/*
 * Only a constructor: it passes the JDK name IBM852 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM852 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp852 extends ByteCharset {

	public Cp852() {
		super("IBM852");
	}
}
