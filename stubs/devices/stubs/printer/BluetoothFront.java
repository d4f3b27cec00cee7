// Bluetooth front of the printer stand-in: a Robolectric shadow of BluetoothSocket; a socket connected to an attached printer has its streams served by the stand-in.
package stubs.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

@Implements(BluetoothSocket.class)
public class BluetoothFront extends ShadowBluetoothSocket {
    @RealObject
    private BluetoothSocket socket;

    @Implementation
    @Override
    protected void connect() throws IOException {
        BluetoothDevice device = socket.getRemoteDevice();   // null for the shared socket of createRfcommSocketToServiceRecord
        PrinterStandIn printer = device == null ? PrinterStandIn.lastBluetooth : PrinterStandIn.BLUETOOTH.get(device.getAddress());
        if (printer == null)   // as on a phone: nothing answers at that address
            throw new IOException("no printer attached at " + (device == null ? null : device.getAddress()));
        super.connect();
        printer.fronts.add(getInputStreamFeeder());
        printer.linkOpened();
        Thread t = new Thread(() -> serve(printer), "printer-stand-in-bt");
        t.setDaemon(true);
        t.start();
    }

    /** As on a phone, the host's input stream fails once the socket is closed, so the host's reader ends. */
    @Implementation
    @Override
    protected InputStream getInputStream() {
        // Each call wraps a new stream, where Android's BluetoothSocket hands back the same one,
        // and only available() checks for a closed socket.
        return new FilterInputStream(super.getInputStream()) {
            @Override
            public int available() throws IOException {
                if (!isConnected()) throw new IOException("socket closed");
                return super.available();
            }
        };
    }

    /** As on a phone, closing the socket ends a read that waits on it. */
    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        getInputStreamFeeder().close();
    }

    /** What the host writes reaches the printer; its answers are written into the host's input stream. */
    private void serve(PrinterStandIn printer) {
        InputStream fromHost = getOutputStreamSink();
        OutputStream toHost = getInputStreamFeeder();
        byte[] buf = new byte[4096];
        try {
            while (isConnected()) {
                int n = fromHost.available();   // polled: the host's writing thread may end between writes
                if (n <= 0) {
                    Thread.sleep(5);
                    continue;
                }
                n = fromHost.read(buf, 0, Math.min(n, buf.length));
                printer.receive(Arrays.copyOf(buf, n), r -> {
                    try {
                        toHost.write(r);
                        toHost.flush();
                    } catch (IOException e) {
                        // the host closed the socket
                    }
                });
            }
        } catch (IOException | InterruptedException e) {
            // socket closed
        }
    }
}
