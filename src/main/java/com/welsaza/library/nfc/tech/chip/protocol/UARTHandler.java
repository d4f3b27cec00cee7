/*
 * Declares UART setup for a bridge chip: initUART plus a getter and setter for baud rate, stop
 * bits, parity and mode.
 */
package com.welsaza.library.nfc.tech.chip.protocol;

/**
 * UART settings of a bridge chip.
 */
public interface UARTHandler {

	void initUART();

	int getUARTBaudRate();

	void setUARTBaudRate(int baudRate);

	byte getUARTStopBits();

	void setUARTStopBits(byte stopBits);

	byte getUARTParity();

	void setUARTParity(byte parity);

	byte getUARTMode();

	void setUARTMode(byte mode);
}
