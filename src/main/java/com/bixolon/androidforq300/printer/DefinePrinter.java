package com.bixolon.androidforq300.printer;

import com.bixolon.androidforq300.handler.ServerHandler;

import java.io.UnsupportedEncodingException;

/**
 * Process-wide printer settings, created lazily by getInstance with no locking. Every string field
 * starts empty and the BT arrays start null until set.
 */
public class DefinePrinter {	
	
	protected final String TAG = "DefinePrinter";                     // tag
	static final int MODEL_SRP_Q300 = 81300;
	static final int MODEL_SRP_Q302 = 81302;
	
	private int BitmapMode ;	
	private int MAXWIDTH ;
	/**
	 * Stays -1 until setCodePage is called.
	 */
	private int mCodePage = -1 ;
	
	protected final String SRP_Q300 = "SRP-Q300";
	protected final String SRP_Q302 = "SRP-Q302";

	protected final String SRP_Q300H = "SRP-Q300H";
	protected final String SRP_Q302H = "SRP-Q302H";
	
	private String mPrinterModelType = ""; // EP, RP, POS ...
	private String mPrinterModel = ""; // SRP-Q300...
	private String mPrinterModelSeries = ""; // RX_TYPE1, RX_TYPE2...
	private String mPrinterCodepage = "";
	private String mPrinterManufacturer = "";	
	private String mStrPrinterInterfaceType = "";  // Bluetooth,Wifi..
	private String mPrinterMacAddress = ""; 
	private int mPrinterInterfaceType ; // 0x00-Bluetooth, 0x01-Wi-Fi, 0x10-0x70 NFC combinations
	
	
	private boolean mIsHubType = false;
	
	private int MODE_ESC_8DOT = 8;
    private int MODE_ESC_24DOT = 24;
    
    /************************************************************
	 * for BT
	 ***********************************************************/
    
    /*Connection Data Field*/
    public byte[] BT_PIN_CODE;
    public byte[] BT_PRINTER_NAME;
    public byte[] BT_ENCRYPTION_DISABLE = {(byte)0x30};
    public byte[] BT_ENCRYPTION_ENABLE = {(byte)0x31};
    public byte[] BT_CONNECTION_MODE_1 = {(byte)0x31};
    public byte[] BT_CONNECTION_MODE_2 = {(byte)0x32};
    public byte[] BT_CONNECTION_MODE_3 = {(byte)0x33};
    
    private byte[] mPrinterBTEncrpytion;
    private byte[] mPrinterBTConnectionMode;
    /************************************************************
	 * for Singleton
	 ***********************************************************/
	private static DefinePrinter mDefinePrinter;

	/**
	 * Returns the same instance on every call after the first.
	 */
	public static DefinePrinter getInstance() {
		if (mDefinePrinter == null)
			mDefinePrinter = new DefinePrinter();
		return mDefinePrinter;
	}

    /**
	 * Returns a value of printer HUB type.
	 * 
	 * @return If printer is HUB type, return true. else false
	 */
	public boolean getIsHubType() {
		return this.mIsHubType;
	}
	
	public void setIsHubType(boolean bHub) {
		this.mIsHubType = bHub;
	}
   
	/**
	 * Returns a Printer model type data like RP, EP, POS.
	 * 
	 * @return The printer model type
	 */
	public String getPrinterModelType() {
		return mPrinterModelType;
	}
	/**
	 * Set Printer model type 
	 */
	public void setPrinterModelType(String data) {
		this.mPrinterModelType = data;
	}
	/**
	 *  Returns a Printer model like SRP-Q300.
	 * @return Printer model
	 */
	public String getPrinterModel() {
		return mPrinterModel;
	}
	
	
	/**
	 * Set Printer model series RX-type1 / RX-type2 
	 */
	public void setPrinterModelSeries(String data) {
		this.mPrinterModelSeries = data;
	}
	
	/**
	 * Returns a Printer model series 
	 * @return Printer series like RX_TYPE2
	 */
	public String getPrinterModelSeries() {
		return mPrinterModelSeries;
	}

	/*********************************************************************************************
	 * Codepage
	 *********************************************************************************************/	
	public void setCodePage(int codePage) {
		this.mCodePage = codePage;
	}
	
	public int getCodePage() { // CodeTable-Index
		return mCodePage;
	}
	
	public String getPrinterCodePage() {
		return mPrinterCodepage;
	}
	
