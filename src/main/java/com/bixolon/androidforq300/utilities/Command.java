/*
 * Holds the raw byte sequences and codes that an app sends to a printer: code-page and
 * character-size parameter bytes, query and setting sequences for Bluetooth, NFC, Wi-Fi and memory
 * switches, and text-format commands. Many fields point to the arrays of the library Command class
 * that is imported by full name, so both names share one array object. The static methods join
 * these arrays into single frames with exactly sized ByteBuffers. Each call returns a new array.
 * The public non-final arrays are shared by every caller, so writing into one changes what every
 * later caller sends.
 */
package com.bixolon.androidforq300.utilities;

import java.nio.ByteBuffer;

/**
 * Printer control command information
 */
public class Command {
    /**
     * Each CP_ value is a single parameter byte meant to follow CHARACTER_CODE_PAGE; the values
     * are not in numeric order.
     */
    public static final byte CP_KATAKANA = 0x01;
    public static final byte CP_TCVN3 = (byte) 0xfe;
    public static final byte CP_1251_CYRILLIC = 0x1c;
    public static final byte CP_1252_LATIN1 = 0x10;

    public static final byte CP_437_USA = 0x0;
    public static final byte CP_850_MULTILINGUAL = 0x02;
    public static final byte CP_860_PORTUGUESE = 0x03;
    public static final byte CP_863_CANADIAN_FRENCH = 0x04;
    public static final byte CP_865_NORDIC = 0x05;
    public static final byte CP_866_CYRILLIC2 = 0x11;
    public static final byte CP_852_LATIN2 = 0x12;
    public static final byte CP_858_EURO = 0x13;
    public static final byte CP_862_HEBREW_DOS_CODE = 0x15;
    public static final byte CP_864_ARABIC = 0x16;
    public static final byte CP_THAI42 = 0x17;
    public static final byte CP_1253_GREEK = 0x18;
    public static final byte CP_1254_TURKISH = 0x19;
    public static final byte CP_1257_BALTIC = 0x1a;
    public static final byte CP_FARSI = 0x1b;
    public static final byte CP_1250_CZECH = 0x2f;
    public static final byte CP_737_GREEK = 0x1d;
    public static final byte CP_775_BALTIC = 0x1e;
    public static final byte CP_THAI14 = 0x1f;
    public static final byte CP_1255_HEBREW_NEW_CODE = 0x21;
    public static final byte CP_THAI11 = 0x22;
    public static final byte CP_THAI18 = 0x23;
    public static final byte CP_855_CYRILLIC = 0x24;
    public static final byte CP_857_TURKISH = 0x25;
    public static final byte CP_928_GREEK = 0x26;
    public static final byte CP_THAI16 = 0x27;
    public static final byte CP_1256_ARABIC = 0x28;
    public static final byte CP_1258_VIETNAM = 0x29;
    public static final byte CP_KHMER_CAMBODIA = 0x2a;

    /**
     * Written as (byte) 0xff, so it reads as -1 when held in a Java byte.
     */
    public static final byte USER_CODE_PAGE = (byte) 0xff;

    // Horizontal magnification for CHARACTER_SIZE (upper nibble)
    public static final byte HORIZONTAL_1TIME = 0x00;
    /**
     * The upper-nibble values are combined with a VERTICCAL_ value, so HORIZONTAL_2TIMES plus
     * VERTICCAL_3TIMES gives 0x10 + 0x02 = 0x12, which is double width and triple height.
     */
    public static final byte HORIZONTAL_2TIMES = 0x10;
    public static final byte HORIZONTAL_3TIMES = 0x20;
    public static final byte HORIZONTAL_4TIMES = 0x30;
    public static final byte HORIZONTAL_5TIMES = 0x40;
    public static final byte HORIZONTAL_6TIMES = 0x50;
    public static final byte HORIZONTAL_7TIMES = 0x60;
    public static final byte HORIZONTAL_8TIMES = 0x70;

