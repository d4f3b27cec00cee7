/*
 * Exercises VmsmActivity, reached from the menu screen over TCP or through NfcSetup. It checks
 * that Get fills the seven rows from the printer's memory switches and power-saving state, that
 * Set writes them and restarts, and that the power-saving dialog validates its input. The get and
 * set helpers share the menu and vmsmIntent fields: get opens a fresh menu link and records the
 * Intent, and set needs both to hand the VMSM result back to that menu. closeLink resets state
 * held in ServerHandler and Constants statics, which outlive a single test.
 */
package com.bixolon.androidforq300;

import static com.bixolon.androidforq300.MenuOverTcp.await;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.utilities.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.printer.PrinterStandIn;

/** VMSM: the printer's memory switches read and changed from the menu screen over TCP, and over NFC. */
@RunWith(RobolectricTestRunner.class)
public class VmsmActivityTest {
    private final PrinterStandIn printer = new PrinterStandIn();
    /**
     * Filled by get and read by set, so a set must follow a get in the same test.
     */
    private MenuActivitySelectVMSMorNV menu;
    private Intent vmsmIntent;

    @After
    public void closeLink() {
        // The connectivity manager lives on a singleton, so it is stopped and cleared for the next
        // test to start without the old link.
        if (ServerHandler.getInstence().getConnectivityManager() != null) ServerHandler.getInstence().getConnectivityManager().stop();
        ServerHandler.getInstence().setConnectivityManager(null);
        // Runs the main looper so messages posted by the stop are handled before the printer is
        // stopped.
        shadowOf(Looper.getMainLooper()).idle();   // "Lost the Connection"
        printer.stop();
        Constants.DoubleByteFontSelectMode = false;   // a new app process
    }

    @Test
    public void getFillsTheSevenRowsFromThePrinter() {
        printer.switches.put(1, "00100010");   // density 3, speed 2
        printer.switches.put(2, "00110000");   // WPC1252, single byte
        printer.switches.put(4, "00000100");   // font B
        printer.switches.put(5, "00001000");   // paper save level 2
        // Power saving on with 100 seconds shows in row 5 as Enable100sec.
        printer.powerSaving = true;
        printer.powerSavingTime = 100;
        assertEquals("WPC1252|Single Byte Font Select|Font B (9 x 17)|Speed 2|Density 3|Enable100sec|Paper Save Mode Levle 2|",
                rows(get()));
    }

    @Test
    public void setWritesTheSwitchesAndTheDoubleByteFontThenRestarts() {
        VmsmActivity vmsm = get();
        // KS5601 in row 1 switches to double-byte mode: the font goes out, then GS I A, and switch
        // 0x0C becomes 00000001.
        pick(vmsm, 1, 1);   // KS5601
        pick(vmsm, 3, 2);   // Print Speed 2
        set(vmsm);
        assertNull(ServerHandler.getInstence().getConnectivityManager());   // the restart ended the link
        assertTrue(printer.received.toString(ISO_8859_1).endsWith("\u001DIA"));   // the font went out, then GS I A
        // Speed 2 lands in switch 1 and the double-byte choice in switches 2 and 0x0C; rows left
        // alone read back as Density 4, Disable and Paper Save Mode Disable.
        assertEquals("00000010", printer.switches.get(1));
        assertEquals("00000001", printer.switches.get(2));
        assertEquals("00000001", printer.switches.get(0x0C));
        assertEquals("Double Byte Font Select|KS5601|Font A (12 x 24)|Speed 2|Density 4|Disable|Paper Save Mode Disable|",
                rows(get()));
    }

    @Test
    public void everyEditedValueSurvivesAWriteAndAReadBack() {
        VmsmActivity vmsm = get();
        // Each pick is a (row, item) pair, and the item index counts within that row's dialog
        // list, so row 0 item 6 is WPC1252.
        pick(vmsm, 0, 6);   // WPC1252
        pick(vmsm, 2, 2);   // Font C
        pick(vmsm, 3, 1);   // Speed 3
        pick(vmsm, 4, 3);   // Density 1
        pick(vmsm, 6, 3);   // Paper save level 3
        // Enabled with 200 seconds through its own dialog; it reads back as Enable200sec.
        powerSaving(vmsm, "200");
        set(vmsm);
        assertEquals("WPC1252|Single Byte Font Select|Font C (9 x 24)|Speed 3 |Density 1|Enable200sec|Paper Save Mode Levle 3|",
                rows(get()));
    }

    @Test
    public void powerSavingDialogKeepsItsChecks() {
        VmsmActivity vmsm = get();
        // 5 is below the accepted 6 to 255, so a toast rejects it; an empty entry gets a different
        // toast.
        powerSaving(vmsm, "5");
        assertEquals("Enternace time should be from 6 to 255", ShadowToast.getTextOfLatestToast());
        powerSaving(vmsm, "");
        assertEquals("Enter the Enteracn time", ShadowToast.getTextOfLatestToast());
        // After both rejections row 5 still shows Disable, so neither value was stored.
        assertEquals("Disable", rows(vmsm).split("\\|")[5]);
    }

