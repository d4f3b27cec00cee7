/*
 * Finds printers on the network and connects the library link to one by IP address; stop() also
 * ends a search still running.
 */
package com.bixolon.androidforq300.connectivity;

import com.bixolon.androidforq300.utilities.Constants;

/**
 * Wi-Fi printers: UDP discovery by BroadcastThread (message 9 with the addresses, or 25), then a
 * TCP link to port 9100 of the chosen address.
 */
public class NetworkManager extends LibraryLinkManager {

	/** How long discovery waits for replies, in ms. */
	private static final int SEARCH_TIMEOUT = 3000;

	private BroadcastThread mBroadcastThread;

	@Override
	public void findConnectionType() {
		mBroadcastThread = new BroadcastThread(mHandler, SEARCH_TIMEOUT, this);
		mBroadcastThread.start();
	}

	@Override
	public void connect(String ip) {
		// Connecting only from STATE_NONE keeps a second call from opening another link while one
		// is opening or open.
		if (getState() == Constants.STATE_NONE)
			mLink.connect(ip, false);
	}

	@Override
	public void stop() {
		if (mBroadcastThread != null)
			mBroadcastThread.mStop = true;
		super.stop();
	}
}
