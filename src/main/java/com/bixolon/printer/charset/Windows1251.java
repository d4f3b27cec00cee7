/*
 * Only a constructor: the JDK name windows-1251 goes to ByteCharset, which builds the table from
 * it.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the windows-1251 code page; its table is built from the JDK charset of
 * the same name.
 */
public class Windows1251 extends ByteCharset {

	public Windows1251() {
		super("windows-1251");
	}
}
