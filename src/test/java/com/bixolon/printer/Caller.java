/*
 * Collects every Message posted to a Handler on the main looper and lets tests wait for one by
 * what and arg1. await and settle both drive the main looper themselves, idling it between 10 ms
 * sleeps, so messages arrive only while one of them runs. await removes the message it returns,
 * and settle empties the list.
 */
package com.bixolon.printer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/** The caller's Handler (main looper): keeps every message it gets; await runs the looper until one comes. */
public final class Caller extends Handler {
    private final List<Message> messages = new ArrayList<Message>();

    public Caller() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // The Message handed to handleMessage is recycled after dispatch, so a copy is kept
        // instead.
        Message copy = Message.obtain();
        copy.copyFrom(msg);
        messages.add(copy);
    }

    /** The first message with this what (and arg1, unless arg1 is -1), waiting up to 5 s for it. */
    public Message await(int what, int arg1) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                // An arg1 of -1 matches any arg1, so a message whose arg1 really is -1 cannot be
                // picked out on its own.
                if (m.what == what && (arg1 == -1 || m.arg1 == arg1)) {
                    // Removing during the loop cannot disturb the iteration because the method
                    // returns right after it.
                    messages.remove(m);
                    return m;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no message " + what + "/" + arg1 + " in " + messages);
        return null;
    }

    /** Runs the looper for the given time, then drops every message kept so far. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Clearing drops messages from earlier steps, so a later await cannot match them.
        messages.clear();
    }
}
