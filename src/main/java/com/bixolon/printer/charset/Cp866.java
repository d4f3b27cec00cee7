/*
 * Only a constructor: it passes the JDK name IBM866 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM866 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp866 extends ByteCharset {

	public Cp866() {
		super("IBM866");
	}
}
