/*
 * Shared state for the NFC tests: one PrinterStandIn, a ChipStandIn built on its nfcPeer, and
 * MainActivity already set up, all created with the test object. connect, touch, open and next
 * chain tag touches and screen starts, each waiting through MenuOverTcp.await so main-looper work
 * runs. leave must run after each test so the link and the activity end.
 */
package com.bixolon.androidforq300;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.bixolon.androidforq300.utilities.Constants;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.nfc.ChipStandIn;
import stubs.printer.PrinterStandIn;

/**
 * Test helper of the NFC tests: the printer stand-in behind its NFC chip, MainActivity, and the
 * phone's part of a tag touch (the chip's discovery intent handed to the screen that shows the tag dialog).
 */
final class NfcSetup {
	final PrinterStandIn printer = new PrinterStandIn();
	/**
	 * Built on the printer's nfcPeer, so frames the chip receives reach this printer.
	 */
	final ChipStandIn chip = new ChipStandIn(printer.nfcPeer());
	final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

	/** Connect(NFC), touch: NI is read and the NFC printer-info screen opens. */
	ActivityController<NFCActivityConnectedPrinterInfo> connect() {
		main.get().getListView().performItemClick(null, 0, 0);
		touch(main);
		return next(main.get(), NFCActivityConnectedPrinterInfo.class);
	}

	/** Touches the tag once the screen shows the tag dialog. */
	void touch(ActivityController<?> screen) {
		// The intent is delivered only once the dialog is showing, as on a phone the touch comes
		// while the dialog waits.
		MenuOverTcp.await(() -> Constants.mTagging.isShow());
		// newIntent hands the chip's discovery intent to the screen's onNewIntent.
		screen.newIntent(chip.intent());
	}

	/** Taps a button of the screen and creates the screen it starts. */
	static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		return next(from, type);
	}

	static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		MenuOverTcp.await(() -> shadowOf(from).peekNextStartedActivity());
		// Unlike MenuOverTcp.next, returns the controller, so callers can deliver intents or
		// destroy the screen.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
	}

	/** Closes MainActivity, which ends the NFC link the last screen left polling. */
	void leave() {
		main.pause().stop().destroy();
	}
}
