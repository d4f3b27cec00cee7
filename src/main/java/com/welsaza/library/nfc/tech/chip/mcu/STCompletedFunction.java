/*
 * Drives a microcontroller attached to the NFC chip through mNfc's UART and GPIO calls. bootloader
 * flashes firmware record by record: it pulses the boot and reset pins, erases, writes each record
 * in chunks, reads it back, rewrites mismatching bytes and jumps to the record's start address,
 * then releases the pins on success or failure. File transfer reads a file, puts a header in front
 * and sends it as numbered 63-byte packets. The other methods send pin, text and time commands or
 * query IDs into public fields; the response time set on mNfc is shared state that several methods
 * change and later restore or zero.
 */
package com.welsaza.library.nfc.tech.chip.mcu;

import android.text.format.Time;

import com.welsaza.library.utils.BootloaderBuffer;
import com.welsaza.library.utils.FileUtils;
import com.welsaza.library.utils.SICLog;
import com.welsaza.library.utils.Tools;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class STCompletedFunction {
	/**
	 * Every UART and GPIO action goes through this object, including the response time that each
	 * step below changes.
	 */
	protected SIC431xForST mNfc;

	public STCompletedFunction(SIC431xForST nfc) {
		mNfc = nfc;
	}

	/* **************check Version**************** */

	public int mBoardID;
	/**
	 * Like mBoardID, these hold the last byte of the matching check reply, or 0 when no reply
	 * arrived or it could not be read.
	 */
	public int mAppID;
	public int mVersion;

	/* **************************************** */

	public boolean bootloader(String filename) {
		// Any exception from loading the file through the final jump lands in the catch below,
		// which releases the pins and returns false.
		try {
			SICLog.i("STCompletedFunction$bootloader", "Step 0 Check file");
			BootloaderBuffer.storeFileToBuffer(filename);

			SICLog.i("STCompletedFunction$bootloader",
					"Step 1 Prepare Bootloader");
			// Pull up BOOT0, Pull low RESET
			// Release RESET
			mNfc.setGPIOModeOutputDirection(STRegister.BOOT0PIN | STRegister.RESETPIN);
			mNfc.setHighOutput(STRegister.BOOT0PIN | STRegister.RESETPIN);
			mNfc.setLowOutput(STRegister.RESETPIN);
			mNfc.setHighOutput(STRegister.RESETPIN);

			// Step 2 Init bootloader
			SICLog.i("STCompletedFunction$bootloader", "Step 2 Bootloader INIT");
			mNfc.uartCommunicateWithReceiver(STCommand.ENTER_BOOTLOADER);

			// Step 3 ERASE

			SICLog.i("STCompletedFunction$bootloader", "Step 3 ERASE");

			// Each phase uses its own response time: 5 for erase, 3 for writes, 6 for reads, and
			// exitBootloader sets it to 0.
			mNfc.setResponseTime(5);
			mNfc.uartCommunicateWithReceiver(
					STCommand.BOOTLOADER_EXTENDED_ERASE_MEMORY,
					STRegister.EXTENDED_EREASE_MEMORY_GLOBAL_MASS);

			// Each record is written, verified and started in turn before the next record is
			// handled.
			for (int rIndex = 0; rIndex < BootloaderBuffer.getLengthRecords(); rIndex++) {
				// Step 4 Write
				int maxSends = (int) (Math.ceil((BootloaderBuffer
						.getDataLengthRecord(rIndex)) / (double) SIC431xForST.MAX_SIZE_DATA_BL));
				// maxSends is the chunk count, rounded up; with a limit of 256, a 600-byte record
				// gives 3 chunks of 256, 256 and 88 bytes.
				byte[][] data = new byte[maxSends][];
				byte[][] address = new byte[maxSends][];
				SICLog.i("STCompletedFunction$bootloader",
						"Step 4 WRITE End of file?");
				mNfc.setResponseTime(3);
				int count = 0;
				for (int index = 0; index < maxSends; index++) {
					int dataLength = Math.min(
							BootloaderBuffer.getDataLengthRecord(rIndex)
									- count, SIC431xForST.MAX_SIZE_DATA_BL);
					data[index] = new byte[dataLength];
					// The address is the 4-byte chunk offset whose first two bytes are then
					// replaced by the record's first two address bytes.
					address[index] = Tools.parseFixIntToByteArray(count, 4);

					System.arraycopy(
							BootloaderBuffer.getAddrRecord(rIndex),
							0,
							address[index],
							0,
							2);
					System.arraycopy(
							BootloaderBuffer.getDataRecord(rIndex),
							count,
							data[index],
							0,
							dataLength);

					count += dataLength;
				}
				// All chunks and addresses are built first, then sent in order.
				for (int index = 0; index < maxSends; index++) {
					mNfc.uartCommunicateWithReceiver(
							STCommand.BOOTLOADER_WRITE_MEMORY, address[index],
							data[index]);
				}
				// Step 5 Read
				SICLog.i("STCompletedFunction$bootloader",
						"Step 5 READ End of file?");
				mNfc.setResponseTime(6);
				count = 0;
				byte[] readBack = new byte[BootloaderBuffer
						.getDataLengthRecord(rIndex)];
				for (int index = 0; index < maxSends; index++) {
					// The length byte asked for is the chunk length cast to a byte.
					byte[] read = mNfc.uartCommunicateWithReceiver(
							STCommand.BOOTLOADER_READ_MEMORY, address[index],
							new byte[] { (byte) data[index].length });
					// The payload is taken as the reply minus two leading bytes and one trailing
					// byte, and appended to readBack.
					int length = read.length - 3;
					System.arraycopy(read, 2, readBack, count, length);
					count += length;
				}

				// At each mismatch, up to 4 bytes starting there are rewritten using the same
				// address scheme; in a 10-byte record a mismatch at index 8 rewrites bytes 8 and
				// 9.
				for (int index = 0; index < BootloaderBuffer
						.getDataLengthRecord(rIndex); index++) {
					if (readBack[index] != BootloaderBuffer.getDataRecord(rIndex)[index]) {
						byte[] addr = Tools.parseFixIntToByteArray(index, 4);
						byte[] writes = null;
						int length = Math.min(BootloaderBuffer
								.getDataLengthRecord(rIndex) - index, 4);
						writes = new byte[length];

						System.arraycopy(
								BootloaderBuffer.getAddrRecord(rIndex),
								0,
								addr,
								0,
								2);
						System.arraycopy(
								BootloaderBuffer.getDataRecord(rIndex),
								index,
								writes,
								0,
								length);

						mNfc.uartCommunicateWithReceiver(
								STCommand.BOOTLOADER_WRITE_MEMORY, addr,
								writes);
						// the loop's own increment then lands on the byte after them
						index += length - 1;
					}
				}

				// Step 6 Jump Start
				SICLog.i("STCompletedFunction$bootloader",
						"Step 6 Go to start address");
				// The jump uses uartCommunicate, which is not given a receiver, with the record's
				// jump bytes.
				mNfc.uartCommunicate(STCommand.BOOTLOADER_GO, BootloaderBuffer
						.getJumpRecord(rIndex));
			}

		} catch (Exception e) {
			SICLog.e("STCompletedFunction$Bootloader", e.getMessage());
			exitBootloader();
			return false;
		}
		exitBootloader();
		return true;
	}

	/**
	 * Drops BOOT0, pulses reset low then high, and zeroes the response time; its errors are only
	 * logged, so it also runs safely inside the bootloader catch.
	 */
	private void exitBootloader() {
		try {
			mNfc.setLowOutput(STRegister.BOOT0PIN);
			mNfc.setLowOutput(STRegister.RESETPIN);
			mNfc.setHighOutput(STRegister.RESETPIN);
			mNfc.setResponseTime(0);
		} catch (Exception e) {
			SICLog.e("STCompletedFunction$Bootloader", "Last step exit bootloader");
		}
	}

	/**
	 * @param filename : 完整路徑+檔名 的字串
	 */
	public boolean fileTansfer(String filename) {
		// An unreadable file gives zero packets, so the loop never runs and the method returns
		// false.
		byte[][] data = divideFile(filename);
		// count is the next packet index; the overload returns it advanced by one.
		int count = 0;
		int dalen = data.length;

		while (count < dalen) {
			try {
				count = fileTansfer(data, count);
			} catch (IOException e) {
				return false;
			}
		}
		// True only when there was at least one packet and every packet was sent without an
		// IOException.
		return dalen > 0;
	}

	/**
	 * @param data  : 要傳小的資料，data由divideFile()產生
	 * @param count : 目前已經傳送次數
	 */

	public int fileTansfer(byte[][] data, int count) throws IOException {
		// Each packet goes out behind its number; the header's total length counts these bytes.
		byte[] packet = new byte[data[count].length + 1];
		// The number is cast to a byte, so it repeats after 256 packets.
		packet[0] = (byte) count;
		System.arraycopy(data[count], 0, packet, 1, data[count].length);
		mNfc.sendDataViaUART(packet);
		count = count + 1;
		// On an incomplete send the advanced count is not returned, and the caller gives up.
		if (!mNfc.isSendCompleted())
			throw new IOException();
		return count;

	}

	public byte[][] divideFile(String fullfilename) {
		byte[][] data;
		byte[] buffer;
		// The file is read with a single read into this 115200-byte buffer, so content beyond that
		// size is not sent.
		byte[] content = new byte[115200];
		BufferedInputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(
					fullfilename));

			String filename = FileUtils.getFileNameFromFilePath(fullfilename);

			// A name without a dot makes substring throw, which the general catch turns into zero
			// packets.
			filename = filename.substring(0, filename.indexOf("."));
			SICLog.i("STCompletedFunction$Filename", filename);

			int dalen = 0;

			// An empty file makes read return -1, and the later copy of the content then throws,
			// giving zero packets.
			dalen = inputStream.read(content);

			// The 5 header bytes are 3 for the length, 1 for the type and 1 for the name length; a
			// name "abc" with 100 bytes of content gives 108 bytes, 2 packets, and a length field
			// of 110.
			int pkgedsize = filename.length() + 5 + dalen;

			int sends = (int) Math.ceil(pkgedsize / 63d);

			buffer = new byte[pkgedsize];

			// Header: 3-byte total length (including packet count), file type, name length, name
			int bufferCount = 0;
			System.arraycopy(Tools.parseFixIntToByteArray(pkgedsize + sends, 3), 0,
					buffer, bufferCount, 3);
			bufferCount += 3;
			buffer[bufferCount] = (byte) FileUtils.getFileTypeFromFile(fullfilename);
			bufferCount += 1;
			buffer[bufferCount] = (byte) filename.length();
			bufferCount += 1;
			// The name is copied as many bytes as it has characters.
			System.arraycopy(
					Tools.parseHexStringToByteArray(Tools.toHex(filename)), 0,
					buffer, bufferCount, filename.length());
			bufferCount += filename.length();
			System.arraycopy(content, 0, buffer, bufferCount, dalen);
			inputStream.close();
		} catch (FileNotFoundException e) {
			SICLog.i("STCompletedFunction$divideFile", e.toString());
			return new byte[0][0];
		} catch (Exception e) {
			SICLog.i("STCompletedFunction$divideFile", e.toString());
			try {
				inputStream.close();
			} catch (Exception closeError) {
			}
			return new byte[0][0];
		}
		// The 108-byte example splits into chunks of 63 and 45 bytes, each later sent with its
		// one-byte number in front.
		int sends = (int) Math.ceil((double) buffer.length / 63d);

		data = new byte[sends][];

		// sends now serves as the read offset into buffer.
		sends = 0;
		for (int i = 0; i < (int) Math
				.ceil((double) buffer.length / 63d); i++) {
			int dalen = Math.min(buffer.length - sends, 63);
			data[i] = new byte[dalen];
			System.arraycopy(buffer, sends, data[i], 0, dalen);
			sends = sends + dalen;
		}
		return data;
	}

	/**
	 * 控制MCU的IO Pin
	 *
	 * @param ioIndex : 控制GPIO的編號
	 * @param ioState : true為output High, false為output Low
	 */
	public void mcuIOControl(byte ioIndex, boolean ioState) throws IOException {

		// High is sent as 0xff and low as 0.
		byte ioByte = (byte) (ioState ? 0xff : 00);
		mNfc.uartCommunicate(STCommand.SET_PIN, new byte[] { ioIndex, ioByte });
		// Flags are cleared only after a completed send; otherwise the caller gets an IOException.
		if (mNfc.isSendCompleted()) {
			mNfc.cleanFlags();
		} else {
			throw new IOException();
		}
	}

	/**
	 * 設定傳送字串
	 *
	 * @param string : 要傳送的字串
	 */
	public void setLCDText(String string) throws IOException {

		byte[] buffer = null;
		try {
			buffer = string.getBytes("US-ASCII");
			// An empty string is sent as a single space.
			if (buffer == null || buffer.length == 0)
				buffer = new byte[] { 0x20 };
			mNfc.uartCommunicate(STCommand.GPIO, buffer);
			if (mNfc.isSendCompleted()) {
				mNfc.cleanFlags();
			} else {
				throw new IOException();
			}
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding only clears flags and does not throw.
			mNfc.cleanFlags();
		}

	}

	/**
	 * 將時間傳送至Tag端
	 */
	public void sendCurrentTimeViaUART() {
		Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();// 取得系統時間。

		// Year is sent as an offset from 2000, and month gets 1 added because Time counts months
		// from 0; each field takes one byte.
		mNfc.uartCommunicate(STCommand.TIMER, new byte[] {
				(byte) (time.year - 2000), (byte) (time.month + 1),
				(byte) (time.monthDay), (byte) (time.hour),
				(byte) (time.minute), (byte) (time.second) });
	}

	public void interruptSTM8L() {
		SICLog.i("STCompletedFunction$interruptSTM8L", "Interrupt for STM8L");
		// Pin mask 8 is pulsed high then low and returned to input.
		mNfc.setGPIOModeOutputDirection(8);
		mNfc.setHighOutput(8);
		mNfc.setLowOutput(8);
		mNfc.setGPIOModeInputDirection(8);
	}

	public void resetSTM8L() {
		SICLog.i("STCompletedFunction$resetMCU8L", "Reset for STM8L");
		//Init GPIO, Set Reset pin to Output
		mNfc.setGPIOModeOutputDirection(32);
		mNfc.setLowOutput(32);
		mNfc.setHighOutput(32);
		mNfc.setGPIOModeInputDirection(32);
	}

	/**
	 * 取得MCU的version並存入mVersion
	 */
	public void checkVersion() {
		// The old response time is saved; it is restored only when it was not already 8.
		byte r = mNfc.getResponseTime();
		mNfc.setResponseTime(8);
		interruptSTM8L();
		interruptSTM8L();
		byte[] reply = mNfc.uartCommunicateWithReceiver(STCommand.GET_FIRMWARE_VERSION);
		// An empty uplink FIFO gives 0; otherwise the last reply byte is read as 0 to 255, and a
		// null reply gives 0 through the caught exception.
		if(mNfc.isUplinkFIFOEmpty()){
			mVersion=0;
		}else{
			try {
				mVersion = reply[reply.length - 1]&0xff;
			} catch (NullPointerException e) {
				mVersion=0;
				SICLog.i("STCompletedFunction$checkVersion", "Error");
			}
		}

		if(r!=8)
			mNfc.setResponseTime(r);
		SICLog.i("STCompletedFunction$checkVersion", "Firmware Version : "+Tools.parseByteToHexString((byte)mVersion));
	}

	/**
	 * 取得MCU的AppID並存入mAppID
	 */
	public void checkAppID() {
		byte r = mNfc.getResponseTime();
		mNfc.setResponseTime(8);
		interruptSTM8L();
		interruptSTM8L();
		byte[] reply = mNfc.uartCommunicateWithReceiver(STCommand.GET_APPLICATION_ID);
		if(mNfc.isUplinkFIFOEmpty()){
			mAppID=0;
		}else{
			try {
				mAppID = reply[reply.length - 1]&0xff;
			} catch (NullPointerException e) {
				mAppID=0;
				SICLog.i("STCompletedFunction$checkAppID", "Error");
			}
		}

		if(r!=8)
			mNfc.setResponseTime(r);
		SICLog.i("STCompletedFunction$checkAppID", "Application ID : "+Tools.parseByteToHexString((byte)mAppID));
	}
	/**
	 * 取得MCU的BoardID並存入mBoardID
	 */
	public void checkBoardID() {
		byte r = mNfc.getResponseTime();
		mNfc.setResponseTime(8);
		interruptSTM8L();
		interruptSTM8L();
		byte[] reply = mNfc.uartCommunicateWithReceiver(STCommand.GET_BOARD_ID);
		if(mNfc.isUplinkFIFOEmpty()){
			mBoardID=0;
		}else{
			try {
				mBoardID = reply[reply.length - 1]&0xff;
				// Only the listed board IDs are kept; any other value is stored as 0.
				switch (mBoardID) {
				case 0x10:
				case 0x20:
				case 0x40:
				case 0x30:
				case 0x11:
				case 0x12:
				case 0x21:
				case 0x14:
					break;
				default:
					mBoardID=0;
					break;
				}
			} catch (NullPointerException e) {
				mBoardID=0;
				SICLog.i("STCompletedFunction$checkBoardID", "Error");
			}
		}

		if(r!=8)
			mNfc.setResponseTime(r);
		SICLog.i("STCompletedFunction$checkBoardID", "Board ID : "+Tools.parseByteToHexString((byte)mBoardID));
	}

}
