package com.bixolon.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.bixolon.printer.print.BarCodeManager;
import com.bixolon.printer.print.BitmapManager;
import com.bixolon.printer.print.RunLengthEncoding;
import com.bixolon.printer.property.CodePageManager;
import com.bixolon.printer.property.SecurityManager;
import com.bixolon.printer.service.ServiceManager;
import com.bixolon.printer.utility.Command;
import com.bixolon.printer.utility.Utility;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Locale;

/** 
 * This class provides a public interface for every works needed to print text, barcode, QR code, bitmap and others from your Android Smart Phone or Tablet.
 */
public class BixolonPrinter {
	/** debug variable */
	public static final String TAG = "BixolonPrinter";
	/**
	 * The flag is static, so printLog switches logging for every instance at once.
	 */
	public static boolean D = false;

	public static boolean RemoveModelCheck = false;
	
	/** Not connected */
	public static final int STATE_NONE = 0;
	/** Connecting */
	public static final int STATE_CONNECTING = 1;
	/** Connected */
	public static final int STATE_CONNECTED = 2;

	/** Communication state */
	public static final int MESSAGE_STATE_CHANGE = 1;
	/** Data transmission from printer */
	public static final int MESSAGE_READ = 2;
	/** Data transmission to printer */
	public static final int MESSAGE_WRITE = 3;
	/** Device name */
	public static final int MESSAGE_DEVICE_NAME = 4;
	/** Toast message */
	public static final int MESSAGE_TOAST = 5;
	/** Log message */
	public static final int MESSAGE_LOG = 6;
	/** Bluetooth device found */
	public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
	/** Print complete */
	public static final int MESSAGE_PRINT_COMPLETE = 8;
	/** 
	 * complete of the bitmap process<br>
	 * getData() 가능 <code>
	 * <ul>
	 * <li> KEY_STRING_MONO_PIXELS
	 * </ul>
	 * </code><br>
	 * arg1 : width of the bitmap<br>
	 * arg2 : height of the bitmap<br>
	 */
	public static final int MESSAGE_COMPLETE_PROCESS_BITMAP = 9;
	/** USB device found */
	public static final int MESSAGE_USB_DEVICE_SET = 10;
	/** USB serial found */
	public static final int MESSAGE_USB_SERIAL_SET = 11;
	/** Network device found */
	public static final int MESSAGE_NETWORK_DEVICE_SET = 12;
	/** 
	 * invalid argument or data<br>
	 */
	public static final int MESSAGE_ERROR_INVALID_ARGUMENT = 13;
	/** 
	 * out of memory<br>
	 */
	public static final int MESSAGE_ERROR_OUT_OF_MEMORY = 14;
	/** 
	 * exceeds the capacity of the NV memory<br>
	 */
	public static final int MESSAGE_ERROR_NV_MEMORY_CAPACITY = 15;
	/** 
	 * unable to find some Classes<br>
	 */
	public static final int MESSAGE_ERROR_CLASSES_NOT_FOUND = 16;

	/** Handler key of the device name */
	public static final String KEY_STRING_DEVICE_NAME = "device_name";
	/** Handler key of the toast message */
	public static final String KEY_STRING_TOAST = "toast";
	/** Handler key of the mono pixels */
	public static final String KEY_STRING_MONO_PIXELS = "mono_pixels";
	public static final String KEY_STRING_MSR_TRACK3 = "msr_track3";
	public static final String KEY_STRING_MSR_TRACK2 = "msr_track2";
	public static final String KEY_STRING_MSR_TRACK1 = "msr_track1";
	public static final String KEY_STRING_PRINTER_ID = "printer_id";
	public static final String KEY_STRING_CODE_PAGE = "code_page";
	public static final String KEY_STRING_DIRECT_IO = "direct_io";
	public static final String EXECUTE_DIRECT_IO = "EXECUTE_DIRECT_IO";
	public static final String NV_IMAGE_KEY_CODES = "nv_image_key_codes";

	/**
	 * These are the request codes passed to serviceManager.executeCommand. No constant uses 12.
	 */
	public static final int PROCESS_NONE = 0;
	public static final int PROCESS_RESPONSE = 1;
	public static final int PROCESS_GET_STATUS = 2;
	public static final int PROCESS_GET_STATUS1 = 3;
	public static final int PROCESS_GET_STATUS2 = 4;
	public static final int PROCESS_GET_PRINTER_ID = 5;
	public static final int PROCESS_AUTO_STATUS_BACK = 6;
	public static final int PROCESS_GET_TPH_THEMISTOR_STATUS = 7;
	public static final int PROCESS_GET_POWER_MODE = 8;
	public static final int PROCESS_EXECUTE_DIRECT_IO = 9;
	public static final int PROCESS_SET_SINGLE_BYTE_FONT = 10;
	public static final int PROCESS_SET_DOUBLE_BYTE_FONT = 11;
	public static final int PROCESS_GET_DOUBLE_BYTE_FONT = 13;
	public static final int PROCESS_GET_PRINT_SPEED = 14;
	public static final int PROCESS_SET_PRINT_SPEED = 15;
	public static final int PROCESS_GET_PRINT_DENSITY = 16;
	public static final int PROCESS_SET_PRINT_DENSITY = 17;
	public static final int PROCESS_GET_NV_IMAGE_KEY_CODES = 18;
	public static final int PROCESS_DEFINE_NV_IMAGE = 19;
	public static final int PROCESS_REMOVE_NV_IMAGE = 20;
	public static final int PROCESS_UPDATE_FIRMWARE = 21;
	public static final int PROCESS_CONNECTED = 22;
	public static final int PROCESS_MSR_TRACK = 23;
	public static final int PROCESS_GET_POWER_SAVING_MODE = 24;
	public static final int PROCESS_GET_BATTERY_VOLTAGE_STATUS = 25;
	public static final int PROCESS_GET_BS_CODE_PAGE = 26;
	public static final int PROCESS_SET_BS_CODE_PAGE_START = 27;
	public static final int PROCESS_SET_BS_CODE_PAGE = 28;
	public static final int PROCESS_GET_BATTERY_STATUS = 29;
	public static final int PROCESS_GET_MSR_MODE = 30;
	public static final int PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE = 31;
	public static final int PROCESS_KICK_OUT_CASH_DRAWER = 32;
	public static final int PROCESS_SMART_CARD_POWER_DOWN = 33;
	public static final int PROCESS_SMART_CARD_POWER_UP = 34;
	public static final int PROCESS_SMART_CARD_EXCHANGE_APDU = 35;
	public static final int PROCESS_SMART_CARD_CHANGE_MODE = 36;
	public static final int PROCESS_SMART_CARD_STATUS = 37;
	public static final int PROCESS_SMART_CARD_SELECT = 38;
	
	/** Left alignment */
	public static final int ALIGNMENT_LEFT = 0;
	/** Center alignment */
	public static final int ALIGNMENT_CENTER = 1;
	/** Right alignment */
	public static final int ALIGNMENT_RIGHT = 2;

	/** Horizontal text size */
	public static final int TEXT_SIZE_HORIZONTAL1 = 0;
	/** Horizontal text size */
	public static final int TEXT_SIZE_HORIZONTAL2 = 16;
	/** Horizontal text size */
	public static final int TEXT_SIZE_HORIZONTAL3 = 32;
	/** Horizontal text size */
	public static final int TEXT_SIZE_HORIZONTAL4 = 48;
	/** Horizontal text size */
	public static final int TEXT_SIZE_HORIZONTAL5 = 64;
	/** Horizontal text size */
	public static final int TEXT_SIZE_HORIZONTAL6 = 80;
	/** Horizontal text size */
	public static final int TEXT_SIZE_HORIZONTAL7 = 96;
	/** Horizontal text size */
	public static final int TEXT_SIZE_HORIZONTAL8 = 112;
	/** Vertical text size */
	public static final int TEXT_SIZE_VERTICAL1 = 0;
	/** Vertical text size */
	public static final int TEXT_SIZE_VERTICAL2 = 1;
	/** Vertical text size */
	public static final int TEXT_SIZE_VERTICAL3 = 2;
	/** Vertical text size */
	public static final int TEXT_SIZE_VERTICAL4 = 3;
	/** Vertical text size */
	public static final int TEXT_SIZE_VERTICAL5 = 4;
	/** Vertical text size */
	public static final int TEXT_SIZE_VERTICAL6 = 5;
	/** Vertical text size */
	public static final int TEXT_SIZE_VERTICAL7 = 6;
	/** Vertical text size */
	public static final int TEXT_SIZE_VERTICAL8 = 7;

	/** Font A */
	public static final int TEXT_ATTRIBUTE_FONT_A = 0;
	/** Font B */
	public static final int TEXT_ATTRIBUTE_FONT_B = 1;
	/** Font C */
	public static final int TEXT_ATTRIBUTE_FONT_C = 2;
	/** 1-dot thick underline */
	public static final int TEXT_ATTRIBUTE_UNDERLINE1 = 4;
	/** 2-dot thick underline */
	public static final int TEXT_ATTRIBUTE_UNDERLINE2 = 8;
	/** sets on emphasized mode */
	public static final int TEXT_ATTRIBUTE_EMPHASIZED = 16;
	/** sets on reverse color mode */
	public static final int TEXT_ATTRIBUTE_REVERSE = 32;
	/** sets on reverse order mode */
	public static final int TEXT_ATTRIBUTE_REVERSE_ORDER = 64;

	/** Direction of 0 degree */
	public static final int DIRECTION_0_DEGREE_ROTATION = 0;
	/** Direction of 90 degree */
	public static final int DIRECTION_90_DEGREE_ROTATION = 1;
	/** Direction of 180 degree */
	public static final int DIRECTION_180_DEGREE_ROTATION = 2;
	/** Direction of 270 degree */
	public static final int DIRECTION_270_DEGREE_ROTATION = 3;

	/** Character not printed for 1D bar code */
	public static final int HRI_CHARACTER_NOT_PRINTED = 0;
	/** Printed above the bar code */
	public static final int HRI_CHARACTERS_ABOVE_BAR_CODE = 1;
	/** Printed below the bar code */
	public static final int HRI_CHARACTERS_BELOW_BAR_CODE = 2;
	/** Printed above and below the bar code */
	public static final int HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = 3;

	/** Code type of UPC-A */
	public static final int BAR_CODE_UPC_A = 65;
	/** Code type of UPC-E */
	public static final int BAR_CODE_UPC_E = 66;
	/** Code type of EAN13 */
	public static final int BAR_CODE_EAN13 = 67;
	/** Code type of EAN8 */
	public static final int BAR_CODE_EAN8 = 68;
	/** Code type of CODE39 */
	public static final int BAR_CODE_CODE39 = 69;
	/** Code type of ITF */
	public static final int BAR_CODE_ITF = 70;
	/** Code type of CODABAR */
	public static final int BAR_CODE_CODABAR = 71;
	/** Code type of CODE93 */
	public static final int BAR_CODE_CODE93 = 72;
	/** Code type of CODE128 */
	public static final int BAR_CODE_CODE128 = 73;
	
	/** SMART CARD BIT */
	public static final byte SMART_CARD_STATUS_BIT_POWER_5V = 0x01;
	public static final byte SMART_CARD_STATUS_BIT_POWER_3V = 0x02;
	/**
	 * 0x03 is the 5V and 3V bits together. The supply voltage has to be read by masking with 0x03
	 * and comparing the result, not by testing single bits.
	 */
	public static final byte SMART_CARD_STATUS_BIT_POWER_18V = 0x03;
	public static final byte SMART_CARD_STATUS_BIT_POWERED = 0x04;
	public static final byte SMART_CARD_STATUS_BIT_INSERTED = 0x08;

	/** SMART CARD STATUS CODE */
	public static final int SMART_CARD_STATUS_CODE_COMMAND_SUCCESSFUL = 0;
	public static final int SMART_CARD_STATUS_CODE_WRONG_COMMAND_LENGTH = 1;
	public static final int SMART_CARD_STATUS_CODE_EXCESSIVE_CURRENT = 2;
	public static final int SMART_CARD_STATUS_CODE_DEFECTIVE_VOLTAGE = 3;
	public static final int SMART_CARD_STATUS_CODE_PARITY_ERROR = 0xFD;
	public static final int SMART_CARD_STATUS_CODE_CARD_NOT_PRESENT = 0xFE;
	public static final int SMART_CARD_STATUS_CODE_APDU_COMMAND_LENGTH_WRONG = 0xBE;
	public static final int SMART_CARD_STATUS_CODE_ATR_TS_INVALID = 0xF8;
	public static final int SMART_CARD_STATUS_CODE_ATR_TCK_INAVALID = 0xF7;
	public static final int SMART_CARD_STATUS_CODE_SHORT_CIRCUITING = 0xA2;
	public static final int SMART_CARD_STATUS_CODE_ATR_TOO_LONG = 0xA3;
	public static final int SMART_CARD_STATUS_CODE_CARD_TOO_LONG = 0xB0;
	public static final int SMART_CARD_STATUS_CODE_CARD_PROTOCOL_ERROR = 0xBD;
	public static final int SMART_CARD_STATUS_CODE_EMV_PROTOCOL_ERROR = 0xBB;

	public static final int[] SMART_CARD_STATUS_CODE_INVALID_BYTE = { 7, 8, 9, 10, 21 };
	
	/** SMART CARD MODE */
	public static final int SMART_CARD_MODE_APDU = 0;
	public static final int SMART_CARD_MODE_TPDU = 1;
	
	/** SMART CARD SELECTION */
	public static final int SMART_CARD_SELECT_SMART_CARD = 0x30;
	public static final int SMART_CARD_SELECT_SAM1 = 0x31;
	public static final int SMART_CARD_SELECT_SAM2 = 0x32;	
	
