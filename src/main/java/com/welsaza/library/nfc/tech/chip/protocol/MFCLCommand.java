package com.welsaza.library.nfc.tech.chip.protocol;

import android.util.Log;

import com.welsaza.library.utils.Preconditions;

/**
 * Defines all available commands for a tag that supports MicroFire Compatible Light commands.
 */
public enum MFCLCommand implements CommandsHandler {

	/**
	 * Authenticates and allows secured memory pages locked by write access
	 * for subsequent operations. To start authentication process, host controller
	 * must send AUTHENTICATION command, followed by AUTHENTICATION_ACCESS and
	 * AUTHENTICATION_ENCRYPTED_DATA commands to complete. Once completed, MicroFire
	 * returns Response columns with status byte of 00h, and one optional byte random
	 * number (Rn) in response . Within authentication process, any command other
	 * than AUTHENTICATION_ACCESS can be sent anytime by host controller to exit
	 * authentication process.
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - none
	 * 
	 * <p>
	 * Response:
	 * 
	 * @param - 1 byte, random number (Rn)
	 * 
	 */
	AUTHENTICATION(0x100E) {

		// Ignores data, so data may be null. Always returns a new one-byte array holding 0, which
		// is Java's default element value. COMPATIBILITY_WRITE_EEPROM, RESTORE, INCREMENT and
		// DECREMENT build the same one-byte frame.
		@Override
		public byte[] getBuffer(byte[] data) {
			return new byte[1];
		}
	},

	/**
	 * Sends the memory page which needs authentication to gain secured writing
	 * access. Page offset value can be calculated by dividing byte address by
	 * four.
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - 1 byte page offset
	 * 
	 */
	AUTHENTICATION_ACCESS(0x100F) {

		@Override
		public byte[] getBuffer(byte[] data) {
			// Stays null when the input check fails. Callers must treat a null return as rejected
			// input, not as an empty frame.
			byte[] buffer = null;

			// Only the minimum of one byte is enforced. Extra bytes are ignored and only data[0]
			// is sent. For example, {0x05} gives {0x60, 0x05}.
			if (checkDataBuffer(data, 1, data.length)) {
				buffer = new byte[] { 0x60, data[0] };
			}

			return buffer;
		}
	},

