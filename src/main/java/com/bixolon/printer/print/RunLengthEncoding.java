/*
 * encode packs a 1-bit raster into runs and literals in one buffer, then writes the header, whose
 * last four bytes need the packed length, and appends the packed data. It reads bytesOfWidth *
 * height bytes of monoPixels, whatever the array's length, so the array must be at least that
 * long.
 */
package com.bixolon.printer.print;

import java.io.ByteArrayOutputStream;

/**
 * Compressed raster image: GS v 1 0 xL xH yL yH n1 n2 n3 n4, then the raster rows (as GS v 0
 * carries them, width/8 rounded up bytes a row) run-length encoded in PackBits form: a
 * control byte 0..127 is followed by that many + 1 literal bytes, a control byte -1..-127 by
 * one byte repeated 1 - control times. n1..n4 give the encoded length, low byte first.
 */
public class RunLengthEncoding {

    public static byte[] encode(byte[] monoPixels, int width, int height) {
        int bytesOfWidth = (width + 7) / 8;
        int size = bytesOfWidth * height;
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        int i = 0;
        while (i < size) {
            int run = 1;
            // run < 128 keeps the control 1 - run at -127 or above.
            while (i + run < size && run < 128 && monoPixels[i + run] == monoPixels[i]) {
                run++;
            }
            if (run > 1) {
                // write(int) keeps the low 8 bits, so five 00 bytes give FC 00.
                packed.write(1 - run);
                packed.write(monoPixels[i]);
                i += run;
            } else {
                // literal bytes up to the next pair of equal bytes
                int start = i;
                // A literal stops before a pair of equal bytes, so that pair can start a run, and
                // at 128 bytes, the most that control 127 allows. The first byte always enters,
                // because the run check found it differs from its neighbour.
                while (i < size && i - start < 128
                        && !(i + 1 < size && monoPixels[i + 1] == monoPixels[i])) {
                    i++;
                }
                // Bytes 01 02 03 04 04 give 02 01 02 03, then the run FF 04.
                packed.write(i - start - 1);
                packed.write(monoPixels, start, i - start);
            }
        }
        int n = packed.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // xL xH holds the width in bytes, not dots: width 100 gives 13. n is written low byte
        // first.
        out.write(new byte[] { 0x1d, 0x76, 0x31, 0x00, (byte) bytesOfWidth, (byte) (bytesOfWidth >> 8),
                (byte) height, (byte) (height >> 8), (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) }, 0, 12);
        out.write(packed.toByteArray(), 0, n);
        return out.toByteArray();
    }
}