	/** Use the width of the bitmap itself */
	public static final int BITMAP_WIDTH_NONE = 0;
	/** Use the full printable width */
	public static final int BITMAP_WIDTH_FULL = -1;
	
	/** Code type of QR Code Model1 */
	public static final int QR_CODE_MODEL1 = 49;
	/** Code type of QR Code Model2 */
	public static final int QR_CODE_MODEL2 = 50;	
	/** QR Code Error correction L level */
	public static final int QR_CODE_ERROR_CORRECTION_LEVEL_L = 48;
	/** QR Code Error correction M level */
	public static final int QR_CODE_ERROR_CORRECTION_LEVEL_M = 49;
	/** QR Code Error correction Q level */
	public static final int QR_CODE_ERROR_CORRECTION_LEVEL_Q = 50;
	/** QR Code Error correction H level */
	public static final int QR_CODE_ERROR_CORRECTION_LEVEL_H = 51;

	/** Code type of Maxi Code */
	public static final int MAXI_CODE_MODE2 = 50;
	public static final int MAXI_CODE_MODE3 = 51;
	public static final int MAXI_CODE_MODE4 = 52;

	/** ID of the model name */
	public static final int PRINTER_ID_MODEL_ID = 1;
	/** ID of the printer type */
	public static final int PRINTER_ID_TYPE_ID = 2;
	/** ID of the features */
	public static final int PRINTER_ID_FEATURE_ID = 3;
	/** ID of the firmware version */
	public static final int PRINTER_ID_FIRMWARE_VERSION = 65;
	/** ID of the manufacturer name */
	public static final int PRINTER_ID_MANUFACTURER = 66;
	/** ID of the printer model */
	public static final int PRINTER_ID_PRINTER_MODEL = 67;
	/** ID of the product serial */
	public static final int PRINTER_ID_PRODUCT_SERIAL = 68;
	/** ID of the current code page */
	public static final int PRINTER_ID_CODE_PAGE = 69;
	
	/** Key code of MSR Mode Track 3 */
	public static final int MSR_MODE_TRACK3_AUTO = 68;
	/** Key code of MSR Mode Track 2 */
	public static final int MSR_MODE_TRACK2_AUTO = 67;
	/** Key code of MSR Mode Track 1 */
	public static final int MSR_MODE_TRACK1_AUTO = 66;
	/** Key code of MSR Mode Track 2 and Track 3 */
	public static final int MSR_MODE_TRACK23_AUTO = 70;
	/** Key code of MSR Mode Track 1 and Track 2 */
	public static final int MSR_MODE_TRACK12_AUTO = 69;
	/** Key code of MSR Mode Track 1, Track 2 and Track 3 */
	public static final int MSR_MODE_TRACK123_AUTO = 71;
	/** Key code of MSR Mode Track 1, Track 2 and Track 3 command mode */
	public static final int MSR_MODE_TRACK123_COMMAND = 65;
	/** Key code of MSR Mode Not Used */
	public static final int MSR_MODE_NOT_USED = 72;

	/**
	 * These are bit values. NO_PAPER (12) is the two bits 8 and 4, the same bits as OFF_LINE and
	 * AUTO_RECOVERABLE_ERROR, so a single-bit test cannot tell them apart.
	 */
	public static final int AUTO_STATUS_OFF_LINE = 8;
	public static final int AUTO_STATUS_PAPER_FED = 64;
	public static final int AUTO_STATUS_NO_PAPER = 12;
	public static final int AUTO_STATUS_COVER_OPEN = 32;
	public static final int AUTO_STATUS_AUTO_RECOVERABLE_ERROR = 4;
	public static final int AUTO_STATUS_UNRECOVERABLE_ERROR = 2;

	/** Normal status */
	public static final int STATUS_NORMAL = 0;
	/** over heating of the TPH */
	public static final int STATUS_TPH_OVER_HEATING = 4;
	/** cover is opened */
	public static final int STATUS_COVER_OPEN = 4;
	/** paper feed button is on */
	public static final int STATUS_PAPER_FED = 8;
	/** paper is near the end */
	public static final int STATUS_PAPER_NEAR_END = 12;
	/** printing stopped */
	public static final int STATUS_PRINTING_STOPPED = 32;
	/** battery low voltage */
	public static final int STATUS_BATTERY_LOW_VOLTAGE = 32;
	/** error occurred */
	public static final int STATUS_ERROR_OCCURRED = 64;
	/** paper is not present */
	public static final int STATUS_PAPER_NOT_PRESENT = 96;
	/** SMPS mode */
	public static final int STATUS_SMPS_MODE = 64;
	/**
	 * The battery levels are the ASCII digits '0' to '3' (48 to 51) and are compared as whole
	 * values, not as bits.
	 */
	public static final int STATUS_BATTERY_FULL = 48;
	public static final int STATUS_BATTERY_HIGH = 49;
	public static final int STATUS_BATTERY_MIDDLE = 50;
	public static final int STATUS_BATTERY_LOW = 51;

	public static final int COLOR_BLACK = 0;
	public static final int COLOR_RED = 1;
	
	public static final int DRAWER_CONNECTOR_PIN2 = 0;
	public static final int DRAWER_CONNECTOR_PIN5 = 1;
	
	/** Low print speed */
	public static final int PRINT_SPEED_LOW = 0;
	/** Medium print speed */
	public static final int PRINT_SPEED_MEDIUM = 1;
	/** high print speed */
	public static final int PRINT_SPEED_HIGH = 2;
	
	/** Low print density */
	public static final int PRINT_DENSITY_LIGHT = 0;
	/** medium print density */
	public static final int PRINT_DENSITY_DEFAULT = 1;
	/** high print density */
	public static final int PRINT_DENSITY_DARK = 2;
	
	/** ESC/POS code page for 437 CodePage */
	public static final byte CODE_PAGE_437_USA = 0;
	public static final byte CODE_PAGE_KATAKANA = 1;
	public static final byte CODE_PAGE_850_MULTILINGUAL = 2;
	public static final byte CODE_PAGE_860_PORTUGUESE = 3;
	public static final byte CODE_PAGE_863_CANADIAN_FRENCH = 4;
	public static final byte CODE_PAGE_865_NORDIC = 5;
	public static final byte CODE_PAGE_1251_CYRILLIC = 28;
	public static final byte CODE_PAGE_1253_GREEK = 24;
	public static final byte CODE_PAGE_1254_TURKISH = 25;
	public static final byte CODE_PAGE_1256_ARABIC = 40;
	public static final byte CODE_PAGE_1257_BALTIC = 26;
	public static final byte CODE_PAGE_FARSI = 27;
	public static final byte CODE_PAGE_1252_LATIN1 = 16;
	public static final byte CODE_PAGE_866_CYRILLIC2 = 17;
	public static final byte CODE_PAGE_852_LATIN2 = 18;
	public static final byte CODE_PAGE_858_EURO = 19;
	public static final byte CODE_PAGE_1250_CZECH = 47;
	public static final byte CODE_PAGE_THAI42 = 23;
	public static final byte CODE_PAGE_THAI11 = 34;
	public static final byte CODE_PAGE_THAI18 = 35;
	public static final byte CODE_PAGE_THAI16 = 39;
	public static final byte CODE_PAGE_THAI14 = 31;
	public static final byte CODE_PAGE_KHMER_CAMBODIA = 42;
	public static final byte CODE_PAGE_1258_VIETNAM = 41;
	/**
	 * (byte) 0xFE is -2. Passed to setSingleByteFont or setBsCodePage it widens to the int -2, not
	 * 254.
	 */
	public static final byte CODE_PAGE_TCVN3 = (byte) 0xFE;

	public static final byte CODE_PAGE_1255_HEBREW_NEW_CODE = 33;
	public static final byte CODE_PAGE_862_HEBREW_DOS_CODE = 21;
	public static final byte CODE_PAGE_864_ARABIC = 22;

	public static final byte CODE_PAGE_737_GREEK = 29;
	public static final byte CODE_PAGE_775_BALTIC = 30;
	public static final byte CODE_PAGE_855_CYRILLIC = 36;
	public static final byte CODE_PAGE_857_TURKISH = 37;
	public static final byte CODE_PAGE_928_GREEK = 38;

	/** ESC/POS code page for Double Byte Font */
	public static final byte DOUBLE_BYTE_FONT_KS5601 = 0x7C;
	public static final byte DOUBLE_BYTE_FONT_BIG5 = 0x7D;
	public static final byte DOUBLE_BYTE_FONT_GB2312 = 0x7E;
	public static final byte DOUBLE_BYTE_FONT_SHIFT_JIS = 0x7F;

	/** The maximum byte of the NV image data */
	private static final int MAX_NV_IMAGE_DATA_BYTES = 0xFFFF;
	/** The maximum byte of the raw bitmap data */
	private static final int MAX_BITMAP_DATA_BYTES = 196480;
	/** The maximum limit of the raster rows per chunk */
	private static final int MAX_RASTER_ROWS_PER_CHUNK = 1662;

	/** handler related to communication */
	private Handler handler;
	/** service manager that talks to the printer */
	private ServiceManager serviceManager;
	/** page mode state */
	private boolean pageMode;

	/** 
	 * Selects a code page from the available range
	 * @param codePage  The code page to set
	 * <ul>
	 * <li> CODE_PAGE_1251_CYRILLIC </li>
	 * <li> CODE_PAGE_1253_GREEK </li>
	 * <li> CODE_PAGE_1254_TURKISH </li>
	 * <li> CODE_PAGE_1256_ARABIC </li>
	 * <li> CODE_PAGE_1257_BALTIC </li>
	 * <li> CODE_PAGE_FARSI </li>
	 * <li> CODE_PAGE_1255_HEBREW_NEW_CODE </li>
	 * <li> CODE_PAGE_862_HEBREW_DOS_CODE </li>
	 * <li> CODE_PAGE_864_ARABIC </li>
	 * <li> CODE_PAGE_437_USA </li>
	 * <li> CODE_PAGE_850_MULTILINGUAL </li>
	 * <li> CODE_PAGE_860_PORTUGUESE </li>
	 * <li> CODE_PAGE_863_CANADIAN_FRENCH </li>
	 * <li> CODE_PAGE_865_NORDIC </li>
	 * <li> CODE_PAGE_TCVN3 </li>
	 * <li> CODE_PAGE_KATAKANA </li>
	 * <li> CODE_PAGE_1252_LATIN1 </li>
	 * <li> CODE_PAGE_866_CYRILLIC2 </li>
	 * <li> CODE_PAGE_852_LATIN2 </li>
	 * <li> CODE_PAGE_858_EURO </li>
	 * <li> CODE_PAGE_1250_CZECH </li>
	 * <li> CODE_PAGE_THAI42 </li>
	 * <li> CODE_PAGE_THAI11 </li>
	 * <li> CODE_PAGE_THAI18 </li>
	 * <li> CODE_PAGE_THAI16 </li>
	 * <li> CODE_PAGE_THAI14 </li>
	 * <li> CODE_PAGE_KHMER_CAMBODIA </li>
	 * <li> CODE_PAGE_1258_VIETNAM </li>
	 * <li> CODE_PAGE_737_GREEK </li>
	 * <li> CODE_PAGE_775_BALTIC </li>
	 * <li> CODE_PAGE_855_CYRILLIC </li>
	 * <li> CODE_PAGE_857_TURKISH </li>
	 * <li> CODE_PAGE_928_GREEK </li>
	 * </ul>
	 */
	public void setSingleByteFont(int codePage) {
		if (D) {
			Log.i(TAG, "++ setSingleByteFont(" + codePage + ") ++");
		}
	
		serviceManager.executeCommand(PROCESS_SET_SINGLE_BYTE_FONT, codePage);
	}
	
	/** 
	 * Selects a code page from the available range
	 * @param codePage	The code page to set
	 * <ul>
	 * <li> DOUBLE_BYTE_FONT_KS5601 </li>
	 * <li> DOUBLE_BYTE_FONT_BIG5 </li>
	 * <li> DOUBLE_BYTE_FONT_GB2312 </li>
	 * <li> DOUBLE_BYTE_FONT_SHIFT_JIS </li>
	 * </ul>
	 */
	public void setDoubleByteFont(int codePage) {
		if (D) {
			Log.i(TAG, "++ setDoubleByteFont(" + codePage + ") ++");
		}
	
		serviceManager.executeCommand(PROCESS_SET_DOUBLE_BYTE_FONT, codePage);
	}
	
