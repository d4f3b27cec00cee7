/*
 * Reads the printer's Bluetooth name and MAC address over NFC, then opens a Bluetooth link to that
 * address so a sample receipt can be printed over it. onCreate swaps the shared connectivity
 * manager for an NFC one and starts bluetoothConnection, whose worker thread calls
 * getBluetoothInfo and, depending on the reply's last byte, setSppMode. All UI work goes through
 * mMainHandler message codes: 0 shows the name and MAC, 2 toasts, 3 and 4 show dialogs, 1 starts
 * the Bluetooth connect and 5 reports its outcome. The dialogs and NFC objects sit in static
 * Constants fields shared with other code. The caller gets result 102 after a connect attempt or a
 * back press, and 101 when the NFC exchange fails.
 */
package com.bixolon.androidforq300;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.androidforq300.connectivity.BluetoothManager;
import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.connectivity.NFCManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.BxlNFCPacket;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.utilities.Command;
import com.bixolon.androidforq300.utilities.Constants;
import com.bixolon.androidforq300.utilities.ProgressDlgForNfc;
import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;

import java.nio.ByteBuffer;

@SuppressLint("HandlerLeak")
public class AutoConnectionForBluetooth extends Activity implements OnClickListener {

	private String TAG = AutoConnectionForBluetooth.class.getName();
	private ServerHandler mServerHandler = null;
	private Handler mHandler = null;
	private DefinePrinter mDefinePrinter = null;
	private ConnectivityManager mConnectivityManager = null;
	BluetoothManager mBluetooth; 	
	
