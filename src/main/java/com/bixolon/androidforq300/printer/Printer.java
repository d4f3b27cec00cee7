/*
 * Holds a printer's memory switch choices and its NV key-code reply, which the settings and NV
 * screens read and change. The pattern arrays are the values the screens offer, and the subclasses
 * copy them into the switch data they write back. For example, RxSeries_type2 copies
 * getPosMSWCodepage() into switch 2 digits 0-5 and getPosMSWFont() into switch 4 digits 4-5. The
 * abstract accessors are what every series must supply, while the concrete defaults let a screen
 * ask any series for any setting without knowing its class.
 */
package com.bixolon.androidforq300.printer;

import java.nio.ByteBuffer;

/**
 * Base of the printer objects the screens work on (PosPrinter, RxSeries, RxSeries_type2). Memory
 * switch values are ASCII '0'/'1' digits, one byte per switch bit, as the printer reports them.
 * Members only some series have return null or do nothing here.
 */
public abstract class Printer {

	/* Code page: memory switch 2, digits 0-5 (the code page bits 7-2 of the NFC packet's byte 1) */
	public byte[] CODE_PAGE_PC437 = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
	/**
	 * Every pattern is a public, non-final instance field, so each Printer object has its own
	 * arrays, and writing into one changes that object's pattern from then on.
	 */
	public byte[] CODE_PAGE_KATAKANA = {0x30, 0x30, 0x30, 0x30, 0x31, 0x30};
	public byte[] CODE_PAGE_PC850 = {0x30, 0x30, 0x30, 0x31, 0x30, 0x30};
	public byte[] CODE_PAGE_PC860 = {0x30, 0x30, 0x30, 0x31, 0x31, 0x30};
	public byte[] CODE_PAGE_PC863 = {0x30, 0x30, 0x31, 0x30, 0x30, 0x30};
	public byte[] CODE_PAGE_WPC1250 = {0x30, 0x30, 0x31, 0x30, 0x30, 0x31};
	public byte[] CODE_PAGE_PC865 = {0x30, 0x30, 0x31, 0x30, 0x31, 0x30};
	public byte[] CODE_PAGE_WPC1252 = {0x30, 0x30, 0x31, 0x31, 0x30, 0x30};
	public byte[] CODE_PAGE_PC866 = {0x30, 0x30, 0x31, 0x31, 0x31, 0x30};
	public byte[] CODE_PAGE_TCVN3_1 = {0x30, 0x30, 0x31, 0x31, 0x31, 0x31};
	public byte[] CODE_PAGE_PC852 = {0x30, 0x31, 0x30, 0x30, 0x30, 0x30};
	public byte[] CODE_PAGE_TCVN3_2 = {0x30, 0x31, 0x30, 0x30, 0x30, 0x31};
	public byte[] CODE_PAGE_PC858 = {0x30, 0x31, 0x30, 0x30, 0x31, 0x30};
	public byte[] CODE_PAGE_PC862 = {0x30, 0x31, 0x30, 0x31, 0x30, 0x30};
	public byte[] CODE_PAGE_PC864 = {0x30, 0x31, 0x30, 0x31, 0x31, 0x30};
	public byte[] CODE_PAGE_THAI42 = {0x30, 0x31, 0x31, 0x30, 0x30, 0x30};
	public byte[] CODE_PAGE_WPC1253 = {0x30, 0x31, 0x31, 0x30, 0x31, 0x30};
	public byte[] CODE_PAGE_WPC1254 = {0x30, 0x31, 0x31, 0x31, 0x30, 0x30};
	public byte[] CODE_PAGE_WPC1257 = {0x30, 0x31, 0x31, 0x31, 0x31, 0x30};
	public byte[] CODE_PAGE_FARSI = {0x31, 0x30, 0x30, 0x30, 0x30, 0x30};
	public byte[] CODE_PAGE_WPC1251 = {0x31, 0x30, 0x30, 0x30, 0x31, 0x30};
	public byte[] CODE_PAGE_PC737 = {0x31, 0x30, 0x30, 0x31, 0x30, 0x30};
	public byte[] CODE_PAGE_PC775 = {0x31, 0x30, 0x30, 0x31, 0x31, 0x30};
	public byte[] CODE_PAGE_THAI14 = {0x31, 0x30, 0x31, 0x30, 0x30, 0x30};
	public byte[] CODE_PAGE_WPC1255 = {0x31, 0x30, 0x31, 0x31, 0x30, 0x30};
	public byte[] CODE_PAGE_THAI11 = {0x31, 0x30, 0x31, 0x31, 0x31, 0x30};
	public byte[] CODE_PAGE_THAI18 = {0x31, 0x31, 0x30, 0x30, 0x30, 0x30};
	public byte[] CODE_PAGE_PC855 = {0x31, 0x31, 0x30, 0x30, 0x31, 0x30};
	public byte[] CODE_PAGE_PC857 = {0x31, 0x31, 0x30, 0x31, 0x30, 0x30};
	public byte[] CODE_PAGE_PC928 = {0x31, 0x31, 0x30, 0x31, 0x31, 0x30};
	public byte[] CODE_PAGE_THAI16 = {0x31, 0x31, 0x31, 0x30, 0x30, 0x30};
	public byte[] CODE_PAGE_WPC1256 = {0x31, 0x31, 0x31, 0x30, 0x31, 0x30};
	public byte[] CODE_PAGE_WPC1258 = {0x31, 0x31, 0x31, 0x31, 0x30, 0x30};
	public byte[] CODE_PAGE_KHMER = {0x31, 0x31, 0x31, 0x31, 0x31, 0x30};

