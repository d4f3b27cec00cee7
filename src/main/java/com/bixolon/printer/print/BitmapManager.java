/*
 * Converts an Android Bitmap into monochrome dot data for a printer. bitmap2printerData drives the
 * flow: it scales the image to the print width while keeping the aspect ratio, draws it onto white
 * as RGB565, and expands that to 4 bytes per pixel (R, G, B, 255). In enhanced mode those pixels
 * are then turned gray, optionally auto-leveled, and error-diffused in place before thresholding.
 * The RGBA array is finally packed either into column bands of 8 or 24 dots with ESC commands, or
 * into a row-major raster with one bit per dot, where a set bit means a dark dot.
 */
package com.bixolon.printer.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.bixolon.printer.BixolonPrinter;

import java.nio.ByteBuffer;

/**
 * The image methods share one pixel layout: a byte array of 4 bytes per pixel, indexed as (y *
 * width + x) * 4, holding red, green, blue and alpha.
 */
public final class BitmapManager {
    private static final String TAG = "BitmapManager";
    private static final boolean DEBUG = BixolonPrinter.D;

    /**
     * For the ESC modes the value is also the band height in dots and the number of vertical dots
     * per column, so makeMonoImageData divides by it. MODE_GSV0 never reaches that division
     * because bitmap2printerData sends it elsewhere.
     */
    public static final int MODE_ESC_24DOT = 24;
    public static final int MODE_ESC_8DOT = 8;
    public static final int MODE_GSV0 = 0;

    /**
     * Returns 1 (dark dot) unless all three channels are strictly above threshold percent of 255.
     * Example: threshold 50 gives t = 127, so (200, 200, 100) returns 1 because blue is not above
     * 127, while (200, 200, 200) returns 0.
     */
    private static byte toMonoBit(byte red, byte green, byte blue, int threshold) {
        int t = (threshold * 255) / 100;
        if ((red & 0xFF) > t && (green & 0xFF) > t && (blue & 0xFF) > t)
            return 0x00;
        return 0x01;
    }

    /**
     * Masks off sign extension, so a byte of -1 reads as 255.
     */
    private static int toUnsigned(byte b) {
        return b & 0x000000FF;
    }

    /**
     * Joins two bytes high byte first: 0x12 and 0x34 give 0x1234. Masking keeps a negative lo from
     * filling the high bits with ones.
     */
    private static int combineBytes(byte hi, byte lo) {
        int result = 0;

        result = (((int) hi & 0xFF) << 8);
        result |= ((int) lo & 0xFF);

        return result;
    }

    /**
     * Takes the top 5 bits of an RGB565 value as an 8-bit red and adds 4, so 0xF800 gives 0xF8 + 4
     * = 252 and 0 gives 4.
     */
    private static int rgb565ToRed(int rgb565) {
        int red;

        red = (rgb565 & 0xF800) >> 8;
        red += 0x04;

        return red;
    }

