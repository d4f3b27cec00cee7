/*
 * Abstract base for a printer connection: it declares the connect, transfer, state, read-control
 * and progress-counter operations, and gives every subclass a byte ring buffer, queue, for
 * incoming data.
 */
package com.bixolon.androidforq300.connectivity;

import java.util.Arrays;

public abstract class ConnectivityManager {

	Queue queue = new Queue();

	// for debugging
	private String TAG = "Connectivity" ;
	private boolean D = false;

	public class Queue {

		public final int BUFF_SIZE = 0x1000;
		byte[] buff;

		int m_iHead;
		int m_iTail;

		public Queue() {
			buff = new byte[BUFF_SIZE];
			m_iHead = 0;
			m_iTail = 0;
		}

		public void Clear() {
			m_iHead = 0;
			m_iTail = 0;
			Arrays.fill(buff, (byte) 0);
		}

		public int GetSize() {
			// Bytes held between tail and head, allowing for wrap; for example head 2 and tail
			// 4094 give (2 - 4094 + 4096) % 4096 = 4.
			return (m_iHead - m_iTail + BUFF_SIZE) % BUFF_SIZE;
		}

		public boolean PutByte(byte bChar) {
			// One slot stays empty so that head == tail always means empty; at 4095 bytes the byte
			// is dropped and false returned.
			if (GetSize() == (BUFF_SIZE - 1)) {
				return false;
			}
			buff[m_iHead++] = bChar;
			m_iHead %= 0x1000;

			return true;
		}

		/**
		 * No empty check here: callers must check GetSize first, or the tail moves past the head.
		 */
		public byte GetByte() {
			byte b = buff[m_iTail++];
			m_iTail %= 0x1000;

			return b;
		}
	}

	public abstract void findConnectionType();
	public abstract void connectViaNFC(String data);
	public abstract void connect(String data);
	public abstract byte[] sendRecv(byte[] bBuffer, int nLength);
	public abstract void write(byte[] out);
	public abstract byte[] readOnce();
	public abstract byte[] getQueueData();

	public abstract void setState(int e);
	public abstract int getState ();

	public abstract void stopRead (boolean flag);
	public abstract void stop();

	public abstract void setIntervalTime(int interval);
	public abstract int getIntervalTime();

	public abstract int getTotalWriteSize();
	public abstract int getWriteSize();
	public abstract int getTotalReadingSize();
	public abstract int getReadingSize();
}
