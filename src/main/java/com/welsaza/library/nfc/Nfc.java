/*
 * Registers an Activity for NFC foreground dispatch and records each discovered tag for
 * subclasses. The Activity calls onResume and onPause around its time in front and passes each new
 * intent to onNewIntent. That method stores the tag, its NfcA handle and a bit mask of its
 * technologies. Subclasses read these only after onNewIntent has returned true.
 */
package com.welsaza.library.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcBarcode;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;

import java.util.Arrays;

/**
 * Base of the NFC classes: foreground dispatch for an Activity and the discovered tag. The tag and
 * its NfcA handle are static, so every instance (the app builds one per screen) uses the last tag
 * delivered to any of them.
 */
public class Nfc {

	/**
	 * Technologies in the bit order of getRFTechnology: bit i is entry i (NfcA is 0x20).
	 */
	private static final String[] TECHNOLOGIES = { IsoDep.class.getName(), MifareClassic.class.getName(),
			MifareUltralight.class.getName(), Ndef.class.getName(), NdefFormatable.class.getName(),
			NfcA.class.getName(), NfcB.class.getName(), NfcBarcode.class.getName(), NfcF.class.getName(),
			NfcV.class.getName() };

	protected static Tag mTag;
	protected static NfcA mNfcA;
	private static int mRFTechnology;

	protected Context mContext;
	protected Activity mActivity;
	/**
	 * Null on a device without NFC; onResume and onPause then do nothing.
	 */
	private final NfcAdapter mAdapter;

	public Nfc(Activity activity) {
		// Chains to the Context constructor so the adapter is looked up in one place for both
		// forms.
		this((Context) activity);
		mActivity = activity;
	}

	public Nfc(Context context) {
		mContext = context;
		mAdapter = NfcAdapter.getDefaultAdapter(context);
	}

	/**
	 * Sends every tag to this activity while it is in front (call from Activity.onResume).
	 */
	public void onResume(Activity activity) {
		if (mAdapter == null)
			return;
		// SINGLE_TOP makes Android deliver the tag to the running activity through onNewIntent
		// instead of starting a new copy of it.
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The adapter fills the tag into this intent, so it must stay mutable from API 31 on.
		int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
		mAdapter.enableForegroundDispatch(activity, PendingIntent.getActivity(activity, 0, intent, flags), null, null);
	}

	/**
	 * Call from Activity.onPause.
	 */
	public void onPause(Activity activity) {
		if (mAdapter != null)
			mAdapter.disableForegroundDispatch(activity);
	}

	/**
	 * Takes the tag from a discovery intent.
	 *
	 * @return true when the intent carries a tag.
	 */
	public boolean onNewIntent(Activity activity, Intent intent) {
		mActivity = activity;
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// Cleared before the null check, so an intent without a tag leaves getRFTechnology at 0
		// while mTag and mNfcA keep the previous tag.
		mRFTechnology = 0;
		if (tag == null)
			return false;

		mTag = tag;
		mNfcA = NfcA.get(tag);
		for (String tech : tag.getTechList()) {
			// For a tech list of NfcA and Ndef the indices are 5 and 3, giving 0x20 | 0x08 = 0x28;
			// names not in TECHNOLOGIES give -1 and are skipped.
			int bit = Arrays.asList(TECHNOLOGIES).indexOf(tech);
			if (bit >= 0)
				mRFTechnology |= 1 << bit;
		}
		return true;
	}

	/**
	 * @return the technologies of the last tag as bits (see TECHNOLOGIES), 0 without a tag.
	 */
	protected int getRFTechnology() {
		return mRFTechnology;
	}
}
