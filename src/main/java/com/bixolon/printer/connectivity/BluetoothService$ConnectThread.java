package com.bixolon.printer.connectivity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

/**
 * Opens one RFCOMM socket to the SPP UUID and passes it to the service once connect() succeeds.
 */
class BluetoothService$ConnectThread extends ConnectivityService$ConnectThread {

    private BluetoothService service;
    private final BluetoothDevice device;
    private final BluetoothSocket socket;
    private String socketType;

    BluetoothService$ConnectThread(BluetoothService service, BluetoothDevice device, boolean secure) {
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
            // through connectionFailed().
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
