/*
 * Only a constructor: the JDK name windows-1250 goes to ByteCharset, which builds the table from
 * it.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the windows-1250 code page; its table is built from the JDK charset of
 * the same name.
 */
public class Windows1250 extends ByteCharset {

	public Windows1250() {
		super("windows-1250");
	}
}
