package com.bixolon.printer.connectivity;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bixolon.printer.utility.Utility;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Sends broadcast messages and checks received data from network printer(s).
 */
class BroadcastThread$DatagramSocketThread extends Thread {

    final String requestMessage;
    final int replyPort;
    /**
     * Set by the watcher in BroadcastThread; both the receive loop and the sender loop poll it.
     */
    boolean stopped;
    private BroadcastThread broadcaster;
    private WifiManager wifiManager;
    private int port;

    BroadcastThread$DatagramSocketThread(BroadcastThread broadcaster, WifiManager wifiManager, boolean wlan) {
        super();
        this.broadcaster = broadcaster;
        // port is the local port bound for replies; replyPort is the destination the request is
        // sent to.
        if (wlan) {
            this.port = 9000;
            this.replyPort = 3337;
            this.requestMessage = "__[I_F]__[PRT_REG]";
            this.setName("WLAN search thread");
        } else {
            this.port = 48780;
            this.replyPort = 48781;
            this.requestMessage = "FIND";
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

        // Runs separately so requests repeat while the receive loop blocks; it shares the socket
        // and stops only when stopped is set.
        new Thread(new Runnable() {

            @Override
            public void run() {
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
                        // from DHCP info and to 255.255.255.255.
                        socket.send(sendPacket);
                        sendPacket = new DatagramPacket(requestMessage.getBytes(),
                                requestMessage.getBytes().length,
                                InetAddress.getByName("255.255.255.255"),
                                replyPort);
                        socket.send(sendPacket);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // One round every 100 ms; an interrupt here is only logged and the loop
                        // goes on.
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
        // Decoded with the platform default charset; only the ASCII prefix is compared, the
        // address is read from the raw bytes.
        String reply = new String(data);
        if (BroadcastThread.DEBUG)
            Log.d(BroadcastThread.TAG, "Receive \"" + reply + "\" from " + addr);
        if (reply.startsWith("__[I_F]__[REG_RSP]")) {
            if (data.length < 28)
                return;
            StringBuffer sb = new StringBuffer();
            for (int i = 24; i < 28; i++) {
                sb.append(data[i] & 0xff);
                if (i < 27)
                    sb.append('.');
            }
            // The address comes from the payload, not from addr the packet arrived from.
            broadcaster.foundAddresses.add(sb.toString());
        } else if (reply.startsWith("IMIN")) {
            // LAN reply: the address is bytes 10..13; shorter replies are ignored.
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
        // Start time, used only for the elapsed time in debug logs.
        long t = System.currentTimeMillis();
        // Reused for every packet; datagrams longer than 1024 bytes are cut to this size.
        byte[] data = new byte[1024];
        try {
            while (!stopped) {
                recvPacket = new DatagramPacket(data, data.length);
                socket.receive(recvPacket);
                if (BroadcastThread.DEBUG) {
                    String message = new String(recvPacket.getData(), 0, recvPacket.getLength());
                    Log.d(BroadcastThread.TAG, "Packet received after " + (System.currentTimeMillis() - t) + " " + message);
                    Log.d(BroadcastThread.TAG, Utility.toHexString(recvPacket.getData(), 0, recvPacket.getLength()));
                }
                // Only the first getLength() bytes are passed, so leftovers from an earlier,
                // longer packet are never parsed.
                handleReply(Utility.copyOfRange(recvPacket.getData(), 0, recvPacket.getLength()),
                        ((InetSocketAddress) recvPacket.getSocketAddress()).getAddress());
                try {
                    // Each packet adds a 100 ms pause before the next receive.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (
                SocketTimeoutException e)

        {
            // The socket timeout equals the whole search timeout, so one silent period of that
            // length ends the loop.
            e.printStackTrace();
            if (BroadcastThread.DEBUG)
                Log.d(BroadcastThread.TAG, "Receive timed out");
        } finally

        {
            // The finally block counts down exactly once per receive() call, even on IOException,
            // so the watcher does not wait out the full timeout.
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
        // DhcpInfo ints hold the first octet in the lowest byte, so the bytes are taken from low
        // to high.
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
            // Binding throws if the port is already taken, e.g. by a second search running at the
            // same time.
            socket = new DatagramSocket(port);
            socket.setBroadcast(true);
            // Also the idle limit for each receive(); a timeout of 0 would block until a packet
            // arrives.
            socket.setSoTimeout(broadcaster.timeout);
        } catch (SocketException e) {
            e.printStackTrace();
            if (BroadcastThread.DEBUG)
                Log.e(BroadcastThread.TAG, "Could not send discovery request", e);
            if (socket != null) {
                socket.close();
            }
            // Returning here skips countDown, so the watcher waits the full timeout.
            return;
        }

        try {
            startSender(socket);
            receive(socket);
        } catch (
                IOException e)

        {
            e.printStackTrace();
            if (BroadcastThread.DEBUG)
                Log.e(BroadcastThread.TAG, "Could not send discovery request", e);
        }
        // The sender thread may still be running; until stopped is set, its sends on the closed
        // socket fail and are only logged.
        socket.close();
    }
}
