package com.bixolon.printer.connectivity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import com.bixolon.printer.BixolonPrinter;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Searches for network printers with two broadcast protocols at once and reports the found IPv4
 * strings to the handler when both searches end or the timeout passes.
 */
public final class BroadcastThread extends Thread {
    /**
     * These values are repeated as literals in BroadcastThread$DatagramSocketThread; change both
     * places together.
     */
    private static final int WLAN_PORT = 9000;
    private static final int WLAN_REPLY_PORT = 3337;
    private static final String WLAN_REQUEST = "__[I_F]__[PRT_REG]";
    private static final String WLAN_REPLY = "__[I_F]__[REG_RSP]";

    private static final int LAN_PORT = 48780;
    private static final int LAN_REPLY_PORT = 48781;
    private static final String LAN_REQUEST = "FIND";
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
    HashSet foundAddresses;

    /**
     * The multicast lock.
     */
    WifiManager.MulticastLock multicastLock;

    /**
     * WLAN thread.
     */
    BroadcastThread$DatagramSocketThread wlanThread;

    /**
     * LAN thread.
     */
    BroadcastThread$DatagramSocketThread lanThread;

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
        // Holds dotted IPv4 strings; being a set, repeated replies from one printer count once.
        foundAddresses = new HashSet();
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
            // The lock is taken only for SDK 10 and lower and is released under the same check, so
            // the two checks must stay identical.
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            multicastLock = manager.createMulticastLock("MulticastLock");
            multicastLock.acquire();
        }

        wlanThread = new BroadcastThread$DatagramSocketThread(this, (WifiManager) context.getSystemService(Context.WIFI_SERVICE), true);
        wlanThread.start();

        lanThread = new BroadcastThread$DatagramSocketThread(this, (WifiManager) context.getSystemService(Context.WIFI_SERVICE), false);
        lanThread.start();

        // run() returns at once; the result arrives later as message 12 from this watcher thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Returns when both search threads have counted down or after timeout ms,
                    // whichever comes first; what follows runs the same either way.
                    finishLatch.await(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Stop the search threads
                wlanThread.stopped = true;
                lanThread.stopped = true;
                wlanThread.interrupt();
                wlanThread = null;
                lanThread.interrupt();
                lanThread = null;
                // An empty result is sent as null, so the receiver of message 12 must treat null
                // as no printers found.
                if (foundAddresses.size() == 0)
                    foundAddresses = null;
                // Release the multicast lock
                if (Build.VERSION.SDK_INT <= 10) {
                    multicastLock.release();
                }
                // Search finished
                handler.obtainMessage(12, foundAddresses).sendToTarget();
            }
        }).start();
    }
}