    // Vertical magnification for CHARACTER_SIZE (lower nibble)
    public static final byte VERTICCAL_1TIME = 0x00;
    public static final byte VERTICCAL_2TIMES = 0x01;
    public static final byte VERTICCAL_3TIMES = 0x02;
    public static final byte VERTICCAL_4TIMES = 0x03;
    public static final byte VERTICCAL_5TIMES = 0x04;
    public static final byte VERTICCAL_6TIMES = 0x05;
    public static final byte VERTICCAL_7TIMES = 0x06;
    public static final byte VERTICCAL_8TIMES = 0x07;

    // PAPER CUT
    public static final byte[] PARTIAL_CUT = com.bixolon.printer.utility.Command.PARTIAL_CUT;
    /**
     * Assigning an array copies only the reference, so these fields are the library's own arrays
     * and not copies.
     */
    public static final byte[] PARTIAL_CUT_NO_FEED = com.bixolon.printer.utility.Command.PARTIAL_CUT_NO_FEED;


    /**
     * The five PRINTER_ID fields below are aliases of library arrays; the two GS_I_ arrays after
     * them are defined here, and each is three bytes.
     */
    public static byte[] PRINTER_MODEL_ID = com.bixolon.printer.utility.Command.PRINTER_ID_MODEL_ID;
    public static byte[] GS_I = com.bixolon.printer.utility.Command.PRINTER_ID_FIRMWARE_VERSION;
    public static byte[] MANUFACTURER = com.bixolon.printer.utility.Command.PRINTER_ID_MANUFACTURER;
    public static byte[] PRINTER_MODEL = com.bixolon.printer.utility.Command.PRINTER_ID_PRINTER_MODEL;
    public static byte[] PRINTER_CODE_PAGE = com.bixolon.printer.utility.Command.PRINTER_ID_CODE_PAGE;
    public static byte[] GS_I_3F = {0x1d, 0x49, 0x3f};
    public static byte[] GS_I_04 = {0x1d, 0x49, 0x04};
    // For NFC Command
    public static byte[] NFC_SEND_MODE_ENABLE = {0x08, 0x5e, 0x4E, 0x01};
    /**
     * Differs from NFC_SEND_MODE_ENABLE only in its last byte, 0x00 instead of 0x01.
     */
    public static byte[] NFC_SEND_MODE_DISABLE = {0x08, 0x5e, 0x4E, 0x00};
    public static byte[] NFC_NI = {0x4E, 0x49};
    public static byte[] NFC_NV_0 = {0x4E, 0x56, 0x30};
    public static byte[] NFC_NV_1 = {0x4E, 0x56, 0x31};
    public static byte[] NFC_NB_0 = {0x4E, 0x42, 0x30};
    public static byte[] NFC_NB_1 = {0x4E, 0x42, 0x31};
    public static byte[] NFC_SPP_MODE = {0x4E, 0x42, 0x32, 0x31};
    public static byte[] NFC_PIN_MODE = {0x4E, 0x42, 0x32, 0x30};
    public static byte[] NFC_NW_0 = {0x4E, 0x57, 0x30};
    public static byte[] NFC_NW_1 = {0x4E, 0x57, 0x31};
    public static byte[] NFC_NW_2 = {0x4E, 0x57, 0x32};
    public static byte[] NFC_SAMPLE_PRINT = {0x4E, 0x50, 0x52, 0x49, 0x4E, 0x54};
    /**
     * Individual bits stand for interfaces.
     */
    public static int IF_INFO_BT_SINGLE = 0x01;
    /**
     * The first eight flags are the distinct powers of two from 0x01 to 0x80, so several can be
     * OR-ed into one byte and each can be tested with a bitwise AND.
     */
    public static int IF_INFO_BT_DUAL = 0x02;
    public static int IF_INFO_WLAN_CMAX = 0x04;
    public static int IF_INFO_WLAN_INC = 0x08;
    public static int IF_INFO_HUB = 0x10;
    public static int IF_INFO_MSR_SCR = 0x20;
    public static int IF_INFO_BCD_2000 = 0x40;
    public static int IF_INFO_BCD_3000 = 0x80;
    public static int IF_INFO_NFC = 0x1;

