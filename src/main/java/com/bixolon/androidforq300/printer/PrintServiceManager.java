/*
 * Builds printer command byte arrays for text, line feeds and paper cuts, and hands each one to
 * the connectivity manager of the ServerHandler singleton. printText encodes the string with the
 * code page from DefinePrinter. It then writes a security code, the alignment, font, underline,
 * emphasis, reverse and size commands, and the text into one ByteBuffer whose whole backing array
 * is sent. Two helpers add and strip a six-byte header made of 'B', 'X', 'L', 0x0A and a
 * big-endian length.
 */
package com.bixolon.androidforq300.printer;

import android.util.Log;

import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.printer.property.CodePageManager;
import com.bixolon.androidforq300.utilities.Command;
import com.bixolon.androidforq300.utilities.Constants;

import java.nio.ByteBuffer;
import java.util.Locale;

public class PrintServiceManager {
	private static PrintServiceManager mPrintServiceManager;
	private String TAG = PrintServiceManager.class.getName();
	
	private DefinePrinter mDefinePrinter;
	
	public static final int ALIGNMENT_LEFT 							= 0x00;
	public static final int ALIGNMENT_CENTER 						= 0x01;
	public static final int ALIGNMENT_RIGHT 						= 0x02;
	
	/**
	 * Attribute values are bit flags combined with OR; font A is 0, so it applies whenever neither
	 * font bit is set.
	 */
	public static final int TEXT_ATTRIBUTE_FONT_A 					= 0x00;
	public static final int TEXT_ATTRIBUTE_FONT_B 					= 0x01;
	public static final int TEXT_ATTRIBUTE_FONT_C 					= 0x02;
	
	public static final int TEXT_ATTRIBUTE_UNDERLINE1 				= 0x04;
	public static final int TEXT_ATTRIBUTE_UNDERLINE2 				= 0x08;
	public static final int TEXT_ATTRIBUTE_EMPHASIZED 				= 0x10;
	public static final int TEXT_ATTRIBUTE_REVERSE 					= 0x20;
	public static final int TEXT_ATTRIBUTE_REVERSE_ORDER 			= 0x40;
		
	/**
	 * Horizontal factors occupy the high nibble and vertical ones the low nibble, so OR one of
	 * each: TEXT_SIZE_HORIZONTAL2 | TEXT_SIZE_VERTICAL3 gives 0x12, the byte sent after
	 * CHARACTER_SIZE.
	 */
	public static final int TEXT_SIZE_HORIZONTAL1 					= 0x00; // * 1
	public static final int TEXT_SIZE_HORIZONTAL2 					= 0x10; // * 2
	public static final int TEXT_SIZE_HORIZONTAL3 					= 0x20; // * 3
	public static final int TEXT_SIZE_HORIZONTAL4 					= 0x30; // * 4
	public static final int TEXT_SIZE_HORIZONTAL5 					= 0x40; // * 5
	public static final int TEXT_SIZE_HORIZONTAL6 					= 0x50; // * 6
	public static final int TEXT_SIZE_HORIZONTAL7 					= 0x60; // * 7
	public static final int TEXT_SIZE_HORIZONTAL8 					= 0x70;	// * 8
	
	public static final int TEXT_SIZE_VERTICAL1 					= 0x00; // * 1
	public static final int TEXT_SIZE_VERTICAL2 					= 0x01; // * 2
	public static final int TEXT_SIZE_VERTICAL3 					= 0x02; // * 3
	public static final int TEXT_SIZE_VERTICAL4 					= 0x03; // * 4
	public static final int TEXT_SIZE_VERTICAL5 					= 0x04; // * 5
	public static final int TEXT_SIZE_VERTICAL6 					= 0x05; // * 6
	public static final int TEXT_SIZE_VERTICAL7 					= 0x06; // * 7
	public static final int TEXT_SIZE_VERTICAL8 					= 0x07; // * 8
	
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static PrintServiceManager getInstence() {
		if(mPrintServiceManager == null) {
			mPrintServiceManager = new PrintServiceManager();
		}
		return mPrintServiceManager;
	}
	
	public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
		if(Constants.D) Log.i(TAG, "++ printText("+ text +", "+ alignment +", "+ attribute +", "+ size +", "+ getResponse +") ++");
		