	/**
	 * Sends the memory page which needs authentication to gain secured reading
	 * access. Page offset value can be calculated by dividing byte address by
	 * four.
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - 1 byte page offset
	 * 
	 */
	AUTHENTICATION_ACCESS_OPTIONAL(0x1010) {
		
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			if (checkDataBuffer(data, 1, data.length)) {
				// Same layout as AUTHENTICATION_ACCESS; only the leading byte differs (0x61
				// instead of 0x60).
				buffer = new byte[] { 0x61, data[0] };
			}

			return buffer;
		}
	},

	/**
	 * Sends encrypted data used for MicroFire Compatible ’s challenge response
	 * method.
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - 8 byte encrypted data
	 * 
	 */
	AUTHENTICATION_ENCRYPTED_DATA(0x1011) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			// Encrypted data must be at least 8 bytes long, only the first 8 are used
			if (checkDataBuffer(data, 8, data.length)) {
				// A new array is returned, so later changes to the caller's data do not alter the
				// frame.
				buffer = new byte[8];
				System.arraycopy(data, 0, buffer, 0, buffer.length);
			}

			return buffer;
		}
	},

	/**
	 * Reads EEPROM content starts at physical user memory address specified by EEPROM
	 * Address byte through four consecutive memory pages (the total bytes read will be 16).
	 * Returned data must be not be interpreted as initial memory page, and depending on read
	 * access of memory access, host controller must perform successive EEPROM_READ command
	 * to read more data, (e.g. read of more than 200 pages to read user data columns, or any number
	 * of pages up to last user page to read read-authenticated memories)
	 * 
	 * Keywords:
	 * EEPROM, read, more
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - 1 byte EEPROM address
	 * 
	 */
	READ_EEPROM(0x1018) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			if (checkDataBuffer(data, 1, data.length)) {
				// Two-byte frame. For example, address 0x04 gives {0x30, 0x04}.
				buffer = new byte[] { 0x30, data[0] };
			}

			return buffer;
		}
	},

	/**
	 * Writes data sent by host controller to EEPROM by using MIFARE I
	 * compatibility write. Due to write operation is faster than read operation,
	 * user should not send another EEPROM_WRITE or RF_TX command until write
	 * operation is completed.
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - 1 byte EEPROM address, 4 bytes EEPROM data
	 * 
	 */
	WRITE_EEPROM(0x1022) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			// Needs at least 5 bytes: the address, then 4 data bytes. The output is 6 bytes with
			// 0xA2 first, so {0x08,d0,d1,d2,d3} gives {0xA2,0x08,d0,d1,d2,d3}. Bytes past index 4
			// are dropped.
			if (checkDataBuffer(data, 5, data.length)) {
				buffer = new byte[6];

				buffer[0] = (byte) 0xA2;
				System.arraycopy(data, 0, buffer, 1, 5);
			}

			return buffer;
		}
	},

	/**
	 * Writes data to certain page of MicroFire’s EEPROM by using MIFARE I
	 * compatibility write. Recommended usage of this command is to write all
	 * alike values in memory pages to a certain address simultaneously in order
	 * to speed up initial personalization of card.
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - none
	 * 
	 */
	COMPATIBILITY_WRITE_EEPROM(0x102C) {
		@Override
		public byte[] getBuffer(byte[] data) {
			return new byte[1];
		}
	},

	/**
	 * Sends EEPROM address to be written with the content of data, generated by
	 * host controller. Data must be sent byte-by-byte, e.g. address, then
	 * data0, data1, data2 and then data3.
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - 1 byte EEPROM address
	 * 
	 */
	COMPATIBILITY_WRITE_EEPROM_ADDRESS(0x102D) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			if (checkDataBuffer(data, 1, data.length)) {
				// The (byte) cast is required because 0xA0 is above Java's signed byte range. The
				// stored value is -96, but the bit pattern sent is unchanged.
				buffer = new byte[] { (byte) 0xA0, data[0] };
			}

			return buffer;
		}
	},

	/**
	 * Sends data written to address specified in COMPATIBILITY_WRITE_EEPROM_ADDRESS command.
	 * Data must be sent byte-by-byte, accompanied with a byte specifying address offset
	 * and sequence of write. Address offset is their original address when written by COMPATIBILITY_WRITE
	 * command. Sequence of write direct MicroFire to write either to very first byte of page (offset 0) or last 3 bytes
	 * (offset 1). As an example, host controller writes 4 bytes of data0, data1, data2,
	 * and data3 to page eight, which has offset of two. First eight bytes of data
	 * must be sent as ‘data0’, ‘data1’, ‘data2’ and ‘data3’ then the second byte
	 * columns, ‘data0’, ‘data1’, ‘data2’ and ‘data3’, (offset sequences sent from host
	 * are 0, 0, 0, 0, 1, 1, 1, 1).
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - 16 bytes of EEPROM data
	 * 
	 */
	COMPATIBILITY_WRITE_EEPROM_DATA(0x102E) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			// Requires at least 16 bytes and sends exactly the first 16, with no leading opcode.
			// COMPATIBILITY_WRITE_EEPROM_ADDRESS is the one that carries the opcode.
			if (checkDataBuffer(data, 16, data.length)) {
				buffer = new byte[16];
				System.arraycopy(data, 0, buffer, 0, buffer.length);
			}

			return buffer;
		}
	},

	/**
	 * Sets MicroFire to write data to a new page with increased incremental write
	 * counter by one. Data sent is the source for write command.
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - none
	 * 
	 */
	RESTORE(0x1036) {
		@Override
		public byte[] getBuffer(byte[] data) {
			return new byte[1];
		}
	},

	/**
	 * Sends EEPROM address information to MicroFire’s EEPROM memory. This address
	 * is later used to write new values and to restore value for existing address.
	 * Accompanying data must store the EEPROM address to write as with value stored
	 * in earlier READ command (which bytes are mirroring each other) and second byte
	 * must indicate the respective data to write.
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - 1 byte, EEPROM restore address
	 * 
	 */
	RESTORE_ADDRESS(0x1037) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			if (checkDataBuffer(data, 1, data.length)) {
				// RESTORE_ADDRESS, INCREMENT_ADDRESS and DECREMENT_ADDRESS build identical
				// two-byte frames. They differ only in the leading byte: 0xC2, 0xC1 and 0xC0.
				buffer = new byte[] { (byte) 0xC2, data[0] };
			}

			return buffer;
		}
	},

	/**
	 * Sends value used to modify and restore EEPROM data.
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - 4 bytes, EEPROM restore data
	 * 
	 */
	RESTORE_DATA(0x1038) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			// RESTORE_DATA, INCREMENT_DATA and DECREMENT_DATA send the first 4 bytes unchanged,
			// with no opcode. The target address travels in the matching *_ADDRESS frame.
			if (checkDataBuffer(data, 4, data.length)) {
				buffer = new byte[4];
				System.arraycopy(data, 0, buffer, 0, buffer.length);
			}

			return buffer;
		}
	},

	/**
	 * Prepares MicroFire‘s logic in accepting source data to increase current
	 * data in user memory page.
	 * 
	 * Keywords: increase
	 * 
	 * Data: 
	 * @param - none
	 * 
	 */
	INCREMENT(0x1040) {
		@Override
		public byte[] getBuffer(byte[] data) {
			return new byte[1];
		}
	},

	/**
	 * Sends the memory address to be incremented in attached tag. When sent by
	 * itself, this command will set MicroFire in modify mode. MicroFire is locked
	 * in modify mode until ends with “.” character, with following format
	 * “xx.” (xx=value of existing content of EEPROM
	 * address sent in this command, followed by CR, LF, “.”, CR, LF), either
	 * INCREMENT_SEND_VALUE, DECREMENT_SEND_VALUE, or ABORT_MODIFY command.
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - 1 byte EEPROM increment address
	 * 
	 */
	INCREMENT_ADDRESS(0x1041) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			if (checkDataBuffer(data, 1, data.length)) {
				buffer = new byte[] { (byte) 0xC1, data[0] };
			}

			return buffer;
		}
	},

	/**
	 * Sends value to add to content of address specified in INCREMENT_ADDRESS.
	 * MicroFire will then add (but not flush) this value to the existing content
	 * of EEPROM address previously sent. If input value could not be caught by
	 * transparent mode, command interpreter automatically continued from step
	 * 1, no confirmation to host controller.
	 * 
	 * <p>
	 * Data: 
	 * @param - 4 bytes, EEPROM increase value
	 * 
	 */
	INCREMENT_DATA(0x1042) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			if (checkDataBuffer(data, 4, data.length)) {
				buffer = new byte[4];
				System.arraycopy(data, 0, buffer, 0, buffer.length);
			}

			return buffer;
		}
	},

	/**
	 * Prepares MicroFire‘s logic in accepting source data to allow decreasing
	 * current data in user memory page.
	 * 
	 * <p>
	 * Data: 
	 * @param - none
	 * 
	 */
	DECREMENT(0x104A) {
		@Override
		public byte[] getBuffer(byte[] data) {
			return new byte[1];
		}
	},

	/**
	 * Sends address content of memory page to reduce value in attached tag. When
	 * sent by itself, this command will set MicroFire in modify mode. MicroFire
	 * is locked in modify mode until ends with “.” character, with following
	 * format “xx.” (xx=value of existing content of EEPROM
	 * address sent in this command, followed by CR, LF, “.”, CR, LF), either
	 * INCREMENT_SEND_VALUE, DECREMENT_SEND_VALUE, or ABORT_MODIFY command.
	 * 
	 * <p>
	 * Data: 
	 * @param - 1 byte EEPROM decrement address
	 * 
	 */
	DECREMENT_ADDRESS(0x104B) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			if (checkDataBuffer(data, 1, data.length)) {
				buffer = new byte[] { (byte) 0xC0, data[0] };
			}

			return buffer;
		}
	},

	/**
	 * Sends value to subtract to content of address specified in DECREMENT_ADDRESS.
	 * MicroFire will then subtract (but not flush) this value to the existing content
	 * of EEPROM address previously sent. If input value could not be caught by transparent
	 * mode, command interpreter automatically continued from step 1, no
	 * confirmation to host controller.
	 * 
	 * <p>
	 * Data: 
	 * @param - 4 bytes, EEPROM decrease value
	 * 
	 */
	DECREMENT_DATA(0x104C) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			if (checkDataBuffer(data, 4, data.length)) {
				buffer = new byte[4];
				System.arraycopy(data, 0, buffer, 0, buffer.length);
			}

			return buffer;
		}
	},

	/**
	 * Prepares MicroFire‘s logic in accepting source data to process the value
	 * in user memory page.
	 * 
	 * Keywords: transfer
	 * 
	 * Data:
	 * @param - 1 byte address of memory page
	 * 
	 */
	TRANSFER(0x1054) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			if (checkDataBuffer(data, 1, data.length)) {
				buffer = new byte[] { (byte) 0xB0, data[0] };
			}

			return buffer;
		}
	};

	/**
	 * Value returned by getID. IDs here lie in 0x100E..0x1054, which does not overlap the
	 * 0x1F4A..0x1F7C range of the sic431x Command enum.
	 */
	private final int commandID;

	MFCLCommand(int commandID) {
		this.commandID = commandID;
	}

	/**
	 * Returns command ID of this command (each command has its own command ID).
	 * 
	 * @return int
	 */
	public int getID() {
		return commandID;
	}

	/**
	 * Reports invalid input as false instead of throwing. Every caller in this enum passes
	 * data.length as max_size, so in practice only min_size limits the length.
	 */
	private static boolean checkDataBuffer(byte[] data, int min_size, int max_size) {
		boolean result = true;

		try {
			Preconditions.checkNotNull(data);
			Preconditions.checkPositionIndexes(min_size, data.length, max_size);

		} catch (Exception e) {
			// Any exception from either check is logged and turned into false. As a result,
			// getBuffer signals bad input by returning null rather than propagating the exception.
			Log.e("Commands$checkDataBuffer", e.getMessage());
			result = false;
		}
		return result;
	}
}
