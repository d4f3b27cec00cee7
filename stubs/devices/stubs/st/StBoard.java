// Stand-in for an ST microcontroller board behind the NFC chip stand-in: reset with BOOT0 high it runs the ST USART bootloader (ACK 0x79 / NACK 0x1F, erase, write, read, GO on its flash), else its application (pin, LCD text, time, version / application id / board id, file transfer).
package stubs.st;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubs.nfc.PinPeer;

/**
 * Models the board's reset and BOOT0 lines and its UART: releasing reset samples BOOT0 to choose
 * bootloader or application, and onUartData hands each packet to the chosen one, with step
 * tracking the bootloader's multi-packet commands.
 */
public class StBoard implements PinPeer {

    public static final byte ACK = 0x79, NACK = 0x1F;
    /** Chip GPIO pins wired to BOOT0 (pulled low) and NRST (pulled high). */
    public static final int BOOT0 = 0x20, RESET = 0x80;
    public static final int FLASH_BASE = 0x08000000;

    /** Flash from FLASH_BASE, holding an older firmware (all 00) until erased. */
    public final byte[] flash = new byte[0x4000];
    public boolean bootloader;
    /** Address the bootloader's GO jumped to, -1 before. */
    public int jumpedTo = -1;
    public int firmwareVersion = 0x12, applicationId = 0x34, boardId = 0x20;
    /** Application pins set by SET_PIN (bit per pin index). */
    public int pins;
    public String lcd = "";
    /** Last TIMER: year - 2000, month, day, hour, minute, second. */
    public byte[] time;
    /** Last file transfer: name, type code and content. */
    public String fileName;
    public int fileType;
    public final ByteArrayOutputStream file = new ByteArrayOutputStream();

    private boolean running = true;
    private int step = 0x7F; // bootloader: the command byte whose next part is expected (0x7F: sync, 0: a command)
    private int address;
    private int fileRemaining;

    @Override
    public void onPins(int out, int direction) {
        boolean run = (direction & RESET) == 0 || (out & RESET) != 0;
        if (run && !running) { // reset released
            bootloader = (direction & out & BOOT0) != 0;
            step = 0x7F;
        }
        running = run;
    }

    @Override
    public byte[] onUartData(byte[] data) {
        if (!running)
            return null;
        return bootloader ? bootloaderStep(data) : application(data);
    }

    private byte[] bootloaderStep(byte[] data) {
        int expected = step;
        step = 0;
        switch (expected) {
        case 0x7F: // sync
            step = data[0] == 0x7F ? 0 : 0x7F;
            return data[0] == 0x7F ? new byte[] { ACK } : null;
        case 0:
            // Only read, GO, write and extended erase are accepted; the ST bootloader's other
            // commands, such as Get or Erase 0x43, get NACK here.
            if (data.length != 2 || (data[0] ^ data[1]) != (byte) 0xFF || Arrays.binarySearch(new int[] { 0x11, 0x21, 0x31, 0x44 }, data[0]) < 0)
                return new byte[] { NACK };
            step = data[0];
            return new byte[] { ACK };
        case 0x44: // extended erase: global mass erase only
            if (!Arrays.equals(data, new byte[] { (byte) 0xFF, (byte) 0xFF, 0 }))
                return new byte[] { NACK };
            Arrays.fill(flash, (byte) 0xFF);
            return new byte[] { ACK };
        case 0x11:
        case 0x21:
        case 0x31: // address
            // Only addresses inside this 16 KiB flash pass, where the ST bootloader also takes RAM
            // and other memory areas.
            if (data.length != 5 || checksum(data) != 0 || !inFlash(address = address(data), 1))
                return new byte[] { NACK };
            step = expected == 0x21 ? 0 : expected | 0x100;
            if (expected == 0x21) { // GO: the application starts
                jumpedTo = address;
                bootloader = false;
            }
            return new byte[] { ACK };
        case 0x111: // read: n, ~n -> ACK and n + 1 bytes
            int count = (data[0] & 0xFF) + 1;
            if (data.length != 2 || (data[0] ^ data[1]) != (byte) 0xFF || !inFlash(address, count))
                return new byte[] { NACK };
            byte[] reply = new byte[count + 1];
            reply[0] = ACK;
            System.arraycopy(flash, address - FLASH_BASE, reply, 1, count);
            return reply;
        case 0x131: // write: n, n + 1 bytes, checksum; flash bits only go from 1 to 0
            count = (data[0] & 0xFF) + 1;
            if (data.length != count + 2 || checksum(data) != 0 || !inFlash(address, count))
                return new byte[] { NACK };
            for (int i = 0; i < count; i++)
                flash[address - FLASH_BASE + i] &= data[1 + i];
            return new byte[] { ACK };
        default:
            return new byte[] { NACK };
        }
    }

    private byte[] application(byte[] data) {
        if (fileRemaining > 0 || data[0] == 0) { // file packets: number, then (packet 0) header and content
            int start = 1;
            if (fileRemaining == 0) {
                fileRemaining = ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
                fileType = data[4];
                fileName = new String(data, 6, data[5], StandardCharsets.US_ASCII);
                file.reset();
                start = 6 + data[5];
            }
            file.write(data, start, data.length - start);
            fileRemaining -= data.length;
            return null;
        }
        switch (data[0]) {
        case 0x01: // SET_PIN: index, FF high / 00 low
            pins = data[2] != 0 ? pins | 1 << data[1] : pins & ~(1 << data[1]);
            return null;
        case 0x02: // LCD text
            lcd = new String(data, 1, data.length - 1, StandardCharsets.US_ASCII);
            return null;
        case 0x03:
            time = Arrays.copyOfRange(data, 1, 7);
            return null;
        case 0x04:
            return new byte[] { (byte) firmwareVersion };
        case 0x05:
            return new byte[] { (byte) applicationId };
        case 0x06:
            return new byte[] { (byte) boardId };
        default:
            return null;
        }
    }

    private boolean inFlash(int at, int length) {
        return at >= FLASH_BASE && at + length <= FLASH_BASE + flash.length;
    }

    private static int address(byte[] data) {
        return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
    }

    private static int checksum(byte[] data) {
        int xor = 0;
        for (byte b : data)
            xor ^= b;
        return xor;
    }
}