		printText(text, alignment, attribute, size, Locale.getDefault(), getResponse);
	}
	
	public void printText(String text, int alignment, int attribute, int size, Locale locale, boolean getResponse) {
		if(Constants.D) Log.i(TAG, "++ printText("+ text +", "+ alignment +", "+ attribute +", "+ size +", "+ locale +", "+ getResponse +") ++");
		if(text == null) {
			return;
		} else {
			ByteBuffer byteBuffer;
			// StringBuffer.reverse keeps surrogate pairs together, so characters outside the BMP
			// survive the reversal intact.
			if((attribute & TEXT_ATTRIBUTE_REVERSE_ORDER) == TEXT_ATTRIBUTE_REVERSE_ORDER) {
				text = new StringBuffer(text).reverse().toString();
				if(Constants.D) Log.d(TAG, "reverse order: " + text);
			}
			
			byte[] textByte = CodePageManager.getBytes(text, locale, DefinePrinter.getInstance().getCodePage());
			
			// The size is computed from the left, font A and off variants plus one byte for the
			// size value. Every alternative chosen below must therefore match its default's
			// length, or the buffer overflows or the sent array ends in zero bytes.
			int length = Command.ALIGNMENT_LEFT.length + Command.DEVICE_FONT_A.length + Command.UNDERLINE_OFF.length + Command.EMPHASIZED_OFF.length + Command.REVERSE_OFF.length + Command.CHARACTER_SIZE.length + 1 + textByte.length;
			byte[] securityCode = com.bixolon.printer.property.SecurityManager.getSecurityCode();
			byteBuffer = ByteBuffer.allocate(length + securityCode.length);
			byteBuffer.put(securityCode);
			
			if(alignment == ALIGNMENT_CENTER) {
				byteBuffer.put(Command.ALIGNMENT_CENTER);
			} else if(alignment == ALIGNMENT_RIGHT) {
				byteBuffer.put(Command.ALIGNMENT_RIGHT);
			} else {
				byteBuffer.put(Command.ALIGNMENT_LEFT);
			}
			
			// Font B is tested first, so an attribute with both font bits (0x03) selects font B;
			// in the same way, underline 1 wins when both underline bits (0x0C) are set.
			if((attribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
				byteBuffer.put(Command.DEVICE_FONT_B);
			} else if((attribute & TEXT_ATTRIBUTE_FONT_C) == TEXT_ATTRIBUTE_FONT_C) {
				byteBuffer.put(Command.DEVICE_FONT_C);
			} else {
				byteBuffer.put(Command.DEVICE_FONT_A);
			}
			
			if((attribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
				byteBuffer.put(Command.UNDERLINE_1DOT_THICK);
			} else if((attribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
				byteBuffer.put(Command.UNDERLINE_2DOT_THICK);
			} else {
				byteBuffer.put(Command.UNDERLINE_OFF);
			}
			
			if((attribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
				byteBuffer.put(Command.EMPHASIZED_ON);
			} else {
				byteBuffer.put(Command.EMPHASIZED_OFF);
			}
			
			if((attribute & TEXT_ATTRIBUTE_REVERSE) == TEXT_ATTRIBUTE_REVERSE) {
				byteBuffer.put(Command.REVERSE_ON);
			} else {
				byteBuffer.put(Command.REVERSE_OFF);
			}
			
			byteBuffer.put(Command.CHARACTER_SIZE);
			// Only the low byte of size is kept, so pass a combined TEXT_SIZE value from 0x00 to
			// 0xFF.
			byteBuffer.put((byte) size);
			
			byteBuffer.put(textByte);
			
			executeCommand(byteBuffer.array(), getResponse);
		}
	}
	
	public void lineFeed(int line, boolean getResponse) {
		ByteBuffer byteBuffer;
		// One byte per requested feed. A count of zero still writes an empty array, and a negative
		// count makes allocate throw IllegalArgumentException.
		byteBuffer = ByteBuffer.allocate(line);
		for(int i=0; i < line; i++) {
			byteBuffer.put(Command.LINE_FEED);
		}
		executeCommand(byteBuffer.array(), getResponse);
	}
	
	public void cutPaper(int cutFeed, boolean getResponse) {
		ByteBuffer byteBuffer;
		
		int length = Command.PARTIAL_CUT.length + 1;
		byteBuffer = java.nio.ByteBuffer.allocate(length);
		
		byteBuffer.put(Command.PARTIAL_CUT);
		// Values outside 0 to 255 become 0. For example, 200 is kept and goes out as 0xC8,
		// although the Java byte reads as -56.
		byteBuffer.put( (byte)((cutFeed < 0 || cutFeed > 255)? 0: cutFeed) );
		
		executeCommand(byteBuffer.array(), getResponse);
	}
	
	public void executeCommand(byte[] buff, boolean getResponse) {
		ServerHandler.getInstence().getConnectivityManager().write(buff);
	}
	
	public byte[] createBGateCommand(byte[] command) {
		ByteBuffer byteBuffer;
		
		// The payload follows six header bytes: 'B', 'X', 'L', 0x0A, then the length's high and
		// low bytes. A 300-byte command gives 0x01 and 0x2C and a 306-byte frame; only the low 16
		// bits of the length are kept.
		int length = command.length + 6;
		byteBuffer = java.nio.ByteBuffer.allocate(length);

		byte byteHeader1 = 'B';
		byte byteHeader2 = 'X';
		byte byteHeader3 = 'L';
		byte byteHeader4 = 0x0A;
		byteBuffer.put(byteHeader1);
		byteBuffer.put(byteHeader2);
		byteBuffer.put(byteHeader3);
		byteBuffer.put(byteHeader4);
		
		int commandLength = command.length;
		byte lengthHigh = (byte)(commandLength >> 8);
		byte lengthLow = (byte)(commandLength);
		byteBuffer.put(lengthHigh);
		byteBuffer.put(lengthLow);
		
		for(int i=0; i < commandLength; i++) {
			byteBuffer.put(command[i]);
		}
		return byteBuffer.array();
	}
	
	public byte[] parsingBGateCommand(byte[] packet) {
		// A packet without the header gives an empty array.
		ByteBuffer byteBuffer = ByteBuffer.allocate(0);
		int bytesReceived = packet.length;
		if(		packet[0] == 'B' && 
				packet[1] == 'X' && 
				packet[2] == 'L' ) {
			// Masking with 0xFF stops sign extension, so 0x01 and 0x2C give 300. Byte 3 is not
			// checked. The packet must hold 6 plus that many bytes, or the copy throws
			// ArrayIndexOutOfBoundsException.
			int commandLength = ((packet[4] & 0xFF) << 8) | (packet[5] & 0xFF); 
			byteBuffer = ByteBuffer.allocate(commandLength);
			
			for(int j = 0; j < commandLength; j++) {
				byteBuffer.put(packet[j + 6]);
			}
		}
		return byteBuffer.array();
	}
	
}