    /**
     * The five get queries are four bytes each with the same 0x1F 0x1F 0x69 prefix, and
     * getBTcmdInfo joins them into one 20-byte request.
     */
    public static byte[] BT_GET_MAC = {0x1F, 0x1F, 0x69, 0x6D};
    public static byte[] BT_GET_CONNECTION_MODE = {0x1F, 0x1F, 0x69, 0x63};
    public static byte[] BT_GET_NAME = {0x1F, 0x1F, 0x69, 0x64};
    public static byte[] BT_GET_PIN_CODE = {0x1F, 0x1F, 0x69, 0x6B};
    public static byte[] BT_GET_ENCRYPTION = {0x1F, 0x1F, 0x69, 0x73};
    /**
     * The SSP and PIN mode settings differ only in their last byte.
     */
    public static byte[] BT_SET_SSP_MODE = {0x1F, 0x1F, 0x63, 0x01};
    public static byte[] BT_SET_PIN_MODE = {0x1F, 0x1F, 0x63, 0x00};
    /**
     * Only a three-byte prefix; the caller must append the setting bytes.
     */
    public static byte[] BT_SET = {0x1F, 0x1F, 0x70};
    /**
     * getWiFiStartCmd places CONFIG_CMD between Module_REQ_Header and CONFIG_END_CMD;
     * CONFIG_END_CMD is also the last byte of every frame the Wi-Fi builders return.
     */
    public static byte[] CONFIG_CMD = {0x7f, 0x1d, 0x1f};
    public static byte[] CONFIG_END_CMD = {0x03};
    /**
     * The three headers differ only in their third byte.
     */
    public static byte[] Module_REQ_Header = {0x1f, 0x57, 0x43};
    public static byte[] Module_RSP_Header = {0x1f, 0x57, 0x4D};
    public static byte[] Bypass_Data_Header = {0x1f, 0x57, 0x44};
    /**
     * Each message is 18 ASCII characters: the same nine-character prefix, then a nine-character
     * bracketed tag. getWiFiGetCmd turns CFG_MESSAGE_GETINFO into 36 hex-digit bytes.
     */
    public static String CFG_MESSAGE_SETINFO = "__[I_F]__[IF__SET]";
    public static String CFG_MESSAGE_GETINFO = "__[I_F]__[IF__GET]";
    public static String CFG_MESSAGE_CURINFO = "__[I_F]__[IF__CUR]";
    public static String CFG_MESSAGE_SUCCESS = "__[I_F]__[IF__SUC]";
    public static String CFG_FW_MESSAGE_FAIL = "__[I_F]__[___FAIL]";
    public static String CFG_MESSAGE_REQUEST_CMD = "__[I_F]__[SYS_REQ]";
    public static String CFG_MESSAGE_REQUEST_BSSINFO = "__[I_F]__[BSS_REQ]";
    public static String CFG_MESSAGE_RESPONSE_BSSINFO = "__[I_F]__[BSS_RSP]";
    public static byte[] BLE_INTERVAL_TIME = {0x1f, 0x1f, 0x67, 0x43, 0x52};//GET

    /**
     * Eight seven-byte requests, 56 bytes in all, sent as one block. Only the last byte of each
     * request changes: 0x01, 0x02, 0x03, 0x05, 0x06, 0x07, 0x08 and 0x74.
     */
    public static byte[] MOBILE_PRINTER_READ_COMMAND = {0x1D, 0x28, 0x45, 0x02,
            0x00, 0x04, 0x01, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x02, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x03, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x05, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x06, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x07, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x08, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x74};
    /**
     * The same requests as MOBILE_PRINTER_READ_COMMAND, but each starts with 0x08 0x5e instead of
     * 0x1D 0x28, and the 0x74 request is left out, giving seven requests and 49 bytes.
     */
    public static byte[] MOBILE_PRINTER_READ_COMMAND_R200 =  { 0x08, 0x5e, 0x45, 0x02,
                                                                0x00, 0x04, 0x01, //
            0x08, 0x5e, 0x45, 0x02, 0x00, 0x04, 0x02, //
            0x08, 0x5e, 0x45, 0x02, 0x00, 0x04, 0x03, //
            0x08, 0x5e, 0x45, 0x02, 0x00, 0x04, 0x05, //
            0x08, 0x5e, 0x45, 0x02, 0x00, 0x04, 0x06, //
            0x08, 0x5e, 0x45, 0x02, 0x00, 0x04, 0x07, //
            0x08, 0x5e, 0x45, 0x02, 0x00, 0x04, 0x08  //
    };

