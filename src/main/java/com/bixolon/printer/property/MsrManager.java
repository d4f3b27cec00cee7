/*
 * Parses MSR track responses from the printer and keeps the most recently decoded tracks.
 * handleMsrData first tests the response frame. It then reads the mode letter at byte 1, allocates
 * fixed-size buffers for the tracks that mode carries, sets the other track fields to null, and
 * fills the buffers through readTrack. getTrackDatas hands back the three current buffers, and the
 * track fields are instance state replaced on each accepted response. getMsrMode separately maps a
 * four-byte mode setting to a BixolonPrinter MSR mode constant.
 */
package com.bixolon.printer.property;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.utility.Utility;

import java.util.Arrays;

public final class MsrManager {

    /**
     * Buffer capacities for each track. readTrack stops at capacity, so longer track data is cut
     * off and shorter data leaves the trailing bytes zero.
     */
    private final static int TRACK1_LENGTH = 76; // Track 1
    private final static int TRACK2_LENGTH = 37; // Track 2
    private final static int TRACK3_LENGTH = 104; // Track 3

    /**
     * Each mode code is four ASCII '0'/'1' bytes, and getMsrMode compares it whole with
     * Arrays.equals.
     */
    private final static byte[] MODE_A_CODE = { '1', '0', '0', '0' };
    private final static byte[] MODE_B_CODE = { '0', '1', '0', '0' };
    private final static byte[] MODE_C_CODE = { '1', '1', '0', '0' };
    private final static byte[] MODE_D_CODE = { '0', '0', '1', '0' };
    private final static byte[] MODE_E_CODE = { '1', '0', '1', '0' };
    private final static byte[] MODE_F_CODE = { '0', '1', '1', '0' };
    private final static byte[] MODE_G_CODE = { '1', '1', '1', '0' };

    /**
     * Each field is null when the mode of the last accepted response did not carry that track.
     */
    private byte[] track1Data;
    private byte[] track2Data;
    private byte[] track3Data;

    /**
     * Copies one track from the response into resultTrackData, stopping at the
     * field separator (FS, 28) or at the ETX CR LF terminator.
     *
     * @return the index where reading stopped (past the separator if one was used)
     */
    private static int readTrack(final byte[] resultTrackData, final byte[] responseData, final int startIndex, final boolean useSeparator) {
        int index = startIndex;
        if (useSeparator) {
            // Stops at buffer capacity, at the end of responseData or at an FS byte, whichever
            // comes first, so the loop never indexes past either array.
            while ((index - startIndex < resultTrackData.length) &&
                    index < responseData.length &&
                    responseData[index] != 28) {
                resultTrackData[index - startIndex] = responseData[index];
                index++;
            }

            // Steps past the FS so the next track's read begins on its first byte.
            index++;
        } else {
            // The final track ends only at ETX CR LF, so an FS byte met here is copied as data.
            while ((index - startIndex < resultTrackData.length) &&
                    index < responseData.length &&
                    !isEtxCrLfAt(responseData, index)) {
                resultTrackData[index - startIndex] = responseData[index];
                index++;
            }
        }

        return index;
    }

    /**
     * All three bytes must be in range, so a terminator cut short at the end of the data does not
     * match and the read runs to the end instead.
     */
    private static boolean isEtxCrLfAt(final byte[] data, final int index) {
        return index + 2 < data.length &&
                data[index] == 3 &&
                data[index + 1] == 13 &&
                data[index + 2] == 10;
    }

    /**
     * Returns the mode for an exact match of modeCode against the seven codes. For example,
     * {'1','1','0','0'} gives MSR_MODE_TRACK2_AUTO. Null, any other length or an unknown pattern
     * gives MSR_MODE_NOT_USED.
     */
    public final int getMsrMode(final byte[] modeCode) {
        int result = BixolonPrinter.MSR_MODE_NOT_USED;

        if (Arrays.equals(modeCode, MODE_A_CODE))
            result = BixolonPrinter.MSR_MODE_TRACK123_COMMAND;
        else if (Arrays.equals(modeCode, MODE_B_CODE))
            result = BixolonPrinter.MSR_MODE_TRACK1_AUTO;
        else if (Arrays.equals(modeCode, MODE_C_CODE))
            result = BixolonPrinter.MSR_MODE_TRACK2_AUTO;
        else if (Arrays.equals(modeCode, MODE_D_CODE))
            result = BixolonPrinter.MSR_MODE_TRACK3_AUTO;
        else if (Arrays.equals(modeCode, MODE_E_CODE))
            result = BixolonPrinter.MSR_MODE_TRACK12_AUTO;
        else if (Arrays.equals(modeCode, MODE_F_CODE))
            result = BixolonPrinter.MSR_MODE_TRACK23_AUTO;
        else if (Arrays.equals(modeCode, MODE_G_CODE))
            result = BixolonPrinter.MSR_MODE_TRACK123_AUTO;

        return result;
    }

