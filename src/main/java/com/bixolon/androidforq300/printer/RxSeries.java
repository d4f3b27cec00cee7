/*
 * A PosPrinter that reads more of the status reply by overriding the block hooks that setPosAllMSW
 * calls. It keeps its own font array and fills unicode and double-byte font settings from block
 * 0C. It also returns fixed three-byte values for the unicode modes and the double-byte code sets
 * through getters.
 */
package com.bixolon.androidforq300.printer;

public class RxSeries extends PosPrinter {
	@Override
	public void setPosInfoMSW3() {	
		
	}
	
	/* Font */
	private byte []font = new byte[2];
	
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
	public void setPosMSWFont(byte []font) {
		this.font = font;
	}
	
	/**
	 * PosPrinter's font field is private, so this class keeps its own copy. The getter, the setter
	 * and this hook use only that copy, filled from bytes 4 and 5 of block 4 (buffer 39 and 40).
	 */
	@Override
	public void setPosInfoMSW4() {
		for(int i = 0; i <2 ; i++) {
			font[i] = POS_PRINTER_READ_DATA_4[i+4];
		}
		setPosMSWFont(font);
	}
	
	@Override
	public void setPosInfoMSW5() {
		
	}
	
	@Override
	public void setPosInfoMSW6() {
		
	}
	
	public void setPosInfoMSW0b() {
		
	}
	
	
	/* UNICODE*/
	byte []unicode = new byte[3];
	
	
	@Override
	public byte[] getPosMSWUnicode() {
		return unicode;
	}
	

	
	byte[] POS_PRINTER_RX_TYPE2_UNICODE_CODEPAGE 	= {0x30, 0x30, 0x30};
	
	byte[] POS_PRINTER_RX_TYPE2_UNICODE_UTF_8     	= {0x30, 0x30, 0x31};
	byte[] POS_PRINTER_RX_TYPE2_UNICODE_UTF_16     	= {0x30, 0x31, 0x30};
	byte[] POS_PRINTER_RX_TYPE2_UNICODE_UTF_32     	= {0x30, 0x31, 0x31};
	
	
	
	
	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_UNICODE_CODEPAGE() {
		return POS_PRINTER_RX_TYPE2_UNICODE_CODEPAGE;
	}
	
	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_UNICODE_UTF_8() {
		return POS_PRINTER_RX_TYPE2_UNICODE_UTF_8;
	}
	
	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_UNICODE_UTF_16() {
		return POS_PRINTER_RX_TYPE2_UNICODE_UTF_16;
	}
	
	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_UNICODE_UTF_32() {
		return POS_PRINTER_RX_TYPE2_UNICODE_UTF_32;
	}
	
	
	
	
	
	@Override
	public void setPosMswUnicode(byte[] unicode) {
		this.unicode = unicode;
	}
	
	
	
	byte[] POS_PRINTER_RX_SINGLE_BYTE_PC437	 		= {0x30, 0x30, 0x30};
	byte[] POS_PRINTER_RX_DOUBLE_BYTE_KS5601 		= {0x30, 0x30, 0x31};
	/**
	 * BIG5 and GB2312 hold identical bytes, so a value read back matches both and cannot tell them
	 * apart.
	 */
	byte[] POS_PRINTER_RX_DOUBLE_BYTE_BIG5		 	= {0x30, 0x31, 0x30};
	byte[] POS_PRINTER_RX_DOUBLE_BYTE_GB2312		= {0x30, 0x31, 0x30};
	byte[] POS_PRINTER_RX_DOUBLE_BYTE_JIS			= {0x30, 0x31, 0x31};
	
	
	
	@Override
	public byte[] getPOS_PRINTER_RX_SINGLE_BYTE_PC437() {
		return POS_PRINTER_RX_SINGLE_BYTE_PC437;
	}
	
	@Override
	public byte[] getPOS_PRINTER_RX_DOUBLE_BYTE_KS5601() {
		return POS_PRINTER_RX_DOUBLE_BYTE_KS5601;
	}
	
	@Override
	public byte[] getPOS_PRINTER_RX_DOUBLE_BYTE_BIG5() {
		return POS_PRINTER_RX_DOUBLE_BYTE_BIG5;
	}
	
	@Override
	public byte[] getPOS_PRINTER_RX_DOUBLE_BYTE_GB2312() {
		return POS_PRINTER_RX_DOUBLE_BYTE_GB2312;
	}
	
	@Override
	public byte[] getPOS_PRINTER_RX_DOUBLE_BYTE_JIS() {
		return POS_PRINTER_RX_DOUBLE_BYTE_JIS;
	}
	
	@Override
	public byte[] 	getPosMSWDoubleByteFont() {
		return doublebytefont;
	}
	
	@Override
	public void 	setPosMSWDoubleByteFont (byte doublefont[]) {
		this.doublebytefont = doublefont;
	}
	
	byte doublebytefont[] = new byte[3];
	
	/**
	 * Block 0C starts at buffer 90. Bytes 0 to 2 (90 to 92) fill unicode and bytes 5 to 7 (95 to
	 * 97) fill doublebytefont; bytes 3 and 4 are skipped. Both arrays are written in place, so any
	 * array set through their setters must hold three bytes.
	 */
	@Override
	public void setPosInfoMSW0C() {
		for(int i = 0; i < 3; i++) {
			unicode[i] = POS_PRINTER_READ_DATA_0C[i];
		}
		setPosMswUnicode(unicode);
	
		
		for(int i = 0; i < 3; i++) {
			doublebytefont[i] = POS_PRINTER_READ_DATA_0C[i+5];
		}
		setPosMSWDoubleByteFont(doublebytefont);
	}

}
