/*
 * Runs a TCP link in two stages. connect() cancels any earlier threads and starts a ConnectThread,
 * which opens the socket and calls connected(); that starts a ConnectedThread, which reads until
 * the socket ends. Writes run on the caller's thread over the connected socket. The identity check
 * in connected() and the base class's fromCurrentThread keep an outdated thread from changing the
 * state of a newer link.
 */
package com.bixolon.printer.connectivity;

import android.os.Handler;
import android.util.Log;

import com.bixolon.printer.BixolonPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Network transport: one TCP socket to the printer's raw printing port 9100.
 */
final class NetworkService extends ConnectivityService {
    private static final String TAG = "NetworkService";

    /**
     * The port is fixed; the address string carries only the host.
     */
    static final int PORT = 9100;

    NetworkService(Handler handler) {
        super(handler);
    }

    /**
     * Start the ConnectThread to open a socket to the given IP address.
     */
    final synchronized void connect(String address) {
        if (D) Log.d(TAG, "connect to: " + address);

        // Earlier threads are cancelled first so that only one socket is in use; the base class
        // ignores their late reports.
        cancelThreads();
        mConnectThread = new ConnectThread(this, address);
        mConnectThread.start();
        // Set after start(), yet always posted first: the new thread's callbacks need this lock,
        // which connect holds until it returns.
        setState(BixolonPrinter.STATE_CONNECTING);
    }

    final synchronized void connected(ConnectThread thread, Socket socket) {
        if (mConnectThread != thread) {
            // a newer connect() or a disconnect() came first
            thread.cancel();
            return;
        }
        // Cleared before the reader starts, so a late failure report from this thread is ignored.
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(this, socket);
        mConnectedThread.start();
        setState(BixolonPrinter.STATE_CONNECTED);
    }

    private static final class ConnectThread extends ConnectivityService.ConnectThread {
        private final NetworkService service;
        private final String address;
        /**
         * Created up front so that cancel() can close it from another thread and end a blocked
         * connect.
         */
        private final Socket socket = new Socket();

        ConnectThread(NetworkService service, String address) {
            super(service);
            this.service = service;
            this.address = address;
        }

        @Override
        final void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }

        @Override
        public void run() {
            setName("ConnectThread");
            try {
                // No timeout is given, so this waits until the system gives up or cancel() closes
                // the socket.
                socket.connect(new InetSocketAddress(address, PORT));
            } catch (IOException e) {
                Log.e(TAG, "connect to " + address + " failed", e);
                // Closes the socket so a failed attempt leaves nothing open.
                cancel();
                // After a cancel() the base class drops this report; only a failure of the current
                // attempt posts the toast.
                service.connectionFailed();
                return;
            }
            // The socket is handed over, and connected() closes it if a newer attempt came first.
            service.connected(this, socket);
        }
    }

    private static final class ConnectedThread extends ConnectivityService.ConnectedThread {
        private final NetworkService service;
        private final Socket socket;

        ConnectedThread(NetworkService service, Socket socket) {
            super(service);
            this.service = service;
            this.socket = socket;
        }

        @Override
        final void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connected socket failed", e);
            }
        }

        @Override
        final void write(byte[] buffer) {
            try {
                // Blocks the calling thread until the socket takes all bytes.
                socket.getOutputStream().write(buffer);
                // The same array is posted, not a copy, so the caller must not change it before
                // the handler runs.
                service.mHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
                // Called on the writer's thread, which is neither worker type, so the base class
                // always accepts it.
                service.connectionLost();
            }
        }

        @Override
        public void run() {
            // Each read of up to 1024 bytes goes to the handler as one chunk; end of stream or a
            // closed socket ends the connection.
            byte[] buffer = new byte[1024];
            try {
                InputStream input = socket.getInputStream();
                // read returns -1 at end of stream, which ends the loop; 0-byte reads are skipped.
                for (int n; (n = input.read(buffer)) >= 0; ) {
                    if (n > 0)
                        service.mHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, n, -1, Arrays.copyOf(buffer, n)).sendToTarget();
                }
            } catch (IOException e) {
                if (D) Log.w(TAG, "disconnected", e);
            }
            // Reached on both end of stream and error; after a cancel() the base class drops it.
            service.connectionLost();
        }
    }
}
