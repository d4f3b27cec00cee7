/*
 * Only a constructor: the JDK name windows-1255 goes to ByteCharset, which builds the table from
 * it.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the windows-1255 code page; its table is built from the JDK charset of
 * the same name.
 */
public class Windows1255 extends ByteCharset {

	public Windows1255() {
		super("windows-1255");
	}
}