    /**
     * A six-byte prefix. The two write variants differ in their first two bytes and in their
     * fourth byte, 0x0B here and 0x39 for R200.
     */
    public static byte[] MOBILE_PRINTER_WRITE_COMMAND = {0x1D, 0x28, 0x45,
            0x0B, 0x00, 0x03 };
    public static byte[] MOBILE_PRINTER_WRITE_COMMAND_R200 = {0x08, 0x5e, 0x45,
                                                               0x39, 0x00, 0x03 };

    /**
     * Nine seven-byte requests ending in 0x01 to 0x07, 0x0B and 0x0C, followed by one four-byte
     * sequence, 67 bytes in all.
     */
    public static byte[] POS_PRINTER_READ_COMMAND = {0x1D, 0x28, 0x45, 0x02,
            0x00, 0x04, 0x01, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x02, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x03, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x04, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x05, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x06, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x07, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x0B, //
            0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x0C, //
            0x08, 0x5e, 0x50, 0x31
    };

    /**
     * This alias shares the library array, as do PRINTER_WRITE_DATA_IN and PRINTER_WRITE_DATA_OUT
     * below.
     */
    public static byte[] POS_PRINTER_WRTIE_COMMAND = com.bixolon.printer.utility.Command.MEMORY_SWITCH_SETTING_FUNCTION3;

    /**
     * Mixes three request forms in one 21-byte block: two seven-byte requests, a three-byte
     * request and a four-byte request.
     */
    public static byte[] DOT_PRINTER_READ_COMMAND = {0x08, 0x5e, 0x45, 0x02,
            0x00, 0x04, 0x02, //
            0x08, 0x5e, 0x45, 0x02, 0x00, 0x04, 0x08, //
            0x1f, 0x1f, 0x52, //
            0x08, 0x5e, 0x50, 0x31 };

    /**
     * The spelled-out byte layouts in these trailing comments describe the library arrays and are
     * not checked here.
     */
    public static byte[] PRINTER_WRITE_DATA_IN = com.bixolon.printer.utility.Command.MEMORY_SWITCH_SETTING_FUNCTION1; // GS + ( + E + 0x03 +
    // 0x00 + 0x01 + 'I'(0x49) +
    // 'N'(0x4E)

    public static byte[] PRINTER_WRITE_DATA_OUT = com.bixolon.printer.utility.Command.MEMORY_SWITCH_SETTING_FUNCTION2; // GS + ( + E + 0x04 +
    // 0x00 + 0x02 + 'O'(0x4F) +
    // 'U'(0x55) + 'T'(0x54)
    public static byte[] DOT_START_USER_SETTING_COMMAND = com.bixolon.printer.utility.Command.BS_MEMORY_SWITCH_SETTING_FUNCTION1;// Start user setting
    public static byte[] DOT_END_USER_SETTING_COMMAND = com.bixolon.printer.utility.Command.BS_MEMORY_SWITCH_SETTING_FUNCTION2;// End user setting

    /**
     * Setting Alignment. Left, Center, Right
     */
    public static final byte[] ALIGNMENT_LEFT = com.bixolon.printer.utility.Command.ALIGNMENT_LEFT; // ESC
    // +
    // 'a'(0x61)
    // +
    // 0x00
    public static final byte[] ALIGNMENT_CENTER = com.bixolon.printer.utility.Command.ALIGNMENT_CENTER; // ESC
    // +
    // 'a'(0x61)
    // +
    // 0x01
    public static final byte[] ALIGNMENT_RIGHT = com.bixolon.printer.utility.Command.ALIGNMENT_RIGHT; // ESC
    // +
    // 'a'(0x61)
    // +
    // 0x02
    /**
     * Character size, followed by one parameter byte:
     * a HORIZONTAL_* value plus a VERTICCAL_* value.
     */
    public static final byte[] CHARACTER_SIZE = com.bixolon.printer.utility.Command.CHARACTER_SIZE;
    /**
     * Character code page, followed by the code page byte
     */
    public static final byte[] CHARACTER_CODE_PAGE = com.bixolon.printer.utility.Command.CHARACTER_CODE_PAGE;

