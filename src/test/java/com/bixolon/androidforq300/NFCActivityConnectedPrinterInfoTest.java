/*
 * Tests the NFC path through NfcSetup, where a ChipStandIn relays frames to a PrinterStandIn and a
 * touch hands the chip's intent to the screen showing the tag dialog. The tests cover the
 * printer-info screen after connecting, a silent tag and a failed NI read, the print sample and
 * back, NFCManager's polling thread driven by a custom SIC431x, and the flags of BxlNFCPacket.
 * Teardown closes MainActivity, which ends the link left polling.
 */
package com.bixolon.androidforq300;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.bixolon.androidforq300.connectivity.NFCManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.BxlNFCPacket;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.utilities.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;

/** Connect over NFC, the NFC print sample, and back to the rows. */
@RunWith(RobolectricTestRunner.class)
public class NFCActivityConnectedPrinterInfoTest {
	private final NfcSetup nfc = new NfcSetup();

	@After
	public void leave() {
		nfc.leave();
	}

	@Test
	public void tagGivesModelAndInterfaceTypeWithItsButtons() {
		NFCActivityConnectedPrinterInfo info = nfc.connect().get();
		assertEquals("SRP-Q300", NfcSetup.text(info, R.id.textViewPrinterName));
		assertEquals("NFC - B/T", NfcSetup.text(info, R.id.textViewInterfaceType));
		// With the default interface flags only the Bluetooth button is shown.
		assertEquals(View.GONE, info.findViewById(R.id.btnWifiSetting).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.btnBtSettings).getVisibility());
		assertTrue(ShadowToast.showedToast("Success the Connection"));
	}

	@Test
	public void silentTagAsksForRetouchAndFailedNiReportsIt() {
		nfc.chip.present = false;
		// Row 0 is Connect(NFC), so the tag dialog is on MainActivity.
		nfc.main.get().getListView().performItemClick(null, 0, 0);
		// With present false the touch gets no answer.
		nfc.touch(nfc.main);
		assertTrue(ShadowToast.showedToast("Try retouch tag again."));
		nfc.chip.present = true;
		nfc.chip.registers[9] = 0; // the chip's UART pins are off: NI never reaches the printer
		nfc.touch(nfc.main);
		MenuOverTcp.await(() -> ShadowToast.showedToast("Fail to get model info"));
	}

	@Test
	public void printSendsNprintThenBackDisconnects() {
		ActivityController<NFCActivityConnectedPrinterInfo> info = nfc.connect();
		info.get().findViewById(R.id.btnPrint).performClick();
		nfc.touch(info);
		// Waits for the printed text and for the NFC progress to be cleared.
		MenuOverTcp.await(() -> nfc.printer.output().contains("SRP-Q300 NFC print") && Constants.mNfcProgress == null);

		info.get().onBackPressed();
		// Back's result is handed to MainActivity by hand; it drops the link and sets interface
		// type 7.
		shadowOf(nfc.main.get()).receiveResult(info.get().getIntent(), shadowOf(info.get()).getResultCode(), null);
		assertNull(ServerHandler.getInstence().getConnectivityManager());
		assertEquals(7, DefinePrinter.getInstance().getInterfaceType());
	}

	@Test
	public void aLateReplyIsStillReadAndStopEndsThePolling() throws Exception {
		final long start = System.currentTimeMillis();
		ServerHandler.getInstence().setSICNfc(new SIC431x(RuntimeEnvironment.getApplication()) {   // a chip whose printer answers after the first 6 s wait
			// The reply is given once; later reads return null again.
			boolean answered;
			public boolean isTagAlive() { return true; }
			public byte[] sendDataViaUART(byte[] frame) { return new byte[] {0x1A}; }
			public byte[] receiveDataFromUART() {
				// Nothing arrives during the first 6.5 seconds from start.
				if (answered || System.currentTimeMillis() - start < 6500) return null;
				answered = true;
				return new byte[] {0x02, 0x00, 0x03, 0x06, 0x00, 0x00, 0x09, 0x03};   // OK, no data
			}
		});
		NFCManager link = new NFCManager();
		link.connect("NFC");
		// A result must still come back although the reply arrived only after the first wait.
		assertNotNull(link.sendRecv(new byte[] {0x02, 0x00, 0x04, 0x02, 0x00, 0x4E, 0x49, (byte) 0x9D, 0x03}, 9));
		// Taken before stop, so the same thread can be joined afterwards.
		Thread polling = link.mRxurThread;
		link.stop();
		// Up to 3 seconds for the polling to notice stop; it must have ended by then.
		polling.join(3000);
		assertFalse(polling.isAlive());
	}

	@Test
	public void nfcPacketsTellWhetherMoreFollow() {
		// A 6-byte payload whose total length is also 6 is the last packet.
		assertTrue(new BxlNFCPacket(true, 0, "NV1abc".getBytes(), 6).isFinishPacket());
		byte[] first = new BxlNFCPacket(true, 7, new byte[200], 456).getFullPacket();   // 200 of 456 bytes
		// Built from the first packet with the single-byte answer; 456 - 200 leaves 256 bytes, so
		// it succeeds but is not the last.
		BxlNFCPacket received = new BxlNFCPacket(false, first, new byte[] {0x1A});
		assertTrue(received.isSuccess());
		assertFalse(received.isFinishPacket());
	}
}
