/*
 * Finds printers on the local network over UDP by sending a search request to a broadcast address
 * and collecting the IPv4 addresses carried in the replies. run starts two DatagramSocketThread
 * workers, one with the WLAN ports and request and one with the LAN ones. It then sleeps mTimeout
 * ms and reports to the handler. If any address arrived it posts MESSAGE_NETWORK_DEVICE_SET, with
 * the NetworkManager as obj and the addresses under "device_list"; otherwise it posts
 * MESSAGE_DEVICE_LIST_NULL. Both workers write into the shared mIpAdressSet, which holds each
 * address once.
 */
package com.bixolon.androidforq300.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.androidforq300.utilities.Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class BroadcastThread extends Thread {

	private static final int LAN_LOCAL_PORT = 48780;
	private static final int LAN_REMOTE_PORT = 48781;

	private static final int WLAN_LOCAL_PORT = 9000;
	private static final int WLAN_REMOTE_PORT = 3337;

	private static final String WLAN_SEARCH_REQUEST
		= "__[I_F]__[PRT_REG]";

	private static final String WLAN_SEARCH_RESPONSE
		= "__[I_F]__[REG_RSP]";

	private static final String LAN_SEARCH_REQUEST
		= "FIND";

	private static final String LAN_SEARCH_RESPONSE
		= "IMIN";

	/**
	 * Read once per instance from the system property "printer.discovery.address"; without it the
	 * request goes to the limited broadcast address 255.255.255.255.
	 */
	private final String REMOTE_HOST = System.getProperty("printer.discovery.address", "255.255.255.255");

	private final Handler mHandler;
	private final int mTimeout;

	private DatagramSocketThread mWlanDatagramSocketThread;
	private DatagramSocketThread mLanDatagramSocketThread;
	/**
	 * Synchronized because both socket threads add to it while run later reads it.
	 */
	private Set<String> mIpAdressSet;
	private NetworkManager mNetworkManager;

	// for debugging
	private String TAG = BroadcastThread.class.getSimpleName();
	private boolean D = false;

	/**
	 * Checked before each receive by the socket threads' loops.
	 */
	boolean mStop;

	/**
	 * timeout is in milliseconds and serves both as the main thread's wait and as each socket's
	 * receive timeout.
	 */
	public BroadcastThread(Handler handler, int timeout, NetworkManager networkManager) {
		mHandler = handler;
		mTimeout = timeout;
		mIpAdressSet = Collections.synchronizedSet(new HashSet<String>());
		mNetworkManager = networkManager;
	}

	@Override
	public void run() {
		/* WLAN */
		mWlanDatagramSocketThread = new DatagramSocketThread(true);
		mWlanDatagramSocketThread.setName("WLAN DatagramSocketThread");
		mWlanDatagramSocketThread.start();

		/* LAN */
		mLanDatagramSocketThread = new DatagramSocketThread(false);
		mLanDatagramSocketThread.setName("LAN DatagramSocketThread");
		mLanDatagramSocketThread.start();

		try {
			// An interrupt only cuts the wait short; whatever was collected so far is still
			// reported below.
			Thread.sleep(mTimeout);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Dropping the references does not stop the workers; each one ends when its socket times
		// out or fails.
		mWlanDatagramSocketThread = null;
		mLanDatagramSocketThread = null;

		if (mIpAdressSet.size() > 0) {
			Message msg = mHandler.obtainMessage(Constants.MESSAGE_NETWORK_DEVICE_SET, mNetworkManager);
		    // Array order follows the HashSet, not the order in which replies arrived.
		    String[] arrPairedPrinters = mIpAdressSet.toArray(new String[mIpAdressSet.size()]);
		    Bundle bundle = new Bundle();
	        bundle.putStringArray("device_list", arrPairedPrinters);
	        msg.setData(bundle);
			mHandler.sendMessage(msg);
		} else {
			mHandler.obtainMessage(Constants.MESSAGE_DEVICE_LIST_NULL).sendToTarget();
		}
	}

	/**
	 * One search round on one channel: bind the local port, send a single request, then receive
	 * replies until a receive fails.
	 */
	private class DatagramSocketThread extends Thread {

		final int mLocalPort;
		final int mRemotePort;
		final String mSearchRequest;

		/**
		 * true selects the WLAN ports and request string, false the LAN ones.
		 */
		DatagramSocketThread(boolean mConnectWlan) {

			if (mConnectWlan) {
				mLocalPort = WLAN_LOCAL_PORT;
				mRemotePort = WLAN_REMOTE_PORT;
				mSearchRequest = WLAN_SEARCH_REQUEST;
			} else {
				mLocalPort = LAN_LOCAL_PORT;
				mRemotePort = LAN_REMOTE_PORT;
				mSearchRequest = LAN_SEARCH_REQUEST;
			}
		}

		void parseResponse(byte[] data) {
			String response = new String(data);

			if (D) {
				Log.d(TAG, "[" + getName() + "] " + response);
			}

			if (response.startsWith(WLAN_SEARCH_RESPONSE)) {

				StringBuffer buffer = new StringBuffer();
				for (int i = 24; i < 28; i++) {
					// Masking with 0xFF turns Java's signed bytes into 0..255 before they are
					// printed.
					buffer.append(data[i] & 0xFF);
					if (i < 27) {
						buffer.append('.');
					}
				}

				if (D) {
					String WLAN_IpAdress = buffer.toString();
					if (D) Log.d(TAG, "WLAN IP Address" + WLAN_IpAdress);
				}

				mIpAdressSet.add(buffer.toString());

			} else if (response.startsWith(LAN_SEARCH_RESPONSE)) {

				// LAN replies carry the address in bytes 10..13 instead of 24..27.
				StringBuffer buffer = new StringBuffer();
				for (int i = 10; i < 14; i++) {
					buffer.append(data[i] & 0xFF);
					if (i < 13) {
						buffer.append('.');
					}
				}

				if (D) {
					String LAN_IpAdress = buffer.toString();
					if (D) Log.d(TAG, "LAN IP Address" + LAN_IpAdress);
				}

				mIpAdressSet.add(buffer.toString());
			}
		}

		@Override
		public void run() {
			DatagramSocket datagramSocket;

			try {
				// A fixed local port is bound, so if it is already taken the SocketException ends
				// this worker and that channel reports nothing.
				datagramSocket = new DatagramSocket(mLocalPort);
			} catch (SocketException e) {
				e.printStackTrace();
				return;
			}

			InetAddress host;
			try {
				host = InetAddress.getByName(REMOTE_HOST);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				datagramSocket.close();
				return;
			}

			// The request text is encoded with the platform default charset.
			DatagramPacket pack = new DatagramPacket(mSearchRequest.getBytes(),
					mSearchRequest.getBytes().length, host, mRemotePort);

			try {
				datagramSocket.send(pack);
			} catch (IOException e) {
				e.printStackTrace();
				datagramSocket.close();
				return;
			}

			try {
				// Set after sending, so every receive waits at most mTimeout ms for the next
				// reply.
				datagramSocket.setSoTimeout(mTimeout);
			} catch (SocketException e) {
				e.printStackTrace();
			}

			while(!mStop) {

				/* packet definition */
				byte[] data = new byte[128];
				// A fresh 128-byte buffer per reply means parseResponse never sees bytes left over
				// from an earlier reply; longer datagrams are cut to 128 bytes.
				DatagramPacket receivePack = new DatagramPacket(data, data.length);

				/* receiving */
				try {
					// A timeout raises SocketTimeoutException, an IOException, so a quiet period
					// of mTimeout ms ends the loop and closes the socket.
					datagramSocket.receive(receivePack);
				} catch (IOException e) {
					if (D) {
						e.printStackTrace();
						Log.w(TAG, e.toString());
					}
					break;
				}
				parseResponse(data);
			}
			datagramSocket.close();
		}
	}
}
