/*
 * Finds USB printers through the library and turns the library's device set into a list of names
 * for the app handler. connect() looks a name up among the attached devices and hands the device
 * to the library link once permission is known. A denied or pending permission is answered by a
 * broadcast to a one-shot receiver.
 */
package com.bixolon.androidforq300.connectivity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.bixolon.androidforq300.utilities.Constants;
import com.bixolon.printer.BixolonPrinter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * USB printers: the attached devices with a printer interface (7/1/2) are listed by device name
 * (message 8, or 25). connect(name) asks the USB permission where it is not granted yet; the
 * library's link then claims the interface, reads bulk IN and writes bulk OUT.
 */
public class UsbConnectManager extends LibraryLinkManager {

	private static final String ACTION_USB_PERMISSION = "com.bixolon.androidforq300.USB_PERMISSION";

	private final UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

	/** The library answers with message 10 and the printer devices. */
	@Override
	public void findConnectionType() {
		mLink.findUsbPrinters();
	}

	@Override
	synchronized void onLinkMessage(Message msg) {
		// Only the device-set message is handled here; every other message takes the shared path
		// for state, hub unwrapping and held reads.
		if (msg.what != BixolonPrinter.MESSAGE_USB_DEVICE_SET) {
			super.onLinkMessage(msg);
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (Object device : (Collection<?>) msg.obj) {
			names.add(((UsbDevice) device).getDeviceName());
		}
		if (names.size() > 0) {
			// The message carries this manager as obj and the names under "device_list"; an empty
			// set sends the list-null message instead.
			Message list = mHandler.obtainMessage(Constants.MESSAGE_USB_DEVICE_SET, UsbConnectManager.this);
			Bundle bundle = new Bundle();
			bundle.putStringArray("device_list", names.toArray(new String[names.size()]));
			list.setData(bundle);
			mHandler.sendMessage(list);
		} else {
			mHandler.obtainMessage(Constants.MESSAGE_DEVICE_LIST_NULL).sendToTarget();
		}
	}

	@Override
	public void connect(String name) {
		final UsbDevice device = mUsbManager.getDeviceList().get(name);
		// Unknown names, and any state other than STATE_NONE, are ignored, so a connect already
		// under way is not started again.
		if (device == null || getState() != Constants.STATE_NONE)
			return;
		if (mUsbManager.hasPermission(device)) {
			mLink.connect(device);
			return;
		}
		BroadcastReceiver answer = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver unregisters itself on its first answer, so each permission request
				// has exactly one receiver registered.
				mContext.unregisterReceiver(this);
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					mLink.connect(device);
					return;
				}
				// Denied: the attempt ends as a failed link does (toast, then state 0).
				Message toast = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
				toast.getData().putString("toast", "Unable to connect device");
				toast.sendToTarget();
				// This goes straight to mHandler, not through onLinkMessage, so mState stays
				// STATE_NONE, which connect already required.
				mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, Constants.STATE_NONE, -1).sendToTarget();
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			mContext.registerReceiver(answer, new IntentFilter(ACTION_USB_PERMISSION), Context.RECEIVER_NOT_EXPORTED);
		else
			mContext.registerReceiver(answer, new IntentFilter(ACTION_USB_PERMISSION));
		Intent permission = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
		// The intent is limited to this package. FLAG_MUTABLE lets the system add the
		// EXTRA_PERMISSION_GRANTED result that onReceive reads.
		mUsbManager.requestPermission(device,
				PendingIntent.getBroadcast(mContext, 0, permission, PendingIntent.FLAG_MUTABLE));
	}
}
