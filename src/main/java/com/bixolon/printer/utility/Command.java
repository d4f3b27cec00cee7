/*
 * Holds only static byte arrays; callers send each one as is or append the parameters named in its
 * comment. The arrays are public and mutable, so changing one changes it for every later use. The
 * code-page entries at the end are built once at class load by codePage. That method lays out the
 * page number, the two switch numbers and the digits in one 11-byte array.
 */
package com.bixolon.printer.utility;

/**
 * Printer commands of the library. Parameters the callers append follow each prefix. The app's
 * com.bixolon.androidforq300.utilities.Command points at the commands both hold.
 *
 * A command marked "vendor" is written in the form of the command family whose reply the
 * library parses: DLE EOT n for one-byte real-time replies, GS ( E pL pH fn for replies
 * "37 fn ..", GS I n for replies "5F .. 00".
 */
public class Command {

    // ESC/POS text formatting
    public static final byte[] ALIGNMENT_LEFT = {0x1b, 0x61, 0x00};
    /**
     * The third byte selects 0 left, 1 center, 2 right.
     */
    public static final byte[] ALIGNMENT_CENTER = {0x1b, 0x61, 0x01};
    public static final byte[] ALIGNMENT_RIGHT = {0x1b, 0x61, 0x02};
    // + size byte (horizontal magnification in the upper nibble, vertical in the lower)
    public static final byte[] CHARACTER_SIZE = {0x1d, 0x21};
    // + page byte
    public static final byte[] CHARACTER_CODE_PAGE = {0x1b, 0x74};
    /**
     * The three device fonts differ only in their last byte, 0x41, 0x42 or 0x43.
     */
    public static final byte[] DEVICE_FONT_A = {0x08, 0x4D, 0x00, 0x41};
    public static final byte[] DEVICE_FONT_B = {0x08, 0x4D, 0x00, 0x42};
    public static final byte[] DEVICE_FONT_C = {0x08, 0x4D, 0x00, 0x43};
    /**
     * ESC @ resets the modes set by the other commands here, so it must come before them, not
     * after.
     */
    public static final byte[] INITIALIZATION = {0x1b, 0x40};
    /**
     * Underline takes the ASCII digits 0x30 to 0x32 as n, while emphasis and reverse below take
     * the binary 0 and 1.
     */
    public static final byte[] UNDERLINE_OFF = {0x1b, 0x2d, 0x30};
    public static final byte[] UNDERLINE_1DOT_THICK = {0x1b, 0x2d, 0x31};
    public static final byte[] UNDERLINE_2DOT_THICK = {0x1b, 0x2d, 0x32};
    public static final byte[] EMPHASIZED_OFF = {0x1b, 0x45, 0x00};
    public static final byte[] EMPHASIZED_ON = {0x1b, 0x45, 0x01};
    public static final byte[] REVERSE_OFF = {0x1d, 0x42, 0x00};
    public static final byte[] REVERSE_ON = {0x1d, 0x42, 0x01};
    // + mode byte: bit 0 font B, bit 3 emphasized, bit 4 double height, bit 5 double width
    public static final byte[] PRINT_MODE = {0x1b, 0x21};
    public static final byte[] LINE_FEED = {0x0a};
    public static final byte[] FORM_FEED = {0x0c};

    // Paper cut: PARTIAL_CUT + feed byte
    public static final byte[] PARTIAL_CUT = {0x1d, 0x56, 0x41};
    /**
     * ESC i takes no parameter. PARTIAL_CUT needs the appended feed byte, the number of motion
     * units fed before cutting.
     */
    public static final byte[] PARTIAL_CUT_NO_FEED = {0x1b, 0x69};

    // Raster image GS v 0, + xL xH yL yH + data
    public static final byte[] RASTER_BIT_IMAGE_NORMAL = {0x1d, 0x76, 0x30, 0x00};

