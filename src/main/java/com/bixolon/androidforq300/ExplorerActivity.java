/*
 * Browses folders and hands one chosen file's path back to the activity that started it.
 * showFolder builds mEntries and the shown names from the same sorted listing, so the position
 * onListItemClick receives indexes mEntries directly. Each folder tap replaces both, and
 * selectFile sets the result before finish().
 */
package com.bixolon.androidforq300;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bixolon.androidforq300.utilities.Constants;

import java.io.File;
import java.util.Arrays;

/**
 * Firmware file picker, started by MenuActivitySelectVMSMorNV.fwDownloadIntent() (request 21).
 * It lists a folder's entries, starting at the external storage folder; a folder opens, a chosen
 * file ends it with result 23 and the file's path in "FirmwareFileName". Back cancels.
 */
public class ExplorerActivity extends ListActivity {

	private File[] mEntries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explorer);
		showFolder(Environment.getExternalStorageDirectory());
	}

	private void showFolder(File folder) {
		((TextView) findViewById(R.id.path)).setText(folder.getAbsolutePath());
		File[] entries = folder.listFiles();
		// listFiles() gives null for an unreadable folder or an I/O error; an empty array then
		// shows an empty list instead of failing.
		mEntries = entries == null ? new File[0] : entries;
		// File order is by path string and so case-sensitive: "Zip" sorts before "apps".
		Arrays.sort(mEntries);
		String[] names = new String[mEntries.length];
		for (int i = 0; i < names.length; i++) {
			// A trailing "/" marks folders in the list, so a tap on such a name opens the folder
			// instead of returning it.
			names[i] = mEntries[i].getName() + (mEntries[i].isDirectory() ? "/" : "");
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File entry = mEntries[position];
		if (entry.isDirectory()) {
			showFolder(entry);
		} else {
			selectFile(entry);
		}
	}

	void selectFile(File file) {
		setResult(Constants.MESSAGE_SELECT_FIRMWARE,
				new Intent().putExtra(Constants.INTENT_FIRMWARE_FILE_NAME, file.getAbsolutePath()));
		finish();
	}
}
