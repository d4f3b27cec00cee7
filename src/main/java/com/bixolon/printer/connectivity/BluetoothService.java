package com.bixolon.printer.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
        mConnectThread = new ConnectThread(this, device, secure);
        // The thread is started before the state changes, so the state can read connecting while
        // the socket connect is already under way.
        mConnectThread.start();
        // Connecting
        setState(BixolonPrinter.STATE_CONNECTING);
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
        mConnectedThread = new ConnectedThread(this, socket, socketType);
        mConnectedThread.start();

        // Send the name of the connected device to the handler
        Message msg = mHandler.obtainMessage(BixolonPrinter.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        // Connected
        setState(BixolonPrinter.STATE_CONNECTED);
    }

    /**
     * Opens one RFCOMM socket to the SPP UUID and passes it to the service once connect() succeeds.
     */
    static class ConnectThread extends ConnectivityService.ConnectThread {

        private BluetoothService service;
        private final BluetoothDevice device;
        private final BluetoothSocket socket;
        private String socketType;

        ConnectThread(BluetoothService service, BluetoothDevice device, boolean secure) {
            super(service);
            this.service = service;
            this.device = device;
            BluetoothSocket temp = null;
            socketType = secure ? "Secure" : "Insecure";

            // Get a BluetoothSocket for a connection with the
            // given BluetoothDevice; some models always use a secure socket
            try {
                // These models get a secure socket even when insecure was requested; socketType still
                // reports the requested kind.
                if (secure || Build.MODEL.indexOf("ME173X") >= 0 || Build.MODEL.indexOf("Lenovo") >= 0) {
                    temp = device.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
                    if (BluetoothService.D)
                        Log.d("BluetoothService", "createRfcommSocketToServiceRecord -> BluetoothSocket: " + temp);
                } else {
                    temp = device.createInsecureRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
                    if (BluetoothService.D)
                        Log.d("BluetoothService", "createInsecureRfcommSocketToServiceRecord -> BluetoothSocket: " + temp);
                }
            } catch (IOException e) {
                Log.e("BluetoothService", "Socket Type: " + socketType + " create() failed", e);
            }
            socket = temp;
        }

        @Override
        final void cancel() {
            try {
                // Closing the socket makes a blocked connect() in run() throw, which ends the attempt
                // through connectionFailed(). There is no socket when its creation failed.
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                Log.e("BluetoothService", "close() of connect " + socketType + "socket failed", e);
            }
        }

        @Override
        public void run() {
            if (BluetoothService.D)
                Log.i("BluetoothService", "BEGIN mConnectThread SocketType: " + socketType);
            setName("ConnectThread" + socketType);

            // Cancel discovery before connecting
            service.adapter.cancelDiscovery();

            // The socket could not be created (e.g. Bluetooth is off)
            if (socket == null) {
                service.connectionFailed();
                return;
            }

            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                socket.connect();
            } catch (IOException e) {
                try {
                    // Closed before failure is reported, so no half-open socket outlives the attempt.
                    socket.close();
                } catch (IOException e2) {
                    Log.e("BluetoothService", "unable to close() " + socketType + " socket during connection failure", e2);
                }
                service.connectionFailed();
                return;
            }
            // Reset the ConnectThread
            synchronized (service) {
                // Cleared under the service lock before connected(), so connected() does not cancel
                // this thread and close the socket it is about to use.
                service.mConnectThread = null;
            }

            // Start the connected thread
            service.connected(socket, device, socketType);
        }
    }

    /**
     * This thread runs during a connection with a remote device. It handles all
     * incoming and outgoing transmissions.
     */
    static class ConnectedThread extends ConnectivityService.ConnectedThread {

        private final BluetoothSocket socket;
        /**
         * The input stream.
         */
        private final InputStream inputStream;
        /**
         * The output stream.
         */
        private final OutputStream outputStream;

        private final int chunkSize;
        private final int writeDelay;
        private BluetoothService service;

        ConnectedThread(BluetoothService service, BluetoothSocket socket, String socketType) {
            super(service);
            this.service = service;
            if (BluetoothService.D) Log.d("BluetoothService", "create ConnectedThread: " + socketType);
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            // Model K012 gets 200-byte chunks with 40 ms pauses instead of 500-byte chunks with 50 ms
            // pauses.
            if (Build.MODEL.equals("K012")) {
                chunkSize = 200;
                writeDelay = 40;
            } else {
                chunkSize = 500;
                writeDelay = 50;
            }

            this.socket = socket;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                // After this failure both streams are left null.
                Log.e("BluetoothService", "temp sockets not created", e);
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        @Override
        final void cancel() {

            try {
                socket.close();
            } catch (IOException e) {
                Log.e("BluetoothService", "close() of connect socket failed", e);
            }
        }

        @Override
        final void write(byte[] buffer) {
            try {

                // Large buffers go out in chunkSize pieces with a pause after each; e.g. 1200 bytes at
                // 500 are written as 500, 500 and 200, each followed by 50 ms.
                if (buffer.length > chunkSize) {
                    for (int i = 0; i < buffer.length; i += chunkSize) {
                        outputStream.write(buffer, i, ((i + chunkSize) > buffer.length)
                                ? (buffer.length - i)
                                : chunkSize);

                        try {
                            // An interrupt only cuts this pause short; the next chunk is still
                            // written.
                            Thread.sleep(writeDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    outputStream.write(buffer);
                    try {
                        // Short buffers also pause, 10 ms, before this method returns.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Pass the sent bytes to the handler
                service.mHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, -1, -1, buffer)
                        .sendToTarget();
            } catch (IOException e) {
                // On IOException the remaining chunks are dropped and message 3 is not sent; the
                // connection is not reported lost from here.
                Log.e("BluetoothService", "Exception during write", e);
            }
        }

        @Override
        public void run() {
            if (BluetoothService.D) Log.i("BluetoothService", "BEGIN mConnectedThread");
            // Reused for every read, at most 1024 bytes at a time; each message gets only the bytes
            // just read.
            byte[] buffer = new byte[1024];
            int bytes;
            // Keep listening to the InputStream while connected
            while (true) {
                try {
                    // Read from the InputStream
                    bytes = inputStream.read(buffer);
                    // -1 means end of stream: the remote side closed the link.
                    if (bytes < 0) {
                        service.connectionLost();
                        break;
                    } else {
                        if (BluetoothService.D) {
                            Log.d("BluetoothService", "[" + bytes + "] read(" + Utility
                                    .toHexString(Utility.copyOfRange(buffer, 0, bytes)) + ")");
                        }
                        // Send the obtained bytes to the handler
                        service.mHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, bytes, -1, Utility
                                .copyOfRange(buffer, 0, bytes)).sendToTarget();
                    }
                } catch (IOException e) {
                    if (BluetoothService.D) Log.w("BluetoothService", "disconnected", e);
                    // A socket closed locally by cancel() also ends up here; connectionLost()
                    // reports nothing for a thread the service has already cancelled.
                    service.connectionLost();
                    break;
                }
            }
        }
    }
}
