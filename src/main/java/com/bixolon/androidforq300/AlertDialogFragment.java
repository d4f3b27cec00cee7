/*
 * Builds every popup that the printer settings screens open: a device picker that starts a
 * connection, a password gate, restart notices, and many list, radio or number-entry dialogs for
 * printer switch settings. A caller chooses the dialog through a newInstance overload, which
 * stores an integer code under "title" in the arguments, and onCreateDialog switches on that code
 * to call one private builder. Each builder's click handler writes the chosen value into the
 * shared Printer object from ServerHandler, then calls changeListDetail on the host activity so
 * one row of mList shows the new label. Model name, series and the row list are static fields, so
 * the four-argument newInstance must run before any model-dependent dialog is created.
 */
package com.bixolon.androidforq300;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.printer.Printer;
import com.bixolon.androidforq300.utilities.Constants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A DialogFragment whose dialog content depends entirely on the integer code in its arguments plus
 * the static fields below; instance fields hold only the current dialog's pending choices and
 * input views.
 */
public class AlertDialogFragment extends DialogFragment {
	
	private String 	TAG = "AlertDialogFragment";
	/**
	 * Debug switch; while false, the Log calls it guards in the device-list and restart handlers
	 * are skipped, so logging costs nothing in normal runs.
	 */
	public boolean  D = false;
	
	/**
	 * Taken from the ServerHandler singleton when the fragment object is constructed, so every
	 * dialog here changes the same Printer instance that the rest of the app reads from.
	 */
	private Printer mPrinter = ServerHandler.getInstence().getPrinterObject();
	/**
	 * Static, so shared by every instance of this class: they keep whatever the last four-argument
	 * newInstance call stored. The model-dependent branches read them to choose a list row; if
	 * they were never set, the indexOf and equals calls on them throw NullPointerException.
	 */
	private static String mModelName, mModelSeries;
	/**
	 * Used only by the device-list dialog, which passes the address part of the chosen entry to
	 * its connect method.
	 */
	private ConnectivityManager mConnectivityManager = ServerHandler.getInstence().getConnectivityManager();
	
	/**
	 * Rows of the settings list that changeListDetail rewrites. The integer passed with it is a
	 * row index, and the same setting goes to different indexes for different models because each
	 * model's list has its own layout.
	 */
	private static ArrayList<ListAndDeatil> mList;

	/**
	 * The context stored in ServerHandler. Handlers cast it to VmsmActivity,
	 * MenuActivitySelectVMSMorNV or Activity, so it must be an instance of whichever class the
	 * running handler expects, or a ClassCastException follows.
	 */
	private Context mContext = ServerHandler.getInstence().getContext();
	
	private MenuActivitySelectVMSMorNV mMainActivity;
	/**
	 * Read once when the fragment is constructed; the single-byte branch of the double-byte font
	 * dialog tests it with checkeddoublebytestring.
	 */
	private String mCodepage = DefinePrinter.getInstance().getPrinterCodePage();

	/**
	 * Index last picked in the cutting-correction radio list. It starts at 0 to match the item
	 * checked when the dialog opens, so pressing OK without touching the list applies Disable.
	 */
	private int selectCuttingCorrection = 0;
	
	/**
	 * Radio index for the speed/density source dialog: 0 selects the DIP setting and 1 the
	 * memory-switch setting when OK is pressed.
	 */
	private int selectMswOrDip = 0; 
	
	/**
	 * 1 means power saving on, 0 off. It is first set from the printer's current value while the
	 * dialog is built, then updated by the radio listener and read by the OK handler.
	 */
	private int selectpowersavintmode = 0;
	
	/**
	 * Held as fields, not locals, so the OK handlers created later in the same builder can read
	 * the text typed into these views.
	 */
	private	EditText 	password; 
	private	EditText 	powerofftime; 
	private EditText 	powersavingtime;
	/**
	 * Set to "Enable" or "Disable" in the power saving OK handler and reused there to build the
	 * list label, so it must be assigned before the label code runs.
	 */
	private String info = null;
	
	/**
	 * Radio indexes for the black mark, back feeding, auto feed and rotation dialogs; each starts
	 * at 0, matching the item those dialogs check first.
	 */
	private int selecBlackMark = 0;

	private int selecBackFeeding = 0;

	private int selecAutoFeedinIdleMode = 0;

	private int selec90DegreeRotationMode = 0;
	
	/**
	 * Holds the font file most recently loaded by the double-byte font dialog; it may be null if
	 * getBinary failed, and that null is passed on to the printer as is.
	 */
	private byte[] doublebytedata;
	
	/**
	 * Display names for the code page list. Position i is handled by case i in
	 * createPosCodePageDialog, so reordering this array without reordering the cases would show
	 * one name but set another code page.
	 */
	private static final String[] CodePage = new String[] {
		"PC437", "KATAKANA", "PC850", "PC860", "PC863", "PC865", "WPC1252", "PC866",
		"PC852", "PC858", "PC862", "PC864", "THAI42", "WPC1253", "WPC1254", "WPC1257",
		"FARSI", "WPC1251", "PC737", "PC775", "THAI14", "WPC1255", "THAI11", "THAI18",
		"PC855", "PC857", "PC928", "THAI16", "WPC1256", "WPC1258", "Khmer", "WPC1250"
	};
	
	/**
	 * The same 32 entries as CodePage followed by two TCVN entries at indexes 32 and 33; chosen
	 * only when the model name contains one of the substrings tested in onCreateDialog.
	 */
	private static final String[] CodePage_TCVN = new String[] {
		"PC437", "KATAKANA", "PC850", "PC860", "PC863", "PC865", "WPC1252", "PC866",
		"PC852", "PC858", "PC862", "PC864", "THAI42", "WPC1253", "WPC1254", "WPC1257",
		"FARSI", "WPC1251", "PC737", "PC775", "THAI14", "WPC1255", "THAI11", "THAI18",
		"PC855", "PC857", "PC928", "THAI16", "WPC1256", "WPC1258", "Khmer", "WPC1250",
		"TCVN-3(1)", "TCVN-3(2)"
	};
	
	/**
	 * Labels for the three fonts; index 0, 1 and 2 map to fonts A, B and C in both the POS and the
	 * mobile font dialogs.
	 */
	private static final String[] DefaultFontSize = new String[] {
		"Font A(12x24)","Font B(9x17)","Font C(9x24)"
	};
	
	/**
	 * Ordered fastest first, so index 0 maps to SPEED_4 and index 3 to SPEED_1 in the speed
	 * dialog.
	 */
	private static final String[] PrintSpeed_RX_TYPE2 = new String[]{
		"Print Speed 4(220 mm/s)","Print Speed 3(200 mm/s)",
        "Print Speed 2(170 mm/s)","Print Speed 1(150 mm/s)"
	};
			
	/**
	 * Ordered darkest first: index 0 maps to DENSITY_4 and index 3 to DENSITY_1.
	 */
	private static final String[] PrintDensity_RX_TYPE2 = new String[]{
		"Print Density 4 (Dark)", "Print Density 3","Print Density 2","Print Density 1 (Light)"
	};
	
	/**
	 * Index 0 switches back to single-byte mode; indexes 1 to 4 each load one raw font resource
	 * and send it to the printer.
	 */
	private static final String[] DoubleByteFont_RX = new String[]{
		"Single byte font", "KS5601(Korean)", 
		"BIG5(Chinese font)","GB2312(Chinese font)","SHIFT-JIS(Japanese)"
	};
	
	/**
	 * Index 0 disables paper saving; indexes 1 to 3 map to LEVEL1 to LEVEL3.
	 */
	private static final String[] PaperSavingMode = new String[]{
		"Paper Save Mode Disable","Paper Save Mode Level 1","Paper Save Mode Level 2",
		"Paper Save Mode Level 3(only English font)"         
	};

