/*
 * Talks to a printer through the UART bridge of an NFC tag chip (SIC431x) obtained from the
 * ServerHandler singleton. connect starts RXURThread, which polls the tag every mIntervalTime ms
 * and appends the bytes it receives to the inherited queue while doRead is true. sendRecv writes
 * one request, then drains queue and parses the framed reply byte by byte. It acknowledges frames
 * marked 0x86 as having more to follow and returns the collected data once a 0x06 frame passes its
 * checksum. The write and read counters are updated along the way for the progress getters, and
 * errors are reported as toast messages to the ServerHandler's handler.
 */
package com.bixolon.androidforq300.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.utilities.BXLUtility;
import com.bixolon.androidforq300.utilities.Constants;
import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;
import com.welsaza.library.utils.Tools;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class NFCManager extends ConnectivityManager {

	private String TAG = "NFCManager" ;
	private boolean D = false;
	
	private ServerHandler mServerHandler = ServerHandler.getInstence();
	private final Handler mHandler = ServerHandler.getInstence().getHandler();
	private SIC431x mNfc;

	/**
	 * Delay in ms between RXURThread polls.
	 */
	private int mIntervalTime = 1000;

	public RXURThread mRxurThread;
	private int nNumber = 0;
	/**
	 * Shared between the polling thread and callers: while false, polled bytes are not queued.
	 */
	volatile boolean doRead = false;
	int mState = 0;
	int mTotalWrite = 0;
	int mWrite = 0;

	/**
	 * -1 means no reply data length has been parsed yet; sendRecv resets both read counters to -1.
	 */
	int mTotalRead = -1;
	int mRead = -1;
	
	@Override
	public void findConnectionType() {
		
	}

	@Override
	public void connectViaNFC(String address) {
		
	}

	@Override
	public void connect(String address) {
		if (Constants.D) Log.e(TAG, "NFC ++ connect("+address+")");
		
		mRxurThread = new RXURThread();
		
		if (Constants.D) Log.e(TAG, "mRxurThread : " + mRxurThread);
		mRxurThread.start();
	}
	
	/**
	 * Background poller that feeds queue from the tag.
	 */
	private class RXURThread extends Thread {

		RXURThread() {			
			// Refreshes mNfc from ServerHandler, so every connect picks up the current tag.
			mNfc = mServerHandler.getSICNfc();
		}

		@Override
		public void run() {
			try{
				// Runs until an exception; stop's interrupt raises InterruptedException at sleep
				// and ends it.
				while (true) {
					if (mNfc != null && mNfc.isTagAlive()) {
						if (!doRead)
							continue;

						byte[] mReceive = null;
						mReceive = mNfc.receiveDataFromUART();

						if (mReceive != null && mReceive.length > 0) {
							if (D) Log.i(TAG, "bytes count : " + mReceive.length);

							// PutByte silently drops bytes once queue holds 4095.
							for (int i = 0; i < mReceive.length; i++)
								queue.PutByte(mReceive[i]);
						}
					}

					sleep(mIntervalTime);
				} //while
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		void write(byte[] buffer) {
			writeWithResult(buffer, buffer.length);
		}

		void cancel() {
			try{
				if(mNfc != null)
				{
					mNfc.close();
					mNfc = null;
				}
			}catch(NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}

	/**
	 * Requires connect to have run first, otherwise r is null; nNumber is the debug counter of
	 * readOnce.
	 */
	@Override
	public void write(byte[] out){
		RXURThread r;
		synchronized (this) {
			r = mRxurThread;
		}
		r.write(out);
		nNumber = 0;
	}

	@Override
	public void stop() {
		if (Constants.D) Log.e(TAG, "++ stop() ++");
		if (mRxurThread != null) {
			mRxurThread.cancel();
			// ends the polling loop at its next sleep
			mRxurThread.interrupt();
			mRxurThread = null;
			mNfc = null;
		}
		// The state is reset even when no thread was running.
		setState(Constants.STATE_NONE);
	}

	@Override
	public void setState(int nState) {
		mState = nState;
	}

	@Override
	public int getState() {
		return mState;
	}

	@Override
	public void stopRead(boolean flag) {
		// true pauses queueing of polled bytes, false resumes it.
		doRead = !flag;
	}

	@Override
	public void setIntervalTime(int interval) {
		if (Constants.D) Log.e(TAG, "++ setTimeforNFC( "+ interval + " ) ++");
		mIntervalTime = interval;
	}

	@Override
	public int getIntervalTime() {
		if (Constants.D) Log.e(TAG, "++ getIntervalTime( " + mIntervalTime + " ) ++");
		return mIntervalTime;
	}

	/**
	 * Counts writes; used only in debug logs.
	 */
	static int nJustDumyCount = 0;
	@Override
	public byte[] sendRecv(byte[] bBuffer, int nLength) {

		byte[] recv = null;
		ByteBuffer tempBuffer = ByteBuffer.allocate(1024);

		byte[] tempCrc = new byte[256];
		byte stx = 2;
		byte etx = 3;

		// Parser state that lives across retries, so a frame split over several queue reads
		// continues where it stopped: nStep is the frame position, nPos the expected total data
		// bytes, and nDataLen the announced data length.
		int nPos = 0;
		int nStep = 0;
		int nDataLen = 0;
		int lengthLow = 0;
		boolean bLengthHigh = false;
		int length = 0;
		int crc = 0;
		int ack = 0;

		try {
			// Queueing is enabled and the counters reset before writing, so the reply bytes are
			// captured and progress starts from zero.
			doRead = true;
			mWrite = 0;
			mTotalWrite = 0;
			mRead = -1;
			mTotalRead = -1;

			byte[] ret = writeWithResult(bBuffer, nLength);

			if (ret == null) {
				Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
				Bundle bundle = new Bundle();
				bundle.putString("toast", "[NFC] Fail to write");
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				return recv;
			}

			// The tag's reply to the write must start with 26. An empty reply throws, and the
			// outer catch returns null.
			if (ret[0] != 26) { // SUB
				Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
				Bundle bundle = new Bundle();
				bundle.putString("toast", "The write result is not ack");
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				return recv;
			}

			// for resend
			for (int z = 0; z < 5; z++) {
				// Each of the up to 5 attempts polls queue every 100 ms for at most 6 s.
				long lStartTime = System.currentTimeMillis();
				byte[] temp;
				while (true) {
					temp = getQueueData();
					if (temp != null)
						break;

					Thread.sleep(100);

					if (System.currentTimeMillis() - lStartTime >= 6000)
						break;
				}

				if (D) {
					if (temp == null) {
						Log.d(TAG, "[Retry : " + (z + 1) + "] getQueueData is null");
						continue;
					}
					String readMessage = new String(temp, 0, temp.length);
					Log.d(TAG, "[Retry : " + (z + 1) + "] getQueueData" + "(" + temp.length + ") :" + BXLUtility.toHexString(Arrays.copyOfRange(temp, 0, temp.length))+"\nreadMessage: "+readMessage);
				}

				// no reply, or a 0x82 0x82 response, is not parsed; go on with the next retry
				if (temp == null || temp.length == 2 && (temp[0] < 0 ? temp[0] + 256 : temp[0]) == 0x82 && (temp[1] < 0 ? temp[1] + 256 : temp[1]) == 0x82) {
					continue;
				}

				int ch;
				int i = 0;
				while (temp != null && i < temp.length) {
					ch = 0;

					if (temp[i] < 0)
						ch = temp[i] + 256;
					else
						ch = temp[i];

					// for queue buffer handling
					if (i == 0 && ch == 26)
					{
						// A 26 at the start of a chunk is skipped and kept out of the checksum
						// bytes.
						i++;
						continue;
					}

					// Every other byte is recorded in tempCrc in arrival order, for the check at
					// ETX.
					tempCrc[length++] = temp[i];
					switch (nStep) {
						case 0:
							if (ch == stx)
								nStep++;
							break;
						case 1:
							nStep++;
							break;
						case 2:
							// The length byte counts the ACK byte plus data bytes, and in the
							// first frame also the two data-length bytes. For example, a first
							// frame with length 7 adds 7 - 3 = 4 data bytes; a later frame with
							// length 5 adds 5 - 1 = 4, so nPos becomes 8.
							if (nDataLen == 0)
								nPos = nPos + ch - 3;
							else
								nPos = nPos + ch - 1;

							nStep++;
							break;
						case 3:
							// ACK (6) / NAK (21)
							if (ch == 6 || ch == 134) {
								// 134 (0x86) is an ACK with more frames to follow and 149 (0x95) a
								// NAK of the same kind. Only a frame whose data length is not yet
								// known goes through step 4.
								if (nDataLen == 0) {
									nStep = 4;
								}
								else {
									nStep = 5;
								}
								ack = ch;
							} else if (ch == 21 || ch == 149) {
								recv = null;
								doRead = false;
								return recv;
							}
							break;
						case 4:
							// The data length is little-endian: low byte 0x10 then high byte 0x01
							// give 272. A frame with no data (nPos 0) jumps straight to the
							// checksum.
							if (bLengthHigh) {
								nDataLen = (ch << 8 | lengthLow);
								mTotalRead = nDataLen;

								if(nPos == 0)
								{
									mRead = 0;
									nStep = 6;
								}
								else
								{
									nStep = 5;
								}

								bLengthHigh = false;
							}
							else {
								lengthLow = ch;
								bLengthHigh = true;
							}

							break;
						case 5:
							// tempBuffer holds 1024 bytes; more data throws
							// BufferOverflowException and the catch returns null.
							tempBuffer.put((byte) ch);
							mRead = tempBuffer.position();

							if(tempBuffer.position() == nPos)
								nStep++;
							break;
						case 6:
							crc = ch;
							nStep++;
							break;
						case 7:
							// Any byte other than ETX at this step is ignored while the parser
							// waits for ETX.
							if (ch == etx) {
								if (crc != getCrc(tempCrc)) {
									recv = null;
									doRead = false;
									return recv;
								}

								// Continuation frame: acknowledge it, clear the checksum bytes and
								// restart the 5 attempts (z = -1 becomes 0 after the loop
								// increment). tempBuffer and nPos are kept, so data keeps
								// accumulating across frames.
								if (ack == 0x86) {
									sendACK();
									Arrays.fill(tempCrc, (byte) 0);	//평션 내부에서 사용되는 배열에 0을 피복하면서 loop를 0부터 재시작
									length = 0;
									z = -1;
									nStep = 0;
									break;
								}

								// Received all data successfully
								if (ack == 0x06) {
									recv = BXLUtility.copyOfRange(tempBuffer.array(), 0, tempBuffer.position());
									doRead = false;

									// A 3-byte reply may be an "E0x" error code, which is turned
									// into a toast and a null result.
									if (recv.length == 3 && !checkErrorCode(recv)) {
										recv = null;
									}

									return recv;
								}
							}
							break;
					} //switch
					i++;
				} //while
			} //for
		} catch (Exception e) {
			e.printStackTrace();
			recv = null;
		}
		// Reached after 5 attempts with no final frame or after an exception; recv is null here.
		doRead = false;
		return recv;
	}

	/**
	 * Builds an 8-byte frame: STX, frame number, length 3, ACK 6, two zero data-length bytes,
	 * checksum and ETX. The global frame number is post-incremented. It returns true whenever the
	 * tag gave any reply.
	 */
	public boolean sendACK() {
		boolean bRet = false;
		byte[] ack = new byte[8];
		int n = 0;

		ack[n++] = 0x02;
		ack[n++] = (byte) Constants.frameNumber++;
		ack[n++] = 0x03;
		ack[n++] = (byte) 0x06;
		ack[n++] = 0x00;
		ack[n++] = 0x00;
		ack[n++] = (byte) getCrc(ack);
		ack[n++] = 0x03;

		byte[] ret = null;
		ret = writeWithResult(ack, ack.length);
		if(ret != null)
			bRet = true;

		return bRet;
	}

	/**
	 * Returns false for null or for an "E0" reply, posting a toast chosen by the third character.
	 * Reading recv[1] and recv[2] needs at least 3 bytes, which sendRecv guarantees.
	 */
	public boolean checkErrorCode(byte[] recv) {
		boolean bRet = true;

		if (recv == null)
			return false;

		if (recv[0] == 'E' && recv[1] == '0') {
			Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
			Bundle bundle = new Bundle();
			bRet = false;

			switch (recv[2]) {
				case '1':
					bundle.putString("toast", "[NFC] Interface error");
					break;
				case '2':
					bundle.putString("toast", "[NFC] Command error");
					break;
				case '3':
					bundle.putString("toast", "[NFC] Frame DATA LENGTH error");
					break;
				case '4':
					bundle.putString("toast", "[NFC] TOTAL LENGTH error");
					break;
				case '5':
					bundle.putString("toast", "[NFC] Wireless module setting error");
					break;
				default:
					bundle.putString("toast", "[NFC] Unknown error : " + recv[2]);
					break;
			}

			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

		return bRet;
	}

	/**
	 * Sends up to maxPacketSize (60) bytes from the start of buffer in one sendDataViaUART call
	 * and returns the tag's reply. It sets mTotalWrite, adds to mWrite and turns queueing on. mNfc
	 * must be set: connect sets it and stop clears it.
	 */
	public byte[] writeWithResult (byte[] buffer, int nSize) {
		if (D) Log.d(TAG, "NFC Write _ RXURThread");
		byte[] receive = null;

		int nSendingSize;
		int m_nTotalSending = 0;
		int maxPacketSize = 60;

		int m_nDataSize = nSize;
		mTotalWrite = nSize;

		nSendingSize = (m_nDataSize - m_nTotalSending) > maxPacketSize ? maxPacketSize : (m_nDataSize - m_nTotalSending);

		byte[] sendBuffer = new byte[nSendingSize];

		System.arraycopy(buffer, m_nTotalSending, sendBuffer, 0, nSendingSize);

		if (D) {			
			Log.e(TAG, "@(" + nJustDumyCount + ")================================================================");
			Log.e(TAG, "@>>>> write [bufferLength:" + sendBuffer.length + "]");
			Log.e(TAG, "@>>>> write [bufferData:" + Tools.parseByteArrayToHexString(sendBuffer) + "]");
			Log.e(TAG, "@================================================================(" + nJustDumyCount + ")");
		}

		receive = mNfc.sendDataViaUART(sendBuffer);

		m_nTotalSending += nSendingSize;
		mWrite += nSendingSize;

		if (D) {
			Log.d(TAG, "@(" + nJustDumyCount + ")================================================================");
			Log.d(TAG, "@<<<<  write [received Length:" + ((receive == null) ? "null" :receive.length) + "]");
			Log.d(TAG, "@<<<< write [ReceivedData:" + ((receive == null) ? "null" :Tools.parseByteArrayToHexString(receive)) + "]");
		}

		nJustDumyCount++;

		doRead = true;

		return receive;
	}

	@Override
	public byte[] readOnce() {
		// Reads the tag directly instead of through queue, turning queueing off, and forwards any
		// bytes to the handler as MESSAGE_READ with the length in arg1.
		byte[] bytes = null;
		if (mNfc != null) {
			doRead = false;
			bytes = mNfc.receiveDataFromUART();

			if (bytes != null) {
				if (D) {
					Log.i(TAG, "bytes count : " + bytes.length);

					String str_read = null;
					for (int i = 0; i < bytes.length; i++) {
						byte data = bytes[i];
						str_read += " " + data;
					}
					Log.d(TAG, "Read buffer : " + str_read);

					nNumber++;

					Log.d(TAG, "nNmber : " + nNumber);
				}

				if (mHandler != null) {
					mHandler.obtainMessage(Constants.MESSAGE_READ, bytes.length, -1, bytes).sendToTarget();
				} else {
					Log.e(TAG, "mHandler is null");
				}
			}
		}
		return bytes;
	}

	@Override
	public byte[] getQueueData() {
		// The size is read once, so bytes the poller adds during the copy stay for the next call;
		// an empty queue gives null.
		int nSize = queue.GetSize();

		byte[] queueData = null;

		if (nSize > 0) {
			queueData = new byte[nSize];

			for (int i = 0; i < nSize; i++) {
				queueData[i] = queue.GetByte();
			}

			return queueData;
		}

		return queueData;
	}

	/**
	 * Byte 2 is the frame length. The sum runs over length + 2 bytes starting at index 1, read as
	 * unsigned, and keeps the low 8 bits.
	 */
	public int getCrc(byte[] frame) {

		int nSumChecksm = 0;
		int ch;
		// For sendACK's frame with frame number 5: len 3, and bytes 1..5 sum to 5 + 3 + 6 + 0 + 0
		// = 14, so the checksum is 14.
		int len = frame[2] & 0xFF;

		for (int i = 0; i < len + 2; i++) {
			if (frame[i + 1] < 0)
				ch = frame[i + 1] + 256;
			else
				ch = frame[i + 1];

			nSumChecksm += ch;
		}

		return 0xFF & nSumChecksm;
	}

	@Override
	public int getTotalWriteSize() {
		return mTotalWrite;
	}

	@Override
	public int getWriteSize() {
		return mWrite;
	}

	@Override
	public int getTotalReadingSize() { return mTotalRead; }

	@Override
	public int getReadingSize() {
		return mRead;
	}
}
