package com.bixolon.printer.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

final class ByteCharset$Decoder extends CharsetDecoder {
	private char[] lookupTable;

	ByteCharset$Decoder(ByteCharset charset) {
		super(charset, 1.0F, 1.0F);
		lookupTable = charset.getLookupTable();
	}

	@Override
	protected final CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
		while (in.hasRemaining()) {
			// Mask to 0..255 so negative Java bytes index the table; e.g. 0xE9 reads as -23 and
			// becomes 233.
			int i = in.get() & 0xFF;
			if (!out.hasRemaining()) {
				// Put the byte back so the next call decodes it once output space is free.
				in.position(in.position() - 1);
				return CoderResult.OVERFLOW;
			}
			out.put(lookupTable[i]);
		}
		return CoderResult.UNDERFLOW;
	}
}