	/* Font: memory switch 4, digits 4-5 */
	public byte[] SELECT_FONT_A = {0x30, 0x30};
	/**
	 * Two digits each, the number of digits RxSeries_type2 copies from getPosMSWFont() when it
	 * saves.
	 */
	public byte[] SELECT_FONT_B = {0x30, 0x31};
	public byte[] SELECT_FONT_C = {0x31, 0x30};

	/** Acknowledges the NV image key-code list. */
	public byte[] NV_REFRESH_END = {0x06};

	/**
	 * Stays null until setNvmeMoryAddress runs; it is kept as given, without a copy, and replaced
	 * whole by each later reply.
	 */
	private byte[] nvMemoryAddress;

	public abstract byte[] getPosReadCmd();
	/**
	 * RxSeries_type2 puts getPosWriteCmd() before each switch number and its eight digits, so one
	 * switch write takes getPosWriteCmd().length + 9 bytes.
	 */
	public abstract byte[] getPosWriteCmd();
	public abstract byte[] getGetstatusDataPos();
	public abstract void setGetstatusData(byte[] arr);
	public abstract ByteBuffer getbuffer();
	public abstract void setPosAllMSW();
	/**
	 * Takes one of the six-digit CODE_PAGE_ arrays above. RxSeries_type2 copies exactly six digits
	 * from getPosMSWCodepage(), so a shorter array makes that copy throw, and any extra digits are
	 * not saved.
	 */
	public abstract void setPosMSWCodepage(byte[] codepage);
	public abstract byte[] getPosMSWCodepage();
	public abstract byte[] getPOS_PRINTER_SINGLE_BYTE_FONT();
	public abstract byte[] getPOS_PRINTER_DOUBLE_BYTE_FONT();
	public abstract byte[] getPosMSWDoubleOrSingle();
	/**
	 * One digit, which RxSeries_type2 writes to switch 2 digit 7, next to the six code-page
	 * digits.
	 */
	public abstract void setPosMSWDoubleOrSingle(byte[] dblsingle);
	public abstract byte[] getSELECT_FONT_A();
	public abstract byte[] getSELECT_FONT_B();
	public abstract byte[] getSELECT_FONT_C();
	public abstract byte[] getPosMSWFont();
	public abstract void setPosMSWFont(byte[] font);
	public abstract byte[] getPOS_PRINTER_POWER_SAVING_ON();
	public abstract byte[] getPOS_PRINTER_POWER_SAVING_OFF();
	/**
	 * RxSeries_type2 reads getPosMSWPowerSavingTime()[0] equal to the byte value 1, not the digit
	 * '1', as power saving on. It then appends getPosMSWEnterfaceTime()[0] as the single time
	 * byte.
	 */
	public abstract byte[] getPosMSWPowerSavingTime();
	public abstract void setPosMSWPowerSavingTime(byte[] arr);
	public abstract byte[] getPosMSWEnterfaceTime();
	public abstract void setPosMSWEnterfaceTime(byte[] arr);
	public abstract void setPosDoublebytefont(byte[] arr);
	public abstract byte[] getPosDoublebytefont();

