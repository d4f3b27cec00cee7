package com.bixolon.androidforq300;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

/**
 * Wraps a full-screen dialog that asks the user to touch the NFC tag. The fields are static, so a
 * new instance replaces the dialog of the previous one.
 */
public class NFCTagActivity {
	private static Activity mActivity;
	private static Dialog dialog;
	private static RelativeLayout layout;

	/**
	 * Constructor
	 * @param currentActivity - activity that owns the Dialog
	 */
	public NFCTagActivity(Activity currentActivity) {
		// Save the current Activity
		mActivity = currentActivity;
		// Create the Dialog
		dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
		// Set the layout of Dialog
		layout = (RelativeLayout) View.inflate(mActivity, R.layout.activity_nfc_taging, null);
		dialog.setContentView(layout);
		// The Dialog cannot be canceled
		dialog.setCancelable(false);
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back still closes the dialog even though it is not cancelable. Returning true
				// consumes every key, so no key reaches the dialog's default handling.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return true;
			}
		});			
	}

	/**
	 * Call this function when the NFC is found
	 */
	public void foundTag() {
		if(dialog != null) {
			dialog.dismiss();
		}
	}
	/**
	 * Call this function when the NFC taging need
	 */
	public void show() {
		if(dialog != null) {
			// Show the Dialog
			dialog.show();
		}
	}
	
	public boolean isShow() {
		// Returns false when no dialog exists, where isShowing would not check.
		return dialog!=null ? dialog.isShowing() : false;
	}
	
	/**
	 * Control animation of Dialog
	 * @param anime - animation will be set
	 */
	protected void setAnime(int anime) {
		// The animation has to be started on the UI thread, and the 100 ms sleep then blocks that
		// thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), anime);
				layout.startAnimation(anim);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}					
			}
		});

	}
	/**
	 * Find out the Dialog is showing or not
	 * @return - true if the Dialog displayed on the screen, false if not
	 */
	public boolean isShowing() {
		return dialog.isShowing();
	}
}
