/*
 * Owns one instance of each transport, all sharing the same handler, and keeps in service the one
 * the last connect call chose. Switching to another transport stops the previous one first through
 * use(); picking the same one again stops nothing here. write and disconnect go to service and are
 * ignored before the first connect. The find methods only post device lists to the handler and
 * never connect; network discovery runs on its own BroadcastThread.
 */
package com.bixolon.printer.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.bixolon.printer.BixolonPrinter;

import java.util.HashSet;

/**
 * Picks the transport for each connect call (Bluetooth for a MAC address, TCP for any other
 * address, USB) and passes writes to the one in use. All messages go to the given handler.
 */
public final class ConnectivityManager {

    /**
     * Used only to reach the USB system service and to start network discovery.
     */
    private final Context context;

    private final Handler handler;

    private final BluetoothService bluetoothService;

    private final UsbService usbService;

    private final NetworkService networkService;

    /**
     * The transport of the last connect call, null before the first.
     */
    private ConnectivityService service;

    /**
     * Kept after a switch to another transport; getMacAddress hides it then by checking service.
     */
    private String macAddress;

    /**
     * All three transports are created up front, so each keeps its own threads and state for the
     * life of this manager.
     */
    public ConnectivityManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        bluetoothService = new BluetoothService(handler);
        usbService = new UsbService(handler);
        networkService = new NetworkService(handler);
    }

    /**
     * Stops the transport in use when the next connect takes another one.
     */
    private void use(ConnectivityService next) {
        // Compared by identity. Bluetooth then TCP stops the Bluetooth service, which posts
        // STATE_NONE, before the TCP attempt starts.
        if (service != null && service != next)
            service.stop();
        service = next;
    }

    private UsbManager usbManager() {
        // Looked up again on every call rather than cached.
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Connects to the first attached USB printer.
     */
    public void connect() {
        connectUsb(null);
    }

    public void connect(UsbDevice device) {
        use(usbService);
        // The device is given and the serial is null; connectUsb passes the reverse.
        usbService.connect(usbManager(), device, null);
    }

    public void connectUsb(String serial) {
        use(usbService);
        usbService.connect(usbManager(), null, serial);
    }

    /**
     * The two timeouts are handled by the caller (ServiceManager); the connection is insecure.
     */
    public void connect(String address, int command16Timeout, int command32Timeout) {
        connect(address, false);
    }

    /**
     * @param address a Bluetooth MAC address or an IP address
     */
    public void connect(String address, boolean secure) {
        // checkBluetoothAddress accepts only the colon-separated upper-case form, so a lower-case
        // MAC or a host name takes the TCP branch.
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            use(bluetoothService);
            // The TCP branch does not clear this value.
            macAddress = address;
            // getRemoteDevice needs a valid address, which the check above ensures.
            bluetoothService.connect(bluetoothService.adapter.getRemoteDevice(address), secure);
        } else {
            use(networkService);
            networkService.connect(address);
        }
    }

    public void disconnect() {
        // service stays selected after stop. A later write still reaches it but sends nothing
        // while the service is not connected.
        if (service != null)
            service.stop();
    }

    public void write(byte[] data) {
        if (service != null)
            service.write(data);
    }

    /**
     * Posts MESSAGE_BLUETOOTH_DEVICE_SET with the bonded devices whose address has a printer prefix.
     */
    public void findBluetoothPrinters() {
        HashSet<BluetoothDevice> printers = new HashSet<BluetoothDevice>();
        // Only bonded devices are searched, so unpaired printers never appear.
        for (BluetoothDevice device : bluetoothService.adapter.getBondedDevices()) {
            for (String prefix : BluetoothService.OUI_PREFIXES) {
                // A device matching more than one prefix is still added once, because printers is
                // a set.
                if (device.getAddress().startsWith(prefix))
                    printers.add(device);
            }
        }
        // Posted even when the set is empty, so the receiver always gets an answer.
        handler.obtainMessage(BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET, printers).sendToTarget();
    }

    public void findNetworkPrinters(int timeout) {
        // Returns at once; the thread gets the handler and posts its results through it.
        new BroadcastThread(context, handler, timeout).start();
    }

    /**
     * Posts MESSAGE_USB_DEVICE_SET with the attached devices that have a printer interface.
     */
    public void findUsbPrinters() {
        handler.obtainMessage(BixolonPrinter.MESSAGE_USB_DEVICE_SET, usbPrinters()).sendToTarget();
    }

    /**
     * Posts MESSAGE_USB_SERIAL_SET with the serials of the attached USB printers that can be opened.
     */
    public void findUsbPrintersBySerial() {
        HashSet<String> serials = new HashSet<String>();
        for (UsbDevice device : usbPrinters()) {
            // A null connection means the device could not be opened, and it is skipped.
            UsbDeviceConnection connection = usbManager().openDevice(device);
            if (connection != null) {
                if (connection.getSerial() != null)
                    serials.add(connection.getSerial());
                // Closed again at once: the device is opened only to read its serial.
                connection.close();
            }
        }
        handler.obtainMessage(BixolonPrinter.MESSAGE_USB_SERIAL_SET, serials).sendToTarget();
    }

    private HashSet<UsbDevice> usbPrinters() {
        HashSet<UsbDevice> printers = new HashSet<UsbDevice>();
        for (UsbDevice device : usbManager().getDeviceList().values()) {
            // A device counts as a printer when findUsbInterface finds an interface on it.
            if (UsbConnectThread.findUsbInterface(device) != null)
                printers.add(device);
        }
        return printers;
    }

    /**
     * The address of the Bluetooth printer in use; null when the link is USB or TCP.
     */
    public String getMacAddress() {
        // Checks service, not only macAddress, so a stale address after a switch to USB or TCP is
        // not returned.
        return service == bluetoothService ? macAddress : null;
    }

    public String getUsbSerial() {
        return usbService.getSerial();
    }
}
