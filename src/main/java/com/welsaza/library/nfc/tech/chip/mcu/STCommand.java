/*
 * Builds the byte payloads sent to an ST microcontroller: bootloader steps with a command byte and
 * its complement or an XOR checksum, and application commands with a one-byte code. Each constant
 * either keeps fixed head bytes that getBuffer puts before the caller's data, or overrides
 * getBuffer to shape the data itself. withChecksum appends the XOR of all bytes, and countFirst
 * prepends count - 1.
 */
package com.welsaza.library.nfc.tech.chip.mcu;

import com.welsaza.library.nfc.tech.chip.protocol.CommandsHandler;

/**
 * UART payloads for the ST board behind a SIC431x (SIC431x's Command wraps them into NFC frames).
 * BOOTLOADER_* follow the ST USART bootloader protocol: command byte with its complement, then
 * address / count / data with an XOR checksum, each step answered by ACK 0x79 or NACK 0x1F.
 * The application commands are a command byte followed by the data.
 */
public enum STCommand implements CommandsHandler {

	ENTER_BOOTLOADER(0x7F),

	// Sequences run step by step by SIC431xForST; their own buffer is not sent.
	BOOTLOADER_READ_MEMORY(),
	BOOTLOADER_GO(),
	BOOTLOADER_WRITE_MEMORY(),
	BOOTLOADER_ERASE_MEMORY(),
	BOOTLOADER_EXTENDED_ERASE_MEMORY(),
	BOOTLOADER_WRITE_PROTECT_SECTORS(),

	/**
	 * In each pair the second byte is the complement of the first, so the two sum to 0xFF.
	 */
	BOOTLOADER_READ_MEMORY_INIT(0x11, 0xEE),
	BOOTLOADER_GO_INIT(0x21, 0xDE),
	BOOTLOADER_WRITE_MEMORY_INIT(0x31, 0xCE),
	BOOTLOADER_ERASE_MEMORY_INIT(0x43, 0xBC),
	BOOTLOADER_EXTENDED_ERASE_MEMORY_INIT(0x44, 0xBB),
	BOOTLOADER_WRITE_PROTECT_SECTORS_INIT(0x63, 0x9C),

	/** 4-byte address + checksum. */
	BOOTLOADER_READ_MEMORY_ADDRESS(true),
	/**
	 * An empty head with the checksum flag set: address 08 00 00 00 is sent as 08 00 00 00 08.
	 */
	BOOTLOADER_GO_ADDRESS(true),
	BOOTLOADER_WRITE_MEMORY_ADDRESS(true),

	/** {N}: N and its complement; the board answers ACK and N + 1 bytes. */
	BOOTLOADER_READ_MEMORY_BYTES {
		@Override
		public byte[] getBuffer(byte[] data) {
			// Only data[0] is used, so 0xFF gives FF 00; null or empty data throws.
			return new byte[] { data[0], (byte) ~data[0] };
		}
	},

	/** Data: count - 1, the bytes, checksum. */
	BOOTLOADER_WRITE_MEMORY_BYTES {
		@Override
		public byte[] getBuffer(byte[] data) {
			// Three bytes A B C become 02 A B C, and then the XOR of those four bytes is appended.
			return withChecksum(countFirst(data));
		}
	},

	/** The erase codes of STRegister carry their checksum; the extended ones get it here. */
	BOOTLOADER_ERASE_MEMORY_ACTION(),
	BOOTLOADER_EXTENDED_ERASE_MEMORY_ACTION(true),

	/** Sector codes sent in three parts: count - 1, the codes, checksum. */
	BOOTLOADER_WRITE_PROTECT_SECTORS_NUMBER_OF_SECTORS {
		@Override
		public byte[] getBuffer(byte[] data) {
			// An empty array gives (byte) -1, which is 0xFF.
			return new byte[] { (byte) (data.length - 1) };
		}
	},
	BOOTLOADER_WRITE_PROTECT_SECTORS_SECTORS_CODES(),
	BOOTLOADER_WRITE_PROTECT_SECTORS_CHECKSUM {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] frame = withChecksum(countFirst(data));
			// Rebuilds the whole count, codes and checksum frame and keeps only its last byte;
			// codes 01 02 give count 01 and checksum 01 ^ 01 ^ 02 = 02.
			return new byte[] { frame[frame.length - 1] };
		}
	},

	SET_PIN(0x01),
	GPIO(0x02),
	TIMER(0x03),
	GET_FIRMWARE_VERSION(0x04),
	GET_APPLICATION_ID(0x05),
	GET_BOARD_ID(0x06);

	private final byte[] mHead;
	private final boolean mChecksum;

	STCommand(int... head) {
		mHead = new byte[head.length];
		for (int i = 0; i < head.length; i++)
			mHead[i] = (byte) head[i];
		mChecksum = false;
	}

	STCommand(boolean checksum) {
		mHead = new byte[0];
		mChecksum = checksum;
	}

	/**
	 * @return the command bytes followed by data (none when data is null), and the checksum for
	 *         the checksummed steps.
	 */
	@Override
	public byte[] getBuffer(byte[] data) {
		byte[] tail = data == null ? new byte[0] : data;
		byte[] buffer = new byte[mHead.length + tail.length];
		System.arraycopy(mHead, 0, buffer, 0, mHead.length);
		System.arraycopy(tail, 0, buffer, mHead.length, tail.length);
		// Null data yields only the head, so GET_BOARD_ID alone is the single byte 0x06.
		return mChecksum ? withChecksum(buffer) : buffer;
	}

	private static byte[] countFirst(byte[] data) {
		byte[] buffer = new byte[data.length + 1];
		buffer[0] = (byte) (data.length - 1);
		System.arraycopy(data, 0, buffer, 1, data.length);
		return buffer;
	}

	private static byte[] withChecksum(byte[] data) {
		// The extra last slot starts at 0, so XORing every data byte into it leaves their combined
		// XOR; empty input gets checksum 0.
		byte[] buffer = new byte[data.length + 1];
		System.arraycopy(data, 0, buffer, 0, data.length);
		for (byte b : data)
			buffer[data.length] ^= b;
		return buffer;
	}
}
