/*
 * Turns a printer status reply into separate setting arrays. Reply bytes are appended to a
 * 103-byte buffer through setGetstatusData. setPosAllMSW then copies fixed 8-byte blocks out of it
 * by absolute index and calls one setPosInfoMSW hook per block; the hooks that do work copy chosen
 * bytes of their block into arrays that getters return. The buffer must be filled first, since
 * bytes never written read as zero. Subclasses such as RxSeries override hooks to read blocks this
 * class leaves alone.
 */
package com.bixolon.androidforq300.printer;

import com.bixolon.androidforq300.utilities.Command;

import java.nio.ByteBuffer;

public class PosPrinter extends Printer {
	
	/**
	 * Sized 103 so that 101, the highest index setPosAllMSW reads, is inside; those absolute reads
	 * ignore the position left behind by the puts.
	 */
	private ByteBuffer getStatusDatabuffer = ByteBuffer.allocate(103);
	byte []data;
	

	byte []POS_PRINTER_READ_DATA_1 	= 	new byte[8];
	byte []POS_PRINTER_READ_DATA_2	=	new byte[8];
	byte []POS_PRINTER_READ_DATA_3  =   new byte[8];
	byte []POS_PRINTER_READ_DATA_4  =   new byte[8];
	byte []POS_PRINTER_READ_DATA_5	=	new byte[8];
	byte []POS_PRINTER_READ_DATA_6	=	new byte[8];
	byte []POS_PRINTER_READ_DATA_7	=	new byte[8];
	byte []POS_PRINTER_READ_DATA_0B  =   new byte[8];
	byte []POS_PRINTER_READ_DATA_0C  =   new byte[8];
	byte []POS_PRINTER_READ_DATA_08  =   new byte[2];
	
	/* Codepage */
	private byte []codepage = new byte[6] ;
	
	/* DoubleByte Font */
	byte []POS_PRINTER_SINGLE_BYTE_FONT = {0x30};
	byte []POS_PRINTER_DOUBLE_BYTE_FONT = {0x31};
	
	private byte []doubleofsingle = new byte[1];
	
	/* Font */
	private byte []font = new byte[2];
	
	
	/* Power Saving */
	byte []POS_PRINTER_POWER_SAVING  =   new byte[1];
	byte []POS_PRINTER_POWER_SAVING_ON  =   {0x01};
	byte []POS_PRINTER_POWER_SAVING_OFF  =   new byte[1];
	
	/* Enterface Time */
	byte []POS_PRINTER_ENTERNACE_TIME  =   new byte[1];
	

	
	@Override
	public byte[] getPosReadCmd(){
		return Command.POS_PRINTER_READ_COMMAND;
	}
	@Override
	public byte[] getPosWriteCmd() {
		return Command.POS_PRINTER_WRTIE_COMMAND;
	}
	
	@Override
	public byte[] getGetstatusDataPos() {
		return data;
	}
	
	/**
	 * A relative put appends at the current position, so several calls build up one reply.
	 * Together they can write at most 103 bytes; past that, put throws BufferOverflowException.
	 */
	@Override
	public void setGetstatusData(byte[] arr) {
		this.getStatusDatabuffer.put(arr);
		
	}
	
	@Override
	public ByteBuffer getbuffer() {
		return getStatusDatabuffer;
	}
	
	/**
	 * Blocks begin every 11 bytes, at 2, 13, 24 and on up to 90, and 8 bytes are taken from each,
	 * so the 3 bytes between blocks are skipped. For example, block 4 with i = 0 reads index 35,
	 * and the two-byte block sits at 100 and 101. Every copy finishes before the hooks run because
	 * the hooks read the copied arrays, and a subclass override of a hook runs in place of the one
	 * here.
	 */
	@Override
	public void setPosAllMSW() {
		for( int i = 0; i<8; i++) {
			POS_PRINTER_READ_DATA_1[i] = getbuffer().get(i + 2);
		}
		
		for( int i = 0; i<8; i++) {
			POS_PRINTER_READ_DATA_2[i] = getbuffer().get(i + 13);
		}
		
		for( int i = 0; i<8; i++) {
			POS_PRINTER_READ_DATA_3[i] = getbuffer().get(i + 24);
		}
		
		for( int i = 0; i<8; i++) {
			POS_PRINTER_READ_DATA_4[i] = getbuffer().get(i + 35);
		}
		
		for( int i = 0; i<8; i++) {
			POS_PRINTER_READ_DATA_5[i] = getbuffer().get(i + 46);
		}
		
		for( int i = 0; i<8; i++) {
			POS_PRINTER_READ_DATA_6[i] = getbuffer().get(i + 57);
		}
		
		for( int i = 0; i<8; i++) {
			POS_PRINTER_READ_DATA_7[i] = getbuffer().get(i + 68);
		}
		
		for( int i = 0; i<8; i++) {
			POS_PRINTER_READ_DATA_0B[i] = getbuffer().get(i + 79);
		}
		
		for( int i = 0; i<8; i++) {
			POS_PRINTER_READ_DATA_0C[i] = getbuffer().get(i + 90);
		}
		
		for( int i = 0; i<2; i++) {
			POS_PRINTER_READ_DATA_08[i] = getbuffer().get(i + 100);
		}
		
		setPosInfoMSW1();
		setPosInfoMSW2();
		setPosInfoMSW3();
		setPosInfoMSW4();
		setPosInfoMSW5();
		setPosInfoMSW6();
		setPosInfoMSW7();
		setPosInfoMSW0B();
		setPosInfoMSW0C();
		setPosInfoMSW08();
		
	}
	
