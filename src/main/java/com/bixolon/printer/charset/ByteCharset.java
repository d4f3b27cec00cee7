package com.bixolon.printer.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class ByteCharset extends Charset {

    // Replacement character for bytes without a mapping
    protected static final char NONE = 0xFFFD;

    /**
     * Must hold at least 256 entries, because the decoder indexes it with every unsigned byte
     * value 0..255.
     */
    protected char[] lookupTable;

    ByteCharset(String charsetName, String[] aliases) {
        super(charsetName, aliases);
    }

    @Override
    public boolean contains(Charset cs) {
        // Only US_ASCII and charsets of exactly this runtime class count as contained; other
        // ByteCharset subclasses do not.
        return (cs instanceof US_ASCII) || (cs.getClass() == this.getClass());
    }

    char[] getLookupTable() {
        return lookupTable;
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new ByteCharset$Decoder(this);
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new ByteCharset$Encoder(this);
    }
}
