/*
 * Encodes text into the byte form of a printer code page and resolves printer code page
 * identifiers in both directions. getBytes and getCodePageCommand switch on the same
 * BixolonPrinter single-byte page constants: the first returns the encoded text and the second
 * returns the Command bytes that select that page. Both also have a fallback for values they do
 * not list. The two name lookups work the other way round. They match an 8-byte setting reported
 * by the printer against parallel code and name tables. Every member is static, and no method
 * writes the tables after class initialization, so there is no per-call state to coordinate.
 */
package com.bixolon.printer.property;

import android.util.Log;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.charset.Cp437;
import com.bixolon.printer.charset.Cp737;
import com.bixolon.printer.charset.Cp775;
import com.bixolon.printer.charset.Cp850;
import com.bixolon.printer.charset.Cp852;
import com.bixolon.printer.charset.Cp855;
import com.bixolon.printer.charset.Cp857;
import com.bixolon.printer.charset.Cp858;
import com.bixolon.printer.charset.Cp860;
import com.bixolon.printer.charset.Cp862;
import com.bixolon.printer.charset.Cp863;
import com.bixolon.printer.charset.Cp864;
import com.bixolon.printer.charset.Cp865;
import com.bixolon.printer.charset.Cp866;
import com.bixolon.printer.charset.Cp928;
import com.bixolon.printer.charset.Farsi;
import com.bixolon.printer.charset.Katakana;
import com.bixolon.printer.charset.KhmerCambodia;
import com.bixolon.printer.charset.Tcvn3;
import com.bixolon.printer.charset.Thai11;
import com.bixolon.printer.charset.Thai14;
import com.bixolon.printer.charset.Thai16;
import com.bixolon.printer.charset.Thai18;
import com.bixolon.printer.charset.Thai42;
import com.bixolon.printer.charset.Windows1250;
import com.bixolon.printer.charset.Windows1251;
import com.bixolon.printer.charset.Windows1252;
import com.bixolon.printer.charset.Windows1253;
import com.bixolon.printer.charset.Windows1254;
import com.bixolon.printer.charset.Windows1255;
import com.bixolon.printer.charset.Windows1256;
import com.bixolon.printer.charset.Windows1257;
import com.bixolon.printer.charset.Windows1258;
import com.bixolon.printer.utility.Command;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Converts text into the byte encoding of a printer code page, builds the
 * code page selection commands and maps code page setting bytes to names.
 */
public final class CodePageManager {

    // double bytes page
    public static final byte DOUBLE_BYTE_FONT_JAPANESE = 127;
    /**
     * Together with JAPANESE above, these four values (124 to 127) are the only codePage arguments
     * getCodePageCommand recognizes when doubleBytesMode is true. In that mode the single-byte
     * BixolonPrinter constants are not consulted.
     */
    public static final byte DOUBLE_BYTE_FONT_CHINESE_GB2312 = 126;
    public static final byte DOUBLE_BYTE_FONT_CHINESE_BIG5 = 125;
    public static final byte DOUBLE_BYTE_FONT_KOREAN = 124;

    private final static String TAG = CodePageManager.class.getSimpleName();
    /**
     * Fixed when this class is initialized. Every Log.d call here runs only when it is true, and
     * so does the decode back to a String in getBytes.
     */
    private final static boolean DEBUG = BixolonPrinter.D;

