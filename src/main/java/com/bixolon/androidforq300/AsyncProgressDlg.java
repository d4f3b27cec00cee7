/*
 * Shows a spinner dialog with the given message before the background step runs, and closes it
 * when the task finishes or is cancelled. The dialog is built in onPreExecute on the UI thread, so
 * the context passed in must be able to host a dialog.
 */
package com.bixolon.androidforq300;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class AsyncProgressDlg extends AsyncTask<String, Integer, Boolean> {
	private Context mContext = null;
	private ProgressDialog mProgress;
	private String steMessage = "";
	
	public AsyncProgressDlg(Context context, String strMessage)
	{
		mContext = context;
		steMessage = strMessage;
	}
	
	protected void onPreExecute() 
	{
		//ProgressBar Style
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setTitle("");
		mProgress.setMessage(steMessage);
		mProgress.show();
		
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		//ProgressBar dismiss
		if(mProgress != null) {
			mProgress.dismiss();
			// Clearing the reference means a later call to onPostExecute or onCancelled skips the
			// dismiss.
			mProgress = null;
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		//ProgressBar dismiss
		if(mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

}
