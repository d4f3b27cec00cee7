package com.bixolon.printer;

import static com.bixolon.printer.BixolonPrinter.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.printer.PrinterStandIn;

/** The print, settings and device jobs of a BixolonPrinter connected to the printer stand-in over USB. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BixolonPrinterJobsTest {
    private final PrinterStandIn standIn = new PrinterStandIn();
    private final Caller caller = new Caller();
    private final BixolonPrinter printer = new BixolonPrinter(RuntimeEnvironment.getApplication(), caller, Looper.getMainLooper());

    private UsbDevice device;

    @Before
    public void connect() {
        device = BixolonPrinterTest.plugUsb(standIn);
        printer.connect(device);
        caller.await(MESSAGE_STATE_CHANGE, STATE_CONNECTED);
    }

    @After
    public void disconnect() {
        printer.disconnect();
    }

    /** Waits for MESSAGE_PRINT_COMPLETE, then returns what the stand-in printed. */
    private List<String> printed() {
        caller.await(MESSAGE_PRINT_COMPLETE, -1);
        return standIn.output();
    }

    private Message read(int process) {
        return caller.await(MESSAGE_READ, process);
    }

    private static Bitmap bitmap() {
        Bitmap bitmap = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    @Test
    public void printsTextWithAttributesAndCodePage() {
        printer.setSingleByteFont(CODE_PAGE_1252_LATIN1);
        printer.printText("Café", ALIGNMENT_CENTER, TEXT_ATTRIBUTE_EMPHASIZED | TEXT_ATTRIBUTE_UNDERLINE1,
                TEXT_SIZE_HORIZONTAL2, false);
        printer.lineFeed(1, false);
        printer.printDotMatrixText("Dot", ALIGNMENT_LEFT, TEXT_ATTRIBUTE_FONT_B, 0, false);
        printer.lineFeed(1, true);
        List<String> out = printed();
        assertEquals("Café", out.get(0));
        assertEquals("Dot", out.get(1));
        String sent = new String(standIn.received.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(sent.contains("\u001bE\u0001\u001dB\u0000\u001d!\u0010Caf\u00e9"));
    }

    /** Connects again to the stand-in, now answering the model query with the given model. */
    private void reconnectAs(String model) {
        standIn.model = model;
        printer.connect(device);
        caller.await(MESSAGE_STATE_CHANGE, STATE_CONNECTED);
    }

    @Test
    public void setsCodePagesAndFonts() {
        printer.setDoubleByteFont(DOUBLE_BYTE_FONT_KS5601);   // not offered on SRP-Q300: reported at once
        caller.await(MESSAGE_WRITE, PROCESS_SET_DOUBLE_BYTE_FONT);
        reconnectAs("SRP-330");
        printer.setDoubleByteFont(DOUBLE_BYTE_FONT_KS5601);
        caller.await(MESSAGE_WRITE, PROCESS_SET_DOUBLE_BYTE_FONT);
        printer.getPrinterId(PRINTER_ID_CODE_PAGE);
        assertEquals("KS5601", read(PROCESS_GET_PRINTER_ID).getData().getString("printer_id"));
        int fontBytes = standIn.fontBytes;
        printer.setDoubleByteFont(DOUBLE_BYTE_FONT_SHIFT_JIS);
        caller.await(MESSAGE_WRITE, PROCESS_SET_DOUBLE_BYTE_FONT);
        printer.getPrinterId(PRINTER_ID_CODE_PAGE);
        assertEquals("JIS", read(PROCESS_GET_PRINTER_ID).getData().getString("printer_id"));
        assertTrue(fontBytes > 0 && standIn.fontBytes > fontBytes);   // each font download taken
        reconnectAs("SRP-275");
        printer.setBsCodePage(CODE_PAGE_1252_LATIN1);
        caller.settle(300);
        printer.setMsrReaderMode();   // idle again once the code page is written: a card swipe is reported
        caller.settle(100);
        assertTrue(standIn.swipeCard("JOHN DOE", "", ""));
        read(PROCESS_MSR_TRACK);
        printer.getBsCodePage();
        assertEquals("Page 16 1252 (Latin I)", read(PROCESS_GET_BS_CODE_PAGE).getData().getString("code_page"));
    }

    @Test
    public void printsOneDimensionalBarcodes() {
        printer.print1dBarcode("123456789012", BAR_CODE_EAN13, 2, 100, HRI_CHARACTERS_BELOW_BAR_CODE, 0, true);
        assertTrue(printed().get(0).startsWith("BARCODE EAN13 123456789012"));
        printer.print1dBarcode("ABC", BAR_CODE_EAN13, 2, 100, 0, 0, false);
        assertEquals(printer.hashCode(), caller.await(MESSAGE_ERROR_INVALID_ARGUMENT, -1).obj);
    }

    @Test
    public void printsTwoDimensionalCodes() {
        printer.printPdf417("pdf", ALIGNMENT_LEFT, 2, 3, false);
        printer.printDataMatrix("dm", ALIGNMENT_LEFT, 3, false);
        printer.printMaxiCode("maxi", ALIGNMENT_LEFT, MAXI_CODE_MODE4, false);
        printer.printQrCode("qr1", ALIGNMENT_LEFT, QR_CODE_MODEL2, 4, false);
        printer.printQrCode("qr2", ALIGNMENT_LEFT, QR_CODE_MODEL2, 4, QR_CODE_ERROR_CORRECTION_LEVEL_H, false);
        printer.printQrCode("qr3", ALIGNMENT_LEFT, QR_CODE_MODEL2, 4, QR_CODE_ERROR_CORRECTION_LEVEL_M, 2, true);
        assertEquals(List.of("PDF417 pdf", "DATAMATRIX dm", "MAXICODE maxi", "QRCODE qr1", "QRCODE qr2", "QRCODE qr3"),
                printed());
        printer.printQrCode("more than a version 1 symbol holds", ALIGNMENT_LEFT,
                QR_CODE_MODEL2, 4, QR_CODE_ERROR_CORRECTION_LEVEL_H, 1, false);
        caller.await(MESSAGE_ERROR_INVALID_ARGUMENT, -1);
        printer.printQrCode("", ALIGNMENT_LEFT, QR_CODE_MODEL2, 4, false);
        caller.await(MESSAGE_ERROR_INVALID_ARGUMENT, -1);
    }

    @Test
    public void printsBitmaps() throws Exception {
        File png = File.createTempFile("bitmap", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printer.printBitmap(png.getPath(), ALIGNMENT_LEFT, 64, 50, false);
        printer.printBitmap(png.getPath(), ALIGNMENT_LEFT, 64, 50, false, true, false);
        printer.getMonoPixels(bitmap(), 64, 50);   // the Bitmap forms
        Message mono = caller.await(MESSAGE_COMPLETE_PROCESS_BITMAP, 64);
        printer.printBitmap(mono.getData().getByteArray("mono_pixels"), ALIGNMENT_LEFT, mono.arg1, mono.arg2, false);
        printer.printBitmap(bitmap(), ALIGNMENT_LEFT, 64, 50, false);
        printer.printDotMatrixBitmap(bitmap(), ALIGNMENT_LEFT, 64, 50, true);
        assertEquals(List.of("IMAGE 64x16", "IMAGE 64x16", "IMAGE 64x16", "IMAGE 64x16", "BITIMAGE 64x24", "FEED 24"), printed());
        assertArrayEquals(standIn.images.get(0).data, standIn.images.get(1).data);
        printer.printBitmap(new byte[196481], ALIGNMENT_LEFT, 8, 196481, false);
        caller.await(MESSAGE_ERROR_NV_MEMORY_CAPACITY, -1);
    }

    @Test
    public void definesPrintsAndRemovesNvImages() {
        printer.defineNvImage(bitmap(), 64, 50, 7);
        caller.await(MESSAGE_WRITE, PROCESS_DEFINE_NV_IMAGE);
        printer.getDefinedNvImageKeyCodes();
        assertArrayEquals(new int[]{7}, read(PROCESS_GET_NV_IMAGE_KEY_CODES).getData().getIntArray("nv_image_key_codes"));
        printer.printNvImage(7, true);
        assertEquals(List.of("NVIMAGE 7 64x16"), printed());
        printer.removeNvImage(7);
        caller.await(MESSAGE_WRITE, PROCESS_REMOVE_NV_IMAGE);
        printer.removeAllNvImage();
        caller.await(MESSAGE_WRITE, PROCESS_REMOVE_NV_IMAGE);
        assertTrue(standIn.nvImages.isEmpty());
        printer.defineNvImage(Bitmap.createBitmap(512, 1100, Bitmap.Config.ARGB_8888), 512, 50, 8);
        caller.await(MESSAGE_ERROR_NV_MEMORY_CAPACITY, -1);
    }

    @Test
    public void handlesPaperModesAndDrawing() {
        printer.initialize();
        printer.setLabelMode();
        printer.executeAutomaticCalibration();
        printer.setReceiptMode();
        printer.setPageMode();
        printer.setPrintDirection(DIRECTION_90_DEGREE_ROTATION);
        printer.setPrintArea(0, 0, 200, 100);
        printer.setAbsoluteVerticalPrintPosition(10);
        printer.setAbsolutePrintPosition(20);
        printer.setPrintColor(COLOR_BLACK);
        printer.printBox(1, 2, 30, 40, COLOR_BLACK, false);
        printer.printLine(1, 2, 30, 2, 3, false);
        printer.formFeed(false);
        printer.setStandardMode();
        printer.lineFeed(1, false);
        printer.cutPaper(3, false);
        printer.cutPaper(false);
        printer.setPowerSavingMode(true, 30);
        printer.printSelfTest(true);
        List<String> out = printed();
        assertEquals(List.of("CALIBRATION", "BOX 1,2,30,40 0", "LINE 1,2,30,2 3", "FORMFEED", "", "CUT", "CUT"), out.subList(0, 7));
        assertEquals("SRP-Q300 V01.00", out.get(7));
        assertTrue(standIn.powerSaving);
    }

    @Test
    public void answersStatusAndIdentityQueries() {
        standIn.setCoverOpen(true);
        printer.getStatus();
        assertEquals(STATUS_COVER_OPEN, read(PROCESS_GET_STATUS).arg2);
        standIn.setCoverOpen(false);
        printer.automateStatusBack(true);
        standIn.setPaperOut(true);
        assertEquals(AUTO_STATUS_OFF_LINE | AUTO_STATUS_NO_PAPER, read(PROCESS_AUTO_STATUS_BACK).arg2);
        standIn.tphHot = true;
        printer.getTphThermistorStatus();
        assertEquals(STATUS_TPH_OVER_HEATING, read(PROCESS_GET_TPH_THEMISTOR_STATUS).arg2);
        printer.getPowerMode();
        assertEquals(0, read(PROCESS_GET_POWER_MODE).arg2);
        standIn.batteryLow = true;
        printer.getBatteryVoltageStatus();
        assertEquals(STATUS_BATTERY_LOW_VOLTAGE, read(PROCESS_GET_BATTERY_VOLTAGE_STATUS).arg2);
        printer.getBatteryStatus();
        assertEquals(STATUS_BATTERY_FULL, read(PROCESS_GET_BATTERY_STATUS).arg2);
        printer.getReceiveBufferDataSize();
        assertEquals(0, read(PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE).arg2);
        standIn.powerSaving = true;
        printer.getPowerSavingMode();
        assertEquals(60, read(PROCESS_GET_POWER_SAVING_MODE).arg2);
        printer.getPrinterId(PRINTER_ID_FIRMWARE_VERSION);
        assertEquals("V01.00", read(PROCESS_GET_PRINTER_ID).getData().getString("printer_id"));
        printer.getMsrMode();
        assertEquals(MSR_MODE_TRACK123_AUTO, read(PROCESS_GET_MSR_MODE).arg2);
    }

    @Test
    public void setsAndReadsSpeedAndDensity() {
        standIn.answerPiece = 4;   // each answer reaches the phone in reads of up to 4 bytes
        printer.setPrintSpeed(PRINT_SPEED_LOW);
        caller.settle(300);   // one setting at a time: each runs a read, enter, write, leave exchange
        printer.setPrintDensity(PRINT_DENSITY_DARK);
        caller.settle(300);
        printer.getPrintSpeed();
        assertEquals(PRINT_SPEED_LOW, read(PROCESS_GET_PRINT_SPEED).arg2);
        printer.getPrintDensity();
        assertEquals(PRINT_DENSITY_DARK, read(PROCESS_GET_PRINT_DENSITY).arg2);
    }

    @Test
    public void reportsACardSwipe() {
        printer.setMsrReaderMode();
        caller.settle(100);
        assertTrue(standIn.swipeCard("JOHN DOE", "12345", ""));
        Message tracks = read(PROCESS_MSR_TRACK);
        assertEquals("JOHN DOE", new String(tracks.getData().getByteArray("msr_track1")).trim());
        assertEquals("12345", new String(tracks.getData().getByteArray("msr_track2")).trim());
        printer.cancelMsrReaderMode();
        caller.settle(100);
        assertEquals(false, standIn.msrReading);
    }

    @Test
    public void talksToTheSmartCard() {
        printer.powerUpSmartCard();
        assertArrayEquals(standIn.atr, (byte[]) read(PROCESS_SMART_CARD_POWER_UP).obj);
        printer.exchangeApdu(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00});
        assertArrayEquals(new byte[]{(byte) 0x90, 0}, (byte[]) read(PROCESS_SMART_CARD_EXCHANGE_APDU).obj);
        printer.changeOperatingMode(SMART_CARD_MODE_TPDU);
        read(PROCESS_SMART_CARD_CHANGE_MODE);
        printer.selectSmartCard(SMART_CARD_SELECT_SAM1);
        read(PROCESS_SMART_CARD_SELECT);
        printer.powerDownSmartCard();
        read(PROCESS_SMART_CARD_POWER_DOWN);
        standIn.cardPresent = false;
        printer.getSmartCardStatus();
        assertEquals(SMART_CARD_STATUS_CODE_CARD_NOT_PRESENT, read(PROCESS_SMART_CARD_STATUS).arg2);
        assertEquals('T', standIn.cardMode);
        assertEquals('1', standIn.cardSlot);
    }

    @Test
    public void kicksOutTheDrawer() {
        printer.kickOutDrawer(DRAWER_CONNECTOR_PIN5);
        printer.lineFeed(0, true);
        assertEquals(List.of("DRAWER 1"), printed());
        printer.getPrinterId(PRINTER_ID_PRODUCT_SERIAL);   // a reply longer than the next model's
        read(PROCESS_GET_PRINTER_ID);
        reconnectAs("SRP-F310");   // the plain F310 takes the real-time pulse
        printer.kickOutDrawer(DRAWER_CONNECTOR_PIN5);
        printer.lineFeed(0, true);
        printed();
        assertTrue(new String(standIn.received.toByteArray(), StandardCharsets.ISO_8859_1).contains("\u0010\u0014\u0001\u0001"));
    }

    @Test
    public void executesDirectIo() {
        printer.executeDirectIo(new byte[]{0x1D, 0x49, 0x44}, true);
        assertEquals("_Q300000001\0", new String(read(PROCESS_EXECUTE_DIRECT_IO).getData().getByteArray("direct_io")));
    }

    @Test
    public void updatesFirmware() throws Exception {
        File firmware = File.createTempFile("firmware", ".bin");
        firmware.deleteOnExit();
        Files.write(firmware.toPath(), new byte[]{0x46, 0x57, 0x31});
        printer.updateFirmware(firmware.getPath());
        caller.await(MESSAGE_WRITE, PROCESS_UPDATE_FIRMWARE);
        assertTrue(new String(standIn.received.toByteArray()).endsWith("FW1"));
        printer.updateFirmware(firmware.getPath() + ".missing.bin");
        caller.await(MESSAGE_ERROR_INVALID_ARGUMENT, -1);
    }
}
