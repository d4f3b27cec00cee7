/*
 * Tests the setting screens reached from the NFC printer-info screen. Each test connects through
 * NfcSetup, opens a screen by its button, and touches the tag once the tag dialog shows. It then
 * checks what PrinterStandIn stored (btName, btPin, btAuto, wlan) or the toast the screen showed.
 * The auto-connection tests also follow the Bluetooth link made to the MAC the printer reports,
 * including a check that waiting for it does not hold the main thread. The last test feeds replies
 * to WLANInfoManager directly.
 */
package com.bixolon.androidforq300;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bixolon.androidforq300.connectivity.WLANInfoManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.utilities.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** From the NFC printer-info screen: Bluetooth settings, Bluetooth auto-connection, Wi-Fi settings. */
@RunWith(RobolectricTestRunner.class)
public class NfcInterfaceSettingsTest {
	/**
	 * Toast shown after a successful write over the tag.
	 */
	private static final String SUCCESS = "Success, results will be printed a few seconds later.";
	private final NfcSetup nfc = new NfcSetup();

	@After
	public void leave() {
		nfc.leave();
	}

	@Test
	public void bluetoothSettingsReadNameAndPinThenWriteThem() {
		ActivityController<InterfaceSettingForBluetooth> bt = NfcSetup.open(nfc.connect().get(), R.id.btnBtSettings, InterfaceSettingForBluetooth.class);
		// The first touch reads the current name and PIN.
		nfc.touch(bt);
		EditText name = bt.get().findViewById(R.id.editTextBTName), pin = bt.get().findViewById(R.id.editTextPinCode);
		// The PIN is filled by the same read, so waiting on it and on the progress closing means
		// the name is set too.
		MenuOverTcp.await(() -> Constants.mNfcProgress == null && pin.getText().toString().equals("0000"));
		assertEquals("SRP-Q300", name.getText().toString());
		name.setText("Counter 2");
		pin.setText("4321");
		bt.get().findViewById(R.id.btnSet).performClick();
		// The second touch carries the write.
		nfc.touch(bt);
		MenuOverTcp.await(() -> bt.get().isFinishing()); // the write's thread has ended
		assertTrue(ShadowToast.showedToast(SUCCESS));
		assertEquals("Counter 2", nfc.printer.btName);
		assertEquals("4321", nfc.printer.btPin);
	}

	@Test
	public void autoConnectionLinksToTheReportedMacAndPrintsTheReceipt() {
		// A printer is attached at the address the NFC printer reports, so the link has a device
		// to reach.
		nfc.printer.attachBluetooth("00:19:01:00:00:01");
		ActivityController<NFCActivityConnectedPrinterInfo> info = nfc.connect();
		info.get().findViewById(R.id.btnBtAutoConnection).performClick();
		nfc.touch(info);
		ActivityController<AutoConnectionForBluetooth> screen = NfcSetup.next(info.get(), AutoConnectionForBluetooth.class);
		AutoConnectionForBluetooth auto = screen.get();
		MenuOverTcp.await(() -> NfcSetup.text(auto, R.id.textMacValue).equals("00:19:01:00:00:01"));
		MenuOverTcp.await(() -> ShadowToast.showedToast("Connection successful"));
		assertEquals("1", nfc.printer.btAuto); // NB21 followed the printer's PIN mode
		auto.findViewById(R.id.btnPrint).performClick();
		// The receipt is printed over the Bluetooth link, and its total line shows it arrived.
		MenuOverTcp.await(() -> nfc.printer.output().contains("TOTAL    1,290.00"));
		screen.destroy(); // ends the Bluetooth link
	}

	@Test
	public void autoConnectionToAMacWithNoPrinterFails() throws InterruptedException {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		nfc.printer.btMac = "001901ABCDEF"; // no printer attached at the MAC the printer gives
		ActivityController<NFCActivityConnectedPrinterInfo> info = nfc.connect();
		info.get().findViewById(R.id.btnBtAutoConnection).performClick();
		nfc.touch(info);
		NfcSetup.next(info.get(), AutoConnectionForBluetooth.class);
		long longest = 0; // the main thread is not held while the link is awaited
		// Each idle runs all main-thread work ready at that moment, so its duration bounds how
		// long any one task held the thread.
		for (long end = System.currentTimeMillis() + 60000; !ShadowToast.showedToast("Fail Auto Connection") && System.currentTimeMillis() < end; Thread.sleep(10)) {
			long start = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idle();
			longest = Math.max(longest, System.currentTimeMillis() - start);
		}
		assertTrue(ShadowToast.showedToast("Fail Auto Connection"));
		// A 4 second bound: a blocking wait for the link on the main thread would show up here.
		assertTrue("main thread held " + longest + " ms", longest < 4000);
		assertFalse(ShadowToast.showedToast("Connection successful"));
	}

	@Test
	public void autoConnectionLinkLostBeforeSppModeFails() throws InterruptedException {
		ActivityController<NFCActivityConnectedPrinterInfo> info = nfc.connect();
		info.get().findViewById(R.id.btnBtAutoConnection).performClick();
		nfc.touch(info);
		AutoConnectionForBluetooth auto = NfcSetup.next(info.get(), AutoConnectionForBluetooth.class).get();
		// Waits up to 30 seconds (3000 times 10 ms) for strMac.
		for (int i = 0; auto.strMac == null && i < 3000; i++)
			Thread.sleep(10); // NB0 answered; NB21 waits for the main thread to close the progress
		// The shared flag is cleared to model the link being lost.
		ServerHandler.getInstence().setIsConnected(false);
		MenuOverTcp.await(() -> ShadowToast.showedToast("Check the printer connection."));
		MenuOverTcp.await(() -> auto.isFinishing());
	}

