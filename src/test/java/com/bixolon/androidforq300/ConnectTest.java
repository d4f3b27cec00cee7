/*
 * Drives MainActivity's connect rows under Robolectric against a PrinterStandIn, with the
 * BluetoothFront and UsbFront shadows in place, and checks that each interface either reaches the
 * menu screen or shows its failure toast. A test taps a row through click or pickRow. awaitMenu
 * then pumps the main looper until MainActivity starts the menu, and checks the printer info read
 * into DefinePrinter. The static singletons ServerHandler, DefinePrinter and Constants carry state
 * between the app and the assertions, so the tests read them after the flow has run. Teardown
 * stops the printer and waits until the discovery ports can be bound again.
 */
package com.bixolon.androidforq300;

import static com.bixolon.androidforq300.MenuOverTcp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.bixolon.androidforq300.connectivity.BluetoothManager;
import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.printer.PrintServiceManager;
import com.bixolon.androidforq300.utilities.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbManager;

import java.net.DatagramSocket;
import java.net.SocketException;

import stubs.printer.BluetoothFront;
import stubs.printer.PrinterStandIn;
import stubs.printer.UsbFront;

/** From MainActivity's rows through the device list to the menu, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothFront.class, UsbFront.class})
public class ConnectTest {
    // Address the Bluetooth tests attach the printer at; the Bluetooth device list shows it after
    // the printer's name and a space.
    private static final String MAC = "00:19:01:23:45:67";

    // JUnit makes a new test object for every method, so each test gets its own printer, and
    // stopPrinter stops it.
    private final PrinterStandIn printer = new PrinterStandIn();
    private MainActivity main;

    @Before
    public void start() {
        // Set before MainActivity is built, so any discovery it starts already sees loopback; the
        // Wi-Fi test expects exactly that address as the first list entry.
        System.setProperty("printer.discovery.address", "127.0.0.1");
        // setup() runs create, start and resume, so the rows exist before a test clicks them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopPrinter() throws InterruptedException {
        // The printer is stopped first, so its own sockets are gone before the port checks below
        // run.
        printer.stop();
        // the app's discovery holds its fixed UDP ports until its last receive times out
        for (int port : new int[] {9000, 48780}) {
            while (!free(port)) Thread.sleep(100);
        }
    }

    // Binding the port is the test: try-with-resources closes a successful socket at once, and a
    // SocketException means some socket still holds the port.
    private static boolean free(int port) {
        try (DatagramSocket socket = new DatagramSocket(port)) {
            return true;
        } catch (SocketException e) {
            return false;
        }
    }

    @Test
    public void bluetoothConnectsToTheBondedPrinterAndOpensTheMenu() {
        // Row 1 is the Bluetooth row; the rows run NFC, Bluetooth, Wi-Fi, USB from position 0.
        printer.attachBluetooth(MAC);
        assertEquals(printer.btName + " " + MAC, pickRow(1));
        awaitMenu();
    }

    @Test
    public void bluetoothOffAsksForIt() {
        // With the adapter off, the Bluetooth row asks for Bluetooth instead of listing devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(1);
        await(() -> ShadowToast.showedToast("Requested that Bluetooth be enabled"));
    }

    @Test
    public void noBondedPrinterIsNotFound() {
        // The adapter is on but no printer is attached, so there is nothing to list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        click(1);
        await(() -> ShadowToast.showedToast("can't find a device"));
    }

    @Test
    public void wifiDiscoversThePrinterAndOpensTheMenu() {
        // Both parts are needed: discovery answers on loopback, and TCP port 9100 takes the link
        // that follows.
        printer.startDiscovery();
        printer.startTcp(9100);
        assertEquals("127.0.0.1", pickRow(2));
        awaitMenu();
    }

    @Test
    public void wifiWithNothingAnsweringIsNotFound() {
        // Nothing was started, so discovery gets no answer.
        click(2);
        await(() -> ShadowToast.showedToast("can't find a device"));
    }

    @Test
    public void usbOpensThePrinterAndReportsAttachAndDetach() {
        UsbDevice device = printer.attachUsb();
        ShadowUsbManager usb = shadowOf((UsbManager) main.getSystemService(Context.USB_SERVICE));
        // The device is first added without permission, so picking it makes the app ask for
        // permission.
        usb.addOrUpdateUsbDevice(device, false);
        assertEquals(device.getDeviceName(), pickRow(3));
        // the user grants the permission the app asked for
        usb.addOrUpdateUsbDevice(device, true);
        answerUsbPermission(true);
        awaitMenu();
        // Detach and attach broadcasts are each checked by their own toast once the link is up.
        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        await(() -> ShadowToast.showedToast("USB device removed"));
        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        await(() -> ShadowToast.showedToast("Found USB device"));
    }

    @Test
    public void aDeniedUsbPermissionEndsTheAttempt() {
        UsbDevice device = printer.attachUsb();
        ShadowUsbManager usb = shadowOf((UsbManager) main.getSystemService(Context.USB_SERVICE));
        usb.addOrUpdateUsbDevice(device, false);
        pickRow(3);
        // Held before the denial, so the await checks that this very dialog, the one shown for the
        // attempt, gets closed.
        ProgressDialog connecting = Constants.mProgressDialog;
        answerUsbPermission(false);
        await(() -> ShadowToast.showedToast("Unable to connect device") && !connecting.isShowing());
        pickRow(3);   // the user can pick again
        usb.addOrUpdateUsbDevice(device, true);
        answerUsbPermission(true);
        awaitMenu();
    }

    /** The system's answer to the app's USB permission request. */
    private void answerUsbPermission(boolean granted) {
        // Limited to the app's package so the app's receiver gets it; EXTRA_PERMISSION_GRANTED
        // carries the answer.
        main.sendBroadcast(new Intent("com.bixolon.androidforq300.USB_PERMISSION").setPackage(main.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    @Test
    public void backFromTheMenuStopsTheLink() {
        printer.attachBluetooth(MAC);
        pickRow(1);
        Intent menu = awaitMenu();
        // Taken before back is pressed, so its state can still be read after ServerHandler drops
        // it.
        ConnectivityManager link = ServerHandler.getInstence().getConnectivityManager();
        MenuActivitySelectVMSMorNV screen = Robolectric.buildActivity(MenuActivitySelectVMSMorNV.class, menu).setup().get();
        screen.onBackPressed();
        // The menu's result is handed to MainActivity by hand, as in the other tests.
        shadowOf(main).receiveResult(menu, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertNull(ServerHandler.getInstence().getConnectivityManager());
        // Once the link is stopped its state is 0.
        await(() -> link.getState() == 0 && ShadowToast.showedToast("Lost the Connection"));
        // The four connect rows are still listed after returning.
        assertEquals(4, main.getListView().getAdapter().getCount());
    }

    @Test
    public void aLinkThePrinterDropsIsLost() {
        printer.startDiscovery();
        printer.startTcp(9100);
        pickRow(2);
        awaitMenu();
        // Stopping the printer closes its TCP side, which the app reports as a lost link.
        printer.stop();
        await(() -> ShadowToast.showedToast("Lost the Connection"));
        assertFalse(ServerHandler.getInstence().getIsConnected());
    }

    @Test
    public void aBluetoothLinkThePrinterDropsIsLost() {
        printer.attachBluetooth(MAC);
        pickRow(1);
        awaitMenu();
        printer.stop();   // switched off
        await(() -> ShadowToast.showedToast("Device connection was lost") && !ServerHandler.getInstence().getIsConnected());
    }

    @Test
    public void bluetoothLinksEndAsTheyShould() {
        printer.attachBluetooth(MAC);
        // A second printer at another address, so connect(null) has two paired printers to try.
        new PrinterStandIn().attachBluetooth("00:06:01:23:45:67");
        BluetoothManager auto = new BluetoothManager();
        auto.findConnectionType();
        auto.connect(null);   // each paired printer in turn; the last attempt stays
        // State 1 lasts while attempts run; the assert then expects 2, the state the last attempt
        // keeps.
        await(() -> auto.getState() != 1);
        assertEquals(2, auto.getState());
        auto.stop();

        BluetoothManager nfc = new BluetoothManager();
        nfc.connectViaNFC(MAC);
        await(() -> nfc.getState() == 2);
        nfc.stop();
        assertEquals(0, nfc.getState());
        // A write after stop must return without throwing.
        nfc.write(new byte[] {0x0A});   // ignored, as on a stopped link
    }

    @Test
    public void aHubReadWithoutItsHeaderIsDropped() {
        // Three bytes without the expected header give an empty array rather than an exception.
        assertEquals(0, PrintServiceManager.getInstence().parsingBGateCommand(new byte[] {0x37, 0x20, 0x00}).length);
    }

    /** Taps row n, waits for the device list and taps its first entry, which it returns. */
    private String pickRow(int n) {
        // The device list is a dialog fragment shown through the looper, so it is awaited before
        // it is read.
        click(n);
        await(() -> deviceList() != null && deviceList().isShowing());
        AlertDialog list = deviceList();
        // The entry is read before the click, since clicking dismisses the list.
        String entry = shadowOf(list).getItems()[0].toString();
        shadowOf(list).clickOnItem(0);
        return entry;
    }

    private AlertDialog deviceList() {
        // Looked up by the fragment tag "DialogDeviceList"; null until the fragment has been
        // added.
        DialogFragment fragment = (DialogFragment) main.getFragmentManager().findFragmentByTag("DialogDeviceList");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private void click(int row) {
        // No row view is passed, and the row number serves as both position and id.
        main.getListView().performItemClick(null, row, row);
    }

    /** The info chain ends in the menu screen with the printer's model and maker read. */
    private Intent awaitMenu() {
        // Peeking first leaves the intent in place until it exists; getNextStartedActivity then
        // takes it off the queue.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivitySelectVMSMorNV.class.getName(), next.getComponent().getClassName());
        // The model and code page come from the printer's answers during the info chain.
        assertEquals("SRP-Q300", DefinePrinter.getInstance().getPrinterModel());
        assertEquals("PC437", DefinePrinter.getInstance().getPrinterCodePage());
        assertTrue(DefinePrinter.getInstance().getPrinterManufacturer().contains("BIXOLON"));
        return next;
    }
}
