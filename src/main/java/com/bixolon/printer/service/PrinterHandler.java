/*
 * Turns raw bytes from a printer connection into result messages for a client Handler, working as
 * a small state machine keyed by currentProcess. handleMessage receives connection events. For
 * MESSAGE_READ it strips and reports a leading four-byte status header, then passes the remaining
 * bytes to dispatchMessage. dispatchMessage collects bytes in receiveBuffer, except for
 * single-byte and direct replies, and waits until the reply for the pending process is complete.
 * It then posts a result and usually returns to PROCESS_NONE. A request's process must be set
 * through setCurrentProcess before its reply arrives; several processes send follow-up commands
 * through serviceManager and advance currentProcess themselves.
 */
package com.bixolon.printer.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.property.CodePageManager;
import com.bixolon.printer.property.MsrManager;
import com.bixolon.printer.property.PropertyManager;
import com.bixolon.printer.utility.Command;
import com.bixolon.printer.utility.Encryptor;
import com.bixolon.printer.utility.Utility;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class (Handler) processes the messages received from the printer
 * connection and forwards the results to the client handler.
 */
public final class PrinterHandler extends Handler {

	/**
	 * Used to send follow-up commands, read and store model, code page, speed and density, and
	 * supply the printer object hash code attached to most outgoing client messages.
	 */
	private ServiceManager serviceManager;
	private Context context;
	/**
	 * Destination of every result. Most messages carry the printer object hash code as obj.
	 * Smart-card replies carry their payload bytes there instead, and device-set messages pass
	 * their original obj through.
	 */
	private Handler clientHandler;

	private final static String logTag = "PrinterHandler";
	private final static boolean DEBUG = BixolonPrinter.D;

	/**
	 * Capacity of receiveBuffer. A chunk that would overflow it makes dispatchMessage drop
	 * everything collected so far and keep only that newest chunk.
	 */
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Baseline header that lastHeader starts from and returns to in reset. A received header equal
	 * to it is therefore not reported until a different header has been seen.
	 */
	private final byte[] defaultHeader = { 0x10, 0, 0, 0xF };
	/**
	 * Last status header seen. A new header is reported to the client only when it differs byte
	 * for byte, so repeated identical headers send nothing.
	 */
	private byte[] lastHeader = new byte[4];
	
	/**
	 * Parses card-reader track data, which is only checked while no request is pending.
	 */
	private MsrManager msrManager;

	/**
	 * Collects replies that can arrive in several chunks. position() is the count of valid bytes;
	 * each case clears it once its reply is complete.
	 */
	private ByteBuffer receiveBuffer;
	/**
	 * Eight memory-switch bytes saved by PROCESS_SET_BS_CODE_PAGE_START and written back by
	 * PROCESS_SET_BS_CODE_PAGE, so it must be filled before the second step runs.
	 */
	private byte[] codePageData;

	/**
	 * Selects how dispatchMessage reads incoming bytes. It is PROCESS_NONE when no request is
	 * waiting for a reply.
	 */
	private int currentProcess;

	/**
	 * Collects bits across the two-step GET_STATUS1/GET_STATUS2 query and is zeroed after each
	 * report.
	 */
	private int statusFlags;

	/**
	 * Constructor
	 * 
	 * @param manager
	 *            instance of service manager
	 * @param context
	 *            context used to load resources
	 * @param handler
	 *            handler of the instance of BixolonPrinter class
	 */
	public PrinterHandler(ServiceManager manager, Context context,
			Handler handler) {
		this.serviceManager = manager;
		this.context = context;
		this.clientHandler = handler;
		this.currentProcess = BixolonPrinter.PROCESS_NONE;
		this.msrManager = new MsrManager();

		// Copied element by element instead of sharing defaultHeader, so writes into lastHeader
		// made by reset never change the default.
		for (int i = 0; i < lastHeader.length; i++)
			lastHeader[i] = defaultHeader[i];
		this.receiveBuffer = ByteBuffer.allocate(BUFFER_SIZE);
	}

	/**
	 * Constructor
	 * 
	 * @param manager
	 *            instance of service manager
	 * @param context
	 *            context used to load resources
	 * @param handler
	 *            handler of the instance of BixolonPrinter class
	 * @param looper
	 *            looper this handler runs on
	 */
	public PrinterHandler(ServiceManager manager, Context context,
			Handler handler, Looper looper) {
		// Binds handleMessage to the given looper's thread, whereas the other constructor uses the
		// looper of the thread that creates the handler.
		super(looper);
		this.serviceManager = manager;
		this.context = context;
		this.clientHandler = handler;
		this.currentProcess = BixolonPrinter.PROCESS_NONE;
		this.msrManager = new MsrManager();

		for (int i = 0; i < lastHeader.length; i++)
			lastHeader[i] = defaultHeader[i];
		this.receiveBuffer = ByteBuffer.allocate(BUFFER_SIZE);
	}

