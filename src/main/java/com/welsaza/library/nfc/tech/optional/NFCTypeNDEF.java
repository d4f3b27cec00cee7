/*
 * Reads NDEF facts from the tag held in Nfc's static fields and writes a list of records to it.
 * Callers add or remove records, then writeNDEF packs the whole list into one message and writes
 * it. A tag with no NDEF yet is formatted with that message instead. The list is kept after the
 * write until clearRecords.
 */
package com.welsaza.library.nfc.tech.optional;

import android.app.Activity;
import android.content.Context;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import com.welsaza.library.nfc.Nfc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * NDEF helper of the tag held by Nfc: a pending record list written as one NDEF message.
 */
public class NFCTypeNDEF extends Nfc {

	private final List<NdefRecord> mRecords = new ArrayList<NdefRecord>();

	public NFCTypeNDEF(Activity activity) {
		super(activity);
	}

	public NFCTypeNDEF(Context context) {
		super(context);
	}

	/**
	 * @return true when the tag holds NDEF data or can be formatted for it.
	 */
	public boolean checkNDEFFormatable() {
		// False with no tag, since ndef() returns null and mTag is checked before
		// NdefFormatable.get.
		return ndef() != null || (mTag != null && NdefFormatable.get(mTag) != null);
	}

	public void addRecords(NdefRecord record) {
		mRecords.add(record);
	}

	public void removeRecords(int index) {
		if (index >= 0 && index < mRecords.size())
			mRecords.remove(index);
	}

	public void clearRecords() {
		mRecords.clear();
	}

	/**
	 * Writes the pending records (formatting the tag first when it has no NDEF yet).
	 */
	public boolean writeNDEF() throws IOException, FormatException {
		// The message is built before any connection, so with no records NdefMessage's constructor
		// throws before the tag is touched.
		NdefMessage message = new NdefMessage(mRecords.toArray(new NdefRecord[0]));
		// Only one technology may be connected at a time.
		if (mNfcA != null && mNfcA.isConnected())
			mNfcA.close();

		Ndef ndef = ndef();
		if (ndef == null) {
			// Reached only when the tag has no NDEF; format writes the message in the same step.
			NdefFormatable formatable = NdefFormatable.get(mTag);
			formatable.connect();
			try {
				formatable.format(message);
			} finally {
				formatable.close();
			}
		} else {
			ndef.connect();
			try {
				// Each finally closes the technology even when the write throws, so the tag is
				// free for the next connect.
				ndef.writeNdefMessage(message);
			} finally {
				ndef.close();
			}
		}
		return true;
	}

	public int getMaxSize() {
		Ndef ndef = ndef();
		return ndef == null ? 0 : ndef.getMaxSize();
	}

	public String getType() {
		Ndef ndef = ndef();
		return ndef == null ? null : ndef.getType();
	}

	public boolean isWritable() {
		Ndef ndef = ndef();
		return ndef != null && ndef.isWritable();
	}

	public NdefMessage getCachedNdefMessage() {
		Ndef ndef = ndef();
		return ndef == null ? null : ndef.getCachedNdefMessage();
	}

	private static Ndef ndef() {
		return mTag == null ? null : Ndef.get(mTag);
	}
}
