/*
 * Adapts the printer library's link to the app's ConnectivityManager interface for the TCP and USB
 * subclasses. The library's handler runs on the app handler's looper and hands a copy of every
 * message to onLinkMessage. That method records the state, unwraps hub replies, and retargets each
 * message at the app handler, holding reads while stopRead(true) is in force. write() sends only
 * in the connected state and wraps the payload for hub printers.
 */
package com.bixolon.androidforq300.connectivity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.printer.PrintServiceManager;
import com.bixolon.androidforq300.utilities.Constants;

import java.util.ArrayList;

/**
 * A transport whose link (TCP or USB) is the printer library's. The library posts the codes
 * BluetoothManager posts (1 state, 2 data read, 3 data written, 5 toast); they pass through here
 * on their way to the ServerHandler handler, so the state is known, hub replies are unwrapped and
 * reads can be held back while stopRead(true) is in force.
 */
abstract class LibraryLinkManager extends ConnectivityManager {

	/**
	 * Both are read from ServerHandler when the manager is built, so ServerHandler needs its
	 * handler and context set first. They are declared before mLink because mLink's initializer
	 * uses them.
	 */
	final Handler mHandler = ServerHandler.getInstence().getHandler();
	final Context mContext = ServerHandler.getInstence().getContext();
	private final DefinePrinter mDefinePrinter = DefinePrinter.getInstance();

	private int mState;
	private boolean mReadStopped;
	private final ArrayList<Message> mHeldReads = new ArrayList<Message>();

	final com.bixolon.printer.connectivity.ConnectivityManager mLink =
			new com.bixolon.printer.connectivity.ConnectivityManager(mContext, new Handler(mHandler.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// A copy is made because the looper recycles the original once handleMessage
					// returns, while the copy may be retargeted or kept in mHeldReads.
					onLinkMessage(Message.obtain(msg));
				}
			});

	/** Runs on the main looper for every message of the library link. */
	synchronized void onLinkMessage(Message msg) {
		if (msg.what == Constants.MESSAGE_STATE_CHANGE) {
			mState = msg.arg1;
		} else if (msg.what == Constants.MESSAGE_READ && mDefinePrinter.getIsHubType()) {
			msg.obj = PrintServiceManager.getInstence().parsingBGateCommand((byte[]) msg.obj);
			// arg1 is reset to the unwrapped length, so readers see the payload's size and not the
			// wrapped one.
			msg.arg1 = ((byte[]) msg.obj).length;
		}
		msg.setTarget(mHandler);
		// This is synchronized with stopRead, so a read is either held before a flush or sent
		// after it, and never added to a list that has already been flushed.
		if (msg.what == Constants.MESSAGE_READ && mReadStopped) {
			mHeldReads.add(msg);
		} else {
			msg.sendToTarget();
		}
	}

	@Override
	public void write(byte[] out) {
		// Writes are dropped silently unless the last state reported, or set through setState, is
		// connected.
		if (mState != Constants.STATE_CONNECTED)
			return;
		// Hub-type printers take each payload wrapped, as over Bluetooth.
		if (mDefinePrinter.getIsHubType()) {
			out = PrintServiceManager.getInstence().createBGateCommand(out);
		}
		mLink.write(out);
	}

	@Override
	public void connectViaNFC(String data) {
		connect(data);
	}

	@Override
	public void stop() {
		mLink.disconnect();
	}

	/** true holds incoming data back, false hands on what was held and reads on. */
	@Override
	public synchronized void stopRead(boolean flag) {
		mReadStopped = flag;
		if (!flag) {
			for (Message msg : mHeldReads) {
				msg.sendToTarget();
			}
			mHeldReads.clear();
		}
	}

	@Override
	public void setState(int state) {
		mState = state;
	}

	@Override
	public int getState() {
		return mState;
	}

	/**
	 * This transport returns no data from these methods. Incoming bytes arrive only through
	 * handler message 2.
	 */
	@Override
	public byte[] sendRecv(byte[] bBuffer, int nLength) {
		return null;
	}

	@Override
	public byte[] readOnce() {
		return null;
	}

	@Override
	public byte[] getQueueData() {
		return null;
	}

	@Override
	public void setIntervalTime(int interval) {
	}

	@Override
	public int getIntervalTime() {
		return 0;
	}

	@Override
	public int getTotalWriteSize() {
		return 0;
	}

	@Override
	public int getWriteSize() {
		return 0;
	}

	@Override
	public int getTotalReadingSize() {
		return 0;
	}

	@Override
	public int getReadingSize() {
		return 0;
	}
}