	private TextView textBtName;
	private TextView textMac;
	public String strBtName;
	public String strMac;
	private Button btnPrint;
	/**
	 * Last byte of the NFC info reply; bluetoothConnection compares it with the character '0'
	 * (0x30), not with the number zero.
	 */
	byte pairingMode = 0;
	/**
	 * Shared by getBluetoothInfo, setSppMode and setPinMode, each of which resets it to false
	 * first and then returns it.
	 */
	public boolean bResult = false;
	public boolean bWait = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nfc_auto_connection);

		mDefinePrinter = DefinePrinter.getInstance();

		mServerHandler = ServerHandler.getInstence();
		mServerHandler.setContext(this);

		mConnectivityManager = mServerHandler.getConnectivityManager();
		mHandler = ServerHandler.getInstence().getHandler();

		textBtName = (TextView) this.findViewById(R.id.editTextBTName);
		textMac = (TextView) this.findViewById(R.id.textMacValue);
		btnPrint = (Button) this.findViewById(R.id.btnPrint);
		btnPrint.setOnClickListener(this);

		// Any manager the shared handler already holds is stopped and dropped before an NFC
		// manager takes its place.
		if (mConnectivityManager != null) {
			mConnectivityManager.stop();
			mConnectivityManager = null;
		}

		Constants.mTagging = new NFCTagActivity(AutoConnectionForBluetooth.this);
		Constants.mNfc = new SIC431x(getApplicationContext());
		
		mServerHandler.setSICNfc(Constants.mNfc);

		mConnectivityManager = new NFCManager();
		mConnectivityManager.connect("NFC");
		// The state is set by hand because getBluetoothInfo and setSppMode send nothing unless the
		// manager reports STATE_CONNECTED.
		mConnectivityManager.setState(Constants.STATE_CONNECTED);
		mServerHandler.setConnectivityManager(mConnectivityManager);
		mConnectivityManager.setIntervalTime(3000);

		// The NFC exchange runs on a worker thread, so onCreate returns while the NFC dialog is
		// still up.
		bluetoothConnection();
	}

	@Override
	protected void onDestroy() {
		if (mBluetooth != null) {
			mBluetooth.stop();
			mBluetooth = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 102 marks a normal close, as opposed to 101, which bluetoothConnection sets when the NFC
		// exchange fails.
		setResult(102);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPrint:
			printSample();
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the UI thread, so every message runs there; worker threads post codes 0 to 5 here
	 * instead of touching views themselves.
	 */
	public final Handler mMainHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				textBtName.setText(strBtName);
				
				// Insert ':' between each pair of hex digits of the MAC address
				StringBuffer strTemp = new StringBuffer();
				// Two characters are copied per pass, and a colon is added unless the end has been
				// reached, at which point strMac is replaced by the formatted text. Example:
				// "001122AABBCC" becomes "00:11:22:AA:BB:CC".
				for (int nIdx = 0; nIdx != strMac.length();) {
					strTemp.append(strMac.charAt(nIdx++));
					strTemp.append(strMac.charAt(nIdx++));
					
					if(nIdx == strMac.length()) {
						strMac = strTemp.toString();
						break;
					}
					
					strTemp.append(":");
				}
				
				textMac.setText(strMac);
			} else if (msg.what == 1) {
				// A new manager is made for each message 1 and kept in mBluetooth, where
				// printSample and onDestroy use it.
				mBluetooth = new BluetoothManager();
				mBluetooth.connectViaNFC(strMac);
				final BluetoothManager bt = mBluetooth;
				
				// Polls up to 40 × 200 ms, about 8 seconds, on a worker thread; message 5 then
				// reports on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int nRetry = 40;
						while(nRetry-- > 0) {
							try {
								if ((bt.getState() == Constants.STATE_CONNECTED)) {
									break;
								}
								
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Message 5 is sent whether or not the link came up; the handler checks
						// the state itself.
						mMainHandler.obtainMessage(5, bt).sendToTarget();
					}
				}).start();
			} else if (msg.what == 5) {
				BluetoothManager bt = (BluetoothManager) msg.obj;
				if (bt.getState() == Constants.STATE_CONNECTED)
					Toast.makeText(AutoConnectionForBluetooth.this, "Connection successful", Toast.LENGTH_LONG).show();
				
				if (Constants.mProgressDialog != null){
					Constants.mProgressDialog.dismiss();
					Constants.mProgressDialog = null;
				}

				// 102 is set on success and on failure alike. On success the activity stays open
				// so the Print button can be used.
				setResult(102);

				if (!(bt.getState() == Constants.STATE_CONNECTED)) {
					Toast.makeText(AutoConnectionForBluetooth.this, "Fail Auto Connection",	Toast.LENGTH_LONG).show();
					finish();
				}
			} else if (msg.what == 2) {
				String strMsg = (String)msg.obj;
				Toast.makeText(AutoConnectionForBluetooth.this, strMsg, Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				// Not cancelable; only message 5 dismisses it.
				Constants.mProgressDialog = ProgressDialog.show(AutoConnectionForBluetooth.this, "", "B/T Connecting....");
				Constants.mProgressDialog.setCancelable(false);
			} else if (msg.what == 4) {
				Constants.mNfcProgress = new ProgressDlgForNfc(AutoConnectionForBluetooth.this);
				Constants.mNfcProgress.show();
			}
		}
	};

	/**
	 * Shows the NFC dialog, then on a worker thread reads the Bluetooth info and, if the last
	 * reply byte is '0', sends the SPP mode command. On success it posts 3 and then 1. Because the
	 * handler handles them in order, the connecting dialog is up before the connect poll starts.
	 */
	public void bluetoothConnection(){
		Constants.mNfcProgress = new ProgressDlgForNfc(AutoConnectionForBluetooth.this);
		Constants.mNfcProgress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {

				boolean bRet = getBluetoothInfo();

				if (bRet) {
					if (Constants.mNfcProgress != null) {
						// Blocks this thread, checking every 100 ms, for as long as the NFC dialog
						// stays showing.
						while (Constants.mNfcProgress.isShowing()) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						Constants.mNfcProgress = null;
					}

					if (pairingMode == '0') {
						// Message 4 puts up a fresh NFC dialog on the main thread while this
						// thread sends the SPP command straight away.
						mMainHandler.obtainMessage(4).sendToTarget();
	
						bRet = setSppMode();
					}
					
					if (Constants.mNfcProgress != null) {
						while (Constants.mNfcProgress.isShowing()) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						Constants.mNfcProgress = null;
					}
					
					if (bRet)
						mMainHandler.obtainMessage(3).sendToTarget();
				}
				
				if (bRet) {
					mMainHandler.obtainMessage(1).sendToTarget();
				} else {
					// Failure path: the shared handler gets a lost-connection message and a toast
					// bundle under the key "toast", and the activity closes with result 101.
					if(Constants.mNfcProgress != null){
						Constants.mNfcProgress.dismiss();
					}
					mHandler.obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();
	
					Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
					Bundle bundle = new Bundle();
					bundle.putString("toast", "Fail to B/T auto connect. disconnect NFC");
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					setResult(101);
					finish();
				}
				
				Constants.mNfcProgress = null;
				
			}
		}).start();
	}

	/**
	 * Sends the NB_0 command packet over NFC and parses the reply into strBtName and strMac. It
	 * returns true only if a reply arrived and was parsed without throwing. Any exception,
	 * including running past the reply's end before a carriage return is found, is caught and
	 * gives false. If the server handler reports no connection, message 2 asks the user to check
	 * the printer.
	 */
	public boolean getBluetoothInfo() {
		bResult = false;
		if (ServerHandler.getInstence().getIsConnected()) {
			if (mConnectivityManager != null ) {
				if  (mConnectivityManager.getState() == Constants.STATE_CONNECTED){
					try {
						// frameNumber is a shared static counter that each packet takes and then
						// advances.
						BxlNFCPacket nfcPacket = new BxlNFCPacket(true, Constants.frameNumber++,
								Command.NFC_NB_0, Command.NFC_NB_0.length);
						byte[] buf = nfcPacket.getFullPacket();
						
						byte[] recv = ServerHandler.getInstence().getConnectivityManager().sendRecv(buf, buf.length);
						
						if (recv != null) {
							// nIdx scans byte by byte, and nPos marks where the current field
							// starts. Example: for a reply beginning "AB\r", the CR sits at index
							// 2, nIdx becomes 3, the name copied is 3-1-0 = 2 bytes "AB", and nPos
							// moves to 3.
							int nIdx = 0;
							int nPos = 0;
							
							// Fields are CR-terminated: name, three skipped fields, then MAC
							while (true) {
								if (recv[nIdx++] == 0x0D) {
									byte[] temp = new byte[nIdx - 1 - nPos];
									System.arraycopy(recv, nPos, temp, 0, (nIdx - 1 - nPos));
									nPos += (nIdx - nPos);
									
									strBtName = new String(temp);
									break;
								}
							}
							
							while (true) {
								if (recv[nIdx++] == 0x0D) {
									nPos += (nIdx - nPos);
									break;
								}
							}
							
							while (true) {
								if (recv[nIdx++] == 0x0D) {
									nPos += (nIdx - nPos);
									break;
								}
							}
							
							while (true) {
								if (recv[nIdx++] == 0x0D) {
									nPos += (nIdx - nPos);
									break;
								}
							}
							
							while (true) {
								if (recv[nIdx++] == 0x0D) {
									byte[] temp = new byte[nIdx - 1 - nPos];
									System.arraycopy(recv, nPos, temp, 0,(nIdx - 1 - nPos));
									nPos += (nIdx - nPos);
									
									strMac = new String(temp);
									break;
								}
							}
							
							// Posted after both strings are set, so the handler reads complete
							// values; pairingMode is set just after.
							mMainHandler.obtainMessage(0).sendToTarget();
	
							// Taken from the final byte of the whole reply, not from any of the
							// CR-terminated fields.
							pairingMode = recv[recv.length - 1];
	
							bResult = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						bResult = false;
					}
				}
			}
		} else {
			mMainHandler.obtainMessage(2, "Check the printer connection.").sendToTarget();
		}
		return bResult;
	}

	/**
	 * Sends the SPP mode command and counts any non-null reply as success; the reply's contents
	 * are not inspected. It has the same connection checks as getBluetoothInfo, but exceptions
	 * from sendRecv are not caught here.
	 */
	public boolean setSppMode() {
		bResult = false;
		if (ServerHandler.getInstence().getIsConnected()) {
			if (mConnectivityManager != null) {
				if (mConnectivityManager.getState() == Constants.STATE_CONNECTED) {
					BxlNFCPacket nfcPacket = new BxlNFCPacket(true, Constants.frameNumber++,
							Command.NFC_SPP_MODE, Command.NFC_SPP_MODE.length);
					byte[] buf = nfcPacket.getFullPacket();

					byte[] recv = ServerHandler.getInstence().getConnectivityManager().sendRecv(buf, buf.length);
					if(recv != null) {
						bResult = true;
					}
				}
			}
		} else {
			mMainHandler.obtainMessage(2, "Check the printer connection.").sendToTarget();
		}
		return bResult;
	}
	
	/**
	 * Works like setSppMode, but sends the PIN mode command instead.
	 */
	public boolean setPinMode() {
		bResult = false;
		if(ServerHandler.getInstence().getIsConnected()) {
			if (mConnectivityManager != null) {
				if (mConnectivityManager.getState() == Constants.STATE_CONNECTED){
					BxlNFCPacket nfcPacket = new BxlNFCPacket(true, Constants.frameNumber++, Command.NFC_PIN_MODE, Command.NFC_PIN_MODE.length);
					byte[] buf = nfcPacket.getFullPacket();
					
					byte[] recv = ServerHandler.getInstence().getConnectivityManager().sendRecv(buf, buf.length);
					if(recv != null){
						bResult = true;
					}
				}
			}
		} else {
			mMainHandler.obtainMessage(2, "Check the printer connection.").sendToTarget();
		}
		return bResult;
	}
	
	/**
	 * Builds a sample receipt from printer command bytes and text and writes it over Bluetooth. It
	 * does nothing unless mBluetooth exists and reports STATE_CONNECTED.
	 */
	public void printSample(){
		if(mBluetooth != null && mBluetooth.getState() == Constants.STATE_CONNECTED){
			
			// The whole receipt must fit in 2048 bytes; a put past that limit throws
			// BufferOverflowException.
			ByteBuffer printBuf = ByteBuffer.allocate(2048);
			byte[] alignmentLeft = {0x1B, 'a', 0};
			byte[] alignmentCenter = {0x1B, 'a', 1};
			byte[] alignmentRight = {0x1B, 'a', 2};
			byte[] textBold = {0x1B, '!', 0x08};
			byte[] textBoldValue = {0x1B, '!', 0x08};
			byte[] textBoldNone = {0x1B, '!', 0x00};
			byte[] textSize_0 = {0x1D, '!', 0x00}; // Normal
			byte[] textSize_2 = {0x1D, '!', 0x43};
			byte[] textSize_1 = {0x1D, '!', 0x11}; // Magnifying the width and height by 2X
			
			String strTitle = "ACME\n";
			String strLine = "------------------------------------------------\n";
			
			printBuf.put(alignmentCenter);
			printBuf.put(textBold);
			printBuf.put(textSize_2);
			// getBytes uses the platform's default charset for every text line.
			printBuf.put(strTitle.getBytes());
			printBuf.put(textSize_0);
			printBuf.put(textBoldNone);
			printBuf.put("Sample Town\n".getBytes());
			printBuf.put(strLine.getBytes());
			printBuf.put(alignmentCenter);
			printBuf.put(textSize_1);
			printBuf.put("Experience ACME\n".getBytes());
			printBuf.put(textSize_0);
			printBuf.put("Visit www.acme.example and\ntell us about your experience\n".getBytes());
			printBuf.put(strLine.getBytes());
			printBuf.put(textBold);
			printBuf.put("20APR'16 14:20\n\n".getBytes());
			printBuf.put(textBoldNone);
			printBuf.put(alignmentLeft);
			printBuf.put("Cosmetics                          34.00\n".getBytes());
			printBuf.put("Perfume                            56.00\n".getBytes());
			printBuf.put("Bag                               140.00\n".getBytes());
			printBuf.put("Wallet                            200.00\n".getBytes());
			printBuf.put("Whiskey                            30.00\n".getBytes());
			printBuf.put("Watch                             160.00\n".getBytes());
			printBuf.put("Speaker                            35.00\n".getBytes());
			printBuf.put("Shoes                              50.00\n".getBytes());
			printBuf.put("Golf                              280.00\n".getBytes());
			printBuf.put("Accessory                          85.00\n".getBytes());
			printBuf.put("Ring                              130.00\n".getBytes());
			printBuf.put("Earring                            90.00\n".getBytes());
			printBuf.put("\nSUB TOTAL                       1,290.00\n".getBytes());
			printBuf.put("TOTAL TAX                             00\n".getBytes());
			printBuf.put(textBold);
			printBuf.put(textSize_1);
			printBuf.put("TOTAL    1,290.00\n".getBytes());
			printBuf.put(textBoldNone);
			printBuf.put(textSize_0);
			printBuf.put(strLine.getBytes());
			printBuf.put(alignmentLeft);
			printBuf.put("\nPAID BY\n".getBytes());
			printBuf.put("  ACCOUNT#           xxxxxxxxxxxx1234\n".getBytes());
			printBuf.put("  APPROVAL#                    500500\n".getBytes());
			printBuf.put("  TRANSACTION#                    678\n\n".getBytes());
			printBuf.put("I AGREE TO COMPLY WITH\nTHE CARDHOLDER AGREEMENT\n".getBytes());
			printBuf.put(strLine.getBytes());

			// Sixteen blank lines go out before the closing three-byte command.
			printBuf.put("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n".getBytes());
			printBuf.put(new byte[]{29, 'V', 48});
			
			// Only the bytes written so far, up to position(), are copied, so the unused rest of
			// the buffer is not sent.
			byte[] sendBuf = new byte[printBuf.position()];
			System.arraycopy(printBuf.array(), 0, sendBuf, 0, printBuf.position());
			
			mBluetooth.write(sendBuf);
		}
	}
}
