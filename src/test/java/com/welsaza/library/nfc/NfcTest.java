/*
 * Checks that SIC431x turns on NFC foreground dispatch for the screen on resume and turns it off
 * on pause. It also checks that a tag sent through the dispatch PendingIntent comes back to the
 * same screen, and that screens still run without an NFC adapter.
 */
package com.welsaza.library.nfc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import stubs.nfc.ChipStandIn;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {

    /** Dispatch is on while the screen is in front; a touched tag comes back to that screen. */
    @Test
    public void foregroundDispatchFollowsResumeAndPause() throws Exception {
        // getDefaultAdapter returns an adapter only when the NFC feature is declared, which the
        // noAdapter test leaves off.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<NfcHostActivity> screen = Robolectric.buildActivity(NfcHostActivity.class).setup();
        NfcHostActivity activity = screen.get();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        assertSame(activity, adapter.getEnabledActivity());

        // Sending the dispatch PendingIntent with the tag intent starts the activity it targets.
        // The single-top flag lets that intent reach the running screen through onNewIntent
        // instead of a new instance.
        adapter.getIntent().send(activity, 0, new ChipStandIn(null).intent());
        Intent delivered = shadowOf(activity).getNextStartedActivity();
        assertTrue((delivered.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // Robolectric records the start but does not deliver it, so the intent is passed on by
        // hand.
        screen.newIntent(delivered);
        assertTrue(activity.bound);

        screen.pause();
        assertSame(activity, adapter.getDisabledActivity());
    }

    /** Without NFC hardware the screens still resume and pause. */
    @Test
    public void noAdapter() {
        NfcHostActivity activity = Robolectric.buildActivity(NfcHostActivity.class).setup().pause().get();
        assertNull(NfcAdapter.getDefaultAdapter(activity));
    }
}
