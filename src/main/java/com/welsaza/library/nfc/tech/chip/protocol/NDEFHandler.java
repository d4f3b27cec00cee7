/*
 * Declares NDEF access for a chip: editing a pending record list, writing it to the tag, and
 * reading size, format, writability and the cached message.
 */
package com.welsaza.library.nfc.tech.chip.protocol;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.io.IOException;

/**
 * NDEF records of a tag: a pending record list written in one message.
 */
public interface NDEFHandler {

	void addRecords(NdefRecord record);

	void removeRecords(int index);

	boolean writeNDEFRecords() throws IOException, FormatException;

	int getNDEFSize();

	String getNDEFFormat();

	Boolean isNDEFWritable();

	NdefMessage getCachedNdefMessage();
}