    /**
     * Scales the source to width x height (filtered when conv is true), paints it over a white
     * RGB565 bitmap, copies the raw 16-bit pixels out and expands them with byteBuffer2Bytes. The
     * result is width * height * 4 bytes.
     */
    private static byte[] bitmapToRgb565Bytes(Bitmap bitmap, int width, int height, boolean conv) {
        int imageWidth = width;
        int imageHeight = height;
        byte[] prnDataRgb565;

        Bitmap changedBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, conv);
        Bitmap scaledImage = Bitmap.createBitmap(changedBitmap.getWidth(), changedBitmap.getHeight(), Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        paint.setDither(false);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        Canvas canvas = new Canvas();
        canvas.setBitmap(scaledImage);
        // Filling with white first means pixels that the image leaves transparent end up white
        // rather than keeping the new bitmap's initial value.
        canvas.drawRect(0, 0, imageWidth, imageHeight, backgroundPaint);
        canvas.drawBitmap(changedBitmap, 0, 0, paint);
        if (changedBitmap.hashCode() != bitmap.hashCode())
            changedBitmap.recycle();

        if (DEBUG)
            Log.i("Support", "source image has alpha channel. ( converted to RGB565: 16bit )");
        ByteBuffer buffer;
        // Two bytes per RGB565 pixel; copyPixelsToBuffer writes them and advances the buffer
        // position.
        buffer = ByteBuffer.allocate(imageWidth * imageHeight * 2);
        scaledImage.copyPixelsToBuffer(buffer);
        if (DEBUG) {
            Log.i("BitmapManager", "scaledImage " + scaledImage.getConfig());
        }

        if (bitmap.hashCode() != scaledImage.hashCode())
            scaledImage.recycle();
        // Rewinds so that remaining() reports the full pixel data size, which is passed as len
        // below.
        buffer.position(0);

        prnDataRgb565 = byteBuffer2Bytes(buffer, buffer.remaining(), imageWidth, imageHeight);
        buffer.clear();

        if (DEBUG)
            Log.i("BitmapManager", "prnDataSize " + prnDataRgb565.length + "[" + prnDataRgb565.length + "]");

        return prnDataRgb565;
    }

    /**
     * @param bitmap    bitmap to be printed
     * @param width     printing width
     * @param threshold threshold for mono-tone; 10000 or more also turns on auto-leveling
     * @param mode      printing mode
     * @param enhanced  printing enhanced
     * @return byte array of printable image
     */
    public static byte[] bitmap2printerData(Bitmap bitmap, int width, int threshold, int mode, boolean enhanced) {
        // A threshold of 10000 or more is a flag plus a value: 10050 turns on auto-leveling,
        // switches diffusion to plain black/white, and leaves a threshold of 50.
        int proceedThreshold = threshold;
        int diffusionLevel = 2;
        boolean autoLevel = false;
        if (proceedThreshold >= 10000) {
            autoLevel = true;
            diffusionLevel = 1;
            proceedThreshold -= 10000;
        }

        // Zero is raised to 1 because makeMonoGsvData treats threshold 0 as every dot dark. With
        // 1, t = 2, so only near-black pixels become dark.
        if (proceedThreshold == 0)
            proceedThreshold = 1;
        int proceedHeight = BitmapManager.getBitmapHeight(bitmap, width);

        byte[] prnDataRgb565 = null;
        // Order matters: makeDiffusionImageData reads only the first channel, which holds
        // luminance only after convertToGray has run. Both steps work in place on the same array.
        if (enhanced == true) {
            prnDataRgb565 = bitmapToRgb565Bytes(bitmap, width, proceedHeight, true);
            convertToGray(prnDataRgb565, width, proceedHeight, autoLevel);
            BitmapManager.makeDiffusionImageData(prnDataRgb565, width, proceedHeight, diffusionLevel);
        } else {
            prnDataRgb565 = bitmapToRgb565Bytes(bitmap, width, proceedHeight, false);
        }

        byte[] prnData = null;
        switch (mode) {
            case BitmapManager.MODE_ESC_8DOT:
            case BitmapManager.MODE_ESC_24DOT:
                prnData = BitmapManager.makeMonoImageData(prnDataRgb565, width, proceedHeight, proceedThreshold, mode);
                break;

            // GS v 0 and unknown modes get a plain raster without the 8-byte header, because
            // has_gsv0_head is false here.
            case BitmapManager.MODE_GSV0:
            default:
                prnData = BitmapManager.makeMonoGsvData(prnDataRgb565, width, proceedHeight, proceedThreshold, false);
                break;
        }

        return prnData;
    }

    private static int rgb565ToGreen(int rgb565) {
        // Takes the middle 6 bits of RGB565 as an 8-bit green and adds 2, so 0x07E0 gives 0xFC + 2
        // = 254.
        return (((rgb565 & 0x07E0) >> 3)) + 0x02;
    }

    private static int rgb565ToBlue(int rgb565) {
        // Takes the low 5 bits of RGB565 as an 8-bit blue and adds 4, so 0x001F gives 0xF8 + 4 =
        // 252.
        return ((rgb565 & 0x01F) << 3) + 0x04;
    }

