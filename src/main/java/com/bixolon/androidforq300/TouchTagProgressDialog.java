/*
 * Wraps one process-wide progress dialog that shows the read step passed as msg, and every
 * instance reuses it. Each construction rewrites the message and key listener on that shared
 * dialog. dismiss() or Back sets it to null, so the next construction builds a fresh one with its
 * own Context. show() does nothing after that.
 */
package com.bixolon.androidforq300;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public class TouchTagProgressDialog
{
	private static ProgressDialog readNfcProgressDialog = null;
	
	public TouchTagProgressDialog(Context c, String msg){

		// One dialog is shared by all instances and keeps its first Context until dismiss() or Back
		// clears it.
		if(readNfcProgressDialog == null)
			readNfcProgressDialog = new ProgressDialog(c);	
		
		readNfcProgressDialog.setTitle("");
		readNfcProgressDialog.setMessage("reading printer information..."+msg);
		Log.d("savin","touchTagProgress : "+msg);
		// msg must parse as an integer, or parseInt throws NumberFormatException. For example,
		// "84" adds one extra debug log line.
		if(84 == Integer.parseInt(msg) )
			Log.d("savin","848484848484848484848484848");

		readNfcProgressDialog.setCancelable(false);
		readNfcProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { 
	        @Override 
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
	            if (keyCode == KeyEvent.KEYCODE_BACK) { // BACK Key
	            	if(readNfcProgressDialog != null)
	            	{
	            		readNfcProgressDialog.dismiss();
	            		readNfcProgressDialog = null;
	                }
	            } 
	            // Every key is consumed. Back only dismisses and releases the dialog; the activity
	            // stays open.
	            return true;                 
	        } 
	    }); 
	}	

	public void dismiss()
	{
		if(readNfcProgressDialog != null)
		{
			readNfcProgressDialog.dismiss();
			readNfcProgressDialog = null;
		}
	}
	
	public void show(){
		if(readNfcProgressDialog != null)
			readNfcProgressDialog.show();
	}
	
	public boolean isShowing() {
		return readNfcProgressDialog.isShowing();    
	}

}
