package com.welsaza.library.nfc.tech.chip.sic431x;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefRecord;
import android.nfc.TagLostException;
import android.os.Build;

import com.welsaza.library.nfc.tech.chip.protocol.GPIOHandler;
import com.welsaza.library.nfc.tech.chip.protocol.MFCLCommand;
import com.welsaza.library.nfc.tech.chip.protocol.UARTHandler;
import com.welsaza.library.nfc.tech.chip.sictag.SIC43xx;
import com.welsaza.library.nfc.tech.mandatory.NFCTypeA;
import com.welsaza.library.nfc.tech.optional.NFCTypeNDEF;
import com.welsaza.library.utils.Preconditions;
import com.welsaza.library.utils.SICLog;
import com.welsaza.library.utils.Tools;

import java.io.IOException;

/**
 * <b>SIC431x class</b><br>
 * SIC431x inherits to SIC43xx interface, SIC431x has UART features.
 */
public class SIC431x extends SIC43xx implements GPIOHandler, UARTHandler {

	// //////////////////////////////////////////////////////////////////
	// Final
	public static final int MAX_SIZE_PACKET = 0x40;
	public static final int MAX_SIZE_DATA_BL = 0x3C;
	public static final int MAX_SIZE_PAYLOAD = 0x3F;

	// //////////////////////////////////////////////////////////////////
	// Attributes
	private int UART_BaudRate;
	private byte UART_StopBits;
	private byte UART_Parity;
	private byte UART_Mode;
	private byte GPIO_Dir;
	private byte GPIO_Mode;
	private byte GPIO_Out;
	private byte GPIO_Pullup;
	/**
	 * These fields are static, so every instance shares the UART flag, the received data and the
	 * NDEF helper. Each new instance replaces mNdef for all the others.
	 */
	private static boolean isUARTEnabled = false;
	private static byte[] mDataReceive;

	// //////////////////////////////////////////////////////////////////
	// NFCTypeNDEF
	protected static NFCTypeNDEF mNdef;

	// //////////////////////////////////////////////////////////////////
	// Constructor
	public SIC431x(Activity activity) {
		super(activity);
		// This replaces the NDEF helper shared by all instances.
		mNdef = new NFCTypeNDEF(activity);
	}

	public SIC431x(Context context) {
		super(context);
		mNdef = new NFCTypeNDEF(context);
	}
	
	// //////////////////////////////////////////////////////////////////
	// Methods
	public void setUARTEnable(boolean enabled) {
		isUARTEnabled = enabled;
	}

	/**
	 * Call this method from onNewIntent() of Activity.
	 * If the tag responds, sync GPIO with SIC431x's register and initialize UART when enabled.
	 * 
	 * @return 
	 * <li> <b>True</b> if receive new data from Tag.</li>
	 * <li> <b>False</b> if don't receive data from Tag or can not sync with Tag.</li>
	 */
	@Override
	public boolean onNewIntent(Activity activity, Intent intent) {
		boolean isNewDataReceive = false;

		// Further steps run only when the base class accepts the intent. Otherwise the result is
		// false.
		if (super.onNewIntent(activity, intent)) {

			// Reset again in order to be sure that registers will STILL be 0x00
			clearFlagsRegister();

			if (isSendCompleted()) {
				// GPIO must be synced before initUART, because initUART ORs the UART bits into the
				// cached mode and direction values.
				syncGPIO();

				// If GPIO is successfully sync
				if (isSendCompleted() && isUARTEnabled) {
					initUART();
				}
			}

			// This returns the completion state of the last command sent, whichever step that was.
			isNewDataReceive = isSendCompleted();
		}

		return isNewDataReceive;
	}