    /**
     * Expands len bytes of RGB565 into red, green, blue and alpha 255 for each pixel, reading each
     * pixel low byte first. Example: bytes 0x1F, 0xF8 form 0xF81F, which gives red 252, green 2
     * and blue 252. Absolute get(i) leaves the buffer position unchanged. The output length is set
     * by width and height, not by len.
     */
    public static byte[] byteBuffer2Bytes(ByteBuffer buffer, int len, int width, int height) {
        byte[] result = new byte[width * height * 4];
        int index = 0;

        for (int i = 0; i < len; i += 2) {
            int alpha = 0xFF;

            int pixel = toUnsigned(buffer.get(i + 1));
            pixel <<= 8;
            pixel |= toUnsigned(buffer.get(i));

            result[index++] = (byte) rgb565ToRed(pixel);
            result[index++] = (byte) rgb565ToGreen(pixel);
            result[index++] = (byte) rgb565ToBlue(pixel);
            result[index++] = (byte) alpha;
        }

        return result;
    }

    /**
     * @param width printing width
     * @return byte array size of printable image
     */
    public static int bytesOfWidth(int width) {
        // Bytes per raster row, rounded up: width 203 gives 25 full bytes plus 1 for the last 3
        // dots, so 26.
        return (width / 8) + (width % 8 != 0 ? 1 : 0);
    }

