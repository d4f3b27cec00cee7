/*
 * Drives NvImageToolActivity from the menu screen over TCP against a PrinterStandIn and checks
 * image download, listing, printing, removal and the oversize refusal. openWithImage walks the UI
 * path that every image test needs: the menu, the NV button, then the album button. It then hands
 * a black PNG back as the picker's result, so the image view is filled before Download is pressed.
 * Each test has its own printer object, which stopPrinter closes afterwards. The tests wait with
 * MenuOverTcp.await because the list and the printer change only after each TCP exchange
 * completes.
 */
package com.bixolon.androidforq300;

import static com.bixolon.androidforq300.MenuOverTcp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.utilities.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.printer.PrinterStandIn;

/** The NV image tool from the menu against the printer stand-in over TCP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NvImageToolActivityTest {
	/**
	 * JUnit builds a new instance for every test, so stored NV images never carry over between
	 * tests.
	 */
	private final PrinterStandIn printer = new PrinterStandIn();

	@After
	public void stopPrinter() {
		// Runs after every test, failed ones included.
		printer.stop();
	}

	private NvImageToolActivity openWithImage(int width, int height) throws Exception {
		MenuActivitySelectVMSMorNV menu = MenuOverTcp.open(printer);
		menu.findViewById(R.id.imageButton_nv).performClick();
		NvImageToolActivity nv = MenuOverTcp.next(menu, NvImageToolActivity.class);
		nv.findViewById(R.id.button_album).performClick();
		// The album click must start an ACTION_GET_CONTENT picker; its Intent is kept because
		// receiveResult needs that same Intent to route the result back.
		Intent album = shadowOf(nv).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());

		// Every pixel is dark, so the first stored raster byte has all eight bits set (0xFF), as
		// the download test checks.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		File png = new File(nv.getCacheDir(), "logo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Hands the file's Uri back as the picker's result; the activity loads it into imageView1,
		// checked next.
		shadowOf(nv).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertNotNull(((ImageView) nv.findViewById(R.id.imageView1)).getDrawable());
		return nv;
	}

	@Test
	public void downloadsListsPrintsAndRemovesImages() throws Exception {
		// 64 x 16 pixels gives 64 / 8 = 8 bytes per row, the widthBytes asserted below.
		final NvImageToolActivity nv = openWithImage(64, 16);
		final ListView list = nv.findViewById(R.id.listView1);
		nv.findViewById(R.id.button_download).performClick();
		await(() -> list.getCount() == 1);
		// A second download of the same image is stored under key 2, and the list shows key codes
		// as two digits, so entry 1 reads "02".
		nv.findViewById(R.id.button_download).performClick();
		await(() -> list.getCount() == 2);
		assertEquals("02", list.getItemAtPosition(1));
		PrinterStandIn.Raster stored = printer.nvImages.get(2);
		assertEquals(8, stored.widthBytes);
		assertEquals((byte) 0xFF, stored.data[0]);

		// Print sends only the checked row (key 2); Print All then sends every stored image in key
		// order (1, then 2), which makes three lines in all.
		list.setItemChecked(1, true);
		nv.findViewById(R.id.button_print).performClick();
		nv.findViewById(R.id.button_printall).performClick();
		await(() -> printer.output().size() == 3);
		assertEquals("[NVIMAGE 2 64x16, NVIMAGE 1 64x16, NVIMAGE 2 64x16]", printer.output().toString());

		// Remove deletes only the checked entry, key 2, so key 1 stays on the printer.
		nv.findViewById(R.id.button_remove).performClick();
		await(() -> list.getCount() == 1);
		assertEquals("[1]", printer.nvImages.keySet().toString());
		nv.findViewById(R.id.button_removeall).performClick();
		await(() -> list.getCount() == 0);
		assertTrue(printer.nvImages.isEmpty());

		// Leaving with Back sets result code 18.
		nv.onBackPressed();
		assertEquals(18, shadowOf(nv).getResultCode());
	}

	@Test
	public void tooBigAnImageIsNotDownloaded() throws Exception {
		// The activity refuses an image of 512 x 1100 with a toast and sends nothing to the
		// printer.
		NvImageToolActivity nv = openWithImage(512, 1100);
		nv.findViewById(R.id.button_download).performClick();
		await(() -> "can't download a Image. Image is to big.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(printer.nvImages.isEmpty());
	}

	@Test
	public void aStrayByteBeforeTheKeyListIsSkipped() {
		printer.nvImages.put(7, null);   // key code "07": a second 0x37 in the reply
		MenuActivitySelectVMSMorNV menu = MenuOverTcp.open(printer);
		menu.findViewById(R.id.imageButton_nv).performClick();
		NvImageToolActivity nv = MenuOverTcp.next(menu, NvImageToolActivity.class);
		final ListView list = nv.findViewById(R.id.listView1);
		// The activity reads the key list by itself on opening, so key 7 shows up without a
		// refresh.
		await(() -> list.getCount() == 1);
		Constants.readNVAddressInfo = true;
		// With readNVAddressInfo set, a single byte 0x12 is pushed through ServerHandler's handler
		// as message 2, arg1 1, ahead of the refresh reply.
		ServerHandler.getInstence().getHandler().obtainMessage(2, 1, -1, new byte[] {0x12}).sendToTarget();
		nv.findViewById(R.id.button_refresh).performClick();
		// The flag returns to false once the refresh reply is handled; the list must still hold
		// only "07", so the extra byte was not taken as a key.
		await(() -> !Constants.readNVAddressInfo);
		assertEquals(1, list.getCount());
		assertEquals("07", list.getItemAtPosition(0));
	}
}
