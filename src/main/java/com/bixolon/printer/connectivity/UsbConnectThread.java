/*
 * Runs one USB connection attempt on its own thread. It tries either the given device or each
 * attached device in turn, stopping at the first one that succeeds. For each device it picks the
 * interface with printer class, subclass 1 and protocol 2, opens the device, checks its serial
 * when one was requested, and claims the interface. setUsbInterface both tears down and refills
 * the usbDevice, connection and usbInterface fields under the object's lock, and cancel reuses it
 * with nulls. When run ends with all three fields set, the thread hands them to service.connected;
 * otherwise it calls service.connectionFailed.
 */
package com.bixolon.printer.connectivity;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

class UsbConnectThread extends ConnectivityService.ConnectThread {
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    /**
     * Serial number the opened device must report; null accepts any device.
     */
    private String serial;
    
    private UsbService service;
    
	UsbConnectThread(UsbService service, UsbManager usbManager, UsbDevice usbdevice, String serial) {
        super(service);
        
        this.service = service;
        
        this.usbManager = usbManager;
        this.usbDevice = usbdevice;
        
        this.serial = serial;
    }
	
	/**
     * Return the printer interface of the given device, or null if it has none.
     *
     * @param usbDevice the device to search
     */
    static UsbInterface findUsbInterface(UsbDevice usbDevice) {
    	if (UsbService.D) Log.d("UsbService", "findUsbInterface " + usbDevice);

    	UsbInterface usbInterface = null;

    	int interfaceCount = usbDevice.getInterfaceCount();
    	for (int interfaceIndex = 0; interfaceIndex < interfaceCount; interfaceIndex++) {
    		usbInterface = usbDevice.getInterface(interfaceIndex);
    		if (UsbService.D) Log.d("UsbService", "[" + interfaceIndex + "] " + "UsbInterface: " + usbInterface.toString());

    		// Matching needs exact values, so the first interface meeting all three wins. A null
    		// result makes setUsbInterface return false, and run moves on to the next device.
    		if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER
    				&& usbInterface.getInterfaceSubclass() == 1
    				&& usbInterface.getInterfaceProtocol() == 2)
    		{
    			return usbInterface;
    		}
    	}

