package com.bixolon.androidforq300.utilities;

import android.app.ProgressDialog;

import com.bixolon.androidforq300.NFCTagActivity;
import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;

/**
 * Shared message codes, bundle and intent keys, interface types and mutable static flags. The
 * flags are plain static fields, so a value set by one screen is seen by every other class in the
 * process.
 */
public final class Constants {

	public final static int STATE_NONE = 0;							//Bluetooth, including network
	public final static int STATE_CONNECTING = 1;					//Bluetooth
	public final static int STATE_CONNECTED = 2;					//Bluetooth

	public static final int MESSAGE_STATE_CHANGE = 1;

	public static final int MESSAGE_READ = 2;

	public static final int MESSAGE_WRITE = 3;

	public static final int MESSAGE_DEVICE_NAME = 4;

	public static final int MESSAGE_TOAST = 5;

	/**
	 * The codes are not in numeric order: 26 sits between 5 and 6, and 32 and 70 appear out of
	 * place. Check the whole list before choosing a new value.
	 */
	public static final int MESSAGE_SEARCHING_INTERFACE = 26;

	public static final int MESSAGE_LOG = 6;

	public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;

	public static final int MESSAGE_USB_DEVICE_SET = 8;

	public static final int MESSAGE_NETWORK_DEVICE_SET = 9;

	public static final int MESSAGE_CONNECT = 10;

	public static final int MESSAGE_COMPLETE_GET_MSW = 11;

	public static final int MESSAGE_COMPLETE_WRITE_MODEL_NAME = 12;

	public static final int MESSAGE_COMPLETE_WRITE_MODEL_CODEPAGE = 13;

	public static final int MESSAGE_COMPLETE_GET_LISTDETAILS = 14;

	public static final int MESSAGE_SET_STATUS = 15;

	public static final int MESSAGE_COMPLETE_SET_STATUS = 16;

	public static final int MESSAGE_RESTART = 17;

	public static final int MESSAGE_PRESSED_BACK_KEY = 18;

	public static final int MESSAGE_ACTIVITY_CHANGE = 19;

	public static final int MESSAGE_BLUETOOTH_LE_DEVICE_SET = 70;

	/**
	 * Values 20 to 23 are also used by the MESSAGE_ACTIVITY_CHANGE_* codes further down. A switch
	 * on msg.what treats this code and MESSAGE_ACTIVITY_CHANGE_WIFISETTING as the same case.
	 */
	public static final int MESSAGE_ALBUM = 20;

	public static final int MESSAGE_FIRMWARE_UPDATE = 21;

	public static final int MESSAGE_FW_PASSWORD_CHECKED = 22;

	public static final int MESSAGE_SELECT_FIRMWARE = 23;

	public static final int MESSAGE_PROGRESS_DONE = 24;

	public static final int MESSAGE_DEVICE_LIST_NULL = 25;

	public static final int MESSAGE_CHECKED_MANUFACTURER = 32;

	public static final int MESSAGE_READ_COMPLETE_MSW_INFO = 27;

	public static final int MESSAGE_READ_COMPLETE_NV_IMAGE_ADDRESS = 28;

	public static final int MESSAGE_READ_COMPLETE_PRINTER_NAME = 29;

	public static final int MESSAGE_READ_COMPLETE_PRINTER_CODE_PAGE = 30;

	public static final int MESSAGE_READ_COMPLETE_PRINTER_MANUFACTURER = 31;

	public static final int MESSAGE_LOST_THE_CONNECTION = 35;


	public static final int MESSAGE_READ_COMPLETE_PRINTER_INTERVALTIME = 36;

	/**
	 * 291 lies far outside the 0 to 102 range of the other codes, so it cannot clash with them.
	 */
	public static final int MESSAGE_READ_COMPLETE_PRINTER_NAME_RECHECK = 291;

	public static final int MESSAGE_READ_COMPLETE_START_MSW_INFO = 33;

	public static final int MESSAGE_TOO_BIG_IMAGE_SIZE = 34;

	// NFC_tag
	public static final int MESSAGE_ACTIVITY_NFC_TAG_DETECTED = 100;// 태그가 감지
																	// 되었을때

	public static final int MESSAGE_ACTIVITY_NFC_TAG_CANCEL = 101;// 이 버튼이 눌리었을

