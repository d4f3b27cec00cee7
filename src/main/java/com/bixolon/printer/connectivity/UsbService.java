package com.bixolon.printer.connectivity;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.printer.BixolonPrinter;

/**
 * USB transport for ConnectivityService. A worker thread finds, opens and claims a printer
 * interface, then a connected thread takes over the open connection for reads and writes.
 */
public final class UsbService extends ConnectivityService {
    private static final String TAG = "UsbService";
    
    private static int printerInterfaceClass = UsbConstants.USB_CLASS_PRINTER;
    private static int printerInterfaceSubclass = 1;
    private static int printerInterfaceProtocol = 2;

    UsbService(Handler handler) {
        super(handler);
    }

    final synchronized void connected(UsbDevice device, UsbDeviceConnection connection, UsbInterface iface) {
		if (D) {
            Log.d(TAG, "connected");
        }
		
		// run() in the connect thread clears mConnectThread before calling here. Otherwise this
		// cancel() would release and close the connection being handed over.
		if (mConnectThread != null) {
            mConnectThread.cancel(); 
            mConnectThread = null;
        }

        // Only one connected thread may hold a device. Its cancel() releases the old interface and
        // closes the old connection.
        if (mConnectedThread != null) { 
        	mConnectedThread.cancel(); 
        	mConnectedThread = null; 
        }
                
        // The constructor throws IllegalArgumentException if the interface lacks a bulk IN or bulk
        // OUT endpoint. The exception leaves this method before the handler message and the state
        // change.
        mConnectedThread = new UsbConnectedThread(this, connection, iface);
        mConnectedThread.start();
        
        // Send the name of the connected device to the handler
        Message msg = mHandler.obtainMessage(BixolonPrinter.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getDeviceName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        
        setState(BixolonPrinter.STATE_CONNECTED);
    }
    
    /**
     * Start the ConnectThread to initiate a connection to a USB device.
     * 
     * @param usbManager The USB manager used to open the device
     * @param usbDevice The USB device to connect, or null to search all attached devices
     * @param serial The serial number the device must have, or null to accept any
     */
    final synchronized void connect(UsbManager usbManager, UsbDevice usbDevice, String serial) {
        if (D) Log.d(TAG, "connect");
        
        // Cancel any thread attempting to make a connection
        if (mConnectThread != null) { 
        	mConnectThread.cancel(); 
        	mConnectThread = null; 
        }
        
        // Cancel any thread currently running a connection
 	    if (mConnectedThread != null) { 
        	mConnectedThread.cancel(); 
        	mConnectedThread = null; 
	    }
        
        // Start the thread to connect with the given device
	    mConnectThread = new UsbConnectThread(this, usbManager, usbDevice, serial);
	    mConnectThread.start();
 	    // This method and connected() lock the same monitor, so the new thread cannot reach
 	    // connected() until this returns. State 1 is therefore always set before state 2.
 	    setState(BixolonPrinter.STATE_CONNECTING);
    }
	
	/**
	 * Returns null while no connected thread exists. Otherwise it returns the serial read when the
	 * connection was opened.
	 */
	final synchronized String getSerial() {
		String serial = null;

        if (mConnectedThread != null) {
            serial = ((UsbConnectedThread) mConnectedThread).getSerial();
        }
        
        return serial;
	}
}
