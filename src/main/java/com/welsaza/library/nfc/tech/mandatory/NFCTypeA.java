package com.welsaza.library.nfc.tech.mandatory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.TagLostException;

import com.welsaza.library.nfc.Nfc;
import com.welsaza.library.nfc.tech.chip.protocol.CommandsHandler;
import com.welsaza.library.nfc.tech.chip.protocol.MFCLCommand;
import com.welsaza.library.utils.Preconditions;
import com.welsaza.library.utils.SICLog;
import com.welsaza.library.utils.Tools;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base NFC-A wrapper. Transfer buffers, both locks and mE2Response are static and shared by every
 * instance. mResponseFlags and mTimeout belong to each instance.
 */
public class NFCTypeA extends Nfc {

//****************************************
//										//
//	Transceive Constant					//
//										//
//	mRawReceive:						//
//			byte[] format,				//
//			response from tag			//
//										//
//	mRawTransmission:					//
//			byte[] format,				//
//			data send to tag			//
//										//
//****************************************
	private static byte[][] mRawReceive;
	/**
	 * Overwritten by every autoTransceive call, so it only reflects the most recent transfer
	 * across all instances.
	 */
	private static byte[][] mRawTransmission;
//****************************************
//										//
//	Simple thread control				//
//										//
//	mCriticalState:						//
//			auto close for each send	//
//			usually send mode.			//
//										//
//	mLongTermCriticalState: 			//
//			wait for more send mode.	//
//										//
//										//
	private static final AtomicBoolean mCriticalState = new AtomicBoolean(false);
	/**
	 * Guards commandsTransceive, which nests autoTransceive. This lock is taken first and
	 * mCriticalState second.
	 */
	private static final AtomicBoolean mLongTermCriticalState = new AtomicBoolean(false);
//****************************************
//										//
//	True when the command is an			//
//	EEPROM read/write, whose response	//
//	is reported as flag 127.			//
//										//
//										//
	protected static boolean mE2Response = false;
//****************************************
//										//
//	Constant							//
//										//
//	mTimeout : 							//
//			effect for all nfc link		//
//			set this 500				//
//										//
	private int mTimeout = 500;
//****************************************
//										//
//	Default flag set 124 (empty flag).	//
//										//
//	mResponseFlags:						//
//			flag will reply in			//
//			background response data.	//
//										//
	protected byte mResponseFlags = 124;
//****************************************
	
	

//****************************************************************************************************************************************
	
	
	
//****************************************
	
//										//
//	Class Constructor					//
//										//
//										//
//										//
	public NFCTypeA(Activity targetActivity) {
		super(targetActivity);
	}
	