	public static final int MESSAGE_ACTIVITY_NFC_END = 102;// NFC설정이
															// 끝났을때

	// MESSAGE Type
	public static final int MESSAGE_ACTIVITY_CHANGE_WIFISETTING = 20;// Wi-Fi설정

	// MESSAGE Type
	public static final int MESSAGE_ACTIVITY_CHANGE_BTSETTING = 21;// Bluetooth설정

	// MESSAGE Type
	public static final int MESSAGE_ACTIVITY_CHANGE_VMSM = 22;// VMSM설정

	// MESSAGE Type
	public static final int MESSAGE_ACTIVITY_CHANGE_CONNECTED_NFC = 23;// Connected
																		// NFC

	public final static String KEY_STRING_DEVICE_NAME = "device_name";

	public final static String KEY_STRING_DEVICE_LIST = "device_list";


	public final static String KEY_STRING_TOAST = "toast";

	// NV Image progress
	public static final int BITMAP_WIDTH_FULL = -1;

	/**
	 * Together with BITMAP_WIDTH_FULL (-1), these values are markers rather than pixel widths. -1
	 * can never be a measured width.
	 */
	public static final int BITMAP_WIDTH_NONE = 0;

	/**
	 * Interface Type Constants
	 */
	public static final int IF_TYPE_BLUETOOTH = 0;

	public static final int IF_TYPE_WIFI = 1;

	public static final int IF_TYPE_USB = 2;

	public static final int IF_TYPE_NFC = 3;

	/**
	 * "None" is 7, not 0. An int left at its default of 0 reads as Bluetooth, not as no interface.
	 */
	public static final int IF_TYPE_NONE = 7;

	/**
	 * 16, 32 and 64 are single bits, and none of them overlaps the bits used by 0 to 7. They can
	 * be tested with a mask without matching the lower codes.
	 */
	public static final int IF_TYPE_NFC_ONLY = 16;

	public static final int IF_TYPE_NFC_BT = 32;

	public static final int IF_TYPE_NFC_WLAN = 64;

	/**
	 * Log
	 */
	public static boolean D = false;


	//ISC
	public static final int PRINTER_INTERFACE_CLASS = 7;

	/**
	 * Together with class 7 above, these are the USB printer class triple: class 7 is printer,
	 * subclass 1 is printers, and protocol 2 is bidirectional.
	 */
	public static final int PRINTER_INTERFACE_SUBCLASS = 1;

	public static final int PRINTER_INTERFACE_PROTOCOL = 2;

	/**
	 * Progress
	 */
	public static final String INTENT_MODELNAME = "MODELNAME";

	public static final String INTENT_MODELSERIES = "MODELSERIES";

	public static final String INTENT_MODELCODEPAGE = "MODELCODEPAGE";

	public static final String INTENT_MODELTYPE = "MODELTYPE";

	public static final String INTENT_FIRMWARE_FILE_NAME = "FirmwareFileName";

	/**
	 * The read flags start false, and nothing in this class resets them. Whatever sets one must
	 * also clear it, or it carries over to the next query.
	 */
	public static boolean readPrinterModelType = false;

	public static boolean readPrinterModelName = false;

	public static boolean readPrinterModelNameRecheck = false;

	public static boolean readPrinterCodepage = false;

	public static boolean readPrinterManufacturer = false;

	public static boolean readPrinterIntervalTime = false;

	/**
	 * NFC
	 */
	public static boolean readBluetoothMacAddress = false; // Bluetooth Mac
															// Address read
															// check

	public static boolean readNFCEnable = false; // NFC Enable read check

	public static boolean readNFCDisable = false; // NFC Disable read check

	public static boolean readPrinterModelNameviaNFC = false; // Printer Model
																// Name read
																// check

	public static boolean readModelNameviaNFC = false; // NFC Model Name read
														// check

	public static boolean readInterfaceTypeviaNFC = false; // NFC Interface Type
															// read check

	public static boolean readBluetoothInfoviaNFC = false; // NFC Bluetooth Info
															// read check

	public static boolean setBTModetoSSPviaNFC = false; // NFC Bluetooth Mode
														// SSP read check

