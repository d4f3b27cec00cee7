package com.bixolon.androidforq300;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.connectivity.NFCManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.BxlNFCPacket;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.utilities.Command;
import com.bixolon.androidforq300.utilities.Constants;
import com.bixolon.androidforq300.utilities.ProgressDlgForNfc;
import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;
import com.welsaza.library.utils.Tools;

/**
 * Screen shown once a printer is reached over NFC. Both printing and Bluetooth auto connection
 * first ask the user to touch the tag, and the chosen work then runs from onNewIntent.
 */
public class NFCActivityConnectedPrinterInfo extends Activity implements View.OnClickListener{
	private String TAG = NFCActivityConnectedPrinterInfo.class.getName(); 
	
	private DefinePrinter mDefinePrinter;
	private TextView textPrinter;
	private TextView textInterface;
	private String strModelName;
	private String strInterfaceType;
	private Button btnGpToPrint;
	private Button btnGpToBT;
	private Button btnGpToBTAutoConnection;
	private Button btnGoToWifi;
	private Button btnGoToVMSM;
	
	private Handler mHandler;

	private Intent intent;
	public ConnectivityManager mConnectivityManager;
	private ServerHandler mServerHandler;
	
	private int mIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_connected_printer_info);
			
		try {
			// TextView Printer's Model name & Interface 
			textPrinter = (TextView)findViewById(R.id.textViewPrinterName);
			textInterface = (TextView)findViewById(R.id.textViewInterfaceType);
			btnGpToPrint = (Button)findViewById(R.id.btnPrint);				// btn for Go to print sample page
			btnGpToPrint.setOnClickListener(this);
			btnGpToBT = (Button)findViewById(R.id.btnBtSettings);			// btn for Go to BT setting 
			btnGpToBT.setOnClickListener(this);
			btnGpToBTAutoConnection = (Button)findViewById(R.id.btnBtAutoConnection);			// btn for Go to BT auto connection 
			btnGpToBTAutoConnection.setOnClickListener(this);
			btnGoToWifi = (Button)findViewById(R.id.btnWifiSetting);			// btn for Go to WIFI setting 
			btnGoToWifi.setOnClickListener(this);
			btnGoToVMSM = (Button)findViewById(R.id.btnGoToVMSM);			// btn for Go to VMSM 
			btnGoToVMSM.setOnClickListener(this);


			/* Instance Printer */
			mDefinePrinter = DefinePrinter.getInstance();
			/* Instance ServerHandler */
			mServerHandler = ServerHandler.getInstence();
			/* Set the context of ServerHandler */
			mServerHandler.setContext(this);
			/* Handler of ServerHandler */
			mHandler = ServerHandler.getInstence().getHandler();
			/* Get the ConnectivityManager if it is exist */
			mConnectivityManager = ServerHandler.getInstence().getConnectivityManager(); 
			
			// Any manager left by an earlier screen is stopped before this one installs its own,
			// so ServerHandler holds only one at a time.
			if(mConnectivityManager != null) {
				mConnectivityManager.stop();
				mConnectivityManager = null;
			}

			/* Set the Tagging activity */
			Constants.mTagging = new NFCTagActivity(this);

			/* Set the SICNfc */
			Constants.mNfc = new SIC431x(getApplicationContext());
			mServerHandler.setSICNfc(Constants.mNfc);
			
			/* Create the NFCManager */
			mConnectivityManager = new NFCManager();
			mConnectivityManager.connect("NFC");
			// State 2 is the value that printSample and the Wi-Fi button check for, so it is set
			// before any button can be clicked.
			mConnectivityManager.setState(Constants.STATE_CONNECTED);
			mServerHandler.setConnectivityManager(mConnectivityManager);
			mConnectivityManager.setIntervalTime(3000);
		
			// initPrinterInfo has to run first, because it clears both labels that setPrinterInfo
			// then fills.
			initPrinterInfo();
			Constants.connectedViaNFC = true;
			setPrinterInfo();
			
		} catch (Exception ex) {
			// Any failure during setup is only logged, and the screen stays open with whatever
			// views were already set up.
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops and drops the shared manager so the next screen does not start with this
		// connection still running.
		super.onDestroy();
		if(mServerHandler.getConnectivityManager() != null) {
			mServerHandler.getConnectivityManager().stop();
			mServerHandler.setConnectivityManager(null);
		}			
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* Call the onResume function of SICNfc */
		if(mServerHandler.getSICNfc() != null) {
			mServerHandler.getSICNfc().onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		/* Call the onPause function of SICNfc */
		if(mServerHandler.getSICNfc() != null) {
			mServerHandler.getSICNfc().onPause(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		/* check the Tagging activity if it is show */

		if(Constants.mTagging != null && Constants.mTagging.isShow()) {
			if (mServerHandler.getSICNfc().onNewIntent(this, intent)) {
				/* If the function is done, call foundTag function for disappear Tagging activity */
				Constants.mTagging.foundTag();
				if(mIndex == 0){
					/* Send the Commands and Data for Print */
					printSample();
				}else{
					Intent btIntent = new Intent(this, AutoConnectionForBluetooth.class);
					startActivityForResult(btIntent, Constants.MESSAGE_ACTIVITY_CHANGE);
				}				
			} else {
				Tools.showToast(NFCActivityConnectedPrinterInfo.this, "Try retouch tag again.");
			}
		}		
	}

	@Override
	public void onBackPressed() {
		// 102 is one of the results that onActivityResult in both screens treats as a reset, so
		// the caller drops the connection too.
		setResult(102);
		super.onBackPressed();
	}

	/**
	 * If the manager exists but is not in state 2, nothing happens. Only a missing manager shows a
	 * toast.
	 */
	public void printSample() {
		if(mConnectivityManager != null){
			/* check the connection for NFC */
			if(mConnectivityManager.getState() == Constants.STATE_CONNECTED) {
				/* if it's connected send the command */
				Constants.mNfcProgress = new ProgressDlgForNfc(this);
				Constants.mNfcProgress.show();

				// The send runs off the UI thread because sendRecv waits for the printer's answer.
				new Thread(new Runnable() {
					@Override
					public void run() {
						/* Declaration the commands packet */
						BxlNFCPacket bxlNFCPacket = new BxlNFCPacket(true, Constants.frameNumber++, 
								Command.NFC_SAMPLE_PRINT, Command.NFC_SAMPLE_PRINT.length);
						/* Get the full packet for send */
						byte[] command = bxlNFCPacket.getFullPacket();

						/* Send the commands and receive answer on NFC */
						byte[] receiveData = ServerHandler.getInstence().getConnectivityManager().sendRecv(command, command.length);
						/* check the received data */
						if(receiveData != null) {
							/* check the Progress dialog for NFC */
							if(Constants.mNfcProgress != null) {
								/* wait until remove Progress dialog */
								while (Constants.mNfcProgress.isShowing()) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								/* Disappear the Progress dialog */
								Constants.mNfcProgress = null;
							}	
						} else {
							/* check the Progress dialog for NFC */
							if(Constants.mNfcProgress != null) {
								/* Disappear the Progress dialog */
								Constants.mNfcProgress.dismiss();
								Constants.mNfcProgress = null;
							}

							// On failure the handler gets message 35, then message 5 carrying the
							// toast text under the key "toast".
							mHandler.obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();
							Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
							Bundle bundle = new Bundle();
							bundle.putString("toast", "Fail to print. disconnect NFC");
							msg.setData(bundle);
							mHandler.sendMessage(msg);	
							// 101 is handled as a reset by the caller's onActivityResult, so the
							// NFC state is cleared there as well.
							setResult(101);
							// finish the activity
							NFCActivityConnectedPrinterInfo.this.finish();
						}
					}
				}).start();
				
			}	
		}
		else
			Toast.makeText(this, "Check the printer connection.", Toast.LENGTH_SHORT).show();
	}
	
	// Clear the printer info and hide the buttons that do not fit the interface type
	public void initPrinterInfo() {
		textPrinter.setText("");
		textInterface.setText("");
		// Each known interface type hides the buttons it does not use. Any other value leaves
		// every button visible.
		int nType = mDefinePrinter.getInterfaceType();
		if(nType == Constants.IF_TYPE_NFC_ONLY){
			
			btnGpToBT.setVisibility(View.GONE);
			btnGpToBTAutoConnection.setVisibility(View.GONE);
			btnGoToWifi.setVisibility(View.GONE);
		}else if(nType == 48)
		{
			btnGoToWifi.setVisibility(View.GONE);
		}
		else if(nType == 80)
		{
			btnGpToPrint.setVisibility(View.GONE);
			btnGpToBTAutoConnection.setVisibility(View.GONE);
			btnGpToBT.setVisibility(View.GONE);
		}
	}
	// receive the MODEL name from DefinePrinter class
	public void setPrinterInfo() {
		strModelName = mDefinePrinter.getPrinterModel();
		textPrinter.setText(strModelName);
		
		// receive the Interface type from DefinePrinter class
		strInterfaceType = mDefinePrinter.getInterfaceTypetoString();
		textInterface.setText(strInterfaceType);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btnPrint:
			/* set the index for Print activity */
			mIndex = 0;
			Constants.mTagging.show();
			break;
		case R.id.btnBtAutoConnection:
			/* set the index for BT auto connection activity */
			mIndex = 1;
			Constants.mTagging.show();
			break;
		case R.id.btnBtSettings:
			// An empty model name means the printer info was never read, so the settings screens
			// are not opened.
			if(DefinePrinter.getInstance().getPrinterModel().equals("")){
				Toast.makeText(NFCActivityConnectedPrinterInfo.this, "Fail to read the model name. "
				 		+ "Retry the connection.", Toast.LENGTH_SHORT).show();
				 break;
			}
			Constants.mConnectToReadInfoVMSM = true;
			intent = new Intent(this, InterfaceSettingForBluetooth.class);
			startActivityForResult(intent, Constants.MESSAGE_ACTIVITY_CHANGE_BTSETTING);
			break;			
		case R.id.btnWifiSetting:
			// If connected but the manager is missing or not in state 2, the click does nothing
			// and shows no toast.
			if(mServerHandler.getIsConnected()) { // If the connection isn't made, cannot open the WiFi setting
				if(mConnectivityManager != null) {
			    	if (mConnectivityManager.getState() == Constants.STATE_CONNECTED) {
			    		if(DefinePrinter.getInstance().getPrinterModel().equals("")){
							Toast.makeText(NFCActivityConnectedPrinterInfo.this, "Fail to read the model name. "
							 		+ "Retry the connection.", Toast.LENGTH_SHORT).show();
							 break;
						}
						Constants.mConnectToReadInfoVMSM = true;
			    		intent = new Intent(this, InterfaceSettingForWiFi.class);
						startActivityForResult(intent, Constants.MESSAGE_ACTIVITY_CHANGE_WIFISETTING);
			    	}
			    }
			} else {
				Toast.makeText(this, "Not Connected the printer", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnGoToVMSM:
			if(DefinePrinter.getInstance().getPrinterModel().equals("")){
				Toast.makeText(NFCActivityConnectedPrinterInfo.this, "Fail to read the model name. "
				 		+ "Retry the connection.", Toast.LENGTH_SHORT).show();
				 break;
			}
			
			
			Constants.mConnectToReadInfoVMSM = true;
			intent = new Intent(this, VmsmActivity.class);
			startActivityForResult(intent, Constants.MESSAGE_ACTIVITY_CHANGE_VMSM);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Constants.D) Log.e(TAG, "NFCActivityConnectedPrinterInfo, onActivityResult(requestCode:" 
											+ requestCode + ",resultCode:" + resultCode + ")");
		
		/* every activity send the resultCode cause of state */
		switch(resultCode) {
		case Constants.MESSAGE_PRESSED_BACK_KEY:
		case 101:
		case 102:
			/* reset the NFC connection state */
			setResult(102);
			mConnectivityManager = mServerHandler.getConnectivityManager(); 
			if(mConnectivityManager != null) {
				mConnectivityManager.setState(Constants.STATE_NONE);
				mServerHandler.setIsConnected(false);
			}
			finish();
			break;
		}
	}
}
