/*
 * Formats bytes as hex for logs, finds a byte pattern in a reply buffer, and reads an Android
 * asset file fully into memory. The methods share no state and can be called in any order.
 */
package com.bixolon.printer.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Byte helpers for logs and reply parsing, and reading of asset files.
 */
public class Utility {

    // Hex dump for logs ("1B 40 0A"); "null" for null
    public static String toHexString(byte[] data) {
        return data == null ? "null" : toHexString(data, 0, data.length);
    }

    /**
     * Callers must keep offset and offset + length inside data, or indexing throws. Each byte is
     * masked to 0 to 255, so -1 prints FF, and trim drops the final separator.
     */
    public static String toHexString(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X ", data[i] & 0xFF));
        }
        return sb.toString().trim();
    }

    public static byte[] copyOfRange(byte[] src, int from, int to) {
        return Arrays.copyOfRange(src, from, to);
    }

    // Index of the first occurrence of pattern in data, -1 when absent
    public static int linearSearch(byte[] data, byte[] pattern) {
        // Slides a window one byte at a time. An empty pattern matches at 0, and a pattern longer
        // than data never enters the loop, so the result is -1.
        for (int i = 0; i + pattern.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + pattern.length), pattern)) {
                return i;
            }
        }
        return -1;
    }

    // The whole asset file at path, or null when it cannot be read
    public static byte[] getBinary(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The loop stops when read returns -1 at end of stream. The try-with-resources block
            // closes the asset on both return paths.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
