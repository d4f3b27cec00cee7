/*
 * Acts as the central message sink for printer connectivity and turns each incoming message into
 * UI feedback, printer writes or a follow-up message posted back to itself. Raw reply bytes arrive
 * as MESSAGE_READ, and the static read flags in Constants decide which accumulator buffer owns
 * them; when a reply looks complete, a MESSAGE_READ_COMPLETE_* message carries the bytes to the
 * matching case. After a non-NFC connect, this forms a chain: model type, model name, codepage,
 * manufacturer, then MESSAGE_CHECKED_MANUFACTURER. Some request steps post a 30-second watchdog
 * that reports a lost connection if the flag is still set. The context, fragment manager, printer
 * and connectivity manager are fetched again from the ServerHandler singleton on every message.
 * Several cases cast the context to one specific activity, so each case only works while that
 * screen is current.
 */
package com.bixolon.androidforq300.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bixolon.androidforq300.AlertDialogFragment;
import com.bixolon.androidforq300.MainActivity;
import com.bixolon.androidforq300.MenuActivitySelectVMSMorNV;
import com.bixolon.androidforq300.NvImageToolActivity;
import com.bixolon.androidforq300.TouchTagProgressDialog;
import com.bixolon.androidforq300.VmsmActivity;
import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.printer.BxlNFCPacket;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.printer.Printer;
import com.bixolon.androidforq300.utilities.BXLUtility;
import com.bixolon.androidforq300.utilities.Command;
import com.bixolon.androidforq300.utilities.Constants;
import com.bixolon.androidforq300.utilities.ProgressDlgForNfc;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Suppresses the lint warning for non-static Handler subclasses; the delayed runnables posted
 * below keep a reference to this handler for up to 30 seconds.
 */
@SuppressLint("HandlerLeak")
public class MessageHandler extends Handler {
	/**
	 * Log tag for this handler's own debug output.
	 */
	private String TAG = "MessageHandler";
	/**
	 * Local debug switch; while false, the logging lines guarded by D are skipped, but lines
	 * guarded by Constants.D follow that flag instead.
	 */
	private boolean D = false;

	/**
	 * Refreshed at the start of every handleMessage and left in place afterwards, so the USB
	 * receiver below uses whatever the last handled message fetched.
	 */
	private Context mContext;
	private FragmentManager mFragmentManager;
	private ConnectivityManager mConnectivityManager;
	/**
	 * Source of status data, NV addresses and font data; replies are written into it by the MSW,
	 * NV and list-detail cases.
	 */
	private Printer mPrinter;
	private DefinePrinter mDefinePrinter;

	private static TouchTagProgressDialog ttl;
	/**
	 * Payload of the latest MESSAGE_READ; most branches treat only its first msg.arg1 bytes as
	 * valid.
	 */
	private byte [] readData;
	private ByteBuffer readNfcBuf;
	/**
	 * Names offered in the most recent device-picker dialog; each device-list case overwrites it.
	 */
	private String[] arrstrDeviceList;

	// readMSWInfo Data
	private int countReadMSWData = 0;
	/**
	 * Appended to with relative puts, so its position advances on each chunk; 103 bytes matches
	 * the larger of the two accepted MSW reply sizes.
	 */
	private ByteBuffer tempReadMSWbuffer = ByteBuffer.allocate(103);

	// readNVAddressdata
	private int nFocusNvImageAddress = 0;
	/**
	 * Running total of NV address bytes received; it is also used as the index of the last stored
	 * byte when checking for the terminating zero.
	 */
	private int countReadNvImageAddressData = 0;
	/**
	 * NV address reply buffer, filled with relative puts and zeroed in full after each completed
	 * reply.
	 */
	private ByteBuffer tempNVReadbuffer = ByteBuffer.allocate(1024);

	// Model Name
	private int nFocusPrinterModelName = 0;
	/**
	 * Model name reply buffer, filled with absolute puts at nFocusPrinterModelName; more than 16
	 * bytes before a terminating zero makes put throw, and the outer catch swallows it.
	 */
	private ByteBuffer tempPrinterModelName = ByteBuffer.allocate(16);

	// Codepage Name
	private int nFocusPrinterCodepage = 0;
	/**
	 * Codepage reply buffer, filled in the same way as the model name, with room for 20 bytes.
	 */
	private ByteBuffer tempPrinterCodepage = ByteBuffer.allocate(20);

	// Manufacturer Name
	private int nFocusPrinterManufacturer = 0;
	/**
	 * Manufacturer reply buffer with room for 9 bytes, including the terminating zero.
	 */
	private ByteBuffer tempPrinterManufacturer = ByteBuffer.allocate(9);

	// Interval Time
	private int nFocusPrinterIntervalTime = 0;
	private ByteBuffer tempPrinterIntervalTime = ByteBuffer.allocate(6);

	// Bluetooth Value
	private int nFocusPrinterBluetoothInfo = 0;
	private ByteBuffer tempPrinterBluetoothInfo = ByteBuffer.allocate(100);

	// saveMSW
	private int nFocusStartSaveMSWInfo = 0;
	/**
	 * Holds the short reply to an MSW save request; the completion case compares its first three
	 * bytes.
	 */
	private ByteBuffer tempStartSaveMSWInfo = ByteBuffer.allocate(3);