    /**
     * Single byte page codes
     */
    private final static byte[][] SINGLE_BYTE_PAGE_CODES = {
            {'0', '0', '0', '0', '0', '0', '0', '0'},  // Page 0
            {'0', '0', '0', '0', '1', '0', '0', '0'},  // Page 1
            {'0', '0', '0', '1', '0', '0', '0', '0'},  // Page 2
            {'0', '0', '0', '1', '1', '0', '0', '0'},  // Page 3
            {'0', '0', '1', '0', '0', '0', '0', '0'},  // Page 4
            {'0', '0', '1', '0', '1', '0', '0', '0'},  // Page 5
            {'0', '0', '1', '1', '0', '0', '0', '0'},  // Page 16
            {'0', '0', '1', '1', '1', '0', '0', '0'},  // Page 17
            {'0', '1', '0', '0', '0', '0', '0', '0'},  // Page 18
            {'0', '1', '0', '0', '1', '0', '0', '0'},  // Page 19
            {'0', '1', '0', '1', '0', '0', '0', '0'},  // Page 21
            {'0', '1', '0', '1', '1', '0', '0', '0'},  // Page 22
            {'0', '1', '1', '0', '0', '0', '0', '0'},  // Page 23
            {'0', '1', '1', '0', '1', '0', '0', '0'},  // Page 24
            {'0', '1', '1', '1', '0', '0', '0', '0'},  // Page 25
            {'0', '1', '1', '1', '1', '0', '0', '0'},  // Page 26
            {'1', '0', '0', '0', '0', '0', '0', '0'},  // Page 27
            {'1', '0', '0', '0', '1', '0', '0', '0'},  // Page 28
            {'1', '0', '0', '1', '0', '0', '0', '0'},  // Page 29
            {'1', '0', '0', '1', '1', '0', '0', '0'},  // Page 30
            {'1', '0', '1', '0', '0', '0', '0', '0'},  // Page 31
            {'1', '0', '1', '0', '1', '0', '0', '0'},  // Page 32
            {'1', '0', '1', '1', '0', '0', '0', '0'},  // Page 33
            {'1', '0', '1', '1', '1', '0', '0', '0'},  // Page 34
            {'1', '1', '0', '0', '0', '0', '0', '0'},  // Page 35
            {'1', '1', '0', '0', '1', '0', '0', '0'},  // Page 36
            {'1', '1', '0', '1', '0', '0', '0', '0'},  // Page 37
            {'1', '1', '0', '1', '1', '0', '0', '0'},  // Page 38
            {'1', '1', '1', '0', '0', '0', '0', '0'},  // Page 39
            {'1', '1', '1', '0', '1', '0', '0', '0'},  // Page 40
            {'1', '1', '1', '1', '0', '0', '0', '0'},  // Page 41
            {'1', '1', '1', '1', '1', '0', '0', '0'},  // Page 42
            {'0', '0', '1', '0', '0', '1', '0', '0'},  // Page 47
    };

    /**
     * Double-byte(Kanji) page codes
     */
    private final static byte[][] DOUBLE_BYTE_PAGE_CODES = {
            {'0', '0', '0', '0', '0', '0', '0', '1'}, // KS5601
            {'0', '0', '0', '0', '0', '0', '1', '0'}, // BIG5
            {'0', '0', '0', '0', '0', '0', '1', '0'}, // GB2312
            {'0', '0', '0', '0', '0', '0', '1', '1'}, // SHIFT-JIS
    };

    /**
     * Returns the name at the index of the first DOUBLE_BYTE_PAGE_CODES row equal to codePageBytes
     * in both length and content. The input must therefore be exactly eight ASCII '0'/'1' bytes;
     * anything else, including null, gives null. The BIG5 and GB2312 rows hold identical bytes, so
     * that pattern always resolves to "BIG5" and the GB2312 name is never returned.
     */
    public static String getDoubleByteCodePageName(final byte[] codePageBytes) {
        // 4 is the row count of both double-byte tables. Code rows and names pair by index, so
        // adding a page means inserting into both arrays at the same position and raising this
        // bound.
        for(int i =0; i<4; i++){
            if(Arrays.equals(codePageBytes, DOUBLE_BYTE_PAGE_CODES[i])){
                return DOUBLE_BYTE_PAGE_NAMES[i];
            }
        }
        return null;
    }

    /**
     * Uses the same exact-match lookup over the single-byte tables. For example, the bytes
     * '0','0','0','1','1','0','0','0' equal row 3 and give "Page 3 860 (Portuguese)". Null, a
     * wrong length or an unmatched pattern gives null.
     */
    public static String getSingleByteCodePageName(final byte[] codePageBytes) {
        // 33 is the row count of both SINGLE_BYTE_PAGE_CODES and SINGLE_BYTE_PAGE_NAMES, and they
        // pair by index. Because the page numbers skip values (nothing between 5 and 16, no 20,
        // nothing between 42 and 47), a row index is not the page number; row 6, for example, is
        // page 16.
        for(int i =0; i<33; i++){
            if(Arrays.equals(codePageBytes, SINGLE_BYTE_PAGE_CODES[i])){
                return SINGLE_BYTE_PAGE_NAMES[i];
            }
        }
        return null;
    }

