/*
 * Hides the activity's content behind a translucent full-screen dialog. It also holds a
 * non-cancelable progress dialog that foundTag() dismisses once a tag is read. Every field is
 * static, so each new instance replaces the activity and both dialogs for all earlier instances.
 * The constructor must run before show() or isShowing().
 */
package com.bixolon.androidforq300;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TouchTagDialog 
{
	private static Activity mActivity = null;
	private static ProgressDialog readNfcProgressDialog = null;
	private static Dialog dialog;
	private static int skip;
	private static RelativeLayout layout;
	private static TextView tv;
	
	public TouchTagDialog(final Activity activity)
	{
		TouchTagDialog.mActivity = activity;
		
		dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
		TouchTagDialog.skip = 0;
			
		readNfcProgressDialog = new ProgressDialog(activity);
		readNfcProgressDialog.setTitle("reading printer information...");
		readNfcProgressDialog.setCancelable(false);
		// Returning true consumes every key. Back finishes the hosting activity first and then
		// dismisses the progress dialog.
		readNfcProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { 
	        @Override 
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
	            if (keyCode == KeyEvent.KEYCODE_BACK) { // BACK Key
	                activity.finish();
	            	if(readNfcProgressDialog != null)
	            	{
	            		readNfcProgressDialog.dismiss();
	            	}
	            } 
	            return true;                 
	        } 
	    }); 
	}

	public void foundTag()
	{
		if(readNfcProgressDialog != null)
		{
			readNfcProgressDialog.dismiss();
		}
	}
	
	public void show()
	{
		// The activity's own content stays GONE after the dialog closes unless other code makes it
		// visible again.
		mActivity.getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.GONE);
		if(dialog != null)
		{
			dialog.show();
		}
	}
	
	public boolean isShowing()
	{
		return dialog.isShowing();
	}
}
