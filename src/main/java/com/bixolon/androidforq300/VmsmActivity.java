/*
 * Shows and edits a POS printer's settings as a seven-row list. It reads and writes them either
 * over a stream connection or through an NFC tag. In NFC mode, setInstance swaps in an NFCManager.
 * The Get and Set buttons record an action in mIndex and show the tagging dialog, and onNewIntent
 * runs that action once a tag is read. The NFC read stores the raw reply in vmsmPacket, which
 * setListDetailForNFC decodes into row texts. The NFC write re-encodes the row texts into the same
 * bytes and sends them back. Worker threads update the screen only through mMainHandler, and state
 * is shared through the ServerHandler singleton and static fields of Constants.
 */
package com.bixolon.androidforq300;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.connectivity.NFCManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.BxlNFCPacket;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.printer.Printer;
import com.bixolon.androidforq300.utilities.Command;
import com.bixolon.androidforq300.utilities.Constants;
import com.bixolon.androidforq300.utilities.ProgressDlgForNfc;
import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;
import com.welsaza.library.utils.Tools;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VmsmActivity extends Activity implements View.OnClickListener, View.OnKeyListener{
	private String TAG = "VmsmActivity";
	/**
	 * Gates the debug logging in saveMSWInfo and returnActivity; while false those Log calls never
	 * run.
	 */
	private boolean D = false;
	
	private Button buttonGetStatus, buttonSetStatus;

	private TextView textviewModelName;
	
	private ConnectivityManager mConnectivityManager;
	/**
	 * Printer object taken from ServerHandler; the stream-path setters compare its last read
	 * setting bytes against its command constants.
	 */
	private Printer mPrinter;		
	
	private ListView listviewPos, listviewMobile;

	/**
	 * mModelType picks the list in enableListView and changeListDetail, mModelSeries picks the
	 * start and save commands, and mCodepage is shown as the BIG5 font label.
	 */
	private String mModelName, mModelType, mModelSeries, mCodepage;		
	
	private ListAndDetailAdapter mlistAndDetailAdapter;

	/**
	 * Unsigned first byte of the entrance-time reply, shown in the power-save row text.
	 */
	private int mEnteraceTime;
	private boolean mPowerSavingMode;
			
	/**
	 * listPos backs the adapter, and every setter addresses rows by index: 0 code page, 1
	 * double-byte font, 2 font size, 3 speed, 4 density, 5 power save, 6 paper save. listMobile is
	 * only assigned in changeListDetail.
	 */
	private ArrayList<ListAndDeatil> listPos = null, listMobile = null;		
	
	/**
	 * Holds the dialog fragment most recently opened by a row click; restart uses its own local
	 * instead.
	 */
	private DialogFragment newFragment;
 	private String tag="RestartDialog";
 	
 	/**
 	 * Shared handler from ServerHandler; it receives the MESSAGE_* codes and runs the 30-second
 	 * watchdogs posted by onClick.
 	 */
 	private Handler mHandler;
 	private Context mContext;		
				
 	/**
 	 * Raw setting bytes from the last NFC read. getVmsmForNFC fills it, getVmsmSettingValue
 	 * rewrites bits in place, and setVmsmForNFC sends it, so a write needs a read first.
 	 */
 	byte vmsmPacket[] = null;
 	
 	private ServerHandler mServerHandler;
 	
 	/**
 	 * Chooses what onNewIntent does after a tag is found: 0 runs the read, 1 runs the write, and
 	 * -1 runs neither.
 	 */
 	private int mIndex = -1;//get - 0, set - 1
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vmsm);
		buttonGetStatus = (Button)findViewById(R.id.button_get);
		buttonGetStatus.setOnClickListener(this);
		buttonSetStatus = (Button)findViewById(R.id.button_set);
		buttonSetStatus.setOnClickListener(this);
		// Set stays disabled until a read succeeds and enableButtons turns it on.
		buttonSetStatus.setEnabled(false);
		
		mModelType = DefinePrinter.getInstance().getPrinterModelType();
		mModelName = DefinePrinter.getInstance().getPrinterModel();	
		mModelSeries = DefinePrinter.getInstance().getPrinterModelSeries();
		mCodepage = DefinePrinter.getInstance().getPrinterCodePage();
		
		mServerHandler = ServerHandler.getInstence();
		
		// Must run before the list is built so that, in NFC mode, the NFCManager and the tagging
		// dialog exist before any button can be pressed.
		setInstance();
						
		textviewModelName = (TextView)findViewById(R.id.textView_model);
		textviewModelName.setText(mModelName);	
				
		// Assigns listviewPos and listviewMobile, so it must come before enableListView, which
		// dereferences them.
		listviewForModel(mModelType);
		enableListView(mModelType, false);				
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		

		// Stops the shared connection and clears it from ServerHandler, so no later reader of
		// ServerHandler gets a stopped manager.
		if(mServerHandler.getConnectivityManager() != null){
			mServerHandler.getConnectivityManager().stop();
			mServerHandler.setConnectivityManager(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
		// Forwards the lifecycle to the NFC reader; the null check skips this when no reader is
		// registered with ServerHandler.
		if(mServerHandler.getSICNfc() != null){
			mServerHandler.getSICNfc().onResume(this);		
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mServerHandler.getSICNfc() != null){
			mServerHandler.getSICNfc().onPause(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A tag is handled only while the tagging dialog is showing. A failed tag read leaves the
		// dialog up and asks the user to touch again.
		if(Constants.mTagging != null){
			if(Constants.mTagging.isShow()){
				if(mServerHandler.getSICNfc().onNewIntent(this, intent)){
					Constants.mTagging.foundTag();
					
					// Dispatches on the action the last button press stored.
					if(mIndex == 0){
						getVmsmForNFC();
					}else if(mIndex == 1){
						setVmsmForNFC();
					}
				}else
					Tools.showToast(this, "Try retouch tag again.");	
			}
		}
	}
		
	/**
	 * Any type string containing "POS" selects listviewPos. Both fields point at the same view, so
	 * either branch acts on the one list.
	 */
	private void enableListView(String modeltype, boolean enabled){
		if(modeltype.indexOf("POS")>=0){			
			listviewPos.setEnabled(enabled);			
		}else{			
			listviewMobile.setEnabled(enabled);			
		}
	}
	
	/**
	 * Pulls the shared handler, connection and printer from ServerHandler, and registers this
	 * activity as its context and fragment manager.
	 */
	private void setInstance(){
		mHandler = ServerHandler.getInstence().getHandler();
		mConnectivityManager = ServerHandler.getInstence().getConnectivityManager();
		mPrinter = ServerHandler.getInstence().getPrinterObject();
		mServerHandler.setContext(this);
		mServerHandler.setFragmentManager(getFragmentManager());
		mContext = ServerHandler.getInstence().getContext();
		
		int nIfType = DefinePrinter.getInstance().getInterfaceType();
		//if NFC
		if(nIfType != Constants.IF_TYPE_NONE && nIfType >= Constants.IF_TYPE_NFC){				
			if(mConnectivityManager != null){
				mConnectivityManager.stop();
				mConnectivityManager = null;
			}			
			
			// Both objects are stored in static fields of Constants, where onNewIntent and the
			// button handlers find them.
			Constants.mTagging = new NFCTagActivity(this);			
			Constants.mNfc = new SIC431x(getApplicationContext());
			Constants.mNfc.requestTag();
						
			mServerHandler.setSICNfc(Constants.mNfc);
											
			mConnectivityManager = new NFCManager();
			mConnectivityManager.connect("NFC");
			// The manager is marked connected right away, so the STATE_CONNECTED checks in onClick
			// pass without a link being opened.
			mConnectivityManager.setState(Constants.STATE_CONNECTED);		
			mServerHandler.setConnectivityManager(mConnectivityManager);
			
			mConnectivityManager.setIntervalTime(3000);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.vmsm, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Both buttons act only when the shared connection reports STATE_CONNECTED; for Get, any
		// other state does nothing.
		switch(v.getId()){
		case R.id.button_get:
			if(mConnectivityManager.getState() == Constants.STATE_CONNECTED){
				int nIfType = DefinePrinter.getInstance().getInterfaceType();
				// In NFC mode nothing is sent here; the read starts in onNewIntent after a tag is
				// touched.
				if(nIfType != Constants.IF_TYPE_NONE && nIfType >= Constants.IF_TYPE_NFC){				
					mIndex = 0;//get - 0
					Constants.mTagging.show();				
				}else{
					// No progress dialog is shown for USB. Otherwise the dialog can only be closed
					// with Back, and its key listener returns true, so it consumes every key.
					if(!Constants.selectUSBInterface){
						Constants.mProgressDialog = ProgressDialog.show(this, "", "Loading...");
						Constants.mProgressDialog.setCancelable(false);
						Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				            @Override
				            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				            	if(keyCode == KeyEvent.KEYCODE_BACK && Constants.mProgressDialog != null){
				            		Constants.mProgressDialog.dismiss();	
				            		Constants.mProgressDialog = null;
				            	}
				                return true;
				            }
				        });
					}							
					
					// Raised before the request is written; the watchdog below reports a lost
					// connection if the flag is still set 30 s later, so the reply handling must
					// clear it.
					Constants.readMSWInfo = true;
					
					//read MSW and listview set
					mConnectivityManager.write(mPrinter.getPosReadCmd());
					// The 30*1000 delay is in milliseconds, so the check runs 30 seconds after the
					// request is sent.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(Constants.readMSWInfo){
								mHandler.obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();
							}
						}
					}, 30*1000);				
				}
				
			}
			break;
		case R.id.button_set:
			if(mConnectivityManager.getState() == Constants.STATE_CONNECTED){
				int nIfType = DefinePrinter.getInstance().getInterfaceType();
				if(nIfType != Constants.IF_TYPE_NONE && nIfType >= Constants.IF_TYPE_NFC){				
					mIndex = 1;
					Constants.mTagging.show();				
				}else{								
					Constants.mProgressDialog = ProgressDialog.show(this, "", "Waiting...");
					Constants.mProgressDialog.setCancelable(false);
					Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			            @Override
			            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			            	if(keyCode == KeyEvent.KEYCODE_BACK && Constants.mProgressDialog != null){
			            		Constants.mProgressDialog.dismiss();	
			            		Constants.mProgressDialog = null;
			            	}
			                return true;
			            }
			        });
					
					// Same pattern as Get: the flag must be cleared before the 30-second check, or
					// the list is locked again and a lost connection is reported.
					Constants.saveMSWInfo = true;
					// The DOT series and the SPP-R200 model send the same start command; every
					// other model sends PRINTER_WRITE_DATA_IN.
					if(mModelSeries.equals("DOT")) {
						mConnectivityManager.write(Command.DOT_START_USER_SETTING_COMMAND);
					}else if(mModelName.equals("SPP-R200")){
						mConnectivityManager.write(Command.DOT_START_USER_SETTING_COMMAND);
					}else {
						mConnectivityManager.write(Command.PRINTER_WRITE_DATA_IN);
					}							
					
					//listview set, when dialog don't show up in 30sec
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(Constants.saveMSWInfo){
								enableListView(mModelType, false);	
								mHandler.obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();
							}
						}
					}, 30*1000);						
				}				
				
			}else{
				// When not connected in NFC mode, the activity marks setVMSMviaNFC and closes
				// rather than showing the toast.
				if(DefinePrinter.getInstance().getInterfaceType() >= Constants.IF_TYPE_NFC){
					Constants.setVMSMviaNFC = true;
					finish();
				}else					
					Toast.makeText(mContext, "Check the connection status.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * Runs on the UI thread to show the NFC progress dialog, then does the blocking exchange on a
	 * new thread.
	 */
	public void getVmsmForNFC() {
		//progress dialog
		Constants.mNfcProgress = new ProgressDlgForNfc(this);		
		Constants.mNfcProgress.show();
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				boolean nRet = true;
				vmsmPacket = null;
				
				// The static frameNumber is post-incremented, so each packet built here or in
				// setVmsmForNFC takes the next number.
				BxlNFCPacket packet = new BxlNFCPacket(true, Constants.frameNumber++, (Command.NFC_NV_0), Command.NFC_NV_0.length);
				byte[] buf = packet.getFullPacket();				
				
				// sendRecv blocks until a reply arrives; null is treated as failure.
				vmsmPacket = ServerHandler.getInstence().getConnectivityManager().sendRecv(buf, buf.length);
				
				if(vmsmPacket != null){
					if (Constants.mNfcProgress != null) {
						// Polls every 100 ms and only moves on once the progress dialog has been
						// dismissed, so the rows are filled after it closes.
						while(Constants.mNfcProgress.isShowing()){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}					
						Constants.mNfcProgress = null;
					}				
					
					// The decode reads indices 0, 1, 3, 4 and 9, so the reply must be at least ten
					// bytes long.
					setListDetailForNFC(vmsmPacket);								
				}
				else{						
					if (Constants.mNfcProgress != null) {
						Constants.mNfcProgress.dismiss();
						Constants.mNfcProgress = null;
					}	
					// On failure the connection is reported lost, a toast request is queued under
					// the key "toast", and the activity finishes with result 101.
					mHandler.obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();

					Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
					Bundle bundle = new Bundle();
					bundle.putString("toast","Fail to read. disconnect NFC");
					msg.setData(bundle);
					mHandler.sendMessage(msg);	
					nRet = false;
				}
				if(!nRet){
					setResult(101);
					finish();
				}
			}
		}).start();	
	}
		
	/**
	 * Created during construction on the main thread, so its messages run there; worker threads
	 * use it for every view change. what codes: 0 refreshes the adapter, 1 runs enableButtons, 2
	 * shows the NFC progress dialog, and 3 toasts the String in obj.
	 */
	public final Handler mMainHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				mlistAndDetailAdapter.notifyDataSetChanged();
			}else if(msg.what == 1){
				enableButtons();				
			}else if(msg.what == 2){				
				//progress dialog
				Constants.mNfcProgress = new ProgressDlgForNfc(VmsmActivity.this);		
				Constants.mNfcProgress.show();				
			}else if(msg.what == 3){				
				String strMsg = (String)msg.obj;
				Toast.makeText(VmsmActivity.this, strMsg, Toast.LENGTH_LONG).show();
			}			
		}
	};
	
	/**
	 * Shows the progress dialog through a queued message, then sends on a worker thread. Success
	 * or failure, it ends by reporting the connection lost and finishing with result 102.
	 */
	public void setVmsmForNFC() {		
		mMainHandler.obtainMessage(2).sendToTarget();
		new Thread(new Runnable(){
			@Override
			public void run() {
				// With no earlier read, nothing is sent, but the activity still closes with result
				// 102.
				if(vmsmPacket != null){					
					getVmsmSettingValue();	
					
					// Sized exactly to the NFC_NV_1 prefix plus the packet, so after both puts
					// position() equals the capacity and array() holds nothing else.
					ByteBuffer tempBuffer = ByteBuffer.allocate(Command.NFC_NV_1.length + vmsmPacket.length);
					tempBuffer.put(Command.NFC_NV_1);
					tempBuffer.put(vmsmPacket);
										
					BxlNFCPacket packet = new BxlNFCPacket(true, Constants.frameNumber++, tempBuffer.array(), tempBuffer.position());
					byte[] buf = packet.getFullPacket();				
					
					String strMsg = "";
					byte[] recv = ServerHandler.getInstence().getConnectivityManager().sendRecv(buf, buf.length);
					if(recv != null){
						if (Constants.mNfcProgress != null) {
							while(Constants.mNfcProgress.isShowing()){
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}					
							Constants.mNfcProgress = null;
						}
						// The success text is passed as obj with code 3, so the toast runs on the
						// UI thread.
						strMsg = "Success, results will be printed a few seconds later.";
					}else{
						if (Constants.mNfcProgress != null) {
							Constants.mNfcProgress.dismiss();
							Constants.mNfcProgress = null;
						}						
						strMsg = "[NFC] Fail to VMSM setting.";
					}	
					
					// Reached on both outcomes, so the user always sees either the success or the
					// failure toast.
					mMainHandler.obtainMessage(3, strMsg).sendToTarget();
					
				}
				
				mHandler.obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();
				
				setResult(102);
				finish();
			}
		}).start();	
	
	}
	
	public void getVmsmSettingValue(){
		// write the selected list values back into the VMSM packet bits
		if(vmsmPacket != null){
			// Byte 1 keeps bits 0 and 1 (bit 0 is the double-byte flag) and bits 2 to 7 take the
			// code page. For example, 0x05 with "PC850" becomes 0x01 | 0x10 = 0x11. Rows 1 and 5
			// are never written back, so byte 9 and the power-save state keep the values that were
			// read.
			String strValue = listPos.get(0).getdetail();
			vmsmPacket[1] = (byte)(vmsmPacket[1]&0x03);
			switch(strValue){
			// These case labels must match the strings written by setPosListDetailCodepageForNFC
			// and by the code page dialogs. Other text falls through and leaves the cleared field.
			case "WPC1250":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x24);
				break;
			case "WPC1251":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x88);
				break;
			case "WPC1252":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x30);
				break;
			case "WPC1253":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x68);
				break;
			case "WPC1254":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x70);
				break;
			case "WPC1255":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0xB0);
				break;
			case "WPC1256":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0xE8);
				break;
			case "WPC1257":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x78);
				break;
			case "WPC1258":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0xF0);
				break;
			case "THAI11":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0xB8);
				break;
			case "THAI14":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0xA0);
				break;
			case "THAI16":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0xE0);
				break;
			case "THAI18":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0xC0);
				break;
			case "THAI42":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x60);
				break;
			case "FARSI":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x80);
				break;
			case "Khmer":
			case "KHMER":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0xF8);
				break;
			case "PC437":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x00);
				break;
			case "PC737":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x90);
				break;
			case "PC775":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x98);
				break;
			case "PC850":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x10);
				break;
			case "PC852":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x40);
				break;
			case "PC855":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0xC8);
				break;
			case "PC857":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0xD0);
				break;
			case "PC858":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x48);
				break;
			case "PC860":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x18);
				break;
			case "PC862":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x50);
				break;
			case "PC863":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x20);
				break;
			case "PC864":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x58);
				break;
			case "PC865":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x28);
				break;
			case "PC866":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x38);
				break;
			case "PC928":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0xD8);
				break;
			case "TCVN-3(1)":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x3C);
				break;
			case "TCVN-3(2)":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x44);
				break;
			case "KATAKANA":
				vmsmPacket[1] = (byte)(vmsmPacket[1]|0x08);
				break;
			}
			
			
			// Bits 2 and 3 of byte 3 hold the font: 0x00 A, 0x04 B, 0x08 C. For example, 0x0D with
			// "Font C(9x24)" becomes 0x01 | 0x08 = 0x09.
			strValue = listPos.get(2).getdetail();
			vmsmPacket[3] = (byte)(vmsmPacket[3]&0xF3);
			switch(strValue){
			case "Font B(9x17)":
				vmsmPacket[3] = (byte)(vmsmPacket[3]|0x04);
				break;
			case "Font A(12x24)":
				vmsmPacket[3] = (byte)(vmsmPacket[3]|0x00);
				break;
			case "Font C(9x24)":
				vmsmPacket[3] = (byte)(vmsmPacket[3]|0x08);
				break;
			}
			
			// The low nibble of byte 0 holds the speed, from 0 for speed 4 up to 3 for speed 1;
			// the high nibble is left alone.
			strValue = listPos.get(3).getdetail();
			vmsmPacket[0] = (byte)(vmsmPacket[0]&0xF0);
			switch(strValue){
			case "Print Speed 3(200 mm/s)":
				vmsmPacket[0] = (byte)(vmsmPacket[0]|0x01);
				break;
			case "Print Speed 1(150 mm/s)":
				vmsmPacket[0] = (byte)(vmsmPacket[0]|0x03);
				break;
			case "Print Speed 4(220 mm/s)":
				vmsmPacket[0] = (byte)(vmsmPacket[0]|0x00);
				break;
			case "Print Speed 2(170 mm/s)":
				vmsmPacket[0] = (byte)(vmsmPacket[0]|0x02);
				break;
			}
			
			// The high nibble of byte 0 is cleared and the density goes in bits 5 and 6. For
			// example, 0x21 (speed 3, density 3) with "Print Density 1 (Light)" becomes 0x01 |
			// 0x60 = 0x61. Bit 4 is zeroed too, though the read mask 0xE0 does not cover it.
			strValue = listPos.get(4).getdetail();
			vmsmPacket[0] = (byte)(vmsmPacket[0]&0x0F);
			switch(strValue){
			case "Print Density 2":
				vmsmPacket[0] = (byte)(vmsmPacket[0]|0x40);
				break;
			case "Print Density 3":
				vmsmPacket[0] = (byte)(vmsmPacket[0]|0x20);
				break;
			case "Print Density 4 (Dark)":
				vmsmPacket[0] = (byte)(vmsmPacket[0]|0x00);
				break;
			case "Print Density 1 (Light)":
				vmsmPacket[0] = (byte)(vmsmPacket[0]|0x60);
				break;
			}
			
			// Bits 2 and 3 of byte 4 hold the paper-save level, 0 to 3. Both level-3 labels map to
			// 0x0C, because the NFC read writes the longer one.
			strValue = listPos.get(6).getdetail();
			vmsmPacket[4] = (byte)(vmsmPacket[4]&0xF3);
			switch(strValue){
			case "Paper Save Mode Disable":
				vmsmPacket[4] = (byte)(vmsmPacket[4]|0x00);
				break;
			case "Paper Save Mode Level 1":
				vmsmPacket[4] = (byte)(vmsmPacket[4]|0x04);
				break;
			case "Paper Save Mode Level 2":
				vmsmPacket[4] = (byte)(vmsmPacket[4]|0x08);
				break;
			case "Paper Save Mode Level 3(only English font)":
			case "Paper Save Mode Level 3":
				vmsmPacket[4] = (byte)(vmsmPacket[4]|0x0C);
				break;
			}
		}
	}
	
 	/**
 	 * Touches views, so it must run on the UI thread; the NFC path reaches it through mMainHandler
 	 * code 1. It locks Get and unlocks Set and the list after a read.
 	 */
 	public void enableButtons(){
 		buttonGetStatus.setEnabled(false);
 		buttonSetStatus.setEnabled(true);
 		
 		enableListView(mModelType, true);
 	}
 		
	/**
	 * The series decides which save routine fills the printer's buffer and which getter returns
	 * the bytes to write. The two calls in each branch must run in this order.
	 */
	public void saveMSWInfo(){
		if(D){
			Log.d(TAG, "saveMSWInfo");
			Log.d(TAG, "mModelType : " + mModelType);
			Log.d(TAG, "mModelSeries : " + mModelSeries);
		}
		
		byte[] saveAllData = null;

		if(mModelSeries.equals("RX_TYPE1")){
			mPrinter.savePosMSWInfo_RX_TYPE1();//RX type1 MSW 관련 명령 저장
			saveAllData = mPrinter.getSavePosMSWInfo_RX_TYPE1();
		}else if(mModelSeries.equals("RX_TYPE2")){
			mPrinter.savePosMSWInfo_RX_TYPE2();//RX type2 MSW 관련 명령 저장
			saveAllData = mPrinter.getSavePosMSWInfo_RX_TYPE2();
		}else if(mModelSeries.equals("RX_TYPE3")){
			mPrinter.savePosMSWInfo_RX_TYPE3();//RX type3 MSW 관련 명령 저장
			saveAllData = mPrinter.getSavePosMSWInfo_RX_TYPE3();
		}else if(mModelSeries.equals("RX_TYPE4")){
			mPrinter.savePosMSWInfo_RX_TYPE4();//RX type4 MSW 관련 명령 저장
			saveAllData = mPrinter.getSavePosMSWInfo_RX_TYPE4();
		}
				
		//check NEC font download
		if((mModelSeries.equals("NEC"))&&Constants.selectUSBInterface){			
			//stop read
			mConnectivityManager.stopRead(true);
			
			//save msw to printer
			mConnectivityManager.write(saveAllData);
			
			// When a double-byte font is present, the loading dialog is swapped for a download
			// dialog. The font is written on its own thread so the UI thread is not held by the
			// write.
			if(mPrinter.getPosDoublebytefont() != null){		
				if(D) Log.e(TAG, "mPrinter.getPosDoublebytefont() != null");
				Constants.DOWNLOAD_FONT = true;
				if(Constants.mProgressDialog != null){
            		Constants.mProgressDialog.dismiss();	
            		Constants.mProgressDialog = null;
            	}
				Constants.mProgressDialog = ProgressDialog.show(this, "", "Download the font");
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(D)Log.e(TAG, "write(mPrinter.getPosDoublebytefont())");
						mConnectivityManager.write(mPrinter.getPosDoublebytefont());					
					}
				}).start();							

				// After a fixed 27 s, not tied to the end of the write, reading resumes, the
				// dialog closes and the restart dialog is shown.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mConnectivityManager.stopRead(false);
						if(Constants.mProgressDialog != null){
		            		Constants.mProgressDialog.dismiss();	
		            		Constants.mProgressDialog = null;
		            	}
						restart();
					}
				}, 27000);
			}
		}else{//save msw to printer
			
			
			// For other series and interfaces, the bytes are written and completion is reported at
			// once through MESSAGE_COMPLETE_SET_STATUS.
			mConnectivityManager.write(saveAllData);		
			
			mHandler.obtainMessage(Constants.MESSAGE_COMPLETE_SET_STATUS).sendToTarget();			
		}
	}
 	
	/**
	 * Locks Set and shows restart dialog 300. The locals hide the fields of the same names, so the
	 * field newFragment is not updated.
	 */
	public void restart(){
		buttonSetStatus.setEnabled(false);
			
		DialogFragment newFragment;
		String tag = "RestartDialog";
		newFragment = AlertDialogFragment.newInstance(300);
		newFragment.show(getFragmentManager(), tag);
	}
	
	/**
	 * Decodes the stream-path reply held by mPrinter. The code page must come before the
	 * double-byte font, because in double-byte mode that step overwrites row 0. Called on the UI
	 * thread, since enableButtons runs directly here.
	 */
	public void setListDetail(){		
		setPosListDetailCodepage();				
		setPosListDetailDoubleByteFont();						
		setPosListDetailfont();								
		setPosListDetailSpeed();								
		setPosListDetailDensity();		
		setPosListDetailPowersaving();									
		setPosListDetailPapersaving();				
		setPosListDetailCuttingCorrection();								
		enableButtons();
		
		mHandler.obtainMessage(Constants.MESSAGE_COMPLETE_GET_LISTDETAILS).sendToTarget();		
	}		
	
	/**
	 * Decodes raw NFC bytes on the worker thread: byte 0 holds speed and density, byte 1 code page
	 * and double-byte flag, byte 3 font, byte 4 paper save, byte 9 double-byte font. Again the
	 * code page goes before the double-byte step that can overwrite row 0.
	 */
	public void setListDetailForNFC(byte[] vmsm){		
		setPosListDetailCodepageForNFC(vmsm[1]);				
		setPosListDetailDoubleByteFontForNFC(vmsm[1], vmsm[9]);						
		setPosListDetailfontForNFC(vmsm[3]);								
		setPosListDetailSpeedForNFC(vmsm[0]);								
		setPosListDetailDensityForNFC(vmsm[0]);		
		// Power save is not decoded from the NFC data; a literal zero is passed and the row always
		// reads "Unknown".
		setPosListDetailPowersavingForNFC((byte)0x00);
		setPosListDetailPapersavingForNFC(vmsm[4]);
		
		// Buttons are enabled through code 1, because this method runs off the UI thread.
		mMainHandler.obtainMessage(1).sendToTarget();
	}
	
	/**
	 * Only the first byte is compared. Anything other than the MSW-enable byte is shown as "Dip
	 * Select", in row 3.
	 */
	public void setPosListDetailSelectMSWorDIP(){
		byte[] mswOrdip = mPrinter.getPosMswOrDip_RX_TYPE2();
		byte[] mswEnable_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_Enable_MSW();
		mPrinter.getPOS_PRINTER_RX_TYPE2_Enable_DIP();
		
		if(mswOrdip[0] == mswEnable_cmd[0]){
			listPos.get(3).setDetail("Msw Select");
		}else{
			listPos.get(3).setDetail("Dip Select");
		}
	}
	
	/**
	 * The first byte must match speed 4's. The second byte chooses the 4/3 pair or the 2/1 pair,
	 * and the third byte picks within it. With no match, row 3 keeps its previous text.
	 */
	public void setPosListDetailSpeed(){
		byte[] speed = mPrinter.getPosMSWSpeed_RX_TYPE2();
		byte[] speed4_rx_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_SPEED_4();
		byte[] speed3_rx_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_SPEED_3();
		byte[] speed2_rx_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_SPEED_2();
		byte[] speed1_rx_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_SPEED_1();
		
		if(speed[0] == speed4_rx_cmd[0]){
			if(speed[1] == speed4_rx_cmd[1]){
				if(speed[2] == speed4_rx_cmd[2]){
					listPos.get(3).setDetail("Speed 4");
				}else if(speed[2] == speed3_rx_cmd[2]){
					listPos.get(3).setDetail("Speed 3 ");
				}
			}
			if(speed[1] == speed2_rx_cmd[1]){
				if(speed[2] == speed2_rx_cmd[2]){
					listPos.get(3).setDetail("Speed 2");
				}else if(speed[2] == speed1_rx_cmd[2]){
					listPos.get(3).setDetail("Speed 1 ");
				}
			}
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	/**
	 * Only the low nibble counts. For example, 0x21 gives 0x01, which is speed 3; values 4 to 15
	 * leave the row unchanged.
	 */
	public void setPosListDetailSpeedForNFC(byte speed){
		switch(speed & 0x0F){
		case 0x00:
			listPos.get(3).setDetail("Print Speed 4(220 mm/s)");
			break;
		case 0x01:
			listPos.get(3).setDetail("Print Speed 3(200 mm/s)");
			break;
		case 0x02:
			listPos.get(3).setDetail("Print Speed 2(170 mm/s)");
			break;
		case 0x03:
			listPos.get(3).setDetail("Print Speed 1(150 mm/s)");
			break;
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	/**
	 * The same three-step match as speed: byte 0 against density 4's, byte 1 chooses the 4/3 or
	 * 2/1 pair, and byte 2 picks within it.
	 */
	public void setPosListDetailDensity(){
		byte[] density = mPrinter.getPosMSWDensity_RX_TYPE2();		
		byte[] density4_rx_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_DENSITY_4();
		byte[] density3_rx_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_DENSITY_3();	
		byte[] density2_rx_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_DENSITY_2();	
		byte[] density1_rx_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_DENSITY_1();	
		
		if(density[0] == density4_rx_cmd[0]){
			if(density[1] == density4_rx_cmd[1]){
				if(density[2] == density4_rx_cmd[2]){
					listPos.get(4).setDetail("Density 4");
				}else if(density[2] == density3_rx_cmd[2]){
					listPos.get(4).setDetail("Density 3");
				}
			}else if(density[1] == density2_rx_cmd[1]){
				if(density[2] == density2_rx_cmd[2]){
					listPos.get(4).setDetail("Density 2");
				}else if(density[2] == density1_rx_cmd[2]){
					listPos.get(4).setDetail("Density 1");
				}
			}
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	public void setPosListDetailDensityForNFC(byte density){
		// The byte is sign-extended, but masking with the int 0xE0 gives 0 to 0xE0. For example,
		// 0x61 gives 0x60, which is density 1; values from 0x80 up match no case and leave the row
		// unchanged.
		switch(density & 0xE0){
		case 0x00:
			listPos.get(4).setDetail("Print Density 4 (Dark)");
			break;
		case 0x20:
			listPos.get(4).setDetail("Print Density 3");
			break;
		case 0x40:
			listPos.get(4).setDetail("Print Density 2");
			break;
		case 0x60:
			listPos.get(4).setDetail("Print Density 1 (Light)");
			break;
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	/**
	 * A decision tree compares up to six bytes of the stored code-page reply with the printer's
	 * constant arrays. Code pages that share a prefix are told apart only at the positions where
	 * they differ. For example, KATAKANA is recognised by PC437's first four bytes plus KATAKANA's
	 * fifth. With no match, row 0 keeps its text.
	 */
	public void setPosListDetailCodepage(){
		byte[] codepage = mPrinter.getPosMSWCodepage();		
	
		if(codepage[0] == mPrinter.CODE_PAGE_PC437[0]){
			if(codepage[1] == mPrinter.CODE_PAGE_PC437[1]){
				if(codepage[2] == mPrinter.CODE_PAGE_PC437[2]){
					if(codepage[3] == mPrinter.CODE_PAGE_PC437[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_PC437[4]){
							if(codepage[5] == mPrinter.CODE_PAGE_PC437[5]){
								listPos.get(0).setDetail("PC437");
							}
						}else if(codepage [4] == mPrinter.CODE_PAGE_KATAKANA[4]){
							listPos.get(0).setDetail("KATAKANA");
						}
					}else if(codepage[3] == mPrinter.CODE_PAGE_PC850[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_PC850[4]){
							listPos.get(0).setDetail("PC850"); 
						}
						if( codepage[4] == mPrinter.CODE_PAGE_PC860[4]){
							listPos.get(0).setDetail("PC860");
						}
					}
				}else if(codepage[2] == mPrinter.CODE_PAGE_PC863[2]){
					if(codepage[3] == mPrinter.CODE_PAGE_PC863[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_PC863[4]){
							if(codepage[5] == mPrinter.CODE_PAGE_PC863[5]){
								listPos.get(0).setDetail("PC863");
							}else if(codepage[5] == mPrinter.CODE_PAGE_WPC1250[5]){
								listPos.get(0).setDetail("WPC1250");
							}
						}else if(codepage[4] == mPrinter.CODE_PAGE_PC865[4]){
							listPos.get(0).setDetail("PC865");
						}
					}else if(codepage[3] == mPrinter.CODE_PAGE_WPC1252[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_WPC1252[4]){
							listPos.get(0).setDetail("WPC1252");
						}else if(codepage[4] == mPrinter.CODE_PAGE_PC866[4]){
							if(codepage[5] == mPrinter.CODE_PAGE_PC866[5]){
								listPos.get(0).setDetail("PC866"); 
							}else if(codepage[5] == mPrinter.CODE_PAGE_TCVN3_1[5]){
								listPos.get(0).setDetail("TCVN-3(Vietnamese1)");
							}
						}
					}
				}
			}else if(codepage[1] == mPrinter.CODE_PAGE_PC852[1]){
				if(codepage[2] == mPrinter.CODE_PAGE_PC852[2]){
					if(codepage[3] == mPrinter.CODE_PAGE_PC852[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_PC852[4]){
							if(codepage[5] == mPrinter.CODE_PAGE_PC852[5]){
								listPos.get(0).setDetail("PC852");
							}else if(codepage[5] == mPrinter.CODE_PAGE_TCVN3_2[5]){
								listPos.get(0).setDetail("TCVN-3(Vietnamese2)");
							}
						}else if(codepage[4] == mPrinter.CODE_PAGE_PC858[4]){
							listPos.get(0).setDetail("PC858");
						}
					}else if(codepage[3] == mPrinter.CODE_PAGE_PC862[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_PC862[4]){
							listPos.get(0).setDetail("PC862 ( Hebrew old code )"); 
						}else if(codepage[4] == mPrinter.CODE_PAGE_PC864[4]){
							listPos.get(0).setDetail("PC864");
						}
					}
				}else if(codepage[2] == mPrinter.CODE_PAGE_THAI42[2]){
					if(codepage[3] == mPrinter.CODE_PAGE_THAI42[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_THAI42[4]){
							listPos.get(0).setDetail("THAI42");
						}else if(codepage[4] == mPrinter.CODE_PAGE_WPC1253[4]){
							listPos.get(0).setDetail("WPC1253");
						}
					}else if(codepage[3] == mPrinter.CODE_PAGE_WPC1254[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_WPC1254[4]){
							listPos.get(0).setDetail("WPC1254");
						}else if(codepage[4] == mPrinter.CODE_PAGE_WPC1257[4]){
							listPos.get(0).setDetail("WPC1257"); 
						}
					}
				}
			}
		}else if(codepage[0] == mPrinter.CODE_PAGE_FARSI[0]){
			if(codepage[1] == mPrinter.CODE_PAGE_FARSI[1]){
				if(codepage[2] == mPrinter.CODE_PAGE_FARSI[2]){
					if(codepage[3] == mPrinter.CODE_PAGE_FARSI[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_FARSI[4]){
							if(codepage[5] == mPrinter.CODE_PAGE_FARSI[5]){
								listPos.get(0).setDetail("FARSI");
							}
						}else if(codepage[4] == mPrinter.CODE_PAGE_WPC1251[4]){
							listPos.get(0).setDetail("WPC1251");
						}
					}else if(codepage[3] == mPrinter.CODE_PAGE_PC737[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_PC737[4]){
							listPos.get(0).setDetail("PC737");
						}else if(codepage[4] == mPrinter.CODE_PAGE_PC775[4]){
							listPos.get(0).setDetail("PC775");
						}
					}
				}else if(codepage[2] == mPrinter.CODE_PAGE_THAI14[2]){
					if(codepage[3] == mPrinter.CODE_PAGE_THAI14[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_THAI14[4]){
							if(codepage[5] == mPrinter.CODE_PAGE_THAI14[5]){
								listPos.get(0).setDetail("THAI14");
							}
						}
					}
					// This test is not chained with else, so a reply matching THAI14 is still
					// checked against WPC1255 and THAI11, and the last match wins.
					if(codepage[3] == mPrinter.CODE_PAGE_WPC1255[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_WPC1255[4]){
							if(codepage[5] == mPrinter.CODE_PAGE_WPC1255[5]){
								listPos.get(0).setDetail("WPC1255");
							}
						}else if(codepage[4] == mPrinter.CODE_PAGE_THAI11[4]){
							listPos.get(0).setDetail("THAI11");
						}
					}
				}
			}else if(codepage[1] == mPrinter.CODE_PAGE_THAI18[1]){
				if(codepage[2] == mPrinter.CODE_PAGE_THAI18[2]){
					if(codepage[3] == mPrinter.CODE_PAGE_THAI18[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_THAI18[4]){
							listPos.get(0).setDetail("THAI18");
						}else if(codepage[4] == mPrinter.CODE_PAGE_PC855[4]){
							listPos.get(0).setDetail("PC855");
						}
					}else if(codepage[3] == mPrinter.CODE_PAGE_PC857[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_PC857[4]){
							listPos.get(0).setDetail("PC857");
						}
						if(codepage[4] == mPrinter.CODE_PAGE_PC928[4]){
							listPos.get(0).setDetail("PC928");
						}
					}
				}else if(codepage[2] == mPrinter.CODE_PAGE_THAI16[2]){
					if(codepage[3] == mPrinter.CODE_PAGE_THAI16[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_THAI16[4]){
							listPos.get(0).setDetail("THAI16");
						}else if(codepage[4] == mPrinter.CODE_PAGE_WPC1256[4]){
							listPos.get(0).setDetail("WPC1256");
						}
					}else if(codepage[3] == mPrinter.CODE_PAGE_WPC1258[3]){
						if(codepage[4] == mPrinter.CODE_PAGE_WPC1258[4]){
							listPos.get(0).setDetail("WPC1258");
						}else if(codepage[4] == mPrinter.CODE_PAGE_KHMER[4]){
							listPos.get(0).setDetail("KHMER");
						}
					}
				}
			}
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	/**
	 * Bits 0 and 1 (the double-byte flag and the bit kept beside it) are masked off, so only bits
	 * 2 to 7 select the code page. For example, 0xD1 masks to 0xD0, which is PC857.
	 */
	public void setPosListDetailCodepageForNFC(byte codepageByte){
		int codepage = 0;
		if((codepageByte & 0xFC) < 0)
			codepage = (codepageByte & 0xFC) + 256;
		else
			codepage = (codepageByte & 0xFC);
		
		// Each value here is the one getVmsmSettingValue writes for the same label, so a read
		// followed by a write keeps the code page. Values with bit 2 set, other than 0x24, 0x3C
		// and 0x44, match nothing.
		switch(codepage){
		case 0x00:
			listPos.get(0).setDetail("PC437");	
			break;
		case 0x08:
			listPos.get(0).setDetail("KATAKANA");
			break;
		case 0x10:
			listPos.get(0).setDetail("PC850");
			break;
		case 0x18:
			listPos.get(0).setDetail("PC860");
			break;
		case 0x20:
			listPos.get(0).setDetail("PC863");
			break;
		case 0x24:
			listPos.get(0).setDetail("WPC1250");	
			break;
		case 0x28:
			listPos.get(0).setDetail("PC865");	
			break;
		case 0x30:
			listPos.get(0).setDetail("WPC1252");	
			break;
		case 0x38:
			listPos.get(0).setDetail("PC866");	
			break;	
		case 0x3C:
			listPos.get(0).setDetail("TCVN-3(1)");	
			break;
		case 0x40:
			listPos.get(0).setDetail("PC852");	
			break;
		case 0x44:
			listPos.get(0).setDetail("TCVN-3(2)");	
			break;
		case 0x48:
			listPos.get(0).setDetail("PC858");	
			break;
		case 0x50:
			listPos.get(0).setDetail("PC862");	
			break;
		case 0x58:
			listPos.get(0).setDetail("PC864");	
			break;
		case 0x60:
			listPos.get(0).setDetail("THAI42");	
			break;
		case 0x68:
			listPos.get(0).setDetail("WPC1253");	
			break;
		case 0x70:
			listPos.get(0).setDetail("WPC1254");	
			break;	
		case 0x78:
			listPos.get(0).setDetail("WPC1257");	
			break;
		case 0x80:
			listPos.get(0).setDetail("FARSI");	
			break;
		case 0x88:
			listPos.get(0).setDetail("WPC1251");	
			break;			
		case 0x90:
			listPos.get(0).setDetail("PC737");	
			break;
		case 0x98:
			listPos.get(0).setDetail("PC775");	
			break;
		case 0xA0:
			listPos.get(0).setDetail("THAI14");
			break;
		case 0xB0:
			listPos.get(0).setDetail("WPC1255");
			break;
		case 0xB8:
			listPos.get(0).setDetail("THAI11");	
			break;	
		case 0xC0:
			listPos.get(0).setDetail("THAI18");
			break;
		case 0xC8:
			listPos.get(0).setDetail("PC855");
			break;
		case 0xD0:
			listPos.get(0).setDetail("PC857");
			break;
		case 0xD8:
			listPos.get(0).setDetail("PC928");
			break;
		case 0xE0:
			listPos.get(0).setDetail("THAI16");	
			break;
		case 0xE8:
			listPos.get(0).setDetail("WPC1256");	
			break;
		case 0xF0:
			listPos.get(0).setDetail("WPC1258");	
			break;
		case 0xF8:
			listPos.get(0).setDetail("Khmer");	
			break;
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}	
	
	/**
	 * Only the first byte decides the mode. Double-byte mode sets the static flag that blocks
	 * clicks on row 0 and replaces row 0's text.
	 */
	public void setPosListDetailDoubleByteFont(){
		byte[] doubleorsingle = mPrinter.getPosMSWDoubleOrSingle();
		byte[] doubleselect = mPrinter.getPOS_PRINTER_DOUBLE_BYTE_FONT();
		byte[] singleselect = mPrinter.getPOS_PRINTER_SINGLE_BYTE_FONT();
		
		if(doubleorsingle[0] == doubleselect[0]){			
			Constants.DoubleByteFontSelectMode = true;	
			listPos.get(0).setDetail("Double Byte Font Select");
					
			byte[] doublebytefont = mPrinter.getPosMSWDoubleByteFont();
			byte[] kor = mPrinter.getPOS_PRINTER_RX_DOUBLE_BYTE_KS5601();
			byte[] big5 = mPrinter.getPOS_PRINTER_RX_DOUBLE_BYTE_BIG5();
			byte[] jis = mPrinter.getPOS_PRINTER_RX_DOUBLE_BYTE_JIS();
			
			// Byte 1 separates KS5601 from the BIG5/JIS pair and byte 2 splits that pair. BIG5 is
			// shown as the printer's configured codepage string rather than a fixed label.
			if(doublebytefont[0] == kor[0]){
				if(doublebytefont[1] == kor[1]){
					if(doublebytefont[2] == kor[2]){
						listPos.get(1).setDetail("KS5601");
					}
				}else if(doublebytefont[1] == big5[1]){
					if(doublebytefont[2] == big5[2]){
						listPos.get(1).setDetail(mCodepage);
					}else if(doublebytefont[2] == jis[2]){
						listPos.get(1).setDetail("SHIFT-JIS");
					}
				}
			}
		}else if(doubleorsingle[0] == singleselect[0]){
			Constants.DoubleByteFontSelectMode = false;
			listPos.get(1).setDetail("Single Byte Font Select");
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	public void setPosListDetailDoubleByteFontForNFC(byte doublesingleByte, byte doubleByteFontByte){
		// Bit 0 of byte 1 selects double-byte mode. In that mode the low three bits of byte 9 pick
		// the font, and row 0 is replaced, which also locks it against clicks. The single-byte
		// case unlocks it.
		switch(doublesingleByte & 0x01){
		case 0x00://single
			Constants.DoubleByteFontSelectMode = false;
			listPos.get(1).setDetail("Single Byte Font Select");			
			break;
		case 0x01://double
			Constants.DoubleByteFontSelectMode = true;	
			listPos.get(0).setDetail("Double Byte Font Select");
			// Only the low three bits of byte 9 count. For example, 0x02 shows BIG5, and values 4
			// to 7 leave row 1 unchanged.
			switch(doubleByteFontByte & 0x07){
			case 0x00:
				listPos.get(1).setDetail("Single byte font");
				break;
			case 0x01:
				listPos.get(1).setDetail("KS5601(Korean)");
				break;
			case 0x02:
				listPos.get(1).setDetail("BIG5(Chinese font)");
				break;
			case 0x03:
				listPos.get(1).setDetail("SHIFT_JIS(Japanese");
				break;
			}
			break;
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	/**
	 * Fonts A and B share the first byte and differ in the second; font C is recognised by its
	 * first byte alone.
	 */
	public void setPosListDetailfont(){
		byte[] font = mPrinter.getPosMSWFont();
		byte[] font_A = mPrinter.SELECT_FONT_A;
		byte[] font_B = mPrinter.SELECT_FONT_B;
		byte[] font_C = mPrinter.SELECT_FONT_C;
		
		if(font[0] == font_A[0]){
			if(font[1] == font_A[1]){
				listPos.get(2).setDetail("Font A (12 x 24)");
			}else if(font[1] == font_B[1]){
				listPos.get(2).setDetail("Font B (9 x 17)");				
			}	
		}else if(font[0] == font_C[0]){
			listPos.get(2).setDetail("Font C (9 x 24)");
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}	
	
	public void setPosListDetailfontForNFC(byte font){
		// Bits 2 and 3 give the font. 0x0C matches no case and leaves row 2 as it was.
		switch(font & 0x0C){
		case 0x00:
			listPos.get(2).setDetail("Font A(12x24)");		
			break;
		case 0x04:
			listPos.get(2).setDetail("Font B(9x17)");	
			break;
		case 0x08:
			listPos.get(2).setDetail("Font C(9x24)");	
			break;
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	public void setPosListDetailPowersaving(){
		byte[] enterancetime = mPrinter.getPosMSWEnterfaceTime();
		// Masking with 0xFF reads the byte as unsigned, so a byte of -56 gives 200 and the row
		// reads "Enable200sec".
		mEnteraceTime = 0xFF & enterancetime[0];

		byte[] powersaving = mPrinter.getPosMSWPowerSavingTime();
		byte[] powersaving_on_cmd = mPrinter.getPOS_PRINTER_POWER_SAVING_ON();
		byte[] powersaving_off_cmd = mPrinter.getPOS_PRINTER_POWER_SAVING_OFF();

		if(powersaving[0] == powersaving_on_cmd[0]){
			mPowerSavingMode = true;	
			listPos.get(5).setDetail("Enable"+mEnteraceTime+"sec");
		}else if(powersaving[0] == powersaving_off_cmd[0]){
			mPowerSavingMode = false;
			listPos.get(5).setDetail("Disable");				
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	/**
	 * The argument is ignored. Row 5 is also not clickable in NFC mode and is not written back by
	 * getVmsmSettingValue.
	 */
	public void setPosListDetailPowersavingForNFC(byte power){
		listPos.get(5).setDetail("Unknown");
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	public void setPosListDetailPapersaving(){
		byte[] papersaving = mPrinter.getPosMSWPaperSaveMode();
		byte[] paper_disable_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_DISABLE();
		byte[] paper_level1_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL1();
		byte[] paper_level2_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL2();
		byte[] paper_level3_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL3();
		
		// Disable and level 1 share a first byte, as do levels 2 and 3; the second byte picks
		// within each pair.
		if(papersaving[0] == paper_disable_cmd[0]){
			if(papersaving[1] == paper_disable_cmd[1]){
				listPos.get(6).setDetail("Paper Save Mode Disable");
			}else if(papersaving[1] == paper_level1_cmd[1]){
				listPos.get(6).setDetail("Paper Save Mode Levle 1");
			}
		}else if(papersaving[0] == paper_level2_cmd[0]){
			if(papersaving[1] == paper_level2_cmd[1]){
				listPos.get(6).setDetail("Paper Save Mode Levle 2");
			}else if(papersaving[1] == paper_level3_cmd[1]){
				listPos.get(6).setDetail("Paper Save Mode Levle 3");
			}
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	public void setPosListDetailPapersavingForNFC(byte paper){
		// All four two-bit values are covered, and the level-3 label is one getVmsmSettingValue
		// accepts.
		switch(paper & 0x0C){
		case 0x00:
			listPos.get(6).setDetail("Paper Save Mode Disable");
			break;
		case 0x04:
			listPos.get(6).setDetail("Paper Save Mode Level 1");
			break;
		case 0x08:
			listPos.get(6).setDetail("Paper Save Mode Level 2");
			break;
		case 0x0C:
			listPos.get(6).setDetail("Paper Save Mode Level 3(only English font)");
			break;
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	public void setPosListDetailCuttingCorrection(){
		byte[] cuttingcorrection = mPrinter.getPosMSWCuttingCorrection();
		byte[] cuttingcorrection_disable_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_DISABLE();
		byte[] cuttingcorrection_enable_cmd = mPrinter.getPOS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_ENABLE();
		
		// The row is chosen by model name. For the F310II family it is row 6, the row the
		// paper-save step fills, so running after setPosListDetailPapersaving replaces that text.
		if(mModelName.equals("SRP-F310II")||mModelName.equals("SRP-F312II")||mModelName.equals("SRP-F313II")){
			if(cuttingcorrection[0] == cuttingcorrection_disable_cmd[0]){
				listPos.get(6).setDetail("Disable");
			}else if(cuttingcorrection[0] == cuttingcorrection_enable_cmd[0]){
				listPos.get(6).setDetail("Enable");
			}			
		}else if(mModelName.equals("SRP-330II")||mModelName.equals("SRP-332II")){
			if(cuttingcorrection[0] == cuttingcorrection_disable_cmd[0]){
				listPos.get(7).setDetail("Disable");
			}else if(cuttingcorrection[0] == cuttingcorrection_enable_cmd[0]){
				listPos.get(7).setDetail("Enable");
			}
		}else if(mModelName.equals("SRP-S300L")){
			if(cuttingcorrection[0] == cuttingcorrection_disable_cmd[0]){
				listPos.get(8).setDetail("Disable");
			}else if(cuttingcorrection[0] == cuttingcorrection_enable_cmd[0]){
				listPos.get(8).setDetail("Enable");
			}
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	public void setPosListDetailCuttingCorrectionForNFC(byte cutting){
		// Bit 4 of the given byte gives the enabled state, shown in row 6.
		switch(cutting & 0x10){
		case 0x00:
			listPos.get(6).setDetail("Disable");
			break;
		case 0x10:
			listPos.get(6).setDetail("Enable");
			break;
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	/**
	 * The same three-step pattern as speed: byte 0 must match the code-page setting, byte 1
	 * chooses between code page/UTF-8 and UTF-16/UTF-32, and byte 2 picks within that pair.
	 */
	public void setPosListDetailUnicode(){
		byte[] unicode = mPrinter.getPosMSWUnicode();
		byte[] unicode_codepage = mPrinter.getPOS_PRINTER_RX_TYPE2_UNICODE_CODEPAGE();
		byte[] unicode_utf_8 = mPrinter.getPOS_PRINTER_RX_TYPE2_UNICODE_UTF_8();
		byte[] unicode_utf_16 = mPrinter.getPOS_PRINTER_RX_TYPE2_UNICODE_UTF_16();
		byte[] unicode_utf_32 = mPrinter.getPOS_PRINTER_RX_TYPE2_UNICODE_UTF_32();
		
		if(unicode[0] == unicode_codepage[0]){
			if(unicode[1] == unicode_codepage[1]){
				if(unicode[2] == unicode_codepage[2]){
					listPos.get(9).setDetail("Code Page");
				}else if(unicode[2] == unicode_utf_8[2]){
					listPos.get(9).setDetail("UTF - 8");
				}
			}else if(unicode[1] == unicode_utf_16[1]){
				if(unicode[2] == unicode_utf_16[2]){
					listPos.get(9).setDetail("UTF - 16");
				}else if(unicode[2] == unicode_utf_32[2]){
					listPos.get(9).setDetail("UTF - 32");
				}
			}
		}
		
		mMainHandler.obtainMessage(0).sendToTarget();
	}
	
	/**
	 * The rows start with empty details and are filled by the setters. Their add order fixes the
	 * indices every other method uses.
	 */
	private void listviewForModel(String modeltype){
		listviewPos = (ListView) findViewById(R.id.listView_vmsm);
		// The layout has one list, which serves both model types.
		listviewMobile = listviewPos;
		
		/* start adapter data */
				listPos = new ArrayList<ListAndDeatil>();
				//get text and image setting
				ListAndDeatil listPos0 = new ListAndDeatil("Default Code Page", "",R.drawable.image_next);//codepage
				ListAndDeatil listPos1 = new ListAndDeatil("Double Byte Font", "",R.drawable.image_next);//double byte font				
				ListAndDeatil listPos2 = new ListAndDeatil("Default Font Size", "",R.drawable.image_next);//font size
				ListAndDeatil listPos3 = new ListAndDeatil("Print Speed", "",R.drawable.image_next);//speed
				ListAndDeatil listPos4 = new ListAndDeatil("Print Density", "",R.drawable.image_next);//density
				ListAndDeatil listPos5 = new ListAndDeatil("Power Save Mode", "",R.drawable.image_next);//power saving
				ListAndDeatil listPos6 = new ListAndDeatil("Paper Save Mode", "",R.drawable.image_next);//paper saving
				
				listPos.add(listPos0);
				listPos.add(listPos1);
				listPos.add(listPos2);
				listPos.add(listPos3);
				listPos.add(listPos4);
				listPos.add(listPos5);
				listPos.add(listPos6);
				
				mlistAndDetailAdapter = new ListAndDetailAdapter(this, R.layout.listview_text2andicon_vmsm, listPos);
				listviewPos.setAdapter(mlistAndDetailAdapter);
				// A click on row n opens dialog 100 + n with the model data and listPos, which
				// changeListDetail later updates.
				listviewPos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String tag = "";
						
						switch(position){
						case 0:							
							// Row 0 is locked while double-byte mode is active, because that mode
							// has replaced its text.
							if(!Constants.DoubleByteFontSelectMode){
								tag = "DialogPos";
								newFragment = AlertDialogFragment.newInstance(100, mModelName, mModelSeries, listPos);		
								newFragment.show(getFragmentManager(), tag);
							}
							break;
						case 1:
							// Rows 1 and 5 open only below IF_TYPE_NFC; the NFC write-back does
							// not encode those two rows.
							if(DefinePrinter.getInstance().getInterfaceType() < Constants.IF_TYPE_NFC){
								tag = "DialogPos";
								newFragment = AlertDialogFragment.newInstance(101, mModelName, mModelSeries, listPos);			
								newFragment.show(getFragmentManager(), tag);
							}
							break;
						case 2:
							tag = "DialogPos";
							newFragment = AlertDialogFragment.newInstance(102, mModelName, mModelSeries, listPos);			
							newFragment.show(getFragmentManager(), tag);
							break;
						case 3:
							tag = "DialogPos";
							newFragment = AlertDialogFragment.newInstance(103, mModelName, mModelSeries, listPos);			
							newFragment.show(getFragmentManager(), tag);
							break;
						case 4:
							tag = "DialogPos";
							newFragment = AlertDialogFragment.newInstance(104, mModelName, mModelSeries, listPos);			
							newFragment.show(getFragmentManager(), tag);
							break;
						case 5:
							if(DefinePrinter.getInstance().getInterfaceType() < Constants.IF_TYPE_NFC){
								tag = "DialogPos";
								newFragment = AlertDialogFragment.newInstance(105, mModelName, mModelSeries, listPos);			
								newFragment.show(getFragmentManager(), tag);
							}
							break;
						case 6:
							tag = "DialogPos";
							newFragment = AlertDialogFragment.newInstance(106, mModelName, mModelSeries, listPos);			
							newFragment.show(getFragmentManager(), tag);
							break;
						}
					}
				});	   	    	   	    	    
				
				/* finish adapter data */
	}
	
	/**
	 * Uses an exact "POS" match, unlike the substring test in enableListView. It stores the list
	 * given, sets one row's text and refreshes through code 0, so it may be called from any
	 * thread.
	 */
	public void changeListDetail(ArrayList<ListAndDeatil> list, int listnum, String changeInfo){
		if(mModelType.equals("POS")){
			listPos = list;
			listPos.get(listnum).setDetail(changeInfo);
		}else{
			listMobile = list;
			listMobile.get(listnum).setDetail(changeInfo);
		}	
		
		mMainHandler.obtainMessage(0).sendToTarget();		
	}
	
 	/**
 	 * Closes with MESSAGE_RESTART as the result.
 	 */
 	public void returnActivity(){
 		if(D) Log.d(TAG, "returnActivity() Context : " + ServerHandler.getInstence().getContext());
 		setResult(Constants.MESSAGE_RESTART);
 		finish();
 	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(DefinePrinter.getInstance().getInterfaceType() >= Constants.IF_TYPE_NFC){
				Constants.calcelVMSMviaNFC = true;
			} 
			setResult(Constants.MESSAGE_PRESSED_BACK_KEY);
			finish();
			break;
		}
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	} 
}
