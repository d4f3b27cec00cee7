/*
 * Holds one shared, lazily created registry of app-wide objects: the message handler, printer,
 * context, connectivity manager, fragment manager, USB and BLE broadcast receivers, NFC chip
 * object and connection flags. Code elsewhere stores and reads these through the accessors; for
 * example, DefinePrinter.setPrinterModel installs the printer object here. Every field is public,
 * so direct assignment skips the setters. Getters return null (or false) until the matching setter
 * has run.
 */
package com.bixolon.androidforq300.handler;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageButton;

import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.printer.Printer;
import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;

public class ServerHandler {
	/**
	 * Null until the first getInstence call creates it.
	 */
	private static ServerHandler mServerHandler;
	private static String TAG = ServerHandler.class.getName();
	public Handler mHandler;
	public Printer mPrinter;
	public Context mContext;
	public ConnectivityManager mConnectivityManager;	
	/**
	 * No accessor covers these buttons or mIsVisibleButton, so callers assign them through the
	 * public fields.
	 */
	public ImageButton nFw;
	public ImageButton mVmsm;
	public ImageButton mNv;
	public FragmentManager mFragmentManager;

	public boolean mIsConnected;
	public BroadcastReceiver mUsbReceiver;
	public BroadcastReceiver mBLEReceiver;
	
	public boolean mIsVisibleButton;
	/**
	 * Tracked apart from mIsConnected; setting one does not change the other.
	 */
	public boolean mIsConnectedNfc;
	public SIC431x mNfc;
	
	/**
	 * The first call builds the instance and later calls return that same object.
	 */
	public static ServerHandler getInstence() {
		if (mServerHandler == null)
			mServerHandler = new ServerHandler();
		return mServerHandler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public ConnectivityManager getConnectivityManager() {
		return mConnectivityManager;
	}

	public void setConnectivityManager(
			ConnectivityManager mConnectivityManager) {
		this.mConnectivityManager = mConnectivityManager;
	}

	public Printer getPrinterObject() {
		return mPrinter;
	}

	public void setPrinterObject(Printer mPrinter) {
		this.mPrinter = mPrinter;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	
	public FragmentManager getFragmentManager() {
		return mFragmentManager;
	}

	public void setFragmentManager(FragmentManager mFragmentManager) {
		this.mFragmentManager = mFragmentManager;
	}
	
	public boolean getIsConnected() {
		return mIsConnected;
	}

	public void setIsConnected(boolean state) {
		this.mIsConnected = state;
	}
	
	
	public void SetUsbReceiver(BroadcastReceiver bReceiver) {
		this.mUsbReceiver = bReceiver;
	}

	public BroadcastReceiver getUsbReceiver() {
		return this.mUsbReceiver;
	}


	public void SetBLEReceiver(BroadcastReceiver bReceiver) {
		this.mBLEReceiver = bReceiver;
	}

	public BroadcastReceiver getBLEReceiver() {
		return this.mBLEReceiver;
	}

	// NFC START
	public boolean getIsConnectedNfc() {
		return mIsConnectedNfc;
	}

	public void setIsConnectedNfc(boolean nfcMode) {
		this.mIsConnectedNfc = nfcMode;
	}
	
	public SIC431x getSICNfc() {
		return mNfc;
	}

	public void setSICNfc(SIC431x nfc) {
		this.mNfc = nfc;
	}
	// NFC END
}