    /**
     * Font style. Font A, Font B, Font C
     */
    public static final byte[] DEVICE_FONT_A = com.bixolon.printer.utility.Command.DEVICE_FONT_A; // 0x08 + 'M' + 0x00 + 'A'
    /**
     * Like DEVICE_FONT_A, these only alias the library arrays; the byte layouts in the comments
     * are not defined in this class.
     */
    public static final byte[] DEVICE_FONT_B = com.bixolon.printer.utility.Command.DEVICE_FONT_B; // 0x08 + 'M' + 0x00 + 'B'
    public static final byte[] DEVICE_FONT_C = com.bixolon.printer.utility.Command.DEVICE_FONT_C; // 0x08 + 'M' + 0x00 + 'C'

    public static final byte[] INITIALIZATION = com.bixolon.printer.utility.Command.INITIALIZATION;
    /**
     * Character. Underline
     */
    public static final byte[] UNDERLINE_OFF = com.bixolon.printer.utility.Command.UNDERLINE_OFF; // ESC
    // +
    // 0x2d(-)
    // +
    // 0x30
    public static final byte[] UNDERLINE_1DOT_THICK = com.bixolon.printer.utility.Command.UNDERLINE_1DOT_THICK; // ESC + 0x2d(-) + 0x31
    /**
     * The three underline commands differ only in their final byte, 0x30, 0x31 or 0x32.
     */
    public static final byte[] UNDERLINE_2DOT_THICK = com.bixolon.printer.utility.Command.UNDERLINE_2DOT_THICK; // ESC + 0x2d(-) + 0x32
    /**
     * Emphasized
     */
    public static final byte[] EMPHASIZED_OFF = com.bixolon.printer.utility.Command.EMPHASIZED_OFF; // ESC
    // +
    // 'E'(0x45)
    // +
    // 0x00
    public static final byte[] EMPHASIZED_ON = com.bixolon.printer.utility.Command.EMPHASIZED_ON; // ESC
    // +
    // 'E'(0x45)
    // +
    // 0x01
    /**
     * Reverse
     */
    public static final byte[] REVERSE_OFF = com.bixolon.printer.utility.Command.REVERSE_OFF; // GS
    // +
    // 'B'(0x42)
    // +
    // 0x00
    public static final byte[] REVERSE_ON = com.bixolon.printer.utility.Command.REVERSE_ON; // GS
    // +
    // 'B'(0x42)
    // +
    // 0x01
    /**
     * Line feed
     */
    public static final byte[] LINE_FEED = com.bixolon.printer.utility.Command.LINE_FEED; // LF

    /**
     * Sizes the buffer to the sum of the five query lengths (20 bytes), so array() returns exactly
     * the joined queries with no unused zero bytes. The order is MAC, encryption, connection mode,
     * name and PIN, which is not the order the fields are declared in.
     */
    public static byte[] getBTcmdInfo() {
        ByteBuffer bb = ByteBuffer.allocate(BT_GET_MAC.length + BT_GET_ENCRYPTION.length + BT_GET_CONNECTION_MODE.length +
                BT_GET_NAME.length + BT_GET_PIN_CODE.length);
        bb.put(BT_GET_MAC);
        bb.put(BT_GET_ENCRYPTION);
        bb.put(BT_GET_CONNECTION_MODE);
        bb.put(BT_GET_NAME);
        bb.put(BT_GET_PIN_CODE);
        return bb.array();
    }

    /**
     * Builds a seven-byte frame: three header bytes, three CONFIG_CMD bytes and one end byte.
     */
    public static byte[] getWiFiStartCmd() {
        ByteBuffer cmd_getinfo = ByteBuffer.allocate(Module_REQ_Header.length + CONFIG_CMD.length +
                CONFIG_END_CMD.length);
        cmd_getinfo.put(Module_REQ_Header);
        cmd_getinfo.put(CONFIG_CMD);
        cmd_getinfo.put(CONFIG_END_CMD);
        return cmd_getinfo.array();
    }

