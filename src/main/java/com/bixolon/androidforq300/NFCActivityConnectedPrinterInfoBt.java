/*
 * Shows the model name and interface of the printer held by the DefinePrinter singleton, and
 * offers Bluetooth auto connection or the fuller printer-info screen. On creation it stops any
 * connectivity manager left in ServerHandler, then installs a new tag prompt and SIC431x reader
 * into the shared Constants and ServerHandler state. onResume and onPause pass through to the
 * reader, so tags are handled only while this screen is in front. A tag read while the prompt
 * shows starts AutoConnectionForBluetooth.
 */
package com.bixolon.androidforq300;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.utilities.Constants;
import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;
import com.welsaza.library.utils.Tools;

public class NFCActivityConnectedPrinterInfoBt extends Activity implements View.OnClickListener{
	private String TAG = NFCActivityConnectedPrinterInfoBt.class.getName(); 
	
	private DefinePrinter mDefinePrinter;
	private TextView textPrinter;
	private TextView textInterface;
	private String strModelName;
	private String strInterfaceType;
	private Button btnAutoConnect;
	private Button btnPrtSet;
	

	public ConnectivityManager mConnectivityManager;
	private ServerHandler mServerHandler;
	
	private int mIndex = -1;
	
	Intent intent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_connected_printer_info_bt);
			
		
		// TextView Printer's Model name & Interface 
		textPrinter = (TextView)findViewById(R.id.textViewPrinterName);
		textInterface = (TextView)findViewById(R.id.textViewInterfaceType);
		btnAutoConnect = (Button)findViewById(R.id.btnAutoConnect);
		btnAutoConnect.setOnClickListener(this);
		btnPrtSet = (Button)findViewById(R.id.btnPrinterSetting);
		btnPrtSet.setOnClickListener(this);

		mDefinePrinter = DefinePrinter.getInstance();
		/* Instance ServerHandler */
		mServerHandler = ServerHandler.getInstence();
		/* Set the context of ServerHandler */
		mServerHandler.setContext(this);
		/* Get the ConnectivityManager if it is exist */
		mConnectivityManager = ServerHandler.getInstence().getConnectivityManager(); 
		
		// A manager left by an earlier screen is stopped and only the local reference is cleared;
		// unlike NFCActivityConnectedPrinterInfo, no new NFC manager is created here.
		if(mConnectivityManager != null) {
			mConnectivityManager.stop();
			mConnectivityManager = null;
		}

		/* Set the Tagging activity */
		Constants.mTagging = new NFCTagActivity(NFCActivityConnectedPrinterInfoBt.this);

		/* Set the SICNfc */
		Constants.mNfc = new SIC431x(getApplicationContext());
		mServerHandler.setSICNfc(Constants.mNfc);
		
		initPrinterInfo();
		// This shared flag is set on every creation of this screen, and nothing in this class
		// clears it.
		Constants.connectedViaNFC = true;
		setPrinterInfo();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops whatever manager ServerHandler holds at teardown, including one installed by a
		// child screen, and clears it so the next screen starts without one.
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
			// The intent is handed to the reader only while the tag prompt is visible, so tags
			// touched at other times are ignored; a false return keeps the prompt open for another
			// touch.
			if (mServerHandler.getSICNfc().onNewIntent(this, intent)) {
				/* If the function is done, call foundTag function for disappear Tagging activity */
				Constants.mTagging.foundTag();
				/* Start the Bluetooth auto connection */
				
				Intent btIntent = new Intent(this, AutoConnectionForBluetooth.class);
				startActivityForResult(btIntent, Constants.MESSAGE_ACTIVITY_CHANGE);
					
				
			} else {
				Tools.showToast(NFCActivityConnectedPrinterInfoBt.this, "Try retouch tag again.");
			}
		}		
	}


	/**
	 * Blanks both labels before setPrinterInfo fills them from DefinePrinter.
	 */
	public void initPrinterInfo() {
		textPrinter.setText("");
		textInterface.setText("");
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
		case R.id.btnAutoConnect:
			// Opening the prompt arms onNewIntent; the Bluetooth screen starts only after a tag is
			// read.
			Constants.mTagging.show();
			break;			
		case R.id.btnPrinterSetting:
			// The printer-info screen builds its own NFC manager and returns 101 when printing
			// fails or 102 on back, which onActivityResult below handles.
			intent = new Intent(this, NFCActivityConnectedPrinterInfo.class);
			startActivityForResult(intent, Constants.MESSAGE_ACTIVITY_CHANGE);
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Constants.D) Log.e(TAG, "NFCActivityConnectedPrinterInfoBt, onActivityResult(requestCode:" 
											+ requestCode + ",resultCode:" + resultCode + ")");
		
		/* every activity send the resultCode cause of state */
		switch(resultCode) {
		// Either code ends the session: the shared manager, if any, is set to STATE_NONE and
		// ServerHandler is marked disconnected, and this screen finishes even when no manager
		// exists.
		case 101:
		case 102:
			/* reset the NFC connection state */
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