    /**
     * The array holds the field references themselves in track order 1 to 3. Entries can therefore
     * be null, and writes into a returned buffer reach this object.
     */
    public final byte[][] getTrackDatas(){
        return new byte[][]{track1Data, track2Data, track3Data};
    }

    /**
     * Returns true whenever the frame test passes, and then byte 1 selects the tracks. A byte 1
     * outside 'A' to 'F' still returns true but leaves the previous track data unchanged.
     * responseData must be non-null.
     */
    public final boolean handleMsrData(final byte[] responseData) {
        boolean result = false;

        // STX, mode 'A'..'F', "11", FS ... ETX CR LF
        if ((responseData.length > 8 &&
                ((responseData[0] == 2 && responseData[1] >= 'A' && responseData[1] <= 'F') &&
                        (responseData[2] == '1' && responseData[3] == '1') &&
                        responseData[4] == 28 &&
                        (responseData[responseData.length - 3] == 3 &&
                                responseData[responseData.length - 2] == 13 &&
                                responseData[responseData.length - 1] == 10)))
                || Utility.linearSearch(responseData, new byte[]{3, 13, 10}) > 0) {
            // The second alternative of the test accepts any response whose ETX CR LF search
            // result is above 0 without checking the header, so byte 1 can hold any value when
            // this switch is reached.
            switch (responseData[1]) {
                case 'A': // Track 1
                    track1Data = new byte[TRACK1_LENGTH];
                    track2Data = null;
                    track3Data = null;

                    // Single-track modes read from index 5, right after STX, the mode letter, "11"
                    // and FS.
                    readTrack(track1Data, responseData, 5, false);
                    break;
                case 'B': // Track 2
                    track1Data = null;
                    track2Data = new byte[TRACK2_LENGTH];
                    track3Data = null;

                    readTrack(track2Data, responseData, 5, false);
                    break;
                case 'D': // Track 3
                    track1Data = null;
                    track2Data = null;
                    track3Data = new byte[TRACK3_LENGTH];

                    readTrack(track3Data, responseData, 5, false);
                    break;
                case 'C': // Track 1 - Track 2
                    track1Data = new byte[TRACK1_LENGTH];
                    track2Data = new byte[TRACK2_LENGTH];
                    track3Data = null;

                    // Multi-track modes start one byte later, at 6. Each track but the last ends
                    // at an FS, and readTrack's return value is where the next track begins. For
                    // example, 'X','Y',FS,'Z' from index 6 gives track 1 "XY", and track 2 starts
                    // at 9.
                    int readIndex = 5 + 1;
                    readIndex = readTrack(track1Data, responseData, readIndex, true);
                    readTrack(track2Data, responseData, readIndex, false);
                    break;
                case 'E': // Track 2 - Track 3
                    track1Data = null;
                    track2Data = new byte[TRACK2_LENGTH];
                    track3Data = new byte[TRACK3_LENGTH];

                    readIndex = 5 + 1;
                    readIndex = readTrack(track2Data, responseData, readIndex, true);
                    readTrack(track3Data, responseData, readIndex, false);
                    break;
                case 'F': // Track 1 - Track 2 - Track 3
                    track1Data = new byte[TRACK1_LENGTH];
                    track2Data = new byte[TRACK2_LENGTH];
                    track3Data = new byte[TRACK3_LENGTH];
                    readIndex = 5 + 1;

                    readIndex = readTrack(track1Data, responseData, readIndex, true);
                    readIndex = readTrack(track2Data, responseData, readIndex, true);
                    readTrack(track3Data, responseData, readIndex, false);
                    break;
                default:
                    break;
            }
            result = true;
        }

        return result;
    }

}