    /**
     * Each entry starts with the page number written in the comment of the code row at the same
     * index. Reordering either table without the other silently mislabels pages.
     */
    private final static String[] SINGLE_BYTE_PAGE_NAMES = {
            "Page 0 437(USA, standard Europe)",
            "Page 1 Katakana",
            "Page 2 850 (Multilingual)",
            "Page 3 860 (Portuguese)",
            "Page 4 863 (Canadian-French)",
            "Page 5 865 (Nordic)",
            "Page 16 1252 (Latin I)",
            "Page 17 866 (Cyrillic #2)",
            "Page 18 852 (Latin 2)",
            "Page 19 858 (Euro)",
            "Page 21 862 (Hebrew DOS code)",
            "Page 22 864 (Arabic)",
            "Page 23 Thai42",
            "Page 24 1253 (Greek)",
            "Page 25 1254 (Turkish)",
            "Page 26 1257 (Baltic)",
            "Page 27 Farsi",
            "Page 28 1251 (Cyrillic)",
            "Page 29 737 (Greek)",
            "Page 30 775 (Baltic)",
            "Page 31 Thai14",
            "Page 32 Hebrew Old code",
            "Page 33 1255 (Hebrew Newcode)",
            "Page 34 Thai11",
            "Page 35 Thai18",
            "Page 36 855 (Cyrillic)",
            "Page 37 857 (Turkish)",
            "Page 38 928 (Greek)",
            "Page 39 Thai16",
            "Page 40 1256 (ARB)",
            "Page 41 1258 (Vietnam)",
            "Page 42 Khmer (Cambodia)",
            "Page 47 1250 (Czech)",
    };

    /**
     * Parallel to DOUBLE_BYTE_PAGE_CODES by index, with BIG5 before GB2312 as in that table.
     */
    private static String[] DOUBLE_BYTE_PAGE_NAMES = {
            "KS5601",
            "BIG5",
            "GB2312",
            "SHIFT-JIS",
    };