    // Page mode
    public static final byte[] PAGE_MODE = {0x1b, 0x4c};
    /**
     * ESC S leaves the page mode entered with ESC L.
     */
    public static final byte[] STANDARD_MODE = {0x1b, 0x53};
    /**
     * ESC T turns the page in quarter steps, 0 to 3, and acts only in page mode.
     */
    public static final byte[] PRINT_DIRECION_LEFT_TO_RIGHT = {0x1b, 0x54, 0x00};
    public static final byte[] PRINT_DIRECION_BOTTOM_TO_TOP = {0x1b, 0x54, 0x01};
    public static final byte[] PRINT_DIRECION_RIGHT_TO_LEFT = {0x1b, 0x54, 0x02};
    public static final byte[] PRINT_DIRECION_TOP_TO_BOTTOM = {0x1b, 0x54, 0x03};
    // + xL xH yL yH dxL dxH dyL dyH
    public static final byte[] PRINT_AREA = {0x1b, 0x57};
    // + nL nH
    public static final byte[] ABSOLUTE_VERTICAL_POSITION = {0x1d, 0x24};
    /**
     * Like GS $ above, ESC $ takes its position low byte first: 300 dots is 2C 01.
     */
    public static final byte[] ABSOLUTE_POSITION = {0x1b, 0x24};
    // vendor, GS ( P pL pH fn: + x1 y1 x2 y2 (two bytes each) + colour or thickness
    public static final byte[] PRINT_BOX = {0x1d, 0x28, 0x50, 0x0a, 0x00, 0x42};
    /**
     * Both vendor drawing commands have pL 0x0a, counting fn plus nine parameter bytes. Exactly
     * four two-byte coordinates and one colour or thickness byte must follow.
     */
    public static final byte[] PRINT_LINE = {0x1d, 0x28, 0x50, 0x0a, 0x00, 0x4c};

    public static final byte[] PRINT_COLOR_BLACK = {0x1b, 0x72, 0x00};
    public static final byte[] PRINT_COLOR_RED = {0x1b, 0x72, 0x01};

    // Automatic status back: the 4-byte status frame is on for every bit, or off
    public static final byte[] ENABLE_ASB = {0x1d, 0x61, (byte) 0xff};
    /**
     * With ASB on, the printer sends status frames without being asked, so they can arrive between
     * the replies to the queries below.
     */
    public static final byte[] DISABLE_ASB = {0x1d, 0x61, 0x00};

    // Identity queries GS I n, replied "5F text 00"
    public static final byte[] PRINTER_ID_MODEL_ID = {0x1d, 0x49, 0x31};
    /**
     * n is 0x31 to 0x33 for the numeric IDs and 0x41 to 0x45 for the text ones. Each reply is
     * framed 5F .. 00, so the text ends at the first 00.
     */
    public static final byte[] PRINTER_ID_TYPE_ID = {0x1d, 0x49, 0x32};
    public static final byte[] PRINTER_ID_FEATURE_ID = {0x1d, 0x49, 0x33};
    public static final byte[] PRINTER_ID_FIRMWARE_VERSION = {0x1d, 0x49, 0x41};
    public static final byte[] PRINTER_ID_MANUFACTURER = {0x1d, 0x49, 0x42};
    public static final byte[] PRINTER_ID_PRINTER_MODEL = {0x1d, 0x49, 0x43};
    public static final byte[] PRINTER_ID_PRODUCT_SERIAL = {0x1d, 0x49, 0x44};
    public static final byte[] PRINTER_ID_CODE_PAGE = {0x1d, 0x49, 0x45};

    // Real-time status DLE EOT n, one byte replied
    public static final byte[] REAL_TIME_OFF_LINE_STATUS = {0x10, 0x04, 0x02};
    /**
     * DLE EOT commands are answered at once, even while the printer is busy, so they can be sent
     * during a job.
     */
    public static final byte[] REAL_TIME_PAPER_ROLL_SENSOR_STATUS = {0x10, 0x04, 0x04};
    // vendor: TPH 0x04, battery 0x20, SMPS 0x40 in the reply
    public static final byte[] REAL_TIME_TPH_POWER_STATUS = {0x10, 0x04, 0x05};
    // vendor: replied as two bytes, little-endian
    public static final byte[] REAL_TIME_RECEIVE_BUFFER_DATA_SIZE = {0x10, 0x04, 0x06};

    // vendor: replied "37 45 v 00"
    public static final byte[] BATTERY_STATUS = {0x1d, 0x28, 0x45, 0x01, 0x00, 0x45};
    // vendor: replied "5F flag delay 00"
    public static final byte[] GET_POWER_SAVING_TIME_STATUS = {0x1d, 0x49, 0x60};
    // vendor: ENABLE + delay byte
    public static final byte[] ENABLE_POWER_SAVING_TIME = {0x1d, 0x28, 0x45, 0x03, 0x00, 0x61, 0x01};
    /**
     * DISABLE carries its own zero delay and is complete as is. ENABLE's pL 3 covers fn, flag and
     * delay but holds only the first two, so exactly one delay byte must be appended.
     */
    public static final byte[] DISABLE_POWER_SAVING_TIME = {0x1d, 0x28, 0x45, 0x03, 0x00, 0x61, 0x00, 0x00};

