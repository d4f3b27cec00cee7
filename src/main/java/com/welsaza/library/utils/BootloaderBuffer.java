/*
 * Parses an Intel HEX firmware file into static records grouped by the upper 16 address bits, for
 * a bootloader upload. storeFileToBuffer must run first, and it clears earlier results. The
 * getters then address records by their index, in order of first appearance.
 */
package com.welsaza.library.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A firmware file (Intel HEX) split into records, one per extended linear address (the upper 16
 * address bits). A record's data starts at the low address 0000; gaps are 0xFF.
 */
public final class BootloaderBuffer {

	private static final List<Record> mRecords = new ArrayList<Record>();
	/** Start linear address (record type 05), or null. */
	private static byte[] mJump;

	private static final class Record {
		final int upper;
		byte[] data = new byte[0];

		Record(int upper) {
			this.upper = upper;
		}

		/**
		 * Grows the array on demand and fills new space with 0xFF. Writing 4 bytes at offset 0x10
		 * into an empty record yields 0x14 bytes, the first 0x10 of them 0xFF. Later data at the
		 * same offset overwrites earlier data.
		 */
		void put(int offset, byte[] bytes) {
			if (offset + bytes.length > data.length) {
				int old = data.length;
				data = Arrays.copyOf(data, offset + bytes.length);
				Arrays.fill(data, old, data.length, (byte) 0xFF);
			}
			System.arraycopy(bytes, 0, data, offset, bytes.length);
		}
	}

	private BootloaderBuffer() {
	}

	/**
	 * Loads an Intel HEX file; a line with a wrong length or checksum throws IOException.
	 */
	public static void storeFileToBuffer(String path) throws IOException {
		mRecords.clear();
		mJump = null;
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			int upper = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0)
					continue;
				// A line without a leading colon becomes empty and fails the length check below.
				byte[] hex = line.startsWith(":") ? Tools.parseHexStringToByteArray(line.substring(1)) : new byte[0];
				int sum = 0;
				for (byte b : hex)
					sum += b;
				// Requires length = count + 5 (count, two address bytes, type, checksum) and a
				// byte sum of 0 modulo 256. The line :020000040800F2 gives 7 bytes, and 0x02 +
				// 0x04 + 0x08 + 0xF2 = 0x100.
				if (hex.length < 5 || hex.length != (hex[0] & 0xFF) + 5 || (sum & 0xFF) != 0)
					throw new IOException("Bad Intel HEX line: " + line);

				int offset = ((hex[1] & 0xFF) << 8) | (hex[2] & 0xFF);
				byte[] data = Arrays.copyOfRange(hex, 4, hex.length - 1);
				switch (hex[3]) {
				case 0x00:
					record(upper).put(offset, data);
					break;
				case 0x01:
					// End-of-file record: later lines are ignored, and the finally block still
					// closes the reader.
					return;
				case 0x04:
					// A type 04 line such as :020000040800F2 sets upper to 0x0800 for the data
					// lines after it.
					upper = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
					break;
				case 0x05:
					mJump = data;
					break;
				default:
					break;
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * A linear search keeps records in order of first use, so an upper value seen again reuses its
	 * record.
	 */
	private static Record record(int upper) {
		for (Record record : mRecords)
			if (record.upper == upper)
				return record;
		Record record = new Record(upper);
		mRecords.add(record);
		return record;
	}

	public static int getLengthRecords() {
		return mRecords.size();
	}

	public static int getDataLengthRecord(int index) {
		return mRecords.get(index).data.length;
	}

	/**
	 * @return the upper 16 address bits of the record, big-endian.
	 */
	public static byte[] getAddrRecord(int index) {
		int upper = mRecords.get(index).upper;
		return new byte[] { (byte) (upper >> 8), (byte) upper };
	}

	public static byte[] getDataRecord(int index) {
		return mRecords.get(index).data;
	}

	/**
	 * @return the 4-byte start address of the file, or the record's first address without one.
	 */
	public static byte[] getJumpRecord(int index) {
		if (mJump != null)
			return mJump;
		byte[] address = getAddrRecord(index);
		// A record with upper 0x0800 gives 08 00 00 00.
		return new byte[] { address[0], address[1], 0, 0 };
	}
}