	/**
	 * This method checks whether the received data starts with a status
	 * header and reports the printer status when it has changed.
	 * 
	 * @param data
	 *            received bytes
	 * @param bytesRead
	 *            number of valid bytes in data
	 * @return true if the data starts with a status header
	 */
	private boolean handleStatusHeader(byte[] data, int bytesRead) {
		// A header is recognised when at least four bytes are present, byte 1 is zero and byte 3
		// equals 0xF. The method returns true for any such header, but a message is sent only when
		// it differs from lastHeader.
		boolean isStatusChanged = false;
		if ((bytesRead >= 4) && (data[1] == 0) && (data[3] == 0xF)) {
			byte[] curHeader = Utility.copyOfRange(data, 0, 4);
			
			if (Arrays.equals(curHeader, lastHeader) == false) {
				lastHeader = curHeader;

				// status from receipt printer
				int receiptStatus = ((lastHeader[0] & 0x08) == 0x08) ? (0x08) : (0);
				receiptStatus |= ((lastHeader[0] & 0x20) == 0x20) ? (0x20) : (0);
				receiptStatus |= ((lastHeader[0] & 0x40) == 0x40) ? (0x40) : (0);
				receiptStatus |= ((lastHeader[1] & 0x20) == 0x20) ? (0x02) : (0);
				receiptStatus |= ((lastHeader[1] & 0x40) == 0x40) ? (0x04) : (0);
				
				// status from cash drawer
				receiptStatus |= ((lastHeader[2] & 0x0C) == 0x0C) ? (0x0C) : (0);

				// arg1 marks the message as an automatic status report and arg2 carries the
				// combined status bits.
				this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_AUTO_STATUS_BACK, receiptStatus, serviceManager.getPrinterObjectHashCode()).sendToTarget();
			}
			isStatusChanged = true;
		}
		return isStatusChanged;
	}

	/**
	 * This method set the processing result to be initial
	 */
	final void reset() {
		// Leaves receiveBuffer untouched; only the pending process and the header memory return to
		// their start values.
		this.currentProcess = BixolonPrinter.PROCESS_NONE;
		for (int i = 0; i < lastHeader.length; i++)
			lastHeader[i] = defaultHeader[i];
	}

	/**
	 * This method handles the data received from the printer according to the
	 * current process.
	 * 
	 * @param data
	 *            received bytes
	 */
	public final void dispatchMessage(byte[] data) {
		// single-byte responses and direct I/O are not collected in the buffer
		if (currentProcess != BixolonPrinter.PROCESS_GET_STATUS1
				&& currentProcess != BixolonPrinter.PROCESS_GET_STATUS2
				&& currentProcess != BixolonPrinter.PROCESS_GET_TPH_THEMISTOR_STATUS
				&& currentProcess != BixolonPrinter.PROCESS_GET_POWER_MODE
				&& currentProcess != BixolonPrinter.PROCESS_GET_BATTERY_VOLTAGE_STATUS
				&& currentProcess != BixolonPrinter.PROCESS_EXECUTE_DIRECT_IO
				&& currentProcess != BixolonPrinter.PROCESS_DEFINE_NV_IMAGE
				&& currentProcess != BixolonPrinter.PROCESS_REMOVE_NV_IMAGE) {
			// For the listed processes the raw chunk itself is interpreted, so one response chunk
			// completes them without buffering.
			try {
				this.receiveBuffer.put(data);
			} catch (BufferOverflowException bufferOverflowException) {
				if (BixolonPrinter.D)
					bufferOverflowException.printStackTrace();

				// Clearing before retrying discards any partial reply already collected, so only
				// the latest chunk survives an overflow.
				this.receiveBuffer.clear();
				this.receiveBuffer.put(data);
			}
		}

		if (DEBUG) {
			Log.d(logTag, "dispatchMessage(" + Utility.toHexString(data) + ")");
			Log.d(logTag, "CurrentProcess: " + currentProcess + ", ReceiveBuffer: " + Utility.toHexString(Utility.copyOfRange(receiveBuffer.array(), 0, receiveBuffer.position())));
		}

		// Most cases test whether receiveBuffer holds a complete reply and otherwise do nothing. A
		// reply split over several chunks is therefore handled on the call that delivers its last
		// piece.
		switch (currentProcess) {
		case BixolonPrinter.PROCESS_NONE:
			// While idle, the whole buffer is offered to msrManager. When it reports complete
			// track data, the three tracks go to the client in a Bundle.
			if (msrManager.handleMsrData(Utility.copyOfRange(receiveBuffer.array(), 0, receiveBuffer.position()))) {
				Message msg = obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_MSR_TRACK, -1, serviceManager.getPrinterObjectHashCode());
				Bundle bundle = new Bundle();
				byte[][] trackDatas = msrManager.getTrackDatas();
				bundle.putByteArray("msr_track1", trackDatas[0]);
				bundle.putByteArray("msr_track2", trackDatas[1]);
				bundle.putByteArray("msr_track3", trackDatas[2]);
				msg.setData(bundle);
				this.clientHandler.sendMessage(msg);
				
				this.receiveBuffer.clear();
			} else {
				// When the bytes are not card data, the buffer is dropped only once the marker
				// text appears. Otherwise it keeps collecting, so card data split across chunks
				// can still complete.
				String readMessage = new String(receiveBuffer.array(), 0, receiveBuffer.position()).trim();
				if (readMessage.indexOf("_BIXOLON") >= 0)
					this.receiveBuffer.clear();
			}
			break;

		case BixolonPrinter.PROCESS_RESPONSE:
			// Waits for the marker text anywhere in the collected bytes, then reports that
			// printing finished and returns to idle.
			String readMessage = new String(receiveBuffer.array(), 0, receiveBuffer.position()).trim();
			if (readMessage.indexOf("_BIXOLON") >= 0) {
				this.currentProcess = BixolonPrinter.PROCESS_NONE;
				this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_PRINT_COMPLETE, serviceManager.getPrinterObjectHashCode()).sendToTarget();
								
				this.receiveBuffer.clear();
			}
			break;

		case BixolonPrinter.PROCESS_GET_STATUS1:
			// One byte is expected; bits 0x04, 0x08, 0x20 and 0x40 are kept at their positions.
			// The second status command is then sent, and its reply lands in the GET_STATUS2 case.
			if (data.length == 1) {
				statusFlags |= ((data[0] & 0x04) == 0x04) ? (0x04) : (0);
				statusFlags |= ((data[0] & 0x08) == 0x08) ? (0x08) : (0);
				statusFlags |= ((data[0] & 0x20) == 0x20) ? (0x20) : (0);
				statusFlags |= ((data[0] & 0x40) == 0x40) ? (0x40) : (0);

				currentProcess = BixolonPrinter.PROCESS_GET_STATUS2;
				serviceManager.executeCommand(currentProcess, 0);
			}
			break;

		case BixolonPrinter.PROCESS_GET_STATUS2:
			if (data.length == 1) {
				// Adds 0x60 only when both bits are set. For example, a first reply of 0x0C and a
				// second of 0x60 report arg2 = 0x6C.
				statusFlags |= ((data[0] & 0x60) == 0x60) ? (0x60) : (0);

				currentProcess = BixolonPrinter.PROCESS_NONE;
				this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_STATUS, statusFlags, serviceManager.getPrinterObjectHashCode()).sendToTarget();
				// Zeroed after sending, so the next query starts from no bits.
				statusFlags = 0;
			}
			break;

		case BixolonPrinter.PROCESS_GET_PRINTER_ID:
			// The reply is complete when it starts with byte 95 and its last collected byte is
			// zero.
			if ((receiveBuffer.get(0) == 95)
					&& (receiveBuffer.get(receiveBuffer.position() - 1) == 0)) {
				currentProcess = BixolonPrinter.PROCESS_NONE;

				// Sized one less than the collected count, which leaves room for every byte after
				// the first. Unused trailing zero bytes are removed by trim(), because String.trim
				// strips characters at or below a space, NUL included.
				byte[] modelByte = new byte[receiveBuffer.position() - 1];
				for (int i = 1; (receiveBuffer.get(i) != 0)
						&& (i < receiveBuffer.position()); i++)
					modelByte[i - 1] = receiveBuffer.get(i);

				String modelString = new String(modelByte).trim();
				Message msg = this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_PRINTER_ID, -1, serviceManager.getPrinterObjectHashCode());
				Bundle bundle = new Bundle();
				bundle.putString("printer_id", modelString);
				msg.setData(bundle);
				this.clientHandler.sendMessage(msg);
				
				this.receiveBuffer.clear();
			}
			break;

		case BixolonPrinter.PROCESS_GET_TPH_THEMISTOR_STATUS:
			if (data.length == 1) {
				// Only bit 0x04 of the single reply byte is reported.
				int receiptStatus = ((data[0] & 0x04) == 0x04) ? (0x04) : (0);

				currentProcess = BixolonPrinter.PROCESS_NONE;
				this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_TPH_THEMISTOR_STATUS, receiptStatus, serviceManager.getPrinterObjectHashCode()).sendToTarget();
			}
			break;

		case BixolonPrinter.PROCESS_GET_POWER_MODE:
			if (data.length == 1) {
				// Only bit 0x40 of the single reply byte is reported.
				int receiptStatus = ((data[0] & 0x40) == 0x40) ? (0x40) : (0);

				currentProcess = BixolonPrinter.PROCESS_NONE;
				this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_POWER_MODE, receiptStatus, serviceManager.getPrinterObjectHashCode()).sendToTarget();
			}
			break;

		case BixolonPrinter.PROCESS_EXECUTE_DIRECT_IO:
			// The first chunk received ends the exchange and is forwarded raw. Any later chunks of
			// the same reply are handled as idle input.
			currentProcess = BixolonPrinter.PROCESS_NONE;
			{
				Message msg = this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_EXECUTE_DIRECT_IO, -1, serviceManager.getPrinterObjectHashCode());
				Bundle bundle = new Bundle();
				bundle.putByteArray("direct_io", data);
				msg.setData(bundle);
				this.clientHandler.sendMessage(msg);
			}
			break;

		case BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT:
			// Starts only after the three-byte acknowledgement 55, 32, 0 is at the front of the
			// buffer.
			if ((receiveBuffer.get(0) == 55)
					&& (receiveBuffer.get(1) == 32)
					&& (receiveBuffer.get(2) == 0)) {
				String model = null;
				// Chooses the resource folder from the numeric printer model; models not listed
				// leave model unset.
				switch (serviceManager.getPrinterModel()) {
				case 330:
				case 1032:
				case 3502:
				case 350432:
				case 352432:
					model = "nec";
					break;
					
				case 1002:
				case 35025:
					model = "rx";
					break;
					
				case 70310:
				case 70312:
					model = "st";
					break;
				}

				// Capacity reserves Command.KS5601.length bytes for the code-page command, so the
				// command returned for the current code page must have that length for the puts to
				// fit.
				ByteBuffer commandBuffer = ByteBuffer.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION3.length
						+ Command.DOUBLE_BYTE_FONT.length
						+ Command.MEMORY_SWITCH_SETTING_FUNCTION3.length
						+ Command.KS5601.length + Command.ENABLE_PRINTER.length
						+ Command.MEMORY_SWITCH_SETTING_FUNCTION2.length);
				commandBuffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
				commandBuffer.put(Command.DOUBLE_BYTE_FONT);
				commandBuffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
				commandBuffer.put(CodePageManager.getCodePageCommand(
						serviceManager.getCodePage(), true));
				commandBuffer.put(Command.ENABLE_PRINTER);
				commandBuffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
				serviceManager.executeCommand(commandBuffer.array(), false);

				// The font file named after the code page is read from "<model>/<name>.bin"
				// through Utility.getBinary, decrypted and sent as is. Code pages not listed send
				// no font file.
				switch (serviceManager.getCodePage()) {
				case BixolonPrinter.DOUBLE_BYTE_FONT_KS5601:
					serviceManager.executeCommand(Encryptor.decrypt(Utility.getBinary(context, new StringBuilder(String.valueOf(model)).append("/ks5601.bin").toString())), false);
					break;

				case BixolonPrinter.DOUBLE_BYTE_FONT_BIG5:
					serviceManager.executeCommand(Encryptor.decrypt(Utility.getBinary(context, new StringBuilder(String.valueOf(model)).append("/big5.bin").toString())), false);
					break;

				case BixolonPrinter.DOUBLE_BYTE_FONT_GB2312:
					serviceManager.executeCommand(Encryptor.decrypt(Utility.getBinary(context, new StringBuilder(String.valueOf(model)).append("/gb2312.bin").toString())), false);
					break;

				case BixolonPrinter.DOUBLE_BYTE_FONT_SHIFT_JIS:
					serviceManager.executeCommand(Encryptor.decrypt(Utility.getBinary(context, new StringBuilder(String.valueOf(model)).append("/shift_jis.bin").toString())), false);
					break;
				}

				// Asks the printer to confirm the font setting; the GET_DOUBLE_BYTE_FONT case then
				// finishes the exchange.
				this.currentProcess = BixolonPrinter.PROCESS_GET_DOUBLE_BYTE_FONT;
				serviceManager.executeCommand(currentProcess, 0);

				this.receiveBuffer.clear();
			}
			break;

		case BixolonPrinter.PROCESS_GET_DOUBLE_BYTE_FONT:
			if ((receiveBuffer.get(0) == 95)
					&& (receiveBuffer.get(receiveBuffer.position() - 1) == 0)) {
				currentProcess = BixolonPrinter.PROCESS_NONE;
				// Reported as a write completion for PROCESS_SET_DOUBLE_BYTE_FONT, so the client
				// sees the whole set operation end here rather than a separate read.
				clientHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT, -1, serviceManager.getPrinterObjectHashCode()).sendToTarget();
								
				receiveBuffer.clear();
			}
			break;

		case BixolonPrinter.PROCESS_GET_PRINT_SPEED:
			// Memory-switch replies are 55, 33, eight setting bytes at indexes 2 to 9, then a zero
			// at index 10. Requiring position > 10 makes sure index 10 was actually received.
			if ((receiveBuffer.get(0) == 55)
					&& (receiveBuffer.get(1) == 33)
					&& (receiveBuffer.position() > 10)
					&& (receiveBuffer.get(10) == 0)) {
				// The eight setting bytes at indexes 2 to 9 are decoded by PropertyManager into
				// the speed value sent as arg2.
				ByteBuffer buffer = ByteBuffer.allocate(8);
				buffer.put(receiveBuffer.array(), 2, 8);
				clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_PRINT_SPEED, PropertyManager.getSpeed(buffer.array()), serviceManager.getPrinterObjectHashCode()).sendToTarget();
				
				currentProcess = BixolonPrinter.PROCESS_NONE;
				receiveBuffer.clear();
			}
			break;

		// Works in two phases. First the memory-switch read reply arrives: the current density is
		// stored so the rewrite keeps it, and FUNCTION1 is sent while the process stays the same.
		case BixolonPrinter.PROCESS_SET_PRINT_SPEED:
			if ((receiveBuffer.get(0) == 55)
					&& (receiveBuffer.get(1) == 33)
					&& (receiveBuffer.position() > 10)
					&& (receiveBuffer.get(10) == 0)) {
				ByteBuffer buffer = ByteBuffer.allocate(8);
				buffer.put(receiveBuffer.array(), 2, 8);
				serviceManager.setPrintDenstiy(PropertyManager.getDensity(buffer.array()));

				serviceManager.executeCommand(
						Command.MEMORY_SWITCH_SETTING_FUNCTION1, false);
				receiveBuffer.clear();
			} else if ((receiveBuffer.position() == 3)
					&& (receiveBuffer.get(0) == 55)
					&& (receiveBuffer.get(1) == 32)
					&& (receiveBuffer.get(2) == 0)) {
				// The fixed 9 assumes PropertyManager.getMemorySwitch returns nine bytes for this
				// call.
				ByteBuffer buffer = ByteBuffer.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION3.length + 9 + Command.MEMORY_SWITCH_SETTING_FUNCTION2.length);
				buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
				buffer.put(PropertyManager.getMemorySwitch(1, serviceManager.getPrintSpeed(), serviceManager.getPrintDensity()));
				buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
				serviceManager.executeCommand(buffer.array(), false);
				
				currentProcess = BixolonPrinter.PROCESS_NONE;
				receiveBuffer.clear();
			}
			break;

		case BixolonPrinter.PROCESS_GET_PRINT_DENSITY:
			if ((receiveBuffer.get(0) == 55)
					&& (receiveBuffer.get(1) == 33)
					&& (receiveBuffer.position() > 10)
					&& (receiveBuffer.get(10) == 0)) {
				currentProcess = BixolonPrinter.PROCESS_NONE;
				{
					ByteBuffer buffer = ByteBuffer.allocate(8);
					buffer.put(receiveBuffer.array(), 2, 8);
					// Decodes the same eight bytes as the speed query, but into the density value.
					clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_PRINT_DENSITY, PropertyManager.getDensity(buffer.array()), serviceManager.getPrinterObjectHashCode()).sendToTarget();
				}

				receiveBuffer.clear();
			}
			break;

		// Mirrors PROCESS_SET_PRINT_SPEED with speed and density swapped: the read phase stores
		// the current speed so that writing the new density keeps it.
		case BixolonPrinter.PROCESS_SET_PRINT_DENSITY:
			if ((receiveBuffer.get(0) == 55)
					&& (receiveBuffer.get(1) == 33)
					&& (receiveBuffer.position() > 10)
					&& (receiveBuffer.get(10) == 0)) {
				ByteBuffer buffer = ByteBuffer.allocate(8);
				buffer.put(receiveBuffer.array(), 2, 8);
				serviceManager.setPrintSpeed(PropertyManager.getSpeed(buffer.array()));

				serviceManager.executeCommand(Command.MEMORY_SWITCH_SETTING_FUNCTION1, false);
				receiveBuffer.clear();
			} else if ((receiveBuffer.get(0) == 55)
					&& (receiveBuffer.get(1) == 32)
					&& (receiveBuffer.get(2) == 0)) {
				ByteBuffer buffer = ByteBuffer.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION3.length + 9 + Command.MEMORY_SWITCH_SETTING_FUNCTION2.length);
				{
					buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
					buffer.put(PropertyManager.getMemorySwitch(1, serviceManager.getPrintSpeed(), serviceManager.getPrintDensity()));
					buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
				}
				serviceManager.executeCommand(buffer.array(), false);
				
				currentProcess = BixolonPrinter.PROCESS_NONE;
				receiveBuffer.clear();
			}
			break;

		case BixolonPrinter.PROCESS_GET_NV_IMAGE_KEY_CODES:
			// The reply starts with 55, 114, 64 and ends with a zero byte; key codes sit between
			// them.
			if ((receiveBuffer.position() >= 4) && (receiveBuffer.get(0) == 55)
					&& (receiveBuffer.get(1) == 114)
					&& (receiveBuffer.get(2) == 64)
					&& (receiveBuffer.get(receiveBuffer.position() - 1) == 0)) {
				currentProcess = BixolonPrinter.PROCESS_NONE;
				// One byte is sent back to the printer once the list reply is complete, before it
				// is parsed.
				serviceManager.executeCommand(new byte[] { 6 }, false);

				// each key code is sent as two ASCII digits
				List<Integer> list = new ArrayList<Integer>();
				// Pairs are read from index 3 until a zero or the end is reached. For example,
				// bytes '0','1','1','2',0 after the prefix give 1 and 12.
				for (int i = 3; (i < (receiveBuffer.position() - 1))
						&& (receiveBuffer.get(i) != 0); i += 2)
					list.add((receiveBuffer.get(i) - 48) * 10 + (receiveBuffer.get(i + 1) - 48));

				Message msg = this.clientHandler.obtainMessage(
						BixolonPrinter.MESSAGE_READ,
						BixolonPrinter.PROCESS_GET_NV_IMAGE_KEY_CODES, -1,
						serviceManager.getPrinterObjectHashCode());
				// When no codes were found the message goes out without a Bundle, so the client
				// must handle missing data.
				if (list.size() > 0) {
					int[] codePageList = new int[list.size()];
					for (int i = 0; i < codePageList.length; i++)
						codePageList[i] = list.get(i);

					// Codes reach the client sorted ascending, whatever order the printer sent.
					Arrays.sort(codePageList);
					Bundle bundle = new Bundle();
					bundle.putIntArray("nv_image_key_codes", codePageList);
					msg.setData(bundle); 
				}
				this.clientHandler.sendMessage(msg);
				
				receiveBuffer.clear();
			}
			break;

		case BixolonPrinter.PROCESS_DEFINE_NV_IMAGE:
			// Any chunk received ends the NV image exchange and is reported as a write completion;
			// its content is not examined.
			currentProcess = BixolonPrinter.PROCESS_NONE;
			this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_DEFINE_NV_IMAGE, -1, serviceManager.getPrinterObjectHashCode()).sendToTarget();
			break;

		case BixolonPrinter.PROCESS_REMOVE_NV_IMAGE:
			currentProcess = BixolonPrinter.PROCESS_NONE;
			this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_REMOVE_NV_IMAGE, -1, serviceManager.getPrinterObjectHashCode()).sendToTarget();
			break;

		case BixolonPrinter.PROCESS_CONNECTED:
			{
				String printerId = new String(receiveBuffer.array(), 0, receiveBuffer.position()).trim();
				// Because && binds tighter than ||, either a reply framed by 95 and a final zero
				// or text containing "300" is accepted as the identification.
				if ((receiveBuffer.get(0) == 95)
						&& (receiveBuffer.get(receiveBuffer.position() - 1) == 0)
						|| (printerId.indexOf("300") >= 0)) {
					// A model that serviceManager cannot match causes a disconnect, and the client
					// never receives STATE_CONNECTED.
					if (serviceManager.detectPrinterModel(printerId)) {
						clientHandler.obtainMessage(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTED, -1, serviceManager.getPrinterObjectHashCode()).sendToTarget();
					} else {
						serviceManager.disconnect();
					}

					this.currentProcess = BixolonPrinter.PROCESS_NONE;
					this.receiveBuffer.clear();
				}
			}
			break;

		case BixolonPrinter.PROCESS_GET_POWER_SAVING_MODE:
			// The reply is 95, a flag, a value and a zero at index 3. Requiring position > 3 makes
			// sure index 3 was received.
			if ((receiveBuffer.get(0) == 95)
					&& (receiveBuffer.position() > 3)
					&& (receiveBuffer.get(3) == 0)) {
				int result = 0;
				currentProcess = BixolonPrinter.PROCESS_NONE;
				// The value counts only when the flag byte is 1; otherwise 0 is reported. For
				// example, 95, 1, 0x3C, 0 reports 60.
				if (receiveBuffer.get(1) == 1)
					result = 0xff & receiveBuffer.get(2);

				this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_POWER_SAVING_MODE, result, serviceManager.getPrinterObjectHashCode()).sendToTarget();
				
				receiveBuffer.clear();
			}
			break;

		case BixolonPrinter.PROCESS_GET_BATTERY_VOLTAGE_STATUS:
			if (data.length == 1) {
				// Only bit 0x20 of the single reply byte is reported.
				int receiptStatus = ((data[0] & 0x20) == 0x20) ? (0x20) : (0);

				currentProcess = BixolonPrinter.PROCESS_NONE;
				this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_BATTERY_VOLTAGE_STATUS, receiptStatus, serviceManager.getPrinterObjectHashCode()).sendToTarget();
			}
			break;

		case BixolonPrinter.PROCESS_GET_BS_CODE_PAGE:
			if (receiveBuffer.get(0) == 55
					&& receiveBuffer.get(1) == 33
					&& receiveBuffer.position() > 10
					&& receiveBuffer.get(10) == 0) {
				currentProcess = BixolonPrinter.PROCESS_NONE;
				
				// The eight memory-switch bytes are turned into a code page name by
				// CodePageManager.
				String codePage = CodePageManager.getSingleByteCodePageName(Utility.copyOfRange(receiveBuffer.array(), 2, 10));
				Message msg = clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_BS_CODE_PAGE, -1, serviceManager.getPrinterObjectHashCode());
				{
					Bundle bundle = new Bundle();
					bundle.putString("code_page", codePage);
					msg.setData(bundle);
				}
				clientHandler.sendMessage(msg);
				
				receiveBuffer.clear();
			}
			break;

		// First of two steps: saves the current memory-switch bytes into codePageData, then
		// requests PROCESS_SET_BS_CODE_PAGE, whose acknowledgement triggers the write.
		case BixolonPrinter.PROCESS_SET_BS_CODE_PAGE_START:
			if ((receiveBuffer.get(0) == 55)
					&& (receiveBuffer.get(1) == 33)
					&& (receiveBuffer.position() > 10)
					&& (receiveBuffer.get(10) == 0)) {
				codePageData = Utility.copyOfRange(receiveBuffer.array(), 2, 10);
				currentProcess = BixolonPrinter.PROCESS_SET_BS_CODE_PAGE;
				serviceManager.executeCommand(currentProcess, 0);
				
				receiveBuffer.clear();
			}
			break;

		case BixolonPrinter.PROCESS_SET_BS_CODE_PAGE:
			if ((receiveBuffer.get(0) == 55)
					&& (receiveBuffer.get(1) == 32)
					&& (receiveBuffer.get(2) == 0)) {
				byte[] temp = CodePageManager.getCodePageCommand(serviceManager.getCodePage(), false);
				// The first byte of the code-page command is left out, so only its remaining bytes
				// go between the memory-switch commands.
				byte[] cmd = Utility.copyOfRange(temp, 1, temp.length);
				ByteBuffer buffer = ByteBuffer.allocate(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION3.length
						+ cmd.length 
						+ codePageData.length
						+ Command.BS_MEMORY_SWITCH_SETTING_FUNCTION2.length);
				{
					buffer.put(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION3);
					buffer.put(cmd);
					buffer.put(codePageData);
					buffer.put(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION2);
				}
				// The write ends the exchange. codePageData must be filled by the
				// PROCESS_SET_BS_CODE_PAGE_START case before this case runs.
				currentProcess = BixolonPrinter.PROCESS_NONE;
				serviceManager.executeCommand(buffer.array(), false);

				receiveBuffer.clear();
			}
			break;

		case BixolonPrinter.PROCESS_GET_BATTERY_STATUS:
			// Exactly four bytes 55, 69, value, 0 are required.
			if ((receiveBuffer.position() == 4) && (receiveBuffer.get(0) == 55) && (receiveBuffer.get(1) == 69) && (receiveBuffer.get(3) == 0)) {
				byte result = receiveBuffer.get(2); // result : [00 ~ ff h]
				currentProcess = BixolonPrinter.PROCESS_NONE;
				// The byte is widened with its sign, so values from 0x80 to 0xFF reach arg2 as
				// negative numbers; for example 0xFF arrives as -1.
				this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_BATTERY_STATUS, result, serviceManager.getPrinterObjectHashCode()).sendToTarget();

				receiveBuffer.clear();
			}
			break;
			
		case BixolonPrinter.PROCESS_GET_MSR_MODE:
			if ((receiveBuffer.get(0) == 55)
					&& ((receiveBuffer.get(1) & 0xFF) == 128)
					&& (receiveBuffer.position() > 3)
					&& (receiveBuffer.get(3) == 0)) {
				currentProcess = BixolonPrinter.PROCESS_NONE;
				this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_MSR_MODE, receiveBuffer.get(2), serviceManager.getPrinterObjectHashCode()).sendToTarget();
			
				receiveBuffer.clear();
			}
			break;

		case BixolonPrinter.PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE:
			// Exactly two bytes, low byte first. For example, 0x10, 0x02 gives 0x0210 = 528.
			if (receiveBuffer.position() == 2) {
				int result = 0xff & receiveBuffer.get(0);
				result |= (0xff & receiveBuffer.get(1)) << 8;
				currentProcess = BixolonPrinter.PROCESS_NONE;
				this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE, result, serviceManager.getPrinterObjectHashCode()).sendToTarget();
				
				receiveBuffer.clear();
			}
			break;
			
		case BixolonPrinter.PROCESS_SMART_CARD_POWER_DOWN:
		case BixolonPrinter.PROCESS_SMART_CARD_POWER_UP:
		case BixolonPrinter.PROCESS_SMART_CARD_EXCHANGE_APDU:
		case BixolonPrinter.PROCESS_SMART_CARD_CHANGE_MODE:
		case BixolonPrinter.PROCESS_SMART_CARD_STATUS:
		case BixolonPrinter.PROCESS_SMART_CARD_SELECT:
			if (DEBUG)
				Log.d(logTag, "SMART_CARD_RESPONSE_HEADER1: 2"
						+ ", SMART_CARD_RESPONSE_HEADER2: -128"
						+ ", SMART_CARD_RESPONSE_FOOTER: -1"
						+ "\nHeader: [" + receiveBuffer.get(0) + " ," + receiveBuffer.get(1) + "]"
						+ "\nFooter: " + receiveBuffer.get(receiveBuffer.position() - 1));
			
			// A smart-card frame is 2, -128, length, result code, payload, and a final -1, where
			// length counts the result byte plus the payload.
			if ((receiveBuffer.get(0) == 2) 
					&& (receiveBuffer.get(1) == -128) 
					&& (receiveBuffer.get(receiveBuffer.position() - 1) == -1)) {
				int length = receiveBuffer.get(2) & 0xFF;

				byte[] atrData = null;
				// The payload runs from index 4 for length - 1 bytes. For example, length 3 copies
				// indexes 4 and 5, and length 1 or 0 leaves it null.
				if (length > 1)
					atrData = Arrays.copyOfRange(receiveBuffer.array(), 4, 4 + (length - 1));

				int result = receiveBuffer.get(3) & 0xFF;

				// arg1 is the smart-card process that was pending and obj is the payload rather
				// than the printer hash code.
				clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, currentProcess, result, atrData).sendToTarget();
				
				if (BixolonPrinter.D)
					Log.d(logTag, "Data length: " + length + ", Response: " + result + ", ATR/APDU/STAT: " + Utility.toHexString(atrData));

				currentProcess = BixolonPrinter.PROCESS_NONE;
				receiveBuffer.clear();
			}

		default:
			break;
		}
	}

	/**
	 * This method return the current process which is assigned in the
	 * currentProcess member variable
	 * 
	 * @return currentProcess process which is assigned in the currentProcess
	 *         member variable
	 */
	final int getCurrentProcess() {
		return currentProcess;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case BixolonPrinter.MESSAGE_STATE_CHANGE:
			if (DEBUG)
				Log.d(logTag, "MESSAGE_STATE_CHANGE: " + msg.arg1);

			// On connection this handler's thread sleeps 100 ms, blocking its looper, before
			// identifying the printer.
			if (msg.arg1 == BixolonPrinter.STATE_CONNECTED) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// With RemoveModelCheck set, a fixed model name is registered and STATE_CONNECTED
				// is sent without asking the printer. Otherwise a model-ID request is sent under
				// PROCESS_CONNECTED, and that case in dispatchMessage finishes the handshake.
				if (BixolonPrinter.RemoveModelCheck)
				{
					serviceManager.detectPrinterModel("SRP-350plusIII");
					clientHandler.obtainMessage(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTED, -1, serviceManager.getPrinterObjectHashCode()).sendToTarget();
				} else {
					serviceManager.executeCommand(BixolonPrinter.PROCESS_CONNECTED, Command.PRINTER_ID_PRINTER_MODEL);
				}
			} else {
				// Other state changes are forwarded with the printer object hash code as obj.
				clientHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, serviceManager.getPrinterObjectHashCode()).sendToTarget();
			}
			break;

		case BixolonPrinter.MESSAGE_READ:
			// arg1 is the number of valid bytes and obj the read buffer, which may be longer than
			// arg1.
			if (msg.arg1 > 0) {
				byte[] readBuf = (byte[]) msg.obj;
				if (DEBUG) {
					String readMessage = new String(readBuf, 0, msg.arg1);
					Log.d(logTag, "[" + msg.arg1 + "] MESSAGE_READ: " + Utility.toHexString(Utility.copyOfRange(readBuf, 0, msg.arg1)) + "\nreadMessage: " + readMessage);
				}

				boolean isStatusHeader = false;
				// Same header test and status mapping as handleStatusHeader, done inline here.
				if ((msg.arg1 >= 4) && (readBuf[1] == 0) && (readBuf[3] == 0xF)) {
					isStatusHeader = true;
					byte[] curHeader = Utility.copyOfRange(readBuf, 0, 4);
					
					if (Arrays.equals(curHeader, lastHeader) == false) {
						lastHeader = curHeader;

						// status from receipt printer
						int receiptStatus = ((lastHeader[0] & 0x08) == 0x08) ? (0x08) : (0);
						receiptStatus |= ((lastHeader[0] & 0x20) == 0x20) ? (0x20)	: (0);
						receiptStatus |= ((lastHeader[0] & 0x40) == 0x40) ? (0x40) : (0);
						receiptStatus |= ((lastHeader[1] & 0x20) == 0x20) ? (0x02) : (0);
						receiptStatus |= ((lastHeader[1] & 0x40) == 0x40) ? (0x04) : (0);
						
						// status from cash drawer
						receiptStatus |= ((lastHeader[2] & 0x0C) == 0x0C) ? (0x0C) : (0);
						
						this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_AUTO_STATUS_BACK, receiptStatus, serviceManager.getPrinterObjectHashCode()).sendToTarget();
					}
				}

				// The four header bytes are removed before dispatching. A read that is only a
				// header dispatches nothing, so a pending process is not advanced by it.
				if (isStatusHeader) {
					if (msg.arg1 > 4)
						dispatchMessage(Utility.copyOfRange(readBuf, 4, msg.arg1));
				} else
					dispatchMessage(Utility.copyOfRange(readBuf, 0, msg.arg1));
			}
			break;

		case BixolonPrinter.MESSAGE_WRITE:
			// Only firmware-update completion is reported to the client here; other write notices
			// end with no action.
			if (currentProcess == BixolonPrinter.PROCESS_UPDATE_FIRMWARE) {
				this.currentProcess = BixolonPrinter.PROCESS_NONE;
				this.clientHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_UPDATE_FIRMWARE, -1, serviceManager.getPrinterObjectHashCode()).sendToTarget();
			}
			break;

		case BixolonPrinter.MESSAGE_DEVICE_NAME:
		{
			String deviceName = msg.getData().getString("device_name");
			// Built on this handler, but sendMessage on clientHandler makes clientHandler its
			// target.
			Message message = obtainMessage(BixolonPrinter.MESSAGE_DEVICE_NAME, serviceManager.getPrinterObjectHashCode());
			Bundle bundle = new Bundle();
			bundle.putString("device_name",	deviceName);
			message.setData(bundle);
			this.clientHandler.sendMessage(message);
		}
			break;

		case BixolonPrinter.MESSAGE_TOAST:
		{
			String toast = msg.getData().getString("toast");
			Message message = obtainMessage(BixolonPrinter.MESSAGE_TOAST, serviceManager.getPrinterObjectHashCode());
			Bundle bundle = new Bundle();
			bundle.putString("toast", toast);
			message.setData(bundle);
			this.clientHandler.sendMessage(message);
		}
			break;

		case BixolonPrinter.MESSAGE_LOG:
			if (DEBUG)
				Log.d(logTag, (String) msg.obj);
			break;

		case BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET:
		case BixolonPrinter.MESSAGE_USB_DEVICE_SET:
		case BixolonPrinter.MESSAGE_USB_SERIAL_SET:
		case BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET:
			// Forwarded with its original obj and without the printer hash code.
			this.clientHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
			break;
		}
	}

	/**
	 * This method assigns the current process and clears the receive buffer
	 * 
	 * @param process
	 *            value to be assigned the current process
	 */
	final void setCurrentProcess(int process) {
		// Clearing the buffer keeps bytes left from an earlier reply from being matched against
		// the new process's reply format.
		this.currentProcess = process;
		this.receiveBuffer.clear();
	}
}