	@Test
	public void wifiSettingsReadScanPickAndWrite() {
		ActivityController<InterfaceSettingForWiFi> wifi = openWifi();
		// These values come from the printer's NW0 answer.
		assertTrue(((CheckBox) wifi.get().findViewById(R.id.checkBoxDHCP)).isChecked());
		assertEquals("PrinterNet", NfcSetup.text(wifi.get(), R.id.editSSID));
		assertEquals("12345678", NfcSetup.text(wifi.get(), R.id.editPassword));
		((ListView) wifi.get().findViewById(R.id.listViewApList)).performItemClick(null, 0, 0);
		assertEquals("Office", NfcSetup.text(wifi.get(), R.id.editSSID));
		// 7 times 8 characters plus 7 is 63.
		String key = "secret99".repeat(7) + "1234567"; // the longest WPA passphrase, 63 characters
		((EditText) wifi.get().findViewById(R.id.editPassword)).setText(key);
		((CheckBox) wifi.get().findViewById(R.id.checkBoxDHCP)).setChecked(false);
		((EditText) wifi.get().findViewById(R.id.editICPddr)).setText("10.0.0.7");
		((EditText) wifi.get().findViewById(R.id.editNetmask)).setText("255.0.0.0");
		((EditText) wifi.get().findViewById(R.id.editGateway)).setText("10.0.0.1");
		wifi.get().findViewById(R.id.btnSet).performClick();
		nfc.touch(wifi);
		MenuOverTcp.await(() -> wifi.get().isFinishing());
		assertTrue(ShadowToast.showedToast(SUCCESS));
		// Items 2 to 10 of what the printer stored: DHCP off, the three addresses, the SSID, two
		// values from the screen, then the key twice.
		assertEquals(Arrays.asList("0", "10.0.0.7", "255.0.0.0", "10.0.0.1", "Office", "3", "4", key, key),
				nfc.printer.wlan.subList(2, 11));
	}

	@Test
	public void wifiSetNeedsAnApThenSsidAndPassword() {
		ActivityController<InterfaceSettingForWiFi> wifi = openWifi();
		// No access point is chosen yet, so Set is refused.
		wifi.get().findViewById(R.id.btnSet).performClick();
		nfc.touch(wifi);
		assertTrue(ShadowToast.showedToast("Please select WLAN AP."));
		((ListView) wifi.get().findViewById(R.id.listViewApList)).performItemClick(null, 1, 1);
		((EditText) wifi.get().findViewById(R.id.editPassword)).setText("");
		wifi.get().findViewById(R.id.btnSet).performClick();
		nfc.touch(wifi);
		MenuOverTcp.await(() -> ShadowToast.showedToast("Check the SSID or Password."));
		assertNull(Constants.mNfcProgress); // the progress shown for the attempt is closed
	}

	/** Wi-Fi setting, tag: NW0 fills the form, then the phone's scan lists the secured networks. */
	private ActivityController<InterfaceSettingForWiFi> openWifi() {
		nfc.printer.interfaceFlags = 0x05; // Bluetooth and WLAN
		NFCActivityConnectedPrinterInfo info = nfc.connect().get();
		// The WLAN flag adds WLAN to the interface text and brings up the Wi-Fi button.
		assertEquals("NFC - B/T - WLAN", NfcSetup.text(info, R.id.textViewInterfaceType));
		ActivityController<InterfaceSettingForWiFi> wifi = NfcSetup.open(info, R.id.btnWifiSetting, InterfaceSettingForWiFi.class);
		// Three scan results, but only two are listed: Cafe, the one with no security, is left
		// out, so Lab is at position 1.
		shadowOf((WifiManager) wifi.get().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Office", "0a:1b:2c:3d:4e:5f", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
				ShadowScanResult.newInstance("Cafe", "0a:1b:2c:3d:4e:60", "[ESS]", -60, 2412),
				ShadowScanResult.newInstance("Lab", "0a:1b:2c:3d:4e:61", "[WEP][ESS]", -70, 2462)));
		nfc.touch(wifi);
		ListView aps = wifi.get().findViewById(R.id.listViewApList);
		// Waits for the read's progress to close and the list to fill.
		MenuOverTcp.await(() -> Constants.mProgressDialog == null && aps.getCount() == 2);
		assertEquals("Lab", aps.getItemAtPosition(1).toString());
		return wifi;
	}

	@Test
	public void wlanModuleRepliesKeepEveryByteAndTakeNewValues() {
		WLANInfoManager wlan = WLANInfoManager.getInstance();
		// one access point: SSID "AB", BSSID 00:11:22:33:44:55, RSSI FF C4; then the raw checksum
		wlan.WLANBSSInfoParsing("01024142020600112233445501FFC40800".getBytes());
		assertArrayEquals(new byte[] {0x00, 0x11, 0x22, 0x33, 0x44, 0x55}, wlan.getBSSIDValue().array());
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xC4}, wlan.getRSSI().array());

		// 618 zero bytes with the old key at offset 217, hex-encoded to 1236 characters.
		byte[] info = new byte[618];
		System.arraycopy("oldpassword1".getBytes(), 0, info, 217, 12);   // the PSK key field
		StringBuilder hex = new StringBuilder();
		for (byte b : info) hex.append(String.format("%02X", b));
		wlan.WLANInfoParsing(hex.toString().getBytes());
		wlan.setPskKey("secret".getBytes());
		// trim strips only zero bytes and spaces, so if the old key's tail were kept the result
		// would be "secretsword1".
		assertEquals("secret", new String(wlan.getPskKey()).trim());
	}
}
