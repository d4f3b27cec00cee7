/*
 * Manages images kept in the printer's NV memory: lists their key codes, defines a gallery image
 * under a free key code, and prints or removes one or all of them. Every command goes out through
 * the shared ConnectivityManager. The reply to a key-code request arrives later through
 * MessageHandler, which calls getUsedNvAddress() to rebuild mKeyCodes, the list the adapter shows.
 * Buttons that change NV memory end in refresh(), so the list is requested again after each such
 * write.
 */
package com.bixolon.androidforq300;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.utilities.Constants;
import com.bixolon.printer.print.BitmapManager;
import com.bixolon.printer.utility.Command;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * NV image tool, started from MenuActivitySelectVMSMorNV with readNVAddressInfo set. It takes the
 * ServerHandler context, so MessageHandler's message 28 reaches getUsedNvAddress() here once the
 * printer's key-code list is stored in the printer object. Key codes are kept as the two ASCII
 * digits the printer lists them with.
 */
public class NvImageToolActivity extends Activity implements View.OnClickListener {

	private ConnectivityManager mConnectivityManager;
	private ImageView mImageView;
	private SeekBar mSeekBar;
	private ListView mListView;
	/**
	 * Backs mAdapter directly: getUsedNvAddress edits it in place and then notifies the adapter,
	 * and checked list positions index it.
	 */
	private final ArrayList<String> mKeyCodes = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nv_image_tool);

		mImageView = (ImageView) findViewById(R.id.imageView1);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		mListView = (ListView) findViewById(R.id.listView1);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, mKeyCodes);
		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		int[] buttons = {R.id.button_album, R.id.button_download, R.id.button_refresh, R.id.button_print,
				R.id.button_printall, R.id.button_remove, R.id.button_removeall};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}

		mConnectivityManager = ServerHandler.getInstence().getConnectivityManager();
		// The maximum width must be set before any download, since download() caps the image width
		// at getMaxWidth().
		DefinePrinter.getInstance().setMaxWidth(DefinePrinter.getInstance().getPrinterModel());
		refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.nv_image_tool, menu);
		return true;
	}

	/** Asks the printer for its key codes; MessageHandler hands the reply to getUsedNvAddress(). */
	private void refresh() {
		// Context and fragment manager are set before the command is written, so the reply reaches
		// this activity and not the previous screen.
		ServerHandler.getInstence().setContext(this);
		ServerHandler.getInstence().setFragmentManager(getFragmentManager());
		Constants.readNVAddressInfo = true;
		mConnectivityManager.write(Command.NV_IMAGE_KEY_CODE_LIST);
	}

	/** Called by MessageHandler (message 28) after the NV key-code list was stored. */
	public void getUsedNvAddress() {
		// 37 72 40, then two ASCII digits per key code, then 00
		byte[] address = ServerHandler.getInstence().getPrinterObject().getNvmeMoryAddress();
		mKeyCodes.clear();
		// Reads two bytes per key code from index 3 on and stops at the first 0 byte or when fewer
		// than two bytes remain. For example, bytes '0','1','0','3',0 after the header give "01"
		// and "03", and a 0 right after the header gives an empty list.
		for (int i = 3; i + 1 < address.length && address[i] != 0; i += 2) {
			mKeyCodes.add(new String(address, i, 2));
		}
		// The old checked position could now point at another key code or past the end of the
		// list.
		mListView.clearChoices();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_album:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
				startActivityForResult(intent, Constants.MESSAGE_ALBUM);
				return;
			case R.id.button_download:
				download();
				break;
			case R.id.button_print:
			case R.id.button_remove:
				// Print and remove share the checked-item lookup; with nothing checked they do
				// nothing and skip the refresh.
				int position = mListView.getCheckedItemPosition();
				if (position == ListView.INVALID_POSITION) {
					return;
				}
				String keyCode = mKeyCodes.get(position);
				if (v.getId() == R.id.button_print) {
					printNvImage(keyCode);
					return;
				}
				mConnectivityManager.write(withKeyCode(Command.NV_IMAGE_REMOVAL, keyCode, new byte[0]));
				break;
			case R.id.button_printall:
				// One print command per listed key code, in list order; printing leaves NV memory
				// as it is, so no refresh follows.
				for (String key : mKeyCodes) {
					printNvImage(key);
				}
				return;
			case R.id.button_removeall:
				mConnectivityManager.write(Command.NV_IMAGE_ALL_REMOVAL);
				break;
		}
		// Refresh, and every change of the NV memory, lists the key codes again.
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != Constants.MESSAGE_ALBUM || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// decodeStream returns null for content it cannot decode; mBitmap is then null and
			// download() sends nothing.
			mBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			mImageView.setImageBitmap(mBitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Defines the picked image under the lowest key code the printer does not list. */
	private void download() {
		if (mBitmap == null) {
			return;
		}
		int width = Math.min(mBitmap.getWidth(), DefinePrinter.getInstance().getMaxWidth());
		int height = BitmapManager.getBitmapHeight(mBitmap, width);
		// GS ( L pL pH: every byte after pH, the raster's rows included, must fit the 16-bit length
		int length = Command.NV_IMAGE_DEFINITION_FUNCTION.length + 8 + BitmapManager.bytesOfWidth(width) * height;
		// The 8 counts the key code (2), the byte 1 (1), width (2), height (2) and '1' (1),
		// matching the puts below. Example: at 72 bytes per row and 900 rows the raster is 64800
		// bytes and fits; at 1000 rows it is 72000 bytes, and the too-big message is sent instead.
		if (length > 0xFFFF) {
			ServerHandler.getInstence().getHandler().obtainMessage(Constants.MESSAGE_TOO_BIG_IMAGE_SIZE).sendToTarget();
			return;
		}
		byte[] raster = BitmapManager.bitmap2printerData(mBitmap, width, mSeekBar.getProgress(),
				Constants.MODE_GSV0, true);
		String keyCode = null;
		// Takes the lowest number whose code is not listed: with "01" and "03" listed, n=1 gives
		// "01", which is taken, and n=2 gives "02", which is used. Numbers below 10 get a leading
		// zero so that the code is two ASCII digits.
		for (int n = 1; keyCode == null || mKeyCodes.contains(keyCode); n++) {
			keyCode = (n < 10 ? "0" : "") + n;
		}
		// putShort writes pL before pH, and width and height low byte first, because of the
		// little-endian order. The buffer is sized from bytesOfWidth(width)*height, so the raster
		// must have exactly that many bytes for array() to hold the whole command with no trailing
		// zero bytes.
		ByteBuffer command = ByteBuffer.allocate(Command.NV_IMAGE_DEFINITION.length + 2 + length)
				.order(ByteOrder.LITTLE_ENDIAN);
		command.put(Command.NV_IMAGE_DEFINITION).putShort((short) length).put(Command.NV_IMAGE_DEFINITION_FUNCTION);
		command.put(keyCode.getBytes()).put((byte) 1).putShort((short) width).putShort((short) height);
		mConnectivityManager.write(command.put((byte) '1').put(raster).array());
	}

	private void printNvImage(String keyCode) {
		mConnectivityManager.write(withKeyCode(Command.NV_IMAGE_PRINT, keyCode, Command.NV_IMAGE_PRINT_FOOTER));
	}

	/** command + the key code's two digits + tail */
	private static byte[] withKeyCode(byte[] command, String keyCode, byte[] tail) {
		return ByteBuffer.allocate(command.length + keyCode.length() + tail.length)
				.put(command).put(keyCode.getBytes()).put(tail).array();
	}

	@Override
	public void onBackPressed() {
		// 18: the menu finishes too, and MainActivity then stops the link (as after VMSM's Back)
		setResult(Constants.MESSAGE_PRESSED_BACK_KEY);
		finish();
	}
}
