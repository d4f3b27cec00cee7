package com.bixolon.androidforq300;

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

import com.bixolon.androidforq300.connectivity.BluetoothManager;
import com.bixolon.androidforq300.handler.MessageHandler;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.utilities.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.nfc.ChipStandIn;
import stubs.printer.BluetoothFront;
import stubs.printer.PrinterStandIn;

/** VMSM: the printer's memory switches read and changed from the menu screen over Bluetooth, and over NFC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothFront.class)
public class VmsmActivityTest {
    private final PrinterStandIn printer = new PrinterStandIn();
    private MenuActivitySelectVMSMorNV menu;
    private Intent vmsmIntent;

    @After
    public void closeLink() {
        if (ServerHandler.getInstence().getConnectivityManager() != null) ServerHandler.getInstence().getConnectivityManager().stop();
        ServerHandler.getInstence().setConnectivityManager(null);
        shadowOf(Looper.getMainLooper()).idle();   // "Lost the Connection"
    }

    @Test
    public void getFillsTheSevenRowsFromThePrinter() {   // A6
        printer.switches.put(1, "00100010");   // density 3, speed 2
        printer.switches.put(2, "00110000");   // WPC1252, single byte
        printer.switches.put(4, "00000100");   // font B
        printer.switches.put(5, "00001000");   // paper save level 2
        printer.powerSaving = true;
        printer.powerSavingTime = 100;
        assertEquals("WPC1252|Single Byte Font Select|Font B (9 x 17)|Speed 2|Density 3|Enable100sec|Paper Save Mode Levle 2|",
                rows(get()));
    }

    @Test
    public void setWritesTheSwitchesAndTheDoubleByteFontThenRestarts() {   // A7
        VmsmActivity vmsm = get();
        pick(vmsm, 1, 1);   // KS5601
        pick(vmsm, 3, 2);   // Print Speed 2
        set(vmsm);
        assertNull(ServerHandler.getInstence().getConnectivityManager());   // the restart ended the link
        assertEquals("00000010", printer.switches.get(1));
        assertEquals("00000001", printer.switches.get(2));
        assertEquals("00000001", printer.switches.get(0x0C));
        assertEquals("Double Byte Font Select|KS5601|Font A (12 x 24)|Speed 2|Density 4|Disable|Paper Save Mode Disable|",
                rows(get()));
    }

    @Test
    public void everyEditedValueSurvivesAWriteAndAReadBack() {
        VmsmActivity vmsm = get();
        pick(vmsm, 0, 6);   // WPC1252
        pick(vmsm, 2, 2);   // Font C
        pick(vmsm, 3, 1);   // Speed 3
        pick(vmsm, 4, 3);   // Density 1
        pick(vmsm, 6, 3);   // Paper save level 3
        powerSaving(vmsm, "200");
        set(vmsm);
        assertEquals("WPC1252|Single Byte Font Select|Font C (9 x 24)|Speed 3 |Density 1|Enable200sec|Paper Save Mode Levle 3|",
                rows(get()));
    }

    @Test
    public void powerSavingDialogKeepsItsChecks() {
        VmsmActivity vmsm = get();
        powerSaving(vmsm, "5");
        assertEquals("Enternace time should be from 6 to 255", ShadowToast.getTextOfLatestToast());
        powerSaving(vmsm, "");
        assertEquals("Enter the Enteracn time", ShadowToast.getTextOfLatestToast());
        assertEquals("Disable", rows(vmsm).split("\\|")[5]);
    }

    @Test
    public void nfcGetAndSetGoThroughTheTag() {   // A8
        printer.switches.put(4, "00000100");   // font B
        ChipStandIn chip = new ChipStandIn(printer.nfcPeer());
        ServerHandler.getInstence().setHandler(new MessageHandler());
        DefinePrinter.getInstance().setPrinterModel("SRP-Q300");
        DefinePrinter.getInstance().setInterfaceType(0x30);
        NFCActivityConnectedPrinterInfo info = Robolectric.setupActivity(NFCActivityConnectedPrinterInfo.class);
        info.findViewById(R.id.btnGoToVMSM).performClick();
        ActivityController<VmsmActivity> screen = Robolectric.buildActivity(VmsmActivity.class,
                shadowOf(info).getNextStartedActivity()).setup();
        VmsmActivity vmsm = screen.get();
        vmsm.findViewById(R.id.button_get).performClick();
        screen.newIntent(chip.intent());
        waitFor(() -> vmsm.findViewById(R.id.button_set).isEnabled());
        assertEquals("PC437|Single Byte Font Select|Font B(9x17)|Print Speed 4(220 mm/s)|Print Density 4 (Dark)|Unknown|"
                + "Paper Save Mode Disable|", rows(vmsm));
        pick(vmsm, 3, 3);   // Print Speed 1
        vmsm.findViewById(R.id.button_set).performClick();
        screen.newIntent(chip.intent());
        waitFor(() -> "Success, results will be printed a few seconds later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("00000011", printer.switches.get(1));
        assertEquals("00000100", printer.switches.get(4));
    }

    /** The menu screen over a Bluetooth link to the stand-in, as the connect path leaves it; then VMSM → Get. */
    private VmsmActivity get() {
        shadowOf(Looper.getMainLooper()).idle();   // an earlier link's "lost" message clears the model
        ServerHandler sh = ServerHandler.getInstence();
        sh.setHandler(new MessageHandler());
        DefinePrinter.getInstance().setInterfaceType(0);
        DefinePrinter.getInstance().setPrinterModel("SRP-Q300");
        DefinePrinter.getInstance().setPrinterCodepage("PC437");
        BluetoothManager cm = new BluetoothManager();
        sh.setConnectivityManager(cm);
        menu = Robolectric.setupActivity(MenuActivitySelectVMSMorNV.class);
        sh.setContext(menu);
        sh.setFragmentManager(menu.getFragmentManager());
        MenuActivitySelectVMSMorNV.removedModelCheck = true;   // the model is set above: no information chain
        printer.attachBluetooth("00:19:01:00:00:01");
        ShadowAlertDialog.reset();
        cm.findConnectionType();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> sh.getIsConnected());
        MenuActivitySelectVMSMorNV.removedModelCheck = false;

        menu.findViewById(R.id.imageButton_vmsm).performClick();
        vmsmIntent = shadowOf(menu).getNextStartedActivity();
        VmsmActivity vmsm = Robolectric.buildActivity(VmsmActivity.class, vmsmIntent).setup().get();
        vmsm.findViewById(R.id.button_get).performClick();
        waitFor(() -> vmsm.findViewById(R.id.button_set).isEnabled() && Constants.mProgressDialog == null);
        return vmsm;
    }

    /** Set, then OK in the restart dialog: the screen returns to the menu, which ends the link. */
    private void set(VmsmActivity vmsm) {
        vmsm.findViewById(R.id.button_set).performClick();
        waitFor(() -> vmsm.getFragmentManager().findFragmentByTag("RestartDialog") != null);
        DialogFragment restart = (DialogFragment) vmsm.getFragmentManager().findFragmentByTag("RestartDialog");
        ((AlertDialog) restart.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(menu).receiveResult(vmsmIntent, shadowOf(vmsm).getResultCode(), null);
    }

    /** Taps a row and picks an item of its dialog. */
    private static void pick(VmsmActivity vmsm, int row, int item) {
        ListView list = vmsm.findViewById(R.id.listView_vmsm);
        list.performItemClick(null, row, row);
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
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The details the seven rows show, each followed by '|'. */
    private static String rows(VmsmActivity vmsm) {
        ListView list = vmsm.findViewById(R.id.listView_vmsm);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView_detail)).getText()).append('|');
        }
        return s.toString();
    }

    /** Runs the main looper until done, for up to 30 s. */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
