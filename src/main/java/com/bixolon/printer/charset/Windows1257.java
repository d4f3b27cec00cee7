/*
 * Only a constructor: the JDK name windows-1257 goes to ByteCharset, which builds the table from
 * it.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the windows-1257 code page; its table is built from the JDK charset of
 * the same name.
 */
public class Windows1257 extends ByteCharset {

	public Windows1257() {
		super("windows-1257");
	}
}