    /**
     * @param prn_data_rgb objects of printing image
     * @param width        printing width
     * @param height       printing height
     * @param auto_leveling use of auto-leveling
     */
    public static void convertToGray(final byte[] prn_data_rgb, int width, int height, boolean auto_leveling) {
        // Histogram of luminance values, which becomes a cumulative count when auto-leveling is
        // on.
        int[] count = new int[256];

        if (DEBUG)
            Log.i(TAG, "start to make GRAY SCALE with Auto Leveling");

        // Make Gray Scale Image
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = (y * width + x) * 4;
                // The weights sum to 1.0, so lum stays within 0..255 and survives the byte cast.
                // Alpha at index + 3 is left alone.
                double red = (prn_data_rgb[index] & 0x00ff) * 0.2125;
                double green = (prn_data_rgb[index + 1] & 0x00ff) * 0.7154;
                double blue = (prn_data_rgb[index + 2] & 0x00ff) * 0.0721;
                int lum = (int) (green + red + blue);

                prn_data_rgb[index] = (byte) (lum);
                prn_data_rgb[index + 1] = prn_data_rgb[index];
                prn_data_rgb[index + 2] = prn_data_rgb[index];

                count[lum & 0x00ff] = count[lum & 0x00ff] + 1;
            }
        }

        if (auto_leveling) {
            // Histogram equalization: each gray becomes its cumulative count scaled to 0..255.
            // Example: with 100 pixels, 40 of them at gray 50 or darker, gray 50 maps to round(40
            // * 2.55) = 102, and the brightest value present maps to 255.
            float pixelDistri = (float) (255.0 / (width * height));

            for (int i = 1; i < 256; i++) {
                count[i] += count[i - 1];
            }

            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    int index = (i * width + j) * 4;
                    int value = count[prn_data_rgb[index] & 0x00ff];
                    value = Math.round(value * pixelDistri);
                    // Guards against float rounding above 255 before the byte cast.
                    if (value > 255)
                        prn_data_rgb[index] = (byte) 255;
                    else
                        prn_data_rgb[index] = (byte) value;
                    prn_data_rgb[index + 1] = prn_data_rgb[index];
                    prn_data_rgb[index + 2] = prn_data_rgb[index];
                }
            }
        }
    }

    /**
     * @param bitmap bitmap to be calculated
     * @param width  printing width
     * @return printing height of bitmap
     */
    public static int getBitmapHeight(Bitmap bitmap, int width) {
        // Keeps the aspect ratio and truncates: a 400 x 600 bitmap at width 384 gives 0.96 * 600 =
        // 576 rows.
        double aspectRatio = (double) width / (double) bitmap.getWidth();
        return (int) ((double) bitmap.getHeight() * aspectRatio);
    }

    /**
     * Quantizes a gray value from 0 to 255. Level 1 and unknown levels split black and white at
     * 128. Level 2 gives 4 levels at bin centres (200 / 64 = 3, 3 << 6 = 192, plus 32 = 224).
     * Level 3 gives 8 levels (200 / 32 = 6, 6 << 5 = 192, plus 16 = 208).
     */
    public static int getNearest(int colorValue, int diffusionLevel) {
        int val = 0;
        switch (diffusionLevel) {
            case 1:
                if (colorValue < 128)
                    val = 0;
                else
                    val = 255;
                break;

            case 2:
                val = (byte) (colorValue / 64) << 6;
                val += 32;
                break;

            case 3:
                val = (byte) (colorValue / 32) << 5;
                val += 16;
                break;

            default:
                if (colorValue < 128)
                    val = 0;
                else
                    val = 255;
                break;
        }

        return val;
    }

    /**
     * Formats number as 32 zero-padded binary digits in groups of four, each followed by a space,
     * so 5 gives seven groups of 0000 followed by 0101.
     */
    public static String log(int number) {
        String s = "";
        for (int j = 0; j < Integer.numberOfLeadingZeros(number); j++) {
            s += "0";
        }

        s += Integer.toBinaryString(number);

        String result = "";
        for (int i = 0; i < 32; i += 4) {
            result += s.substring(i, i + 4) + " ";
        }

        return result;
    }

    /**
     * @param prn_data_rgb objects of printing image
     * @param width        printing width
     * @param height       printing height
     * @param level        diffusion level for image enhancement
     */
    public static void makeDiffusionImageData(byte[] prn_data_rgb, int width, int height, int level) {
        // Works on channel 0 only and copies the quantized value into all three channels when each
        // pixel is done. Example at level 1: gray 100 becomes 0 with an error of 100, so a right
        // neighbour of 50 becomes round(50 + 43.75) = 94.
        int color;

        if (DEBUG)
            Log.i(TAG, "make_diffusion_image_data: " + level);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = (y * width + x) * 4;
                int currentColor = prn_data_rgb[index] & 0x000ff;
                double b;
                int cal;
                int colorDiff;

                color = getNearest(currentColor, level);
                colorDiff = currentColor - color;

                prn_data_rgb[index] = (byte) color;
                if (x + 1 < width) {
                    cal = prn_data_rgb[(y * width + (x + 1)) * 4] & 0x000ff;
                    // Error from the quantized pixel is spread to unvisited neighbours with
                    // weights 7/16 right, 3/16 down-left, 5/16 down and 1/16 down-right. Each
                    // result is clamped to 0..255 (-1 is stored as 255). Pixels must be visited
                    // top-down and left-to-right because this works in place.
                    b = cal + colorDiff * (7.0 / 16.0);
                    if (b < 0) {
                        prn_data_rgb[(y * width + (x + 1)) * 4] = 0;
                    } else if (b >= 0 && b < 255) {
                        prn_data_rgb[(y * width + (x + 1)) * 4] = (byte) Math.round(b);
                    } else {
                        prn_data_rgb[(y * width + (x + 1)) * 4] = -1;
                    }
                }
                if (y + 1 < height && (x - 1) > 0) {
                    cal = prn_data_rgb[((x - 1) + (y + 1) * width) * 4] & 0x000ff;
                    b = cal + colorDiff * (3.0 / 16.0);
                    if (b < 0) {
                        prn_data_rgb[((x - 1) + (y + 1) * width) * 4] = 0;
                    } else if (b >= 0 && b < 255) {
                        prn_data_rgb[((x - 1) + (y + 1) * width) * 4] = (byte) Math.round(b);
                    } else {
                        prn_data_rgb[((x - 1) + (y + 1) * width) * 4] = -1;
                    }
                }
                if (y + 1 < height) {
                    cal = prn_data_rgb[((y + 1) * width + x) * 4] & 0x000ff;
                    b = cal + colorDiff * (5.0 / 16.0);
                    if (b < 0) {
                        prn_data_rgb[((y + 1) * width + x) * 4] = 0;
                    } else if (b >= 0 && b < 255) {
                        prn_data_rgb[((y + 1) * width + x) * 4] = (byte) Math.round(b);
                    } else {
                        prn_data_rgb[((y + 1) * width + x) * 4] = -1;
                    }
                }
                if (y + 1 < height && (x + 1) < width) {
                    cal = prn_data_rgb[((x + 1) + (y + 1) * width) * 4] & 0x000ff;
                    b = cal + colorDiff * (1.0 / 16.0);
                    if (b < 0) {
                        prn_data_rgb[((x + 1) + (y + 1) * width) * 4] = 0;
                    } else if (b >= 0 && b < 255) {
                        prn_data_rgb[((x + 1) + (y + 1) * width) * 4] = (byte) Math.round(b);
                    } else {
                        prn_data_rgb[((x + 1) + (y + 1) * width) * 4] = -1;
                    }
                }
                // All three channels get the quantized value because makeMonoGsvData and toMonoBit
                // test red, green and blue together.
                prn_data_rgb[(y * width + x) * 4] = (byte) color;
                prn_data_rgb[(y * width + x) * 4 + 1] = (byte) color;
                prn_data_rgb[(y * width + x) * 4 + 2] = (byte) color;
            }
        }
    }

    /**
     * @param prn_data_rgb  objects of printing image
     * @param width         printing width
     * @param height        printing height
     * @param threshold     threshold for mono-tone
     * @param has_gsv0_head use of GS v 0 header
     */
    public static byte[] makeMonoGsvData(final byte[] prn_data_rgb, int width, int height, int threshold, boolean has_gsv0_head) {
        // Packs one bit per dot, most significant bit leftmost, with each row padded to whole
        // bytes. A dot is light (bit 0) only when threshold is non-zero and all channels reach t;
        // otherwise its bit is 1. Example: width 10 needs 2 bytes per row, and the last 6 bits of
        // the second byte stay 0.
        int lineWidth = bytesOfWidth(width);
        int buffCount = lineWidth * height;

        if (has_gsv0_head)
            buffCount += 8;

        if (DEBUG)
            Log.i(TAG, "makeMonoGsvData[" + prn_data_rgb.length + "]:" + buffCount);

        byte[] printData = new byte[buffCount];
        int printBufOffset = 0;
        if (has_gsv0_head) {
            // GS v 0 header: command bytes, mode 0, then bytes per row and row count, each low
            // byte first.
            printData[0] = 29;
            printData[1] = 118;
            printData[2] = 48;
            printData[3] = 0;
            printData[4] = (byte) (lineWidth % 256);
            printData[5] = (byte) (lineWidth / 256);
            printData[6] = (byte) (height % 256);
            printData[7] = (byte) (height / 256);

            printBufOffset = 8;
        }

        int red;
        int green;
        int blue;
        int cnt = 0;
        for (int i = 0; i < height; i++) {
            cnt = 0;
            for (int j = 0; j < width; j++) {
                int index = (i * width + j) * 4;
                byte r = prn_data_rgb[index];
                byte g = prn_data_rgb[index + 1];
                byte b = prn_data_rgb[index + 2];
                red = r & 0xff;
                green = g & 0xff;
                blue = b & 0xff;
                int t = (int) (threshold * 255.0 / 100.0);

                if (threshold != 0 && red >= t && green >= t && blue >= t) {
                    // Adding into the byte acts as OR, because the array starts at zero and each
                    // bit position is written only once.
                    printData[printBufOffset] = (byte) ((0x00 << (7 - (j % 8))) + (printData[printBufOffset] & 0xFF));
                } else {
                    printData[printBufOffset] = (byte) ((0x01 << (7 - (j % 8))) + (printData[printBufOffset] & 0xFF));
                }
                cnt++;

                if (cnt == 8) {
                    cnt = 0;
                    printBufOffset++;
                }

            }
            // A partial last byte still takes a slot, which keeps every row at lineWidth bytes.
            if (cnt != 0)
                printBufOffset++;
        }

        return printData;
    }

    /**
     * @param prn_data_rgb objects of printing image
     * @param width        printing width
     * @param height       printing height
     * @param threshold    threshold for mono-tone
     * @param mode         printing mode
     */
    public static byte[] makeMonoImageData(final byte[] prn_data_rgb, int width, int height, int threshold, int mode) {
        // Each band covers mode rows and holds a 5-byte header, width columns of mode / 8 bytes
        // each, and a 3-byte feed. Example: width 384, height 50 and mode 24 give 3 bands of 384 *
        // 3 + 5 + 3 = 1160 bytes, 3480 bytes in all.
        int bandCount = height / mode;
        int bandImageBytes = (width * (mode / 8)) + 5;
        byte[] convBuf;
        byte[] printData;

        if (height % mode != 0) {
            bandCount++;
        }

        printData = new byte[bandCount * (bandImageBytes + 3)];
        convBuf = new byte[mode];
        int printDataIndex = 0;

        for (int hnl = 0; hnl < height; hnl = hnl + mode) {
            // Band header: ESC and '*', a mode byte chosen by band height, then the column count
            // low byte first.
            printData[printDataIndex++] = 27;
            printData[printDataIndex++] = 42;
            if (mode == BitmapManager.MODE_ESC_24DOT) {
                printData[printDataIndex++] = 33;
            } else if (mode == BitmapManager.MODE_ESC_8DOT) {
                printData[printDataIndex++] = 1;
            }
            printData[printDataIndex++] = (byte) (width % 256);
            printData[printDataIndex++] = (byte) (width / 256);
            for (int i = 0; i < width; i++) {
                int index;
                for (int j = 0; j < mode; j++) {
                    // Rows past the image in the last band are padded with 0, which packs as a
                    // blank dot.
                    if ((hnl + j) < height) {
                        index = ((hnl + j) * width + i) * 4;
                        byte r = prn_data_rgb[index];
                        byte g = prn_data_rgb[index + 1];
                        byte b = prn_data_rgb[index + 2];

                        convBuf[j] = toMonoBit(r, g, b, threshold);
                    } else {
                        convBuf[j] = 0;
                    }
                }
                for (int j = 0; j < mode / 8; j++) {
                    int dot = 0;
                    // The top pixel of each 8-dot group goes to the high bit, so a 24-dot column
                    // is sent as 3 bytes from top to bottom.
                    dot = (convBuf[(j * 8) + 0] == 1 ? 0x80 : 0x00) |
                            (convBuf[(j * 8) + 1] == 1 ? 0x40 : 0x00) |
                            (convBuf[(j * 8) + 2] == 1 ? 0x20 : 0x00) |
                            (convBuf[(j * 8) + 3] == 1 ? 0x10 : 0x00) |
                            (convBuf[(j * 8) + 4] == 1 ? 0x08 : 0x00) |
                            (convBuf[(j * 8) + 5] == 1 ? 0x04 : 0x00) |
                            (convBuf[(j * 8) + 6] == 1 ? 0x02 : 0x00) |
                            (convBuf[(j * 8) + 7] == 1 ? 0x01 : 0x00);

                    printData[printDataIndex++] = (byte) dot;
                }
            }
            // Ends each band with ESC J, whose argument equals the band height.
            printData[printDataIndex++] = 27;
            printData[printDataIndex++] = 74;
            if (mode == BitmapManager.MODE_ESC_24DOT) {
                printData[printDataIndex++] = 24;
            } else if (mode == BitmapManager.MODE_ESC_8DOT) {
                printData[printDataIndex++] = 8;
            }
        }

        return printData;
    }
}
