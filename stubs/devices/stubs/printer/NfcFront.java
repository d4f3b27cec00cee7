// NFC front of the printer stand-in: the printer's side of the NFC chip's UART, speaking the app's BxlNFCPacket frames.
package stubs.printer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import stubs.nfc.UartPeer;

class NfcFront implements UartPeer {
    /** Data bytes per answer frame (the frame length byte must stay below 0x80). */
    private static final int FRAME_DATA = 60;

    private final PrinterStandIn printer;
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private final Deque<byte[]> answer = new ArrayDeque<>();
    private int total;

    NfcFront(PrinterStandIn printer) {
        this.printer = printer;
    }

    /**
     * Host frames: 02 fn L TOT_LO TOT_HI data CRC 03 (first), 02 fn L 86 data CRC 03 (more of the same command),
     * 02 fn 03 06 00 00 CRC 03 (the host's ACK: send the next answer frame). CRC = fn + L + the L bytes after L.
     */
    @Override
    public synchronized byte[] onUartData(byte[] in) {
        if (in.length < 4 || in[0] != 0x02) return new byte[0];
        int fn = in[1] & 0xFF, len = in[2] & 0xFF;
        if (len == 3 && in[3] == 0x06 && !answer.isEmpty()) return answer.poll();
        if (in.length < len + 5 || in[len + 4] != 0x03) return frames(fn, "E03".getBytes());
        if ((byte) sum(in, 1, len + 2) != in[len + 3]) return new byte[]{0x02, (byte) fn, 0x03, 0x15, 0, 0, (byte) (fn + 0x18), 0x03};
        if (in[3] == (byte) 0x86) {
            command.write(in, 4, len - 1);
        } else {
            command.reset();
            total = (in[3] & 0xFF) | (in[4] & 0xFF) << 8;
            command.write(in, 5, len - 2);
        }
        if (command.size() < total) return frames(fn, new byte[0]);
        return frames(fn, printer.nfc(command.toByteArray()));
    }

    /** Splits an answer into frames: the first goes out now, the others on the host's ACKs. */
    private byte[] frames(int fn, byte[] data) {
        answer.clear();
        for (int at = 0; at == 0 || at < data.length; at += FRAME_DATA) {
            byte[] part = Arrays.copyOfRange(data, at, Math.min(data.length, at + FRAME_DATA));
            boolean first = at == 0, last = at + FRAME_DATA >= data.length;
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x02);
            f.write(fn);
            f.write(part.length + (first ? 3 : 1));
            f.write(last ? 0x06 : 0x86);
            if (first) {
                f.write(data.length);
                f.write(data.length >> 8);
            }
            f.writeBytes(part);
            byte[] b = f.toByteArray();
            f.write(sum(b, 1, b.length - 1));
            f.write(0x03);
            answer.add(f.toByteArray());
        }
        return answer.poll();
    }

    private static int sum(byte[] b, int from, int count) {
        int s = 0;
        for (int i = from; i < from + count; i++) s += b[i] & 0xFF;
        return s & 0xFF;
    }
}