	/**
	 * Set printer codepage.
	 * 
	 * If printer codepage starts with '_', that character is removed.
	 * 
	 */
	public void setPrinterCodepage(String codepage) {
		// Null input throws. An empty string stores "". Only one leading '_' is removed, so "__x"
		// becomes "_x".
		if (codepage.length() != 0) {
			if (codepage.getBytes()[0] == '_')
				this.mPrinterCodepage = codepage.substring(1, codepage.length());
			else
				this.mPrinterCodepage = codepage;
		} else {
			this.mPrinterCodepage = "";
		}
	}
	
	/**
	 * Returns a Printer manufacturer
	 * @return Printer manufacturer
	 */
	public String getPrinterManufacturer() {
		return mPrinterManufacturer;
	}
	
	/**
	* 	Set Printer Manufacturer
	*/
	public void setPrinterManufacturer(String data) {
		this.mPrinterManufacturer = data;
	}
	
	/*********************************************************************************************
	 * BitmapMode
	 *********************************************************************************************/
	public int getBitmapMode(){
		return this.BitmapMode;
	}
	public void setBitmapMode(int mode){
		this.BitmapMode = mode;
	}
	
	public int getMaxWidth() {
		return MAXWIDTH;
	}
	
	public void setMaxWidth(String mPrinterModel) {
		// The argument is ignored; the width is 512 for every model.
		MAXWIDTH = 512;
	}
	
	/*********************************************************************************************
	 * 	 * Set Printer from Model
	 *  mPrinterModel, mPrinterModelType, mPrinterModelSeries
	 *  and the printer object of ServerHandler
	 *********************************************************************************************/
	public void setPrinterModel(String modelName) {
		// Matching is by substring, and the first branch that matches wins. SRP-Q300 is contained
		// in SRP-Q300H (and SRP-Q302 in SRP-Q302H), so the plain names leave out their H models.
		if(modelName.indexOf(SRP_Q300) >=0 && modelName.indexOf(SRP_Q300H) < 0)
		{
			mPrinterModel =  SRP_Q300;
			mPrinterModelType = "POS";	
			// Every recognised model maps to the series "RX_TYPE2".
			mPrinterModelSeries = SERIES_RX.concat("_TYPE2");
			
			this.setPrinterModelType(mPrinterModelType);
			this.setPrinterModelSeries(mPrinterModelSeries);

			// Each matched model gets a fresh RxSeries_type2 installed in ServerHandler, replacing
			// any previous printer object.
			ServerHandler.getInstence().setPrinterObject(new RxSeries_type2());
		}
		else if(modelName.indexOf(SRP_Q302) >= 0 && modelName.indexOf(SRP_Q302H) < 0)		
		{
			mPrinterModel =  SRP_Q302;
			mPrinterModelType = "POS";	
			mPrinterModelSeries = SERIES_RX.concat("_TYPE2");
			this.setPrinterModelType(mPrinterModelType);
			this.setPrinterModelSeries(mPrinterModelSeries);

			ServerHandler.getInstence().setPrinterObject(new RxSeries_type2());
		}
		else if(modelName.indexOf(SRP_Q300H) >=0)
		{
			mPrinterModel =  SRP_Q300H;
			mPrinterModelType = "POS";	
			mPrinterModelSeries = SERIES_RX.concat("_TYPE2");
			
			this.setPrinterModelType(mPrinterModelType);
			this.setPrinterModelSeries(mPrinterModelSeries);

			ServerHandler.getInstence().setPrinterObject(new RxSeries_type2());
		}
		else if(modelName.indexOf(SRP_Q302H) >= 0)		
		{
			mPrinterModel =  SRP_Q302H;
			mPrinterModelType = "POS";	
			mPrinterModelSeries = SERIES_RX.concat("_TYPE2");
			this.setPrinterModelType(mPrinterModelType);
			this.setPrinterModelSeries(mPrinterModelSeries);

			ServerHandler.getInstence().setPrinterObject(new RxSeries_type2());
		}		
		else
		{
			// An unknown name clears the three strings but leaves the printer object in
			// ServerHandler as it was.
			mPrinterModel = "";
			mPrinterModelType = "";	
			mPrinterModelSeries = "";
			this.setPrinterModelType(mPrinterModelType);
			this.setPrinterModelSeries(mPrinterModelSeries);
		}

		
	}
	/*********************************************************************************************
	 * Series Names Defined
	 *********************************************************************************************/
	static final String SERIES_RX = "RX" ;

	
	/***********************
	 * 
	 * InterfaceType
	 * Returns a InterfaceType int value
	 * 0 -> Bluetooth
	 * 1 -> Wi-Fi
	 ***********************/
	public int getInterfaceType(){
		// Besides 0 and 1, this also returns the NFC values 0x10, 0x30, 0x50 and 0x70 stored by
		// setInterfaceType.
		return this.mPrinterInterfaceType;
	}
	/***********************
	 * 
	 * InterfaceType
	 * Returns a InterfaceType string name
	 * 0 -> Bluetooth
	 * 1 -> Wi-Fi
	 ***********************/
	public String getInterfaceTypetoString(){
		return this.mStrPrinterInterfaceType;
	}
	
