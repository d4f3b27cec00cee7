/*
 * Only a constructor: it passes the JDK name IBM00858 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM00858 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp858 extends ByteCharset {

	public Cp858() {
		super("IBM00858");
	}
}
