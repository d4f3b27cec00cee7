// USB front of the printer stand-in: a Robolectric shadow of UsbDeviceConnection; bulk OUT to an attached printer goes to the stand-in, bulk IN returns its answers.
package stubs.printer;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Routes a connection's bulk transfers to the PrinterStandIn registered under its device name: OUT
 * data goes straight to it, and IN reads drain the answers it queued, splitting any chunk larger
 * than the caller's buffer.
 */
@Implements(UsbDeviceConnection.class)
public class UsbFront extends ShadowUsbDeviceConnection {
    @RealObject
    private UsbDeviceConnection connection;
    private final Deque<byte[]> toHost = new ArrayDeque<>();
    private volatile boolean closed;

    private PrinterStandIn printer() {
        UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
        return device == null ? null : PrinterStandIn.USB.get(device.getDeviceName());
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        if (printer() != null) printer().linkOpened();
        return super.claimInterface(intf, force);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        PrinterStandIn printer = printer();
        if (printer == null) return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            printer.receive(Arrays.copyOfRange(buffer, offset, offset + length), this::queue);
            return length;
        }
        long until = System.currentTimeMillis() + timeout;
        synchronized (toHost) {
            while (toHost.isEmpty() && !closed && (timeout <= 0 || System.currentTimeMillis() < until)) {
                try {
                    toHost.wait(10);
                } catch (InterruptedException e) {
                    return -1;
                }
            }
            if (toHost.isEmpty()) return -1;
            byte[] chunk = toHost.poll();
            int n = Math.min(length, chunk.length);
            System.arraycopy(chunk, 0, buffer, offset, n);
            if (n < chunk.length) toHost.addFirst(Arrays.copyOfRange(chunk, n, chunk.length));
            return n;
        }
    }

    private void queue(byte[] answer) {
        synchronized (toHost) {
            toHost.add(answer);
            toHost.notifyAll();
        }
    }

    @Implementation
    protected String getSerial() {
        PrinterStandIn printer = printer();
        return printer == null ? null : printer.serial;
    }

    /**
     * Only marks the connection closed, so waiting IN reads end with -1; nothing is released as
     * the platform close would.
     */
    @Implementation
    protected void close() {
        closed = true;
    }
}