    /**
     * Encodes text with the charset tied to codePage, or, for a value no case lists, with an
     * encoding chosen from defaultLocale. text must be non-null, since every branch calls
     * text.getBytes and a null text throws NullPointerException. defaultLocale is read only in the
     * fallback branch. Each call builds a new charset object for the chosen page.
     */
    public static byte[] getBytes(String text, final Locale defaultLocale, int codePage) {
        byte[] encodedTextBytes;
        // Case labels must be distinct compile-time constants. Each listed page passes its charset
        // object to String.getBytes(Charset), which substitutes the charset's replacement bytes
        // for characters it cannot map instead of throwing. As a result, these branches never fail
        // on unmappable text.
        switch(codePage) {
            case BixolonPrinter.CODE_PAGE_437_USA:
                encodedTextBytes = text.getBytes(new Cp437());
                break;
            case BixolonPrinter.CODE_PAGE_KATAKANA:
                encodedTextBytes = text.getBytes(new Katakana());
                break;
            case BixolonPrinter.CODE_PAGE_850_MULTILINGUAL:
                encodedTextBytes = text.getBytes(new Cp850());
                break;
            case BixolonPrinter.CODE_PAGE_860_PORTUGUESE:
                encodedTextBytes = text.getBytes(new Cp860());
                break;
            case BixolonPrinter.CODE_PAGE_863_CANADIAN_FRENCH:
                encodedTextBytes = text.getBytes(new Cp863());
                break;
            case BixolonPrinter.CODE_PAGE_865_NORDIC:
                encodedTextBytes = text.getBytes(new Cp865());
                break;
            case BixolonPrinter.CODE_PAGE_1252_LATIN1:
                encodedTextBytes = text.getBytes(new Windows1252());
                break;
            case BixolonPrinter.CODE_PAGE_866_CYRILLIC2:
                encodedTextBytes = text.getBytes(new Cp866());
                break;
            case BixolonPrinter.CODE_PAGE_852_LATIN2:
                encodedTextBytes = text.getBytes(new Cp852());
                break;
            case BixolonPrinter.CODE_PAGE_858_EURO:
                encodedTextBytes = text.getBytes(new Cp858());
                break;
            case BixolonPrinter.CODE_PAGE_862_HEBREW_DOS_CODE:
                encodedTextBytes = text.getBytes(new Cp862());
                break;
            case BixolonPrinter.CODE_PAGE_864_ARABIC:
                encodedTextBytes = text.getBytes(new Cp864());
                break;
            case BixolonPrinter.CODE_PAGE_THAI42:
                encodedTextBytes = text.getBytes(new Thai42());
                break;
            case BixolonPrinter.CODE_PAGE_1253_GREEK:
                encodedTextBytes = text.getBytes(new Windows1253());
                break;
            case BixolonPrinter.CODE_PAGE_1254_TURKISH:
                encodedTextBytes = text.getBytes(new Windows1254());
                break;
            case BixolonPrinter.CODE_PAGE_1257_BALTIC:
                encodedTextBytes = text.getBytes(new Windows1257());
                break;
            case BixolonPrinter.CODE_PAGE_FARSI:
                encodedTextBytes = text.getBytes(new Farsi());
                break;
            case BixolonPrinter.CODE_PAGE_1251_CYRILLIC:
                encodedTextBytes = text.getBytes(new Windows1251());
                break;
            case BixolonPrinter.CODE_PAGE_737_GREEK:
                encodedTextBytes = text.getBytes(new Cp737());
                break;
            case BixolonPrinter.CODE_PAGE_775_BALTIC:
                encodedTextBytes = text.getBytes(new Cp775());
                break;
            case BixolonPrinter.CODE_PAGE_THAI14:
                encodedTextBytes = text.getBytes(new Thai14());
                break;
            case BixolonPrinter.CODE_PAGE_1255_HEBREW_NEW_CODE:
                encodedTextBytes = text.getBytes(new Windows1255());
                break;
            case BixolonPrinter.CODE_PAGE_THAI11:
                encodedTextBytes = text.getBytes(new Thai11());
                break;
            case BixolonPrinter.CODE_PAGE_THAI18:
                encodedTextBytes = text.getBytes(new Thai18());
                break;
            case BixolonPrinter.CODE_PAGE_855_CYRILLIC:
                encodedTextBytes = text.getBytes(new Cp855());
                break;
            case BixolonPrinter.CODE_PAGE_857_TURKISH:
                encodedTextBytes = text.getBytes(new Cp857());
                break;
            case BixolonPrinter.CODE_PAGE_928_GREEK:
                encodedTextBytes = text.getBytes(new Cp928());
                break;
            case BixolonPrinter.CODE_PAGE_THAI16:
                encodedTextBytes = text.getBytes(new Thai16());
                break;
            case BixolonPrinter.CODE_PAGE_1256_ARABIC:
                encodedTextBytes = text.getBytes(new Windows1256());
                break;
            case BixolonPrinter.CODE_PAGE_1258_VIETNAM:
                encodedTextBytes = text.getBytes(new Windows1258());
                break;
            case BixolonPrinter.CODE_PAGE_KHMER_CAMBODIA:
                encodedTextBytes = text.getBytes(new KhmerCambodia());
                break;
            case BixolonPrinter.CODE_PAGE_1250_CZECH:
                encodedTextBytes = text.getBytes(new Windows1250());
                break;
            // TCVN3 has an encoder here but no case in getCodePageCommand, so for this value the
            // two methods do not pair up.
            case BixolonPrinter.CODE_PAGE_TCVN3:
                encodedTextBytes = text.getBytes(new Tcvn3());
                break;

            // Reached for any codePage without a case. The encoding follows the locale's language:
            // Korean uses EUC_KR, Japanese uses SHIFT_JIS, Chinese with country CN uses EUC_CN,
            // Chinese with any other country uses GB18030, and Hindi uses UTF-16BE. Every other
            // language falls to the platform default charset.
            default:
                final String language = defaultLocale.getLanguage();
                final String country = defaultLocale.getCountry();
                if(DEBUG) Log.d(TAG, "Default Locale: " + defaultLocale + ", Language: " + language + ", Country: " + country);
                try {
                    // Compares against the language string Locale itself produces for the code, so
                    // the test follows Locale's own normalization of language codes rather than a
                    // raw literal.
                    if (language.equals(new Locale("ko").getLanguage())) {
                        encodedTextBytes = text.getBytes("EUC_KR");
                        if (DEBUG) Log.d(TAG, "EUC_KR: " + new String(encodedTextBytes, "EUC_KR"));
                    } else if (language.equals(new Locale("ja").getLanguage())) {
                        encodedTextBytes = text.getBytes("SHIFT_JIS");
                        if (DEBUG) Log.d(TAG, "SHIFT_JIS: " + new String(encodedTextBytes, "SHIFT_JIS"));
                    } else if (language.equals(new Locale("zh").getLanguage())) {
                        // For example, Locale.CHINA (zh, CN) takes EUC_CN. Locale.TAIWAN (zh, TW),
                        // or a plain "zh" locale whose country is empty, falls through to GB18030.
                        if (country.equals("CN")) {
                            encodedTextBytes = text.getBytes("EUC_CN");
                            if (DEBUG)
                                Log.d(TAG, "EUC_CN: " + new String(encodedTextBytes, "EUC_CN"));
                        } else {
                            encodedTextBytes = text.getBytes("GB18030");
                            if (DEBUG)
                                Log.d(TAG, "GB18030: " + new String(encodedTextBytes, "GB18030"));
                        }

                    } else if (language.equals(new Locale("hi").getLanguage())) {
                        // UTF-16BE writes two bytes per UTF-16 unit with no byte order mark, so a
                        // two-character string becomes four bytes.
                        encodedTextBytes = text.getBytes("UTF-16BE");
                        if (DEBUG) {
                            Log.d(TAG, "UTF-16BE: " + new String(encodedTextBytes, "UTF-16BE"));
                        }
                    } else {
                        // With no argument, getBytes uses the platform default charset, so the
                        // result depends on the device configuration.
                        encodedTextBytes = text.getBytes();
                    }
                } catch (UnsupportedEncodingException e) {
                    // If the device lacks the named charset, the stack trace is printed and the
                    // text is re-encoded with the platform default charset. The method therefore
                    // still returns bytes rather than propagating the exception.
                    e.printStackTrace();
                    encodedTextBytes = text.getBytes();
                }
        }

        // Logs character count against byte count, which differ under multi-byte encodings. For
        // example, two Hangul syllables encoded as EUC_KR give length 2 and 4 bytes.
        if (DEBUG) {
            if(text!=null)
                Log.d(TAG, "Text length: " + text.length() + ", Bytes Length: " + encodedTextBytes.length);
        }

        return encodedTextBytes;
    }

