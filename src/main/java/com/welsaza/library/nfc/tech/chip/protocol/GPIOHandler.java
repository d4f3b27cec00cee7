/*
 * Declares GPIO register access for a bridge chip: whole-byte getters and setters for direction,
 * mode and output, a per-bit setter for each, plus syncGPIO and configGPIO.
 */
package com.welsaza.library.nfc.tech.chip.protocol;

/**
 * GPIO registers of a bridge chip; location is a bit mask, value 1 sets and 0 clears.
 */
public interface GPIOHandler {

	void syncGPIO();

	byte configGPIO(int address, int location, int value);

	byte getGPIODirection();

	void setGPIODirection(byte direction);

	void setBitGPIODirection(int location, int value);

	byte getGPIOMode();

	void setGPIOMode(byte mode);

	void setBitGPIOMode(int location, int value);

	byte getGPIOOut();

	void setGPIOOut(byte out);

	void setBitGPIOOut(int location, int value);
}
