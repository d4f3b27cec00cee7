/*
 * An Activity wired to SIC431x the way an app screen is. The library object is made in onCreate,
 * foreground dispatch follows onResume and onPause, and onNewIntent hands each tag intent to it.
 * bound records what onNewIntent returned, so tests can see whether the tag was taken.
 */
package com.welsaza.library.nfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;

/** A screen using the library as the app's screens do. */
public class NfcHostActivity extends Activity {
    public SIC431x nfc;
    public boolean bound;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        nfc = new SIC431x(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        nfc.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nfc.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bound = nfc.onNewIntent(this, intent);
    }
}
