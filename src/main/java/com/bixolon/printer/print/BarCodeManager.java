/*
 * Turns barcode data into ESC/POS byte sequences for the caller to send; nothing is written to a
 * device here. A 1D code is checked by a trial zxing encode, then emitted as one block of HRI and
 * size settings followed by GS k. The 2D codes are built from the shared function and store
 * helpers, which frame each GS ( k call with its two-byte length. QR data is also trial-encoded
 * first. overFlow is static, shared by every caller and set by each getQrCode call.
 */
package com.bixolon.printer.print;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * Builds the ESC/POS barcode commands: GS k for 1D codes, GS ( k for the 2D codes, which the
 * printer draws. zxing checks that the data can be encoded (1D) and fits the QR version asked for.
 */
public class BarCodeManager {

    // Types 65..73 of GS k in the order of BixolonPrinter.BAR_CODE_*
    private static final BarcodeFormat[] FORMATS_1D = {
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.CODE_39, BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128 };

    /**
     * Static and unsynchronized, so concurrent getQrCode calls overwrite each other's result.
     */
    private static boolean overFlow;

    /**
     * GS H (HRI position), GS f (HRI font), GS w, GS h, then GS k m n data; null when the
     * data cannot be encoded as that type or a parameter is out of its range.
     */
    public static byte[] get1DBarCode(byte[] data, int barcodeType, int width, int height,
            int hriCharPosition, int hriCharFont) {
        // data.length is capped at 255 because it is sent as the single byte n. hriCharFont has no
        // range check.
        if (barcodeType < 65 || barcodeType > 73 || data.length > 255 || width < 2 || width > 6
                || height < 1 || height > 255 || hriCharPosition < 0 || hriCharPosition > 3) {
            return null;
        }
        try {
            // ISO-8859-1 maps every byte to one char, so zxing checks text of the same length as
            // data. The size of 0 by 0 only tests the content, and the result is discarded;
            // barcodeType 67 gives index 2, EAN_13.
            new MultiFormatWriter().encode(new String(data, StandardCharsets.ISO_8859_1),
                    FORMATS_1D[barcodeType - 65], 0, 0);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For barcodeType 73 and data "ABC" the block ends 1D 6B 49 03, then 41 42 43 follows.
        out.write(new byte[] { 0x1d, 0x48, (byte) hriCharPosition, 0x1d, 0x66, (byte) hriCharFont,
                0x1d, 0x77, (byte) width, 0x1d, 0x68, (byte) height,
                0x1d, 0x6b, (byte) barcodeType, (byte) data.length }, 0, 16);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    // PDF417 (cn 48): module width, row height, store, print
    public static byte[] getPdf417(byte[] data, int widthMultiple, int heightMultiple) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No range checks here: each parameter is cast to one byte, so 260 is sent as 4.
        function(out, 48, 67, (byte) widthMultiple);
        function(out, 48, 68, (byte) heightMultiple);
        store(out, 48, data);
        return out.toByteArray();
    }

    // DataMatrix (cn 54): module size, store, print
    public static byte[] getDataMatrix(byte[] data, int widthMultiple) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        function(out, 54, 67, (byte) widthMultiple);
        store(out, 54, data);
        return out.toByteArray();
    }

    // MaxiCode (cn 50): mode 50..52, store, print
    public static byte[] getMaxiCode(byte[] data, int modelType) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // modelType is sent as is, with no check against 50..52.
        function(out, 50, 65, (byte) modelType);
        store(out, 50, data);
        return out.toByteArray();
    }

    /**
     * QR code (cn 49): model, module size, error correction, store, print. version 0 lets the
     * printer choose; for 1..40 isOverFlow() tells afterwards whether the data did not fit it.
     * null when a parameter is out of range or the data fits no version.
     */
    public static byte[] getQrCode(byte[] data, int model, int moduleSize, int errorCorrection,
            int version) {
        // Reset first so that a null return never leaves an older true behind.
        overFlow = false;
        if (model < 49 || model > 50 || moduleSize < 1 || moduleSize > 16 || errorCorrection < 48
                || errorCorrection > 51 || version < 0 || version > 40 || data.length == 0) {
            return null;
        }
        ErrorCorrectionLevel level = new ErrorCorrectionLevel[] { ErrorCorrectionLevel.L,
                ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H }[errorCorrection - 48];
        String text = new String(data, StandardCharsets.ISO_8859_1);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Matches the byte-to-char mapping above, so capacity is counted on the same bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        try {
            // With no version set, zxing picks the smallest version that fits; a failure here
            // means the data fits no version, and null is returned.
            Encoder.encode(text, level, hints);
            if (version > 0) {
                hints.put(EncodeHintType.QR_VERSION, version);
                try {
                    // With QR_VERSION set, zxing throws when the data needs a larger version. That
                    // only marks overFlow; the command is still built, and version itself is never
                    // sent.
                    Encoder.encode(text, level, hints);
                } catch (WriterException e) {
                    overFlow = true;
                }
            }
        } catch (WriterException e) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The byte after the model is 0.
        function(out, 49, 65, (byte) model, (byte) 0);
        function(out, 49, 67, (byte) moduleSize);
        function(out, 49, 69, (byte) errorCorrection);
        store(out, 49, data);
        return out.toByteArray();
    }

    // Whether the data of the last getQrCode did not fit the version asked for
    public static boolean isOverFlow() {
        return overFlow;
    }

    // GS ( k pL pH cn fn parameters
    private static void function(ByteArrayOutputStream out, int cn, int fn, byte... parameters) {
        // length counts cn and fn besides the parameters, so one parameter gives pL 3, pH 0.
        // Parameter lists up to 65533 bytes fit the two length bytes.
        int length = parameters.length + 2;
        out.write(new byte[] { 0x1d, 0x28, 0x6b, (byte) length, (byte) (length >> 8), (byte) cn, (byte) fn }, 0, 7);
        out.write(parameters, 0, parameters.length);
    }

    // Store the data (fn 80, m 48), then print it (fn 81, m 48)
    private static void store(ByteArrayOutputStream out, int cn, byte[] data) {
        // For 3 QR bytes this emits 1D 28 6B 06 00 31 50 30 d1 d2 d3, then 1D 28 6B 03 00 31 51
        // 30.
        byte[] parameters = new byte[data.length + 1];
        parameters[0] = 48;
        System.arraycopy(data, 0, parameters, 1, data.length);
        function(out, cn, 80, parameters);
        function(out, cn, 81, (byte) 48);
    }
}
