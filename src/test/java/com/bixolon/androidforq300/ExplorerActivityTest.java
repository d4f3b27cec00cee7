/*
 * Tests the firmware download. MenuOverTcp opens the menu over a loopback TCP link, and
 * enterPassword sets enableFW and fills in the password dialog. After the right password,
 * ExplorerActivity browses external storage for the file. Its result is handed back to the menu by
 * hand, and the bytes the printer receives must equal the file. An empty or wrong password only
 * shows a toast. Teardown clears the static enableFW flag, which would otherwise carry over to
 * later tests in the same JVM.
 */
package com.bixolon.androidforq300;

import static com.bixolon.androidforq300.MenuOverTcp.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.bixolon.androidforq300.handler.ServerHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubs.printer.PrinterStandIn;

/** The firmware download from the menu's FW button, through the password dialog and ExplorerActivity. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerActivityTest {
	private final PrinterStandIn printer = new PrinterStandIn();

	@After
	public void stopPrinter() {
		// Static, so it is reset here.
		MenuActivitySelectVMSMorNV.enableFW = false;
		printer.stop();
	}

	/** Taps FW on the menu, types the password (null: types nothing) and confirms it. */
	private MenuActivitySelectVMSMorNV enterPassword(String password) {
		// Set before the menu is created.
		MenuActivitySelectVMSMorNV.enableFW = true;
		MenuActivitySelectVMSMorNV menu = MenuOverTcp.open(printer);
		menu.findViewById(R.id.imageButton_fw).performClick();
		// await returns the latest dialog as soon as one exists.
		AlertDialog dialog = await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
		if (password != null) ((EditText) dialog.findViewById(R.id.editText1)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the confirm click posted, so the toast or the explorer start is visible when
		// the method returns.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	@Test
	public void firmwareFileChosenInTheExplorerReachesThePrinter() throws Exception {
		byte[] firmware = new byte[3000];
		// i*7 cast to byte repeats only every 256 bytes, so a dropped, doubled or reordered chunk
		// shows in the array compare.
		for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7);
		// Made under the storage root, which the explorer lists first as "firmware/".
		File folder = new File(Environment.getExternalStorageDirectory(), "firmware");
		folder.mkdirs();
		Files.write(new File(folder, "q300.bin").toPath(), firmware);

		MenuActivitySelectVMSMorNV menu = enterPassword("fwpassword");
		// Peeked, not taken, so next() can still consume it; it is kept to send the result back
		// through receiveResult.
		Intent request = shadowOf(menu).peekNextStartedActivity();
		ExplorerActivity explorer = MenuOverTcp.next(menu, ExplorerActivity.class);
		ListView list = explorer.getListView();
		assertEquals("firmware/", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		assertEquals("q300.bin", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		// The explorer finishes with code 23 after the file is picked, and the same code is
		// replayed to the menu.
		assertEquals(23, shadowOf(explorer).getResultCode());

		// Drops the bytes from the info chain, so only firmware bytes are compared.
		printer.received.reset();
		shadowOf(menu).receiveResult(request, 23, shadowOf(explorer).getResultIntent());
		assertEquals("Download the firmware", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		await(() -> printer.received.size() >= firmware.length);
		assertArrayEquals(firmware, printer.received.toByteArray());

		// Moves the main looper's clock 15 seconds ahead, so the menu's delayed steps after the
		// download run and the link ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		await(() -> !ServerHandler.getInstence().getIsConnected());
	}

	@Test
	public void untypedPasswordOnlyToasts() {
		MenuActivitySelectVMSMorNV menu = enterPassword(null);
		// The same toast covers an empty password and a wrong one, and no screen is started.
		assertEquals("checked password, please.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordOnlyToasts() {
		MenuActivitySelectVMSMorNV menu = enterPassword("guess");
		assertEquals("checked password, please.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
