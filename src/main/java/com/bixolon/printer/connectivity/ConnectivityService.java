/*
 * Subclasses start a ConnectThread, which on success hands the link to a ConnectedThread;
 * cancelThreads ends both together. Every state change goes through setState, which also posts the
 * new state to the handler. write sends only while that state is STATE_CONNECTED. connectionFailed
 * and connectionLost may be called from the worker threads; fromCurrentThread drops reports from
 * threads that were already cancelled or replaced.
 */
package com.bixolon.printer.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bixolon.printer.BixolonPrinter;

/**
 * Base of the printer transports. Holds the handler, at most one connect thread and one connected
 * thread, and posts the MESSAGE_STATE_CHANGE and MESSAGE_TOAST messages.
 */
abstract class ConnectivityService {
    static final boolean D = BixolonPrinter.D;

    final Handler mHandler;

    /**
     * Non-null only while an attempt is running; read and changed under this object's lock.
     */
    ConnectThread mConnectThread;

    ConnectedThread mConnectedThread;

    /**
     * Changed only by setState and read by write, both under the lock.
     */
    private int mState;

    ConnectivityService(Handler handler) {
        mHandler = handler;
    }

    final synchronized void setState(int state) {
        mState = state;
        // arg1 carries the state; arg2 is -1 and unused.
        mHandler.obtainMessage(BixolonPrinter.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Cancels both threads and sets STATE_NONE.
     */
    final synchronized void stop() {
        cancelThreads();
        setState(BixolonPrinter.STATE_NONE);
    }

    /**
     * Each thread is cancelled before its field is cleared, so the thread's own later report no
     * longer matches and fromCurrentThread ignores it.
     */
    final synchronized void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Writes through the connected thread; nothing is sent unless connected.
     */
    final void write(byte[] out) {
        ConnectedThread r;
        // The thread is taken under the lock but written to outside it, so a slow write does not
        // block stop or connect. Subclasses must assign mConnectedThread before they set
        // CONNECTED, or r could be null.
        synchronized (this) {
            if (mState != BixolonPrinter.STATE_CONNECTED)
                return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    final void connectionFailed() {
        // false makes the comparison use mConnectThread.
        if (fromCurrentThread(false)) {
            toast("Unable to connect device");
            setState(BixolonPrinter.STATE_NONE);
        }
    }

    final void connectionLost() {
        // A reader cancelled by stop still leaves its loop and calls this; the check keeps it from
        // posting a toast and STATE_NONE.
        if (fromCurrentThread(true)) {
            toast("Device connection was lost");
            setState(BixolonPrinter.STATE_NONE);
        }
    }

    /**
     * False when called on a connect or connected thread that this service has already cancelled
     * or replaced: the link was ended here, and a late report must not reset the state of the
     * link that replaced it.
     */
    private synchronized boolean fromCurrentThread(boolean connected) {
        Thread thread = Thread.currentThread();
        // Calls from any other thread, such as the one running write, are always accepted.
        if (!(thread instanceof ConnectThread) && !(thread instanceof ConnectedThread))
            return true;
        return thread == (connected ? mConnectedThread : mConnectThread);
    }

    private void toast(String text) {
        Message msg = mHandler.obtainMessage(BixolonPrinter.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        // The receiver finds the text under the key "toast".
        bundle.putString("toast", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Opens the link off the caller's thread, then hands it to its service.
     */
    abstract static class ConnectThread extends Thread {
        /**
         * The service argument is not kept here; each subclass keeps its own typed reference.
         */
        ConnectThread(ConnectivityService service) {
            super();
        }

        abstract void cancel();
    }

    /**
     * Owns an open link: run() reads from it, write() sends to it.
     */
    abstract static class ConnectedThread extends Thread {
        ConnectedThread(ConnectivityService service) {
            super();
        }

        abstract void cancel();

        abstract void write(byte[] buffer);
    }
}
