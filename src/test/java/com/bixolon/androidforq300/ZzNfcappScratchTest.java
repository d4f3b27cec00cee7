package com.bixolon.androidforq300;

import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.nfc.ChipStandIn;
import stubs.printer.PrinterStandIn;
import com.bixolon.androidforq300.utilities.Constants;

@RunWith(RobolectricTestRunner.class)
public class ZzNfcappScratchTest {
	static String hex(byte[] b){StringBuilder s=new StringBuilder();for(byte x:b)s.append(String.format("%02X ",x));return s.toString();}
	void run() throws Exception {
		long t0=System.currentTimeMillis();
		NfcSetup n = new NfcSetup();
		java.lang.reflect.Field f = NfcSetup.class.getDeclaredField("chip"); f.setAccessible(true);
		stubs.nfc.UartPeer p = n.printer.nfcPeer();
		f.set(n, new ChipStandIn(d -> { byte[] r = p.onUartData(d); System.out.println((System.currentTimeMillis()-t0)+" UART> "+hex(d)); return r; }) {
		});
		n.main.get().getListView().performItemClick(null, 0, 0);
		n.touch(n.main);
		System.out.println((System.currentTimeMillis()-t0)+" touched");
		MenuOverTcp.await(() -> Constants.mNfcProgress == null);
		System.out.println((System.currentTimeMillis()-t0)+" progress gone");
		NfcSetup.next(n.main.get(), NFCActivityConnectedPrinterInfo.class);
		System.out.println((System.currentTimeMillis()-t0)+" OK");
	}
	@Test public void a() throws Exception { run(); }
	@Test public void b() throws Exception { run(); }
	@Test public void c() throws Exception { run(); }
}