	public static boolean setBTModetoPINviaNFC = false; // NFC Bluetooth Mode
														// PIN read check

	public static boolean readWiFiStartviaNFC = false; // NFC WiFi Start read
														// check

	public static boolean readWiFiGetInfoviaNFC = false; // NFC WiFi Get Info
															// read check

	public static boolean readWiFiBSSStartviaNFC = false; // NFC WiFi BSS Start
															// read check

	public static boolean readWiFiGetBSSInfoviaNFC = false; // NFC WiFi Get BSS
															// Info read check

	public static boolean setStartWiFiInfoviaNFC = false; // NFC WiFi start
															// write check

	public static boolean setWiFiInfoviaNFC = false; // NFC WiFi
														// write(SSID,security,key,decrypt
														// key) check

	public static boolean setBTInfo = false; // NFC set Bluetooth Info write
												// check

	public static boolean cancelSetBTInfoViaNFC = false; // NFC cancel set
															// Bluetooth Info
															// write check

	public static boolean changIntentTagToWiFiSetting = false; // NFC change to
																// WiFi Activity

	public static boolean changIntentWiFiSettingFinish = false; // NFC back key
																// pressed
																// Activity
																// Finished

	public static boolean getVMSMviaNFC = false; // Get VMSM via NFC

	public static boolean setVMSMviaNFC = false; // Set VMSM via NFC

	public static boolean calcelVMSMviaNFC = false; // Cancel Set VMSM via NFC

	public static boolean setVMSMCompletedviaNFC = false; // Set VMSM
															// Completed. via
															// NFC

	public static boolean connectedViaNFC = false; // true -> connect is
													// started via NFC.

	public static boolean readMSWInfo = false; // true ->MSW information is read.

	public static boolean saveMSWInfo = false; // true ->MSW information is
												// saved.

	public static boolean mConnectToReadInfoVMSM = true; // true -> VMSM read to
															// printer

	public static SIC431x mNfc; // SIC431x class

	public static NFCTagActivity mTagging;

	public static int frameNumber = 0; // Image frame Number

	public static boolean DOWNLOAD_FONT_MOBILE = false; // True ->Start Font
														// download(Mobile)

	public static boolean DOWNLOAD_FONT_GB18030 = false; // True ->Start Font
															// download(GB18030)

	public static boolean DOWNLOAD_FONT = false; // True ->Start Font download

	public static boolean DOWNLOAD_FONT_KS5601 = false; // True ->Start Font
														// download(KS5601)

	public static boolean DoubleByteFontSelectMode = false; // True -> Double
															// Byte Font mode
															// 선택 -> DownLoad
															// Font

	public static boolean FIRST_NVIMAGE_ACTIVITY = false; // True -> Nv Image
															// Start

	public static boolean readNVAddressInfo = false;

	public static boolean selectUSBInterface = false;

	/**
	 * Variable
	 */
	public static boolean TwoByteCharacterMode = false;

	/**
	 * Despite the MESSAGE_ prefix, this is a boolean state flag, not a msg.what code.
	 */
	public static boolean MESSAGE_FIRMWARE_DOWNLOAD_PROCESS = false;

	public static boolean StopSerchingBT = false;

	public static boolean StopSerchingBLE = false;

	public static boolean StopSerchingWLAN = false;

	public static boolean StopSerchingUSB = false;

	public static boolean SelectedBLE = false;

	/**
	 * A single process-wide slot, so only one NFC progress dialog is reachable through it at a
	 * time.
	 */
	public static ProgressDlgForNfc mNfcProgress = null;// NFC progressdialog

	/******************************* Android Driver and Sample Print ***************************************/
	public static ProgressDialog mProgressDialog = null;

	public static ProgressDialog mProgressDialog_ReadPrinterInfo = null;

	/*
	 * Image print command modes:
	 * MODE_GSV0 : GS v 0 image print command
	 * MODE_ESC_8DOT : 8dot image print command
	 * MODE_ESC_24DOT : 24dot image print command
	 */
	public static final int MODE_GSV0 = 0;

	/**
	 * Each ESC mode's value equals its dot height (8 or 24). GS v 0 uses 0.
	 */
	public static final int MODE_ESC_8DOT = 8;

	public static final int MODE_ESC_24DOT = 24;

}