	/**
	 * Index 0 keeps code-page encoding; 1 to 3 select UTF-8, UTF-16 and UTF-32.
	 */
	private static final String[] UnicodeEncoding = new String[]{
		"Code Page","UTF-8","UTF-16","UTF-32"
	};
	
	/**
	 * Index 0 is off and 1 is on; shared by the BT mode and both beep dialogs.
	 */
	private static final String[] printSettingOnOff = new String[]{
		"off","on"
	};
	
	/**
	 * @return AlertDialogFragment
	 */
	public static AlertDialogFragment newInstance(int title, String modelname, String modelseries, ArrayList<ListAndDeatil> list){
		AlertDialogFragment adf = new AlertDialogFragment();
		Bundle arg1 = new Bundle();
		// Only the dialog code goes into the arguments Bundle, which the framework keeps when it
		// re-creates the fragment; the other three values go into static fields and apply to every
		// instance built afterwards until this method runs again.
		arg1.putInt("title", title);
		adf.setArguments(arg1);
		
		mModelName   = modelname;
		mModelSeries = modelseries;
		
		mList = list;
		
		return adf;
	}
	
	private static String[] mstrDeviceList;
	private static BroadcastReceiver mUsbReceiver;
	/**
	 * Stores no title, so getInt("title") in onCreateDialog returns its default of 0 and the
	 * device-list dialog is built. The device names and the USB receiver are kept in static fields
	 * that case 0 reads later.
	 */
	public static AlertDialogFragment newInstance(String[] str, BroadcastReceiver receiver) {
		AlertDialogFragment adf = new AlertDialogFragment();
		Bundle arg1 = new Bundle();
		adf.setArguments(arg1);
		
		mstrDeviceList = str;
		mUsbReceiver = receiver;
		
		return adf;
	}
	
	/**
	 * @return AlertDialogFragment
	 */
	public static AlertDialogFragment newInstance(int title){
		// For dialogs that need no new model data; they still read the static model name, series
		// and list set by an earlier four-argument call.
		AlertDialogFragment adf = new AlertDialogFragment();
		Bundle arg1 = new Bundle();
		arg1.putInt("title", title);
		adf.setArguments(arg1);
		return adf;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title is a dialog code, not a string resource: 0 device list, 1 password, 100 to 109
		// printer settings, 300 and 301 restart notices.
		final int title = getArguments().getInt("title");
		Dialog dialog = null;
		// A code with no case falls to default, so dialog stays null and null is what this method
		// returns.
		switch(title){
				
			case 0:
				// Closes the progress dialog left open by an earlier connect attempt before the
				// device list is shown again, and clears the shared reference so the next
				// selection creates a fresh one.
				if(Constants.mProgressDialog != null)
				{
					Constants.mProgressDialog.dismiss();
					Constants.mProgressDialog = null;
				}
				dialog = createDeviceListDialog(mstrDeviceList, mUsbReceiver);
				break;
				
			case 1:
				// getActivity supplies the inflater and the builder context for the password view.
				dialog = createFWPasswordCheckedDialog("Enter the Password",getActivity());
				break;
	
			case 100:
				// 330, 332 and S300 models offer the TCVN code pages as well
				if(mModelName.indexOf("330") >= 0 || mModelName.indexOf("332") >= 0 || mModelName.indexOf("S300") >= 0)
				{
					dialog = createPosCodePageTCVNDialog("Default Code Page");
				} else {
					dialog = createPosCodePageDialog("Default Code Page");
				}

				break;
		
			case 101:
				dialog = createposRXDoubleByteFontDialog("Double Byte Font");
				break;
				
			case 102:
				dialog = createposDefaultFontSizeDialog("Default Font Size", DefaultFontSize);
				break;
				
			case 103:
				dialog = createposRXTYPE2PrintSpeedDialog("Print Speed");
				break;

			case 104:
				dialog = createposRXTYPE2PrintDensityDialog("Print Density");
				break;

			case 105:
				// The power saving builder inflates a custom layout, so it is given the host
				// activity as its context.
				dialog = createposPowerSavingModeDialog("Power Saving Mode", getActivity());
				break;
				
			case 106:
				dialog = createposPaperSavingModeDialog("Paper Saving Mode");
				break;
				
			case 107:
				dialog = createposCuttingCorrectionModeDialog("Cutting Correction Mode");
				break;
				
			case 108:
				dialog = createposMswOrDipModeDialog("Select Print Speed and Density");
				break;
				
			case 109:
				dialog = createposUnicodeDialog("Unicode Encoding selection");
				break;
				
			// Code 300 returns to the host activity on OK; code 301 shows the same layout but its
			// OK handler only logs.
			case 300 :
				dialog = createRestartDialog("", getActivity());
				break;
				
			case 301 :
				dialog = createRestartforWLANDialog("", getActivity());
				break;
			
			default:
				break;		
		}
		return dialog;
	}
			
