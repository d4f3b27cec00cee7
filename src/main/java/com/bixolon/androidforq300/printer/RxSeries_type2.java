/*
 * Reads density, speed, cutting correction and paper save out of the raw switch replies and keeps
 * them as digit patterns the screens set. It then builds one buffer that writes every switch back.
 * setPosInfoMSW1 and setPosInfoMSW5 must run after the replies are stored in the inherited
 * POS_PRINTER_READ_DATA arrays. savePosMSWInfo_RX_TYPE2 edits those same arrays in place and keeps
 * the result for getSavePosMSWInfo_RX_TYPE2.
 */
package com.bixolon.androidforq300.printer;

import com.bixolon.androidforq300.utilities.Command;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * RX type-2 series (SRP-Q300/Q302). Density is memory switch 1 digits 0-2, speed digits 5-7;
 * cutting correction is switch 5 digit 3, paper save digits 4-5 (the same bits the NFC packet
 * carries in its bytes 0 and 4). Saving writes every switch back, one GS ( E fn 3 each, and the
 * power saving mode.
 */
public class RxSeries_type2 extends RxSeries {

	/**
	 * Index i of the save method's msw array is written as switch MSW_NUMBERS[i]; for example,
	 * index 7 goes out as switch 0x0B with POS_PRINTER_READ_DATA_0B. Switches 0x08 to 0x0A are not
	 * written.
	 */
	private static final byte[] MSW_NUMBERS = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x0B, 0x0C};

	byte[] POS_PRINTER_RX_TYPE2_SPEED_1 = {0x30, 0x31, 0x31};
	byte[] POS_PRINTER_RX_TYPE2_SPEED_2 = {0x30, 0x31, 0x30};
	byte[] POS_PRINTER_RX_TYPE2_SPEED_3 = {0x30, 0x30, 0x31};
	byte[] POS_PRINTER_RX_TYPE2_SPEED_4 = {0x30, 0x30, 0x30};

	byte[] POS_PRINTER_RX_TYPE2_DENSITY_1 = {0x30, 0x31, 0x31};
	byte[] POS_PRINTER_RX_TYPE2_DENSITY_2 = {0x30, 0x31, 0x30};
	byte[] POS_PRINTER_RX_TYPE2_DENSITY_3 = {0x30, 0x30, 0x31};
	byte[] POS_PRINTER_RX_TYPE2_DENSITY_4 = {0x30, 0x30, 0x30};

	byte[] POS_PRINTER_RX_TYPE2_PAPERSAVE_DISABLE = {0x30, 0x30};
	byte[] POS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL1 = {0x30, 0x31};
	byte[] POS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL2 = {0x31, 0x30};
	byte[] POS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL3 = {0x31, 0x31};

	byte[] POS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_DISABLE = {0x30};
	byte[] POS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_ENABLE = {0x31};

	/**
	 * Until a read or a setter runs, these refer to the constant arrays themselves, so the getters
	 * then return the constants and not copies.
	 */
	private byte[] speed = POS_PRINTER_RX_TYPE2_SPEED_4;
	private byte[] density = POS_PRINTER_RX_TYPE2_DENSITY_4;
	private byte[] paperSave = POS_PRINTER_RX_TYPE2_PAPERSAVE_DISABLE;
	private byte[] cuttingCorrection = POS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_DISABLE;
	private byte[] saveData;

	@Override
	public void setPosInfoMSW1() {
		// copyOfRange's end is exclusive: 0..3 takes digits 0-2, and 5..8 takes digits 5-7 of the
		// eight.
		density = Arrays.copyOfRange(POS_PRINTER_READ_DATA_1, 0, 3);
		speed = Arrays.copyOfRange(POS_PRINTER_READ_DATA_1, 5, 8);
	}

	@Override
	public void setPosInfoMSW5() {
		cuttingCorrection = Arrays.copyOfRange(POS_PRINTER_READ_DATA_5, 3, 4);
		paperSave = Arrays.copyOfRange(POS_PRINTER_READ_DATA_5, 4, 6);
	}

	@Override
	public void savePosMSWInfo_RX_TYPE2() {
		// The msw entries are the inherited read arrays themselves, so the copies below change the
		// stored switch data too, and a later setPosInfoMSW1 reads back the saved digits.
		byte[][] msw = {POS_PRINTER_READ_DATA_1, POS_PRINTER_READ_DATA_2, POS_PRINTER_READ_DATA_3,
				POS_PRINTER_READ_DATA_4, POS_PRINTER_READ_DATA_5, POS_PRINTER_READ_DATA_6,
				POS_PRINTER_READ_DATA_7, POS_PRINTER_READ_DATA_0B, POS_PRINTER_READ_DATA_0C};
		System.arraycopy(density, 0, msw[0], 0, 3);
		System.arraycopy(speed, 0, msw[0], 5, 3);
		System.arraycopy(getPosMSWCodepage(), 0, msw[1], 0, 6);
		// Switch 2 digit 6 keeps its read value; only digits 0-5 and 7 are replaced.
		System.arraycopy(getPosMSWDoubleOrSingle(), 0, msw[1], 7, 1);
		System.arraycopy(getPosMSWFont(), 0, msw[3], 4, 2);
		System.arraycopy(cuttingCorrection, 0, msw[4], 3, 1);
		System.arraycopy(paperSave, 0, msw[4], 4, 2);
		// Switch 0x0C takes three digits at 0-2 and three at 5-7, while digits 3-4 keep their read
		// values.
		System.arraycopy(getPosMSWUnicode(), 0, msw[8], 0, 3);
		System.arraycopy(getPosMSWDoubleByteFont(), 0, msw[8], 5, 3);

		// The power saving mode (with its entrance time when on), as the printer library sets it.
		byte[] power = getPosMSWPowerSavingTime()[0] == 1
				? ByteBuffer.allocate(8).put(com.bixolon.printer.utility.Command.ENABLE_POWER_SAVING_TIME)
						.put(getPosMSWEnterfaceTime()[0]).array()
				: com.bixolon.printer.utility.Command.DISABLE_POWER_SAVING_TIME;

		// Each switch: GS ( E 0A 00 03, the switch number, its 8 digits; the power saving mode;
		// then leave user mode.
		ByteBuffer save = ByteBuffer.allocate(msw.length * (getPosWriteCmd().length + 9)
				+ power.length + Command.PRINTER_WRITE_DATA_OUT.length);
		// Each switch takes the write command plus 9 bytes; with a six-byte command the nine
		// switches need 135 bytes. Each msw array must hold exactly eight digits for the buffer to
		// fill exactly.
		for (int i = 0; i < msw.length; i++) {
			save.put(getPosWriteCmd()).put(MSW_NUMBERS[i]).put(msw[i]);
		}
		save.put(power);
		// Written last, after every switch and the power saving mode.
		save.put(Command.PRINTER_WRITE_DATA_OUT);
		// array() is the whole backing array, and a new one replaces saveData on every save.
		saveData = save.array();
	}

	@Override
	public byte[] getSavePosMSWInfo_RX_TYPE2() {
		return saveData;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_SPEED_1() {
		return POS_PRINTER_RX_TYPE2_SPEED_1;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_SPEED_2() {
		return POS_PRINTER_RX_TYPE2_SPEED_2;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_SPEED_3() {
		return POS_PRINTER_RX_TYPE2_SPEED_3;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_SPEED_4() {
		return POS_PRINTER_RX_TYPE2_SPEED_4;
	}

	@Override
	public byte[] getPosMSWSpeed_RX_TYPE2() {
		return speed;
	}

	@Override
	public void setPosMSWSpeed_RX_TYPE2(byte[] speed) {
		// Setters keep the caller's array without a length check. The save copies three digits
		// from speed and density, two from paper save and one from cutting correction.
		this.speed = speed;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_DENSITY_1() {
		return POS_PRINTER_RX_TYPE2_DENSITY_1;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_DENSITY_2() {
		return POS_PRINTER_RX_TYPE2_DENSITY_2;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_DENSITY_3() {
		return POS_PRINTER_RX_TYPE2_DENSITY_3;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_DENSITY_4() {
		return POS_PRINTER_RX_TYPE2_DENSITY_4;
	}

	@Override
	public byte[] getPosMSWDensity_RX_TYPE2() {
		return density;
	}

	@Override
	public void setPosMSWDensity_RX_TYPE2(byte[] density) {
		this.density = density;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_PAPERSAVE_DISABLE() {
		return POS_PRINTER_RX_TYPE2_PAPERSAVE_DISABLE;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL1() {
		return POS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL1;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL2() {
		return POS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL2;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL3() {
		return POS_PRINTER_RX_TYPE2_PAPERSAVE_LEVEL3;
	}

	@Override
	public byte[] getPosMSWPaperSaveMode() {
		return paperSave;
	}

	@Override
	public void setPosMSWPaperSaveMode(byte[] paper) {
		this.paperSave = paper;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_DISABLE() {
		return POS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_DISABLE;
	}

	@Override
	public byte[] getPOS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_ENABLE() {
		return POS_PRINTER_RX_TYPE2_CUTTING_CORRECTION_ENABLE;
	}

	@Override
	public byte[] getPosMSWCuttingCorrection() {
		return cuttingCorrection;
	}

	@Override
	public void setPosMSWCuttingCorrection(byte[] cutting) {
		this.cuttingCorrection = cutting;
	}
}
