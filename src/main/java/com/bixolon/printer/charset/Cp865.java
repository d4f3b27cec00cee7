/*
 * Only a constructor: it passes the JDK name IBM865 to ByteCharset.
 */
package com.bixolon.printer.charset;

/**
 * Single-byte charset for the IBM865 code page; its table is built from the JDK charset of the
 * same name.
 */
public class Cp865 extends ByteCharset {

	public Cp865() {
		super("IBM865");
	}
}
