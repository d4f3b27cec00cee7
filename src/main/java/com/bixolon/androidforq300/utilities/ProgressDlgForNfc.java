/*
 * Shows NFC transfer progress in a dialog. Each constructor starts a background thread that polls
 * the shared ConnectivityManager every 300 ms, first for bytes written (mapped to 0–50%) and then
 * for bytes read (mapped to 50–100%). It posts text updates through mMainHandler and sets the bar
 * directly. When the read finishes, handler message 1 beeps and closes the dialog; a stall or a
 * missing total closes it silently.
 */
package com.bixolon.androidforq300.utilities;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bixolon.androidforq300.R;
import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.handler.ServerHandler;

public class ProgressDlgForNfc extends Dialog {

	private TextView viewProgress;
	private ProgressBar progressBar;

	/**
	 * The default of -1 (first constructor) uses the branch that reads the total from the
	 * connectivity manager; only type 0 waits for setWriteSize.
	 */
	private int mProgressType = -1;
	/**
	 * -1 means not yet set; for type 0 the poller sleeps until setWriteSize replaces it, with no
	 * timeout.
	 */
	private int mTotalWrite = -1;

	private Context mContext = null;
	private ConnectivityManager mConnectivityManager = null;
	private SoundPool soundPool;
	private int beep;

	/**
	 * what 0 writes arg1 as the percentage text, what 1 beeps and dismisses, and any other value
	 * is ignored.
	 */
	public final Handler mMainHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String strMsg = "Waiting..(" + msg.arg1 + "% / 100%)";
				viewProgress.setText(strMsg);
			} else if (msg.what == 1) {
				try {
					soundPool.play(beep, 1, 1, 0, 0, 1); // beep sound
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public ProgressDlgForNfc(Context context) {
		super(context);
		setContentView(R.layout.dialog_progress);
		setTitle("NFC Utility");
		setCanceledOnTouchOutside(false);
		// Only this untyped dialog can be cancelled with the back key; the typed one sets
		// cancelable to false.
		setCancelable(true);

		mContext = context;
		mConnectivityManager = ServerHandler.getInstence()
				.getConnectivityManager();

		viewProgress = (TextView) findViewById(R.id.textViewWriteProgress);
		progressBar = (ProgressBar) findViewById(R.id.progressbarWrite);
		progressBar.setMax(100);

		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beep = soundPool.load(mContext, R.raw.beep4, 1);

		(new Thread(new Runnable() {
			public void run() {
				// Polling runs off the UI thread because updateProgress sleeps between checks.
				updateProgress();
			}
		})).start();
	}

	public ProgressDlgForNfc(Context context, int nProgressType) {
		super(context);
		setContentView(R.layout.dialog_progress);
		setTitle("NFC Utility");
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		mContext = context;
		mConnectivityManager = ServerHandler.getInstence()
				.getConnectivityManager();

		viewProgress = (TextView) findViewById(R.id.textViewWriteProgress);
		progressBar = (ProgressBar) findViewById(R.id.progressbarWrite);
		progressBar.setMax(100);

		mProgressType = nProgressType;
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beep = soundPool.load(mContext, R.raw.beep4, 1);

		(new Thread(new Runnable() {
			public void run() {
				updateProgress();
			}
		})).start();
	}

	public void setWriteSize(int size) {
		mTotalWrite = size;
	}

	public void updateProgress() {
		try {
			double nTotalRead = -1, nRead, nWrite, nTemp = -1, nTotalWrite = -1;
			int nRetry = 50;

			if (mProgressType == 0) {
				while (mTotalWrite == -1) {
					Thread.sleep(300);
				}

				nTotalWrite = mTotalWrite;
				nRetry = 0;
				nWrite = 0;

				while (true) {
					// Type 0 adds each getWriteSize result to nWrite, treating it as a delta; the
					// other branch uses it as a running total.
					nWrite += mConnectivityManager.getWriteSize();
					if (nTemp != nWrite) {
						// Example: 600 of 1200 bytes written gives (600 / 1200) * 50 = 25%.
						int nPercent = (int) ((nWrite / nTotalWrite) * 50);
						mMainHandler.obtainMessage(0, nPercent,
								(int) nTotalWrite).sendToTarget();
						progressBar.setProgress(nPercent);
						nTemp = nWrite;
						nRetry = 0;
					} else {
						nRetry++;
					}
					if (nWrite >= nTotalWrite) {
						break;
					}
					// nRetry resets on every change, so 50 unchanged polls of 300 ms (about 15 s
					// of no progress) close the dialog without the beep.
					if (nRetry == 50) {
						this.dismiss();
						return;
					}
					Thread.sleep(300);
				}
			} else {
				// Allows up to 50 tries, about 15 s, for a nonzero write total.
				while (nRetry-- > 0) {
					nTotalWrite = mConnectivityManager.getTotalWriteSize();
					if (nTotalWrite != 0) {
						progressBar.setProgress(0);
						break;
					}
					Thread.sleep(300);
				}

				if (nTotalWrite == 0) {
					this.dismiss();
					return;
				}

				nRetry = 0;
				while (true) {
					nWrite = mConnectivityManager.getWriteSize();
					if (nTemp != nWrite) {
						int nPercent = (int) ((nWrite / nTotalWrite) * 50);
						mMainHandler.obtainMessage(0, nPercent,
								(int) nTotalWrite).sendToTarget();
						progressBar.setProgress(nPercent);
						nTemp = nWrite;
						nRetry = 0;
					} else {
						nRetry++;
					}
					if (nWrite >= nTotalWrite) {
						break;
					}
					if (nRetry == 50) {
						this.dismiss();
						return;
					}
					Thread.sleep(300);
				}
			}

			nRetry = 50;
			while (nRetry-- > 0) {
				// -1 means the read total is still unknown; 0 is accepted and handled below as
				// nothing to read.
				nTotalRead = mConnectivityManager.getTotalReadingSize();
				if (nTotalRead != -1) {
					break;
				}
				Thread.sleep(300);
			}

			if (nTotalRead == -1) {
				this.dismiss();
				return;
			}

			nTemp = -1;
			nRetry = 0;
			while (true) {
				// A zero read total jumps straight to 100%, so the division below never runs on
				// zero.
				if (nTotalRead == 0) {
					mMainHandler.obtainMessage(0, 100, (int) nTotalRead)
							.sendToTarget();
					progressBar.setProgress(100);
					break;
				} else {
					nRead = mConnectivityManager.getReadingSize();
				}

				if (nTemp != nRead) {
					// Example: 300 of 1200 bytes read gives 50 + (300 / 1200) * 50 = 62%.
					int nPercent = (int) (50 + ((nRead / nTotalRead) * 50));
					mMainHandler.obtainMessage(0, nPercent, (int) nTotalRead)
							.sendToTarget();
					progressBar.setProgress(nPercent);
					nTemp = nRead;
					nRetry = 0;
				} else {
					nRetry++;
				}
				if (nRead >= nTotalRead) {
					Thread.sleep(300);
					break;
				}
				if (nRetry == 50) {
					this.dismiss();
					return;
				}
				Thread.sleep(300);
			}
			Thread.sleep(300);
			mMainHandler.obtainMessage(1).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
