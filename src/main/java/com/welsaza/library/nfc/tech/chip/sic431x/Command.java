package com.welsaza.library.nfc.tech.chip.sic431x;

import android.util.Log;

import com.welsaza.library.nfc.tech.chip.protocol.CommandsHandler;
import com.welsaza.library.utils.Preconditions;

/**
 * Command frames for the sic431x chip. Each getBuffer puts one opcode byte from 0xB1..0xB6 first,
 * and every command except TXRU returns null when the input check fails.
 */
public enum Command implements CommandsHandler {

	/**
	 * Transceives data from tag to SAM controller connected and gets response back
	 * from the SAM controller. If SAM controller does not send back data, communication
	 * timed out error will be received when activating the tag back. This mode can be
	 * used to transparently send commands to SAM card controller connected, and
	 * matching response(s) of each command sent must be handled by user. RWU protocol
	 * is closely similar to RWNU protocol except it supports multiple selection
	 * and activation of RF tags.
	 * 
	 */
	TXRU(0x1F4A) {
		
		@Override
		public byte[] getBuffer(byte[] data) {
			
			// There is no input check here. Any length is accepted, the result is always
			// data.length + 1 bytes, and an empty array yields just {0xB1}.
			int datlen = data.length;
			
			byte[] buffer = new byte[datlen + 1];
			buffer[0] = (byte) 0xB1;
			
			System.arraycopy(data, 0, buffer, 1, datlen);

			return buffer;
		}
	},
	
