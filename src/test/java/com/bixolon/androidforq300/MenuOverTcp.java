/*
 * Shared helpers that open the menu screen over a real TCP link and pump the Robolectric main
 * looper while they wait. open starts the printer's TCP server, builds MainActivity, sets
 * interface type 1, gives ServerHandler a NetworkManager linked to loopback, and waits for
 * MainActivity to start the menu. next and await both poll through the looper, so work posted from
 * the link's threads reaches the main thread.
 */
package com.bixolon.androidforq300;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.bixolon.androidforq300.connectivity.NetworkManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.DefinePrinter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Supplier;

import stubs.printer.PrinterStandIn;

/**
 * Test helper of the NV and firmware tests: the state the menu screen expects — MainActivity's
 * handler, a NetworkManager TCP link to the printer stand-in on loopback, the info chain run by
 * MessageHandler — then the menu it opens.
 */
final class MenuOverTcp {

	static MenuActivitySelectVMSMorNV open(final PrinterStandIn printer) {
		// another test run on this machine may hold port 9100 for a while
		await(new Supplier<Boolean>() {
			public Boolean get() {
				try {
					// startTcp throws IllegalStateException while the port is busy, and that
					// counts as not yet.
					return printer.startTcp(9100) > 0;
				} catch (IllegalStateException e) {
					return false;
				}
			}
		});
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Set before connect, so the chain the link starts sees interface type 1.
		DefinePrinter.getInstance().setInterfaceType(1);
		NetworkManager cm = new NetworkManager();
		// Registered before connect, so handlers reaching ServerHandler during the chain find this
		// link.
		ServerHandler.getInstence().setConnectivityManager(cm);
		cm.connect("127.0.0.1");
		MenuActivitySelectVMSMorNV menu = next(main.get(), MenuActivitySelectVMSMorNV.class);
		// as on a phone, the screen below the menu is stopped and its state saved
		main.pause().stop().saveInstanceState(new Bundle());
		return menu;
	}

	/** Runs the main looper until from starts an activity, then creates that screen. */
	static <T extends Activity> T next(final Activity from, Class<T> type) {
		await(new Supplier<Intent>() {
			public Intent get() {
				return shadowOf(from).peekNextStartedActivity();
			}
		});
		// getNextStartedActivity takes the intent off the queue, so a second call would not see it
		// again.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Runs the main looper until the condition gives a value other than null or false. */
	static <T> T await(Supplier<T> condition) {
		// Each pass gives up to a 60 second deadline; idling before the check runs main-thread
		// work that is already posted.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.get();
			// Both null and Boolean.FALSE mean not yet, so a Supplier<Intent> returns the intent
			// and a Supplier<Boolean> returns TRUE.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait, which then fails as a timeout.
				break;
			}
		}
		fail("timed out");
		// fail throws, so this return only satisfies the compiler.
		return null;
	}
}
