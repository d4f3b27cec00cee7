/*
 * Drives ConnectivityManager directly, with a Caller as its handler, and checks how each transport
 * ends. A failed connect and a lost link both post message 5 with a "toast" string, followed by
 * state message 1 with arg1 0. Every test first waits for state 1/1, and the lost-link tests also
 * wait for 1/2 before breaking the link from the printer's side. The Bluetooth tests rely on
 * Robolectric handing one shared socket to every RFCOMM connect, so the test can close the socket
 * or cut its input around the manager's use of it.
 */
package com.bixolon.printer.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Message;

import com.bixolon.printer.BixolonPrinterTest;
import com.bixolon.printer.Caller;

import java.io.IOException;

import stubs.printer.PrinterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The transports' connect / lost / failed paths as the handler sees them (messages 1 and 5). */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityManagerTest {
    private final Caller handler = new Caller();
    private static final String MAC = "00:19:01:00:00:09";
    private final ConnectivityManager manager = new ConnectivityManager(RuntimeEnvironment.getApplication(), handler);

    /**
     * await searches all kept messages, so the toast and the final stopped state are found
     * whatever order they arrived in.
     */
    private void assertEnds(String toast) {
        Message message = handler.await(5, -1);
        assertEquals(toast, message.getData().getString("toast"));
        handler.await(1, 0);
    }

    @Test
    public void tcpConnectFailsWhenNoPrinterListens() {
        // Nothing listens on the loopback host in this test, so the socket connect is refused.
        manager.connect("127.0.0.1", false);
        handler.await(1, 1);
        assertEnds("Unable to connect device");
    }

    @Test
    public void usbConnectFailsWithoutPrinter() {
        // No USB device is plugged, so connect() finds no printer.
        manager.connect();
        handler.await(1, 1);
        assertEnds("Unable to connect device");
    }

    /** The socket that a secure connect to this address gets (Robolectric hands out one shared socket). */
    private BluetoothSocket bluetoothSocket() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
    }

    @Test
    public void bluetoothConnectFailsWhenTheSocketDoes() throws IOException {
        // Closing the shared socket beforehand makes the manager's connect on it fail.
        bluetoothSocket().close();
        manager.connect(MAC, true);
        handler.await(1, 1);
        assertEnds("Unable to connect device");
    }

    @Test
    public void bluetoothConnectFailsWhenBluetoothIsOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);   // no socket can be created
        manager.connect(MAC, false);
        handler.await(1, 1);
        assertEnds("Unable to connect device");
    }

    @Test
    public void bluetoothConnectionIsLostWhenThePrinterCloses() throws IOException {
        // Attaching the standIn at MAC gives the shared socket a printer to talk to. The handshake
        // then reports the standIn's model as device_name in message 4.
        new PrinterStandIn().attachBluetooth(MAC);
        BluetoothSocket socket = bluetoothSocket();
        manager.connect(MAC, true);
        assertEquals("SRP-Q300", handler.await(4, -1).getData().getString("device_name"));
        handler.await(1, 2);
        // Closing the feeder ends the socket's input stream, so the manager's read stops and the
        // link counts as lost.
        shadowOf(socket).getInputStreamFeeder().close();
        assertEnds("Device connection was lost");
    }

    @Test
    public void tcpConnectionIsLostWhenThePrinterCloses() {
        PrinterStandIn standIn = new PrinterStandIn();
        standIn.startTcp(9100);
        manager.connect("127.0.0.1", false);
        handler.await(1, 2);
        // Stopping the standIn closes the TCP connection from the printer's side.
        standIn.stop();
        assertEnds("Device connection was lost");
    }

    @Test
    public void usbConnectionIsLostWhenAReadFails() {
        manager.connect(BixolonPrinterTest.plugUsb(new PrinterStandIn()));
        handler.await(1, 2);
        // The test holds no reference to the reading thread, so it finds it among all live threads
        // by its type.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof UsbConnectedThread)
                thread.interrupt();   // the stand-in's USB front fails an interrupted bulk read (-1)
        }
        assertEnds("Device connection was lost");
    }
}
