package com.bixolon.printer.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

final class ByteCharset$Encoder extends CharsetEncoder {
	private byte[] byteTable;

	ByteCharset$Encoder(ByteCharset charset) {
		super(charset, 1.0F, 1.0F);
		char[] lookupTable = charset.getLookupTable();
		// Find the highest mapped character to size the reverse table
		int i = 0;
		// Sizes the reverse table by the largest mapped char below U+FFFD, so NONE entries do not
		// stretch it to 64K.
		for (int j = 0; j < lookupTable.length; j++) {
			char c = lookupTable[j];
			if ((c > i) && (c < 65533))
				i = c;
		}
		byteTable = new byte[i + 1];
		for (int j = 0; j < lookupTable.length; j++) {
			char c = lookupTable[j];
			// Char 0 is skipped, so a zero in byteTable means unmapped and only NUL encodes to
			// byte 0. If two bytes map to one char, the higher byte wins.
			if ((c != 0) && (c < 65533))
				byteTable[c] = (byte)j;
		}
	}

	@Override
	protected final CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
		while (in.hasRemaining()) {
			char c = in.get();
			if (!out.hasRemaining()) {
				in.position(in.position() - 1);
				return CoderResult.OVERFLOW;
			}
			// Chars beyond the table are unmapped.
			int i = c < byteTable.length ? byteTable[c] : 0;
			if ((i == 0) && (c != 0)) {
				// Rewind so the caller's error action sees the unmappable char.
				in.position(in.position() - 1);
				return CoderResult.unmappableForLength(1);
			}
			out.put((byte)i);
		}
		return CoderResult.UNDERFLOW;
	}
}