    	return null;
    }

    /**
     * Always drops the current connection first, then opens and claims the given pair. It returns
     * true only when the device opened, its serial matched (if serial is set) and the claim
     * succeeded; the three fields are then set together. With a null argument it only tears down
     * and returns false.
     */
    private synchronized boolean setUsbInterface(UsbDevice usbDevice, UsbInterface usbInterface) {
        boolean success = true;
        if (UsbService.D) Log.d("UsbService", "setUsbInterface( " + usbDevice + ", " + usbInterface + ")");

        // The interface is released before the connection closes. usbDevice is cleared only here,
        // so a failed first attempt leaves the constructor's device in the field.
        if (connection != null) {
        	if (this.usbInterface != null) {
                connection.releaseInterface(this.usbInterface);
                
                this.usbInterface = null;
        	}
        	
            connection.close();
            
            this.usbDevice = null;
            this.connection = null;
        }

        if (usbDevice != null && usbInterface != null) {
        	UsbDeviceConnection connection = usbManager.openDevice(usbDevice);

        	// getSerial is compared only when a serial was requested; a mismatch takes the else
        	// branch, which closes the connection it just opened.
        	if (connection != null && (serial == null || serial.equals(connection.getSerial()))) {

        		if (UsbService.D) Log.d("UsbService", "open succeeded");

        		// Passing true lets the claim detach a kernel driver holding the interface; if the
        		// claim still fails, the connection is closed so no handle stays open.
        		if (connection.claimInterface(usbInterface, true)) {
                	// save device
                    this.usbDevice = usbDevice;
                    if (UsbService.D) {
                		Log.d("UsbService", "/********** UsbDevice **********/"
                			+ "\nDeviceClass: " + this.usbDevice.getDeviceClass()
                			+ "\nDeviceID: " + this.usbDevice.getDeviceId()
                			+ "\nDeviceName: " + this.usbDevice.getDeviceName()
                			+ "\nDeviceProtocol: " + this.usbDevice.getDeviceProtocol()
                			+ "\nDeviceSubclass: " + this.usbDevice.getDeviceSubclass()
                			+ "\nInterfaceCount: " + this.usbDevice.getInterfaceCount()
                			+ "\nProduceId: " + this.usbDevice.getProductId()
                			+ "\nVendorId: " + this.usbDevice.getVendorId()
                			+ "\n/******************************/\n");
                    }

                    // save connection
                    this.connection = connection;
                    if (UsbService.D) {
                		Log.d("UsbService", "/********** UsbDeviceConnection **********/"
                			+ "\nFileDescriptor: " + this.connection.getFileDescriptor()
                			+ "\nSerial: " + this.connection.getSerial()
                			+ "\n/******************************/\n");
                    }

                    // save interface
                    this.usbInterface = usbInterface;
                    if (UsbService.D) {
                		Log.d("UsbService", "/********** UsbInterface **********/"
                			+ "\nEndpointCount: " + this.usbInterface.getEndpointCount()
                			+ "\nId: " + this.usbInterface.getId()
                			+ "\nInterfaceClass: " + this.usbInterface.getInterfaceClass()
                			+ "\nInterfaceProtocol: " + this.usbInterface.getInterfaceProtocol()
                			+ "\nInterfaceSubClass: " + this.usbInterface.getInterfaceSubclass()
                			+ "\n/******************************/\n");
                    }
                    if (UsbService.D) Log.d("UsbService", "call start");
        		} else {
        			if (UsbService.D) Log.d("UsbService", "claim interface failed");
                    
        			// failed
                    success = false;
                    
        			connection.close();
        		}
        	} else {
        		if (UsbService.D) Log.d("UsbService", "open failed");
        		
                // failed
                success = false;

                // release a device that was opened but has another serial number
                if (connection != null) {
                    connection.close();
                }
        	}
        } else {
        	// failed
            success = false;
        }
        
        return success;
    }

	@Override
	final void cancel() {
		// Nulls run only the teardown part; being synchronized, it waits for an open already in
		// progress to finish first.
		setUsbInterface(null, null);
	}
	
	@Override
	public void run() {
		if (UsbService.D) Log.i("UsbService", "BEGIN mConnectThread");
		
		setName("ConnectThread");

		boolean success = true;
        // A null device means search: devices are tried in the map's iteration order until
        // setUsbInterface accepts one. The debug branch differs only in logging each device with
        // its index.
        if (usbDevice == null) {
        	if (UsbService.D) {
        		int index = 0;
        		for (UsbDevice usbDevice : this.usbManager.getDeviceList().values()) {
        			Log.d("UsbService", "[" + index + "] " + "UsbDevice: " + usbDevice.toString());
        			index++;
        			
        			UsbInterface usbInterface = findUsbInterface(usbDevice);
        			success = setUsbInterface(usbDevice, usbInterface);
        			if (success) break;
        		}
        	} else {
        		for (UsbDevice usbDevice : this.usbManager.getDeviceList().values()) {
        			UsbInterface usbInterface = findUsbInterface(usbDevice);
        			success = setUsbInterface(usbDevice, usbInterface);
        			if (success) break;
        		}
        	}
        } else {
        	UsbInterface usbInterface = findUsbInterface(usbDevice);
        	success = setUsbInterface(usbDevice, usbInterface);
        }

        // If a connection was successfully established, hand it over to the service
        if (usbDevice != null && connection != null && usbInterface != null) {
			// Reset the UsbConnectThread because we're done
    		synchronized (service) {
    			// Clearing mConnectThread first matters: connected cancels any non-null
    			// mConnectThread, which would release and close the very connection being handed
    			// over.
    			service.mConnectThread = null;
        	}
			
        	// Start the thread to manage the connection and perform transmissions
        	service.connected(usbDevice, connection, usbInterface);
        } else {
        	// Reached after any failure, including an empty device list: the attempt's one
        	// failure report.
        	service.connectionFailed();
        }
	}
}