    @Test
    public void nfcGetAndSetGoThroughTheTag() {
        NfcSetup nfc = new NfcSetup();
        nfc.printer.switches.put(4, "00000100");   // font B
        ActivityController<VmsmActivity> screen = NfcSetup.open(nfc.connect().get(), R.id.btnGoToVMSM, VmsmActivity.class);
        VmsmActivity vmsm = screen.get();
        vmsm.findViewById(R.id.button_get).performClick();
        // Over NFC the Get press does not read the printer by itself; the exchange runs on
        // nfc.touch, and Set is enabled once the reply is shown.
        nfc.touch(screen);
        await(() -> vmsm.findViewById(R.id.button_set).isEnabled());
        // The NFC path labels rows differently from TCP, for example "Font B(9x17)" and "Print
        // Speed 4(220 mm/s)", and shows power saving as Unknown.
        assertEquals("PC437|Single Byte Font Select|Font B(9x17)|Print Speed 4(220 mm/s)|Print Density 4 (Dark)|Unknown|"
                + "Paper Save Mode Disable|", rows(vmsm));
        pick(vmsm, 0, 30);   // Khmer
        pick(vmsm, 3, 3);   // Print Speed 1
        pick(vmsm, 6, 3);   // Paper save level 3
        vmsm.findViewById(R.id.button_set).performClick();
        // The write likewise needs a second touch of the tag.
        nfc.touch(screen);
        await(() -> ShadowToast.showedToast("Success, results will be printed a few seconds later."));
        // Khmer is written to switch 2 as 11111000, speed 1 to switch 1 as 00000011 and paper save
        // level 3 to switch 5 as 00001100, while switch 4 keeps font B.
        assertEquals("00000011", nfc.printer.switches.get(1));
        assertEquals("11111000", nfc.printer.switches.get(2));
        assertEquals("00000100", nfc.printer.switches.get(4));
        assertEquals("00001100", nfc.printer.switches.get(5));
    }

    /** The menu screen over TCP to the stand-in (a fresh link each time), VMSM, Get. */
    private VmsmActivity get() {
        // Stops any earlier printer first, so each call opens a fresh link and a re-read comes
        // from the printer's stored switches rather than the edited screen.
        printer.stop();
        menu = MenuOverTcp.open(printer);
        menu.findViewById(R.id.imageButton_vmsm).performClick();
        // peek leaves the Intent queued for MenuOverTcp.next and keeps a copy so set can route the
        // result back.
        vmsmIntent = shadowOf(menu).peekNextStartedActivity();
        VmsmActivity vmsm = MenuOverTcp.next(menu, VmsmActivity.class);
        vmsm.findViewById(R.id.button_get).performClick();
        // Also waits for the progress dialog static to clear, so no dialog from Get is still up
        // when rows are read.
        await(() -> vmsm.findViewById(R.id.button_set).isEnabled() && Constants.mProgressDialog == null);
        return vmsm;
    }

    /** Set, then OK in the restart dialog: the screen returns to the menu, which ends the link. */
    private void set(VmsmActivity vmsm) {
        vmsm.findViewById(R.id.button_set).performClick();
        // The restart dialog is a fragment tagged RestartDialog, shown only after the write
        // finishes.
        await(() -> vmsm.getFragmentManager().findFragmentByTag("RestartDialog") != null);
        DialogFragment restart = (DialogFragment) vmsm.getFragmentManager().findFragmentByTag("RestartDialog");
        ((AlertDialog) restart.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the OK handling run to the end before the result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers the VMSM result to the menu by hand; the menu's handling of it ends the link,
        // which the Set test checks.
        shadowOf(menu).receiveResult(vmsmIntent, shadowOf(vmsm).getResultCode(), null);
    }

    /** Taps a row and picks an item of its dialog. */
    private static void pick(VmsmActivity vmsm, int row, int item) {
        ListView list = vmsm.findViewById(R.id.listView_vmsm);
        // The row is passed as both position and id, with no view, so the list handles the click
        // by position alone.
        list.performItemClick(null, row, row);
        // Idles so the row's AlertDialog is showing before it is fetched as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Row 5's dialog: enable with this entrance time, OK. */
    private static void powerSaving(VmsmActivity vmsm, String time) {
        ((ListView) vmsm.findViewById(R.id.listView_vmsm)).performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dialog.findViewById(R.id.radioGroup1)).check(R.id.radio0);
        ((EditText) dialog.findViewById(R.id.editText1)).setText(time);
        // radio0 selects Enable; OK runs the 6 to 255 check that the dialog test exercises.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The details the seven rows show, each followed by '|'. */
    private static String rows(VmsmActivity vmsm) {
        ListView list = vmsm.findViewById(R.id.listView_vmsm);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row from the adapter rather than the visible children, so all seven rows
            // are read even when not laid out.
            s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView_detail)).getText()).append('|');
        }
        return s.toString();
    }
}