	public void setPosInfoMSW1() {
		
	}
	
	@Override
	public void setPosMSWCodepage(byte []codepage) {
		this.codepage = codepage;
	}
	
	@Override
	public byte[] getPosMSWCodepage() {
		return codepage;
	}
	
	@Override
	public byte[] getPOS_PRINTER_SINGLE_BYTE_FONT() {
		return POS_PRINTER_SINGLE_BYTE_FONT;
	}
	
	@Override
	public byte[] getPOS_PRINTER_DOUBLE_BYTE_FONT() {
		return POS_PRINTER_DOUBLE_BYTE_FONT;
	}
	
	@Override
	public byte[] getPosMSWDoubleOrSingle() {
		return doubleofsingle;
	}
	
	@Override
	public void setPosMSWDoubleOrSingle(byte []dblsingle) {
		this.doubleofsingle = dblsingle;
	}
	
	/**
	 * Bytes 0 to 5 of block 2 (buffer 13 to 18) become the codepage, and byte 7 (index 20) becomes
	 * the single-or-double value; byte 6 is skipped. Both arrays are written in place, so an array
	 * set earlier through setPosMSWCodepage must hold at least 6 bytes, and arrays already handed
	 * out by the getters see the new values.
	 */
	public void setPosInfoMSW2() {
		for(int i = 0; i <6 ; i++) {
			codepage[i] = POS_PRINTER_READ_DATA_2[i];
		}
		setPosMSWCodepage(codepage);
		
		for(int i = 0; i <1 ; i++) {
			doubleofsingle[i] = POS_PRINTER_READ_DATA_2[i + 7];
		}
		setPosMSWDoubleOrSingle(doubleofsingle);
	}
	
	public void setPosInfoMSW3() {
		
	}
	@Override
	public byte[] getSELECT_FONT_A() {
		return SELECT_FONT_A;
	}
	@Override
	public byte[] getSELECT_FONT_B() {
		return SELECT_FONT_B;
	}
	@Override
	public byte[] getSELECT_FONT_C() {
		return SELECT_FONT_C;
	}
	@Override
	public byte[] getPosMSWFont() {
		return font;
	}
	@Override
	public void setPosMSWFont(byte[] font) {
		this.font = font;
	}
	
	/**
	 * Copies bytes 4 and 5 of block 4, which are buffer indices 39 and 40, into the existing font
	 * array.
	 */
	public void setPosInfoMSW4() {
		for(int i = 0; i <2 ; i++) {
			font[i] = POS_PRINTER_READ_DATA_4[i+4];
		}
		setPosMSWFont(font);
	}
	
	public void setPosInfoMSW5() {
		
	}
	public void setPosInfoMSW6() {
		
	}
	public void setPosInfoMSW7() {
		
	}
	public void setPosInfoMSW0B() {
		
	}
	public void setPosInfoMSW0C() {
		
	}
	
	@Override
	public byte[] getPOS_PRINTER_POWER_SAVING_ON() {
		return POS_PRINTER_POWER_SAVING_ON;
	}
	@Override
	public byte[] getPOS_PRINTER_POWER_SAVING_OFF() {
		return POS_PRINTER_POWER_SAVING_OFF;
	}
	
	@Override
	public byte[] getPosMSWPowerSavingTime() {
		return POS_PRINTER_POWER_SAVING;
	}
	
	@Override
	public void setPosMSWPowerSavingTime(byte[] arr) {
		this.POS_PRINTER_POWER_SAVING = arr;
	}
	
	@Override
	public byte[] getPosMSWEnterfaceTime(){
		return POS_PRINTER_ENTERNACE_TIME;
	}
	
	@Override
	public void setPosMSWEnterfaceTime(byte[] arr) {
		this.POS_PRINTER_ENTERNACE_TIME = arr;
	}
	
	/**
	 * Byte 0 of the last block (buffer 100) becomes the power saving value and byte 1 (buffer 101)
	 * becomes the POS_PRINTER_ENTERNACE_TIME value, each written in place.
	 */
	public void setPosInfoMSW08() {
		for(int i = 0; i<1; i++) {
			POS_PRINTER_POWER_SAVING[i] = POS_PRINTER_READ_DATA_08[i];
		}
		setPosMSWPowerSavingTime(POS_PRINTER_POWER_SAVING);
		
		for(int i = 0; i<1; i++) {
			POS_PRINTER_ENTERNACE_TIME[i] = POS_PRINTER_READ_DATA_08[i+1];
		}
		setPosMSWEnterfaceTime(POS_PRINTER_ENTERNACE_TIME);
	}
	
	@Override
	public void setPosDoublebytefont(byte arr[]) {
		this.fontdata = arr;
	}
	
	@Override
	public byte[] getPosDoublebytefont() {
		return fontdata;
	}

	/**
	 * Set only through setPosDoublebytefont; setPosAllMSW in this class leaves it untouched, so it
	 * stays null until that setter runs.
	 */
	private byte fontdata[];

}