    // vendor MSR: SETTING_VALUE replied "37 80 m 00" (m = 'A'..'H'); the set commands carry m
    public static final byte[] MSR_SETTING_VALUE = {0x1d, 0x28, 0x45, 0x01, 0x00, (byte) 0x80};
    /**
     * pL 2 covers fn 0x81 and the mode byte; the set command sends 0x41, the first of 'A' to 'H',
     * and the cancel command sends 0.
     */
    public static final byte[] MSR_SET_123TRACK_READER_MODE = {0x1d, 0x28, 0x45, 0x02, 0x00, (byte) 0x81, 0x41};
    public static final byte[] MSR_CANCEL_READER_MODE = {0x1d, 0x28, 0x45, 0x02, 0x00, (byte) 0x81, 0x00};

    // vendor smart card, replied "02 80 LEN RES .. FF"; EXCHANGE_APDU + length byte + APDU
    public static final byte[] SMART_CARD_STATUS = {0x1f, 0x53, 0x53};
    /**
     * US S plus one ASCII letter: 'S' status, 'U' power up, 'D' power down, 'X' exchange, 'A' and
     * 'T' the APDU and TPDU modes, 'C' plus '0' to '2' the slot.
     */
    public static final byte[] SMART_CARD_POWER_UP = {0x1f, 0x53, 0x55};
    public static final byte[] SMART_CARD_POWER_DOWN = {0x1f, 0x53, 0x44};
    /**
     * The single length byte limits one APDU to 255 bytes.
     */
    public static final byte[] SMART_CARD_EXCHANGE_APDU = {0x1f, 0x53, 0x58};
    public static final byte[] SMART_CARD_SET_APDU_MODE = {0x1f, 0x53, 0x41};
    public static final byte[] SMART_CARD_SET_TPDU_MODE = {0x1f, 0x53, 0x54};
    public static final byte[] SMART_CARD_SELECT_SMART_CARD = {0x1f, 0x53, 0x43, 0x30};
    public static final byte[] SMART_CARD_SELECT_SAM1 = {0x1f, 0x53, 0x43, 0x31};
    public static final byte[] SMART_CARD_SELECT_SAM2 = {0x1f, 0x53, 0x43, 0x32};

    // Test print GS ( A
    public static final byte[] SELF_TEST = {0x1d, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02};
    // vendor label/receipt paper
    public static final byte[] AUTOMATIC_CALIBRATION = {0x1f, 0x4c, 0x02};
    /**
     * The three paper commands differ only in the last byte: 0 receipt, 1 label, 2 calibration.
     */
    public static final byte[] LABEL_MODE = {0x1f, 0x4c, 0x01};
    public static final byte[] RECEIPT_MODE = {0x1f, 0x4c, 0x00};

    // Cash drawer ESC p m t1 (+ t2), DLE DC4 1 m (+ t)
    public static final byte[] DRAWER_CONNECTOR_PIN2 = {0x1b, 0x70, 0x00, 0x01};
    /**
     * The byte after 0x70 picks pin 2 (0) or pin 5 (1). t1 is fixed at 1 and the caller appends
     * t2; ESC p counts both times in 2 ms units.
     */
    public static final byte[] DRAWER_CONNECTOR_PIN5 = {0x1b, 0x70, 0x01, 0x01};
    /**
     * DLE DC4 runs at once, even while busy. The appended t counts 100 ms units, so 8 gives an 800
     * ms pulse.
     */
    public static final byte[] DRAWER_CONNECTOR_PIN2_REALTIME = {0x10, 0x14, 0x01, 0x00};
    public static final byte[] DRAWER_CONNECTOR_PIN5_REALTIME = {0x10, 0x14, 0x01, 0x01};

