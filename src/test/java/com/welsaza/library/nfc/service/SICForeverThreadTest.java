/*
 * Checks SICForeverThread's lifecycle with a subclass whose loop only counts turns and records the
 * thread that ran it. The fields are volatile so the test thread sees the worker's writes. waitFor
 * polls a condition every 5 ms for up to 2 s (400 tries) and then asserts it.
 */
package com.welsaza.library.nfc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SICForeverThreadTest {

    static class Counter extends SICForeverThread {
        volatile int loops;
        volatile Thread worker;

        @Override
        protected boolean onLoopCondition() {
            return true;
        }

        @Override
        protected void onPreForeverThread() {
        }

        @Override
        protected void onForeverThread() {
            loops++;
            worker = Thread.currentThread();
            // Yielding gives other threads a turn between iterations of the busy loop.
            Thread.yield();
        }

        @Override
        protected void onPostForeverThread() {
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
            Thread.sleep(5);
        assertTrue(condition.getAsBoolean());
    }

    /** The loop runs from construction, pauses, resumes, replaces its worker on start and ends when stopped. */
    @Test
    public void loopPausesResumesStops() throws Exception {
        Counter counter = new Counter();
        waitFor(() -> counter.loops > 0);
        counter.onPause();
        // Two 50 ms waits: the first lets a turn already under way finish, and the second shows
        // the count no longer moves.
        Thread.sleep(50);
        int paused = counter.loops;
        Thread.sleep(50);
        assertEquals(paused, counter.loops);
        counter.onResume();
        waitFor(() -> counter.loops > paused);
        Thread first = counter.worker;
        // start ends the current worker and runs a new one. The first worker dying and the count
        // growing afterwards show both.
        counter.start();
        waitFor(() -> !first.isAlive());
        int restarted = counter.loops;
        waitFor(() -> counter.loops > restarted && counter.isRunning());
        counter.stop();
        waitFor(() -> !counter.isRunning());
    }
}