	private Dialog createDeviceListDialog(final String[] deviceList, final BroadcastReceiver usbReceiver){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Device List");
		// Tapping an entry starts a connection straight away; there is no confirm button, and the
		// list dialog closes on the tap.
		builder.setItems(deviceList, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Shown on the host activity as soon as an entry is tapped and kept in Constants;
				// case 0 of onCreateDialog dismisses and clears it when the list is opened again.
				Constants.mProgressDialog = ProgressDialog.show((Activity)mContext, "", "Connecting...");
				int indexSpace = 0;
				String strDeviceInfo = null;
				String strSelectList = deviceList[which];
				int i = 5;
				String temp;

				// Slides a five-character window along the entry looking for one of three fixed
				// prefixes. For "Printer 00:19:AA:BB:CC:DD" the window at i=13 reads "00:19", so
				// indexSpace becomes 13 and the address later starts at 13-5=8.
				for(i = 5; i < strSelectList.length(); i++)
				{
					temp = strSelectList.substring(i-5, i);
					if(temp.equals("00:06") || temp.equals("00:19") || temp.equals("74:F0")) {
						indexSpace = i;
						// Setting i to 100 ends the loop after the first match, as long as the
						// entry is shorter than 100 characters.
						i = 100;
					} 
				}
				
				// For BLE the search is redone and overrides the result above: it looks for the
				// first colon. For "Name AB:CD:EF" the colon is at index 7, caught when i=9, so
				// indexSpace is 9 and the address starts at 9-4=5, two characters before the
				// colon.
				if(Constants.SelectedBLE) {
					for(i = 2; i < strSelectList.length(); i++)
					{
						temp = strSelectList.substring(i-2, i-1);
						if(temp.equals(":")) {
							indexSpace = i;
							i = 100;
						} 
					}
				}
				
				// indexSpace stays 0 only when neither search matched, since a match always sets
				// it to at least 2; then the whole entry is used as the address.
				if(indexSpace != 0) {
					if(Constants.SelectedBLE) strDeviceInfo = strSelectList.substring(indexSpace-4, strSelectList.length());	
					else					  strDeviceInfo = strSelectList.substring(indexSpace-5, strSelectList.length());
				} 
				else strDeviceInfo = strSelectList;
				
				if(D) Log.d(TAG, "Mac Address : " + strDeviceInfo);
				
				// Connection is started with the extracted text only; the progress dialog above
				// stays open while it runs.
				mConnectivityManager.connect(strDeviceInfo);
				
				// Registers the passed receiver for USB attach and detach broadcasts after each
				// selection; every tap in the list registers it again.
				IntentFilter filter = new IntentFilter();
		        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                
		        mContext.registerReceiver(usbReceiver, filter);
			}
		});
		
		return builder.create();
	}
	
	
	private Dialog createFWPasswordCheckedDialog(String title, Context context) {

		// Reuses the power-off-time layout and its editText1 as the password field, so changes to
		// that layout affect both dialogs.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_auto_power_off_saving_time, null);
		
		password = (EditText)layout.findViewById(R.id.editText1);
		
		return new AlertDialog.Builder(context)
		.setView(layout)
		.setTitle(title)
	    .setPositiveButton("OK", new OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
										
					// The typed text is compared with a fixed string; on a match the host activity
					// starts the firmware download, otherwise a toast asks for the password and
					// the dialog closes anyway, as AlertDialog buttons dismiss it.
					if(password.getText().toString().equals("fwpassword"))
					{
						((MenuActivitySelectVMSMorNV) mContext).fwDownloadIntent();
					} else 
					{
						Toast.makeText(mContext,"checked password, please.",Toast.LENGTH_SHORT).show();
					}
				
					
				}
		})
		.setNegativeButton("Cancel", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {		
			}
		})
		.create();
	}
	
	private Dialog createposRXDoubleByteFontDialog(String title){
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(DoubleByteFont_RX, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
	    		// Each branch sets the two global flags first, then the single/double mode and
	    		// font code on the printer, then updates list rows 0 and 1, and for double-byte
	    		// fonts loads and attaches the font file.
	    		switch(which)
				{
	    			case 0:
	    				// Clearing both flags returns to single-byte mode; KS5601 download is true
	    				// only in case 1.
	    				Constants.DoubleByteFontSelectMode = false;
	    				Constants.DOWNLOAD_FONT_KS5601	   = false;
	    				mPrinter.setPosMSWDoubleOrSingle(mPrinter.getPOS_PRINTER_SINGLE_BYTE_FONT());
		    			mPrinter.setPosMSWDoubleByteFont(mPrinter.getPOS_PRINTER_RX_SINGLE_BYTE_PC437());

		    			// A code page name that itself names a double-byte set would be misleading
		    			// in single-byte mode, so row 0 is blanked in that case.
		    			if(checkeddoublebytestring(mCodepage))
		    			{
			    			((VmsmActivity)mContext).changeListDetail(mList, 0, " ");
		    			} else {
			    			((VmsmActivity)mContext).changeListDetail(mList, 0, mCodepage);
		    			}
		    			
		    			((VmsmActivity)mContext).changeListDetail(mList, 1, "Single byte font");
		    			
		    			// The attached font data is cleared and the code page reset to PC437; the
		    			// call after it writes CodePage[0] into row 0, replacing whatever the
		    			// branch above put there.
		    			mPrinter.setPosDoublebytefont(null);
		    			mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC437);
		    			((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[0]);
	    				break;
	    				
	    			
	    		    case 1:
	    		    	
	    		    	// Row 0 then shows the mode name instead of a code page, because in
	    		    	// double-byte mode the code page row no longer applies.
	    		    	Constants.DoubleByteFontSelectMode = true;
	    		    	Constants.DOWNLOAD_FONT_KS5601	   = true;
	    		     	
	    		    	mPrinter.setPosMSWDoubleOrSingle(mPrinter.getPOS_PRINTER_DOUBLE_BYTE_FONT());
	    		    	mPrinter.setPosMSWDoubleByteFont(mPrinter.getPOS_PRINTER_RX_DOUBLE_BYTE_KS5601());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 0, "Double Byte Font Select Mode");
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 1, "KS5601");
	    		    	
	    		    	// Loads the whole raw resource into memory; getBinary returns null on a
	    		    	// read failure or an empty resource, and that null is attached to the
	    		    	// printer unchanged.
	    		    	doublebytedata = getBinary(mContext, R.raw.rx_ks5601);
	    		    	mPrinter.setPosDoublebytefont(doublebytedata);
		    		    
		    			break;
	    		    	
	    		    case 2:
	    		    	
	    		    	// Same pattern as case 1 but with BIG5 data; the KS5601 flag is cleared so
	    		    	// only the Korean set is flagged for download.
	    		    	Constants.DoubleByteFontSelectMode = true;
	    		    	Constants.DOWNLOAD_FONT_KS5601	   = false;
	    		    	
	    		    	mPrinter.setPosMSWDoubleOrSingle(mPrinter.getPOS_PRINTER_DOUBLE_BYTE_FONT());
	    		    	mPrinter.setPosMSWDoubleByteFont(mPrinter.getPOS_PRINTER_RX_DOUBLE_BYTE_BIG5());
	    		    		    		    				
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 0, "Double Byte Font Select Mode");
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 1, "BIG5");
	    		    	
	    		    	doublebytedata = getBinary(mContext, R.raw.rx_big5);
	    		    	mPrinter.setPosDoublebytefont(doublebytedata);
	    		    	
		    			break;
		    			
	    		    case 3:
	    		    	
	    		    	Constants.DoubleByteFontSelectMode = true;
	    		    	Constants.DOWNLOAD_FONT_KS5601	   = false;
	    		    	
	    		    	mPrinter.setPosMSWDoubleOrSingle(mPrinter.getPOS_PRINTER_DOUBLE_BYTE_FONT());
	    		    	
	    		    	mPrinter.setPosMSWDoubleByteFont(mPrinter.getPOS_PRINTER_RX_DOUBLE_BYTE_GB2312());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 0, "Double Byte Font Select Mode");
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 1, "GB2312");
	    		    	
	    		    	// GB2312 font data replaces any font attached by an earlier choice, since
	    		    	// setPosDoublebytefont receives the new array.
	    		    	doublebytedata = getBinary(mContext, R.raw.rx_gb2312);
	    		    	mPrinter.setPosDoublebytefont(doublebytedata);

		    			break;
		    			
	    		    case 4:

	    		    	Constants.DoubleByteFontSelectMode = true;
	    		    	Constants.DOWNLOAD_FONT_KS5601	   = false;
	    		    	
	    		     	mPrinter.setPosMSWDoubleOrSingle(mPrinter.getPOS_PRINTER_DOUBLE_BYTE_FONT());
	    		     	 	
	    		     	mPrinter.setPosMSWDoubleByteFont(mPrinter.getPOS_PRINTER_RX_DOUBLE_BYTE_JIS());
	    		     	
	    		     	((VmsmActivity)mContext).changeListDetail(mList, 0, "Double Byte Font Select Mode");
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 1, "SHIFT-JIS");
		    		    
	    		     	// The Japanese choice loads rx_jap; this dialog keeps only the last loaded
	    		     	// array in doublebytedata.
	    		     	doublebytedata = getBinary(mContext, R.raw.rx_jap);
	    		    	mPrinter.setPosDoublebytefont(doublebytedata);
	    		     	
		    			break;
		    			
		    		default:
		    			break;
		    			
				}
			}
		})
		.create();
	}
	
	
	private Dialog createposDefaultFontSizeDialog(String title, String[] pos_defaultFontSize){
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(pos_defaultFontSize, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The list index maps directly to a font constant, and row 2 always receives the
				// label, whatever the model.
				switch(which)
				{
	    		    case 0: 
	    		    	mPrinter.setPosMSWFont(mPrinter.getSELECT_FONT_A());
	    		    	
		    			((VmsmActivity)mContext).changeListDetail(mList, 2, "Font A(12x24)");
		    			break;
		    			
	    		    case 1:
	    		    	mPrinter.setPosMSWFont(mPrinter.getSELECT_FONT_B());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 2, "Font B(9x17)");
		    			break;
		    			
	    		    case 2:
	    		    	
	    		    	mPrinter.setPosMSWFont(mPrinter.getSELECT_FONT_C());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 2, "Font C(9x24)");
		    			break;
		    			
		    		default:
		    			break;
		    			
				}
			}
		})
		.create();
	}
	
	

	private Dialog createposRXTYPE2PrintSpeedDialog(String title){
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(PrintSpeed_RX_TYPE2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
	    		// Index 0 is the fastest speed because PrintSpeed_RX_TYPE2 is listed fastest
	    		// first; the label always goes to row 3.
	    		switch(which)
				{
	    		    case 0:
	    		    	mPrinter.setPosMSWSpeed_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_SPEED_4());
		    			
		    			((VmsmActivity)mContext).changeListDetail(mList, 3, "Print Speed 4(220 mm/s)");
		    			break;
		    			
	    		    case 1:
	    		    	
	    		    	
	    		    	mPrinter.setPosMSWSpeed_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_SPEED_3());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 3, "Print Speed 3(200 mm/s)");
		    			break;
	    		    	
	    		    case 2:
	    		    	mPrinter.setPosMSWSpeed_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_SPEED_2());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 3, "Print Speed 2(170 mm/s)");
		    			break;
		    			
	    		    case 3:
	    		    	
	    		    	mPrinter.setPosMSWSpeed_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_SPEED_1());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 3, "Print Speed 1(150 mm/s)");
		    			break;
	    		     	
		    		default:
		    			break;
		    			
				}
			}
		})
		.create();
	}

	
	private Dialog createposRXTYPE2PrintDensityDialog(String title){
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(PrintDensity_RX_TYPE2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// A model whose name contains none of the four substrings puts density in row 5
				// with short labels; a model matching any of them puts it in row 4 with the full
				// labels from the array.
				if(mModelName.indexOf("330") < 0 && mModelName.indexOf("332") < 0 && mModelName.indexOf("Q300") < 0 && mModelName.indexOf("Q302") < 0)
				{
					switch(which)
					{
	    		    case 0:
	    		    	mPrinter.setPosMSWDensity_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_DENSITY_4());
		    			
		    			((VmsmActivity)mContext).changeListDetail(mList, 5, "Density 4 (Dark)");
		    			break;
		    			
	    		    case 1:
	    		    	
	    		    	
	    		    	mPrinter.setPosMSWDensity_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_DENSITY_3());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 5, "Density 3");
		    			break;
	    		    	
	    		    case 2:
	    		    	mPrinter.setPosMSWDensity_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_DENSITY_2());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 5, "Density 2");
		    			break;
		    			
	    		    case 3:
	    		    	
	    		    	mPrinter.setPosMSWDensity_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_DENSITY_1());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 5, "Density 1 (Light)");
		    			break;
	    		     	
		    		default:
		    			break;
						
					}
				} else {
					// Same printer values as the branch above; only the row index and the label
					// text differ.
					switch(which)
					{
	    		    case 0:
	    		    	mPrinter.setPosMSWDensity_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_DENSITY_4());
		    			
		    			((VmsmActivity)mContext).changeListDetail(mList, 4, "Print Density 4 (Dark)");
		    			break;
		    			
	    		    case 1:
	    		    	
	    		    	
	    		    	mPrinter.setPosMSWDensity_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_DENSITY_3());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 4, "Print Density 3");
		    			break;
	    		    	
	    		    case 2:
	    		    	mPrinter.setPosMSWDensity_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_DENSITY_2());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 4, "Print Density 2");
		    			break;
		    			
	    		    case 3:
	    		    	
	    		    	mPrinter.setPosMSWDensity_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_DENSITY_1());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 4, "Print Density 1 (Light)");
		    			break;
	    		     	
		    		default:
		    			break;
						
					}
					
				}
			}
		})
		.create();
	}
	
	private Dialog createposPaperSavingModeDialog(String title){
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(PaperSavingMode, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Paper saving sits at row 5 for the first three exact model names, row 6 for the
				// six names in the next test, and row 7 for every other model.
				if(mModelName.equals("SRP-F310II") || mModelName.equals("SRP-F312II") || mModelName.equals("SRP-F313II"))
				{
		    		switch(which)
					{
						
	    		    case 0:
	    		    	mPrinter.setPosMSWPaperSaveMode(mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_DISABLE());
		    			((VmsmActivity)mContext).changeListDetail(mList, 5, "Paper Save Mode Disable");
		    			break;
		    			
	    		    case 1:
	    		    	mPrinter.setPosMSWPaperSaveMode(mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL1());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 5, "Paper Save Mode Level 1");
		    			break;
	    		    	
	    		    case 2:
	    		    	mPrinter.setPosMSWPaperSaveMode(mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL2());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 5, "Paper Save Mode Level 2");
		    			break;
		    			
	    		    case 3:
	    		    	mPrinter.setPosMSWPaperSaveMode(mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL3());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 5, "Paper Save Mode Level 3");
		    			break;
	    		     	
		    		default:
		    			break;
					}
				} else if(mModelName.equals("SRP-330II") || mModelName.equals("SRP-332II") || mModelName.equals("SRP-Q300")
						|| mModelName.equals("SRP-Q302") || mModelName.equals("SRP-Q300H") || mModelName.equals("SRP-Q302H")
						)
				{

					// Matches are exact, so a name not spelled exactly as one of these six falls
					// into the last branch and row 7.
					switch(which)
					{
	    		    case 0:
	    		    	mPrinter.setPosMSWPaperSaveMode(mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_DISABLE());
		    			
		    			((VmsmActivity)mContext).changeListDetail(mList, 6, "Paper Save Mode Disable");
		    			break;
		    			
	    		    case 1:
	    		    	mPrinter.setPosMSWPaperSaveMode(mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL1());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 6, "Paper Save Mode Level 1");
		    			break;
	    		    	
	    		    case 2:
	    		    	mPrinter.setPosMSWPaperSaveMode(mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL2());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 6, "Paper Save Mode Level 2");
		    			break;
		    			
	    		    case 3:
	    		    	mPrinter.setPosMSWPaperSaveMode(mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL3());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 6, "Paper Save Mode Level 3");
		    			break;
	    		     	
		    		default:
		    			break;
						
					}
				} else {
					// The fallback branch also covers any model name not listed above.
					switch(which)
					{
	    		    case 0:
	    		    	mPrinter.setPosMSWPaperSaveMode(mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_DISABLE());
		    			
		    			((VmsmActivity)mContext).changeListDetail(mList, 7, "Paper Save Mode Disable");
		    			break;
		    			
	    		    case 1:
	    		    	mPrinter.setPosMSWPaperSaveMode(mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL1());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 7, "Paper Save Mode Level 1");
		    			break;
	    		    	
	    		    case 2:
	    		    	mPrinter.setPosMSWPaperSaveMode(mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL2());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 7, "Paper Save Mode Level 2");
		    			break;
		    			
	    		    case 3:
	    		    	mPrinter.setPosMSWPaperSaveMode(mPrinter.getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL3());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 7, "Paper Save Mode Level 3");
		    			break;
	    		     	
		    		default:
		    			break;
	    		     	
					}
				}
			}
		})
		.create();	
	}
	

	private Dialog createposCuttingCorrectionModeDialog(String title){
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setSingleChoiceItems(new String[] {"Disable","Enable"}, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				selectCuttingCorrection = arg1;
			}
		})
		.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
       			// Row depends on model: 6 for the first three exact names, 7 for the next two, 8
       			// for all others.
       			if(mModelName.equals("SRP-F310II") || mModelName.equals("SRP-F312II") || mModelName.equals("SRP-F313II"))
       			{
					
    		    	switch(selectCuttingCorrection)
    		    	{
    		    	case 0:
    		    		mPrinter.setPosMSWCuttingCorrection(mPrinter.getPOS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_DISABLE());
    		    		((VmsmActivity)mContext).changeListDetail(mList, 6, "Disable");
    		    		break;
    		    		
    		    	case 1:
    		    		mPrinter.setPosMSWCuttingCorrection(mPrinter.getPOS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_ENABLE());
    		    		((VmsmActivity)mContext).changeListDetail(mList, 6, "Enable");
    		    		break;
    		    		
    		    	default:
    		    		break;
    		    	}
       			} else if(mModelName.equals("SRP-330II") || mModelName.equals("SRP-332II"))
       			{
       				switch(selectCuttingCorrection)
    		    	{
    		    	case 0:
    		    		mPrinter.setPosMSWCuttingCorrection(mPrinter.getPOS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_DISABLE());
    		    		((VmsmActivity)mContext).changeListDetail(mList, 7, "Disable");
    		    		break;
    		    		
    		    	case 1:
    		    		mPrinter.setPosMSWCuttingCorrection(mPrinter.getPOS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_ENABLE());
    		    		((VmsmActivity)mContext).changeListDetail(mList, 7, "Enable");
    		    		break;
    		    		
    		    	default:
    		    		break;
    		    	}
       			} else 
       			{
       				switch(selectCuttingCorrection)
    		    	{
    		    	case 0:
    		    		mPrinter.setPosMSWCuttingCorrection(mPrinter.getPOS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_DISABLE());
    		    		((VmsmActivity)mContext).changeListDetail(mList, 8, "Disable");
    		    		break;
    		    		
    		    	case 1:
    		    		mPrinter.setPosMSWCuttingCorrection(mPrinter.getPOS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_ENABLE());
    		    		((VmsmActivity)mContext).changeListDetail(mList, 8, "Enable");
    		    		break;
    		    		
    		    	default:
    		    		break;
    		    	}
       			}
			}
        })
        .setNegativeButton("Cancel", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
        .create();
	}
	
	private Dialog createposMswOrDipModeDialog(String title)
	{
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setSingleChoiceItems(new String[] {"Dip Select","Msw Select"}, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				selectMswOrDip = arg1;
			}
		})
		
		.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
            	
            	// 0 selects the DIP setting and 1 the memory-switch setting; the label goes to row
            	// 3 for every model.
            	switch(selectMswOrDip)
            	{
            	case 0:
            		mPrinter.setPosMswOrDip_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_Enable_DIP());
            		((VmsmActivity)mContext).changeListDetail(mList, 3, "Dip Select");
            		break;
            		
            	case 1:
            		mPrinter.setPosMswOrDip_RX_TYPE2(mPrinter.getPOS_PRINTER_RX_TYPE2_Enable_MSW());
            		((VmsmActivity)mContext).changeListDetail(mList, 3, "Msw Select");
            		break;
            		
            	default:
            		break;
            	}
		
            	
            }
        })
		
		.setNegativeButton("Cancel", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		
		.create();
	}
	
	private Dialog createposUnicodeDialog(String title)
	{
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(UnicodeEncoding, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Index maps to the encoding constant; row 9 receives a label spelled with spaces,
				// such as "UTF - 8".
				switch(which)
				{
	    		    case 0:
	    		    	mPrinter.setPosMswUnicode(mPrinter.getPOS_PRINTER_RX_TYPE2_UNICODE_CODEPAGE());
		    			
		    			((VmsmActivity)mContext).changeListDetail(mList, 9, "Code Page");
		    			break;
		    			
	    		    case 1:
	    		    	mPrinter.setPosMswUnicode(mPrinter.getPOS_PRINTER_RX_TYPE2_UNICODE_UTF_8());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 9, "UTF - 8");
		    			break;
	    		    	
	    		    case 2:
	    		    	mPrinter.setPosMswUnicode(mPrinter.getPOS_PRINTER_RX_TYPE2_UNICODE_UTF_16());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 9, "UTF - 16");
		    			break;
		    			
	    		    case 3:
	    		    	mPrinter.setPosMswUnicode(mPrinter.getPOS_PRINTER_RX_TYPE2_UNICODE_UTF_32());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 9, "UTF - 32");
		    			break;
	    		    	
		    		default:
		    			break;
		    			
				}
			}
		})		
		.create();
	}
	
	
	private Dialog createposPowerSavingModeDialog(String title, Context context)
	{
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_power_saving_mode, null);

        RadioGroup radioGroup = (RadioGroup)layout.findViewById(R.id.radioGroup1);
        EditText editText = (EditText)layout.findViewById(R.id.editText1);
        // Both values come back from the printer as byte arrays; only element 0 of each is used
        // here.
        byte[] powersaving_byte = mPrinter.getPosMSWPowerSavingTime();
        byte[] enterance_byte   = mPrinter.getPosMSWEnterfaceTime();
        // Masking with 0xff turns the signed byte into 0 to 255, so a stored value of -56 shows as
        // 200.
        editText.setText(Integer.toString(enterance_byte[0] & 0xff));
        // A first byte of exactly 1 means power saving is on and checks radio0 with the time field
        // enabled; any other value checks radio1 and disables the field.
        if(powersaving_byte[0] == 1)
        {
        	radioGroup.check(R.id.radio0);
        	editText.setEnabled(true);
        	selectpowersavintmode = 1;
        	
        } else {
        	radioGroup.check(R.id.radio1);
        	editText.setEnabled(false);
        	selectpowersavintmode = 0;
        }
        
        // The listener keeps selectpowersavintmode and the field's enabled state in step with the
        // radios, so the OK handler reads the latest choice.
        radioGroup.setOnCheckedChangeListener( 
                new RadioGroup.OnCheckedChangeListener() {
                        @Override 
                         public void onCheckedChanged(RadioGroup group, int checkedId) { 
                                switch (checkedId) { 
                                case R.id.radio0: 
                                	selectpowersavintmode = 1;
                                	editText.setEnabled(true);
                                        break; 
                                case R.id.radio1: 
                                	selectpowersavintmode = 0;
                                	editText.setEnabled(false);
                                        break; 
                                } 
                        } 
                });
		
		return new AlertDialog.Builder(context)
		.setView(layout)
		.setTitle(title)
	    .setPositiveButton("OK", new OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The on/off setting is sent to the printer before the time is checked, so it is
				// applied even when the time is empty or out of range and a toast is shown.
				if(selectpowersavintmode == 1)
				{
					mPrinter.setPosMSWPowerSavingTime(mPrinter.getPOS_PRINTER_POWER_SAVING_ON());
					info = "Enable";
				} else 
				{
					mPrinter.setPosMSWPowerSavingTime(mPrinter.getPOS_PRINTER_POWER_SAVING_OFF());
					info = "Disable";
				}
				
				// One-byte array because the printer setter takes an array; values 128 to 255 are
				// stored as negative bytes and read back through the 0xff mask.
				byte[] enterancetime_byte = new byte[1];
										
					if(!editText.getText().toString().equals(""))
					{
						int nTime = Integer.parseInt(editText.getText().toString());
						// Accepts 6 to 255 inclusive; 5 or 256 leave the stored time unchanged and
						// show a toast.
						if(nTime >= 6 && nTime <= 255)
						{
							enterancetime_byte[0] = (byte)Integer.parseInt(editText.getText().toString());
							
							mPrinter.setPosMSWEnterfaceTime(enterancetime_byte);
							
							
							// The row for the label depends on series and model: the series tested
							// first uses row 4, RX_TYPE2 uses row 4, 5 or 6 by model name,
							// RX_TYPE4 and DOT use row 2, and any other series row 5.
							if(mModelSeries.equals("NEC"))
							{
								// When enabled the label adds the time, e.g. "Enable 30sec"; when
								// disabled only the word is shown, even though the time was still
								// stored.
								if(info.equals("Enable"))
								{
									((VmsmActivity)mContext).changeListDetail(mList, 4, info + " " + (enterancetime_byte[0] & 0xff) + "sec" );
								} else
								{
									((VmsmActivity)mContext).changeListDetail(mList, 4, info);	
								}
							} else if(mModelSeries.equals("RX_TYPE2"))
							{
								if(mModelName.equals("SRP-F310II") || mModelName.equals("SRP-F312II") || mModelName.equals("SRP-F313II"))
								{
									if(info.equals("Enable"))
									{
										((VmsmActivity)mContext).changeListDetail(mList, 4, info + " " + (enterancetime_byte[0] & 0xff) + "sec" );
									} else
									{
										((VmsmActivity)mContext).changeListDetail(mList, 4, info);	
									}
								} else if(mModelName.equals("SRP-330II") || mModelName.equals("SRP-332II") || mModelName.equals("SRP-Q300") || mModelName.equals("SRP-Q302") ||
										  mModelName.equals("SRP-Q300H") || mModelName.equals("SRP-Q302H"))
								{
									if(info.equals("Enable"))
									{
										((VmsmActivity)mContext).changeListDetail(mList, 5, info + " " + (enterancetime_byte[0] & 0xff) + "sec" );
									} else
									{
										((VmsmActivity)mContext).changeListDetail(mList, 5, info);	
									}
								} else 
								{
									if(info.equals("Enable"))
									{
										((VmsmActivity)mContext).changeListDetail(mList, 6, info + " " + (enterancetime_byte[0] & 0xff) + "sec" );
									} else
									{
										((VmsmActivity)mContext).changeListDetail(mList, 6, info);	
									}
								}
							} else if(mModelSeries.equals("RX_TYPE4")) 
							{
								if(info.equals("Enable"))
								{
									((VmsmActivity)mContext).changeListDetail(mList, 2, info + " " + (enterancetime_byte[0] & 0xff) + "sec" );
								} else
								{
									((VmsmActivity)mContext).changeListDetail(mList, 2, info);	
								}
							} else if(mModelSeries.equals("DOT"))
							{
								if(info.equals("Enable"))
								{
									((VmsmActivity)mContext).changeListDetail(mList, 2, info + " " + (enterancetime_byte[0] & 0xff) + "sec" );
								} else
								{
									((VmsmActivity)mContext).changeListDetail(mList, 2, info);	
								}
							} else 
							{
								if(info.equals("Enable"))
								{
									((VmsmActivity)mContext).changeListDetail(mList, 5, info + " " + (enterancetime_byte[0] & 0xff) + "sec" );
								} else
								{
									((VmsmActivity)mContext).changeListDetail(mList, 5, info);
								}
							}
							
							
						} else
							Toast.makeText(mContext,
								"Enternace time should be from 6 to 255", Toast.LENGTH_SHORT)
								.show();
					} else
						Toast.makeText(mContext,"Enter the Enteracn time", Toast.LENGTH_SHORT)
								.show();
					
				}
		})
		.setNegativeButton("Cancel", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {		
			}
		})
		.create();
	}
	
	private Dialog createposBlackMarkCutPositionDialog(String title){
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setSingleChoiceItems(new String[] {"Noraml Position","BM Position"}, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				selecBlackMark = arg1;
			}
		})
		
		.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
            	
            	// OK applies the recorded radio index; row 9 receives the label for either choice.
            	switch(selecBlackMark)
            	{
            	case 0:
            		mPrinter.setPosMSWBlackMarkCutPosition(mPrinter.getPOS_PRINTER_RX_TYPE2_BLACK_MARK_CUT_POSITION_NORMAL());
            		((VmsmActivity)mContext).changeListDetail(mList, 9, "Noraml Position");
            		break;
            		
            	case 1:
            		mPrinter.setPosMSWBlackMarkCutPosition(mPrinter.getPOS_PRINTER_RX_TYPE2_BLACK_MARK_CUT_POSITION_BM());
            		((VmsmActivity)mContext).changeListDetail(mList, 9, "BM Position");
            		break;
            		
            	default:
            		break;
            	}
		
            	
            }
        })
		
		.setNegativeButton("Cancel", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		
		.create();
	}

	
	private Dialog createposBackFeedingModeDialog(String title){
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setSingleChoiceItems(new String[] {"Disable","Enable"}, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				selecBackFeeding = arg1;
			}
		})
		
		.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
            	
            	// 0 disables and 1 enables back feeding; the label goes to row 10.
            	switch(selecBackFeeding)
            	{
            	case 0:
            		mPrinter.setPosMSWBackFeedingMode(mPrinter.getPOS_PRINTER_RX_TYPE2_BACK_FEEDING_MODE_DISABLE());
            		((VmsmActivity)mContext).changeListDetail(mList, 10, "Disable");
            		break;
            		
            	case 1:
            		mPrinter.setPosMSWBackFeedingMode(mPrinter.getPOS_PRINTER_RX_TYPE2_BACK_FEEDING_MODE_ENABLE());
            		((VmsmActivity)mContext).changeListDetail(mList, 10, "Enable");
            		break;
            		
            	default:
            		break;
            	}
		
            	
            }
        })
		
		.setNegativeButton("Cancel", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		
		.create();
	}
	
	private Dialog createposAutomaticFeedinIdelModeDialog(String title){
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setSingleChoiceItems(new String[] {"Disable","Enable"}, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				selecAutoFeedinIdleMode = arg1;
			}
		})
		
		.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
            	
            	// 0 disables and 1 enables automatic feed in idle mode; the label goes to row 11.
            	switch(selecAutoFeedinIdleMode)
            	{
            	case 0:
            		mPrinter.setPosMSWAutomaticFeedinIdleMode(mPrinter.getPOS_PRINTER_RX_TYPE2_AUTOMATIC_FEED_IN_IDLE_MODE_DISABLE());
            		((VmsmActivity)mContext).changeListDetail(mList, 11, "Disable");
            		break;
            		
            	case 1:
            		mPrinter.setPosMSWAutomaticFeedinIdleMode(mPrinter.getPOS_PRINTER_RX_TYPE2_AUTOMATIC_FEED_IN_IDLE_MODE_ENABLE());
            		((VmsmActivity)mContext).changeListDetail(mList, 11, "Enable");
            		break;
            		
            	default:
            		break;
            	}
		
            	
            }
        })
		
		.setNegativeButton("Cancel", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		
		.create();
	}
	
	
	private Dialog createpos90DegreeRotationModeDialog(String title){
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setSingleChoiceItems(new String[] {"Disable","Enable"}, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				selec90DegreeRotationMode = arg1;
			}
		})
		
		.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
            	
            	// 0 disables and 1 enables 90 degree rotation; the label goes to row 12.
            	switch(selec90DegreeRotationMode)
            	{
            	case 0:
            		mPrinter.setPosMSW90DegreeRotationMode(mPrinter.getPOS_PRINTER_RX_TYPE2_90_DEGREE_ROTATION_MODE_DISABLE());
            		((VmsmActivity)mContext).changeListDetail(mList, 12, "Disable");
            		break;
            		
            	case 1:
            		mPrinter.setPosMSW90DegreeRotationMode(mPrinter.getPOS_PRINTER_RX_TYPE2_90_DEGREE_ROTATION_MODE_ENABLE());
            		((VmsmActivity)mContext).changeListDetail(mList, 12, "Enable");
            		break;
            		
            	default:
            		break;
            	}
		
            	
            }
        })
		
		.setNegativeButton("Cancel", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		
		.create();
	}
	
	private Dialog createPosCodePageDialog(String title){
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(CodePage, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each case maps list position to the matching printer code page constant and
				// shows the array entry in row 0, e.g. position 6 sets CODE_PAGE_WPC1252 and shows
				// "WPC1252".
				switch(which)
				{
		    	    case 0: 			    	    
				    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC437);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 1:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_KATAKANA);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 2:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC850);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 3:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC860);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 4:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC863);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
		    	    
		    	    case 5:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC865);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 6:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1252);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 7:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC866);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 8:
    		    		mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC852);
		    	    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
    		    		break;
				    	
		    	    case 9:
    		    		mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC858);
		    	    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
    		    		break;
				    	
		    	    case 10:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC862);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 11:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC864);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 12:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_THAI42);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 13:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1253);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 14:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1254);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 15:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1257);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 16:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_FARSI);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 17:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1251);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 18:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC737);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 19:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC775);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 20:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_THAI14);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 21:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1255);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 22:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_THAI11);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 23:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_THAI18);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 24:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC855);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 25:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC857);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 26:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC928);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 27:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_THAI16);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 28:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1256);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    case 29:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1258);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
				    	
		    	    // Position 30 writes the literal "KHMER" to row 0 rather than the array entry
		    	    // "Khmer".
		    	    case 30:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_KHMER);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, "KHMER");
				    	break;
				    	
		    	    case 31:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1250);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage[which]);
				    	break;
		    	  
		    	    default:
				    	break;
				}
			}
		})
		.create();
	}
	
	private Dialog createPosCodePageTCVNDialog(String title){
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(CodePage_TCVN, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positions 0 to 31 match createPosCodePageDialog exactly; positions 32 and 33 add
				// the two TCVN code pages.
				switch(which)
				{
		    	    case 0: 			    	    
				    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC437);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 1:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_KATAKANA);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 2:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC850);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 3:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC860);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 4:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC863);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
		    	    
		    	    case 5:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC865);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 6:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1252);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 7:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC866);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 8:
    		    		mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC852);
		    	    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
    		    		break;
				    	
		    	    case 9:
    		    		mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC858);
		    	    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
    		    		break;
				    	
		    	    case 10:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC862);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 11:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC864);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 12:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_THAI42);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 13:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1253);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 14:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1254);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 15:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1257);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 16:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_FARSI);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 17:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1251);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 18:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC737);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 19:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC775);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 20:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_THAI14);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    // Writes the literal "WPC1255", which is the same text as CodePage_TCVN[21].
		    	    case 21:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1255);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, "WPC1255");
				    	break;
				    	
		    	    case 22:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_THAI11);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 23:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_THAI18);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 24:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC855);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 25:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC857);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 26:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_PC928);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 27:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_THAI16);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 28:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1256);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 29:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1258);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    case 30:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_KHMER);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, "KHMER");
				    	break;
				    	
		    	    case 31:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_WPC1250);
				    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
				    	break;
				    	
		    	    // Only reachable from this TCVN list, since the plain CodePage array has 32
		    	    // entries and no index 32 or 33.
		    	    case 32:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_TCVN3_1);
		    	    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
		    	    	break;

		    	    case 33:
		    	    	mPrinter.setPosMSWCodepage(mPrinter.CODE_PAGE_TCVN3_2);
		    	    	((VmsmActivity)mContext).changeListDetail(mList, 0, CodePage_TCVN[which]);
		    	    	break;
		    	  
		    	    default:
				    	break;
				}
			}
		})
		.create();
	}
	
	private Dialog createMobileDefaultFontTypeDialog(String title)
	{
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(DefaultFontSize, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For the one model name tested here the font label goes to row 2, for every other
				// model to row 3; the printer value is the same in both.
				if(mModelName.equals("SPP-R318"))
				{
		    		switch(which)
					{
						
		    		    case 0: 
		    		    	mPrinter.setMobileMSWFont(mPrinter.getSELECT_FONT_A());
		    		    	
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 2, "Font A ( 12 x 24 )");
			    				break;
			    			
		    		    case 1:
		    		    	mPrinter.setMobileMSWFont(mPrinter.getSELECT_FONT_B());
		    		    	
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 2, "Font B ( 9 x 17 )");
			    				break;
			    			
		    		    case 2:
		    		    	
		    		    	mPrinter.setMobileMSWFont(mPrinter.getSELECT_FONT_C());
		    		    	
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 2, "Font C ( 9 x 24 )");
			    				break;
			    			
			    			default:
			    				break;
					}
				} else {
					switch(which)
					{
						
		    		    case 0: 
		    		    	mPrinter.setMobileMSWFont(mPrinter.getSELECT_FONT_A());
		    		    	
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 3, "Font A ( 12 x 24 )");
			    				break;
			    			
		    		    case 1:
		    		    	mPrinter.setMobileMSWFont(mPrinter.getSELECT_FONT_B());
		    		    	
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 3, "Font B ( 9 x 17 )");
			    				break;
			    			
		    		    case 2:
		    		    	
		    		    	mPrinter.setMobileMSWFont(mPrinter.getSELECT_FONT_C());
		    		    	
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 3, "Font C ( 9 x 24 )");
			    				break;
			    			
			    			default:
			    				break;
					}

				}
			}
		})
		.create();	
	}	
	
	private Dialog createMobileBTMode(String title)
	{
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(printSettingOnOff, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
	    		// The "off" entry selects classic Bluetooth mode and "on" selects BLE; the label
	    		// goes to row 9.
	    		switch(which)
				{
						
	    		    case 0: 
	    		    	mPrinter.setMobileMSWBTMode(mPrinter.getMOBILE_PRINTER_BT_MODE_CLASSIC());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 9, "off");
		    				break;
		    			
	    		    case 1:
	    		    	
	    		    	mPrinter.setMobileMSWBTMode(mPrinter.getMOBILE_PRINTER_BT_MODE_BLE());
	    		    	
	    		    	((VmsmActivity)mContext).changeListDetail(mList, 9, "on");
		    				break;
		    			
		    			default:
		    				break;
				}
			}
		})
		.create();	
	}	

	private Dialog createMobileBeepForPaperStatusDialog(String title)
	{
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(printSettingOnOff, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For the tested model name the paper beep label goes to row 3, otherwise to row
				// 4.
				if(mModelName.equals("SPP-R318"))
				{
		    		switch(which)
					{
						
		    		    case 0: 
		    		    	mPrinter.setMobileMSWBeepPaper(mPrinter.getMOBILE_PRINTER_BEEP_PAPER_NO());
		    		    	
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 3, "Off");
			    				break;
			    			
		    		    case 1:
		    		    	
		    		    	mPrinter.setMobileMSWBeepPaper(mPrinter.getMOBILE_PRINTER_BEEP_PAPER());
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 3, "On");
		    				break;
			    			
			    		default:
			    				break;
					}
				} else {
					switch(which)
					{
						
		    		    case 0: 
		    		    	mPrinter.setMobileMSWBeepPaper(mPrinter.getMOBILE_PRINTER_BEEP_PAPER_NO());
		    		    	
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 4, "Off");
			    				break;
			    			
		    		    case 1:
		    		    	
		    		    	mPrinter.setMobileMSWBeepPaper(mPrinter.getMOBILE_PRINTER_BEEP_PAPER());
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 4, "On");
		    				break;
			    			
			    			default:
			    				break;
					}

				}
			}
		})
		.create();	
	}	
	
	private Dialog createMobileBeepForBatteryStatusDialog(String title)
	{
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(printSettingOnOff, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For the tested model name the battery beep label goes to row 4, otherwise to row
				// 5.
				if(mModelName.equals("SPP-R318"))
				{
		    		switch(which)
					{
						
		    		    case 0: 
		    		    	mPrinter.setMobileMSWBeepBattery(mPrinter.getMOBILE_PRINTER_BEEP_BATTERY_NO());
		    		    	
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 4, "Off");
			    				break;
			    			
		    		    case 1:
		    		    	
		    		    	mPrinter.setMobileMSWBeepBattery(mPrinter.getMOBILE_PRINTER_BEEP_BATTERY());
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 4, "On");
		    				break;
			    			
			    			default:
			    				break;
					}
				} else {
					switch(which)
					{
						
		    		    case 0: 
		    		    	mPrinter.setMobileMSWBeepBattery(mPrinter.getMOBILE_PRINTER_BEEP_BATTERY_NO());
		    		    	
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 5, "Off");
			    				break;
			    			
		    		    case 1:
		    		    	
		    		    	mPrinter.setMobileMSWBeepBattery(mPrinter.getMOBILE_PRINTER_BEEP_BATTERY());
		    		    	((VmsmActivity)mContext).changeListDetail(mList, 5, "On");
		    				break;
			    			
			    			default:
			    				break;
					}
				}
			}
		})
		.create();	
	}	

	// Converts an 8-element bit array (most significant bit first) into its decimal string
	private String setTime(byte[] data)
	{
		byte[] time = data;
		int sum = 0;
		
		// Expects at least eight elements, each 0 or 1; e.g. {0,1,0,1,1,0,1,0} gives 64+16+8+2 =
		// 90, returned as "90".
		sum = (time[0]*128) + (time[1]*64) + (time[2]*32) + (time[3]*16) + (time[4]*8) + (time[5]*4) + (time[6]*2) + (time[7]*1);
		String strTime = Integer.toString(sum);
		
	    return strTime;
	}

	private Dialog createMobileAutoPowerOffTimeDialog(String title, Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_auto_power_off_saving_time, null);
		
		powerofftime = (EditText)layout.findViewById(R.id.editText1);
		// Numeric input type keeps the keyboard to digits; the field opens with the printer's
		// current value decoded by setTime.
		powerofftime.setInputType(InputType.TYPE_CLASS_NUMBER);
		powerofftime.setText(setTime(mPrinter.getMobileMSWPowerofftime()));
		
		return new AlertDialog.Builder(context)
		.setView(layout)
		.setTitle(title)
	    .setPositiveButton("OK", new OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
										
					if(!powerofftime.getText().toString().equals(""))
					{
						int nPowerofftime = Integer.parseInt(powerofftime.getText().toString());
						// Accepts 0 to 90 minutes inclusive; anything else shows a toast and
						// changes nothing.
						if(nPowerofftime >= 0 && nPowerofftime <= 90)
						{
							byte[] poweroff_byte = new byte[8];
						    
						    // Fills bits from index 7 upward, most significant bit first, matching
						    // setTime. For 90: remainders 0,1,0,1,1,0,1 land at indexes 7 to 1,
						    // giving {0,1,0,1,1,0,1,0}; for 0 the loop never runs and all bits
						    // stay 0.
						    for(int i=0; nPowerofftime>0; i++)
						    {
						    	poweroff_byte[7-i] = (byte) (nPowerofftime%2);
						    	nPowerofftime = nPowerofftime/2;
						    }
						    
						    mPrinter.setMobileMSWPowerofftime(poweroff_byte);
						    
						    // Label uses the typed text plus "min", in row 5 for the tested model
						    // name and row 6 for all others.
						    if(mModelName.equals("SPP-R318"))
						    {
						    	((VmsmActivity)mContext).changeListDetail(mList, 5, powerofftime.getText().toString() + "min");
						    } else 
						    {
						    	((VmsmActivity)mContext).changeListDetail(mList, 6, powerofftime.getText().toString() + "min");
						    }
						}else
						{
							Toast.makeText(getActivity(),"Be off the range. (ex. 0 ~ 90)",Toast.LENGTH_SHORT).show();
						}
					} else 
					{
						Toast.makeText(getActivity(),"Enter the Power Off time",Toast.LENGTH_SHORT).show();
					}
				
					
				}
		})
		.setNegativeButton("Cancel", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {		
			}
		})
		.create();
	}
	
	private Dialog createMobileAutoPowerSavingTimeDialog(String title, Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_auto_power_off_saving_time, null);
		
		powersavingtime = (EditText)layout.findViewById(R.id.editText1);
		powersavingtime.setInputType(InputType.TYPE_CLASS_NUMBER);
		powersavingtime.setText(setTime(mPrinter.getMobileMSWPowersavingtime()));
		
		return new AlertDialog.Builder(context)
		.setView(layout)
		.setTitle(title)
	    .setPositiveButton("OK", new OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
										
					if(!powersavingtime.getText().toString().equals(""))
					{
						int nPowersavingtime = Integer.parseInt(powersavingtime.getText().toString());
						// Since && binds tighter than ||, this accepts 0 or any value from 10 to
						// 255; 5 or 256 are rejected.
						if(nPowersavingtime == 0 || nPowersavingtime <= 255 && nPowersavingtime >= 10)
						{
							byte[] powersaving_byte = new byte[8];
						    
						    // Same bit conversion as the power-off dialog; 255 fills all eight
						    // elements with 1, the largest value eight bits can hold.
						    for(int i=0; nPowersavingtime>0; i++)
						    {
						    	powersaving_byte[7-i] = (byte) (nPowersavingtime%2);
						    	nPowersavingtime = nPowersavingtime/2;
						    }
						    
						    mPrinter.setMobileMSWPowersavingtime(powersaving_byte);
						    
						    // Label uses the typed text plus "sec", in row 6 for the tested model
						    // name and row 7 for all others.
						    if(mModelName.equals("SPP-R318"))
						    {
						    	((VmsmActivity)mContext).changeListDetail(mList, 6, powersavingtime.getText().toString() + "sec");
						    } else {
						    	((VmsmActivity)mContext).changeListDetail(mList, 7, powersavingtime.getText().toString() + "sec");
						    }
						}else
						{
							Toast.makeText(getActivity(),"Be off the range.(ex. 10 ~ 255)",Toast.LENGTH_SHORT).show();
						}
					} else 
					{
						Toast.makeText(getActivity(),"Enter the power saving time",Toast.LENGTH_SHORT).show();
					}
				
					
				}
		})
		.setNegativeButton("Cancel", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {		
			}
		})
		.create();
	}
	
	private Dialog createRestartDialog(String title, Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_restart, null);
							
		return new AlertDialog.Builder(context)
		.setView(layout)
		.setTitle(title)
	    .setPositiveButton("OK", new OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The log lines run only in debug mode; the call after this block runs on
						// every OK press and hands control back to the host activity.
						if(D)
						{
							Log.e(TAG, "createRestartDialog()");
							Log.e(TAG, "mContext : " + String.valueOf(mContext));
						}
							((VmsmActivity) mContext).returnActivity();
					}
				})
		.create();
	}
	
	private Dialog createRestartforWLANDialog(String title, Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_restart, null);
							
		return new AlertDialog.Builder(context)
		.setView(layout)
		.setTitle(title)
	    .setPositiveButton("OK", new OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Unlike createRestartDialog, this OK handler does nothing beyond the
						// optional logging, so the dialog just closes.
						if(D)
						{
							Log.e(TAG, "createRestartforWLANDialog()");
							Log.e(TAG, "mContext : " + String.valueOf(mContext));
						}
					}
				})
		.create();
	}
	
    private boolean checkeddoublebytestring(String codepage)
	{
    	
    	boolean enabled = false;
    	
    	// Plain substring tests, so "BIG5" or "SHIFT-JIS" return true and "PC437" returns false; a
    	// null codepage throws NullPointerException.
    	if(codepage.indexOf("KS") >= 0 || codepage.indexOf("GB") >= 0 || codepage.indexOf("BIG") >= 0 || codepage.indexOf("JIS") >= 0)
		{
			enabled = true;
		}
    	
    	return enabled;
	}
    
	private byte[] getBinary(Context con, int id)
	{
		InputStream is; 
		BufferedInputStream bis;
		is       = con.getResources().openRawResource(id);
		bis      = new BufferedInputStream(is);
		byte[] data = null;
		
		try {
			// The array is sized by available(), taken as the full length of the raw resource; on
			// failure the stream is closed and null returned.
			data = new byte[bis.available()];
		} catch (IOException e) {
			e.printStackTrace();
			try {
				bis.close();
			} catch (IOException e1) {
			}
			return null;
		}
		
		int result = 0;
        
        try {
			// A single read call fills the array; an IOException is only printed, leaving result
			// at 0.
			result = bis.read(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
        try {
			bis.close();
		} catch (IOException e) {
		}
        
        // A result of 0 or less, from an empty resource or a failed read, turns the return value
        // into null, so callers get either data or null, never an empty array.
        if(result<=0) data = null;
        
        return data;

	}
}