    // NV images GS ( L; DEFINITION + pL pH + DEFINITION_FUNCTION + kc1 kc2 b xL xH yL yH c + data
    public static final byte[] NV_IMAGE_DEFINITION = {0x1d, 0x28, 0x4c};
    /**
     * pL pH count everything after them: these 3 bytes, 2 key bytes, b, 4 size bytes, c and the
     * data. 100 data bytes give 111, so pL 6F, pH 00.
     */
    public static final byte[] NV_IMAGE_DEFINITION_FUNCTION = {0x30, 0x43, 0x30};
    // PRINT + kc1 kc2 + PRINT_FOOTER
    public static final byte[] NV_IMAGE_PRINT = {0x1d, 0x28, 0x4c, 0x06, 0x00, 0x30, 0x45};
    /**
     * PRINT's pL 6 covers 30 45, kc1, kc2 and these two scale bytes, 1 horizontal and 1 vertical.
     */
    public static final byte[] NV_IMAGE_PRINT_FOOTER = {0x01, 0x01};
    // + kc1 kc2
    public static final byte[] NV_IMAGE_REMOVAL = {0x1d, 0x28, 0x4c, 0x04, 0x00, 0x30, 0x42};
    /**
     * pL 5 covers 30 41 and the fixed three-byte key C L R; a single removal uses pL 4 for 30 42
     * kc1 kc2.
     */
    public static final byte[] NV_IMAGE_ALL_REMOVAL = {0x1d, 0x28, 0x4c, 0x05, 0x00, 0x30, 0x41, 0x43, 0x4c, 0x52};
    // replied "37 72 40 .."
    public static final byte[] NV_IMAGE_KEY_CODE_LIST = {0x1d, 0x28, 0x4c, 0x04, 0x00, 0x30, 0x40, 0x4b, 0x43};

    // Memory switches GS ( E: FUNCTION1 enters the setting mode (replied "37 20 00"), FUNCTION2
    // leaves it, FUNCTION3 + switch number + 8 digits '0'/'1' writes one switch, FUNCTION4 +
    // switch number reads one (replied "37 21 d1..d8 00")
    public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION1 = {0x1d, 0x28, 0x45, 0x03, 0x00, 0x01, 0x49, 0x4e};
    /**
     * FUNCTION1 and FUNCTION2 carry the ASCII words IN and OUT; writes with FUNCTION3 must come
     * between them.
     */
    public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION2 = {0x1d, 0x28, 0x45, 0x04, 0x00, 0x02, 0x4f, 0x55, 0x54};
    /**
     * pL 10 is fn plus a switch number plus eight digits, so each array below completes it:
     * FUNCTION3 then KS5601 writes 00000001 to switch 0x0C.
     */
    public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION3 = {0x1d, 0x28, 0x45, 0x0a, 0x00, 0x03};
    /**
     * pL 2 is fn plus the switch number the caller appends.
     */
    public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION4 = {0x1d, 0x28, 0x45, 0x02, 0x00, 0x04};
    // Double-byte mode is memory switch 2, digit 7; the font is switch C, digits 5-7 (RxSeries'
    // codes, the last three digits of CodePageManager's DOUBLE_BYTE_PAGE_CODES)
    public static final byte[] DOUBLE_BYTE_FONT = {0x02, '0', '0', '0', '0', '0', '0', '0', '1'};
    public static final byte[] KS5601 = {0x0C, '0', '0', '0', '0', '0', '0', '0', '1'};
    /**
     * Only the last two digits tell the fonts apart: 01, 10, 11.
     */
    public static final byte[] BIG5_GB2312 = {0x0C, '0', '0', '0', '0', '0', '0', '1', '0'};
    public static final byte[] SHIFT_JIS = {0x0C, '0', '0', '0', '0', '0', '0', '1', '1'};
    // ESC = 1: select the printer
    public static final byte[] ENABLE_PRINTER = {0x1b, 0x3d, 0x01};

    // The same for the SRP-275 (08 5E E): FUNCTION3 takes switch 2 with the page digits, then
    // switch 8 with its digits as read (pL 0x13 = function + 2 x 9 bytes)
    public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION1 = {0x08, 0x5e, 0x45, 0x01, 0x00, 0x01};
    /**
     * Here pL 1 covers fn alone, unlike the GS ( E forms, which also carry IN and OUT.
     */
    public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION2 = {0x08, 0x5e, 0x45, 0x01, 0x00, 0x02};
    /**
     * pL 0x13 = 19 is fn plus 10 bytes of a codePage entry without its page byte (02, eight
     * digits, 08) plus the eight switch-8 digits read back.
     */
    public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION3 = {0x08, 0x5e, 0x45, 0x13, 0x00, 0x03};
    /**
     * The fixed last byte selects switch 2 or switch 8; the switch-8 reply supplies the digits
     * FUNCTION3 needs.
     */
    public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION4_2 = {0x08, 0x5e, 0x45, 0x02, 0x00, 0x04, 0x02};
    public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION4_8 = {0x08, 0x5e, 0x45, 0x02, 0x00, 0x04, 0x08};