	public NFCTypeA(Context context) {
		super(context);
	}
	
//										//
//										//
//****************************************


	
//****************************************
//										//
//	Activity Override method			//
//										//
//	currentActivity: 					//
//			Now Activity force this		//
//			with field and for 			//
//			override method.			//
//										//
//	newIntent:							//
//			NFC Tag's intent.			//
//										//
//	return : tag supports NFC A.		//
//										//
//										//
	@Override
	public boolean onNewIntent(Activity currentActivity, Intent newIntent) {
		// Resets to the empty flag before the new tag is handled, so a failure flag from the
		// previous tag cannot block this one.
		mResponseFlags = 124;
		super.onNewIntent(currentActivity, newIntent);
		// True only when bit 0x20 of getRFTechnology() is set (0x20 == 32).
		return ((getRFTechnology() & 0x20) == 32) ? true : false;
	}
//										//
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	Check response flag					//
//	And check tag lost.					//
//										//
//	mResponseFlags == 126				//
//			Exception					//
//										//
//	mResponseFlags == 125				//
//			TagLost						//
//										//
//										//
	public boolean isTagAlive() {
		boolean state = false;
		
		try {
			// The result is ignored. The call only makes the method return false when mNfcA
			// throws, for example when it is null.
			mNfcA.isConnected();
			// Only 125 and 126 count as dead. ACK, NAK, 124 and 127 all count as alive.
			state = (mResponseFlags == 126 || mResponseFlags == 125) ?	false : true;
		}catch(Exception e) {
			
		}
		return state;
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	Request tag in a background thread	//
//	with a short timeout.				//
//										//
//										//
	public void requestTag() {
		new Thread(new Runnable() {
			public void run() {
				// Changes the shared timeout for every later connection, not just this request.
				setTimeout(100);
                autoTransceive(new byte[]{(byte)0xB0});
			}
		}).start();
	}
//										//
//										//
//****************************************



//****************************************
//										//
//	NFC Communicate	Method				//
//	It's for simple raw send			//
//										//
//	If nfc tag return 4 bit response	//
//	flag or exception, native			//
//	transceive will throws exception	//
//										//
//										//
	public byte[] transceive(byte[] data) throws IOException {
		// Raw pass-through. It takes no lock and sets no flag.
		return mNfcA.transceive(data);
	}
//										//
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	NFC Communicate	Method				//
//	Auto catch exception that return 	//
//	response flag.						//
//										//
//	send_data:							//
//	 		byte[] format,				//
//	 		data send to tag			//
//										//
//	return :							//
//	 		byte[] format,				//
//	 		response from tag			//
//										//
//										//
	public byte[] autoTransceive(byte[] send_data) {
		
		while (!mCriticalState.compareAndSet(false, true));
		
		mRawTransmission = new byte[1][];
		mRawTransmission[0] = send_data;
		mRawReceive = new byte[1][];
		mRawReceive[0] = null;

		try {
			
			// connect() rethrows without a message, so a failure to connect ends up as 125 rather
			// than 126.
			NFCTypeA.this.connect();
			mRawReceive[0] = mNfcA.transceive(mRawTransmission[0]);
		}catch(Exception e) {
			if(e.getMessage()!=null) {
				SICLog.e("TypeA$autoTransceive",e.getMessage());
				// Only an exception message containing "Transceive failed" is treated as an
				// exception (126). Any other message, or none, is treated as tag lost (125).
				if (e.getMessage().contains("Transceive failed"))
					mResponseFlags = 126;
				else
					mResponseFlags = 125;
			}else {
				mResponseFlags = 125;
			}
		}
		
		mCriticalState.set(false);
		// Null on any failure. A successful transfer leaves mResponseFlags unchanged.
		return mRawReceive[0];
	}
//										//
//										//
//********************************************************************************************
	
	
	
//****************************************
//										//
//	NFC Communicate	Method				//
//	Send several buffers in sequence	//
//										//
//	multi_data:							//
//	 		byte[] format,				//
//	 		data send to tag			//
//										//
//	return	:							//
//	 		byte[] format,				//
//	 		response from tag			//
//										//
//****************************************
	public byte[][] autoTransceive(byte[]... multi_data) {
		
		while (!mCriticalState.compareAndSet(false, true));
		
		mRawTransmission = multi_data;
		mRawReceive = new byte[multi_data.length][1];



		int index = 0;
		byte[][] receive_data = new byte[multi_data.length][];
		try {

			NFCTypeA.this.connect();
			// Stops at the first failing buffer. Earlier responses are kept and later slots stay
			// null.
			for(byte[] data:multi_data)
				receive_data[index++] = mNfcA.transceive(data);
				
		}catch(Exception e) {
			if(e.getMessage()!=null) {
				SICLog.e("TypeA$autoTransceive",e.getMessage());
				if (e.getMessage().contains("Transceive failed"))
					mResponseFlags = 126;
				else
					mResponseFlags = 125;
			}else {
				mResponseFlags = 125;
			}
		}
		
		mCriticalState.set(false);
		return receive_data;
	}
//										//
//										//
//********************************************************************************************
	
	
//****************************************
//										//
//	NFC connect method					//
//										//
//	recommend use connect / close method//
//										// 
	public void connect() throws IOException, NullPointerException {
		try {
			// The timeout is set only on a fresh connection, so a link that is already open keeps
			// its old timeout.
			if(!mNfcA.isConnected()) {
				mNfcA.connect();
				mNfcA.setTimeout(mTimeout);
			}
		}catch(IOException e) {
			// Rethrown without a message or cause.
			throw new IOException();
		} catch(NullPointerException e) {
			throw new NullPointerException();
		}
	}
//										//
//										//
//****************************************

	
//****************************************
//										//
//	NFC close method					//
//										//
//	recommend use connect / close method//
//										//
	public void close() throws IOException, NullPointerException {
		try {
			if(mNfcA.isConnected())
				mNfcA.close();
		}catch(IOException e) {
			throw new IOException();
		} catch(NullPointerException e) {
			throw new NullPointerException();
		}
	}
//										//
//										//
//****************************************

	
//****************************************
//										//
//	NFC ISO/IEC 14443-3 communicate		//
//										//
//	Auto remove critical thread			//
//										//
//	command	: 							//
//			Command from uniqueness		//
//			command handler that has 	//
//			connected with nfc device.	//
//										//
//	data:								//
//			data send to tag.			//
//										//
//	return byte[] array to user catch	//
//	exception return.					//
//										//
	public byte[] commandsTransceive(CommandsHandler command, byte[] data) {
		
		byte[] receive = null;
		
		while (!mLongTermCriticalState.compareAndSet(false, true));
		
		// The lock is taken before the buffer is built, and each early exit below releases it.
		byte[] buffer = command.getBuffer(data);
		
		if(!isTagAlive()) {
			SICLog.e("TypeA$commandsTransceive","Block data transmission");
			mLongTermCriticalState.set(false);
		}else if(buffer==null){
			SICLog.i("TypeA$commandsTransceive", "Please check data input.");
			mLongTermCriticalState.set(false);
		}else {
			// The flag is cleared only when the command will really be sent. A blocked or invalid
			// call keeps the old flag for isSendCompleted.
			cleanFlags();
			mE2Response = false;
			SICLog.i("TypeA$commandsTransceive", "Buffer (" + buffer.length + ") : " + Tools.parseByteArrayToHexString(buffer));
			try {
				
				if(command.equals(MFCLCommand.COMPATIBILITY_WRITE_EEPROM)){
					mE2Response = true;
					byte[] buffer_address = MFCLCommand.COMPATIBILITY_WRITE_EEPROM_ADDRESS.getBuffer(data);
					// Shifts a copy of the caller's array left by one to drop the address byte. For
					// example {A,D1,D2,D3} becomes {D1,D2,D3,D3}.
					data = data.clone();
					System.arraycopy(data, 1, data, 0, data.length-1);
					byte[] buffer_data = MFCLCommand.COMPATIBILITY_WRITE_EEPROM_DATA.getBuffer(data);
					// Sends the address and data frames in one locked run. Only the data frame's
					// response is returned.
					receive = autoTransceive(buffer_address,buffer_data)[1];
				}else if(command.equals(MFCLCommand.WRITE_EEPROM)){
					// EEPROM reads and writes report 127 whatever bytes come back.
					mE2Response = true;
					receive = autoTransceive(buffer);
				}else if(command.equals(MFCLCommand.READ_EEPROM)){
					mE2Response = true;
					receive = autoTransceive(buffer);
				}else{
					receive = autoTransceive(buffer);
				}
				
				checkDataReceived(receive);
			}catch(Exception e){
				// Any failure while building or checking ends as tag lost (125), whatever
				// autoTransceive recorded.
				mResponseFlags = 125;
				SICLog.e("TypeA$commandsTransceive","NFC communicate exception.");
			}
			
			mLongTermCriticalState.set(false);
		}
		
		return receive;
	}
//										//
//										//
//********************************************************************************************
	
	

//****************************************
//										//
//	NFC ISO/IEC 14443-3 communicate		//
//										//
//	Auto remove critical thread			//
//										//
//	command	: 							//
//			Command from uniqueness		//
//			command handler that has 	//
//			connected with nfc device.	//
//										//
//	data:								//
//			data send to tag.			//
//										//
//	return byte[] array to user catch	//
//	exception return.					//
//										//
	public byte[][] commandsTransceive(CommandsHandler command,byte[]... multi_data) {
		
		byte[][] receive = null;
		byte[][] buffer = new byte[multi_data.length][];
		int index = 0;
		
		while (!mLongTermCriticalState.compareAndSet(false, true));
		
		if(!isTagAlive()) {
			SICLog.e("TypeA$commandsTransceive","Block data transmission");
			mLongTermCriticalState.set(false);
			// the return is null
		} else if(buffer!=null&&buffer.length!=0) {
			
			for(byte[] data:multi_data) {
				buffer[index] = command.getBuffer(data);
				// Logs the number of buffers, not the length of each one.
				SICLog.i("TypeA$commandsTransceive", "Buffer (" + buffer.length + ") : " + Tools.parseByteArrayToHexString(buffer[index++]));
			}
			
			cleanFlags();
			mE2Response = false;
			try {
				
				if(command.equals(MFCLCommand.COMPATIBILITY_WRITE_EEPROM)){
					mE2Response = true;
					byte[] buffer_address = MFCLCommand.COMPATIBILITY_WRITE_EEPROM_ADDRESS.getBuffer(multi_data[0]);
					// Needs at least two arrays: the first builds the address frame and the second
					// the data frame. Buffers built above are not sent on this path.
					byte[] buffer_data = MFCLCommand.COMPATIBILITY_WRITE_EEPROM_DATA.getBuffer(multi_data[1]);
					receive = autoTransceive(buffer_address,buffer_data);
				}else if(command.equals(MFCLCommand.WRITE_EEPROM)){
				    mE2Response = true;
				    receive = autoTransceive(buffer);
				}else if(command.equals(MFCLCommand.READ_EEPROM)){
				    mE2Response = true;
				    receive = autoTransceive(buffer);
				}else{
				    receive = autoTransceive(buffer);
				}
				
				// Checks each response in order, so the flag ends up describing the last one.
				// mE2Response is cleared after the first response, so later responses set the flag
				// from their own first byte.
				checkDataReceived(receive);
			}catch(Exception e){
				mResponseFlags = 125;
				SICLog.e("TypeA$commandsTransceive","NFC communicate exception.");
			}
			
			mLongTermCriticalState.set(false);
		}else {
			SICLog.i("TypeA$commandsTransceive", "Please check data input.");
			mLongTermCriticalState.set(false);
			// the return is null
		}
		
		return receive;
	}
//										//
//										//
//********************************************************************************************
	
	
//****************************************
//										//
//	NFC ISO/IEC 14443-3 communicate		//
//										//
//	Auto remove critical thread			//
//										//
//	command	: 							//
//			Command from uniqueness		//
//			command handler that has 	//
//			connected with nfc device.	//
//										//
//	data:								//
//			data send to tag.			//
//										//
//	return byte[] array to user catch	//
//	exception return.					//
//										//
	public byte[] commandsTransceiveWithException(CommandsHandler command, byte[] data) throws TagLostException {
		byte[] receive;
		receive = commandsTransceive(command,data);
		// The response is dropped whenever isSendCompleted is false. For this class that means NAK
		// (15) or a dead tag.
		if(!isSendCompleted())
			throw new TagLostException();
		return receive;
	}
//										//
//										//
//********************************************************************************************
	
	
	
//****************************************
//										//
//	NFC ISO/IEC 14443-3 communicate		//
//										//
//	Auto remove critical thread			//
//										//
//	command	: 							//
//			Command from uniqueness		//
//			command handler that has 	//
//			connected with nfc device.	//
//										//
//	multi_data:							//
//			data send to tag			//					
//										//
//	return byte[] array to user catch	//
//	exception return.					//
//										//
	public byte[][] commandsTransceiveWithException(CommandsHandler command, byte[]... multi_data) throws TagLostException {
		byte[][] receive = null;
		receive = commandsTransceive(command,multi_data);
		if(!isSendCompleted())
			throw new TagLostException();
		return receive;
	}
//										//
//										//
//********************************************************************************************
	
	
//****************************************************************************************************************************************
	
	
	
//****************************************
	
//										//
//	Auto check transceive command		//
//										//
//	state TRUE : 						//
//			if any state exist			//
//										//
	protected boolean checkCriticalState() {
		// True while either lock is held.
		return (mCriticalState.get() | mLongTermCriticalState.get());
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	Check data return from tag.			//
//										//
//	buffer_flag:						//
//			byte[] array, semicolon can //
//			use multi byte array.		//
//										//
//										//
	protected void checkDataReceived(byte[] buffer_flag) {
		try {
			// A null buffer skips every update below. Only the 124-to-126 rule at the end can
			// still change the flag.
			Preconditions.checkNotNull(buffer_flag);
			if(mE2Response){
				// 127 marks a 4-bit ACK/NAK reply. It is set whatever the buffer holds, as long as
				// it is not null.
				mResponseFlags = 127;
				mE2Response = false;
				return;
			}
			
			if (buffer_flag.length != 0) {
				// Byte 0 becomes the flag. A first byte of 0x0A is ACK and 0x0F is NAK.
				mResponseFlags = buffer_flag[0];
				SICLog.i("TypeA$nfcCommunicate", "Receive (" + buffer_flag.length + ") : " + Tools.parseByteArrayToHexString(buffer_flag));
			} else
				mResponseFlags = 125;
		}catch(NullPointerException e){
			SICLog.e("TypeA$checkDataReceived","Data receive is null pointer exception.");
		}
		
		// A flag still at 124 means nothing was recorded, for example a null reply after
		// cleanFlags, so it is reported as an exception.
		if(mResponseFlags == 124)
			mResponseFlags = 126;
	}
	/**
	 * Every buffer overwrites the flag in turn, so only the last one's outcome remains.
	 */
	private void checkDataReceived(byte[]...buffer_flag) {
		for(byte[] data:buffer_flag)
			checkDataReceived(data);
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	Clean command response flag.		//
//										//
	public void cleanFlags() {
		mResponseFlags = 124;
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	Check data send to tag complete.	//
//										//
//	Check response flag					//
//	and check tag lost.					//
//										//
	public boolean isSendCompleted() {
		// 15 is the NAK flag (0x0F).
		return ((mResponseFlags!=15) && (isTagAlive())) ? true : false;
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	Global timeout						//
//										//
	public void setTimeout(int time){
		mTimeout = time;
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	Instance NfcA class method			//
//	Wrapped for easy used				//
//										//
	public byte[] getAtqa() {
		return mNfcA.getAtqa();
	}
	public int getMaxTransceiveLength() {
		return mNfcA.getMaxTransceiveLength();
	}
	public short getSak() {
		return mNfcA.getSak();
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	Get current nfc command 			//
//	time out parameter.					//
//										//
	public int getTimeout() {
		return mTimeout;
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	Get current command response		//
//	flag value.							//
//										//
	public byte getResponseFlags() {
		return mResponseFlags;
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	Get String when up side get symbol	//
//										//
//	symbol : 							//
//			getResponseFlags Method		//
//			get flag value.				//
//										//
	public static String getShortFlag(int symbol) {
		String description;
		// 0x7F (127) has no short name here and falls into " - ", unlike in getFlagString.
		switch(symbol) {
		case 0x0A:
			description = "NFC ACK";
		break;
		case 0x0F:
			description = "NFC NAK";
		break;
		case 0x7E:
			description = "Exception";
		break;
		case 0x7D:
			description = "Tag lost";
		break;
		case 0x7C:
			description = "CLEAN";
		break;
		default:
			description = " - ";
		}
		return description;
	}
//										//
//										//
//****************************************


	
//****************************************
//										//
//	Get String when up side get symbol	//
//										//
//	symbol : 							//
//			getResponseFlags Method		//
//			get flag value.				//
//										//
	public static String getFlagString(int symbol) {
		String description;
		switch(symbol) {
		case 0x0A:
			description = "Positive acknowledge indicate operation is successful. (ACK)";
		break;
		case 0x0F:
			description = "Negative acknowledge indicate accessing address is out of range or accessed block is locked.  (NAK)";
		break;
		case 0x7E:
			description = "The transceiver has some problem. (Programmable)";
		break;
		case 0x7F:
			description = "4 bit response was ACK or NAK flag. (Programmable)";
		break;
		case 0x7D:
			description = "Tag was lost flag. (Programmable)";
		break;
		case 0x7C:
			description = "Empty flag. (Programmable)";
		break;
		default:
			description = "Unknown Flag";
		}
		return description;
	}
	
//										//
//										//
//****************************************
	
}