	/** 
	 * Sets the internal character code of backside ONLY 1 Byte font.
	 * @param codePage
	 * <ul>
	 * <li> CODE_PAGE_437_USA </li>
	 * <li> CODE_PAGE_KATAKANA </li>
	 * <li> CODE_PAGE_850_MULTILINGUAL </li>
	 * <li> CODE_PAGE_860_PORTUGUESE </li>
	 * <li> CODE_PAGE_863_CANADIAN_FRENCH </li>
	 * <li> CODE_PAGE_865_NORDIC </li>
	 * <li> CODE_PAGE_1251_CYRILLIC </li>
	 * <li> CODE_PAGE_1253_GREEK </li>
	 * <li> CODE_PAGE_1254_TURKISH </li>
	 * <li> CODE_PAGE_1256_ARABIC </li>
	 * <li> CODE_PAGE_1257_BALTIC </li>
	 * <li> CODE_PAGE_FARSI </li>
	 * <li> CODE_PAGE_1252_LATIN1 </li>
	 * <li> CODE_PAGE_866_CYRILLIC2 </li>
	 * <li> CODE_PAGE_852_LATIN2 </li>
	 * <li> CODE_PAGE_858_EURO </li>
	 * <li> CODE_PAGE_1250_CZECH </li>
	 * <li> CODE_PAGE_THAI42 </li>
	 * <li> CODE_PAGE_THAI11 </li>
	 * <li> CODE_PAGE_THAI18 </li>
	 * <li> CODE_PAGE_THAI16 </li>
	 * <li> CODE_PAGE_THAI14 </li>
	 * <li> CODE_PAGE_KHMER_CAMBODIA </li>
	 * <li> CODE_PAGE_1258_VIETNAM </li>
	 * <li> CODE_PAGE_TCVN3 </li>
	 * <li> CODE_PAGE_1255_HEBREW_NEW_CODE </li>
	 * <li> CODE_PAGE_862_HEBREW_DOS_CODE </li>
	 * <li> CODE_PAGE_864_ARABIC </li>
	 * <li> CODE_PAGE_737_GREEK </li>
	 * <li> CODE_PAGE_775_BALTIC </li>
	 * <li> CODE_PAGE_855_CYRILLIC </li>
	 * <li> CODE_PAGE_857_TURKISH </li>
	 * <li> CODE_PAGE_928_GREEK </li>
	 * </ul>
	 */
	public void setBsCodePage(int codePage) {
		if (D) {
			Log.i(TAG, "++ setBsCodePage(" + codePage + ") ++");
		}
	
		// Uses PROCESS_SET_BS_CODE_PAGE_START; PROCESS_SET_BS_CODE_PAGE is not sent from this
		// class.
		serviceManager.executeCommand(PROCESS_SET_BS_CODE_PAGE_START, codePage);
	}

	/** Constructor */
	public BixolonPrinter(Context context, Handler handler, Looper looper) {
		if (D) {
			StringBuilder sb = new StringBuilder();

			sb.append("BIXOLON PRINTER");

			Log.i(TAG, "+++ " + sb.toString() + " +++");

			sb = new StringBuilder();
			sb.append("Build.VERSION.CODENAME: " + android.os.Build.VERSION.CODENAME).append("\n");
			sb.append("Build.VERSION.INCREMENTAL: " + android.os.Build.VERSION.INCREMENTAL).append("\n");
			sb.append("Build.VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE).append("\n");
			sb.append("Build.VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT).append("\n");
			sb.append("Build.BOARD: " + android.os.Build.BOARD).append("\n");
			sb.append("Build.BOOTLOADER: " + android.os.Build.BOOTLOADER).append("\n");
			sb.append("Build.BRAND: " + android.os.Build.BRAND).append("\n");
			sb.append("Build.CPU_ABI: " + android.os.Build.CPU_ABI).append("\n");
			sb.append("Build.CPU_ABI2: " + android.os.Build.CPU_ABI2).append("\n");
			sb.append("Build.DEVICE: " + android.os.Build.DEVICE).append("\n");
			sb.append("Build.DISPLAY: " + android.os.Build.DISPLAY).append("\n");
			sb.append("Build.FINGERPRINT: " + android.os.Build.FINGERPRINT).append("\n");
			sb.append("Build.HARDWARE: " + android.os.Build.HARDWARE).append("\n");
			sb.append("Build.HOST: " + android.os.Build.HOST).append("\n");
			sb.append("Build.ID: " + android.os.Build.ID).append("\n");
			sb.append("Build.MANUFACTURER: " + android.os.Build.MANUFACTURER).append("\n");
			sb.append("Build.MODEL: " + android.os.Build.MODEL).append("\n");
			sb.append("Build.PRODUCT: " + android.os.Build.PRODUCT).append("\n");
			sb.append("Build.SERIAL: " + android.os.Build.SERIAL).append("\n");
			sb.append("Build.TAGS: " + android.os.Build.TAGS).append("\n");
			sb.append("Build.TIME: " + android.os.Build.TIME).append("\n");
			sb.append("Build.TYPE: " + android.os.Build.TYPE).append("\n");
			sb.append("Build.USER: " + android.os.Build.USER);

			Log.d(TAG, sb.toString());
		}
	
		this.handler = handler;
	
		// The same hash code is sent as obj with the error messages in this class, so a handler
		// shared by several printers can tell them apart.
		serviceManager = new ServiceManager(this.hashCode(), context, handler, looper);
	}

	/**
	 * Enable/disable the log message
	 * @param flag
	 * <ul>
	 * <li> true : enable </li>
	 * <li> false : disable </li>
	 * </ul>
	 */
	public static void printLog(boolean flag) {
		D = flag;
	}

	/** 
	 * Gets your printer's MacAddress
	 * @return	macAddress
	 */
	public String getMacAddress() {
		if (D) {
			Log.i(TAG, "++ getMacAddress() ++");
		}
	
		return serviceManager.getMacAddress();
	}

	/**
	 * Gets your printer's USB Serial
	 * @return serial
	 */
	public String getUsbSerial() {
		if (D) {
			Log.i(TAG, "++ getUsbSerial() ++");
		}
	
		return serviceManager.getUsbSerial();
	}

	/** 
	 * Find all the available bluetooth printers in your android device.
	 */
	public void findBluetoothPrinters() {
		if (D) {
			Log.i(TAG, "++ findBluetoothPrinters() ++");
		}
	
		serviceManager.findBluetoothPrinters();
	}

	/**
	 * Find all the available usb printers in your android device.
	 */
	public void findUsbPrinters() {
		if (D) {
			Log.d(TAG, "++ findUsbPrinters() ++");
		}

		serviceManager.findUsbPrinters();
	}

	public void findUsbPrintersBySerial() {
		if (D) {
			Log.d(TAG, "++ findUsbPrintersBySerial() ++");
		}

		serviceManager.findUsbPrintersBySerial();
	}

	/** 
	 * Find all the available network printers.
	 */
	public void findNetworkPrinters(int timeout) {
		serviceManager.findNetworkPrinters(timeout);
	}

	/** 
	 * Connects to printer
	 */
	public void connect() {
		if (D) {
			Log.i(TAG, "++ connect() ++");
		}
	
		serviceManager.connect();
	}

	/**
	 * Connects to printer through the USB interface with usb device value
	 * @param usbDevice
	 */
	public void connect(UsbDevice usbDevice) {
		if (D) {
			Log.i(TAG, "++ connect(" + usbDevice + ") ++");
		}

		serviceManager.connect(usbDevice);
	}

	/** 
	 * Connects to printer through the Bluetooth/Network interface with bluetooth device address/IP address
	 * @param address	The printer address (for BT -> mac address. for WIFI -> I.P address)
	 */
	public void connect(String address) {
	
		if (D) {
			Log.i(TAG, "++ connect(" + address + ") ++");
		}
	
		// connect the given printer through the Bluetooth/Network interface
		serviceManager.connect(address, false);
	}

	/** 
	 * Connects to printer through the Bluetooth/Network interface with bluetooth device address/IP address
	 * @param address	The printer address (for BT -> mac address. for WIFI -> I.P address)
	 */
	public void connect(String address, int command16Timeout, int command32Timeout) {
	
		if (D) {
			Log.i(TAG, "++ connect(" + address + ", " + command16Timeout + ", " + command32Timeout + ") ++");
		}
	
		// connect the given printer through the Bluetooth/Network interface
		serviceManager.connect(address, command16Timeout, command32Timeout);
	}
	
	/** 
	 * Connects to printer through the Bluetooth/Network interface with bluetooth device address/IP address
	 * @param address	The printer address (for BT -> mac address. for WIFI -> I.P address)
	 * @param secure	Socket Security type - true Secure Connect, else(False) Insecure Connect
	 */
	public void connect(String address, boolean secure) {
		if (D) {
			Log.i(TAG, "++ connect(" + address + ", " + secure + ") ++");
		}
	
		// connect the given printer through the Bluetooth/Network interface
		serviceManager.connect(address, secure);
	}

	/**
	 * Connects to printer through the USB interface with usb serial value
	 * @param usbSerial
	 */
	public void connectUsb(String usbSerial) {
		if (D) {
			Log.i(TAG, "++ connect(" + usbSerial + ") ++");
		}

		serviceManager.connectUsb(usbSerial);
	}

	/** Disconnects all connections from the idle printer */
	public void disconnect() {
		if (D) {
			Log.i(TAG, "++ disconnect() ++");
		}
		
		// Automatic status back is switched off while the connection is still up, before the
		// services stop.
		automateStatusBack(false);
	
		// Stop the bluetooth/usb/network services
		serviceManager.disconnect();
	}

	/**
	 * Disconnects and shuts down the service manager. This instance cannot be used afterwards.
	 */
	public void shutDown() {
		if (D) {
			Log.i(TAG, "++ shutDown() ++");
		}
	
		disconnect();
	
		serviceManager.shutDown();
		// After this, every method that goes through serviceManager throws NullPointerException.
		serviceManager = null;
	}

	/**
	 * Prints out a 1D bar code.<br>
	 * @param data	Barcode data
	 * @param barcodeType	Code type of 1D Barcode Symbology
	 * <ul>
	 * <li> BAR_CODE_UPC_A </li>
	 * <li> BAR_CODE_UPC_E </li>
	 * <li> BAR_CODE_EAN13 </li>
	 * <li> BAR_CODE_EAN8 </li>
	 * <li> BAR_CODE_CODE39 </li>
	 * <li> BAR_CODE_CODE93 </li>
	 * <li> BAR_CODE_CODE128 </li>
	 * <li> BAR_CODE_ITF </li>
	 * <li> BAR_CODE_CODABAR </li>
	 * </ul>
	 * @param width	Width of 1D Bar code
	 * @param height	Height of 1D Bar code
	 * @param hriCharPosition	Position of the HRI characters
	 * @param hriCharFont	Font of the HRI characters
	 * @param secondColorPrint	second color
	 */
	public void print1dBarcode(String data, int barcodeType, int width, int height, int hriCharPosition, int hriCharFont, boolean secondColorPrint) {

		if(D) {
			Log.i(TAG, "++ print1dBarcode(" + data 
							+ ", " + barcodeType 
							+ ", " + width
							+ ", " + height
							+ ", " + hriCharPosition
							+ ", " + hriCharFont
							+ ", " + secondColorPrint + ") ++");
		}
		
		// null or empty data sends nothing and posts nothing.
		if(data == null || data.length() == 0) {
			return;
		}

		byte[] securityCodeByte = null;
		byte[] barCodeByte = null;	
		int byteLength = 0;
		
		// Only the nine listed symbologies are handled. Any other type leaves byteLength at 0 and
		// matches no case in the second switch, so nothing is sent and no message is posted.
		switch(barcodeType)
		{
		case BAR_CODE_UPC_A:
		case BAR_CODE_UPC_E:
		case BAR_CODE_EAN13:
		case BAR_CODE_EAN8:
		case BAR_CODE_CODE39:
		case BAR_CODE_ITF:
		case BAR_CODE_CODABAR:
		case BAR_CODE_CODE93:
		case BAR_CODE_CODE128:
			// data.getBytes() uses the platform default charset.
			barCodeByte = BarCodeManager.get1DBarCode(data.getBytes(), barcodeType, width, height, hriCharPosition, hriCharFont);
			// A null result is reported as MESSAGE_ERROR_INVALID_ARGUMENT with this instance's
			// hash code, and nothing is sent.
			if(barCodeByte == null) {
				/* MESSAGE_ERROR_INVALID_ARGUMENT */
				handler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, this.hashCode()).sendToTarget();
				return;
			}
			byteLength = barCodeByte.length;
	
			// As in printText, the security code is put in front only outside page mode.
			if(!pageMode) {
				securityCodeByte = SecurityManager.getSecurityCode();
				byteLength += securityCodeByte.length;
			}
			break;
		}
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(byteLength);

		switch(barcodeType)
		{
		case BAR_CODE_UPC_A:
		case BAR_CODE_UPC_E:
		case BAR_CODE_EAN13:
		case BAR_CODE_EAN8:
		case BAR_CODE_CODE39:
		case BAR_CODE_ITF:
		case BAR_CODE_CODABAR:
		case BAR_CODE_CODE93:
		case BAR_CODE_CODE128:
			if(!pageMode) {
				byteBuffer.put(securityCodeByte);
			}
			byteBuffer.put(barCodeByte);
	
			serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
			break;
		}
	}

	/** 
	 * Prints out a PDF417 bar code.<br>
	 * @param data	Barcode data
	 * @param alignment	Alignment of 2D Bar code
	 * <ul>
	 * <li> ALIGNMENT_LEFT </li>
	 * <li> ALIGNMENT_CENTER </li>
	 * <li> ALIGNMENT_RIGHT </li>
	 * </ul>
	 * @param widthMultiple	width multiple
	 * @param heightMultiple	height multiple
	 * @param secondColorPrint	second color
	 */
	public void printPdf417(String data, int alignment, int widthMultiple, int heightMultiple,
			boolean secondColorPrint) {
	
		if (D) {
			Log.i(TAG, "++ printPdf417(" + data + ", " + alignment + ", " + widthMultiple + ", " + heightMultiple + ") ++");
		}
	
		// data must not be null. No security code is added, and the alignment is written even in
		// page mode.
		byte[] barCodeByte = BarCodeManager.getPdf417(data.getBytes(), widthMultiple, heightMultiple);
		
		// The buffer is sized with ALIGNMENT_LEFT, so the centre and right commands must be the
		// same length.
		int byteLength = Command.ALIGNMENT_LEFT.length + barCodeByte.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(byteLength);
		
		switch (alignment) {
		case ALIGNMENT_CENTER:
			byteBuffer.put(Command.ALIGNMENT_CENTER);
			
			break;
		case ALIGNMENT_RIGHT:
			byteBuffer.put(Command.ALIGNMENT_RIGHT);
			
			break;
		case ALIGNMENT_LEFT:
		default:
			byteBuffer.put(Command.ALIGNMENT_LEFT);
			
			break;
		}
		
		byteBuffer.put(barCodeByte);
		
		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
	}

	/** 
	 * Prints out a Data Matrix bar code.<br>
	 * @param data	Barcode data
	 * @param alignment	Alignment of 2D Bar code
	 * <ul>
	 * <li> ALIGNMENT_LEFT </li>
	 * <li> ALIGNMENT_CENTER </li>
	 * <li> ALIGNMENT_RIGHT </li>
	 * </ul>
	 * @param widthMultiple	max width multiple
	 * @param secondColorPrint	second color
	 */
	public void printDataMatrix(String data, int alignment, int widthMultiple, boolean secondColorPrint) {
	
		if (D) {
			Log.i(TAG, "++ printDataMatrix(" + data + ", " + alignment + ", " + widthMultiple + ") ++");
		}
	
		byte[] barCodeByte = BarCodeManager.getDataMatrix(data.getBytes(), widthMultiple);
		
		int byteLength = Command.ALIGNMENT_LEFT.length + barCodeByte.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(byteLength);
		
		switch (alignment) {
		case ALIGNMENT_CENTER:
			byteBuffer.put(Command.ALIGNMENT_CENTER);
			
			break;
		case ALIGNMENT_RIGHT:
			byteBuffer.put(Command.ALIGNMENT_RIGHT);
			
			break;
		case ALIGNMENT_LEFT:
		default:
			byteBuffer.put(Command.ALIGNMENT_LEFT);
			
			break;
		}
		
		byteBuffer.put(barCodeByte);
		
		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
	}

	/** 
	 * Prints out a MaxiCode bar code.<br>
	 * @param data	Barcode data
	 * @param alignment	Alignment of 2D Bar code
	 * <ul>
	 * <li> ALIGNMENT_LEFT </li>
	 * <li> ALIGNMENT_CENTER </li>
	 * <li> ALIGNMENT_RIGHT </li>
	 * </ul>
	 * @param modelType	Model Type of 2D Bar code
	 * @param secondColorPrint	second color
	 */
	public void printMaxiCode(String data, int alignment, int modelType, boolean secondColorPrint) {
		if (D) {
			Log.i(TAG, "++ printMaxiCode(" + data + ", " + alignment + ", " + modelType + ") ++");
		}
	
		byte[] barCodeByte = BarCodeManager.getMaxiCode(data.getBytes(), modelType);
		
		int byteLength = Command.ALIGNMENT_LEFT.length + barCodeByte.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(byteLength);
		
		switch (alignment) {
		case ALIGNMENT_CENTER:
			byteBuffer.put(Command.ALIGNMENT_CENTER);
			
			break;
		case ALIGNMENT_RIGHT:
			byteBuffer.put(Command.ALIGNMENT_RIGHT);
			
			break;
		case ALIGNMENT_LEFT:
		default:
			byteBuffer.put(Command.ALIGNMENT_LEFT);
			
			break;
		}
		
		byteBuffer.put(barCodeByte);
		
		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
	}

	/** 
	 * Prints out a QR code.<br>
	 * @param data	Barcode data
	 * @param alignment	Alignment of 2D Bar code
	 * <ul>
	 * <li> ALIGNMENT_LEFT </li>
	 * <li> ALIGNMENT_CENTER </li>
	 * <li> ALIGNMENT_RIGHT </li>
	 * </ul>
	 * @param modelType	Model Type of 2D Bar code
	 * @param widthMultiple	width multiple
	 * @param secondColorPrint	second color
	 */
	public void printQrCode(String data, int alignment, int modelType, int widthMultiple, boolean secondColorPrint) {
	
		if (D) {
			Log.i(TAG, "++ printQrCode(" + data + ", " + alignment + ", " + modelType + ", " + widthMultiple + ", "
					+ secondColorPrint + ") ++");
		}
	
		// Uses error correction level L; the overload below then passes version 0.
		printQrCode(data, alignment, modelType, widthMultiple, QR_CODE_ERROR_CORRECTION_LEVEL_L, secondColorPrint);
	}

	/**
	 * Prints out a QR code.<br>
	 * @param data	Barcode data
	 * @param alignment	Alignment of 2D Bar code
	 * <ul>
	 * <li> ALIGNMENT_LEFT </li>
	 * <li> ALIGNMENT_CENTER </li>
	 * <li> ALIGNMENT_RIGHT </li>
	 * </ul>
	 * @param modelType	Model Type of 2D Bar code
	 * @param widthMultiple	width multiple
	 * @param errorCorrection Error Correction Definition
	 * <ul>
	 * <li> QR_CODE_ERROR_CORRECTION_LEVEL_L </li>
	 * <li> QR_CODE_ERROR_CORRECTION_LEVEL_M </li>
	 * <li> QR_CODE_ERROR_CORRECTION_LEVEL_Q </li>
	 * <li> QR_CODE_ERROR_CORRECTION_LEVEL_H </li>
	 * </ul>
	 * @param secondColorPrint	second color
	 */
	public void printQrCode(String data, int alignment, int modelType, int widthMultiple, int errorCorrection,
			boolean secondColorPrint) {
	
		if (D) {
			Log.i(TAG, "++ printQrCode(" + data + ", " + alignment + ", " + modelType + ", " + widthMultiple + ", " + errorCorrection + ", "
					+ secondColorPrint + ") ++");
		}
	
		byte[] barCodeByte = BarCodeManager.getQrCode(data.getBytes(), modelType, widthMultiple, errorCorrection, 0);
		
		if (barCodeByte == null) {
			/* MESSAGE_ERROR_INVALID_ARGUMENT */
			handler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, this.hashCode()).sendToTarget();
			return;
		}
		
		int byteLength = barCodeByte.length;
		
		// In page mode no alignment command is written, and the buffer is sized without it.
		if(!pageMode) {
			byteLength += Command.ALIGNMENT_LEFT.length;
		}
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(byteLength);
		
		if (!pageMode) {
			switch (alignment) {
			case ALIGNMENT_CENTER:
				byteBuffer.put(Command.ALIGNMENT_CENTER);
				
				break;
			case ALIGNMENT_RIGHT:
				byteBuffer.put(Command.ALIGNMENT_RIGHT);
				
				break;
			case ALIGNMENT_LEFT:
			default:
				byteBuffer.put(Command.ALIGNMENT_LEFT);
				
				break;
			}
		}
		
		byteBuffer.put(barCodeByte);
		
		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
	}

