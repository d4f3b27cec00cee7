/*
 * Runs a subclass's hooks on one background worker: the constructor starts it, onPreForeverThread
 * runs once, onForeverThread repeats while onLoopCondition holds and the worker is uninterrupted
 * and still current, then onPostForeverThread runs once. The worker reference and the pause flag
 * are static, so all instances share one worker, and a start on any instance makes the previous
 * worker exit at its next check. While paused, the loop keeps testing its condition but skips the
 * body.
 */
package com.welsaza.library.nfc.service;

import com.welsaza.library.utils.SICLog;

public abstract class SICForeverThread {

	private static volatile Thread mForeverThread;
	private static volatile boolean isPause = false;
	
	public static SICForeverThread newInstance() {
		return new SICForeverThread() {
			@Override
			protected boolean onLoopCondition() {
				return false;
			}
			@Override
			protected void onPreForeverThread() {
			}
			@Override
			protected void onForeverThread() {
			}
			@Override
			protected void onPostForeverThread() {
			}
		};
	}

	public SICForeverThread() {
		// Hooks can run on the worker before a subclass constructor has assigned its fields.
		start();
	}

	protected abstract boolean onLoopCondition();

	protected abstract void onPreForeverThread();

	protected abstract void onForeverThread();

	protected abstract void onPostForeverThread();

	public synchronized void start() {
		stop();
		mForeverThread = new Thread(new Runnable() {
			@Override
			public void run() {
				SICLog.i("SICForeverThread", "Pre Loop");
				onPreForeverThread();
				do {
					// A later start replaces (and stop interrupts) this worker, which then ends.
					if (mForeverThread != Thread.currentThread())
						break;
					if (!onLoopCondition())
						break;
					if (Thread.currentThread().isInterrupted())
						break;
					if (!isPause)
						onForeverThread();
				} while (true);
				SICLog.i("SICForeverThread", "Post Loop");
				onPostForeverThread();
				// Locked so a concurrent start cannot install a new worker between the check and
				// the clear.
				synchronized (SICForeverThread.this) {
					if (mForeverThread == Thread.currentThread())
						mForeverThread = null;
				}
			}
		});
		SICLog.i("onPreForeverThread", "Start Thread");
		mForeverThread.start();
	}

	public synchronized void stop() {
		SICLog.i("SICForeverThread", "Stop Thread");
		if (mForeverThread != null)
			mForeverThread.interrupt();
		isPause = false;
	}

	public synchronized boolean isRunning() {
		// the worker clears the reference when its loop ends
		Thread thread = mForeverThread;
		return thread != null && thread.isAlive();
	}
	
	public synchronized void onPause(){
		SICLog.i("SICForeverThread", "Pause Thread");
		isPause = true;
	}
	
	public synchronized void onResume(){
		SICLog.i("SICForeverThread", "Resume Thread");
		isPause = false;
	}
}