	// WiFi, WiFi BSS, WiFi Set Count
	private int mCntWiFi = 0, mCntWiFiBSS = 0, mCntWiFiSET = 0;
	private int cntTotalWiFiInfo = 1005 + 276;
	private int cntTotalWiFiBSSInfo = 1000 * 6;
	private int cntTotalWiFiSet = 20 + 24;

	private long lProcess = 0;

	/**
	 * Dispatches on msg.what; each case either finishes a step of a multi-step exchange or starts
	 * the next one by writing a command and setting a Constants flag.
	 */
	@Override
	public void handleMessage(Message msg) {

		// Re-read on every message so the handler follows whatever context and connection
		// ServerHandler currently holds.
		mDefinePrinter = DefinePrinter.getInstance();
		mContext = ServerHandler.getInstence().getContext();
		mFragmentManager = ServerHandler.getInstence().getFragmentManager();
		mPrinter = ServerHandler.getInstence().getPrinterObject();
		mConnectivityManager = ServerHandler.getInstence().getConnectivityManager();

		// Every dialog shown here uses the same fragment tag.
		String tag = "DialogDeviceList";
        
        // Any exception in a case, such as a failed activity cast or an out-of-range buffer index,
        // is printed and the message is dropped; read flags set before the failure stay set.
        try {
            switch (msg.what) {
                // connection state changed
                case Constants.MESSAGE_STATE_CHANGE:{
                    // For state changes, arg1 carries the new connection state.
                    switch (msg.arg1) {
                        // connected
                        case Constants.STATE_CONNECTED:{
                            // Marks the link as up first, so later lost-connection handling knows
                            // to stop the connectivity manager.
                            ServerHandler.getInstence().setIsConnected(true);
                            // Closes the connecting dialog; unlike the STATE_NONE branch, the
                            // field is not set to null here.
                            if (Constants.mProgressDialog != null) {
                                Constants.mProgressDialog.dismiss();
                            }
                            // When removedModelCheck is set, every model read and the success
                            // toast are skipped.
                            if(!MenuActivitySelectVMSMorNV.removedModelCheck){
                                if(mDefinePrinter.getInterfaceType() != Constants.IF_TYPE_NFC){
                                    // The cast requires the current context to be an Activity;
                                    // this dialog stays up until the manufacturer step completes
                                    // or the connection is reported lost.
                                    Constants.mProgressDialog_ReadPrinterInfo = ProgressDialog.show((Activity)mContext,"","Reading the model information.");
                                    try {
                                        // Sleeps on this handler's own thread, so other queued
                                        // messages wait 300 ms.
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                
                                // NFC
                                if(mDefinePrinter.getInterfaceType() == Constants.IF_TYPE_NFC){
                                    // NFC uses a blocking request and reply through sendRecv, so
                                    // the exchange runs on a new thread while a progress dialog is
                                    // shown.
                                    Constants.mNfcProgress = new ProgressDlgForNfc(mContext);
                                    Constants.mNfcProgress.show();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean bRet = false;
                                            
                                            // nfc packet request NI(Model Name)
                                            BxlNFCPacket packet = new BxlNFCPacket(true, Constants.frameNumber++, Command.NFC_NI, Command.NFC_NI.length);
                                            byte [] buf = packet.getFullPacket();
                                            // A null result means no reply, which leads to the
                                            // failure toast and a lost-connection message.
                                            byte [] recv = ServerHandler.getInstence().getConnectivityManager().sendRecv(buf, buf.length);
                                            if(recv != null) {
                                                // Cleared first, so a reply with no 0x0d byte leaves
                                                // an empty model name and bRet false.
                                                DefinePrinter.getInstance().setPrinterModel("");
                                                // The model name is the bytes before the first 0x0d.
                                                // For example, a 12-byte reply with 0x0d at index 7
                                                // gives a model from bytes 0 to 6, while the last
                                                // two bytes are read as capability flags.
                                                for(int i=0; i<recv.length; i++) {
                                                    if(recv[i] != (byte)0x0d) continue;
                                                    byte [] model = new byte[i];
                                                    System.arraycopy(recv, 0, model, 0, i);
                                                    DefinePrinter.getInstance().setPrinterModel(new String(model));

                                                    // The BT and WLAN bits only count when bit 0 of the
                                                    // second-to-last byte is set. For example, last
                                                    // bytes 0x01, 0x05 give BT (0x05 & 0x03 = 1) and
                                                    // WLAN (0x05 & 0x0c = 4), but no hub (bit 4 clear).
                                                    int nIfType = Constants.IF_TYPE_NFC_ONLY;
                                                    if((recv[recv.length-1] & 0x03) > 0 && (recv[recv.length-2] & 0x01) == 1)
                                                        nIfType |= Constants.IF_TYPE_NFC_BT;
                                                    if((recv[recv.length-1] & 0x0c) > 0 && (recv[recv.length-2] & 0x01) == 1)
                                                        nIfType |= Constants.IF_TYPE_NFC_WLAN;
                                                    // The hub flag is only ever set to true here, never
                                                    // reset.
                                                    if((recv[recv.length-1] & 0x10) == 0x10)
                                                        DefinePrinter.getInstance().setIsHubType(true);

                                                    DefinePrinter.getInstance().setInterfaceType(nIfType);
                                                    bRet = true;
                                                    break;
                                                }
                                                // On a reply, the thread waits, polling every 100
                                                // ms, until the progress dialog is no longer
                                                // showing; this handler does not dismiss it on this
                                                // path.
                                                while(Constants.mNfcProgress.isShowing()){
                                                    try {
                                                        Thread.sleep(100);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            else {
                                                Constants.mNfcProgress.dismiss();
                                            }

                                            // Cleared on both paths, after the dialog has closed.
                                            Constants.mNfcProgress = null;

                                            // obtainMessage and sendMessage enqueue onto this
                                            // handler's looper, so the toast and the next steps
                                            // run there and not on the worker thread.
                                            Message msg = obtainMessage(Constants.MESSAGE_TOAST);
                                            Bundle bundle = new Bundle();
                                            if(bRet) {
                                                bundle.putString("toast", "Success the Connection");
                                                msg.setData(bundle);
                                                sendMessage(msg);

                                                // NFC skips the codepage and manufacturer chain and
                                                // jumps straight to the manufacturer-checked step.
                                                mConnectivityManager.setState(Constants.STATE_CONNECTED);
                                                obtainMessage(Constants.MESSAGE_CHECKED_MANUFACTURER).sendToTarget();
                                            }
                                            else {
                                                bundle.putString("toast", "Fail to get model info");
                                                msg.setData(bundle);
                                                sendMessage(msg);

                                                obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();
                                            }
                                        }
                                    }).start();
                                }
                                else if(mDefinePrinter.getInterfaceType() == Constants.IF_TYPE_NFC_BT){
                                    Toast.makeText(mContext, "Success the Connection", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(mContext, "Success the Connection", Toast.LENGTH_SHORT).show();
                                    // Asks the printer for its model type; the set flag makes the
                                    // next MESSAGE_READ be treated as the reply.
                                    mConnectivityManager.write(Command.GS_I_04);
                                    Constants.readPrinterModelType = true;
                                    // Watchdog: if no reply has cleared readPrinterModelType after
                                    // 30000 ms, the connection is reported lost; a late callback
                                    // is harmless once the flag is false.
                                    postDelayed(new Runnable() {
                                        public void run() {
                                            if(Constants.readPrinterModelType)
                                                obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();
                                        } }, 30000);
                                }
                            }
                            break;
                        }
                        // disconnected
                        case Constants.STATE_NONE:{
                            // The field is nulled so later cases see no open dialog.
                            if (Constants.mProgressDialog != null) {
                                Constants.mProgressDialog.dismiss();
                                Constants.mProgressDialog = null;
                            }

                            DefinePrinter.getInstance().setPrinterModel("");

                            int i;
                            // clear() only resets position and limit, so the bytes are zeroed one
                            // by one to drop a partial name from the closed link.
                            for(i = 0; i < tempPrinterModelName.capacity(); i++){
                                tempPrinterModelName.put(i, (byte)0x00);
                            }
                            tempPrinterModelName.clear();

                            DefinePrinter.getInstance().setPrinterCodepage("");
                            for(i = 0; i < tempPrinterCodepage.capacity(); i++){
                                tempPrinterCodepage.put(i, (byte)0x00);
                            }
                            tempPrinterCodepage.clear();

                            // From here on, the lost-connection case will not stop the
                            // connectivity manager.
                            ServerHandler.getInstence().setIsConnected(false);
                            Toast.makeText(mContext,"Lost the Connection", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    break;
                }

                // data read from the printer
                case Constants.MESSAGE_READ: {
                    // msg.obj is the raw byte array, and arg1 is the number of bytes actually read
                    // into it.
                    readData = (byte[]) msg.obj;

                    if (D) Log.d(TAG, "msg.arg1 : " + msg.arg1);
                    if (D){
                        String readMessage = new String(readData, 0, msg.arg1);
                        Log.d(TAG, "[" + msg.arg1 + "] MESSAGE_READ: " + BXLUtility.toHexString(Arrays.copyOfRange(readData, 0, msg.arg1)) +"\nreadMessage: " + readMessage);
                    }

                    // The flags are tested in a fixed order, and the first one set takes the
                    // bytes, so only one read stage should be active at a time.
                    if(Constants.readPrinterModelType){
                        Constants.readPrinterModelType = false;

                        // Bit 4 of byte 4 in the model type reply marks a hub printer; the reply
                        // must be at least 5 bytes long.
                        if((readData[4] & (byte)0x10) > 0){
                            mDefinePrinter.setIsHubType(true);
                        }else{
                            mDefinePrinter.setIsHubType(false);
                        }

                        // To read model name of printer from printer.
                        mConnectivityManager.write(Command.PRINTER_MODEL);
                        // The flag is set after the write, but the reply arrives as a later
                        // message on this same handler, so it is always checked after this point.
                        Constants.readPrinterModelName = true;
                        postDelayed(new Runnable() {
                            public void run() {
                                if(Constants.readPrinterModelName)
                                    obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();
                            } }, 30000);

                    }else if (Constants.readPrinterModelName) {
                        // Chunks are stored at increasing absolute indexes until the last stored
                        // byte is zero. For example, chunks of "AB" and "C" plus a zero byte give
                        // a count of 4 and end the read.
                        for(int i = 0; i<msg.arg1; i++){
                            tempPrinterModelName.put(nFocusPrinterModelName, readData[i]);
                            nFocusPrinterModelName ++;
                        }
                        if(tempPrinterModelName.get(nFocusPrinterModelName-1) == 0x00){
                            Constants.readPrinterModelName = false;
                            // The backing array itself is sent with the byte count in arg1; the
                            // completion case copies only those bytes.
                            obtainMessage(Constants.MESSAGE_READ_COMPLETE_PRINTER_NAME, nFocusPrinterModelName, -1, tempPrinterModelName.array()).sendToTarget();
                            tempPrinterModelName.clear();
                            nFocusPrinterModelName = 0;
                        }
                    }else if(Constants.readPrinterCodepage){
                        // Same zero-terminated accumulation as the model name, but into the
                        // 20-byte codepage buffer.
                        for(int i = 0; i<msg.arg1; i++){
                            tempPrinterCodepage.put(nFocusPrinterCodepage, readData[i]);
                            nFocusPrinterCodepage ++;
                        }
                        if(tempPrinterCodepage.get(nFocusPrinterCodepage-1) == 0x00){
                            Constants.readPrinterCodepage = false;
                            obtainMessage(Constants.MESSAGE_READ_COMPLETE_PRINTER_CODE_PAGE, nFocusPrinterCodepage, -1, tempPrinterCodepage.array()).sendToTarget();
                            tempPrinterCodepage.clear();
                            nFocusPrinterCodepage = 0;
                        }
                    }else if(Constants.readPrinterManufacturer){
                        // Same zero-terminated accumulation into the 9-byte manufacturer buffer;
                        // this stage has no watchdog.
                        for(int i = 0; i<msg.arg1; i++){
                            tempPrinterManufacturer.put(nFocusPrinterManufacturer, readData[i]);
                            nFocusPrinterManufacturer ++;
                        }
                        if(tempPrinterManufacturer.get(nFocusPrinterManufacturer-1) == 0x00){
                            Constants.readPrinterManufacturer = false;
                            obtainMessage(Constants.MESSAGE_READ_COMPLETE_PRINTER_MANUFACTURER, nFocusPrinterManufacturer, -1, tempPrinterManufacturer.array()).sendToTarget();
                            tempPrinterManufacturer.clear();
                            nFocusPrinterManufacturer = 0;
                        }
                    }else if(Constants.readPrinterModelNameRecheck){
                        // Only a reply whose first byte is one of these two values is accepted;
                        // the whole readData array, not just arg1 bytes, becomes the trimmed type
                        // string.
                        if(readData[0] == (byte)0x4C || readData[0] == (byte)0x52){
                            String modelType = (new String(readData)).trim();
                            obtainMessage(Constants.MESSAGE_READ_COMPLETE_PRINTER_NAME_RECHECK, 1, -1, modelType).sendToTarget();
                        }
                        // Cleared whether or not the reply was accepted, so a rejected reply is
                        // not retried.
                        Constants.readPrinterModelNameRecheck = false;
                    } else if (Constants.readMSWInfo) {
                        if(Constants.D)Log.e(TAG, "mContext : " + mContext);
                        if(Constants.D)Log.e(TAG, "tempReadMSWbuffer.position : " + tempReadMSWbuffer.position());
                        // The count adds only arg1, while put appends the whole readData array, so
                        // the buffer position moves by the array length.
                        countReadMSWData += msg.arg1;
                        tempReadMSWbuffer.put(readData);
                        if(Constants.D)Log.e(TAG, "countReadMSWData : " + countReadMSWData);
                        // Only exact totals of 92 or 103 bytes complete the read. For example,
                        // chunks of 64 and 28 bytes reach 92.
                        if (countReadMSWData == 92 || countReadMSWData == 103) {
                            obtainMessage(Constants.MESSAGE_READ_COMPLETE_MSW_INFO, countReadMSWData, -1, tempReadMSWbuffer.array()).sendToTarget();
                            countReadMSWData = 0;
                            tempReadMSWbuffer.clear();
                        }
                    } else if (Constants.saveMSWInfo) {

                        // during nfc
                        if(mDefinePrinter.getInterfaceType() == Constants.IF_TYPE_NFC){
                            // Over NFC the first byte of each chunk is skipped and readData.length
                            // is used instead of arg1; a chunk of exactly two bytes is ignored.
                            // For example, a 4-byte chunk appends bytes 1 to 3.
                            if((readData.length - 1) != 1){
                                for (int i = 1; i < readData.length; i++) {
                                    tempStartSaveMSWInfo.put(nFocusStartSaveMSWInfo, readData[i]);
                                    nFocusStartSaveMSWInfo++;
                                }
                                if(tempStartSaveMSWInfo.get(nFocusStartSaveMSWInfo - 1) == 0x00){
                                    Constants.saveMSWInfo = false;
                                    obtainMessage(Constants.MESSAGE_READ_COMPLETE_START_MSW_INFO, nFocusStartSaveMSWInfo, -1, tempStartSaveMSWInfo.array()).sendToTarget();
                                    tempStartSaveMSWInfo.clear();
                                    nFocusStartSaveMSWInfo = 0;
                                }
                            }
                        }
                        // during other interface
                        else{
                            for (int i = 0; i < msg.arg1; i++) {
                                tempStartSaveMSWInfo.put(nFocusStartSaveMSWInfo, readData[i]);
                                nFocusStartSaveMSWInfo++;
                            }
                            // Complete once the last stored byte is zero; the completion case then
                            // checks the first three bytes.
                            if(tempStartSaveMSWInfo.get(nFocusStartSaveMSWInfo - 1) == 0x00){
                                Constants.saveMSWInfo = false;
                                obtainMessage(Constants.MESSAGE_READ_COMPLETE_START_MSW_INFO, nFocusStartSaveMSWInfo, -1, tempStartSaveMSWInfo.array()).sendToTarget();
                                tempStartSaveMSWInfo.clear();
                                nFocusStartSaveMSWInfo = 0;
                            }
                        }
                    } else if (Constants.DOWNLOAD_FONT) {
                        if (D)Log.e(TAG, "Constants.DOWNLOAD_FONT" + Constants.DOWNLOAD_FONT);
                        if (D)Log.d(TAG, "Context" + ServerHandler.getInstence().getContext());
                        // Either of these first bytes ends the font download; the dialog closes
                        // and the VmsmActivity restarts, which fails the cast if another screen is
                        // current.
                        if (readData[0] == 0x5F || readData[0] == 0x56) {
                            Constants.DOWNLOAD_FONT = false;
                            if (Constants.mProgressDialog != null) {
                                Constants.mProgressDialog.dismiss();
                                Constants.mProgressDialog = null;
                            }
                            ((VmsmActivity) mContext).restart();
                        }
                    } else if (Constants.readNVAddressInfo) {
                        // As with MSW, the count adds arg1 while the relative put appends the
                        // whole array.
                        countReadNvImageAddressData += msg.arg1;
                        tempNVReadbuffer.put(readData);
                        if (D)Log.d(TAG, "countReadNvImageAddressData : " + countReadNvImageAddressData);
                        if (D)Log.d(TAG, "tempNVReadbuffer" + BXLUtility.toHexString(tempNVReadbuffer.array()));

                        // Complete when the byte at the last counted index is zero.
                        if (tempNVReadbuffer.get(countReadNvImageAddressData - 1) == 0x00) {
                            // A reply starting with 0x37 0x72 0x40 is used from offset 0.
                            // Otherwise the first 0x37 found moves the start to its index and
                            // that index is subtracted from the length. For example, 10 bytes with
                            // a 0x37 at index 2 give 8 bytes copied from index 2.
                            if (tempNVReadbuffer.get(0) == 0x37 && tempNVReadbuffer.get(1) == 0x72 && tempNVReadbuffer.get(2) == 0x40) {

                            } else {
                                for (int i = 0; i < countReadNvImageAddressData; i++) {
                                    if (tempNVReadbuffer.get(i) == 0x37) {
                                        nFocusNvImageAddress = i;
                                        countReadNvImageAddressData -= i;
                                        break;
                                    }
                                }
                            }
                            // Copies the counted bytes from nFocusNvImageAddress, which stays 0
                            // when the header matched.
                            byte[] tempNVReadByte = new byte[countReadNvImageAddressData];
                            for (int i = 0; i < countReadNvImageAddressData; i++) {
                                tempNVReadByte[i] = tempNVReadbuffer.get(nFocusNvImageAddress);
                                nFocusNvImageAddress++;
                            }

                            obtainMessage(Constants.MESSAGE_READ_COMPLETE_NV_IMAGE_ADDRESS, countReadNvImageAddressData, -1, tempNVReadByte).sendToTarget();

                            countReadNvImageAddressData = 0;
                            // Zeroes the whole 1024-byte buffer so zeros from this reply cannot
                            // end the next one early.
                            for (int i = 0; i < tempNVReadbuffer.capacity(); i++) {
                                tempNVReadbuffer.put(i, (byte) 0x00);
                            }
                            tempNVReadbuffer.clear();
                            nFocusNvImageAddress = 0;

                            // The flag is cleared only on this path; the partial-reply path below
                            // leaves it set.
                            Constants.readNVAddressInfo = false;
                        } else{
                            // The last counted byte is not zero, but an earlier one may be; the
                            // loop keeps the last zero found. For example, a count of 10 with
                            // zeros at 3 and 6 becomes 7, and bytes 0 to 6 are sent.
                            boolean redifinedata = false;
                            for (int i = 0; i < countReadNvImageAddressData; i++) {
                                if (tempNVReadbuffer.get(i) == 0x00) {
                                    countReadNvImageAddressData = i+1;
                                    redifinedata = true;
                                }
                            }
                            if(redifinedata){
                                byte[] tempNVReadByte = new byte[countReadNvImageAddressData];
                                for (int i = 0; i < countReadNvImageAddressData; i++) {
                                    tempNVReadByte[i] = tempNVReadbuffer.get(i);
                                }

                                obtainMessage(Constants.MESSAGE_READ_COMPLETE_NV_IMAGE_ADDRESS, countReadNvImageAddressData, -1, tempNVReadByte).sendToTarget();

                                countReadNvImageAddressData = 0;
                                for (int i = 0; i < tempNVReadbuffer.capacity(); i++) {
                                    tempNVReadbuffer.put(i, (byte) 0x00);
                                }
                                // nFocusNvImageAddress is not reset here; only the completed path
                                // above resets it.
                                tempNVReadbuffer.clear();
                            }
                        }
                    }
                    break;
                }

                // data written to the printer
                case Constants.MESSAGE_WRITE: {
                    // msg.obj holds the bytes just written; they are only used for debug logging.
                    byte[] writeBuf = (byte[]) msg.obj;

                    // construct a string from the buffer
                    if (D)
                        try {
                            String writeMessage = BXLUtility.toHexString(writeBuf);
                            Log.d(TAG, "MESSAGE_WRITE: " + writeMessage);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }

                    // firmware download
                    if (Constants.MESSAGE_FIRMWARE_DOWNLOAD_PROCESS) {
                        postDelayed(new Runnable() {
                            public void run() {
                                if (Constants.mProgressDialog != null) {
                                    Constants.mProgressDialog.dismiss();
                                    Constants.mProgressDialog = null;
                                }
                                mConnectivityManager.stop();
                                Constants.MESSAGE_FIRMWARE_DOWNLOAD_PROCESS = false;
                            } }, 15000);
                    }
                    break;
                }

                // status settings completed
                case Constants.MESSAGE_COMPLETE_SET_STATUS:
                    if (D)Log.e(TAG, "Constants.MESSAGE_COMPLETE_SET_STATUS");
                    if (D)Log.e(TAG, "mContext : " + mContext);
                    // When a double-byte font is loaded, it is sent first and the reply to GS_I is
                    // handled by the DOWNLOAD_FONT branch of MESSAGE_READ.
                    if (mPrinter.getPosDoublebytefont() != null) {
                        if (D)Log.e(TAG, "mPrinter.getPosDoublebytefont() != null");
                        Constants.DOWNLOAD_FONT = true;
                        if (Constants.mProgressDialog != null) {
                            Constants.mProgressDialog.dismiss();
                            Constants.mProgressDialog = null;
                        }
                        Constants.mProgressDialog = ProgressDialog.show((Activity)mContext,"","Download the font");
                        // The writes run on a new thread, so this handler keeps processing
                        // messages during the transfer, including the reply that ends it.
                        new Thread(new Runnable() {
                            public void run() {
                                if (D)Log.e(TAG, "write(mPrinter.getPosDoublebytefont())");
                                mConnectivityManager.write(mPrinter.getPosDoublebytefont());
                                mConnectivityManager.write(Command.GS_I);
                            }
                        }).start();
                    } else {
                        if (Constants.mProgressDialog != null) {
                            Constants.mProgressDialog.dismiss();
                            Constants.mProgressDialog = null;
                        }

                        // Disable NFC send mode
                        if(mDefinePrinter.getInterfaceType() == Constants.IF_TYPE_NFC){
                            if (Constants.D)Log.e("nfcdebug", "write(NFC_SEND_MODE_DISABLE)");
                            mConnectivityManager.write(Command.NFC_SEND_MODE_DISABLE);
                            Constants.readNFCDisable = true;
                            Constants.setVMSMCompletedviaNFC = true;
                        }
                        else{
                            ((VmsmActivity) mContext).restart();
                            if (D)Log.e(TAG, "restart()");
                            if (D)Log.e(TAG, "mContext : " + mContext);
                        }
                    }
                    break;

                // toast
                case Constants.MESSAGE_TOAST:
                    // Any toast also closes the current progress dialog; the text is read from the
                    // "toast" key of the message data.
                    if (Constants.mProgressDialog != null) {
                        Constants.mProgressDialog.dismiss();
                        Constants.mProgressDialog = null;
                    }
                    Toast.makeText(mContext, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;

                // USB device list
                case Constants.MESSAGE_USB_DEVICE_SET: {
                    // Ignored once USB searching is stopped; otherwise a picker dialog is shown
                    // and the USB receiver is handed to both the dialog and ServerHandler.
                    if(!Constants.StopSerchingUSB){
                        Bundle bundle = msg.getData();
                        arrstrDeviceList = bundle.getStringArray("device_list");

                        DialogFragment newFragment = AlertDialogFragment
                                .newInstance(arrstrDeviceList, mUsbReceiver);
                        newFragment.show(mFragmentManager, tag);
                        ServerHandler.getInstence().SetUsbReceiver(mUsbReceiver);
                    }
                    break;
                }
                // Bluetooth device list
                case Constants.MESSAGE_BLUETOOTH_DEVICE_SET: {
                    // Ignored once Bluetooth searching is stopped; the picker gets no receiver.
                    if(!Constants.StopSerchingBT){
                        Bundle bundle = msg.getData();
                        arrstrDeviceList = bundle.getStringArray("device_list");

                        // Create and show the dialog.
                        DialogFragment newFragment = AlertDialogFragment
                                .newInstance(arrstrDeviceList, null);
                        newFragment.show(mFragmentManager, tag);
                    }
                    break;
                }

                // WLAN device list
                case Constants.MESSAGE_NETWORK_DEVICE_SET: {
                    // Ignored once WLAN searching is stopped; the picker gets no receiver.
                    if(!Constants.StopSerchingWLAN){
                        Bundle bundle = msg.getData();
                        arrstrDeviceList = bundle.getStringArray("device_list");
                        // Create and show the dialog.
                        DialogFragment newFragment = AlertDialogFragment
                                .newInstance(arrstrDeviceList, null);
                        newFragment.show(mFragmentManager, tag);
                    }
                    break;
                }

                // Posted after MSW data is parsed; NFC first turns off send mode, while other
                // interfaces go straight to filling the detail list.
                case Constants.MESSAGE_COMPLETE_GET_MSW:{
                    // Disable NFC send mode
                    if(mDefinePrinter.getInterfaceType() == Constants.IF_TYPE_NFC){
                        if (Constants.D)Log.e("nfcdebug", "write(NFC_SEND_MODE_DISABLE)");
                        mConnectivityManager.write(Command.NFC_SEND_MODE_DISABLE);
                        Constants.readNFCDisable = true;
                    }
                    else{
                        ((VmsmActivity) mContext).setListDetail();
                    }
                    break;
                }

                // reset the printer status data
                case Constants.MESSAGE_COMPLETE_GET_LISTDETAILS: {
                    // Replaces the status data with 92 zero bytes, the smaller MSW reply size, and
                    // clears the printer buffer before and after.
                    byte[] resetbyte = new byte[92];
                    mPrinter.getbuffer().clear();
                    mPrinter.setGetstatusData(resetbyte);
                    mPrinter.getbuffer().clear();
                    if (Constants.mProgressDialog != null) {
                        Constants.mProgressDialog.dismiss();
                        Constants.mProgressDialog = null;
                    }
                    break;
                }

                case Constants.MESSAGE_FW_PASSWORD_CHECKED: {
                    // Shows the dialog variant selected by 1 after the firmware password check.
                    DialogFragment newFragment = AlertDialogFragment.newInstance(1);
                    newFragment.show(mFragmentManager, tag);
                    break;
                }

                // device search finished without result
                case Constants.MESSAGE_DEVICE_LIST_NULL: {
                    // Nothing to report when every search is stopped or no search dialog is open.
                    if ((Constants.StopSerchingBT && Constants.StopSerchingWLAN && Constants.StopSerchingUSB)
                            || Constants.mProgressDialog == null) {
                        break;
                    }
                    Constants.mProgressDialog.dismiss();
                    Constants.mProgressDialog = null;
                    Toast.makeText(mContext, "can't find a device", Toast.LENGTH_SHORT).show();
                    break;
                }

                // MSW data read completely
                case Constants.MESSAGE_READ_COMPLETE_MSW_INFO:{
                    // Copies the first arg1 bytes (92 or 103) into the printer status, then parses
                    // them into the MSW fields.
                    byte [] subData = new byte[msg.arg1];
                    byte [] completeReadData = (byte[])msg.obj;
                    for(int i=0; i<msg.arg1; i++){
                        subData[i] = completeReadData[i];
                    }
                    mPrinter.setGetstatusData(subData);
                    mPrinter.setPosAllMSW();

                    // The follow-up is only handled after this case returns, so the flag below is
                    // already false by then.
                    obtainMessage(Constants.MESSAGE_COMPLETE_GET_MSW).sendToTarget();
                    Constants.readMSWInfo = false;
                    break;
                }
                // NV image address data read completely
                case Constants.MESSAGE_READ_COMPLETE_NV_IMAGE_ADDRESS: {
                    if (D)Log.d(TAG, "nv image address data 응답 ok");
                    if (D)Log.d(TAG, "mContext : " + mContext);
                    // Sends NV_REFRESH_END before parsing the address reply.
                    mConnectivityManager.write(mPrinter.NV_REFRESH_END);
                    byte[] completeReadNVImageAddressData = (byte[]) msg.obj;
                    // The loop runs downwards, so checkedZeroData ends as the lowest index holding
                    // zero, or 0 if there is none. For example, arg1 8 with zeros at 5 and 7 gives
                    // 5, and 6 bytes are kept.
                    int checkedZeroData = 0;
                    for (int i = msg.arg1 - 1; i >= 0; i--) {
                        if (completeReadNVImageAddressData[i] == 0) {
                            checkedZeroData = i;
                        }
                    }
                    byte[] addressDataByte = new byte[checkedZeroData + 1];

                    for (int i = 0; i < addressDataByte.length; i++) {
                        addressDataByte[i] = completeReadNVImageAddressData[i];
                    }

                    // Stores the trimmed addresses, then asks NvImageToolActivity to reload them;
                    // this needs that activity to be the current context.
                    mPrinter.setNvmeMoryAddress(addressDataByte);
                    ((NvImageToolActivity) mContext).getUsedNvAddress();
                    break;
                }
                // printer model name read
                case Constants.MESSAGE_READ_COMPLETE_PRINTER_NAME: {
                    // Copies the counted bytes and trims them, including the terminating zero,
                    // before storing the name.
                    byte[] printerNamedata = new byte[msg.arg1];
                    byte[] readPrinterModelNameData = (byte[])msg.obj;
                    for(int i=0; i<msg.arg1; i++){
                        printerNamedata[i] = readPrinterModelNameData[i];
                    }
                    String modelName = (new String(printerNamedata)).trim();
                    mDefinePrinter.setPrinterModel(modelName);

                    // To read codepage of printer from printer.
                    mConnectivityManager.write(Command.PRINTER_CODE_PAGE);
                    Constants.readPrinterCodepage = true;
                    postDelayed(new Runnable() {
                        public void run() {
                            if(Constants.readPrinterCodepage)
                                obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();
                        } }, 30000);
                    break;
                }
                // printer codepage read
                case Constants.MESSAGE_READ_COMPLETE_PRINTER_CODE_PAGE: {
                    // Stores the trimmed codepage, then requests the manufacturer; no watchdog is
                    // posted for this step.
                    byte[] printerCodepagedata = new byte[msg.arg1];
                    byte[] readPrinterCodepageData = (byte[])msg.obj;
                    for(int i=0; i<msg.arg1; i++){
                        printerCodepagedata[i] = readPrinterCodepageData[i];
                    }
                    String modelCodepage = (new String(printerCodepagedata)).trim();
                    mDefinePrinter.setPrinterCodepage(modelCodepage);

                    // To read manufacturer of printer from printer.
                    mConnectivityManager.write(Command.MANUFACTURER);
                    Constants.readPrinterManufacturer = true;
                    break;
                }
                // printer manufacturer read
                case Constants.MESSAGE_READ_COMPLETE_PRINTER_MANUFACTURER: {
                    // The last step of the chain: it stores the manufacturer, closes the reading
                    // dialog and moves on to the manufacturer-checked step.
                    byte[] printerManufacturerdata = new byte[msg.arg1];
                    byte[] readPrinterManufacturerData = (byte[])msg.obj;
                    for(int i=0; i<msg.arg1; i++){
                        printerManufacturerdata[i] = readPrinterManufacturerData[i];
                    }
                    String modelManufacturer = (new String(printerManufacturerdata)).trim();
                    mDefinePrinter.setPrinterManufacturer(modelManufacturer);

                    if (Constants.mProgressDialog_ReadPrinterInfo != null) {
                        Constants.mProgressDialog_ReadPrinterInfo.dismiss();
                        Constants.mProgressDialog_ReadPrinterInfo = null;
                    }
                    obtainMessage(Constants.MESSAGE_CHECKED_MANUFACTURER).sendToTarget();
                    break;
                }
                // go on from the main activity
                case Constants.MESSAGE_CHECKED_MANUFACTURER:{
                    ((MainActivity)mContext).changeIntent();
                    break;
                }
                // MSW save response
                case Constants.MESSAGE_READ_COMPLETE_START_MSW_INFO: {
                    // With fewer than three bytes, the index check below throws and the outer
                    // catch drops the message.
                    byte[] readStartMSWInfodata = new byte[msg.arg1];
                    byte[] readData = (byte[])msg.obj;
                    for(int i=0; i<msg.arg1; i++){
                        readStartMSWInfodata[i] = readData[i];
                    }

                    // Only this three-byte reply leads the VmsmActivity to save the MSW settings.
                    if(readStartMSWInfodata[0] == 0x37 && readStartMSWInfodata[1] == 0x20 && readStartMSWInfodata[2] == 0x00){
                        ((VmsmActivity)mContext).saveMSWInfo();
                    }
                    break;
                }
                case Constants.MESSAGE_TOO_BIG_IMAGE_SIZE: {
                    Toast.makeText(mContext, "can't download a Image. Image is to big.", Toast.LENGTH_SHORT).show();
                    break;
                }
                // connection failed
                case Constants.MESSAGE_LOST_THE_CONNECTION:{
                    // Closes both dialogs; the connection is stopped and the manager dropped from
                    // ServerHandler only if the link was marked connected.
                    if (Constants.mProgressDialog != null) {
                        Constants.mProgressDialog.dismiss();
                        Constants.mProgressDialog = null;
                    }
                    if (Constants.mProgressDialog_ReadPrinterInfo != null) {
                        Constants.mProgressDialog_ReadPrinterInfo.dismiss();
                        Constants.mProgressDialog_ReadPrinterInfo = null;
                    }
                    if (ServerHandler.getInstence().getIsConnected()) {
                        mConnectivityManager.stop();
                        ServerHandler.getInstence().setConnectivityManager(null);
                    }
                    break;
                }
                // Closes the shared progress dialog without any other effect.
                case Constants.MESSAGE_PROGRESS_DONE:{
                    if(Constants.mProgressDialog != null) {
                        Constants.mProgressDialog.dismiss();
                        Constants.mProgressDialog = null;
                    }
                    break;
                }
                // printer model type read
                case Constants.MESSAGE_READ_COMPLETE_PRINTER_NAME_RECHECK:{
                    // Builds the full model name by putting a fixed prefix before the type string
                    // from the recheck reply.
                    String type = (String)msg.obj;
                    mDefinePrinter.setPrinterModel("SRP-S300"+type);
                    if (Constants.mProgressDialog_ReadPrinterInfo != null) {
                        Constants.mProgressDialog_ReadPrinterInfo.dismiss();
                    }
                    // Nulled even if it was already null, so the next read of printer info starts
                    // without a dialog.
                    Constants.mProgressDialog_ReadPrinterInfo = null;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Passed to the USB picker dialog and ServerHandler; it uses the context and connectivity
	 * manager from the last handled message.
	 */
	private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED
					.equals(action)) {
				// On attach, it looks for a connection type again; unlike the detach branch, it
				// does not check for a null manager first.
				mConnectivityManager.findConnectionType();
				Toast.makeText(mContext, "Found USB device",
						Toast.LENGTH_SHORT).show();
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED
					.equals(action)) {
				// On detach, it stops the connection when a manager exists, and the toast is shown
				// either way.
				if (mConnectivityManager != null)
					mConnectivityManager.stop();
				Toast.makeText(mContext, "USB device removed",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
