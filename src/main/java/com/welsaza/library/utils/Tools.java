/*
 * Converts between bytes, integers and hex text for frames and logs, and shows short toasts. Every
 * method is static and keeps no state.
 */
package com.welsaza.library.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Byte, hex and toast helpers.
 */
public final class Tools {

	private Tools() {
	}

	/**
	 * @return bytes as "B4 FF"; "" for null.
	 */
	public static String parseByteArrayToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		// A space goes only between bytes, so there is no trailing separator.
		if (bytes != null)
			for (byte b : bytes)
				hex.append(hex.length() == 0 ? "" : " ").append(parseByteToHexString(b));
		return hex.toString();
	}

	public static String parseByteToHexString(byte b) {
		return String.format("%02X", b & 0xFF);
	}

	/**
	 * @return value big-endian in as few bytes as it needs (0xFF gives {0xFF}).
	 */
	public static byte[] parseFixIntToByteArray(int value) {
		// Counts bytes up to the highest nonzero one. 0x1234 needs 2 and gives 12 34, 0 gives 00,
		// and a negative value always takes 4.
		int length = 1;
		while (length < 4 && (value >>> (8 * length)) != 0)
			length++;
		return parseFixIntToByteArray(value, length);
	}

	/**
	 * @return value big-endian in length bytes.
	 */
	public static byte[] parseFixIntToByteArray(int value, int length) {
		byte[] bytes = new byte[length];
		// For a length above 4, only the low 4 bytes are filled and the leading ones stay 0.
		for (int i = 0; i < length && i < 4; i++)
			bytes[length - 1 - i] = (byte) (value >>> (8 * i));
		return bytes;
	}

	/**
	 * @return value little-endian in 4 bytes, [0] is the low byte.
	 */
	public static byte[] parseIntToByteArray(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	/**
	 * @param hex digits, spaces allowed ("B4 FF" or "B4FF").
	 */
	public static byte[] parseHexStringToByteArray(String hex) {
		String digits = hex.replace(" ", "");
		// An odd digit count drops the last digit, and a non-hex pair makes parseInt throw
		// NumberFormatException.
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	/**
	 * @return the characters of text as hex, two digits each ("AB" gives "4142").
	 */
	public static String toHex(String text) {
		// Only the low 8 bits of each char are kept.
		StringBuilder hex = new StringBuilder();
		for (char c : text.toCharArray())
			hex.append(parseByteToHexString((byte) c));
		return hex.toString();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
