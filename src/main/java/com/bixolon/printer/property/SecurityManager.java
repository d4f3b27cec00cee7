/*
 * Builds a randomized security code byte sequence. getSecurityCode draws two numbers and writes
 * each after a fixed prefix. It then writes a slice of SECURITY_TABLE, one of five command byte
 * arrays chosen by the draw, and a second slice of the table. It returns exactly the bytes
 * written.
 */
package com.bixolon.printer.property;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

public final class SecurityManager {

    private static final byte[] PREFIX_ESC_GS = new byte[]{27, 29};
    private static final byte[] PREFIX_FS_Z = new byte[]{28, 122};
    private static byte[] MODE_ESC_BANG = new byte[]{27, 33, 16};

    private static byte[] ALIGN_CENTER_COMMAND = new byte[]{27, 97, 2};

    private static byte[] MODE_GS_BANG = new byte[]{29, 33, 16};

    private static byte[] CUT_PAPER_COMMAND = new byte[]{29, 86, 66};

    private static byte[] FS_Q_COMMAND = new byte[]{28, 113, 1};

    // Security key bytes (placeholder, 30 bytes)
    private static byte[] SECURITY_TABLE = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Returns a value from 0 to upperBound - lowerBound, since nextInt(Short.MAX_VALUE) already
     * yields 0 to 32766.
     */
    private static int nextRandom(final int lowerBound, final int upperBound) {
        SecureRandom random = new SecureRandom();
        int randNumber = random.nextInt(Short.MAX_VALUE);
        // absolute value
        if (randNumber < 0)
            randNumber = -randNumber;

        return randNumber % (upperBound - lowerBound + 1);
    }

    public static byte[] getSecurityCode() {
        // pick a value in [81, 100)
        int rand1 = 0;
        while (rand1 < 81 || rand1 >= 100) {
            rand1 = nextRandom(0, 300);
            rand1 = rand1 % 100;
        }

        // pick a value in (0, 30) that does not divide rand1
        int rand2 = 0;
        while (rand2 <= 0 || rand2 >= 30 || rand1 % rand2 == 0) {
            rand2 = nextRandom(0, 300);
            rand2 = rand2 % 30;
        }

        int rand3 = rand1 % rand2;
        int Remainder1 = rand3 / 5;
        int Remainder2 = rand3 % 5;
        int Cnt2 = Remainder1 + Remainder2;
        // rand3 is below 29, so Remainder1 is at most 5 and Remainder2 at most 4. That makes Cnt2
        // here 0 to 9, which becomes 11 to 20. Example: rand1 85 and rand2 7 give rand3 1,
        // Remainder2 1 and Cnt2 19. The output then holds the center-align command and a final
        // 13-byte slice from offset 3, 25 bytes in all.
        if (Cnt2 < 10) Cnt2 = 20 - Cnt2;

        ByteBuffer buf = ByteBuffer.allocate(128);
        buf.put(PREFIX_ESC_GS);
        buf.put((byte) rand1);
        buf.put(PREFIX_FS_Z);
        buf.put((byte) rand2);
        buf.put(SECURITY_TABLE, 0, Remainder2 + 2);
        switch(Remainder2){
            case 0:
                buf.put(MODE_ESC_BANG);
                break;
            case 1:
                buf.put(ALIGN_CENTER_COMMAND);
                break;
            case 2:
                buf.put(MODE_GS_BANG);
                break;
            case 3:
                buf.put(CUT_PAPER_COMMAND);
                break;
            case 4:
                buf.put(FS_Q_COMMAND);
                break;
            default:
                buf.put(MODE_ESC_BANG);
                break;
        }
        buf.put(SECURITY_TABLE, Remainder2 + 2, Cnt2 - (Remainder2 + 5));

        // position() is the count of bytes written, and rewinding to 0 lets get copy just those
        // bytes.
        final int bufferLength = buf.position();
        ((Buffer) buf).position(0);
        byte[] targetData = new byte[bufferLength];
        buf.get(targetData, 0, bufferLength);

        return targetData;
    }

}