    /**
     * Returns the Command bytes that select codePage on the printer, or null when the value has no
     * case, so callers must handle null. doubleBytesMode decides which constant set codePage is
     * read against: the DOUBLE_BYTE_FONT values when true, and the BixolonPrinter single-byte page
     * constants when false.
     */
    public static byte[] getCodePageCommand(int codePage, boolean doubleBytesMode) {
        byte[] command = null;
        // Here the int codePage is compared with byte constants widened to int, so only 124 to 127
        // can match; any other value leaves command null.
        if(doubleBytesMode) {
            switch (codePage) {
                case CodePageManager.DOUBLE_BYTE_FONT_KOREAN:
                    command = Command.KS5601;
                    break;
                case CodePageManager.DOUBLE_BYTE_FONT_CHINESE_BIG5:
                // BIG5 and GB2312 fall through to one shared command, in line with the identical
                // rows they have in DOUBLE_BYTE_PAGE_CODES.
                case CodePageManager.DOUBLE_BYTE_FONT_CHINESE_GB2312:
                    command = Command.BIG5_GB2312;
                    break;
                case CodePageManager.DOUBLE_BYTE_FONT_JAPANESE:
                    command = Command.SHIFT_JIS;
                    break;
                default:
                    break;
            }
        } else {
            // Uses the same BixolonPrinter constants as the charset switch in getBytes, so a page
            // listed in both yields a selection command and encoded text for the same value.
            switch (codePage) {
                case BixolonPrinter.CODE_PAGE_437_USA:
                    command = Command.CODE_PAGE_437_USA;
                    break;
                case BixolonPrinter.CODE_PAGE_KATAKANA:
                    command = Command.CODE_PAGE_KATAKANA;
                    break;
                case BixolonPrinter.CODE_PAGE_850_MULTILINGUAL:
                    command = Command.CODE_PAGE_850_MULTILINGUAL;
                    break;
                case BixolonPrinter.CODE_PAGE_860_PORTUGUESE:
                    command = Command.CODE_PAGE_860_PORTUGUESE;
                    break;
                case BixolonPrinter.CODE_PAGE_863_CANADIAN_FRENCH:
                    command = Command.CODE_PAGE_863_CCANADIAN_FRENCH;
                    break;
                case BixolonPrinter.CODE_PAGE_865_NORDIC:
                    command = Command.CODE_PAGE_865_NORDIC;
                    break;
                case BixolonPrinter.CODE_PAGE_1252_LATIN1:
                    command = Command.CODE_PAGE_1252_LATIN1;
                    break;
                case BixolonPrinter.CODE_PAGE_866_CYRILLIC2:
                    command = Command.CODE_PAGE_866_CYRILLIC2;
                    break;
                case BixolonPrinter.CODE_PAGE_852_LATIN2:
                    command = Command.CODE_PAGE_852_LATIN2;
                    break;
                case BixolonPrinter.CODE_PAGE_858_EURO:
                    command = Command.CODE_PAGE_858_EURO;
                    break;
                case BixolonPrinter.CODE_PAGE_862_HEBREW_DOS_CODE:
                    command = Command.CODE_PAGE_862_HEBREW_DOS_CODE;
                    break;
                case BixolonPrinter.CODE_PAGE_864_ARABIC:
                    command = Command.CODE_PAGE_864_ARABIC;
                    break;
                case BixolonPrinter.CODE_PAGE_THAI42:
                    command = Command.CODE_PAGE_THAI42;
                    break;
                case BixolonPrinter.CODE_PAGE_1253_GREEK:
                    command = Command.CODE_PAGE_1253_GREEK;
                    break;
                case BixolonPrinter.CODE_PAGE_1254_TURKISH:
                    command = Command.CODE_PAGE_1254_TURKISH;
                    break;
                case BixolonPrinter.CODE_PAGE_1257_BALTIC:
                    command = Command.CODE_PAGE_1257_BALTIC;
                    break;
                case BixolonPrinter.CODE_PAGE_FARSI:
                    command = Command.CODE_PAGE_FARSI;
                    break;
                case BixolonPrinter.CODE_PAGE_1251_CYRILLIC:
                    command = Command.CODE_PAGE_1251_CYRILLIC;
                    break;
                case BixolonPrinter.CODE_PAGE_737_GREEK:
                    command = Command.CODE_PAGE_737_GREEK;
                    break;
                case BixolonPrinter.CODE_PAGE_775_BALTIC:
                    command = Command.CODE_PAGE_775_BALTIC;
                    break;
                case BixolonPrinter.CODE_PAGE_THAI14:
                    command = Command.CODE_PAGE_THAI14;
                    break;
                case BixolonPrinter.CODE_PAGE_1255_HEBREW_NEW_CODE:
                    command = Command.CODE_PAGE_1255_HEBREW_NEW_CODE;
                    break;

                case BixolonPrinter.CODE_PAGE_THAI11:
                    command = Command.CODE_PAGE_THAI11;
                    break;

                case BixolonPrinter.CODE_PAGE_THAI18:
                    command = Command.CODE_PAGE_THAI18;
                    break;

                case BixolonPrinter.CODE_PAGE_855_CYRILLIC:
                    command = Command.CODE_PAGE_855_CYRILLIC;
                    break;
                case BixolonPrinter.CODE_PAGE_857_TURKISH:
                    command = Command.CODE_PAGE_857_TURKISH;
                    break;

                case BixolonPrinter.CODE_PAGE_928_GREEK:
                    command = Command.CODE_PAGE_928_GREEK;
                    break;

                case BixolonPrinter.CODE_PAGE_THAI16:
                    command = Command.CODE_PAGE_THAI16;
                    break;

                case BixolonPrinter.CODE_PAGE_1256_ARABIC:
                    command = Command.CODE_PAGE_1256_ARB;
                    break;

                case BixolonPrinter.CODE_PAGE_1258_VIETNAM:
                    command = Command.CODE_PAGE_1258_VIETNAM;
                    break;

                case BixolonPrinter.CODE_PAGE_KHMER_CAMBODIA:
                    command = Command.CODE_PAGE_KHMER_CAMBODIA;
                    break;

                case BixolonPrinter.CODE_PAGE_1250_CZECH:
                    command = Command.CODE_PAGE_1250_CZECH;
                    break;

                // Any unlisted value leaves command null. This includes CODE_PAGE_TCVN3, which
                // getBytes does encode.
                default:
                    break;
            }
        }

        return command;
    }
}
