/*
 * Drives BixolonPrinter end to end against a PrinterStandIn over TCP, Bluetooth and USB, with
 * Robolectric supplying the Android services. Each test builds a fresh printer that posts its
 * state to a Caller on the main looper. The test then blocks in Caller.await until the expected
 * message arrives. State messages have what 1, with arg1 0 when a link stops, 1 while connecting
 * and 2 once connected. Discovery results come back as sets in the obj of messages 7, 10, 11 and
 * 12, and the standIn is stopped after every test.
 */
package com.bixolon.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.printer.PrinterStandIn;

/** Connecting a BixolonPrinter to the printer stand-in over each transport. */
@RunWith(RobolectricTestRunner.class)
public class BixolonPrinterTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own standIn, Caller
     * and printer. The printer reports to caller through the main looper.
     */
    private final PrinterStandIn standIn = new PrinterStandIn();
    private final Caller caller = new Caller();
    private final BixolonPrinter printer = new BixolonPrinter(RuntimeEnvironment.getApplication(), caller, Looper.getMainLooper());

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Connecting (1), then connected (2) once the printer has answered the model query. */
    private void assertConnected() {
        // Both awaits remove the message they return, so each later assertConnected needs a fresh
        // connecting/connected pair. The connected message carries the printer's hashCode as its
        // obj.
        caller.await(1, 1);
        assertEquals(printer.hashCode(), caller.await(1, 2).obj);
    }

    /** The README example: connect over TCP, print a line of text, cut. */
    @Test
    public void printsAReceiptOverTcp() {
        // connect is given only the host, so the printer uses its default port; the standIn
        // listens on 9100 to receive it.
        standIn.startTcp(9100);
        printer.connect("127.0.0.1");
        assertConnected();
        printer.printText("Hello, printer", BixolonPrinter.ALIGNMENT_CENTER, BixolonPrinter.TEXT_ATTRIBUTE_EMPHASIZED,
                BixolonPrinter.TEXT_SIZE_HORIZONTAL1, false);
        printer.lineFeed(1, false);
        printer.cutPaper(true);
        // Printing runs in the background, and waiting for MESSAGE_PRINT_COMPLETE keeps the output
        // check from racing the writes. The output holds one entry for the text line and one for
        // the cut; the line feed adds none.
        caller.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, -1);
        assertEquals(List.of("Hello, printer", "CUT"), standIn.output());
    }

    @Test
    public void connectsOverBluetooth() {
        // The permission is granted first so the Bluetooth connect can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        printer.connect(standIn.attachBluetooth("00:19:01:00:00:01").getAddress(), true);
        assertConnected();
        assertEquals("00:19:01:00:00:01", printer.getMacAddress());
        // Connecting over USB while the Bluetooth link is up replaces that link, and the MAC
        // address goes with it.
        printer.connect(plugUsb(standIn));
        assertConnected();
        assertNull(printer.getMacAddress());   // a USB link has no Bluetooth address
    }

    /** Plugs the stand-in's USB front into the phone. */
    public static UsbDevice plugUsb(PrinterStandIn standIn) {
        UsbDevice device = standIn.attachUsb();
        // The true registers the device with permission already given, so the printer can open it
        // without asking.
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    @Test
    public void connectsOverUsb() {
        printer.connect(plugUsb(standIn));
        assertConnected();
        assertEquals(standIn.serial, printer.getUsbSerial());
    }

    @Test
    public void findsPrinters() {
        // The property and the DHCP info below point network discovery at the loopback host where
        // the standIn answers.
        System.setProperty("printer.discovery.address", "127.0.0.1");
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;   // 127.0.0.1, first octet lowest
        // -1 sets every netmask bit, so the subnet holds only the address above.
        dhcp.netmask = -1;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        standIn.startDiscovery();
        printer.findNetworkPrinters(500);
        // Message 12 carries the set of network addresses that answered. Messages 7, 10 and 11
        // below carry the Bluetooth devices, the USB devices and the USB serials.
        assertEquals(Collections.singleton("127.0.0.1"), caller.await(12, -1).obj);

        BluetoothDevice bluetooth = standIn.attachBluetooth("00:19:01:00:00:01");
        printer.findBluetoothPrinters();
        assertEquals(Collections.singleton(bluetooth), caller.await(7, -1).obj);

        UsbDevice usb = plugUsb(standIn);
        printer.findUsbPrinters();
        assertEquals(Collections.singleton(usb), caller.await(10, -1).obj);
        printer.findUsbPrintersBySerial();
        assertEquals(Collections.singleton(standIn.serial), caller.await(11, -1).obj);
    }

    @Test
    public void connectFormsDisconnectAndModelCheck() {
        plugUsb(standIn);
        // connectUsb picks the plugged device by its serial number.
        printer.connectUsb(standIn.serial);
        assertConnected();
        printer.disconnect();
        // disconnect reports state 0. settle then lets the link finish closing and drops late
        // messages, so the next assertConnected sees only the new connection.
        caller.await(1, 0);
        caller.settle(300);
        // With no arguments, connect reaches the plugged USB standIn again, as assertConnected
        // shows.
        printer.connect();
        assertConnected();
        caller.settle(300);

        standIn.model = "XYZ-100";   // not a model the library serves: disconnected after the handshake
        // The Bluetooth connect first stops the USB link and then reports connecting. The
        // unsupported model makes the printer disconnect after the handshake, giving state 0 once
        // more.
        printer.connect(standIn.attachBluetooth("00:19:01:00:00:01").getAddress(), 0, 300);
        caller.await(1, 0);   // the USB link stops
        caller.await(1, 1);
        caller.await(1, 0);
        caller.settle(400);   // the 300 ms handshake timer has fired
        Throwable[] timerFailure = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown on the handshake timer's thread reaches the default handler, so
        // collecting it there shows whether a timer firing after shutDown fails.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> timerFailure[0] = e);
        // Nothing is attached at this address, so the handshake cannot finish before shutDown
        // runs.
        printer.connect("00:19:01:00:00:02", 0, 300);
        printer.shutDown();   // before the handshake timer fires
        caller.settle(400);
        // The previous handler is put back before asserting.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertNull(timerFailure[0]);
    }
}
