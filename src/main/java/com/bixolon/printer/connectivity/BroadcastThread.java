/*
 * Searches the local network for printers by UDP broadcast for up to timeout milliseconds, then
 * reports the found IPv4 addresses to a Handler. run() starts two DatagramSocketThreads, one with
 * the WLAN ports and request text and one with the LAN ones. Each thread binds a socket, starts a
 * sender thread that repeats its request every 100 ms, and receives replies until stopped or until
 * its socket times out. Replies are parsed into dotted addresses in the shared foundAddresses set.
 * A watcher thread waits on finishLatch, stops both searches and sends MESSAGE_NETWORK_DEVICE_SET
 * with the set, or with null when nothing was found.
 */
package com.bixolon.printer.connectivity;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.utility.Utility;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class BroadcastThread extends Thread {
    /**
     * Local port the WLAN search socket binds to; requests are sent to WLAN_REPLY_PORT.
     */
    private static final int WLAN_PORT = 9000;
    private static final int WLAN_REPLY_PORT = 3337;
    private static final String WLAN_REQUEST = "__[I_F]__[PRT_REG]";
    /**
     * A reply starting with this text carries the printer address in bytes 24..27 of the datagram.
     */
    private static final String WLAN_REPLY = "__[I_F]__[REG_RSP]";

    /**
     * Local port the LAN search socket binds to; requests are sent to LAN_REPLY_PORT.
     */
    private static final int LAN_PORT = 48780;
    private static final int LAN_REPLY_PORT = 48781;
    private static final String LAN_REQUEST = "FIND";
    /**
     * A reply starting with this text carries the printer address in bytes 10..13 of the datagram.
     */
    private static final String LAN_REPLY = "IMIN";

    final static String TAG = BroadcastThread.class.getSimpleName();

    final static boolean DEBUG = BixolonPrinter.D;

    /**
     * The application context
     */
    private Context context;

    /**
     * The handler to send message after finding mobile printers.
     */
    final Handler handler;

    /**
     * The addresses of mobile printers.
     */
    Set foundAddresses;

    /**
     * The multicast lock.
     */
    WifiManager.MulticastLock multicastLock;

    /**
     * WLAN thread.
     */
    DatagramSocketThread wlanThread;

    /**
     * LAN thread.
     */
    DatagramSocketThread lanThread;

    /**
     * Latch counted down by each search thread when its receive loop ends.
     */
    final CountDownLatch finishLatch = new CountDownLatch(2);

    /**
     * Timeout value
     */
    final int timeout;

    /**
     * Instantiates a new broadcast thread.
     *
     * @param context The application context
     * @param handler The handler to send message after finding mobile printers
     */
    public BroadcastThread(Context context, Handler handler, int timeout) {
        this.context = context;
        this.handler = handler;
        this.timeout = timeout;
        // Synchronized because both search threads add to it at the same time; being a set, it
        // keeps one entry for an address reported repeatedly or by both searches.
        foundAddresses = Collections.synchronizedSet(new HashSet());
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Thread#run()
     */
    @Override
    public final void run() {
        // Multicast lock on old API levels
        if (Build.VERSION.SDK_INT <= 10) {
            // The lock is only taken on SDK level 10 and below, and the watcher releases it under
            // the same test.
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            multicastLock = manager.createMulticastLock("MulticastLock");
            multicastLock.acquire();
        }

        // The two searches run in parallel, and each counts finishLatch down once when its receive
        // loop ends, which is why the latch starts at 2.
        wlanThread = new DatagramSocketThread(this, (WifiManager) context.getSystemService(Context.WIFI_SERVICE), true);
        wlanThread.start();

        lanThread = new DatagramSocketThread(this, (WifiManager) context.getSystemService(Context.WIFI_SERVICE), false);
        lanThread.start();

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Returns when both searches have finished or after timeout ms, whichever
                    // comes first, so the report never waits much longer than timeout even while
                    // replies keep resetting the socket timeouts.
                    finishLatch.await(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Stop the search threads
                wlanThread.stopped = true;
                // Setting stopped ends each sender loop and receive loop at its next check of the
                // flag.
                lanThread.stopped = true;
                wlanThread.interrupt();
                wlanThread = null;
                lanThread.interrupt();
                lanThread = null;
                // An empty result is sent as null, so the handler receives either a non-empty set
                // or null.
                if (foundAddresses.size() == 0)
                    foundAddresses = null;
                // Release the multicast lock
                if (Build.VERSION.SDK_INT <= 10) {
                    multicastLock.release();
                }
                // Search finished
                handler.obtainMessage(BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET, foundAddresses).sendToTarget();
            }
        }).start();
    }

    /**
     * Sends broadcast messages and checks received data from network printer(s).
     */
    static class DatagramSocketThread extends Thread {

        final String requestMessage;
        final int replyPort;
        /**
         * Volatile so that the watcher thread's write is seen by the sender and receive loops.
         */
        volatile boolean stopped;
        private BroadcastThread broadcaster;
        private WifiManager wifiManager;
        private int port;

        DatagramSocketThread(BroadcastThread broadcaster, WifiManager wifiManager, boolean wlan) {
            super();
            this.broadcaster = broadcaster;
            if (wlan) {
                this.port = WLAN_PORT;
                this.replyPort = WLAN_REPLY_PORT;
                this.requestMessage = WLAN_REQUEST;
                this.setName("WLAN search thread");
            } else {
                this.port = LAN_PORT;
                this.replyPort = LAN_REPLY_PORT;
                this.requestMessage = LAN_REQUEST;
                this.setName("LAN search thread");
            }
            if (BroadcastThread.DEBUG)
                Log.i(BroadcastThread.TAG, getName() + " begins");

            this.wifiManager = wifiManager;
        }

        /**
         * Sends a broadcast message periodically.
         *
         * @param socket      The datagram socket
         */
        private void startSender(final DatagramSocket socket) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Each round sends the request, then pauses 100 ms; send failures are only
                    // printed, and the loop carries on until stopped.
                    while (!stopped) {
                        if (BroadcastThread.DEBUG) {
                            Log.d(BroadcastThread.TAG, "Sending data " + requestMessage);
                        }
                        try {
                            DatagramPacket sendPacket = new DatagramPacket(
                                    requestMessage.getBytes(),
                                    requestMessage.getBytes().length,
                                    getBroadcastAddress(),
                                    replyPort);
                            // Each round sends the request twice: to the subnet broadcast computed
                            // from DHCP info and to the discovery address (255.255.255.255 unless the
                            // System property printer.discovery.address names another).
                            socket.send(sendPacket);
                            sendPacket = new DatagramPacket(requestMessage.getBytes(),
                                    requestMessage.getBytes().length,
                                    InetAddress.getByName(System.getProperty("printer.discovery.address", "255.255.255.255")),
                                    replyPort);
                            socket.send(sendPacket);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }).start();
        }

        /**
         * Parses the reply from mobile printer in the thread body.
         *
         * @param data The reply data.
         * @param addr The address of the mobile printer.
         */
        private void handleReply(byte[] data, InetAddress addr) {
            // Decoded with the platform default charset only to test the text prefix; the address
            // itself is read from the raw bytes.
            String reply = new String(data);
            if (BroadcastThread.DEBUG)
                Log.d(BroadcastThread.TAG, "Receive \"" + reply + "\" from " + addr);
            if (reply.startsWith(WLAN_REPLY)) {
                if (data.length < 28)
                    return;
                StringBuffer sb = new StringBuffer();
                for (int i = 24; i < 28; i++) {
                    sb.append(data[i] & 0xff);
                    if (i < 27)
                        sb.append('.');
                }
                // The stored address comes from the reply payload; addr, the packet's source, is
                // only logged.
                broadcaster.foundAddresses.add(sb.toString());
            } else if (reply.startsWith(LAN_REPLY)) {
                // A LAN reply must reach byte 13 before its four address octets can be read.
                if (data.length < 14)
                    return;
                StringBuffer sb = new StringBuffer();

                for (int i = 10; i < 14; i++) {
                    sb.append(data[i] & 0xff);
                    if (i < 13)
                        sb.append('.');
                }
                broadcaster.foundAddresses.add(sb.toString());
            }
        }

        /**
         * Receives responses from the mobile printers until stopped or timed out.
         *
         * @param socket the socket
         * @throws IOException Signals that an I/O exception has occurred.
         */
        private void receive(DatagramSocket socket) throws IOException {
            DatagramPacket recvPacket;
            long t = System.currentTimeMillis();
            // One buffer is reused for every packet; copyOfRange passes handleReply only the bytes
            // of the current datagram.
            byte[] data = new byte[1024];
            try {
                while (!stopped) {
                    // A new packet for each round restores the full buffer length, because receive
                    // shrinks a packet's length to the size of the datagram it got.
                    recvPacket = new DatagramPacket(data, data.length);
                    // Blocks for up to broadcaster.timeout ms; if no datagram arrives in that
                    // time, SocketTimeoutException ends the loop.
                    socket.receive(recvPacket);
                    if (BroadcastThread.DEBUG) {
                        String message = new String(recvPacket.getData(), 0, recvPacket.getLength());
                        Log.d(BroadcastThread.TAG, "Packet received after " + (System.currentTimeMillis() - t) + " " + message);
                        Log.d(BroadcastThread.TAG, Utility.toHexString(recvPacket.getData(), 0, recvPacket.getLength()));
                    }
                    handleReply(Utility.copyOfRange(recvPacket.getData(), 0, recvPacket.getLength()),
                            ((InetSocketAddress) recvPacket.getSocketAddress()).getAddress());
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (
                    SocketTimeoutException e)

            {
                e.printStackTrace();
                if (BroadcastThread.DEBUG)
                    Log.d(BroadcastThread.TAG, "Receive timed out");
            } finally

            {
                // The finally counts the latch down once, whether the loop ends by stop, by
                // timeout or by another IOException, which still propagates to run().
                if (BroadcastThread.DEBUG) {
                    Log.i(BroadcastThread.TAG, "CountDownLatch.countDown()");
                }
                // Count down latch
                broadcaster.finishLatch.countDown();
            }
        }

        /**
         * Gets the broadcast address to send the search request to.
         *
         * @return the broadcast address
         * @throws UnknownHostException the unknown host exception
         */
        final InetAddress getBroadcastAddress() throws UnknownHostException {
            DhcpInfo dhcp = wifiManager.getDhcpInfo();
            if (dhcp == null) {
                if (BroadcastThread.DEBUG) {
                    Log.d(BroadcastThread.TAG, "Could not get dhcp info");
                }
                return null;
            }

            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++)
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            return InetAddress.getByAddress(quads);
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            DatagramSocket socket = null;
            try {
                // Binds the local search port; the timeout set below lets receive() end when no
                // reply comes for timeout ms.
                socket = new DatagramSocket(port);
                socket.setBroadcast(true);
                socket.setSoTimeout(broadcaster.timeout);
            } catch (SocketException e) {
                e.printStackTrace();
                if (BroadcastThread.DEBUG)
                    Log.e(BroadcastThread.TAG, "Could not send discovery request", e);
                if (socket != null) {
                    socket.close();
                }
                // Returning here skips receive(), so this search never counts down finishLatch and
                // the watcher waits the full timeout.
                return;
            }

            try {
                // The sender shares this socket and runs in its own thread, while receive() blocks
                // this thread until the search ends.
                startSender(socket);
                receive(socket);
            } catch (
                    IOException e)

            {
                e.printStackTrace();
                if (BroadcastThread.DEBUG)
                    Log.e(BroadcastThread.TAG, "Could not send discovery request", e);
            }
            // Closed only after receive() returns, once the latch has been counted down.
            socket.close();
        }
    }
}
