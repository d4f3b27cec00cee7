/*
 * Passes double-byte font data through untouched: decrypt returns the very array it receives, null
 * included, with no copy made.
 */
package com.bixolon.printer.utility;

/**
 * Stand-in that decodes nothing: the double-byte font files it would decrypt are the maker's
 * hidden data, so no decoder is written. decrypt hands its bytes (or null) on unchanged.
 */
public class Encryptor {

    public static byte[] decrypt(byte[] data) {
        return data;
    }
}
