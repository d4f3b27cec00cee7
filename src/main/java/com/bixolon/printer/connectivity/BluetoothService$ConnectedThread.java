package com.bixolon.printer.connectivity;

import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.bixolon.printer.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This thread runs during a connection with a remote device. It handles all
 * incoming and outgoing transmissions.
 */
class BluetoothService$ConnectedThread extends ConnectivityService$ConnectedThread {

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

    BluetoothService$ConnectedThread(BluetoothService service, BluetoothSocket socket, String socketType) {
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
            service.mHandler.obtainMessage(3, -1, -1, buffer)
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
                    service.mHandler.obtainMessage(2, bytes, -1, Utility
                            .copyOfRange(buffer, 0, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                if (BluetoothService.D) Log.w("BluetoothService", "disconnected", e);
                // A socket closed locally by cancel() also ends up here, so a local cancel is
                // reported as a lost connection as well.
                service.connectionLost();
                break;
            }
        }
    }
}