    // Single-byte pages for the SRP-275 switch write: the page number (dropped by the caller),
    // switch 2, the page's digits (CodePageManager's SINGLE_BYTE_PAGE_CODES), switch 8
    public static final byte[] CODE_PAGE_437_USA = codePage(0, "00000000");
    /**
     * In these rows the first five digits count up as a binary index: Katakana's 00001 is 1, 850's
     * 00010 is 2, and 10101 is skipped. Page numbers 6 to 15, 20, 32 and 43 to 46 do not appear.
     */
    public static final byte[] CODE_PAGE_KATAKANA = codePage(1, "00001000");
    public static final byte[] CODE_PAGE_850_MULTILINGUAL = codePage(2, "00010000");
    public static final byte[] CODE_PAGE_860_PORTUGUESE = codePage(3, "00011000");
    public static final byte[] CODE_PAGE_863_CCANADIAN_FRENCH = codePage(4, "00100000");
    public static final byte[] CODE_PAGE_865_NORDIC = codePage(5, "00101000");
    public static final byte[] CODE_PAGE_1252_LATIN1 = codePage(16, "00110000");
    public static final byte[] CODE_PAGE_866_CYRILLIC2 = codePage(17, "00111000");
    public static final byte[] CODE_PAGE_852_LATIN2 = codePage(18, "01000000");
    public static final byte[] CODE_PAGE_858_EURO = codePage(19, "01001000");
    public static final byte[] CODE_PAGE_862_HEBREW_DOS_CODE = codePage(21, "01010000");
    public static final byte[] CODE_PAGE_864_ARABIC = codePage(22, "01011000");
    public static final byte[] CODE_PAGE_THAI42 = codePage(23, "01100000");
    public static final byte[] CODE_PAGE_1253_GREEK = codePage(24, "01101000");
    public static final byte[] CODE_PAGE_1254_TURKISH = codePage(25, "01110000");
    public static final byte[] CODE_PAGE_1257_BALTIC = codePage(26, "01111000");
    public static final byte[] CODE_PAGE_FARSI = codePage(27, "10000000");
    public static final byte[] CODE_PAGE_1251_CYRILLIC = codePage(28, "10001000");
    public static final byte[] CODE_PAGE_737_GREEK = codePage(29, "10010000");
    public static final byte[] CODE_PAGE_775_BALTIC = codePage(30, "10011000");
    public static final byte[] CODE_PAGE_THAI14 = codePage(31, "10100000");
    public static final byte[] CODE_PAGE_1255_HEBREW_NEW_CODE = codePage(33, "10110000");
    public static final byte[] CODE_PAGE_THAI11 = codePage(34, "10111000");
    public static final byte[] CODE_PAGE_THAI18 = codePage(35, "11000000");
    public static final byte[] CODE_PAGE_855_CYRILLIC = codePage(36, "11001000");
    public static final byte[] CODE_PAGE_857_TURKISH = codePage(37, "11010000");
    public static final byte[] CODE_PAGE_928_GREEK = codePage(38, "11011000");
    public static final byte[] CODE_PAGE_THAI16 = codePage(39, "11100000");
    public static final byte[] CODE_PAGE_1256_ARB = codePage(40, "11101000");
    public static final byte[] CODE_PAGE_1258_VIETNAM = codePage(41, "11110000");
    public static final byte[] CODE_PAGE_KHMER_CAMBODIA = codePage(42, "11111000");
    /**
     * 1250 breaks the pattern: its digits set a bit that every other row leaves 0, and its page,
     * 47, lies beyond 42.
     */
    public static final byte[] CODE_PAGE_1250_CZECH = codePage(47, "00100100");

    private static byte[] codePage(int page, String digits) {
        // Layout: [0] page, [1] switch 2, [2..9] digits, [10] switch 8. codePage(2, "00010000")
        // gives 02 02 30 30 30 31 30 30 30 30 08.
        byte[] command = new byte[11];
        // Only the low 8 bits are kept; every page here is below 128.
        command[0] = (byte) page;
        command[1] = 0x02;
        // The default charset maps '0' and '1' to 0x30 and 0x31 in any ASCII-compatible charset.
        // Fewer than 8 digits throws during class loading; extra digits are ignored.
        System.arraycopy(digits.getBytes(), 0, command, 2, 8);
        command[10] = 0x08;
        return command;
    }
}