    /**
     * Builds a text-encoded request. The message is written as lowercase hex digits, and each
     * digit is sent as one ASCII byte. A checksum of those digit bytes is then written the same
     * way. The frame is header, hex message, hex checksum and end byte.
     */
    public static byte[] getWiFiGetCmd() {
        byte[] tempCfgGetinfo = CFG_MESSAGE_GETINFO.getBytes();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tempCfgGetinfo.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so each
            // byte becomes exactly two digits. For example, 0x05 becomes "105" and then "05"; '_'
            // (0x5F) becomes "15f" and then "5f".
            sb.append(Integer.toHexString((tempCfgGetinfo[i] & 0xFF) + 0x100).substring(1));
        }
        // The buffer is sized to the hex string, which is twice the message length. The loop below
        // fills it completely, so capacity() equals the number of bytes written.
        ByteBuffer cfgGetinfo = ByteBuffer.allocate(sb.length());

        String t;
        for (int i = 0; i < sb.length(); i++) {
            // Each one-character hex digit is ASCII, so getBytes() yields one byte. For example,
            // "5" gives 0x35 and "f" gives 0x66.
            t = sb.substring(i, i + 1);
            cfgGetinfo.put(t.getBytes());
        }

        // The checksum is taken over the hex-digit bytes, not over the original message bytes, and
        // its result is hex-encoded the same way.
        byte[] tempCheckSum = BXLUtility.getCheckSum(cfgGetinfo.array(),
                cfgGetinfo.capacity());
        sb = new StringBuffer();
        for (int i = 0; i < tempCheckSum.length; i++) {
            sb.append(Integer.toHexString((tempCheckSum[i] & 0xFF) + 0x100).substring(1));
        }

        ByteBuffer checkSum = ByteBuffer.allocate(sb.length());

        for (int i = 0; i < sb.length(); i++) {
            t = sb.substring(i, i + 1);
            checkSum.put(t.getBytes());
        }


        // The total length is 3 header bytes plus 36 message digits plus two digits for each
        // checksum byte plus 1 end byte, so the frame fills the buffer exactly.
        ByteBuffer cmdGetInfo = ByteBuffer.allocate(Module_REQ_Header.length + cfgGetinfo.capacity() +
                checkSum.capacity() + CONFIG_END_CMD.length);
        cmdGetInfo.put(Module_REQ_Header);
        cmdGetInfo.put(cfgGetinfo.array());
        cmdGetInfo.put(checkSum.array());
        cmdGetInfo.put(CONFIG_END_CMD);
        return cmdGetInfo.array();
    }

    /**
     * Returns a fixed 44-byte frame. It starts with the Module_REQ_Header bytes and ends with the
     * CONFIG_END_CMD byte, and no checksum is computed at call time.
     */
    public static byte[] getWiFiGetCmdRaw() {
        return new byte[]{0x1F, 0x57, 0x43, 0x35, 0x66, 0x35, 0x66, 0x35, 0x62,
                0x34, 0x39, 0x35, 0x66, 0x34, 0x36, 0x35, 0x64, 0x35, 0x66,
                0x35, 0x66, 0x35, 0x62, 0x34, 0x39, 0x34, 0x36, 0x35, 0x66, 0x35,
                0x66, 0x34, 0x37, 0x34, 0x35, 0x35, 0x34, 0x35, 0x64, 0x2E, 0x35, 0x30,
                0x64, 0x03};
    }

    /**
     * Also a fixed 44-byte frame with the same header and end byte as getWiFiGetCmdRaw; only the
     * bytes in between differ.
     */
    public static byte[] getWiFiGetBSSInfoRaw(){
        return new byte[]{0x1F, 0x57, 0x43, 0x35, 0x66, 0x35, 0x66, 0x35, 0x62, 0x34, 0x39, 0x35, 0x66, 0x34, 0x36, 0x35, 0x64, 0x35, 0x66, 0x35, 0x66, 0x35, 0x62, 0x34, 0x32, 0x35, 0x33, 0x35, 0x33, 0x35, 0x66, 0x35, 0x32, 0x34, 0x35, 0x35, 0x31, 0x35, 0x64, 0x2F, 0x30, 0x30, 0x30, 0x03};
    }
}
