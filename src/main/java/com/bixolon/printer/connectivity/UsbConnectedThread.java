/*
 * Owns an opened, claimed printer connection. The constructor picks the bulk OUT and bulk IN
 * endpoints. run loops on blocking reads from IN and forwards each non-empty read to the service
 * handler as MESSAGE_READ, while write sends buffers on OUT and reports them as MESSAGE_WRITE.
 * Failures on either path call service.connectionLost. cancel releases the interface, closes and
 * nulls the connection; the reading loop's next read then throws NullPointerException, which run
 * catches and reports as a lost connection.
 */
package com.bixolon.printer.connectivity;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.utility.Utility;

class UsbConnectedThread extends ConnectivityService.ConnectedThread {
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    /**
     * Read once at construction, so getSerial still answers after cancel has nulled connection.
     */
    private String serial;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;
    private int reservedA;
    private int reservedB;
    
    private UsbService service;

    UsbConnectedThread(UsbService service, UsbDeviceConnection connection, UsbInterface usbInterface) {
        super(service);
        
        this.service = service;
        
        if (UsbService.D) {
			Log.d("UsbService", "create ConnectedThread");
		}
        
        this.connection = connection;
        this.usbInterface = usbInterface;
        
        this.serial = connection.getSerial();
        
        // find endpoints
		UsbEndpoint inEndpoint = null;
		UsbEndpoint outEndpoint = null;
		// Only bulk endpoints count; if the interface has several in one direction, the last one
		// found is kept.
		for (int i = 0; i < this.usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					outEndpoint = endpoint;
				} else {
					inEndpoint = endpoint;
				}
			}
		}
		// Missing either direction makes the constructor throw, so every constructed thread has
		// both endpoints.
		if (outEndpoint == null || inEndpoint == null) {
			throw new IllegalArgumentException("not all endpoints found");
		} else {
			this.outEndpoint = outEndpoint;
			this.inEndpoint = inEndpoint;
		}
		if (UsbService.D) {
    		Log.d("UsbService", "device online: " + getSerial()
				+ "\n/********** UsbEndpoint (USB_DIR_OUT) **********/"
    			+ "\nAddress: " + outEndpoint.getAddress()
    			+ "\nAttributes: " + outEndpoint.getAttributes()
    			+ "\nDirection: " + outEndpoint.getDirection()
    			+ "\nEndpointNumber: " + outEndpoint.getEndpointNumber()
    			+ "\nInterval: " + outEndpoint.getInterval()
    			+ "\nMaxPacketSize: " + outEndpoint.getMaxPacketSize()
    			+ "\nType: " + outEndpoint.getType()
    			+ "\n/******************************/\n"
    			+ "\n/********** UsbEndpoint (USB_DIR_IN) **********/"
    			+ "\nAddress: " + inEndpoint.getAddress()
    			+ "\nAttributes: " + inEndpoint.getAttributes()
    			+ "\nDirection: " + inEndpoint.getDirection()
    			+ "\nEndpointNumber: " + inEndpoint.getEndpointNumber()
    			+ "\nInterval: " + inEndpoint.getInterval()
    			+ "\nMaxPacketSize: " + inEndpoint.getMaxPacketSize()
    			+ "\nType: " + inEndpoint.getType()
    			+ "\n/******************************/\n");
		}
    }

	@Override
	final void cancel() {
		if (UsbService.D) {
			Log.d("UsbService", "UsbService.ConnectThread.cancel()");
		}
		
		if (connection != null) {
        	if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
                
                usbInterface = null;
        	}
            connection.close();
            
            connection = null;
		}
	}

	@Override
	final void write(byte[] buffer) {
		// Send in chunks of at most 16 KiB, advancing by the bytes actually transferred
		for (int i = 0; i < buffer.length;) {
			// With full transfers, a 40000-byte buffer goes out as chunks of 16384, 16384 and 7232
			// bytes.
			int maxTransferSize = 16 * 1024;

			int dataLengthToSend = (buffer.length - i > maxTransferSize)
				? (maxTransferSize)
				: (buffer.length - i);

			byte[] dataToSent = Utility.copyOfRange(buffer, i, i + dataLengthToSend);

			// A timeout of 0 makes bulkTransfer wait with no time limit.
			int timeout = 0;

			int ret = connection.bulkTransfer(outEndpoint, dataToSent, dataToSent.length, timeout);
			if (UsbService.D) {
				Log.d("UsbService", "[" + ret + "] " + "bulkTransfer(" + outEndpoint + ", " + Utility.toHexString(dataToSent) + ", " + dataToSent.length + ", " + timeout + ")");
			}

			// A negative result stops sending; the remaining bytes are dropped after the loss is
			// reported, and the buffer is not reported as sent.
			if (ret < 0) {
				if (UsbService.D) Log.d("UsbService", "Exception during write");
				
				service.connectionLost();
				
				return;
			}

			// Advancing by ret makes the next chunk start at the first unsent byte after a partial
			// transfer; a return of 0 leaves i unchanged, so the same range is sent again.
			i += ret;
		}

		// Share the sent message back to the handler
		service.mHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
	}

	String getSerial() {
        return serial;
    }

    @Override
    public void run() {
        if (UsbService.D) Log.i("UsbService", "BEGIN mConnectedThread");
        // Reused for every read; only the first ret bytes of each read are meaningful.
        byte[] buffer = new byte[1024];

		try {
			for (;;) {
				// Read from the bulk IN endpoint
				int timeout = 0;

				int ret = connection.bulkTransfer(inEndpoint, buffer, buffer.length, timeout);
				
				// A negative result counts as loss of the device and ends the thread, while a
				// zero-length read is ignored and the loop reads again.
				if (ret < 0) {
					if (UsbService.D) Log.d("UsbService", "[" + ret + "] " + "bulkTransfer(" + inEndpoint + ", " + Utility.toHexString(buffer) + ", " + buffer.length + ", " + timeout + ")");
					
					service.connectionLost();
					
					break;
				} else if (ret > 0) {
					if (UsbService.D) Log.d("UsbService", "[" + ret + "] " + "bulkTransfer(" + inEndpoint + ", " + Utility.toHexString(Utility.copyOfRange(buffer, 0, ret)) + ", " + buffer.length + ", " + timeout + ")");
					
					// Send the obtained bytes to the handler
					service.mHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, ret, -1, Utility.copyOfRange(buffer, 0, ret)).sendToTarget();
				}
			}
		} catch (NullPointerException e) {
			// Reached when connection is null, as after cancel, and still reported to the service
			// as a lost connection.
			e.printStackTrace();
			Log.e("UsbService", "disconnected");
			service.connectionLost();
		}
    }
}
