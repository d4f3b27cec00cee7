/*
 * Constants for the MCU code: two-byte erase selectors, one of which is sent with the extended
 * erase command; GPIO masks for the boot and reset pins; and bootloader reply values.
 */
package com.welsaza.library.nfc.tech.chip.mcu;

import com.welsaza.library.nfc.tech.chip.protocol.RegisterHandler;

public interface STRegister extends RegisterHandler {

	byte[] EREASE_MEMORY_TOTAL_MASS = new byte[]{(byte) 0xff, (byte) 0x00};

	byte[] EXTENDED_EREASE_MEMORY_GLOBAL_MASS = new byte[] { (byte) 0xff,
			(byte) 0xff };

	byte[] EXTENDED_EREASE_MEMORY_BANK_1 = new byte[] { (byte) 0xff,
			(byte) 0xfe };

	byte[] EXTENDED_EREASE_MEMORY_BANK_2 = new byte[] { (byte) 0xff,
			(byte) 0xfd };

	byte BOOT0PIN = 0x20;

	byte RESETPIN = ((byte) 0x80);

	int FLAG_BL_ACK = 0x79;

	int FLAG_BL_NACK = 0x1F;

	int FLAG_BL_NULL = 0x00;

}
