/*
 * Drives subclasses of SIC43xxActivity and SIC431xForSTActivity with tag intents from ChipStandIn,
 * counting calls to onTagDetected. The chip objects mNfc and mST are static, so what one screen
 * sets up holds for screens built later. For this reason the tamper test puts the IC choice back
 * in a finally block for the other tests.
 */
package com.welsaza.library.nfc.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NfcAdapter;

import com.welsaza.library.nfc.tech.chip.sic43N1x.Command;
import com.welsaza.library.nfc.tech.chip.sic43N1x.SIC43N1x;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.nfc.ChipStandIn;
import stubs.st.StBoard;

@RunWith(RobolectricTestRunner.class)
public class SIC43xxActivityTest {

    public static class TagScreen extends SIC43xxActivity {
        int detected;

        @Override
        protected void onTagDetected() {
            detected++;
        }
    }

    public static class BoardScreen extends SIC431xForSTActivity {
        int detected;

        @Override
        protected void checkInfoBoard() {
            // The board screen's check asks the board for its ID, which the test later compares
            // with the StBoard's boardId.
            mST.checkBoardID();
        }

        @Override
        protected void onTagDetected() {
            detected++;
        }
    }

    /** A touched tag reaches onTagDetected; on the ST screen after the board check. */
    @Test
    public void tagDetected() {
        TagScreen screen = Robolectric.buildActivity(TagScreen.class).setup().newIntent(new ChipStandIn(null).intent()).get();
        assertEquals(1, screen.detected);

        StBoard board = new StBoard();
        BoardScreen boardScreen = Robolectric.buildActivity(BoardScreen.class).setup().newIntent(new ChipStandIn(board).intent()).get();
        assertEquals(1, boardScreen.detected);
        // mST is static, so its board ID can be read without going through the screen.
        assertEquals(board.boardId, SIC431xForSTActivity.mST.mBoardID);
    }

    /** A resume after the ST screen lost its tag binds the tag that launched it again. */
    @Test
    public void launchTagReplayedAfterLoss() {
        ChipStandIn chip = new ChipStandIn(new StBoard());
        // The launch intent carries only the tag under EXTRA_TAG.
        Intent launch = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, chip.tag());
        ActivityController<BoardScreen> screen = Robolectric.buildActivity(BoardScreen.class, launch).setup();
        // With the chip absent, the following new intent cannot reach the tag and the screen loses
        // it.
        chip.present = false;
        screen.newIntent(launch);
        // The count is taken after the failed touch, so only the replay on resume is measured.
        int detected = screen.get().detected;
        chip.present = true;
        // Now that the chip answers again, pause and resume replay the launch intent and add one
        // detection.
        screen.pause().resume();
        assertEquals(detected + 1, screen.get().detected);
    }

    /** The SIC43N1x values pick SIC43N1x, which reads the tamper status. */
    @Test
    public void sic43N1xReadsTamper() {
        TagScreen first = Robolectric.buildActivity(TagScreen.class).setup().get();
        // The IC is chosen on one screen and picked up by the next screen built, so the choice is
        // shared rather than kept per screen.
        first.setNFCTagIC(SIC43xxActivity.NFC_IC.SIC43N1F);
        try {
            ChipStandIn chip = new ChipStandIn(null);
            // Register 2 is given a known value: reading tamper with argument 2 answers 0x1A
            // followed by that register's 1.
            chip.registers[2] = 1;
            Robolectric.buildActivity(TagScreen.class).setup().newIntent(chip.intent());
            assertTrue(SIC43xxActivity.mNfc instanceof SIC43N1x);
            assertArrayEquals(new byte[] { 0x1A, 1 }, SIC43xxActivity.mNfc.commandsTransceive(Command.READ_TAMPER, new byte[] { 2 }));
        } finally {
            first.setNFCTagIC(SIC43xxActivity.NFC_IC.UNKNOWN);
        }
    }
}