	@Override
	public void requestTag() {
		// The work runs on a separate thread, so this method returns before any command is sent.
		// Failures are only printed, and the connection is closed either way.
		new Thread(new Runnable() {

			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			@Override
			public void run() {

				try {
					if (!mNfcA.isConnected()) {
						mNfcA.connect();
					}

					// setTimeout exists only from API 14, so older devices keep the default
					// timeout.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						mNfcA.setTimeout(100);
					}

					// Send command 0xB6
					mNfcA.transceive(new byte[] { (byte) 0xB6, (byte) 0x03, (byte) 0xFF });

					// Send command 0xB3
					mNfcA.transceive(new byte[] { (byte) 0xB3, (byte) 0x00 });

					// Send command 0xB0
					mNfcA.transceive(new byte[] { (byte) 0xB0 });

					// Close
					mNfcA.close();

				} catch (Exception e) {
					e.printStackTrace();
					try {
						mNfcA.close();
					} catch (Exception closeError) {
					}
				}

			}
		}).start();

	}

	// //////////////////////////////////////////////////////////////////
	// Command B5
	public byte getPowerStatus() {
		byte status = 0;
		byte[] response = super.autoTransceive(new byte[] {(byte) 0xB5, (byte) 0x01 });

		// This returns 0 when the exchange fails, so every isPower check then reads false. Each
		// isPower method sends its own B5 command.
		if (super.isSendCompleted() && (response != null) && (response.length > 1)) {
			status = response[1];
		}

		return status;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Flag Response
	public static String getShortFlag(int response_flags) {
		String message = "";

		switch (response_flags) {
		// B_ACK
		case 0x1A:
			message = "B_ACK";
			break;

		default:
			// Negative flag byte: decode the SIC431x flag bits
			if ((response_flags & ~0x7F) == -128) {
				// Downlink FIFO Overflow.
				if ((response_flags & 0x01) == 0x01) {
					if (message != "") {
						message += "/";
					}

					message += "DL_FIFO_OVF";
				}

				// Uplink FIFO Empty.
				if ((response_flags & 0x02) == 0x02) {
					if (message != "") {
						message += "/";
					}

					message += "UL_FIFO_EMP";
				}

				// Uplink FIFO Overflow.
				if ((response_flags & 0x04) == 0x04) {
					if (message != "") {
						message += "/";
					}

					message += "UL_FIFO_OVF";
				}

				// Insufficient input RF power to source load.
				if ((response_flags & 0x08) == 0x08) {
					if (message != "") {
						message += "/";
					}

					message += "PWR_LOW";
				}

				// Voltage on XVDD drop.
				if ((response_flags & 0x10) == 0x10) {
					if (message != "") {
						message += "/";
					}

					message += "XVDD_DROP";
				}

				// UART fail.
				if ((response_flags & 0x20) == 0x20) {
					if (message != "") {
						message += "/";
					}
					message += "UART_FAIL";
				}
			} else {
				message = NFCTypeA.getShortFlag(response_flags);
			}
			break;
		}

		return message;

	}

	public static String getFlagString(int flag_value) {
		String flag_string = "";

		switch (flag_value) {
		case 1:
			flag_string = "Downlink FIFO Overflow. (DL_FIFO_OVF)";
			break;
		case 2:
			flag_string = "Uplink FIFO Empty. (UL_FIFO_EMP)";
			break;
		case 4:
			flag_string = "Uplink FIFO Overflow. (UL_FIFO_OVF)";
			break;
		case 8:
			flag_string = "Insufficient input RF power. (PWR_LOW)";
			break;
		case 16:
			flag_string = "Voltage on XVDD Drop. (XVDD_DROP)";
			break;
		case 32:
			flag_string = "UART is fail. (UART_FAIL)";
			break;

		// 26 is 0x1A (B_ACK) and -128 is the sign-extended 0x80 (B_NAK). Any other value falls
		// back to the NFCTypeA texts.
		case 26:
			flag_string = "Positive acknowledge indicate operation is successful. (B_ACK)";
			break;
		case -128:
			flag_string = "Negative Acknowledge. (B_NAK)";
			break;

		default:
			flag_string = NFCTypeA.getFlagString(flag_value);
			break;
		}

		return flag_string;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Read-Write Register Page
	/**
	 * @param address
	 *            the register's address, ex: 0
	 * @return data
	 */
	public byte readRegister(byte address) {
		Command commands = Command.READ_REGISTER_PAGE;
		byte[] buffer = new byte[] { address };
		byte[] received = null;
		byte data = 0;

		received = commandsTransceive(commands, buffer);
		// The response is {flag, data}. A null response or one shorter than two bytes gives 0;
		// getResponseFlags tells why.
		if ((received != null) && (received.length > 1))
			data = received[1];

		return data;
	}

	/**
	 * @param address
	 *            the addresses of register, ex: (0, 1, 2, ...)
	 * @return data of the register addresses
	 */
	public byte[] readRegister(byte... address) {
		int count = address.length;
		Command commands = Command.READ_REGISTER_PAGE;
		byte[] data = new byte[count];
		byte[][] received = null;
		byte[][] buffer = new byte[count][];

		int i;

		for (i = 0; i < count; i++) {
			buffer[i] = new byte[] { address[i] };
		}

		// One read is sent per address, and the results keep the same order as the addresses.
		received = commandsTransceive(commands, buffer);

		for (i = 0; i < count; i++) {
			data[i] = received[i][1];
		}

		return data;
	}

	/**
	 * @param address
	 *            the register's address, ex: 0
	 * @param data
	 *            the data to write to register
	 */
	public void writeRegister(byte address, byte data) {
		byte[][] buffer = { { address, data } };
		writeRegister(buffer);
	}

	/**
	 * @param multi_data
	 *            the byte data to be written in the upcoming registers. Each
	 *            element has following structure: first byte in one byte array
	 *            is the register page address, while second byte is data to be
	 *            written.
	 */
	public void writeRegister(byte[]... multi_data) {
		commandsTransceive(Command.WRITE_REGISTER_PAGE, multi_data);
	}

	/**
	 * @param address
	 *            the register's address, ex: 0
	 * @param data
	 *            the data to write to register
	 * @throws TagLostException
	 *             occurs when lost Tag in process writing data
	 */
	public void writeRegisterWithException(byte address, byte data) throws TagLostException {
		byte[][] buffer = { { address, data } };
		writeRegisterWithException(buffer);
	}

	/**
	 * @param multi_data
	 *            the byte data to be written in the upcoming registers. Each
	 *            element has following structure: first byte in one byte array
	 *            is the register page address, while second byte is data to be
	 *            written.
	 * @throws TagLostException
	 *             occurs when lost Tag in process writing data
	 */
	public void writeRegisterWithException(byte[]... multi_data) throws TagLostException {
		writeRegister(multi_data);

		// The status is checked once, after all writes, so it reflects only the last response.
		if (!isSendCompleted()) {
			SICLog.e("SIC431x$configRegisterWithException", "Tag Lost Exception");
			throw (new TagLostException());
		}
	}

	// //////////////////////////////////////////////////////////////////
	// Configuration Register
	public void setResponseTime(int response_time) {
		byte RESPONSE_TIME_REG = 3;
		// The value is truncated to a byte. For example, 300 is written as 44.
		writeRegister(RESPONSE_TIME_REG, (byte) response_time);
	}

	public byte getResponseTime() {
		byte RESPONSE_TIME_REG = 3;
		return readRegister(RESPONSE_TIME_REG);
	}

	/**
	 * Clears the flags in the registers.
	 */
	public void clearFlagsRegister() {
		commandsTransceive(Command.CLEAR_FLAGS, Tools.parseFixIntToByteArray(0xFF));
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// UART
	public byte[] receiveDataFromUART() {
		// Receive Data from tag processor
		return commandsTransceive(Command.RXUR, Tools.parseIntToByteArray(0));
	}

	public byte[] sendDataViaUART(byte[] bytes) {
		return commandsTransceive(Command.TXRU, bytes);
	}

	/**
	 * @param multi_data
	 *            the byte arrays to be sent via UART, one packet each.
	 * @return byte[][] each byte array has form like {flag, data...}.
	 */
	public byte[][] sendDataViaUART(byte[]... multi_data) {
		return commandsTransceive(Command.TXRU, multi_data);
	}


	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Register Page
	public static String getDetailofRegisterPage(int register_address) {
		String message = "";
		switch (register_address) {
		case 0x00:
			message = "Register Address: UART Status";
			break;
		case 0x01:
			message = "Register Address: Power Status";
			break;
		case 0x03:
			message = "Register Address: TRxRU Response time";
			break;
		case 0x04:
			message = "Register Address: Byte Configuration";
			break;
		case 0x05:
			message = "Register Address: UART Clock Divider 1";
			break;
		case 0x06:
			message = "Register Address: UART Clock Divider 2";
			break;
		case 0x07:
			message = "Register Address: OSC Tuning";
			break;
		case 0x08:
			message = "Register Address: GPIO Direction";
			break;
		case 0x09:
			message = "Register Address: GPIO Mode";
			break;
		case 0x0A:
			message = "Register Address: GPIO Out";
			break;
		case 0x0B:
			message = "Register Address: GPIO In";
			break;
		case 0x0C:
			message = "Register Address: GPIO Pull-up";
			break;
		case 0x0D:
			message = "Register Address: Peripheral Config";
			break;
		case 0x0E:
			message = "Register Address: Peripheral Adjustment";
			break;

		default:
			message = "Register is not found!!";
			break;
		}
		return message;
	}

	// //////////////////////////////////////////////////////////////////
	// GPIO
	@Override
	public void syncGPIO() {
		try {
			byte[] received = readRegister((byte) 0x08, (byte) 0x09, (byte) 0x0A);
			Preconditions.checkNotNull(received);
			// This requires at least three values. On any failure the cached GPIO values are left
			// unchanged.
			Preconditions.checkElementIndex(0x02, received.length);

			GPIO_Dir = received[0];
			GPIO_Mode = received[1];
			GPIO_Out = received[2];

		} catch (Exception e) {
			e.getStackTrace();
			SICLog.e("SIC431x$syncGPIO", "GPIO is not sync with register.");
		}
	}

	/**
	 * @param address
	 * <li> 8 for GPIO_Direction register
	 * <li> 9 for GPIO_Mode register
	 * <li> 10 for GPIO_Out register
	 * @param location
	 *            which Pin that you want to the value
	 * @param value
	 *            1 for HIGH, 0 for LOW
	 * @return The updated value of the register, or 0 if the address is incorrect.
	 */
	@Override
	public byte configGPIO(int address, int location, int value) {
		byte register_value = 0;

		// This returns the updated cached register value, not an address. An unknown address
		// returns 0 and changes nothing.
		switch (address) {
		case 8:
			setBitGPIODirection(location, value);
			register_value = GPIO_Dir;
			break;
		case 9:
			setBitGPIOMode(location, value);
			register_value = GPIO_Mode;
			break;
		case 10:
			setBitGPIOOut(location, value);
			register_value = GPIO_Out;
			break;
		default:
			SICLog.i("SIC431x$configGPIO", "the address is incorrect.");
			break;
		}

		return register_value;
	}

	@Override
	public byte getGPIODirection() {
		return GPIO_Dir;
	}

	@Override
	public void setGPIODirection(byte GPIO_Dir) {
		this.GPIO_Dir = GPIO_Dir;
		writeRegister((byte) 0x08, GPIO_Dir);
	}

	/**
	 * location is a bit mask, not a pin index. For example, 0x04 with value 0 clears bit 2. The
	 * cache is updated before the write and stays changed even if the write fails.
	 */
	@Override
	public void setBitGPIODirection(int location, int value) {
		byte data = (byte) location;
		if (value == 0) {
			GPIO_Dir = (byte) (GPIO_Dir & ~data);
		} else {
			GPIO_Dir = (byte) (GPIO_Dir | (data));
		}

		writeRegister((byte) 0x08, GPIO_Dir);
	}

	@Override
	public byte getGPIOMode() {
		return GPIO_Mode;
	}

	@Override
	public void setGPIOMode(byte GPIO_Mode) {
		this.GPIO_Mode = GPIO_Mode;
		writeRegister((byte) 0x09, GPIO_Mode);
	}

	@Override
	public void setBitGPIOMode(int location, int value) {
		byte data = (byte) location;
		if (value == 0) {
			GPIO_Mode = (byte) (GPIO_Mode & ~data);
		} else {
			GPIO_Mode = (byte) (GPIO_Mode | (data));
		}

		writeRegister((byte) 0x09, GPIO_Mode);
	}

	@Override
	public byte getGPIOOut() {
		return GPIO_Out;
	}

	@Override
	public void setGPIOOut(byte GPIO_Out) {
		this.GPIO_Out = GPIO_Out;
		writeRegister((byte) 0x0A, GPIO_Out);
	}

	@Override
	public void setBitGPIOOut(int location, int value) {
		byte data = (byte) location;
		if (value == 0) {
			GPIO_Out = (byte) (GPIO_Out & ~data);
		} else {
			GPIO_Out = (byte) (GPIO_Out | (data));
		}

		writeRegister((byte) 0x0A, GPIO_Out);
	}

	public Byte getGPIOIn() {
		byte[] buffer = new byte[] { 0x0B };
		byte[] received = commandsTransceive(Command.READ_REGISTER_PAGE, buffer);

		Byte gpio_in = null;

		try {
			// A null or flag-only response ends here, and null is returned.
			Preconditions.checkElementIndex(0x01, received.length);
			gpio_in = received[1];

		} catch (Exception e) {
			SICLog.e("SIC431x$getGPIOIn", "Can not get GPIO input.");
			e.getStackTrace();
		}

		return gpio_in;
	}

	public Byte getBitGPIOIn(int location) {
		byte[] buffer = new byte[] { 0x0B };
		byte[] received = commandsTransceive(Command.READ_REGISTER_PAGE, buffer);

		Byte gpio_in = null;

		try {
			Preconditions.checkElementIndex(0x01, received.length);

			// This returns 1 only if every bit in location is set. It returns null when the
			// response has no data byte.
			if ((received[1] & location) == location) {
				gpio_in = (byte) 0x01;
			} else {
				gpio_in = (byte) 0x00;
			}

		} catch (Exception e) {
			SICLog.e("SIC431x$getGPIOIn", "Can not get GPIO input.");
			e.getStackTrace();
		}

		return gpio_in;
	}

	public void setGPIOModeInputDirection(int location) {
		configGPIO(0x08, location, 0x00);
		configGPIO(0x09, location, 0x00);
	}

	public void setGPIOModeOutputDirection(int location) {
		configGPIO(0x08, location, 0x01);
		configGPIO(0x09, location, 0x00);
	}

	public void setFunctionModeInputDirection(int location) {
		configGPIO(0x08, location, 0x00);
		configGPIO(0x09, location, 0x01);
	}

	public void setFunctionModeOutputDirection(int location) {
		configGPIO(0x08, location, 0x01);
		configGPIO(0x09, location, 0x01);
	}

	public void setHighOutput(int location) {
		configGPIO(0x0A, location, 0x01);
	}

	public void setLowOutput(int location) {
		configGPIO(0x0A, location, 0x00);
	}

	/**
	 * The toggle uses the cached GPIO_Out, not a fresh read from the tag. For example, with out
	 * 0x05 and location 0x06, high is 0x04 and low is 0x02. The 0x04 bit is cleared, then 0x02 is
	 * set, ending at 0x03 after two register writes.
	 */
	public void setToggleOutput(int location) {
		byte high = (byte) (getGPIOOut() & (byte) location);
		byte low = (byte) ((byte) (~getGPIOOut() & (byte) location) & (byte) location);
		configGPIO(0x0A, high, 0x00);
		configGPIO(0x0A, low, 0x01);
	}

	public void setGPIOPullup(byte GPIO_Pullup) {
		this.GPIO_Pullup = GPIO_Pullup;
		writeRegister((byte) 0x0C, GPIO_Pullup);
	}

	public void setBitGPIOPullup(int location, int value) {
		byte data = (byte) location;
		if (value == 0) {
			GPIO_Pullup = (byte) (GPIO_Pullup & ~data);
		} else {
			GPIO_Pullup = (byte) (GPIO_Pullup | (data));
		}

		writeRegister((byte) 0x0C, GPIO_Pullup);
	}

	// //////////////////////////////////////////////////////////////////
	// Config UART
	@Override
	public void initUART() {
		initUART(115200);
	}

	public void initUART(int baudRate) {
		
		byte DEFAULT_BYTE_CONFIG = (byte) 0x00;
		int UART_CLOCK_BASE = 1843200;
		byte BYTE_CONFIG_ADR = (byte) 0x04;
		byte UART_CLOCK_DIVIDER_1_ADR = (byte) 0x05;
		byte UART_CLOCK_DIVIDER_2_ADR = (byte) 0x06;
		byte GPIO_MODE_ADR = (byte) 0x09;
		byte GPIO_DIR_ADR = (byte) 0x08;
		byte[][] I2C_FRAME = new byte[][]{};
		
		try {
			setUARTBaudRate(baudRate);
			setUARTStopBits(DEFAULT_BYTE_CONFIG);
			setUARTParity(DEFAULT_BYTE_CONFIG);
			setUARTMode((byte) 0x06);

			// Determining the Clock Divider
			int UART_CLOCK_DIVIDER_1 = 1;

			// The divider pair is derived from a 1843200 base clock. Divider 2 is halved and
			// divider 1 doubled until divider 2 is at most 48, so divider 1 is always a power of
			// two and their product stays close to base/baud. For 115200 the ratio is 16, giving 1
			// and 16. For 9600 it goes 192 → 96 → 48, giving 4 and 48. A baud rate of 0 throws
			// ArithmeticException here, the catch below swallows it, and no register is written.
			int UARTRateDiv = UART_CLOCK_BASE / UART_BaudRate;
			int UART_CLOCK_DIVIDER_2 = UARTRateDiv;

			while (UART_CLOCK_DIVIDER_2 > 48) {
				UART_CLOCK_DIVIDER_1 <<= 1;
				UART_CLOCK_DIVIDER_2 >>= 1;
			}


			// This frame relies on GPIO_Mode and GPIO_Dir already holding the tag's values, which
			// is why onNewIntent runs syncGPIO first. The mode mask 0x06 is ORed in so other pins
			// keep their mode. Direction bit 0x02 is set and bit 0x04 cleared, and the other
			// direction bits are left as cached. The cache keeps the written values, so later GPIO
			// writes keep the UART pins.
			GPIO_Mode = (byte) (UART_Mode | GPIO_Mode);
			GPIO_Dir = (byte) ((GPIO_Dir | 0x02) & ~0x04);
			I2C_FRAME = new byte[][] { { BYTE_CONFIG_ADR, (byte) (UART_StopBits | UART_Parity) },
					{ UART_CLOCK_DIVIDER_1_ADR, (byte) UART_CLOCK_DIVIDER_1 },
					{ UART_CLOCK_DIVIDER_2_ADR, (byte) UART_CLOCK_DIVIDER_2 },
					{ GPIO_MODE_ADR, GPIO_Mode },
					{ GPIO_DIR_ADR, GPIO_Dir } };
			
			
			// UART send Command to Register
			writeRegisterWithException(I2C_FRAME);

		} catch (Exception e) {
			if(e != null) {
				e.getStackTrace();
			}
		}
		
	}

	@Override
	public int getUARTBaudRate() {
		return UART_BaudRate;
	}

	@Override
	public void setUARTBaudRate(int baudRate) {
		UART_BaudRate = baudRate;
	}

	@Override
	public byte getUARTStopBits() {
		return UART_StopBits;
	}

	@Override
	public void setUARTStopBits(byte stopbit) {
		UART_StopBits = stopbit;
	}

	@Override
	public byte getUARTParity() {
		return UART_Parity;
	}

	@Override
	public void setUARTParity(byte parity) {
		UART_Parity = parity;
	}

	@Override
	public byte getUARTMode() {
		return UART_Mode;
	}

	@Override
	public void setUARTMode(byte mode) {
		UART_Mode = mode;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Response Flags
	@Override
	public boolean isSendCompleted() {
		return (mResponseFlags != 0x7D) && isTagAlive();
	}

	@Override
	protected void checkDataReceived(byte[] received) {
		super.checkDataReceived(received);

		// The field is reset on every response, so data from an earlier exchange never survives.
		// It is filled with the bytes after the flag only when at least two bytes arrive and
		// neither UL_FIFO_EMP nor DL_FIFO_OVF is flagged. A null response leaves it empty.
		mDataReceive = new byte[0];

		try {
			Preconditions.checkNotNull(received);

			if (received.length >= 2) {
				if (!isUplinkFIFOEmpty() && !isDownlinkFIFOOverflow()) {
					int data_length = received.length - 1;
					mDataReceive = new byte[data_length];

					if ((received.length - 1) != 0) {
						System.arraycopy(received, 1, mDataReceive, 0, data_length);
					}

				}
				SICLog.i("SIC431x$checkDataReceive", "Flag : " + SIC431x.getShortFlag(received[0]));
			}
		} catch (NullPointerException e) {

		}
	}

	/**
	 * Call this method to get the data without Flags.
	 * 
	 * @return byte[]
	 */
	public byte[] getDataReceiveWithoutFlags() {
		// This returns the shared field itself, which the next response replaces.
		return mDataReceive;
	}

	public boolean isDownlinkFIFOOverflow() {
		// The mask includes 0x80, so each of these checks succeeds only when the negative-flag bit
		// is set too. For example, B_ACK 0x1A never matches.
		byte difine_Flag = (byte) 0x81;
		return ((mResponseFlags & difine_Flag) == difine_Flag) ? true : false;
	}

	public boolean isUplinkFIFOEmpty() {
		byte difine_Flag = (byte) 0x82;
		return ((mResponseFlags & difine_Flag) == difine_Flag) ? true : false;
	}

	public boolean isUplinkFIFOOverflow() {
		byte difine_Flag = (byte) 0x84;
		return ((mResponseFlags & difine_Flag) == difine_Flag) ? true : false;
	}

	public boolean isInsufficientPowerToSourceLoad() {
		byte difine_Flag = (byte) 0x88;
		return ((mResponseFlags & difine_Flag) == difine_Flag) ? true : false;
	}

	public boolean isVoltageOnXVddDrop() {
		byte difine_Flag = (byte) 0x90;
		return ((mResponseFlags & difine_Flag) == difine_Flag) ? true : false;
	}

	public boolean isUARTFail() {
		byte difine_Flag = (byte) 0xA0;
		return ((mResponseFlags & difine_Flag) == difine_Flag) ? true : false;
	}
	
	// //////////////////////////////////////////////////////////////////
	// Check power status
	public boolean isPowerSuperCapReady() {
		byte difine_Flag = (byte) 0x10;
		byte flag = getPowerStatus();

		return ((flag & difine_Flag) == difine_Flag) ? true : false;
	}

	public boolean isPowerUARTReady() {
		byte difine_Flag = (byte) 0x08;
		byte flag = getPowerStatus();

		return ((flag & difine_Flag) == difine_Flag) ? true : false;
	}

	public boolean isPowerXVDDReady() {
		byte difine_Flag = (byte) 0x04;
		byte flag = getPowerStatus();

		return ((flag & difine_Flag) == difine_Flag) ? true : false;
	}

	public boolean isPowerReady() {
		byte difine_Flag = (byte) 0x02;
		byte flag = getPowerStatus();

		return ((flag & difine_Flag) == difine_Flag) ? true : false;
	}

	public boolean isPowerLDOOn() {
		byte difine_Flag = (byte) 0x01;
		byte flag = getPowerStatus();

		return ((flag & difine_Flag) == difine_Flag) ? true : false;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Read, Write NDEF Tag
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean writeNDEFDemoApplication() {
		boolean isSuccess = false;

		try {

			// This removes the record at position 0 before the demo records are added.
			mNdef.removeRecords(0);

			// createMime needs API 16 and createApplicationRecord needs API 14. On older devices
			// fewer records are added before the write.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Create NDEF Record.
				final String MIME_TYPE = "sic:app/whac_a_mole";
				mNdef.addRecords(NdefRecord.createMime(MIME_TYPE, null));
			}

			// Application Record
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mNdef.addRecords(NdefRecord.createApplicationRecord("com.welsaza.whac_a_mole"));
			}

			isSuccess = mNdef.writeNDEF();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isSuccess;
	}

	@Override
	public void cleanNDEF() {
		byte[] ndef_format = new byte[5];

		// Pages 4 to 51 are 48 four-byte pages, or 192 bytes. That matches the 0x18 × 8 data size
		// written into the capability container by writeOTP. Every page is zeroed first, and page
		// 4 is rewritten last.
		for (int i = 4; i <= 51; i++) {
			ndef_format[0] = (byte) i;
			commandsTransceive(MFCLCommand.WRITE_EEPROM, ndef_format);
		}

		ndef_format = new byte[5];
		// The 0x03 0x00 pair is an NDEF TLV with zero length, which leaves an empty NDEF message.
		ndef_format[0] = 0x04;
		ndef_format[1] = 0x03;
		commandsTransceive(MFCLCommand.WRITE_EEPROM, ndef_format);
	}

	@Override
	public void writeOTP() {
		byte[] ndef_format_begining = new byte[5];
		// Page 3 holds the Type 2 capability container: 0xE1 magic, version 1.0, and data size
		// 0x18 × 8 = 192 bytes.
		ndef_format_begining[0] = 0x03;
		ndef_format_begining[1] = (byte) 0xE1;
		ndef_format_begining[2] = 0x10;
		ndef_format_begining[3] = 0x18;
		commandsTransceive(MFCLCommand.WRITE_EEPROM, ndef_format_begining);

		byte[] ndef_format_ending = new byte[5];
		ndef_format_ending[0] = 0x04;
		ndef_format_ending[1] = 0x03;
		commandsTransceive(MFCLCommand.WRITE_EEPROM, ndef_format_ending);
	}

	@Override
	public void addRecords(NdefRecord newRecord) {
		mNdef.addRecords(newRecord);
	}

	@Override
	public void removeRecords(int position) {
		mNdef.removeRecords(position);
	}

	@Override
	public boolean writeNDEFRecords() throws IOException, FormatException {
		return mNdef.writeNDEF();
	}
	
	@Override
	public int getNDEFSize() {
		return mNdef.getMaxSize();
	}
	
	@Override
	public String getNDEFFormat() {
		return mNdef.getType();
	}
	
	@Override
	public Boolean isNDEFWritable() {
		return mNdef.isWritable();
	}

}
