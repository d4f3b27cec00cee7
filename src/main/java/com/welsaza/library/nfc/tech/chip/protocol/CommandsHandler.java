package com.welsaza.library.nfc.tech.chip.protocol;

/**
 * A command that builds its frame from the caller's data.
 */
public interface CommandsHandler {

	/**
	 * @return the frame for data, or null when data is rejected.
	 */
	byte[] getBuffer(byte[] data);
}