	/* Unicode and double-byte font (RX series) */
	public byte[] getPosMSWUnicode() { return null; }
	/**
	 * savePosMSWInfo_RX_TYPE2 copies three digits from getPosMSWUnicode() and three from
	 * getPosMSWDoubleByteFont(). A class that saves that way must therefore override both to
	 * return arrays of at least three bytes; with these null defaults the copy throws.
	 */
	public void setPosMswUnicode(byte[] unicode) { }
	public byte[] getPOS_PRINTER_RX_TYPE2_UNICODE_CODEPAGE() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_UNICODE_UTF_8() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_UNICODE_UTF_16() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_UNICODE_UTF_32() { return null; }
	public byte[] getPOS_PRINTER_RX_SINGLE_BYTE_PC437() { return null; }
	public byte[] getPOS_PRINTER_RX_DOUBLE_BYTE_KS5601() { return null; }
	public byte[] getPOS_PRINTER_RX_DOUBLE_BYTE_BIG5() { return null; }
	public byte[] getPOS_PRINTER_RX_DOUBLE_BYTE_GB2312() { return null; }
	public byte[] getPOS_PRINTER_RX_DOUBLE_BYTE_JIS() { return null; }
	public byte[] getPosMSWDoubleByteFont() { return null; }
	/**
	 * Setters with an empty body drop the value, so on a series without an override the screen's
	 * choice is not kept and the matching getter still returns null.
	 */
	public void setPosMSWDoubleByteFont(byte[] doublefont) { }

	/* Saving the memory switches, per RX series */
	public void savePosMSWInfo_RX_TYPE1() { }
	/**
	 * Save methods and their getters come in pairs per RX type. RxSeries_type2's getter returns
	 * null until its save method has run, so the save call has to come first.
	 */
	public byte[] getSavePosMSWInfo_RX_TYPE1() { return null; }
	public void savePosMSWInfo_RX_TYPE2() { }
	public byte[] getSavePosMSWInfo_RX_TYPE2() { return null; }
	public void savePosMSWInfo_RX_TYPE3() { }
	public byte[] getSavePosMSWInfo_RX_TYPE3() { return null; }
	public void savePosMSWInfo_RX_TYPE4() { }
	public byte[] getSavePosMSWInfo_RX_TYPE4() { return null; }