	/**
	 * Prints out a QR code and reports an overflow of the data.<br>
	 * @param data	Barcode data
	 * @param alignment	Alignment of 2D Bar code
	 * @param modelType	Model Type of 2D Bar code
	 * @param widthMultiple	width multiple
	 * @param errorCorrection Error Correction Definition
	 * @param version	QR code version
	 * @param secondColorPrint	second color
	 */
	public void printQrCode(String data, int alignment, int modelType, int widthMultiple, int errorCorrection,
			int version, boolean secondColorPrint) {
	
		if (D) {
			Log.i(TAG, "++ printQrCode(" + data + ", " + alignment + ", " + modelType + ", " + widthMultiple + ", " + errorCorrection + ", "
					+ version + ", " + secondColorPrint + ") ++");
		}
	
		byte[] barCodeByte = BarCodeManager.getQrCode(data.getBytes(), modelType, widthMultiple, errorCorrection, version);
		
		if (barCodeByte == null) {
			/* MESSAGE_ERROR_INVALID_ARGUMENT */
			handler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, this.hashCode()).sendToTarget();
			return;
		}
		
		int byteLength = barCodeByte.length;
		
		if(!pageMode) {
			byteLength += Command.ALIGNMENT_LEFT.length;
		}
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(byteLength);
		
		if (!pageMode) {
			switch (alignment) {
			case ALIGNMENT_CENTER:
				byteBuffer.put(Command.ALIGNMENT_CENTER);
				
				break;
			case ALIGNMENT_RIGHT:
				byteBuffer.put(Command.ALIGNMENT_RIGHT);
				
				break;
			case ALIGNMENT_LEFT:
			default:
				byteBuffer.put(Command.ALIGNMENT_LEFT);
				
				break;
			}
		}
		
		byteBuffer.put(barCodeByte);
		
		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
		
