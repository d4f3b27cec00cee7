/*
 * Base activity holding one static tag handler chosen from NFC_IC, with lifecycle events passed to
 * it: onCreate picks the handler class, onResume replays an NDEF-discovered launch intent when no
 * tag is alive and then resumes the handler, onPause pauses it, and finish closes it. Subclasses
 * get onTagDetected once the handler accepts an intent.
 */
package com.welsaza.library.nfc.service;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;
import com.welsaza.library.nfc.tech.chip.sic43N1x.SIC43N1x;
import com.welsaza.library.nfc.tech.chip.sictag.SIC43xx;
import com.welsaza.library.utils.SICLog;

public abstract class SIC43xxActivity extends FragmentActivity {

	public enum NFC_IC {
		UNKNOWN, SICNFCA, SIC43N1X, SIC43N1, SIC43N1F, SIC431X, SIC4310, SIC4313, SIC432X, SIC4320
	}

	/**
	 * Static, so the handler and the IC choice outlive one activity instance and are shared by all
	 * subclasses.
	 */
	protected static SIC43xx mNfc;
	protected static NFC_IC mNfcIC = NFC_IC.UNKNOWN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectTagIC(mNfcIC);
	}

	protected void onCreate(Bundle savedInstanceState, NFC_IC tagIC) {
		super.onCreate(savedInstanceState);
		mNfcIC = tagIC;
		selectTagIC(tagIC);
	}

	private void selectTagIC(NFC_IC tagIC) {
		switch (tagIC) {
		case UNKNOWN:
		case SICNFCA:
			mNfc = new SIC43xx(this);
			break;
		case SIC43N1X:
		case SIC43N1F:
		case SIC43N1:
			mNfc = new SIC43N1x(this);
			break;
		case SIC431X:
		case SIC4310:
		case SIC4313:
			mNfc = new SIC431x(this);
			break;
		case SIC432X:
		case SIC4320:
			mNfc = new SIC431x(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SICLog.i("SIC43xxActivity$onResume", "Resume " + getIntent().getAction());
		// A launch intent never reaches onNewIntent, so it is replayed here; the isTagAlive check
		// stops a resumed activity from handling the same tag again.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())
				&& (!mNfc.isTagAlive()))
			onNewIntent(getIntent());
		mNfc.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		SICLog.i("SIC43xxActivity$onPause", "Pause");
		mNfc.onPause(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		SICLog.i("SIC43xxActivity$onNewIntent", "New Intent " + intent.getAction());
		if (mNfc.onNewIntent(SIC43xxActivity.this, intent)) {
			// Make sure the underlying tag has been discovered
			onTagDetected();
		}
	}

	@Override
	public void finish() {
		if (mNfc != null)
			try {
				// Close failures are swallowed so the activity still finishes.
				mNfc.close();
			} catch (Exception e) {
			}
		super.finish();
	}

	public Activity getActivity() {
		return this;
	}

	public void setActionBarTitle(String title) {
		getActivity().setTitle(title);
	}

	public void setNFCTagIC(NFC_IC tagIC) {
		// Only stores the value; it takes effect at the next one-argument onCreate.
		mNfcIC = tagIC;
	}

	protected abstract void onTagDetected();
}