	/* RX type 2 */
	public byte[] getPOS_PRINTER_RX_TYPE2_SPEED_1() { return null; }
	/**
	 * RxSeries_type2 itself overrides only the speed, density, paper save and cutting correction
	 * members of this group.
	 */
	public byte[] getPOS_PRINTER_RX_TYPE2_SPEED_2() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_SPEED_3() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_SPEED_4() { return null; }
	public byte[] getPosMSWSpeed_RX_TYPE2() { return null; }
	public void setPosMSWSpeed_RX_TYPE2(byte[] speed) { }
	public byte[] getPOS_PRINTER_RX_TYPE2_DENSITY_1() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_DENSITY_2() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_DENSITY_3() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_DENSITY_4() { return null; }
	public byte[] getPosMSWDensity_RX_TYPE2() { return null; }
	public void setPosMSWDensity_RX_TYPE2(byte[] density) { }
	public byte[] getPOS_PRINTER_RX_TYPE2_PAPERSAVE_DISABLE() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL1() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL2() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL3() { return null; }
	public byte[] getPosMSWPaperSaveMode() { return null; }
	public void setPosMSWPaperSaveMode(byte[] paper) { }
	public byte[] getPOS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_DISABLE() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_ENABLE() { return null; }
	public byte[] getPosMSWCuttingCorrection() { return null; }
	public void setPosMSWCuttingCorrection(byte[] cutting) { }
	public byte[] getPOS_PRINTER_RX_TYPE2_Enable_MSW() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_Enable_DIP() { return null; }
	public byte[] getPosMswOrDip_RX_TYPE2() { return null; }
	public void setPosMswOrDip_RX_TYPE2(byte[] mswOrDip) { }
	public byte[] getPOS_PRINTER_RX_TYPE2_BLACK_MARK_CUT_POSITION_NORMAL() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_BLACK_MARK_CUT_POSITION_BM() { return null; }
	public void setPosMSWBlackMarkCutPosition(byte[] position) { }
	public byte[] getPOS_PRINTER_RX_TYPE2_BACK_FEEDING_MODE_DISABLE() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_BACK_FEEDING_MODE_ENABLE() { return null; }
	public void setPosMSWBackFeedingMode(byte[] mode) { }
	public byte[] getPOS_PRINTER_RX_TYPE2_AUTOMATIC_FEED_IN_IDLE_MODE_DISABLE() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_AUTOMATIC_FEED_IN_IDLE_MODE_ENABLE() { return null; }
	public void setPosMSWAutomaticFeedinIdleMode(byte[] mode) { }
	public byte[] getPOS_PRINTER_RX_TYPE2_90_DEGREE_ROTATION_MODE_DISABLE() { return null; }
	public byte[] getPOS_PRINTER_RX_TYPE2_90_DEGREE_ROTATION_MODE_ENABLE() { return null; }
	public void setPosMSW90DegreeRotationMode(byte[] mode) { }

	/* Mobile printers */
	public void setMobileMSWFont(byte[] font) { }
	public byte[] getMOBILE_PRINTER_BT_MODE_CLASSIC() { return null; }
	public byte[] getMOBILE_PRINTER_BT_MODE_BLE() { return null; }
	public void setMobileMSWBTMode(byte[] mode) { }
	public byte[] getMOBILE_PRINTER_BEEP_PAPER() { return null; }
	public byte[] getMOBILE_PRINTER_BEEP_PAPER_NO() { return null; }
	public void setMobileMSWBeepPaper(byte[] beep) { }
	public byte[] getMOBILE_PRINTER_BEEP_BATTERY() { return null; }
	public byte[] getMOBILE_PRINTER_BEEP_BATTERY_NO() { return null; }
	public void setMobileMSWBeepBattery(byte[] beep) { }
	public byte[] getMobileMSWPowerofftime() { return null; }
	public void setMobileMSWPowerofftime(byte[] time) { }
	public byte[] getMobileMSWPowersavingtime() { return null; }
	public void setMobileMSWPowersavingtime(byte[] time) { }

	/* NV images: the key-code list the printer reported */
	public void setNvmeMoryAddress(byte[] address) {
		// Called with the printer's reply. NvImageToolActivity.getUsedNvAddress then reads key
		// codes two bytes at a time from index 3 until it reaches a 0 byte.
		this.nvMemoryAddress = address;
	}

	public byte[] getNvmeMoryAddress() {
		// Returns the stored array itself, so a caller that edits it changes the stored reply.
		return nvMemoryAddress;
	}
}
