package com.bixolon.printer.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.UUID;

/**
 * Holds at most one connect thread and one connected thread; both are swapped only while holding
 * this object's lock.
 */
final public class BluetoothService extends ConnectivityService {

    /**
     * The Serial Port Profile UUID.
     */
    final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");

    /**
     * Bluetooth MAC address prefixes.
     */
    static final String[] OUI_PREFIXES = {"00:19:01", "00:06:6E", "74:F0:7D"};

    /**
     * The Constant TAG.
     */
    private static final String TAG = "BluetoothService";

    /**
     * Bluetooth adapter
     */
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    BluetoothService(Handler handler) {
        super(handler);
    }

    /**
     * Start the ConnectThread to initiate a connection to a remote device.
     *
     * @param device The BluetoothDevice to connect
     */
    final synchronized void connect(BluetoothDevice device, boolean secure) {
        if (D)
            Log.d(TAG, "connect to: " + device);

        // Cancel any thread attempting to make a connection
        if (mConnectThread != null) {
            // Both old threads are cancelled first, so a new attempt never shares the link with an
            // earlier socket.
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        // Start the thread to connect with the given device
        mConnectThread = new BluetoothService$ConnectThread(this, device, secure);
        // The thread is started before the state changes, so the state can read connecting while
        // the socket connect is already under way.
        mConnectThread.start();
        // Connecting
        setState(1);
    }

    /**
     * Start the ConnectedThread to begin managing a Bluetooth connection
     *
     * @param socket The BluetoothSocket on which the connection was made
     * @param device The BluetoothDevice that has been connected
     */
    final synchronized void connected(BluetoothSocket socket, BluetoothDevice device, final String socketType) {
        // Called from the connect thread once its socket is up; synchronized so it cannot
        // interleave with connect().
        if (D)
            Log.d(TAG, "connected, Socket Type: " + socketType);

        // Cancel the thread that completed the connection
        if (mConnectThread != null) {
            // The connect thread clears mConnectThread before calling here, so normally this is
            // skipped and the socket being handed over stays open.
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new BluetoothService$ConnectedThread(this, socket, socketType);
        mConnectedThread.start();

        // Send the name of the connected device to the handler
        Message msg = mHandler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        // Connected
        setState(2);
    }
}
