/*
 * Holds one network's SSID, mode, auth, crypto and BSSID bytes; getSSID turns the first ssidLength
 * bytes of the 32-byte buffer into a String.
 */
package com.bixolon.androidforq300;

public class BSSInfo {
	public int ssidLength = 0;
	public byte[] ssidValue = new byte[32];
	public byte networkMode;
	public byte auth;
	public byte crypto;
	public byte[] bssID = new byte[6];
	
	public String getSSID()
	{
		byte[] temp = new byte[ssidLength];
		System.arraycopy(ssidValue, 0, temp, 0, ssidLength);
		
		return new String(temp);
	}
	
	public byte authMode()
	{
		return auth;
	}
	
	public byte networkMode()
	{
		return networkMode;
	}
}
