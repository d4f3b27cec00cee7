/*
 * Keeps one Bluetooth RFCOMM link to a paired printer and reports progress, errors, received bytes
 * and sent bytes as messages on the shared server handler. findConnectionType lists bonded devices
 * whose address starts with one of three prefixes. connect(String) and connectViaNFC resolve a
 * device and start a ConnectThread; when its socket opens, it hands the socket to connected(),
 * which starts a ConnectedThread that reads in a loop and sends through write. mState,
 * mConnectThread and mConnectedThread are shared by callers and both worker threads and are
 * changed under the manager's monitor. Each new connect cancels earlier threads, and a worker
 * checks that it is still current before reporting failure or loss, which calls stop().
 */
package com.bixolon.androidforq300.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.printer.PrintServiceManager;
import com.bixolon.androidforq300.utilities.BXLUtility;
import com.bixolon.androidforq300.utilities.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class BluetoothManager extends ConnectivityManager {
	private String TAG = "BluetoothManager";
	/**
	 * When false, every debug-log block is skipped, including the hex formatting of received data.
	 */
	private boolean D = false;
	/**
	 * Assigned only by findConnectionType and connectViaNFC, so connect(String) reports Bluetooth
	 * as unavailable until one of them has run.
	 */
	private BluetoothAdapter mAdapter;

	/**
	 * Holds a Constants.STATE_* value and is written only through setState.
	 */
	private int mState;

	/**
	 * The pending attempt; a ConnectThread compares itself with this field to learn whether a
	 * newer connect() replaced it.
	 */
	public ConnectThread mConnectThread;
	public ConnectedThread mConnectedThread;

	/**
	 * Service UUID used when creating the RFCOMM socket for every connection attempt.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");

	private final Handler mHandler = ServerHandler.getInstence().getHandler();
	private DefinePrinter mDefinePrinter = DefinePrinter.getInstance();

	/**
	 * While true, setState updates mState but posts no MESSAGE_STATE_CHANGE.
	 */
	boolean connectForNfc = false;

	/**
	 * Cancelling both threads first keeps at most one attempt and one link alive; closing their
	 * sockets makes a blocked connect() or read() throw, and those threads then find they are no
	 * longer current and exit quietly. The new thread starts while this lock is held, so its
	 * synchronized checks wait until this method returns.
	 */
	synchronized void connect(BluetoothDevice device) {
		if (D) {
			Log.d(TAG, "connect to: " + device);
		}

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(Constants.STATE_CONNECTING);
	}

	/**
	 * Called by ConnectThread after it has cleared mConnectThread, so the first block normally
	 * finds nothing to cancel.
	 */
	synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// The UI receives the device name before the CONNECTED state change; getName() may return
		// null.
		Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(Constants.STATE_CONNECTED);
	}

	/**
	 * Called by outside code and, through connectionFailed and connectionLost, by the worker
	 * threads. Because connect(String) only acts in STATE_NONE, a link must end here before a new
	 * one can be made.
	 */
	@Override
	public synchronized void stop() {
		if (D)
			Log.d(TAG, "stop");

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		// After an NFC-started connection, the state drops to 0 without a message and the flag is
		// reset.
		setState(Constants.STATE_NONE);
		// Cleared after setState, so for an NFC link the NONE change stays silent while the next
		// non-NFC connection posts its messages again.
		connectForNfc = false;
	}

	/**
	 * Data is dropped without notice unless the state is CONNECTED. The whole send, including
	 * chunk delays, runs under the manager lock, so connect, stop and other synchronized calls
	 * wait until a long write finishes.
	 */
	@Override
	public void write(byte[] out) {
		synchronized (this) {
			if (D) {
				Log.d(TAG, "Write()");
				getState();
			}
			// Read under the lock that the enclosing block also holds, so the link cannot be
			// replaced during the send.
			ConnectedThread r;
			synchronized (this) {
				if (mState != Constants.STATE_CONNECTED)
					return;
				r = mConnectedThread;
			}

			// Hub-type printers get the payload wrapped by createBGateCommand; without printer
			// info the bytes go out unchanged.
			if (mDefinePrinter != null) {
				if (mDefinePrinter.getIsHubType()) {
					r.write(PrintServiceManager.getInstence().createBGateCommand(out));
				} else {
					r.write(out);
				}
			} else {
				r.write(out);
			}
		}
	}

	/**
	 * Posts a toast, then resets to STATE_NONE so that connect(String) will accept a retry.
	 */
	private void connectionFailed() {
		Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Unable to connect device");
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		BluetoothManager.this.stop();
	}

	private void connectionLost() {
		Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Device connection was lost");
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		BluetoothManager.this.stop();
	}

	/**
	 * The adapter is fetched again on each call. There are three outcomes: a toast if Bluetooth is
	 * absent or disabled, MESSAGE_BLUETOOTH_DEVICE_SET carrying this manager and the matching
	 * devices, or MESSAGE_DEVICE_LIST_NULL.
	 */
	@Override
	public void findConnectionType() {

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter == null) {
			Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
			Bundle bundle = new Bundle();
			bundle.putString("toast", "Bluetooth is not available");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} else if (!mAdapter.isEnabled()) {
			Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
			Bundle bundle = new Bundle();
			bundle.putString("toast", "Requested that Bluetooth be enabled");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} else {
			Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
			Set<BluetoothDevice> pairedPrinters = new HashSet<BluetoothDevice>();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					String deviceAddress = device.getAddress();
					if (deviceAddress.startsWith("00:06")) {
						pairedPrinters.add(device);
					} else if (deviceAddress.startsWith("00:19")) {
						pairedPrinters.add(device);
					} else if (deviceAddress.startsWith("74:F0")) {
						pairedPrinters.add(device);
					}
				}
			}

			if (pairedPrinters.size() > 0) {
				Message msg = mHandler.obtainMessage(Constants.MESSAGE_BLUETOOTH_DEVICE_SET, BluetoothManager.this);
				String[] arrPairedPrinters = new String[pairedPrinters.size()];
				int index = 0;
				for (BluetoothDevice device : pairedPrinters) {
					// Each entry is the name, a space, then the address, so the address is the
					// text after the last space; a null name appears as "null".
					arrPairedPrinters[index++] = device.getName() + " " + device.getAddress();
				}

				Bundle bundle = new Bundle();
				bundle.putStringArray("device_list", arrPairedPrinters);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} else {
				mHandler.obtainMessage(Constants.MESSAGE_DEVICE_LIST_NULL).sendToTarget();
			}
		}
	}

	/**
	 * Does nothing while the state is CONNECTING or CONNECTED, or when the adapter is disabled.
	 */
	@Override
	public void connect(String data) {

		if (D)
			Log.d(TAG, "++ CONNECT (BLUETOOTH) ++");

		if (null == mAdapter) {
			Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
			Bundle bundle = new Bundle();
			bundle.putString("toast", "Bluetooth is not available");
			msg.setData(bundle);
			mHandler.sendMessage(msg);

		} else if (mAdapter.isEnabled() && getState() == Constants.STATE_NONE) {

			if (Build.VERSION.SDK_INT > 8) {
				connectDevice(data);
			} else {
				// Android 低版本連接
				connectDevice(data);
			}
		}
	}

	/**
	 * With null data, connect(device) runs for every bonded device that matches a prefix; each
	 * call cancels the previous attempt, so only the last match in set iteration order stays.
	 * Otherwise the address is upper-cased because getRemoteDevice accepts only upper-case hex
	 * letters.
	 */
	public void connectDevice(String data) {
		if (null == data) {
			Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					String deviceAddress = device.getAddress();
					if (deviceAddress.startsWith("00:06")) {
						connect(device);
					} else if (deviceAddress.startsWith("00:19")) {
						connect(device);
					} else if (deviceAddress.startsWith("74:F0")) {
						connect(device);
					}
				}
			}
		} else {
			BluetoothDevice device = mAdapter.getRemoteDevice(data.toUpperCase(Locale.getDefault()));
			connect(device);
		}
	}

	/**
	 * Unlike connect(String), this does not require STATE_NONE, because connect(device) cancels
	 * any current link. The flag is set after connect(device), so CONNECTING is still posted while
	 * the later CONNECTED and NONE changes are not.
	 */
	@Override
	public void connectViaNFC(String data) {

		if (D)
			Log.d(TAG, "++ connectViaNFC (BLUETOOTH) ++");

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter == null) {
			Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
			Bundle bundle = new Bundle();
			bundle.putString("toast", "Bluetooth is not available");
			msg.setData(bundle);
			mHandler.sendMessage(msg);

		} else if (!mAdapter.isEnabled()) {
			Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
			Bundle bundle = new Bundle();
			bundle.putString("toast", "Requested that Bluetooth be enabled");
			msg.setData(bundle);
			mHandler.sendMessage(msg);

		} else {
			BluetoothDevice device = mAdapter.getRemoteDevice(data.toUpperCase(Locale.getDefault()));
			connect(device);
			connectForNfc = true;
		}

	}

	/**
	 * Each byte is masked to 0..255 and written as two lower-case hex digits separated by spaces:
	 * {0x0A, (byte)0xFF} gives "a" padded to "0a", then 255 as "ff", which yields "0a ff". Null or
	 * empty input returns null.
	 */
	public static String toHexString(byte[] buffer) {
		String bufferString = null;
		if (buffer != null && buffer.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < buffer.length; i++) {
				String hex = Integer.toHexString(buffer[i] & 0xFF);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
				if (i < buffer.length - 1)
					sb.append(' ');
			}
			bufferString = sb.toString();
		}
		return bufferString;
	}

	/**
	 * One connection attempt. The socket is created in the constructor, which runs on the caller's
	 * thread under the manager lock.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private String mSocketType;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
			BluetoothSocket tmp = null;

			// A model string containing ME173X gets an authenticated socket; every other model
			// uses an insecure RFCOMM socket.
			if (Build.MODEL.indexOf("ME173X") >= 0) {

				try {
					tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "IOException: " + e);
				}
				mmSocket = tmp;
				if (D)
					Log.d(TAG, "createRfcommSocketToServiceRecord -> BluetoothSocket: " + tmp);
			} else {
				try {
					tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mmSocket = tmp;
			}
		}

		@Override
		public void run() {
			if (D)
				Log.i(TAG, "BEGIN mConnectThread SocketType: " + mSocketType);
			setName("ConnectThread" + mSocketType);

			// A discovery scan still running would slow the connection attempt.
			mAdapter.cancelDiscovery();

			try {
				// Blocks until connected or failed; cancel() from another thread closes the socket
				// and makes this throw.
				mmSocket.connect();
			} catch (IOException e) {
				try {
					mmSocket.close();
				} catch (IOException e2) {
					Log.e(TAG, "unable to close() " + mSocketType + " socket during connection failure", e2);
				}
				// An attempt that a newer connect() cancelled must not stop the newer one.
				synchronized (BluetoothManager.this) {
					if (mConnectThread != this)
						return;
				}
				connectionFailed();
				return;
			}

			// Cleared under the manager lock before connected() runs. Otherwise connected() would
			// cancel this thread and close the socket it just opened. An attempt already cancelled
			// by a newer connect() ends here.
			synchronized (BluetoothManager.this) {
				if (mConnectThread != this)
					return;
				mConnectThread = null;
			}

			connected(mmSocket, mmDevice);
		}

		/**
		 * Closing the socket is what unblocks a pending connect().
		 */
		void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect " + mSocketType + "socket failed", e);
			}
		}
	}

	/**
	 * Owns the open socket. run() reads on this thread, while write() runs on the caller's thread.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				// If either stream cannot be obtained, the fields stay null.
				Log.e(TAG, "temp sockets not created", e);
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		@Override
		public void run() {
			if (D)
				Log.i(TAG, "BEGIN mConnectedThread");
			// The buffer is reused for every read, so each chunk is copied out before it is
			// posted.
			byte[] buffer = new byte[1024];
			int bytes = 0;

			while (true) {
				try {
					if (mmInStream == null)
						continue;
					// read() blocks until bytes arrive. The loop ends on an IOException or the end
					// of the stream; the catch below reports the lost link.
					if ((bytes = mmInStream.read(buffer)) < 0)
						throw new IOException("end of stream");
					if (bytes > 0) {
						byte[] read_buffer = Arrays.copyOfRange(buffer, 0, bytes);

						if (mDefinePrinter != null) {
							if (mDefinePrinter.getIsHubType()) {
								// Hub replies are unwrapped, and bytes is recomputed so that arg1
								// of MESSAGE_READ matches the unwrapped length.
								read_buffer = PrintServiceManager.getInstence().parsingBGateCommand(read_buffer);
								bytes = read_buffer.length;
							}
						}

						if (D) {
							Log.i(TAG, "bytes count : " + String.valueOf(bytes));
							Log.d(TAG, "Read buffer : " + BXLUtility.toHexString(read_buffer));
						}

						mHandler.obtainMessage(Constants.MESSAGE_READ, bytes, -1, read_buffer).sendToTarget();
					}
				} catch (IOException e) {
					if (D)
						Log.w(TAG, "disconnected", e);
					// A link that stop() or a newer connect() cancelled ends without stopping the
					// current one.
					synchronized (BluetoothManager.this) {
						if (mConnectedThread != this)
							break;
					}
					connectionLost();
					break;
				}
			}
		}

		/**
		 * Payloads longer than buf_len go out in slices, with a sleep after each slice. For
		 * example, 1200 bytes at 500 are sent as 500, 500 and 200 with three 50 ms pauses; on K012
		 * they are sent as six 200-byte slices with 40 ms pauses. A payload of exactly buf_len
		 * bytes is written at once with no pause.
		 */
		void write(byte[] buffer) {
			try {

				if (D)
					Log.d(TAG, "Bluetooth Write_ConnectedThread");

				// Model Check
				int buf_len = 500;
				int sleep_time = 50;
				if (Build.MODEL.equals("K012")) {
					// K012: smaller chunks and shorter delay
					buf_len = 200;
					sleep_time = 40;
				}

				if (buffer.length > buf_len) {
					if (buffer.length <= buf_len) {
						mmOutStream.write(buffer);
					} else {
						for (int i = 0; i < buffer.length; i += buf_len) {
							if ((i + buf_len) < buffer.length) {
								mmOutStream.write(buffer, i, buf_len);
							} else {
								mmOutStream.write(buffer, i, buffer.length - i);
							}
							try {
								Thread.sleep(sleep_time);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					mmOutStream.write(buffer);
				}

				if (D)
					Log.e(TAG, "data length = " + buffer.length);
				// Posted only after every slice is written; an IOException is only logged and
				// changes no state.
				mHandler.obtainMessage(Constants.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}

	/**
	 * No interval is used by this link; the value is ignored.
	 */
	@Override
	public void setIntervalTime(int intervalTime) {

	}

	@Override
	public int getIntervalTime() {
		return 0;
	}

	@Override
	public void setState(int state) {
		if (D)
			Log.d(TAG, "setState() " + mState + " -> " + state);
		// Repeating the current state posts nothing, so a second stop() is silent.
		if (mState == state)
			return;

		mState = state;

		if (connectForNfc == true)
			return;

		mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	@Override
	public int getState() {
		return mState;
	}

	@Override
	public void stopRead(boolean isSet) {

	}

	/**
	 * Received data reaches callers only as MESSAGE_READ messages; this and the size getters below
	 * return null or 0.
	 */
	@Override
	public byte[] readOnce() {
		return null;
	}

	@Override
	public byte[] getQueueData() {
		return null;
	}

	@Override
	public byte[] sendRecv(byte[] empty, int i) {
		return null;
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
