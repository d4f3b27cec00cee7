/*
 * Turns high-level printer requests into byte commands written through a ConnectivityManager, and
 * forwards discovery and connection calls to it. A PrinterHandler shares the connection and holds
 * a "current process" that marks what a pending write is for; most query branches set it before
 * writing, and that order must be kept. detectPrinterModel stores a numeric model code, which
 * later picks the model-specific behaviour: print width, bitmap mode, drawer command and which
 * font and code page commands are sent. Code page, print speed and print density are cached here.
 * disconnect clears the code page, and shutDown drops both collaborators, after which the instance
 * cannot be used.
 */
package com.bixolon.printer.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.connectivity.ConnectivityManager;
import com.bixolon.printer.print.BitmapManager;
import com.bixolon.printer.utility.Command;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public final class ServiceManager {

	/**
	 * Log tag used by every debug message in this class.
	 */
	public static final String TAG = "ServiceManager";

	/**
	 * Gates every Log.d call below, so debug output follows the shared flag D.
	 */
	public static final boolean D = BixolonPrinter.D;

	/**
	 * Holds one of the MODEL_CODE_* values, or 0 until detectPrinterModel finds a match, because
	 * no model code is 0.
	 */
	private int printerModel;

	/**
	 * Cached level from the last PROCESS_SET_PRINT_SPEED request or setPrintSpeed call, read back
	 * through getPrintSpeed.
	 */
	private int printSpeed;

	/**
	 * Cached level from the last PROCESS_SET_PRINT_DENSITY request or setPrintDenstiy call, read
	 * back through getPrintDensity.
	 */
	private int printDensity;

	/**
	 * -1 means no code page is known; it is restored to -1 on every disconnect.
	 */
	private int codePage = -1;

	private Context context;

	private Handler handler;

	/**
	 * Sent as the message object with the handler messages built here, so a receiver can match the
	 * message to this instance.
	 */
	private final int objectHashCode;

	/**
	 * Carries every byte written and every connect or discovery call; it is null after shutDown.
	 */
	private ConnectivityManager connectivityManager;

	/** Printer Series, Model */
	private static final String MODEL_SPP_100II = "SPP-100II";
	private static final String MODEL_SPP_R210 = "SPP-R210";
	private static final String MODEL_SPP_R220 = "SPP-R220";
	private static final String MODEL_SPP_R200II = "SPP-R200II";
	private static final String MODEL_SPP_R200III = "SPP-R200III";
	private static final String MODEL_SPP_R300 = "SPP-R300";
	private static final String MODEL_SPP_R310 = "SPP-R310";
	private static final String MODEL_SPP_R318 = "SPP-R318";
	private static final String MODEL_SRP_S300 = "SRP-S300";
	private static final String MODEL_SRP_Q300 = "SRP-Q300";
	private static final String MODEL_SRP_Q302 = "SRP-Q302";
	/**
	 * Receives the current process before a command is written, and is reset on disconnect.
	 */
	PrinterHandler printerHandler;

	/**
	 * Asset folder whose entries decide whether the double-byte font command is sent.
	 */
	private static String RX_FOLDER_NAME = "rx";
	private static String NEC_NAME = "nec";
	private static String ST_NAME = "st";
	/**
	 * Per-model print widths chosen by getMaxWidth; WIDTH_384 is also the default for any other
	 * model.
	 */
	private static int WIDTH_384 = 384;
	private static int WIDTH_512 = 512;
	private static int WIDTH_576 = 576;
	private static int WIDTH_604 = 604;
	private static int WIDTH_832 = 832;
	private static int WIDTH_400 = 400;

	/**
	 * The codes only need to be distinct from one another and from 0, because switches on
	 * printerModel use them as case labels.
	 */
	private static final int MODEL_CODE_SPP_100II = 1002;
	private static final int MODEL_CODE_SPP_R200III = 2002;
	private static final int MODEL_CODE_SPP_R200II = 2003;
	private static final int MODEL_CODE_SPP_R300 = 300;
	private static final int MODEL_CODE_SPP_R310 = 310;
	private static final int MODEL_CODE_SPP_R318 = 318;
	private static final int MODEL_CODE_SRP_S300 = 83300;
	private static final int MODEL_CODE_SRP_Q300 = 81300;
	private static final int MODEL_CODE_SRP_Q302 = 81302;

	/** Printer Series, Model */
	private static final String MODEL_SPP_R400 = "SPP-R400";
	private static final String MODEL_SPP_R410 = "SPP-R410";
	private static final String MODEL_STP_103II = "STP-103II";
	private static final String MODEL_SRP_150 = "SRP-150";
	private static final String MODEL_SRP_F310 = "SRP-F310";
	private static final String MODEL_SRP_F312 = "SRP-F312";
	private static final String MODEL_SRP_F310II = "SRP-F310II";
	private static final String MODEL_SRP_F312II = "SRP-F312II";
	private static final String MODEL_SRP_F313II = "SRP-F313II";
	private static final String MODEL_SRP_330 = "SRP-330";
	private static final String MODEL_SRP_330II = "SRP-330II";
	private static final String MODEL_SRP_332II = "SRP-332II";
	private static final String MODEL_SRP_340II = "SRP-340II";
	private static final String MODEL_SRP_342II = "SRP-342II";
	private static final String MODEL_SRP_350II = "SRP-350II";
	private static final String MODEL_SRP_352II = "SRP-352II";
	private static final String MODEL_SRP_350III = "SRP-350III";
	private static final String MODEL_SRP_352III = "SRP-352III";
	private static final String MODEL_SRP_350PLUSII = "SRP-350plusII";
	private static final String MODEL_SRP_352PLUSII = "SRP-352plusII";
	private static final String MODEL_SRP_350PLUSIII = "SRP-350plusIII";
	private static final String MODEL_SRP_352PLUSIII = "SRP-352plusIII";
	private static final String MODEL_SRP_275 = "SRP-275";
	private static final String MODEL_SRP_350IIOBE = "SRP-350IIOBE";
	private static final String MODEL_SRP_380 = "SRP-380";
	private static final String MODEL_SRP_382 = "SRP-382";

	/**
	 * Second group of model codes, used the same way as the group above.
	 */
	private static final int MODEL_CODE_SPP_R210 = 210;
	private static final int MODEL_CODE_SPP_R220 = 220;
	private static final int MODEL_CODE_SRP_350III = 3503;
	private static final int MODEL_CODE_SRP_352III = 3523;
	private static final int MODEL_CODE_SPP_R400 = 400;
	private static final int MODEL_CODE_SPP_R410 = 410;
	private static final int MODEL_CODE_STP_103II = 1032;
	private static final int MODEL_CODE_SRP_150 = 150;
	private static final int MODEL_CODE_SRP_330 = 330;
	private static final int MODEL_CODE_SRP_F310 = 70310;
	private static final int MODEL_CODE_SRP_F312 = 70312;
	private static final int MODEL_CODE_SRP_F310II = 703102;
	private static final int MODEL_CODE_SRP_F312II = 703122;
	private static final int MODEL_CODE_SRP_F313II = 703132;
	private static final int MODEL_CODE_SRP_330II = 3302;
	private static final int MODEL_CODE_SRP_332II = 3322;
	private static final int MODEL_CODE_SRP_340II = 3402;
	private static final int MODEL_CODE_SRP_342II = 3422;
	private static final int MODEL_CODE_SRP_350II = 3502;
	private static final int MODEL_CODE_SRP_350IIOBE = 35025;
	private static final int MODEL_CODE_SRP_352II = 3522;
	private static final int MODEL_CODE_SRP_350PLUSII = 350432;
	private static final int MODEL_CODE_SRP_352PLUSII = 352432;
	private static final int MODEL_CODE_SRP_350PLUSIII = 350433;
	private static final int MODEL_CODE_SRP_352PLUSIII = 352433;
	private static final int MODEL_CODE_SRP_275 = 275;
	private static final int MODEL_CODE_SRP_380 = 380;
	private static final int MODEL_CODE_SRP_382 = 382;

	/**
	 * hashCode is stored for outgoing messages, and looper, when not null, is passed on to the
	 * PrinterHandler.
	 */
	public ServiceManager(int hashCode, Context context, Handler handler,
			Looper looper) {
		super();
		this.context = context;
		this.handler = handler;
		this.objectHashCode = hashCode;
		// A null looper selects the PrinterHandler constructor without one.
		if (looper == null)
			this.printerHandler = new PrinterHandler(this, this.context,
					this.handler);
		else
			this.printerHandler = new PrinterHandler(this, this.context,
					this.handler, looper);
		// Built after printerHandler because it is given that handler, so the two must be created
		// in this order.
		this.connectivityManager = new ConnectivityManager(this.context,
				this.printerHandler);
	}

	/**
	 * Tests modelName against each model string in turn with case-sensitive indexOf, so the first
	 * contained string wins and its code goes into printerModel. It returns false when nothing
	 * matches, and printerModel then keeps its previous value. modelName must not be null. For
	 * some models the choice between the older and newer code depends on the length of the whole
	 * modelName, so any text around the model string counts toward that length.
	 */
	final boolean detectPrinterModel(String modelName) {
		boolean exists = true;
		// A name containing MODEL_SPP_R200II's 10 characters becomes the R200III code when the
		// whole string is 12 or more characters long, and the R200II code otherwise.
		if (modelName.indexOf(MODEL_SPP_R200II) >= 0) {
			if (modelName.length() >= 12) {
				printerModel = MODEL_CODE_SPP_R200III;
				if (D)
					Log.d(TAG, MODEL_SPP_R200III);
			} else {
				printerModel = MODEL_CODE_SPP_R200II;
				if (D)
					Log.d(TAG, MODEL_SPP_R200II);
			}
		} else if (modelName.indexOf(MODEL_SPP_R300) >= 0) {
			printerModel = MODEL_CODE_SPP_R300;
			if (D)
				Log.d(TAG, MODEL_SPP_R300);
		} else if (modelName.indexOf(MODEL_SPP_R310) >= 0) {
			printerModel = MODEL_CODE_SPP_R310;
			if (D)
				Log.d(TAG, MODEL_SPP_R310);
		} else if (modelName.indexOf(MODEL_SPP_R318) >= 0) {
			printerModel = MODEL_CODE_SPP_R318;
			if (D)
				Log.d(TAG, MODEL_SPP_R318);
		} else if (modelName.indexOf(MODEL_SPP_R400) >= 0) {
			printerModel = MODEL_CODE_SPP_R400;
			if (D)
				Log.d(TAG, MODEL_SPP_R400);
		} else if (modelName.indexOf(MODEL_SPP_R410) >= 0) {
			printerModel = MODEL_CODE_SPP_R410;
			if (D)
				Log.d(TAG, MODEL_SPP_R410);
		} else if (modelName.indexOf(MODEL_SPP_R210) >= 0) {
			printerModel = MODEL_CODE_SPP_R210;
			if (D)
				Log.d(TAG, MODEL_SPP_R210);
		} else if (modelName.indexOf(MODEL_SPP_R220) >= 0) {
			printerModel = MODEL_CODE_SPP_R220;
			if (D)
				Log.d(TAG, MODEL_SPP_R220);
		} else if (modelName.indexOf(MODEL_SRP_350IIOBE) >= 0) {
			// This branch comes before the MODEL_SRP_350II test because any name containing the
			// OBE string also contains the plain 350II string and would otherwise match that
			// branch first.
			printerModel = MODEL_CODE_SRP_350IIOBE;
			if (D)
				Log.d(TAG, MODEL_SRP_350IIOBE);
		} else if (modelName.indexOf(MODEL_SRP_350II) >= 0) {
			// MODEL_SRP_350II is 9 characters long, so a whole name of 11 or more characters picks
			// the III code, and a name of 9 or 10 characters picks the II code.
			if (modelName.length() >= 11) {
				printerModel = MODEL_CODE_SRP_350III;
				if (D)
					Log.d(TAG, MODEL_SRP_350III);
			} else {
				printerModel = MODEL_CODE_SRP_350II;
				if (D)
					Log.d(TAG, MODEL_SRP_350II);
			}
		} else if (modelName.indexOf(MODEL_SRP_352II) >= 0) {
			if (modelName.length() >= 11) {
				printerModel = MODEL_CODE_SRP_352III;
				if (D)
					Log.d(TAG, MODEL_SRP_352III);
			} else {
				printerModel = MODEL_CODE_SRP_352II;
				if (D)
					Log.d(TAG, MODEL_SRP_352II);
			}
		} else if (modelName.indexOf(MODEL_SRP_350PLUSII) >= 0) {
			if (modelName.length() >= 15) {
				printerModel = MODEL_CODE_SRP_350PLUSIII;
				if (D)
					Log.d(TAG, MODEL_SRP_350PLUSIII);
			} else {
				printerModel = MODEL_CODE_SRP_350PLUSII;
				if (D)
					Log.d(TAG, MODEL_SRP_350PLUSII);
			}
		} else if (modelName.indexOf(MODEL_SRP_352PLUSII) >= 0) {
			if (modelName.length() >= 15) {
				printerModel = MODEL_CODE_SRP_352PLUSIII;
				if (D)
					Log.d(TAG, MODEL_SRP_352PLUSIII);
			} else {
				printerModel = MODEL_CODE_SRP_352PLUSII;
				if (D)
					Log.d(TAG, MODEL_SRP_352PLUSII);
			}
		} else if (modelName.indexOf(MODEL_SRP_F310) >= 0) {
			if (modelName.length() >= 10) {
				printerModel = MODEL_CODE_SRP_F310II;
				if (D)
					Log.d(TAG, MODEL_SRP_F310II);
			} else {
				printerModel = MODEL_CODE_SRP_F310;
				if (D)
					Log.d(TAG, MODEL_SRP_F310);
			}
		} else if (modelName.indexOf(MODEL_SRP_F312) >= 0) {
			if (modelName.length() >= 10) {
				printerModel = MODEL_CODE_SRP_F312II;
				if (D)
					Log.d(TAG, MODEL_SRP_F312II);
			} else {
				printerModel = MODEL_CODE_SRP_F312;
				if (D)
					Log.d(TAG, MODEL_SRP_F312);
			}
		} else if (modelName.indexOf(MODEL_SRP_F313II) >= 0) {
			printerModel = MODEL_CODE_SRP_F313II;
			if (D)
				Log.d(TAG, MODEL_SRP_F313II);
		} else if (modelName.indexOf(MODEL_SRP_330) >= 0) {
			// MODEL_SRP_330 is 7 characters long, so a name of 9 or more characters, such as one
			// that also contains the 330II string, maps to the 330II code.
			if (modelName.length() >= 9) {
				printerModel = MODEL_CODE_SRP_330II;
				if (D)
					Log.d(TAG, MODEL_SRP_330II);
			} else {
				printerModel = MODEL_CODE_SRP_330;
				if (D)
					Log.d(TAG, MODEL_SRP_330);
			}
		} else if (modelName.indexOf(MODEL_SRP_332II) >= 0) {
			printerModel = MODEL_CODE_SRP_332II;
			if (D)
				Log.d(TAG, MODEL_SRP_332II);
		} else if (modelName.indexOf(MODEL_SRP_340II) >= 0) {
			printerModel = MODEL_CODE_SRP_340II;
			if (D)
				Log.d(TAG, MODEL_SRP_340II);
		} else if (modelName.indexOf(MODEL_SRP_342II) >= 0) {
			printerModel = MODEL_CODE_SRP_342II;
			if (D)
				Log.d(TAG, MODEL_SRP_342II);
		} else if (modelName.indexOf(MODEL_SPP_100II) >= 0) {
			printerModel = MODEL_CODE_SPP_100II;
			if (D)
				Log.d(TAG, MODEL_SPP_100II);
		} else if (modelName.indexOf(MODEL_SRP_275) >= 0) {
			printerModel = MODEL_CODE_SRP_275;
			if (D)
				Log.d(TAG, MODEL_SRP_275);
		} else if (modelName.indexOf(MODEL_SRP_150) >= 0) {
			printerModel = MODEL_CODE_SRP_150;
			if (D)
				Log.d(TAG, MODEL_SRP_150);
		} else if (modelName.indexOf(MODEL_STP_103II) >= 0) {
			printerModel = MODEL_CODE_STP_103II;
			if (D)
				Log.d(TAG, MODEL_STP_103II);
		} else if (modelName.indexOf(MODEL_SRP_380) >= 0) {
			printerModel = MODEL_CODE_SRP_380;
			if (D)
				Log.d(TAG, MODEL_SRP_380);
		} else if (modelName.indexOf(MODEL_SRP_382) >= 0) {
			printerModel = MODEL_CODE_SRP_382;
			if (D)
				Log.d(TAG, MODEL_SRP_382);
		} else if (modelName.indexOf(MODEL_SRP_S300) >= 0) {
			printerModel = MODEL_CODE_SRP_S300;
			if (D)
				Log.d(TAG, MODEL_SRP_S300);
		} else if (modelName.indexOf(MODEL_SRP_Q300) >= 0) {
			printerModel = MODEL_CODE_SRP_Q300;
			if (D)
				Log.d(TAG, MODEL_SRP_Q300);
		} else if (modelName.indexOf(MODEL_SRP_Q302) >= 0) {
			printerModel = MODEL_CODE_SRP_Q302;
			if (D)
				Log.d(TAG, MODEL_SRP_Q302);
		} else
			exists = false;

		// True only when one of the branches above assigned printerModel.
		return exists;
	}

	/**
	 * Each connect variant only forwards to the connectivity manager; the timeout variant also
	 * arms a one-shot timer.
	 */
	public final void connect() {
		this.connectivityManager.connect();
	}

	public final void connect(UsbDevice device) {
		this.connectivityManager.connect(device);
	}

	public final void connect(String address, int command16Timeout,
			final int timeoutMilliseconds) {
		this.connectivityManager.connect(address, command16Timeout,
				timeoutMilliseconds);
		// The timer is a daemon, so it never keeps the process alive, and it fires once. A timeout
		// of zero or less schedules nothing. The task keeps this connect's handler, as shutDown
		// clears the field.
		final PrinterHandler printerHandler = this.printerHandler;
		// The timeout is counted from the moment the connect call returns.
		if (timeoutMilliseconds > 0)
			new Timer(true).schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer's background thread, not on the handler's looper, so it
					// reads the current process from a different thread.
					int currentProcess = printerHandler.getCurrentProcess();

					if (D)
						Log.d(TAG,
								"TimerTask.run() -> PrinterHandler.currentProcess: "
										+ currentProcess);

					// still waiting on the connection when the timeout fires
					if (currentProcess == BixolonPrinter.PROCESS_CONNECTED)
						ServiceManager.this.disconnect();
				}
			}, timeoutMilliseconds);
	}

	public final void connect(String address, boolean secure) {
		this.connectivityManager.connect(address, secure);
	}

	public final void connectUsb(String serial) {
		this.connectivityManager.connectUsb(serial);
	}

	/**
	 * Clears the cached code page and the handler state before the link is closed.
	 */
	public final void disconnect() {
		codePage = -1;
		this.printerHandler.reset();
		this.connectivityManager.disconnect();
	}

	/**
	 * Dispatches on currentProcess and builds any parameterised command from index. For a query,
	 * the current process is set before the write, so the handler already knows what the pending
	 * command is for. A currentProcess with no case writes nothing.
	 */
	public final void executeCommand(int currentProcess, int index) {
		switch (currentProcess) {
		case BixolonPrinter.PROCESS_GET_PRINTER_ID:
			// The allocated buffer is only a default: each matching index replaces it with a wrap
			// of the stored command, so array() returns that command's own array.
			ByteBuffer printerIdCmd = ByteBuffer
					.allocate(Command.PRINTER_ID_MODEL_ID.length);

			switch (index) {
			case BixolonPrinter.PRINTER_ID_MODEL_ID:
				printerIdCmd = ByteBuffer.wrap(Command.PRINTER_ID_MODEL_ID);
				break;
			case BixolonPrinter.PRINTER_ID_TYPE_ID:
				printerIdCmd = ByteBuffer.wrap(Command.PRINTER_ID_TYPE_ID);
				break;
			case BixolonPrinter.PRINTER_ID_FEATURE_ID:
				printerIdCmd = ByteBuffer.wrap(Command.PRINTER_ID_FEATURE_ID);
				break;
			case BixolonPrinter.PRINTER_ID_FIRMWARE_VERSION:
				printerIdCmd = ByteBuffer
						.wrap(Command.PRINTER_ID_FIRMWARE_VERSION);
				break;
			case BixolonPrinter.PRINTER_ID_MANUFACTURER:
				printerIdCmd = ByteBuffer.wrap(Command.PRINTER_ID_MANUFACTURER);
				break;
			case BixolonPrinter.PRINTER_ID_PRINTER_MODEL:
				printerIdCmd = ByteBuffer
						.wrap(Command.PRINTER_ID_PRINTER_MODEL);
				break;
			case BixolonPrinter.PRINTER_ID_PRODUCT_SERIAL:
				printerIdCmd = ByteBuffer
						.wrap(Command.PRINTER_ID_PRODUCT_SERIAL);
				break;
			case BixolonPrinter.PRINTER_ID_CODE_PAGE:
				printerIdCmd = ByteBuffer.wrap(Command.PRINTER_ID_CODE_PAGE);
				break;
			}

			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(printerIdCmd.array());
			break;

		case BixolonPrinter.PROCESS_SET_SINGLE_BYTE_FONT:
			// index is stored as the code page even when it is above 47, but only values up to 47
			// are sent. For example, index 16 writes CHARACTER_CODE_PAGE followed by the single
			// byte 0x10.
			codePage = index;
			if (codePage <= 47) {
				ByteBuffer codePageCmd = ByteBuffer
						.allocate(Command.CHARACTER_CODE_PAGE.length + 1);
				codePageCmd.put(Command.CHARACTER_CODE_PAGE);
				codePageCmd.put((byte) codePage);
				this.connectivityManager.write(codePageCmd.array());
			}
			break;

		case BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT:
			// Only the listed models can send the command. Every other model, and a listed model
			// whose asset folder is empty or cannot be listed, gets a MESSAGE_WRITE reply with
			// arg2 -1 instead.
			switch (printerModel) {
			case MODEL_CODE_SRP_330:
			case MODEL_CODE_SPP_100II:
			case MODEL_CODE_STP_103II:
			case MODEL_CODE_SRP_350II:
			case MODEL_CODE_SRP_350IIOBE:
			case MODEL_CODE_SRP_F310:
			case MODEL_CODE_SRP_F312:
			case MODEL_CODE_SRP_350PLUSII:
			case MODEL_CODE_SRP_352PLUSII: {
				AssetManager assets = context.getAssets();
				try {
					// only supported when firmware assets are bundled
					if (assets.list(RX_FOLDER_NAME).length > 0) {
						this.codePage = index;
						this.printerHandler.setCurrentProcess(currentProcess);
						this.connectivityManager
								.write(Command.MEMORY_SWITCH_SETTING_FUNCTION1);
						// This break leaves the inner switch, so the reply below is skipped and a
						// real write is in progress.
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT, -1,
						getPrinterObjectHashCode())
						.sendToTarget();
				break;
			}
			default:
				handler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT, -1,
						getPrinterObjectHashCode())
						.sendToTarget();
				break;
			}
			break;

		case BixolonPrinter.PROCESS_GET_DOUBLE_BYTE_FONT:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(Command.PRINTER_ID_CODE_PAGE);
			break;

		// Each status query sends one fixed command, and the current process tells the handler
		// which reply to expect.
		case BixolonPrinter.PROCESS_GET_STATUS1:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(Command.REAL_TIME_OFF_LINE_STATUS);
			break;

		case BixolonPrinter.PROCESS_GET_STATUS2:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager
					.write(Command.REAL_TIME_PAPER_ROLL_SENSOR_STATUS);
			break;

		// These three processes share one command, so only the current process set here tells
		// their replies apart.
		case BixolonPrinter.PROCESS_GET_TPH_THEMISTOR_STATUS:
		case BixolonPrinter.PROCESS_GET_POWER_MODE:
		case BixolonPrinter.PROCESS_GET_BATTERY_VOLTAGE_STATUS:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager
					.write(Command.REAL_TIME_TPH_POWER_STATUS);
			break;

		case BixolonPrinter.PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager
					.write(Command.REAL_TIME_RECEIVE_BUFFER_DATA_SIZE);
			break;

		case BixolonPrinter.PROCESS_GET_BATTERY_STATUS:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(Command.BATTERY_STATUS);
			break;

		case BixolonPrinter.PROCESS_GET_NV_IMAGE_KEY_CODES:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(Command.NV_IMAGE_KEY_CODE_LIST);
			break;

		case BixolonPrinter.PROCESS_SET_PRINT_SPEED:
			ByteBuffer printSpeedCmd = ByteBuffer
					.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION4.length + 1);
			printSpeedCmd.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
			printSpeedCmd.put((byte) 1);
			// The requested speed is kept only in this field; the bytes written are the same as in
			// the GET branch below, with parameter 1.
			this.printSpeed = index;
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(printSpeedCmd.array());
			break;

		case BixolonPrinter.PROCESS_SET_PRINT_DENSITY:
			ByteBuffer density = ByteBuffer
					.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION4.length + 1);
			density.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
			density.put((byte) 1);
			// The density level is handled the same way as the speed: it goes into the field, and
			// the write is the shared memory switch command.
			this.printDensity = index;
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(density.array());
			break;

		case BixolonPrinter.PROCESS_GET_PRINT_SPEED:
		case BixolonPrinter.PROCESS_GET_PRINT_DENSITY:
			ByteBuffer memorySwitchCmd = ByteBuffer
					.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION4.length + 1);
			memorySwitchCmd.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
			memorySwitchCmd.put((byte) 1);
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(memorySwitchCmd.array());
			break;

		case BixolonPrinter.PROCESS_GET_MSR_MODE:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(Command.MSR_SETTING_VALUE);
			break;
		case BixolonPrinter.PROCESS_GET_BS_CODE_PAGE:
			// Only MODEL_CODE_SRP_275 is queried; for any other model nothing is written and the
			// current process is left unchanged.
			if (printerModel == MODEL_CODE_SRP_275) {
				this.printerHandler.setCurrentProcess(currentProcess);
				this.connectivityManager
						.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION4_2);
			}
			break;
		case BixolonPrinter.PROCESS_GET_POWER_SAVING_MODE:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager
					.write(Command.GET_POWER_SAVING_TIME_STATUS);
			break;
		case BixolonPrinter.PROCESS_SET_BS_CODE_PAGE_START:
			if (printerModel == MODEL_CODE_SRP_275) {
				// The target code page is stored before the first step is written.
				// PROCESS_SET_BS_CODE_PAGE below writes its command with no model check.
				this.codePage = index;
				this.printerHandler.setCurrentProcess(currentProcess);
				this.connectivityManager
						.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION4_8);
			}
			break;

		case BixolonPrinter.PROCESS_SET_BS_CODE_PAGE:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager
					.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION1);
			break;
		case BixolonPrinter.PROCESS_KICK_OUT_CASH_DRAWER: {
			// parameter byte of the real-time drawer command; 0 selects the
			// ordinary drawer command
			int realtimeParameter = 1;

			// MODEL_CODE_STP_103II keeps the initial 1, the four models listed here use 56, and
			// every other model falls back to 0.
			switch (printerModel) {
			case MODEL_CODE_SRP_150:
			case MODEL_CODE_SRP_350II:
			case MODEL_CODE_SRP_F310:
			case MODEL_CODE_SRP_F312:
				realtimeParameter = 56;
				break;
			case MODEL_CODE_STP_103II:
				break;
			default:
				realtimeParameter = 0;
				break;
			}

			if (realtimeParameter == 0) {
				ByteBuffer drawerCmd = ByteBuffer
						.allocate(Command.DRAWER_CONNECTOR_PIN2.length + 1);
				// An index of 0 selects pin 2, and any other value selects pin 5. Both buffers are
				// sized from the pin 2 arrays, so each pin 5 array must be no longer than its pin
				// 2 counterpart, or put throws BufferOverflowException.
				if (index == 0)
					drawerCmd.put(Command.DRAWER_CONNECTOR_PIN2);
				else
					drawerCmd.put(Command.DRAWER_CONNECTOR_PIN5);
				drawerCmd.put((byte) 0);
				this.connectivityManager.write(drawerCmd.array());
			}
			else {
				// For MODEL_CODE_SRP_150 with index 3, this writes DRAWER_CONNECTOR_PIN5_REALTIME
				// followed by the byte 56.
				ByteBuffer drawerCmd = ByteBuffer
						.allocate(Command.DRAWER_CONNECTOR_PIN2_REALTIME.length + 1);
				if (index == 0)
					drawerCmd.put(Command.DRAWER_CONNECTOR_PIN2_REALTIME);
				else
					drawerCmd.put(Command.DRAWER_CONNECTOR_PIN5_REALTIME);
				drawerCmd.put((byte) realtimeParameter);
				this.connectivityManager.write(drawerCmd.array());
			}
		}
			break;
		}
	}

	/**
	 * Writes caller-supplied bytes for the listed processes, setting the current process first.
	 * Any other process is ignored.
	 */
	public final void executeCommand(int currentProcess, byte[] data) {
		switch (currentProcess) {
		case BixolonPrinter.PROCESS_EXECUTE_DIRECT_IO:
		case BixolonPrinter.PROCESS_SMART_CARD_POWER_DOWN:
		case BixolonPrinter.PROCESS_SMART_CARD_POWER_UP:
		case BixolonPrinter.PROCESS_SMART_CARD_EXCHANGE_APDU:
		case BixolonPrinter.PROCESS_SMART_CARD_CHANGE_MODE:
		case BixolonPrinter.PROCESS_SMART_CARD_STATUS:
		case BixolonPrinter.PROCESS_SMART_CARD_SELECT:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(data);
			break;

		// The PRINTER_ID_MANUFACTURER request goes out right after the payload, the same pattern
		// executeCommand(byte[], boolean) uses when a return value is wanted.
		case BixolonPrinter.PROCESS_DEFINE_NV_IMAGE:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(data);
			this.connectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
			break;

		case BixolonPrinter.PROCESS_REMOVE_NV_IMAGE:
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(data);
			this.connectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
			break;

		case BixolonPrinter.PROCESS_UPDATE_FIRMWARE: {
			// data holds a file path decoded with the platform default charset, not firmware
			// bytes.
			String sStrFilePath = new String(data);

			// Only the suffix is checked, with no dot, so any path ending in those three letters
			// passes. Any other path writes nothing and sends no message.
			if (sStrFilePath.endsWith("bin") || sStrFilePath.endsWith("fls")) {
				File firmware = new File(sStrFilePath);
				InputStream input;
				try {
					// A missing file is reported as MESSAGE_ERROR_INVALID_ARGUMENT carrying this
					// instance's hash code.
					input = new FileInputStream(firmware);
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
					handler.obtainMessage(BixolonPrinter.MESSAGE_ERROR_INVALID_ARGUMENT,
							getPrinterObjectHashCode())
							.sendToTarget();
					break;
				}

				try {
					// The whole file is sized with available() and read into one array. An
					// IOException here is only printed, so no process is set and no message is
					// sent.
					int size = input.available();
					byte[] bin = new byte[size];
					input.read(bin);
					this.connectivityManager.write(bin);
					// Unlike the other branches, the current process is set after the write.
					this.printerHandler.setCurrentProcess(BixolonPrinter.PROCESS_UPDATE_FIRMWARE);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {

					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
			break;

		case BixolonPrinter.PROCESS_CONNECTED: {
			this.printerHandler.setCurrentProcess(currentProcess);
			this.connectivityManager.write(data);
			break;
		}
		}
	}

	/**
	 * A null data writes nothing.
	 */
	public final void executeCommand(byte[] data, boolean returnValue) {
		if (data != null) {
			// Sending the initialisation command first clears the current process to PROCESS_NONE.
			if (Arrays.equals(data, Command.INITIALIZATION)) {
				this.printerHandler.setCurrentProcess(BixolonPrinter.PROCESS_NONE);
			}

			this.connectivityManager.write(data);

			// The current process becomes PROCESS_RESPONSE before the manufacturer request is
			// written after the data.
			if (returnValue) {
				this.printerHandler.setCurrentProcess(BixolonPrinter.PROCESS_RESPONSE);
				this.connectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
			}
		}
	}

	public final void findBluetoothPrinters() {
		this.connectivityManager.findBluetoothPrinters();
	}

	public final void findNetworkPrinters(int timeout) {
		this.connectivityManager.findNetworkPrinters(timeout);
	}

	public final void findUsbPrinters() {
		this.connectivityManager.findUsbPrinters();
	}

	public final void findUsbPrintersBySerial() {
		this.connectivityManager.findUsbPrintersBySerial();
	}

	/**
	 * MODEL_CODE_SRP_275 uses the 8-dot mode, and every other model, including an undetected one,
	 * uses the 24-dot mode.
	 */
	public final int getBitmapMode() {
		return (this.printerModel == MODEL_CODE_SRP_275) ? BitmapManager.MODE_ESC_8DOT : BitmapManager.MODE_ESC_24DOT;
	}

	/**
	 * Returns -1 when no code page has been set since construction or the last disconnect.
	 */
	public final int getCodePage() {
		if (D)
			Log.d(TAG, "getCodePage(): " + codePage);

		return codePage;
	}

	public final String getMacAddress() {
		return this.connectivityManager.getMacAddress();
	}

	/**
	 * Any model not listed, including printerModel 0 before detection, keeps the default of 384.
	 * For example, MODEL_CODE_SRP_F313II gives 604.
	 */
	public final int getMaxWidth() {
		int maxWidth = WIDTH_384;

		switch (getPrinterModel()) {
		case MODEL_CODE_SRP_F310II:
		case MODEL_CODE_SRP_330:
		case MODEL_CODE_SRP_330II:
		case MODEL_CODE_SRP_332II:
		case MODEL_CODE_SRP_340II:
		case MODEL_CODE_SRP_350II:
		case MODEL_CODE_SRP_350III:
		case MODEL_CODE_SRP_350IIOBE:
		case MODEL_CODE_SRP_380:
		case MODEL_CODE_SRP_F310:
		case MODEL_CODE_SRP_S300:
		case MODEL_CODE_SRP_Q300:
		case MODEL_CODE_SRP_350PLUSII:
		case MODEL_CODE_SRP_350PLUSIII:
			maxWidth = WIDTH_512;
			break;

		case MODEL_CODE_SRP_F312II:
		case MODEL_CODE_SRP_F312:
		case MODEL_CODE_SRP_342II:
		case MODEL_CODE_SRP_352II:
		case MODEL_CODE_SRP_382:
		case MODEL_CODE_SRP_352III:
		case MODEL_CODE_SPP_R310:
		case MODEL_CODE_SRP_352PLUSII:
		case MODEL_CODE_SRP_352PLUSIII:
		case MODEL_CODE_SRP_Q302:
		case MODEL_CODE_SPP_R318:
		case MODEL_CODE_SPP_R300:
			maxWidth = WIDTH_576;
			break;

		case MODEL_CODE_SRP_F313II:
			maxWidth = WIDTH_604;
			break;

		case MODEL_CODE_SPP_R400:
		case MODEL_CODE_SPP_R410:
			maxWidth = WIDTH_832;
			break;

		case MODEL_CODE_SRP_275:
			maxWidth = WIDTH_400;
			break;

		default:
			break;
		}

		return maxWidth;
	}

	final int getPrintDensity() {
		return this.printDensity;
	}

	final int getPrintSpeed() {
		return this.printSpeed;
	}

	public final int getPrinterModel() {
		return this.printerModel;
	}

	/**
	 * Used as the obj of handler messages sent from this class.
	 */
	final int getPrinterObjectHashCode() {
		return this.objectHashCode;
	}

	public final String getUsbSerial() {
		return this.connectivityManager.getUsbSerial();
	}

	public final void setCodePage(int codePage) {
		// The debug line logs the code page being replaced, not the new one.
		if (D)
			Log.d(TAG, "setCodePage(" + this.codePage);

		this.codePage = codePage;
	}

	/**
	 * Only stores the level; nothing is written to the printer.
	 */
	final void setPrintDenstiy(int densityLevel) {
		this.printDensity = densityLevel;
	}

	final void setPrintSpeed(int printSpeed) {
		this.printSpeed = printSpeed;
	}

	/**
	 * Must be the last call on this instance: after the fields are cleared, any method that uses
	 * them throws NullPointerException.
	 */
	public final void shutDown() {
		disconnect();
		// disconnect runs first because it still needs both the connectivity manager and the
		// handler.
		connectivityManager = null;
		printerHandler = null;
	}
}
