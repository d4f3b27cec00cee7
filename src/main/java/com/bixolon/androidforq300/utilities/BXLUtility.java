/*
 * Adds hex conversion and a 16-bit checksum on top of the printer library's Utility; every method
 * is static and keeps no state.
 */
package com.bixolon.androidforq300.utilities;

import com.bixolon.printer.utility.Utility;
import com.welsaza.library.utils.Tools;

import java.util.Locale;

/**
 * Byte helpers of the app. toHexString (null-safe) and copyOfRange are the printer library's,
 * inherited; the WLAN module frames add the checksum and the plain hex text.
 */
public class BXLUtility extends Utility {

	/** Two lower-case hex digits per byte, no separators. */
	public static String toHexStringNoSpace(byte[] buffer) {
		// toHexString's separating spaces are stripped after the conversion, so {0x0A, (byte)
		// 0xFF} becomes "0aff".
		return toHexString(buffer).replace(" ", "").toLowerCase(Locale.ROOT);
	}

	/** Pairs of hex digits to bytes, as the NFC library's Tools reads them. */
	public static byte[] convertHexStringTobyteArray(String hex) {
		return Tools.parseHexStringToByteArray(hex);
	}

	/**
	 * Internet checksum (RFC 1071) of the first len bytes: the one's complement of the one's
	 * complement sum of big-endian 16-bit words, returned high byte first.
	 */
	public static byte[] getCheckSum(byte[] data, int len) {
		int sum = 0;
		for (int i = 0; i < len; i += 2) {
			// With an odd len, the last byte is paired with a zero low byte. len must not exceed
			// data.length or the read throws.
			sum += ((data[i] & 0xFF) << 8) | (i + 1 < len ? data[i + 1] & 0xFF : 0);
			// The carry is folded back at every step, so the sum stays small: 0xFFFF + 0x0001 =
			// 0x10000 folds to 0x0001.
			sum = (sum & 0xFFFF) + (sum >>> 16);
		}
		// With len 0 the sum stays 0, so the result is FF FF.
		sum = ~sum & 0xFFFF;
		return new byte[] {(byte) (sum >> 8), (byte) sum};
	}
}
