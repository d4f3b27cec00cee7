/*
 * Builds raw frames for SIC43N1x tag commands; each enum entry returns its frame from caller data,
 * or null when the data fails checkDataBuffer, and carries a numeric ID.
 */
package com.welsaza.library.nfc.tech.chip.sic43N1x;

import android.util.Log;

import com.welsaza.library.nfc.tech.chip.protocol.CommandsHandler;
import com.welsaza.library.utils.Preconditions;

public enum Command implements CommandsHandler {

	//****************************************************** TAG COMMAND ***********************************************************
	READ_TAMPER(8000) {
		@Override public byte[] getBuffer(byte[] data) {
			byte[] buffer = null;
			if(checkDataBuffer(data,1,data.length)) {
				// Only the first data byte follows 0xB5, so {0x02, 0x09} yields {0xB5, 0x02}.
				buffer = new byte[] { (byte) 0xB5, data[0] };
			}
			return buffer;
		}
	};;
	
	private final int commandID;
	
	Command(int id) {
		this.commandID = id;
	}
	
	public int getID() {
		return this.commandID;
	}
	
	private static boolean checkDataBuffer(byte[] buffer, int minSize, int maxSize) {
		boolean check = false;
		try {
			Preconditions.checkNotNull(buffer);
			Preconditions.checkPositionIndexes(minSize, buffer.length, maxSize);
			check = true;
		}catch (Exception e) {
			// Failures are logged, not thrown; the caller sees false.
			Log.e("SICCommands$checkDataBuffer",e.getMessage());
		}
		return check;
	}
	
}
