/*
 * Launches MainActivity under Robolectric with PrinterStandIn reachable over TCP port 9100,
 * discovery, Bluetooth, USB and an NFC chip. It then lays out the window at 720 x 1280, prints the
 * title and each row's text and icon resource name, and saves a drawing of the screen as a PNG.
 * The BluetoothFront and UsbFront shadows stand in for those platform links. The finally block
 * stops the printer even if layout or the file write fails.
 */
package com.bixolon.androidforq300;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.nfc.ChipStandIn;
import stubs.printer.BluetoothFront;
import stubs.printer.PrinterStandIn;
import stubs.printer.UsbFront;

/**
 * The start: MainActivity launched by Robolectric with the printer stand-in on Bluetooth, Wi-Fi
 * (loopback), USB and its NFC chip; prints what the screen shows and writes a screenshot
 * (-Dscreenshot=file, default target/start.png).
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothFront.class, UsbFront.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set first, before anything that may read it is started.
        System.setProperty("printer.discovery.address", "127.0.0.1");
        PrinterStandIn printer = new PrinterStandIn();
        printer.startTcp(9100);
        printer.startDiscovery();
        printer.attachBluetooth("00:19:01:00:00:01");
        new ChipStandIn(printer.nfcPeer());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // USB needs the activity's UsbManager, so the device is added through its shadow only
        // after setup; true grants permission for the device.
        shadowOf((UsbManager) activity.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(printer.attachUsb(), true);
        try {
            View screen = activity.getWindow().getDecorView();
            // An exact 720 x 1280 measure and layout gives the list child rows to read, and makes
            // the drawing match the bitmap size below.
            screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 720, 1280);

            System.out.println("Screen: " + activity.getTitle());
            ListView list = activity.getListView();
            // Only rows that exist as child views after layout are printed; rows below the
            // 1280-pixel height are not counted.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                ImageView icon = row.findViewById(R.id.imageView1);
                // The icon is named by the resource id its drawable was created from, read through
                // the drawable's shadow.
                System.out.println("  row " + i + ": " + ((TextView) row.findViewById(R.id.textView_title)).getText()
                        + " [icon " + activity.getResources().getResourceEntryName(
                                shadowOf(icon.getDrawable()).getCreatedFromResId()) + "]");
            }

            Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // The path comes from -Dscreenshot, else target/start.png relative to the working
            // directory.
            String file = System.getProperty("screenshot", "target/start.png");
            try (OutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file);
        } finally {
            printer.stop();
        }
    }
}
