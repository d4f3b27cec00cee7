package com.welsaza.library.nfc.tech.chip.sictag;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;

import com.welsaza.library.nfc.tech.chip.protocol.MFCLCommand;
import com.welsaza.library.nfc.tech.chip.protocol.NDEFHandler;
import com.welsaza.library.nfc.tech.mandatory.NFCTypeA;
import com.welsaza.library.nfc.tech.optional.NFCTypeNDEF;
import com.welsaza.library.utils.SICLog;

import java.io.IOException;

//										//
//	Transceive Constant					//
//										//
//	mNfcA: Native NFC A class			//
//	mNdef: Native NFC Ndef Class		//
//										//
//										//
//										//
//****************************************/
public class SIC43xx extends NFCTypeA implements NDEFHandler {
	
	
	
//****************************************************************************************************************************************

//										//
//	Class Constructor					//
//										//
//										//
	protected static NFCTypeNDEF mNdef;				// 	NFC Ndef Class 	//
//										//
//										//
//										//
	public SIC43xx(Activity targetActivity) {
		super(targetActivity);
		// mNdef is static, so every construction replaces the NDEF helper used by all instances,
		// including older ones.
		mNdef = new NFCTypeNDEF(targetActivity);
	}
	
	public SIC43xx(Context context) {
		super(context);
		// Same as above: the last constructed instance decides which NFCTypeNDEF every SIC43xx
		// uses.
		mNdef = new NFCTypeNDEF(context);
	}
	
//										//
//										//
//****************************************
	

	
	
//										//
//	Override Activity Method			//
//	For Check NFC Tag's Type			//
//										//
	@Override
	public boolean onNewIntent(Activity currentActivity, Intent newIntent) {
		boolean check = false;
		if(super.onNewIntent(currentActivity, newIntent)) {
			if(mNdef.checkNDEFFormatable()) {
				SICLog.i("onNewIntent", "NDEF Active");
			}
			check = true;
		}
		return check;
	}
//										//
//										//
//****************************************



//****************************************
//										//
//	Override method						//
//	Transceive data						//
//	and auto clean response flag		//
//										//
//	send_data:							//
//	 		byte[] format,				//
//	 		data send to tag			//
//										//
//	return :							//
//	 		byte[] format,				//
//	 		response from tag			//
//										//
	@Override
	public byte[] autoTransceive(byte[] send_data) {
		byte[] receive_data = super.autoTransceive(send_data);
		// Turns the base "exception" flag (126) into "tag lost" (125). Every transceive failure
		// then looks like a lost tag to isSendCompleted and isTagAlive.
		if(mResponseFlags==126)
			mResponseFlags=125;
		return receive_data;
	}
//										//
//										//
//****************************************
	
	

//****************************************
//										//
//	override method						//
//	Check data send to tag complete.	//
//										//
//	Check response flag					//
//	and check tag lost.					//
//										//
//										//
	@Override
	public boolean isSendCompleted() {
		// Unlike the base class, a NAK (15) does not count as failure here. Only 125 or a dead tag
		// makes this false.
		return ((mResponseFlags!=125) && (isTagAlive())) ;
	}
//										//
//										//
//****************************************
	
	
	
//************************************************************************
//										//
//	Request tag in a background thread	//
//	with a short timeout, send the		//
//	request sequence and close the		//
//	connection.							//
//										//
	@Override
	public void requestTag() {
		// Returns at once and the sequence runs later on its own thread. It goes straight to
		// mNfcA, so it takes neither lock and never touches mResponseFlags.
		new Thread(new Runnable() {
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			@Override
			public void run() {
				try {
					if(!mNfcA.isConnected())
						mNfcA.connect();
					
					// NfcA.setTimeout exists only from API 14. Older devices keep the current
					// timeout.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						mNfcA.setTimeout(100);
					
					mNfcA.transceive(new byte[]{(byte)0xB6, (byte)0x03, (byte)0x0A});
					
					mNfcA.transceive(new byte[]{(byte)0xB3, (byte)0x00, (byte)0xFF});
					
					mNfcA.transceive(new byte[]{(byte)0xBF});
					
					mNfcA.close();
				}catch(Exception e) {
					// After a failure the error is only logged and the connection is closed.
					SICLog.i("requestTag","Request Tag");
					try {
						mNfcA.close();
					}catch(Exception closeError) {
					}
				}
			}
		}).start();
	}
//										//
//										//
//************************************************************************
	
	
	
//****************************************
//										//
//	NFC Initial	Method					//
//	For write NDEF						//
//	Demo application						//
//										//
//	Target Package :					//
//			com.welsaza.whac_a_mole			//
//										//
//										//
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean writeNDEFDemoApplication() {
		boolean write = false;
		
		try {
			// Drops only record 0 and keeps the rest, so the new records are added after any
			// records that remain.
			mNdef.removeRecords(0);		// Remove first NDEF record
			
			// Below API 16 no MIME record is added. Below API 14 nothing is added, and the current
			// record list is written as it is.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
				mNdef.addRecords(NdefRecord.createMime("sic:app/whac_a_mole", null));
			
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				mNdef.addRecords(NdefRecord.createApplicationRecord("com.welsaza.whac_a_mole"));
			
			// Any exception, from removal through the write, leaves this false.
			write = mNdef.writeNDEF();		// Write NDEF to tag

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return write;
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	NFC Initial	Method					//
//	For write NDEF						//
//	SIC Application						//
//										//
//	mime_input : mime_data				//
//										//
//	packet_input :						//
//	 		package Name				//
//	 		(Target Application)		//
//										//
//	return : 							//
//			write NDEF success.			//
//										//
//										//
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean writeSICApplication(String mime_input, String packet_input) {
		boolean write = false;
		
		try {
			// Clears every record first, so on API 16+ the tag ends up holding exactly the MIME
			// record and the application record.
			mNdef.clearRecords();		// Remove all NDEF
			
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
				mNdef.addRecords(NdefRecord.createMime(mime_input, null));
			
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				mNdef.addRecords(NdefRecord.createApplicationRecord(packet_input));
			
			write = mNdef.writeNDEF();	// Write NDEF to tag

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return write;
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	Clean NDEF Match User Memory Layout	//
//										//
//										//
	public void cleanNDEF(){
		byte[] bufferInputOne = new byte[5];	// Write 1 byte
		
		// 48 writes, blocks 4 to 51. Byte 0 carries the block number and the other four bytes stay
		// zero.
		for(int count = 4;count<=51;count++){	// Clean 4~51
			bufferInputOne[0]=(byte)count;
			// Each write goes through commandsTransceive. Once the tag is reported lost, the
			// remaining writes are skipped without any signal to the caller.
			commandsTransceive(MFCLCommand.WRITE_EEPROM,bufferInputOne);
		}
		
		// Block 4 was zeroed by the loop, so it is rewritten last with 3 in its first data byte.
		bufferInputOne = new byte[5];
		bufferInputOne[0]=(byte)4;				// Restore NDEF State
		bufferInputOne[1]=(byte)(3);
		
		commandsTransceive(MFCLCommand.WRITE_EEPROM,bufferInputOne);
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	Write Default OTP Table				//
//										//
//										//
	public void writeOTP(){
		byte[] bufferInputOne = new byte[5];
		bufferInputOne[0]=(byte)(3);			// Write OTP
		bufferInputOne[1]=(byte)(0xE1);
		bufferInputOne[2]=(byte)(0x10);
		bufferInputOne[3]=(byte)(0x18);
		
		// Block 3 is written before block 4 is restored. Neither write result is checked.
		commandsTransceive(MFCLCommand.WRITE_EEPROM,bufferInputOne);
		
		bufferInputOne = new byte[5];
		bufferInputOne[0]=(byte)4;				// Restore NDEF State
		bufferInputOne[1]=(byte)(3);
		
		commandsTransceive(MFCLCommand.WRITE_EEPROM,bufferInputOne);
	}
//										//
//										//
//****************************************
	
	
	
//****************************************************************************************************************************************
	
	
	
//****************************************
//										//
//	override data transceive method		//
//	for instance class Method			//
//										//
//	record :							//
//			standard ndef data			//
//										//
//										//
	@Override
	public void addRecords(NdefRecord record) {
		// Acts on the shared static mNdef, not on state owned by this instance.
		mNdef.addRecords(record);
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	override data transceive method		//
//	for instance class Method			//
//										//
//	index :								//
//			record's index				//
//										//
//										//
	@Override
	public void removeRecords(int index) {
		mNdef.removeRecords(index);
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	override data transceive method		//
//	for instance class Method			//
//										//
//	Write standard ndef data to tag		//
//										//
//	return :							//
//			write ndef to tag success.	//
//										//
//										//
	@Override
	public boolean writeNDEFRecords() throws IOException, FormatException {
		return mNdef.writeNDEF();	
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	override data transceive method		//
//	for instance class Method			//
//	return tag can write ndef space.	//
//										//
	@Override
	public int getNDEFSize() {
		return mNdef.getMaxSize();
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	override data transceive method		//
//	for instance class Method			//
//	return NDEF format String.			//
//										//
//	Ex:									//
//			NFC Forum Type 2			//
//										//
	@Override
	public String getNDEFFormat() {
		return mNdef.getType();
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	override data transceive method		//
//	for instance class Method			//
//	Check NDEF can write				//
//										//
//	return : 							//
//			NDEF is writable.			//
//										//
//										//
	@Override
	public Boolean isNDEFWritable() {
		return mNdef.isWritable();
	}
//										//
//										//
//****************************************
	
	
	
//****************************************
//										//
//	override data transceive method		//
//	for instance class Method			//
//										//
//	return destation tag ndef message.	//
//										//
	@Override
	public NdefMessage getCachedNdefMessage() {
		return mNdef.getCachedNdefMessage();
	}
//										//
//										//
//****************************************

}