	/* Save Printer interface type (Set) */
	public void setInterfaceType(int interfaceType) {
		this.mPrinterInterfaceType = interfaceType;
		
		// Values from 0x10 up are matched after subtracting 0x10. 0x10 is NFC Only, and 0x30 gives
		// 0x20 (NFC - B/T); likewise 0x50 is NFC - WLAN and 0x70 is NFC - B/T - WLAN. Any other
		// value is still stored as the number but keeps the previous name string.
		if ( mPrinterInterfaceType == 0x00 )  this.mStrPrinterInterfaceType = "Bluetooth" ;
		else if ( this.mPrinterInterfaceType == 0x01 )  this.mStrPrinterInterfaceType = "Wi-Fi" ;	
		else if ( this.mPrinterInterfaceType-0x10  == 0x00 )  this.mStrPrinterInterfaceType = "NFC Only" ;
		else if ( this.mPrinterInterfaceType-0x10  == 0x20 )  this.mStrPrinterInterfaceType = "NFC - B/T" ;
		else if ( this.mPrinterInterfaceType-0x10  == 0x40 )  this.mStrPrinterInterfaceType = "NFC - WLAN" ;
		else if ( this.mPrinterInterfaceType-0x10  == 0x60 )  this.mStrPrinterInterfaceType = "NFC - B/T - WLAN" ;
	}
	
	
	/***********************
	 * 
	 * InterfaceType Bluetooth of Mac Address
	 * Get BT Mac Address
	 ***********************/
	public String getBTMacAddress() {
		return mPrinterMacAddress;
	}
	/***********************
	 * 
	 * InterfaceType Bluetooth of Mac Address
	 * Set BT Mac Address
	 ***********************/
	public void setBTMacAddress(String MacAddress) {
		this.mPrinterMacAddress = MacAddress;
	}
	
	
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getBTEncrpytion() {
		return this.mPrinterBTEncrpytion;
	}
	public void setBTEncrpytion(byte[] data) {
		this.mPrinterBTEncrpytion = data;
	}
	
	public byte[] getBTConnectionMode() {
		return this.mPrinterBTConnectionMode;
	}
	public void setBTConnectionMode(byte[] data) {
		this.mPrinterBTConnectionMode = data;
	}
		
	
	
	
	
	
	
	
	//*****************************************************************
	// for BT_NAME
	//*****************************************************************
	public byte[] getBTPrinterName() {
		return this.BT_PRINTER_NAME;
	}
	
	public void setBTPrinterName(byte[] data) {
		this.BT_PRINTER_NAME = data;
	}
	
	public String getStrBTPrinterName() {
		String strBTName = null;
		
		try {
			// Bytes are read as US-ASCII, and BT_PRINTER_NAME must be set first. Null is returned
			// only if the charset lookup fails, which the Java platform does not do for US-ASCII.
			strBTName = new String(BT_PRINTER_NAME, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		return strBTName;
	}
	
	
	//*****************************************************************
	// for BT_PINCode
	//*****************************************************************
	public byte[] getBTPincode() {
		// The returned array is shared, so changes made through it show up in getStrBTPincode.
		return this.BT_PIN_CODE;
	}
	
	public void setBTPincode(byte[] data) {
		this.BT_PIN_CODE = data;
	}
	
	
	public String getStrBTPincode() {
		String strBTPin = null;
		
		try {
			// Bytes are read as US-ASCII, and BT_PIN_CODE must be set before this is called.
			strBTPin = new String(BT_PIN_CODE, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		return strBTPin;
	}
}