		// The overflow check runs after the code has been sent. MESSAGE_ERROR_INVALID_ARGUMENT
		// here follows a printed code rather than replacing it.
		if(BarCodeManager.isOverFlow()) {
			/* MESSAGE_ERROR_INVALID_ARGUMENT */
			handler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, this.hashCode()).sendToTarget();
		}
	}

	/**
	 * Prints out a text<br>
	 * @param data	data to print
	 * @param alignment	Print alignment<br>
	 * <ul> 
	 * <li> ALIGNMENT_LEFT
	 * <li> ALIGNMENT_CENTER
	 * <li> ALIGNMENT_RIGHT
	 * </ul>
	 * @param fontAttribute	Print attribute<br>
	 * <ul> 
	 * <li> TEXT_ATTRIBUTE_FONT_A / TEXT_ATTRIBUTE_FONT_B / TEXT_ATTRIBUTE_FONT_C
	 * <li> TEXT_ATTRIBUTE_UNDERLINE1 / TEXT_ATTRIBUTE_UNDERLINE2
	 * <li> TEXT_ATTRIBUTE_EMPHASIZED
	 * <li> TEXT_ATTRIBUTE_REVERSE
	 * <li> TEXT_ATTRIBUTE_REVERSE_ORDER
	 * </ul>
	 * @param textSize	Print text size<br>
	 * <ul> 
	 * <li> TEXT_SIZE_HORIZONTAL1 / TEXT_SIZE_HORIZONTAL2 / TEXT_SIZE_HORIZONTAL3 / TEXT_SIZE_HORIZONTAL4 / TEXT_SIZE_HORIZONTAL5 / TEXT_SIZE_HORIZONTAL6 / TEXT_SIZE_HORIZONTAL7 / TEXT_SIZE_HORIZONTAL8
	 * <li> TEXT_SIZE_VERTICAL1 / TEXT_SIZE_VERTICAL2 / TEXT_SIZE_VERTICAL3 / TEXT_SIZE_VERTICAL4 / TEXT_SIZE_VERTICAL5 / TEXT_SIZE_VERTICAL6 / TEXT_SIZE_VERTICAL7 / TEXT_SIZE_VERTICAL8
	 * </ul>
	 * @param locale	Print text locale<br>
	 * @param secondColorPrint	second color
	 */
	public void printText(String data, int alignment, int fontAttribute, int textSize, Locale locale, boolean secondColorPrint) {
		if (D) {
			Log.i(TAG, "++ printText(" + data + 
						", " + alignment + 
						", " + fontAttribute + 
						", " + textSize +
						", " + locale + 
						", " + secondColorPrint + ") ++");
		}

		// null prints nothing. An empty string still sends the security code and all the attribute
		// commands.
		if (data == null) {
			return;
		}

		String command = data;
		// Reverse order is done here by reversing the characters before encoding; no printer
		// command is sent for it. StringBuffer.reverse keeps surrogate pairs together, so
		// characters outside the Basic Multilingual Plane stay intact.
		if ((fontAttribute & TEXT_ATTRIBUTE_REVERSE_ORDER) == TEXT_ATTRIBUTE_REVERSE_ORDER) {
			StringBuffer sb = new StringBuffer(data).reverse();

			command = sb.toString();
			if (D) {
				Log.d(TAG, "reverse order: " + command);
			}
		}

		byte[] printTextByte = CodePageManager.getBytes(command, locale, serviceManager.getCodePage());

		byte[] securityCodeByte = null;
		// The buffer is sized with one variant of each setting: ALIGNMENT_LEFT, DEVICE_FONT_A,
		// UNDERLINE_OFF, EMPHASIZED_OFF and REVERSE_OFF. The variants written below must have the
		// same length. A longer one overflows with BufferOverflowException. A shorter one leaves
		// zero bytes at the end of array(), which is sent whole. The extra 1 is the text size
		// byte.
		int byteLength = Command.ALIGNMENT_LEFT.length + Command.DEVICE_FONT_A.length + Command.UNDERLINE_OFF.length + Command.EMPHASIZED_OFF.length + Command.REVERSE_OFF.length + Command.CHARACTER_SIZE.length + 1 + printTextByte.length;
		
		// The security code is put in front only outside page mode. In page mode it is left out,
		// and the buffer is that much shorter.
		if(!pageMode) {
			securityCodeByte = SecurityManager.getSecurityCode();
			byteLength += securityCodeByte.length;
		}
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(byteLength);
		
		if(!pageMode) {
			byteBuffer.put(securityCodeByte);
		}

		// Every attribute is written on each call, including the off states, so no setting from an
		// earlier call carries over into this text.
		switch (alignment) {
		case ALIGNMENT_CENTER:
			byteBuffer.put(Command.ALIGNMENT_CENTER);
			
			break;
		case ALIGNMENT_RIGHT:
			byteBuffer.put(Command.ALIGNMENT_RIGHT);
			
			break;
		case ALIGNMENT_LEFT:
		default:
			byteBuffer.put(Command.ALIGNMENT_LEFT);
			
			break;
		}

		// Font B is tested before font C, so a value with both bits set (3) selects font B. A
		// value with neither bit selects font A.
		if ((fontAttribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
			byteBuffer.put(Command.DEVICE_FONT_B);
		} else if ((fontAttribute & TEXT_ATTRIBUTE_FONT_C) == TEXT_ATTRIBUTE_FONT_C) {
			byteBuffer.put(Command.DEVICE_FONT_C);
		} else {
			byteBuffer.put(Command.DEVICE_FONT_A);
		}

		// When both underline bits are set, the 1-dot underline wins.
		if ((fontAttribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
			byteBuffer.put(Command.UNDERLINE_1DOT_THICK);
		} else if ((fontAttribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
			byteBuffer.put(Command.UNDERLINE_2DOT_THICK);
		} else {
			byteBuffer.put(Command.UNDERLINE_OFF);
		}

		if ((fontAttribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
			byteBuffer.put(Command.EMPHASIZED_ON);
		} else {
			byteBuffer.put(Command.EMPHASIZED_OFF);
		}

		if((fontAttribute & TEXT_ATTRIBUTE_REVERSE) == TEXT_ATTRIBUTE_REVERSE) {
			byteBuffer.put(Command.REVERSE_ON);
		} else {
			byteBuffer.put(Command.REVERSE_OFF);
		}


		// textSize is a single byte. The horizontal size sits in the high four bits and the
		// vertical size in the low four, so TEXT_SIZE_HORIZONTAL2 | TEXT_SIZE_VERTICAL2 = 16 | 1 =
		// 17.
		byteBuffer.put(Command.CHARACTER_SIZE);
		byteBuffer.put((byte) textSize);
		
		byteBuffer.put(printTextByte);

		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
	}

	/**
	 * Prints out a text with the default locale<br>
	 * @param data	data to print
	 * @param alignment	Print alignment<br>
	 * <ul> 
	 * <li> ALIGNMENT_LEFT
	 * <li> ALIGNMENT_CENTER
	 * <li> ALIGNMENT_RIGHT
	 * </ul>
	 * @param fontAttribute	Print attribute<br>
	 * <ul> 
	 * <li> TEXT_ATTRIBUTE_FONT_A / TEXT_ATTRIBUTE_FONT_B / TEXT_ATTRIBUTE_FONT_C
	 * <li> TEXT_ATTRIBUTE_UNDERLINE1 / TEXT_ATTRIBUTE_UNDERLINE2
	 * <li> TEXT_ATTRIBUTE_EMPHASIZED
	 * <li> TEXT_ATTRIBUTE_REVERSE
	 * <li> TEXT_ATTRIBUTE_REVERSE_ORDER
	 * </ul>
	 * @param textSize	Print text size<br>
	 * <ul> 
	 * <li> TEXT_SIZE_HORIZONTAL1 / TEXT_SIZE_HORIZONTAL2 / TEXT_SIZE_HORIZONTAL3 / TEXT_SIZE_HORIZONTAL4 / TEXT_SIZE_HORIZONTAL5 / TEXT_SIZE_HORIZONTAL6 / TEXT_SIZE_HORIZONTAL7 / TEXT_SIZE_HORIZONTAL8
	 * <li> TEXT_SIZE_VERTICAL1 / TEXT_SIZE_VERTICAL2 / TEXT_SIZE_VERTICAL3 / TEXT_SIZE_VERTICAL4 / TEXT_SIZE_VERTICAL5 / TEXT_SIZE_VERTICAL6 / TEXT_SIZE_VERTICAL7 / TEXT_SIZE_VERTICAL8
	 * </ul>
	 * @param secondColorPrint	second color
	 */
	public void printText(String data, int alignment, int fontAttribute, int textSize, boolean secondColorPrint) {
		if(D) {
			Log.i(TAG, "++ printText(" + data
							+ ", " + alignment
							+ ", " + fontAttribute
							+ ", " + textSize
							+ ", " + secondColorPrint + ") ++");
		}

		printText(data, alignment, fontAttribute, textSize, Locale.getDefault(), secondColorPrint);
	}

	/**
	 * Prints out a bitmap image.<br>
	 * @param bitmap	Bitmap handle
	 * @param alignment	Alignment of the bitmap
	 * <ul>
	 * <li> ALIGNMENT_LEFT </li>
	 * <li> ALIGNMENT_CENTER </li>
	 * <li> ALIGNMENT_RIGHT </li>
	 * </ul>
	 * @param width	Width of the target bitmap
	 * @param threshold	Threshold of the bitmap
	 * @param secondColorPrint	second color
	 */
	public void printBitmap(Bitmap bitmap, int alignment, int width, int threshold, boolean secondColorPrint) {
		if(D) {
			Log.i(TAG, "++ printBitmap(" + bitmap 
							+ ", " + alignment 
							+ ", " + width
							+ ", " + threshold
							+ ") ++");
		}

		if (bitmap == null) {
			return;
		}

		int maxWidth = serviceManager.getMaxWidth();

		// BITMAP_WIDTH_FULL (-1) must be tested before the negative check, because -1 also
		// satisfies width < BITMAP_WIDTH_NONE and would otherwise fall back to the bitmap's own
		// width.
		if(width == BITMAP_WIDTH_FULL) {
			width = maxWidth;
		} else if(width == BITMAP_WIDTH_NONE || width < BITMAP_WIDTH_NONE) {
			// Zero, and any negative value other than -1, means the bitmap's own width.
			width = bitmap.getWidth();
		}

		// The result is always clamped to the printer maximum. With a maximum of 576, an 800-pixel
		// bitmap gives 576 for 0 and for -1, and a requested 1000 is also cut to 576.
		if(width > maxWidth) {
			width = maxWidth;
		}

		byte[] monoPixels = null;
		try {
			// A RuntimeException from the conversion is reported as MESSAGE_ERROR_OUT_OF_MEMORY,
			// and nothing is sent.
			monoPixels = BitmapManager.bitmap2printerData(bitmap, width, threshold, 0, true);
		} catch(RuntimeException e) {
			e.printStackTrace();

			Log.e(TAG, e.toString());

			/* MESSAGE_ERROR_OUT_OF_MEMORY */
			handler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, this.hashCode()).sendToTarget();
			return;
		}

		// The height depends on the final width, so it is taken after the clamping above.
		int height = BitmapManager.getBitmapHeight(bitmap, width);

		// Tall images are split into several raster commands inside sendRasterBitmap.
		sendRasterBitmap(monoPixels, width, height, alignment, secondColorPrint);

	}

	/**
	 * Prints out a bitmap image.<br>
	 * @param bitmap	Bitmap handle
	 * @param alignment	Alignment of the bitmap
	 * <ul>
	 * <li> ALIGNMENT_LEFT </li>
	 * <li> ALIGNMENT_CENTER </li>
	 * <li> ALIGNMENT_RIGHT </li>
	 * </ul>
	 * @param width	Width of the target bitmap
	 * @param threshold	Threshold of the bitmap
	 * @param normalMode	Normal mode of the bitmap
	 * @param compressMode	Compress Mode of the bitmap
	 * @param secondColorPrint	second color
	 */
	public void printBitmap(Bitmap bitmap, int alignment, int width, int threshold, boolean normalMode,
			boolean compressMode, boolean secondColorPrint) {
		if (D) {
			Log.i(TAG, "++ printBitmap(" + bitmap + ", " + alignment + ", " + width + ", " + secondColorPrint + ") ++");
		}

		if(normalMode) {
			printBitmap(bitmap, alignment, width, threshold, secondColorPrint);
		} else {
			if(bitmap == null) {
				return;
			}
	
			int maxWidth = serviceManager.getMaxWidth();
	
			// Same width rules as the five-argument printBitmap: -1 is the printer maximum, 0 or
			// below is the bitmap's own width, and the result never exceeds getMaxWidth().
			if(width == BITMAP_WIDTH_FULL) {
				width = maxWidth;
			} else if(width == BITMAP_WIDTH_NONE || width < BITMAP_WIDTH_NONE) {
				width = bitmap.getWidth();
			}
	
			if(width > maxWidth) {
				width = maxWidth;
			}
	
			int height = BitmapManager.getBitmapHeight(bitmap, width);
	
			if(D) {
				Log.d(TAG, "bitmap width: " + width + ", bitmap height: " + height);
			}
	
			// Unlike the normal path, a RuntimeException from the conversion is not caught here
			// and reaches the caller.
			byte[] monoPixels = BitmapManager.bitmap2printerData(bitmap, width, threshold, 0, false);
	
			boolean runLengthEncode = compressMode;
	
			if (runLengthEncode) {
				// With run-length encoding, the alignment goes out as its own command, always with
				// false. Only the encoded image uses the caller's secondColorPrint.
				switch(alignment) {
				case ALIGNMENT_CENTER:
					serviceManager.executeCommand(Command.ALIGNMENT_CENTER, false);
					
					break;
				case ALIGNMENT_RIGHT:
					serviceManager.executeCommand(Command.ALIGNMENT_RIGHT, false);
					
					break;
				case ALIGNMENT_LEFT:
				default:
					serviceManager.executeCommand(Command.ALIGNMENT_LEFT, false);
					
					break;
				}
	
				// The encoded image is sent as one command and is not split into raster chunks.
				byte[] runLengthEncoded = RunLengthEncoding.encode(monoPixels, width, height);
	
				serviceManager.executeCommand(runLengthEncoded, secondColorPrint);
			} else {
				sendRasterBitmap(monoPixels, width, height, alignment, secondColorPrint);
			}
	
		}
	}

	/**
	 * Prints out monochrome printer data of a bitmap.<br>
	 * @param monoPixels	Monochrome pixels of the bitmap
	 * @param alignment	Alignment of the bitmap
	 * <ul>
	 * <li> ALIGNMENT_LEFT </li>
	 * <li> ALIGNMENT_CENTER </li>
	 * <li> ALIGNMENT_RIGHT </li>
	 * </ul>
	 * @param width	Width of the target bitmap
	 * @param height	Height of the target bitmap
	 * @param secondColorPrint	second color
	 */
	public void printBitmap(byte[] monoPixels, int alignment, int width, int height,
			boolean secondColorPrint) {
		if (D) {
			Log.i(TAG, "++ printBitmap(" + monoPixels
							+ ", " + alignment
							+ ", " + width
							+ ", " + height
							+ ", " + secondColorPrint + ") ++");
		}

		if (monoPixels == null) {
			return;
		}

		// Data larger than MAX_BITMAP_DATA_BYTES (196480) is refused with
		// MESSAGE_ERROR_NV_MEMORY_CAPACITY, and nothing is sent. Data within the limit goes out as
		// one raster command, without the chunking done by sendRasterBitmap.
		if(monoPixels.length > MAX_BITMAP_DATA_BYTES) {
			handler.obtainMessage(MESSAGE_ERROR_NV_MEMORY_CAPACITY, this.hashCode()).sendToTarget();
		} else {
			ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length
										+ Command.RASTER_BIT_IMAGE_NORMAL.length
										+ 4
										+ monoPixels.length);
			
			switch(alignment) {
			case ALIGNMENT_CENTER:
				byteBuffer.put(Command.ALIGNMENT_CENTER);

				break;
			case ALIGNMENT_RIGHT:
				byteBuffer.put(Command.ALIGNMENT_RIGHT);
				
				break;
			case ALIGNMENT_LEFT:
			default:
				byteBuffer.put(Command.ALIGNMENT_LEFT);
				
				break;
			}

			byteBuffer.put(Command.RASTER_BIT_IMAGE_NORMAL);

			// width arrives in pixels and is converted to the byte width the raster header takes;
			// height is used as given. The header is built from these arguments, not from the
			// array length, so monoPixels must be laid out for this width and height.
			width = BitmapManager.bytesOfWidth(width);

			// Each value is written low byte first and must lie in 0 to 65535. A byte width of 72
			// is written as 72, 0, and a height of 300 as 44, 1.
			byteBuffer.put((byte)(width % 256));
			byteBuffer.put((byte)(width / 256));
			byteBuffer.put((byte)(height % 256));
			byteBuffer.put((byte)(height / 256));
			byteBuffer.put(monoPixels);

			serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
		}

	}

	/**
	 * Prints out a bitmap file<br>
	 * @param filePath	Path of the bitmap file
	 * @param alignment	Alignment of the bitmap
	 * <ul>
	 * <li> ALIGNMENT_LEFT </li>
	 * <li> ALIGNMENT_CENTER </li>
	 * <li> ALIGNMENT_RIGHT </li>
	 * </ul>
	 * @param width	Width of the target bitmap
	 * @param threshold	Threshold of the bitmap
	 * @param secondColorPrint	second color
	 */
	public void printBitmap(String filePath, int alignment, int width, int threshold, boolean secondColorPrint) {
		if(D) {
			Log.i(TAG, "++ printBitmap(" + filePath 
							+ ", " + alignment 
							+ ", " + width
							+ ", " + threshold
							+ ") ++");
		}

		// RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888. inSampleSize 1 decodes at
		// full size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		try {
			// Only an OutOfMemoryError is turned into MESSAGE_ERROR_OUT_OF_MEMORY. An undecodable
			// file gives null, and nothing is printed.
			printBitmap(BitmapFactory.decodeFile(filePath, options), alignment, width, threshold, secondColorPrint);
		} catch(OutOfMemoryError e) {

			e.printStackTrace();

			/* MESSAGE_ERROR_OUT_OF_MEMORY */
			handler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, this.hashCode()).sendToTarget();
		}

	}

	/**
	 * Prints out a bitmap file<br>
	 * @param filePath	Path of the bitmap file
	 * @param alignment	Alignment of the bitmap
	 * <ul>
	 * <li> ALIGNMENT_LEFT </li>
	 * <li> ALIGNMENT_CENTER </li>
	 * <li> ALIGNMENT_RIGHT </li>
	 * </ul>
	 * @param width	Width of the target bitmap
	 * @param threshold	Threshold of the bitmap
	 * @param normalMode	Normal mode of the bitmap
	 * @param compressMode	Compress Mode of the bitmap
	 * @param secondColorPrint	second color
	 */
	public void printBitmap(String filePath, int alignment, int width, int threshold, boolean normalMode,
			boolean compressMode, boolean secondColorPrint) {
		if(D) {
			Log.i(TAG, "++ printBitmap(" + filePath 
							+ ", " + alignment 
							+ ", " + width
							+ ", " + secondColorPrint
							+ ") ++");
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// This overload does not catch OutOfMemoryError, unlike the five-argument one.
		printBitmap(BitmapFactory.decodeFile(filePath, options), alignment, width, threshold, normalMode, compressMode, secondColorPrint);
	}

	/**
	 * Converts a bitmap to monochrome printer data and delivers it with MESSAGE_COMPLETE_PROCESS_BITMAP.<br>
	 * @param bitmap	Bitmap handle
	 * @param width	Width of the target bitmap
	 * @param threshold	Threshold of the bitmap
	 */
	public void getMonoPixels(Bitmap bitmap, int width, int threshold) {
		if(D) {
			Log.i(TAG, "++ getMonoPixels(" + bitmap + ", " + width + ", " + threshold + ") ++");
		}

		if (bitmap == null) {
			return;
		}

		int maxWidth = serviceManager.getMaxWidth();

		// Same width rules as printBitmap: -1 is the maximum, 0 or below is the bitmap width, and
		// the result is clamped to getMaxWidth().
		if(width == BITMAP_WIDTH_FULL) {
			width = maxWidth;
		} else if(width == BITMAP_WIDTH_NONE || width < BITMAP_WIDTH_NONE) {
			width = bitmap.getWidth();
		}

		if(width > maxWidth) {
			width = maxWidth;
		}

		byte[] monoPixels = null;
		try {
			monoPixels = BitmapManager.bitmap2printerData(bitmap, width, threshold, 0, true);
		} catch(RuntimeException e) {
			e.printStackTrace();

			/* MESSAGE_ERROR_OUT_OF_MEMORY */
			handler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, this.hashCode()).sendToTarget();
			return;
		}

		int height = BitmapManager.getBitmapHeight(bitmap, width);

		// The result comes back through the handler. arg1 is the resolved width, arg2 the height,
		// obj this instance's hash code, and the bundle holds the pixels under
		// KEY_STRING_MONO_PIXELS.
		Message message = handler.obtainMessage(MESSAGE_COMPLETE_PROCESS_BITMAP, width, height, this.hashCode());
		Bundle bundle = new Bundle();
		bundle.putByteArray(KEY_STRING_MONO_PIXELS, monoPixels);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	public void getMonoPixels(String filePath, int width, int threshold) {
		if(D) {
			Log.i(TAG, "++ getMonoPixels(" + filePath + ", " + width + ", " + threshold + ") ++");
		}

		if (filePath == null) {
			return;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// BitmapFactory.decodeFile returns null for a file it cannot decode. The bitmap overload
		// then returns without posting a message.
		getMonoPixels(BitmapFactory.decodeFile(filePath, options), width, threshold);
	}

	/**
	 * Prints out a bitmap image on a dot matrix printer.<br>
	 * @param bitmap	Bitmap handle
	 * @param alignment	Alignment of the bitmap
	 * @param width	Width of the target bitmap
	 * @param threshold	Threshold of the bitmap
	 * @param secondColorPrint	second color
	 */
	public void printDotMatrixBitmap(Bitmap bitmap, int alignment, int width, int threshold, boolean secondColorPrint) {
		if(D) {
			Log.i(TAG, "++ printDotMatrixBitmap(" + bitmap
							+ ", " + alignment
							+ ", " + width
							+ ", " + threshold
							+ ") ++");
		}

		if (bitmap == null) {
			return;
		}

		int maxWidth = serviceManager.getMaxWidth();

		// Same width rules as printBitmap, clamped to getMaxWidth().
		if(width == BITMAP_WIDTH_FULL) {
			width = maxWidth;
		} else if(width == BITMAP_WIDTH_NONE || width < BITMAP_WIDTH_NONE) {
			width = bitmap.getWidth();
		}

		if(width > maxWidth) {
			width = maxWidth;
		}

		byte[] bitmapData = null;
		try {
			// The conversion uses the printer's bitmap mode instead of 0. A failure here is only
			// logged, and the handler gets no message.
			bitmapData = BitmapManager.bitmap2printerData(bitmap, width, threshold, serviceManager.getBitmapMode(), true);
		} catch(RuntimeException e) {
			e.printStackTrace();

			Log.e(TAG, e.toString());
			return;
		}

		ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length + bitmapData.length);

		switch(alignment) {
		case ALIGNMENT_CENTER:
			byteBuffer.put(Command.ALIGNMENT_CENTER);

			break;
		case ALIGNMENT_RIGHT:
			byteBuffer.put(Command.ALIGNMENT_RIGHT);

			break;
		case ALIGNMENT_LEFT:
		default:
			byteBuffer.put(Command.ALIGNMENT_LEFT);

			break;
		}

		byteBuffer.put(bitmapData);

		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
	}

	public void printDotMatrixBitmap(String filePath, int alignment, int width, int threshold, boolean secondColorPrint) {
		if(D) {
			Log.i(TAG, "++ printDotMatrixBitmap(" + filePath
							+ ", " + alignment
							+ ", " + width
							+ ", " + threshold
							+ ") ++");
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		printDotMatrixBitmap(BitmapFactory.decodeFile(filePath, options), alignment, width, threshold, secondColorPrint);
	}

	/**
	 * Prints out a text on a dot matrix printer.<br>
	 * @param data	data to print
	 * @param alignment	Print alignment
	 * @param fontAttribute	Print attribute (font B, underline, emphasized)
	 * @param textSize	Print text size (double width / double height)
	 * @param secondColorPrint	second color
	 */
	public void printDotMatrixText(String data, int alignment, int fontAttribute, int textSize, boolean secondColorPrint) {
		if(D) {
			Log.i(TAG, "++ printDotMatrixText(" + data
							+ ", " + alignment
							+ ", " + fontAttribute
							+ ", " + textSize
							+ ", " + secondColorPrint + ") ++");
		}

		if (data == null) {
			return;
		}

		// Dot matrix text is always encoded with the default locale.
		byte[] printTextByte = CodePageManager.getBytes(data, Locale.getDefault(), serviceManager.getCodePage());

		ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length + Command.PRINT_MODE.length + 1
				+ Command.UNDERLINE_OFF.length + printTextByte.length);

		switch (alignment) {
		case ALIGNMENT_CENTER:
			byteBuffer.put(Command.ALIGNMENT_CENTER);

			break;
		case ALIGNMENT_RIGHT:
			byteBuffer.put(Command.ALIGNMENT_RIGHT);

			break;
		case ALIGNMENT_LEFT:
		default:
			byteBuffer.put(Command.ALIGNMENT_LEFT);

			break;
		}

		// print mode bits: 0x01 font B, 0x08 emphasized, 0x10 double height, 0x20 double width
		byte printMode = 0;
		// Only font B, emphasized and the underline bits are read from fontAttribute. Font C,
		// reverse and reverse order have no effect here.
		if ((fontAttribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
			printMode = 0x01;
		}
		if ((fontAttribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
			printMode |= 0x08;
		}
		// Only the TEXT_SIZE_HORIZONTAL2 bit (16) is tested. HORIZONTAL2, 4, 6 and 8 (16, 48, 80,
		// 112) give double width; HORIZONTAL3, 5 and 7 (32, 64, 96) do not.
		if ((textSize & TEXT_SIZE_HORIZONTAL2) == TEXT_SIZE_HORIZONTAL2) {
			printMode |= 0x20;
		}
		// Only the TEXT_SIZE_VERTICAL2 bit (1) is tested. VERTICAL2, 4, 6 and 8 (1, 3, 5, 7) give
		// double height; VERTICAL3, 5 and 7 (2, 4, 6) do not.
		if ((textSize & TEXT_SIZE_VERTICAL2) == TEXT_SIZE_VERTICAL2) {
			printMode |= 0x10;
		}

		byteBuffer.put(Command.PRINT_MODE);
		byteBuffer.put(printMode);

		if ((fontAttribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
			byteBuffer.put(Command.UNDERLINE_1DOT_THICK);
		} else if ((fontAttribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
			byteBuffer.put(Command.UNDERLINE_2DOT_THICK);
		} else {
			byteBuffer.put(Command.UNDERLINE_OFF);
		}

		byteBuffer.put(printTextByte);

		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
	}

	/**
	 * Prints one page of a PDF file as a bitmap.<br>
	 * @param filePath	Path of the PDF file
	 * @param page	Page number
	 * @param threshold	Threshold of the bitmap
	 * @param normalMode	Normal mode of the bitmap
	 * @param compressMode	Compress Mode of the bitmap
	 * @param secondColorPrint	second color
	 */
	public void printPdf(String filePath, int page, int threshold, boolean normalMode, boolean compressMode,
			boolean secondColorPrint) {
		if(D) {
			Log.i(TAG, "printPdf(" + filePath + ", " + page + ", " + threshold + "," + normalMode + ", " + compressMode
					+ ", " + secondColorPrint + ")");
		}

		// the PDF renderer library is optional
		try {
			// If any of the three classes cannot be loaded, MESSAGE_ERROR_CLASSES_NOT_FOUND is
			// posted and the file is not opened.
			Class.forName("net.sf.andpdf.nio.ByteBuffer");
			Class.forName("com.sun.pdfview.PDFFile");
			Class.forName("com.sun.pdfview.PDFPage");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();

			/* MESSAGE_ERROR_CLASSES_NOT_FOUND */
			handler.obtainMessage(MESSAGE_ERROR_CLASSES_NOT_FOUND, this.hashCode()).sendToTarget();
			return;
		}

		// The extension is the text after the last dot. Only names whose extension maps to
		// application/pdf are printed; anything else returns without a message.
		String extension = MimeTypeMap.getFileExtensionFromUrl(filePath.substring(Math.max(filePath.lastIndexOf('.'), 0)));
		if (extension != null
				&& "application/pdf".equals(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))) {
			File file = new File(filePath);
			try (RandomAccessFile access = new RandomAccessFile(file, "r")) {
				// The whole file is mapped read-only into memory for the PDF parser.
				FileChannel channel = access.getChannel();
				net.sf.andpdf.nio.ByteBuffer pdfBuffer = net.sf.andpdf.nio.ByteBuffer.NEW(
						channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size()));
				PDFPage pdfPage = new PDFFile(pdfBuffer).getPage(page, true);

				// The page is rendered at its own width and height, then printed centred at the
				// full printer width with the caller's threshold and modes.
				printBitmap(pdfPage.getImage((int) pdfPage.getWidth(), (int) pdfPage.getHeight(), null, true, true),
						ALIGNMENT_CENTER, BITMAP_WIDTH_FULL, threshold, normalMode, compressMode, secondColorPrint);
			} catch (FileNotFoundException e) {
				// I/O failures are reported as MESSAGE_ERROR_INVALID_ARGUMENT.
				e.printStackTrace();
				handler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, this.hashCode()).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				handler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, this.hashCode()).sendToTarget();
			}
		}
	}

	/**
	 * Cut the papers<br>
	 * @param feed	Feed before cutting the paper (0 to 255)
	 * @param secondColorPrint	second color
	 */
	public void cutPaper(int feed, boolean secondColorPrint) {

		if(D) {
			Log.i(TAG, "++ cutPaper(" + feed + ", " + secondColorPrint + ") ++");
		}

		ByteBuffer byteBuffer = ByteBuffer.allocate(Command.PARTIAL_CUT.length + 1);

		byteBuffer.put(Command.PARTIAL_CUT);

		// A feed outside 0 to 255 is sent as 0 rather than wrapped.
		byteBuffer.put((byte) ((feed < 0 || feed > 0xFF) ? 0 : feed));

		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
	}

	/**
	 * Cut the papers<br>
	 * @param secondColorPrint	second color
	 */
	public void cutPaper(boolean secondColorPrint) {

		if(D) {
			Log.i(TAG, "++ cutPaper(" + secondColorPrint + ") ++");
		}

		serviceManager.executeCommand(Command.PARTIAL_CUT_NO_FEED, secondColorPrint);
	}

	/**
	 * Feed the paper<br>
	 * @param line	Number of the feed line
	 * @param secondColorPrint	second color
	 */
	public void lineFeed(int line, boolean secondColorPrint) {
	
		if (D) {
			Log.i(TAG, "++ lineFeed(" + line + ", " + secondColorPrint + ") ++");
		}
	
		// The buffer holds one byte per line. A count of 0 sends an empty command; a negative
		// count makes allocate throw IllegalArgumentException.
		ByteBuffer byteBuffer = ByteBuffer.allocate(line);
		
		for(int i = 0; i < line; i++) {
			byteBuffer.put(Command.LINE_FEED);
		}
		
		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
	}

	/**
	 * Sends a form feed and leaves page mode.<br>
	 * @param secondColorPrint	second color
	 */
	public void formFeed(boolean secondColorPrint) {
	
		if (D) {
			Log.i(TAG, "++ formFeed(" + secondColorPrint + ") ++");
		}
	
		// The local flag is cleared before the form feed goes out, so later text and 1D barcodes
		// carry the security code again.
		if (pageMode) {
			pageMode = false;
		}
	
		serviceManager.executeCommand(Command.FORM_FEED, secondColorPrint);
	}

	/**
	 * Initialize all printer settings to default.<br>
	 */
	public void initialize() {
	
		if (D) {
			Log.i(TAG, "++ initialize() ++");
		}
	
		serviceManager.executeCommand(Command.INITIALIZATION, false);
	}

	/**
	 * Executes the paper automatic calibration .<br>
	 */
	public void executeAutomaticCalibration() {

		if(D) {
			Log.i(TAG, "++ executeAutoCalibration() ++");
		}

		serviceManager.executeCommand(Command.AUTOMATIC_CALIBRATION, false);
	}

	public void executeDirectIo(byte[] data, boolean withResponse) {

		if(D) {
			Log.i(TAG, "++ directIo(" + data + ", " + withResponse + ") ++");
		}

		if(data == null || data.length == 0) {
			return;
		}

		// With a response, the data goes through PROCESS_EXECUTE_DIRECT_IO. Without one it is sent
		// as plain data with false. Null or empty data sends nothing.
		if(withResponse) {
			serviceManager.executeCommand(PROCESS_EXECUTE_DIRECT_IO, data);
		} else {
			serviceManager.executeCommand(data, false);
		}
	}

	/**
	 * Requests printer ID information<br>
	 */
	public void getPrinterId(int id) {

		if(D) {
			Log.i(TAG, "++ getPrinterId(" + id + ") ++");
		}

		serviceManager.executeCommand(PROCESS_GET_PRINTER_ID, id);
	}

	/**
	 * Gets the TPH thermistor status<br>
	 */
	public void getTphThermistorStatus() {

		if(D) {
			Log.i(TAG, "++ getTphThermistorStatus() ++");
		}

		serviceManager.executeCommand(PROCESS_GET_TPH_THEMISTOR_STATUS, 0);
	}

	/**
	 * Defines an NV image from a bitmap under the given key code<br>
	 */
	public void defineNvImage(Bitmap bitmap, int width, int threshold, int keyCode) {

		if(D) {
			Log.i(TAG, "++ defineNvImage(" + bitmap 
							+ ", " + width 
							+ ", " + threshold 
							+ ", " + keyCode
							+ ") ++");
		}

		if(bitmap == null) {
			return;
		}

		int maxWidth = serviceManager.getMaxWidth();

		if(width == BITMAP_WIDTH_FULL) {
			width = maxWidth;
		} else if(width == BITMAP_WIDTH_NONE || width < BITMAP_WIDTH_NONE) {
			width = bitmap.getWidth();
		}

		if(width > maxWidth) {
			width = maxWidth;
		}

		byte[] monoPixels = null;
		try {
			monoPixels = BitmapManager.bitmap2printerData(bitmap, width, threshold, 0, true);
		} catch(RuntimeException e) {
			e.printStackTrace();

			Log.e(TAG, e.toString());

			/* MESSAGE_ERROR_OUT_OF_MEMORY */
			handler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, this.hashCode()).sendToTarget();
			return;
		}

		// The limit is checked on the pixel data alone, against 0xFFFF (65535) bytes. A larger
		// image is refused with MESSAGE_ERROR_NV_MEMORY_CAPACITY before anything is sent.
		if(monoPixels.length > MAX_NV_IMAGE_DATA_BYTES) {
			handler.obtainMessage(MESSAGE_ERROR_NV_MEMORY_CAPACITY, this.hashCode()).sendToTarget();
		} else {
			int height = BitmapManager.getBitmapHeight(bitmap, width);

			if(D) {
				Log.d(TAG, "data.length: " + monoPixels.length + ", width: " + width + ", height: " + height);
			}

			// This is the full command length. The commented terms are the fields written after
			// the definition function, and the 2 right after NV_IMAGE_DEFINITION is the length
			// field itself.
			int size = Command.NV_IMAGE_DEFINITION.length
							+ 2
							+ Command.NV_IMAGE_DEFINITION_FUNCTION.length
							+ 2					// kc1, kc2
							+ 1					// fp
							+ 4					// xL, xH, yL, yH
							+ 1					// c
							+ monoPixels.length;

			if(D) {
				Log.d(TAG, "capacity: " + size);
			}

			ByteBuffer byteBuffer = ByteBuffer.allocate(size);

			byteBuffer.put(Command.NV_IMAGE_DEFINITION);
			// The length field counts every byte after the first five of the buffer, low byte
			// first. If size - 5 is 1034, the bytes are 10 and 4 (4 * 256 + 10).
			byteBuffer.put((byte)((size - 5) % 256));
			byteBuffer.put((byte)((size - 5) / 256));


			byteBuffer.put(Command.NV_IMAGE_DEFINITION_FUNCTION);
			// The key code goes out as two ASCII digits: 7 becomes '0','7' and 42 becomes '4','2'.
			// Only 0 to 99 give two digits. printNvImage and removeNvImage use the same encoding,
			// so an image must be printed and removed with the same number it was defined under.
			byteBuffer.put((byte)((keyCode / 10) + '0'));		// ASCII code value
			byteBuffer.put((byte)((keyCode % 10) + '0'));		// ASCII code value
			byteBuffer.put((byte)1);
			// Unlike the raster commands, the width is written in pixels as resolved above, not
			// passed through bytesOfWidth.
			byteBuffer.put((byte)(width % 256));
			byteBuffer.put((byte)(width / 256));

			byteBuffer.put((byte)(height % 256));
			byteBuffer.put((byte)(height / 256));
			byteBuffer.put((byte)'1');				// Monochrome mode

			byteBuffer.put(monoPixels);

			// This goes out as a PROCESS_DEFINE_NV_IMAGE request, not as plain print data.
			serviceManager.executeCommand(PROCESS_DEFINE_NV_IMAGE, byteBuffer.array());
		}

	}

	public void defineNvImage(String filePath, int width, int threshold, int keyCode) {

		if(D) {
			Log.i(TAG, "++ defineNvImage(" + filePath 
							+ ", " + width 
							+ ", " + threshold 
							+ ", " + keyCode
							+ ") ++");
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		defineNvImage(BitmapFactory.decodeFile(filePath, options), width, threshold, keyCode);
	}

	public void getDefinedNvImageKeyCodes() {

		if(D) {
			Log.i(TAG, "++ getDefinedNvImageKeyCodes() ++");
		}

		serviceManager.executeCommand(PROCESS_GET_NV_IMAGE_KEY_CODES, 0);
	}

	public void printNvImage(int keyCode, boolean secondColorPrint) {

		if(D) {
			Log.i(TAG, "++ printNvImage(" + keyCode + ", " + secondColorPrint + ") ++");
		}

		ByteBuffer byteBuffer = ByteBuffer.allocate(Command.NV_IMAGE_PRINT.length
											+ 2
											+ Command.NV_IMAGE_PRINT_FOOTER.length);

		byteBuffer.put(Command.NV_IMAGE_PRINT);
		// The key code is written as two ASCII digits, matching defineNvImage.
		byteBuffer.put((byte)((keyCode / 10) + '0'));
		byteBuffer.put((byte)((keyCode % 10) + '0'));
		byteBuffer.put(Command.NV_IMAGE_PRINT_FOOTER);

		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
	}

	public void removeNvImage(int keyCode) {

		if(D) {
			Log.i(TAG, "++ removeNvImage(" + keyCode + ") ++");
		}

		ByteBuffer byteBuffer = ByteBuffer.allocate(Command.NV_IMAGE_REMOVAL.length
																	+ 2);

		byteBuffer.put(Command.NV_IMAGE_REMOVAL);
		byteBuffer.put((byte)((keyCode / 10) + '0'));		// kc1, ASCII code value
		byteBuffer.put((byte)((keyCode % 10) + '0'));		// kc2, ASCII code value

		serviceManager.executeCommand(PROCESS_REMOVE_NV_IMAGE, byteBuffer.array());
	}

	public void removeAllNvImage() {

		if(D) {
			Log.i(TAG, "++ removeAllNvImage() ++");
		}

		serviceManager.executeCommand(PROCESS_REMOVE_NV_IMAGE, Command.NV_IMAGE_ALL_REMOVAL);
	}

	public void updateFirmware(String fileName) {

		if(D) {
			Log.i(TAG, "++ updateFirmware(" + fileName + ") ++");
		}

		// Only the bytes of the file name are passed on, so fileName must not be null.
		serviceManager.executeCommand(PROCESS_UPDATE_FIRMWARE, fileName.getBytes());
	}

	/**
	 * This command prints the self-test report.
	 */
	public void printSelfTest(boolean secondColorPrint) {

		if(D) {
			Log.i(TAG, "++ printSelfTest ++");
		}

		serviceManager.executeCommand(Command.SELF_TEST, secondColorPrint);
	}

	public void setMsrReaderMode() {

		if(D) {
			Log.i(TAG, "++ setMsrReaderMode() ++");
		}

		serviceManager.executeCommand(Command.MSR_SET_123TRACK_READER_MODE, false);
	}

	public void cancelMsrReaderMode() {

		if(D) {
			Log.i(TAG, "++ cancelMsrReaderMode() ++");
		}

		serviceManager.executeCommand(Command.MSR_CANCEL_READER_MODE, false);
	}

	public void getPowerSavingMode() {

		if(D) {
			Log.i(TAG, "++ getPowerSavingModeStatus() ++");
		}

		serviceManager.executeCommand(PROCESS_GET_POWER_SAVING_MODE, 0);
	}

	public void getBatteryVoltageStatus() {

		if(D) {
			Log.i(TAG, "++ getBatteryVoltageStatus() ++");
		}

		serviceManager.executeCommand(PROCESS_GET_BATTERY_VOLTAGE_STATUS, 0);
	}

	public void getBatteryStatus() {

		if(D) {
			Log.i(TAG, "++ getBatteryStatus() ++");
		}

		serviceManager.executeCommand(PROCESS_GET_BATTERY_STATUS, 0);
	}

	public void getSmartCardStatus() {

		if(D) {
			Log.i(TAG, "++ getSmartCardStatus() ++");
		}

		serviceManager.executeCommand(PROCESS_SMART_CARD_STATUS, Command.SMART_CARD_STATUS);
	}

	public void powerUpSmartCard() {

		if(D) {
			Log.i(TAG, "++ powerUpSmartCard() ++");
		}

		serviceManager.executeCommand(PROCESS_SMART_CARD_POWER_UP, Command.SMART_CARD_POWER_UP);
	}

	public void powerDownSmartCard() {

		if(D) {
			Log.i(TAG, "++ powerDownSmartCard() ++");
		}

		serviceManager.executeCommand(PROCESS_SMART_CARD_POWER_DOWN, Command.SMART_CARD_POWER_DOWN);
	}

	/**
	 * Sends an APDU to the smart card.
	 * @param apdu
	 */
	public void exchangeApdu(byte[] apdu) {

		if(D) {
			Log.i(TAG, "++ exchangeApdu(" + Utility.toHexString(apdu) + ") ++");
		}

		ByteBuffer byteBuffer = ByteBuffer.allocate(Command.SMART_CARD_EXCHANGE_APDU.length + 1 + apdu.length);

		byteBuffer.put(Command.SMART_CARD_EXCHANGE_APDU);
		// The length travels in one byte, so the APDU must be at most 255 bytes long for it to
		// match the data that follows. apdu must not be null.
		byteBuffer.put((byte)apdu.length);
		byteBuffer.put(apdu);

		serviceManager.executeCommand(PROCESS_SMART_CARD_EXCHANGE_APDU, byteBuffer.array());
	}

	/**
	 * Enables or disables the power saving time.
	 * @param enable
	 * @param requestDelayValue	delay value (values up to 5 are replaced by 20, values above 255 are ignored)
	 */
	public void setPowerSavingMode(boolean enable, int requestDelayValue) {

		if(D) {
			Log.i(TAG, "++ setPowerSavingMode(" + enable + ", " + requestDelayValue + ") ++");
		}

		if(enable) {
			// A value above 255 does not fit the single delay byte, so the call then sends nothing
			// at all.
			if(requestDelayValue > 0xFF) {
				// ignore this command
				return;
			}

			int minimumDelayValue = 5;

			if(requestDelayValue <= minimumDelayValue) {
				requestDelayValue = 20;
			}

			ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ENABLE_POWER_SAVING_TIME.length
												+ 1);

			byteBuffer.put(Command.ENABLE_POWER_SAVING_TIME);
			byteBuffer.put((byte)requestDelayValue);

			serviceManager.executeCommand(byteBuffer.array(), false);
		} else {
			serviceManager.executeCommand(Command.DISABLE_POWER_SAVING_TIME, false);
		}
	}

	/**
	 * Requests the status of the printer.
	 */
	public void getStatus() {
		if(D) {
			Log.i(TAG, "++ getStatus() ++");
		}

		// getStatus sends PROCESS_GET_STATUS1, not PROCESS_GET_STATUS.
		serviceManager.executeCommand(PROCESS_GET_STATUS1, 0);
	}

	public void getMsrMode() {

		if(D) {
			Log.i(TAG, "++ getMsrMode() ++");
		}

		serviceManager.executeCommand(PROCESS_GET_MSR_MODE, 0);
	}

	public void getBsCodePage() {

		if(D) {
			Log.i(TAG, "++ getBsCodePage() ++");
		}

		serviceManager.executeCommand(PROCESS_GET_BS_CODE_PAGE, 0);
	}

	public void changeOperatingMode(int mode) {
		if(D) {
			Log.i(TAG, "++ changeOperatingMode(" + mode + ") ++");
		}

		// Any value other than SMART_CARD_MODE_TPDU selects APDU mode.
		switch(mode)
		{
		case SMART_CARD_MODE_TPDU:
			serviceManager.executeCommand(PROCESS_SMART_CARD_CHANGE_MODE, Command.SMART_CARD_SET_TPDU_MODE);
			break;
		case SMART_CARD_MODE_APDU:
		default:
			serviceManager.executeCommand(PROCESS_SMART_CARD_CHANGE_MODE, Command.SMART_CARD_SET_APDU_MODE);
			break;
		}
	}

	public void selectSmartCard(int smartCard)
	{
		if(D) {
			Log.i(TAG, "++ setSmartCard(" + smartCard + ") ++");
		}

		// A value other than the three selections sends nothing.
		switch(smartCard)
		{
		case SMART_CARD_SELECT_SMART_CARD:
			serviceManager.executeCommand(PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SMART_CARD);
			break;
		case SMART_CARD_SELECT_SAM1:
			serviceManager.executeCommand(PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SAM1);
			break;
		case SMART_CARD_SELECT_SAM2:
			serviceManager.executeCommand(PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SAM2);
			break;
		}
	}

	public void automateStatusBack(boolean enable) {

		if(D) {
			Log.i(TAG, "++ automateStatusBack(" + enable + ") ++");
		}

		if(enable) {
			serviceManager.executeCommand(Command.ENABLE_ASB, false);
		} else {
			serviceManager.executeCommand(Command.DISABLE_ASB, false);
		}
	}

	public void getReceiveBufferDataSize() {

		if(D) {
			Log.i(TAG, "++ getReceiveBufferDataSize ++");
		}

		serviceManager.executeCommand(PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE, 0);
	}

	public void getPowerMode() {
		if(D) {
			Log.i(TAG, "++ getPowerMode() ++");
		}

		serviceManager.executeCommand(PROCESS_GET_POWER_MODE, 0);
	}

	/**
	 * This command kick out the drawer connected to the printer.
	 * 
	 * @param connector
	 */
	public void kickOutDrawer(int connector) {
		if(D) {
			Log.i(TAG, "++ kickOutDrawer(" + connector + ") ++");
		}

		serviceManager.executeCommand(PROCESS_KICK_OUT_CASH_DRAWER, connector);
	}

	/**
	 * Sets the print density<br>
	 * @param density
	 */
	public void setPrintDensity(int density) {
		if(D) {
			Log.i(TAG, "++ setPrintDensity(" + density + ") ++");
		}

		serviceManager.executeCommand(PROCESS_SET_PRINT_DENSITY, density);
	}

	/**
	 * Gets the print density<br>
	 */
	public void getPrintDensity() {
		if(D) {
			Log.i(TAG, "++ getPrintDensity() ++");
		}
	
		serviceManager.executeCommand(PROCESS_GET_PRINT_DENSITY, 0);
	}

	/**
	 * Sets the print speed<br>
	 * @param speed
	 */
	public void setPrintSpeed(int speed) {
		if(D) {
			Log.i(TAG, "++ setPrintSpeed(" + speed + ") ++");
		}

		serviceManager.executeCommand(PROCESS_SET_PRINT_SPEED, speed);
	}

	/**
	 * Gets the print speed<br>
	 */
	public void getPrintSpeed() {
		if(D) {
			Log.i(TAG, "++ getPrintSpeed() ++");
		}
	
		serviceManager.executeCommand(PROCESS_GET_PRINT_SPEED, 0);
	}

	/**
	 * Enter standard mode<br>
	 */
	public void setStandardMode() {
		if(D) {
			Log.i(TAG, "++ setStandardMode() ++");
		}

		pageMode = false;
		serviceManager.executeCommand(Command.STANDARD_MODE, false);
	}

	/**
	 * Enter page mode<br>
	 */
	public void setPageMode() {
		if(D) {
			Log.i(TAG, "++ setPageMode() ++");
		}

		// The flag is set before the command is sent and is never read back from the printer.
		// While it is set, printText and print1dBarcode leave out the security code, printQrCode
		// leaves out the alignment, and the page mode setters below take effect.
		pageMode = true;
		serviceManager.executeCommand(Command.PAGE_MODE, false);
	}

	/**
	 * Set printing direction in a page mode<br>
	 * @param direction
	 */
	public void setPrintDirection(int direction) {
		if(D) {
			Log.i(TAG, "++ setPrintDirection(" + direction + ") ++");
		}

		// Outside page mode the call does nothing. An unknown direction falls back to left to
		// right.
		if(pageMode) {
			switch(direction) {
			/* Bottom to Top */
			case DIRECTION_90_DEGREE_ROTATION:
				serviceManager.executeCommand(Command.PRINT_DIRECION_BOTTOM_TO_TOP, false);

				break;
			/* Right to Left */
			case DIRECTION_180_DEGREE_ROTATION:
				serviceManager.executeCommand(Command.PRINT_DIRECION_RIGHT_TO_LEFT, false);

				break;
			/* Top to Bottom */
			case DIRECTION_270_DEGREE_ROTATION:
				serviceManager.executeCommand(Command.PRINT_DIRECION_TOP_TO_BOTTOM, false);

				break;
			/* Left to Right */
			case DIRECTION_0_DEGREE_ROTATION:
			default:
				serviceManager.executeCommand(Command.PRINT_DIRECION_LEFT_TO_RIGHT, false);

				break;
			}
		}
	}

	/**
	 * Sets printable area in a page mode<br>
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void setPrintArea(int x, int y, int width, int height) {
		if(D) {
			Log.i(TAG, "++ setPrintArea(" + x 
							+ ", " + y
							+ ", " + width
							+ ", " + height + ") ++");
		}

		// Outside page mode the call does nothing. Each value takes two bytes, low byte first: x =
		// 300 is written as 44, 1.
		if(pageMode) {
			ByteBuffer byteBuffer = ByteBuffer.allocate(Command.PRINT_AREA.length
												+ 8);

			byteBuffer.put(Command.PRINT_AREA);

			byteBuffer.put((byte)(x % 256));
			byteBuffer.put((byte)(x / 256));
			byteBuffer.put((byte)(y % 256));
			byteBuffer.put((byte)(y / 256));
			byteBuffer.put((byte)(width % 256));
			byteBuffer.put((byte)(width / 256));
			byteBuffer.put((byte)(height % 256));
			byteBuffer.put((byte)(height / 256));

			serviceManager.executeCommand(byteBuffer.array(), false);
		}
	}

	/**
	 * Sets absolute vertical print position in a page mode<br>
	 * @param value
	 */
	public void setAbsoluteVerticalPrintPosition(int value) {
		if(D) {
			Log.i(TAG, "++ setAbsoluteVerticalPrintPosition(" + value + ") ++");
		}

		if(pageMode) {
			ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ABSOLUTE_VERTICAL_POSITION.length
												+ 2);

			byteBuffer.put(Command.ABSOLUTE_VERTICAL_POSITION);
			byteBuffer.put((byte)(value % 256));
			byteBuffer.put((byte)(value / 256));

			serviceManager.executeCommand(byteBuffer.array(), false);
		}
	}

	/**
	 * Sets absolute print position<br>
	 * @param value
	 */
	public void setAbsolutePrintPosition(int value) {

		if(D) {
			Log.i(TAG, "++ setAbsolutePrintPosition(" + value + ") ++");
		}

		// Unlike the vertical position, this is sent in every mode.
		ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ABSOLUTE_POSITION.length
											+ 2);

		byteBuffer.put(Command.ABSOLUTE_POSITION);
		byteBuffer.put((byte)(value % 256));
		byteBuffer.put((byte)(value / 256));

		serviceManager.executeCommand(byteBuffer.array(), false);
	}

	/**
	 * Sets label mode<br>
	 */
	public void setLabelMode() {
		if(D) {
			Log.i(TAG, "++ setLabelMode() ++");
		}

		serviceManager.executeCommand(Command.LABEL_MODE, false);
	}

	/**
	 * Sets receipt mode<br>
	 */
	public void setReceiptMode() {
		if(D) {
			Log.i(TAG, "++ setReceiptMode() ++");
		}

		serviceManager.executeCommand(Command.RECEIPT_MODE, false);
	}

	/**
	 * Sets the print color<br>
	 * @param color
	 */
	public void setPrintColor(int color) {
		if(D) {
			Log.i(TAG, "++ setPrintColor(" + color + ") ++");
		}

		// A colour other than red or black sends nothing.
		switch(color) {
		case COLOR_RED:
			serviceManager.executeCommand(Command.PRINT_COLOR_RED, false);

			break;
		case COLOR_BLACK:
			serviceManager.executeCommand(Command.PRINT_COLOR_BLACK, false);

			break;
		}
	}

	/**
	 * Prints a box.
	 */
	public void printBox(int startX, int startY, int endX, int endY, int colorPrint, boolean secondColorPrint) {
		if(D) {
			Log.i(TAG, "++ printBox(" + startX
							+ ", " + startY
							+ ", " + endX
							+ ", " + endY
							+ ", " + colorPrint
							+ ", " + secondColorPrint + ") ++");
		}

		// Nine bytes: four two-byte coordinates plus one colour byte.
		ByteBuffer byteBuffer = ByteBuffer.allocate(Command.PRINT_BOX.length + 9);

		byteBuffer.put(Command.PRINT_BOX);
		byteBuffer.put((byte)(startX % 256));
		byteBuffer.put((byte)(startX / 256));
		byteBuffer.put((byte)(startY % 256));
		byteBuffer.put((byte)(startY / 256));
		byteBuffer.put((byte)(endX % 256));
		byteBuffer.put((byte)(endX / 256));
		byteBuffer.put((byte)(endY % 256));
		byteBuffer.put((byte)(endY / 256));
		byteBuffer.put((byte)colorPrint);

		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);

	}

	/**
	 * Prints a line.
	 */
	public void printLine(int startX, int startY, int endX, int endY, int thickness, boolean secondColorPrint) {
		if(D) {
			Log.i(TAG, "++ printLine(" + startX
							+ ", " + startY
							+ ", " + endX
							+ ", " + endY
							+ ", " + thickness
							+ ", " + secondColorPrint + ") ++");
		}

		// Nine bytes: four two-byte coordinates plus one thickness byte.
		ByteBuffer byteBuffer = ByteBuffer.allocate(Command.PRINT_LINE.length + 9);

		byteBuffer.put(Command.PRINT_LINE);
		byteBuffer.put((byte)(startX % 256));
		byteBuffer.put((byte)(startX / 256));
		byteBuffer.put((byte)(startY % 256));
		byteBuffer.put((byte)(startY / 256));
		byteBuffer.put((byte)(endX % 256));
		byteBuffer.put((byte)(endX / 256));
		byteBuffer.put((byte)(endY % 256));
		byteBuffer.put((byte)(endY / 256));
		byteBuffer.put((byte)thickness);

		serviceManager.executeCommand(byteBuffer.array(), secondColorPrint);
	}

	/**
	 * Sends raster bitmap data in chunks of at most MAX_RASTER_ROWS_PER_CHUNK rows;
	 * only the last chunk uses the given print flag.
	 */
	private void sendRasterBitmap(byte bitmapRasterData[], int bitmapWidth, int bitmapHeight, int alignMode, boolean print) {
		int RASTER_MAX_ROWS	= MAX_RASTER_ROWS_PER_CHUNK;
		// The row stride and the header both use the byte width from bytesOfWidth, not the pixel
		// width that the callers resolved.
		int BytePerXColumn = BitmapManager.bytesOfWidth(bitmapWidth);

		// The image is split into raster commands of at most MAX_RASTER_ROWS_PER_CHUNK rows, with
		// the count rounded up. For 4000 rows: (4000 - 1) / 1662 + 1 = 3 chunks. A height of
		// exactly 1662 stays one chunk. A height of 0 also gives one chunk, holding no rows.
		int chunkCount = 1;
		if(bitmapHeight > RASTER_MAX_ROWS) {
			chunkCount = (bitmapHeight - 1) / RASTER_MAX_ROWS + 1;
		}

		for(int chunkIndex = 0; chunkIndex < chunkCount; chunkIndex++) {
			int remainTotalSize;

			// Every chunk except the last carries the full 1662 rows, and the last carries what is
			// left. For 4000 rows the chunks hold 1662, 1662 and 4000 - 2 * 1662 = 676 rows.
			if(bitmapHeight > (RASTER_MAX_ROWS * (chunkIndex + 1))) {
				remainTotalSize = RASTER_MAX_ROWS;
			} else {
				remainTotalSize = bitmapHeight - RASTER_MAX_ROWS * chunkIndex;
			}

			byte[] rasterData = new byte[BytePerXColumn * remainTotalSize];

			// Rows lie back to back, BytePerXColumn bytes each, so chunk k starts at k * 1662 *
			// BytePerXColumn. bitmapRasterData must hold at least BytePerXColumn * bitmapHeight
			// bytes, or the copy for the last chunk throws IndexOutOfBoundsException.
			System.arraycopy(bitmapRasterData, (chunkIndex * RASTER_MAX_ROWS * BytePerXColumn), rasterData, 0, rasterData.length);

			ByteBuffer byteBuffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length
												+ Command.RASTER_BIT_IMAGE_NORMAL.length
												+ 4
												+ rasterData.length);

			// Each chunk is a separate executeCommand call, so the alignment command is repeated
			// in front of every chunk.
			switch(alignMode) {
			case ALIGNMENT_CENTER:
				byteBuffer.put(Command.ALIGNMENT_CENTER);
				
				break;
			case ALIGNMENT_RIGHT:
				byteBuffer.put(Command.ALIGNMENT_RIGHT);
				
				break;
			case ALIGNMENT_LEFT:
			default:
				byteBuffer.put(Command.ALIGNMENT_LEFT);
				
				break;
			}

			byteBuffer.put(Command.RASTER_BIT_IMAGE_NORMAL);
			// The header carries the row width in bytes and this chunk's row count, each as two
			// bytes with the low byte first. A last chunk of 676 rows is written as 164, 2 (2 *
			// 256 + 164).
			byteBuffer.put((byte)(BytePerXColumn % 256));
			byteBuffer.put((byte)(BytePerXColumn / 256));
			byteBuffer.put((byte)(remainTotalSize % 256));
			byteBuffer.put((byte)(remainTotalSize / 256));
			byteBuffer.put(rasterData);

			// Only the last chunk is sent with the caller's flag; every earlier chunk goes out
			// with false. The flag therefore acts once per image, together with its final rows.
			boolean lastOne = (chunkIndex >= (chunkCount - 1));

			serviceManager.executeCommand(byteBuffer.array(), lastOne ? print : false);
		}
	}

}