	/**
	 * Receives data from SAM controller connected to be sent to RF tag activated.
	 * If controller does not respond back with data, black LED will flash and buzzer
	 * beeps repeatedly in four times to indicate communication error. After all RF
	 * tags respond back with commands, user must select tag to continue communication.
	 * This mode can be used to transparently return response of each command received
	 * by SAM controller card, and matching response for commands sent must be handled
	 * by user. RWU protocol is closely similar to RWNU protocol except it supports
	 * multiple selection and activation of multiple RF tags.
	 * 
	 */
	RXUR(0x1F54) {
		
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			// Only data[0] is sent; extra bytes are ignored.
			if (checkDataBuffer(data, 1, data.length)) {
				buffer = new byte[] { (byte) 0xB2, data[0] };
			}
			
			return buffer;
		}
	},
	
	/**
	 * Transceives data from tag to SAM controller connected and gets response back
	 * from the SAM controller. If SAM controller does not send back data, communication
	 * timed out error will be received when activating the tag back. This mode can be
	 * used to transparently send commands to SAM card controller connected, and
	 * matching response(s) of each command sent must be handled by user. RWU protocol
	 * is closely similar to RWNU protocol except it supports multiple selection
	 * and activation of RF tags.
	 * 
	 */
	TRXRU(0x1F5E) {
		
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;
			
			// Unlike the other commands, this passes 64 instead of data.length as the limit. Input
			// of 1 to 64 bytes is accepted, so the frame is at most 65 bytes. For example,
			// {d0,d1,d2} gives {0xB3,d0,d1,d2}.
			if (checkDataBuffer(data, 1, 64)) {
				
				int datlen = data.length;
				
				buffer = new byte[datlen + 1];
				buffer[0] = (byte) 0xB3;
				
				System.arraycopy(data, 0, buffer, 1, datlen);
			}
			
			return buffer;
		}
	},
	
	/**
	 * Clears receive flag to allow MicroFire to continuously scan and activate RF
	 * tag present in this mode. This command can only be sent when MicroFire is in
	 * RW, RWU or RWNU mode. In RW mode, flag is cleared right after command is
	 * sent. If user queues several CLEAR_FLAGS command, MicroFire will send incoming
	 * data to host, one data by one data, for every CLEAR_FLAGS command sent.
	 * Sending more than one CLEAR_FLAGS command when tag with page size more than
	 * four will make MicroFire sends out two or three messages to USB host one by one.
	 * In RWU/RWNU mode, command is executed after activating tag, what will happen
	 * when command return from tag will be sent straight to host (in case of three
	 * or four pages returned as response). If no successful activation of tag after
	 * X minutes and command queued is not detected, reader will abort and received
	 * command is cleared automatically, (reader returns to its original mode).
	 * 
	 * <p>
	 * In RW mode, page size is fixed to four, all data transfer is made automatically.
	 * Although this command can only be sent when MicroFire is in RW, RWU or RWNU mode, it
	 * can be used to configure reading page size to 4,8, or 12 bytes when M2 or
	 * M4 tag is presented (when M2 or M4 is presented with MicroFire in RWU, RWNU,
	 * and RWNU mode, MicroFire may lose response from tag). Page size setting disabled
	 * on M2 and M4. Host should use this command with parameter 04, 08, or 0Ch
	 * before sending out M2 or M4 commands.
	 * 
	 */
	CLEAR_FLAGS(0x1F68) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			// According to the description, data[0] is a page size of 0x04, 0x08 or 0x0C. That
			// value is not checked here; any byte is passed through.
			if (checkDataBuffer(data, 1, data.length)) {
				buffer = new byte[] { (byte) 0xB4, data[0] };
			}
			
			return buffer;
		}
	},

	/**
	 * Reads MicroFire register according to specified register page and register
	 * address. This register is closely related to SAM register present on SAM
	 * controllers, and has direct effect to both SAM and MicroFire controller and
	 * causes MicroFire to switch to RF mode or off RF field which in turn enables
	 * or disables MicroFire's FIFO. When read operation is performed, returned
	 * data is the register content. SAM communication protocol and its baudrates
	 * can be configured through setting in the respective register. MicroFire needs
	 * an initialization called previously in order to set to enable MicroFire
	 * transparent mode.
	 * 
	 * <p>
	 * Data:
	 * 
	 * @param - 1 byte, configuration register page
	 * 
	 */
	READ_REGISTER_PAGE(0x1F72) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			if (checkDataBuffer(data, 1, data.length)) {
				buffer = new byte[] { (byte) 0xB5, data[0] };
			}
			
			return buffer;
		}
	},

	/**
	 * Writes MicroFire register with new value according to specified register
	 * offset. This register is closely related to SAM register present on SAM
	 * controllers, and has direct effect to both SAM and MicroFire controller and
	 * causes MicroFire to switch to RF mode or off RF field which in turn enables
	 * or disables MicroFire's FIFO. When read operation is performed, returned
	 * data is the register content. SAM communication protocol and its baudrates
	 * can be configured through setting in the respective register.
	 * CAUTION: only authorized engineers can handle this register, improper handling
	 * of this register may cause MicroFire to stop answering or respond
	 * to any command.
	 * 
	 * <p>
	 * Register heading:
	 * 
	 * @param - ‘ ‘ - blank register
	 *        ‘!’ - unable to communicate with SAM
	 *        ‘”’ - set in SAM mode
	 *        ‘#’ - set in ISO-DEP Transparent mode
	 *        ‘$’ - set in ISO-DEP Transparent mode
	 *        ‘%’ - set in RF Interface Legacy mode
	 *        ‘&’ - set in RF Interface PCD Level 3 mode
	 *        ‘(‘ - set in RF Interface Reachable front mode
	 * 
	 * <p>
	 * Register data:
	 * 
	 * @param 1 byte, configuration register page
	 *        1 byte, register value
	 * 
	 */
	WRITE_REGISTER_PAGE(0x1F7C) {
		@Override
		public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;

			// Needs the register page followed by the value. The output is {0xB6, page, value},
			// and bytes past index 1 are dropped.
			if (checkDataBuffer(data, 2, data.length)) {
				buffer = new byte[3];
				buffer[0] = (byte) 0xB6;
				
				System.arraycopy(data, 0, buffer, 1, 2);
			}
			
			return buffer;
		}
	};
	
	/**
	 * Value returned by getID. The IDs here step by 0x0A, from 0x1F4A to 0x1F7C.
	 */
	private final int commandID;
	
	Command(int commandID) {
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
	 * Same logic as MFCLCommand.checkDataBuffer; only the log tag differs. Most callers pass
	 * data.length as max_size, so only TRXRU gets an upper bound.
	 */
	private static boolean checkDataBuffer(byte[] data, int min_size, int max_size) {
		boolean result = true;
		
		try {
			Preconditions.checkNotNull(data);
			Preconditions.checkPositionIndexes(min_size, data.length, max_size);
			
		} catch (Exception e) {
			Log.e("SICCommands$checkDataBuffer", e.getMessage());
			result = false;
		}
		return result;
	}
}
