/*
 * Implements a single-byte character set built on a 256-entry lookupTable that maps each byte
 * value to one char. The table is either decoded from the JDK charset of the same name or assigned
 * by a subclass, often starting from asciiTable(). The Decoder reads the table directly. The
 * Encoder inverts it once into a reverse array indexed by char. Each coder turns one input unit
 * into one output unit, which is why both pass 1.0 as their average and maximum ratio.
 */
package com.bixolon.printer.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public class ByteCharset extends Charset {

    // Replacement character for bytes without a mapping
    protected static final char NONE = 0xFFFD;

    /**
     * Indexed by unsigned byte value 0..255; the two-argument constructor leaves it null, so a
     * subclass must assign it before newDecoder or newEncoder is called.
     */
    protected char[] lookupTable;

    ByteCharset(String charsetName, String[] aliases) {
        super(charsetName, aliases);
    }

    /**
     * For a page the JDK also has: the table is built by decoding every byte 0..255 with the
     * JDK charset of the same name (unmapped bytes become NONE).
     */
    ByteCharset(String jdkCharsetName) {
        super(jdkCharsetName, null);
        Charset jdk = Charset.forName(jdkCharsetName);
        lookupTable = new char[256];
        for (int i = 0; i < 256; i++) {
            // Each byte is decoded on its own, and charAt(0) takes the single char that results.
            lookupTable[i] = new String(new byte[] { (byte) i }, jdk).charAt(0);
        }
    }

    /**
     * Start of a written-out table: 0x00-0x7F as ASCII, every other byte unmapped (NONE).
     */
    static char[] asciiTable() {
        char[] table = new char[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i < 0x80 ? (char) i : NONE;
        }
        return table;
    }

    @Override
    public boolean contains(Charset cs) {
        return (cs instanceof US_ASCII) || (cs.getClass() == this.getClass());
    }

    char[] getLookupTable() {
        return lookupTable;
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new Decoder(this);
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new Encoder(this);
    }

    static final class Decoder extends CharsetDecoder {
        private char[] lookupTable;

        Decoder(ByteCharset charset) {
            super(charset, 1.0F, 1.0F);
            lookupTable = charset.getLookupTable();
        }

        @Override
        protected final CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
            while (in.hasRemaining()) {
                // Masking turns a signed byte such as (byte) 0xC1 = -63 into index 193.
                int i = in.get() & 0xFF;
                if (!out.hasRemaining()) {
                    // The byte was already read, so stepping back leaves it in the input for the
                    // next call once the caller has drained the output.
                    in.position(in.position() - 1);
                    return CoderResult.OVERFLOW;
                }
                out.put(lookupTable[i]);
            }
            return CoderResult.UNDERFLOW;
        }
    }

    static final class Encoder extends CharsetEncoder {
        private byte[] byteTable;

        Encoder(ByteCharset charset) {
            super(charset, 1.0F, 1.0F);
            char[] lookupTable = charset.getLookupTable();
            // Find the highest mapped character to size the reverse table
            int i = 0;
            for (int j = 0; j < lookupTable.length; j++) {
                char c = lookupTable[j];
                if ((c > i) && (c < NONE))
                    i = c;
            }
            // Sized to the largest mapped char below NONE, so a top char of 0x2593 gives 0x2594
            // entries; chars beyond the end fall to 0 in encodeLoop and are reported as
            // unmappable.
            byteTable = new byte[i + 1];
            for (int j = 0; j < lookupTable.length; j++) {
                char c = lookupTable[j];
                // When two bytes map to the same char, the higher byte wins. Char 0 is skipped
                // because its zero entry already encodes to byte 0.
                if ((c != 0) && (c < NONE))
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
                int i = c < byteTable.length ? byteTable[c] : 0;
                // A zero entry means unmapped, except for char 0, which really encodes to byte 0.
                // The char is pushed back so the caller's error action sees it.
                if ((i == 0) && (c != 0)) {
                    in.position(in.position() - 1);
                    return CoderResult.unmappableForLength(1);
                }
                out.put((byte)i);
            }
            return CoderResult.UNDERFLOW;
        }
    }
}
