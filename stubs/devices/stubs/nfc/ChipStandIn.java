// Stand-in for the printer's NFC chip, a SIC431x NFC-to-UART bridge: a Tag whose tag service answers NfcA frames and NDEF calls from the chip's registers, UART buffers and memory.
package stubs.nfc;

import android.content.Intent;
import android.nfc.ErrorCodes;
import android.nfc.FormatException;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ChipStandIn implements InvocationHandler {

    public static final byte B_ACK = 0x1A, NFC_ACK = 0x0A, NFC_NAK = 0x0F;
    /** B_NAK flag bits (0x80 | bits); they also collect in register 00 until B4 clears them. */
    public static final int DL_FIFO_OVF = 0x01, UL_FIFO_EMP = 0x02, UART_FAIL = 0x20;
    /** Bytes one B1/B3 frame may carry into the downlink FIFO. */
    public static final int FIFO = 64;
    public static final int MAX_FRAME = 253;

    /**
     * Registers 00-0E: 00 UART status, 01 power status, 02 tamper status (what a SIC43N1x's
     * READ_TAMPER reads: 0 closed, 1 open), 03 TRxRU response time, 04 byte config,
     * 05/06 UART clock dividers, 08 GPIO direction, 09 GPIO mode, 0A GPIO out, 0B GPIO in, 0C pull-up.
     * Set as the printer leaves them: UART at 115200 on pins 0x02 (TX) and 0x04 (RX).
     */
    public final byte[] registers = { 0, 0x17, 0, 0, 0, 0x01, 0x10, 0, 0x02, 0x06, 0, 0, 0, 0, 0 };
    /** Everything the phone pushed out of the UART, in order. */
    public final ByteArrayOutputStream downlink = new ByteArrayOutputStream();
    /** Bytes from the UART peer waiting for the phone (read with B2, or after B3). */
    public final ByteArrayOutputStream uplink = new ByteArrayOutputStream();
    /** Levels driven from outside on the GPIO pins set as inputs (register 0B). */
    public byte pinsIn;
    /** 52 pages of 4 bytes: UID, page 3 capability container (192 bytes), NDEF TLV from page 4. */
    public final byte[] memory = new byte[52 * 4];
    /** False once the phone has lost the tag: every exchange then fails. */
    public boolean present = true;

    private final UartPeer peer;
    private int compatibilityWritePage = -1;

    public ChipStandIn(UartPeer peer) {
        this.peer = peer;
        System.arraycopy(new byte[] { 0x39, 0x43, 0x31, 0, 0x00, 0x00, 0x01, 0x23 }, 0, memory, 0, 8);
        System.arraycopy(new byte[] { (byte) 0xE1, 0x10, 0x18, 0x00, 0x03, 0x00, (byte) 0xFE }, 0, memory, 12, 7);
    }

    /** A freshly discovered tag (NfcA and Ndef) served by this chip. */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] { 0x44, 0x00 });
        Bundle ndef = new Bundle();
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, (memory[14] & 0xFF) * 8 - 3);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable() ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, ndefRead());
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class }, this);
        byte[] uid = { memory[0], memory[1], memory[2], memory[4], memory[5], memory[6], memory[7] };
        Tag tag = new Tag(uid, new int[] { TagTechnology.NFC_A, TagTechnology.NDEF }, new Bundle[] { nfcA, ndef }, 1, 0L, service);
        // Robolectric's connect() only flags the technology object, so the tag starts connected to NfcA.
        tag.setConnectedTechnology(TagTechnology.NFC_A);
        return tag;
    }

    /** What the phone's NFC service delivers when the tag is touched. */
    public Intent intent() {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag());
    }

    /** The tag service (INfcTag) of every tag this chip hands out. */
    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
        // Any tag is reported current here, whatever cookie comes in, while Android's NFC service
        // answers false for a tag from an earlier discovery.
        case "isTagUpToDate":
            return true;
        case "isPresent":
            return present;
        case "connect":
        case "reconnect":
        case "setTimeout":
            return present ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_DISCONNECT;
        case "resetTimeouts":
            return null;
        // One length is given for every technology here, while Android's service gives each
        // technology its own limit.
        case "getMaxTransceiveLength":
            return MAX_FRAME;
        case "transceive":
            return present ? new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer((byte[]) args[1]))
                    : new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        case "isNdef":
            return memory[12] == (byte) 0xE1;
        case "ndefIsWritable":
            return writable();
        case "ndefRead":
            return ndefRead();
        case "ndefWrite":
            return ndefWrite((NdefMessage) args[1]);
        // Any other tag-service call throws UnsupportedOperationException here, where Android's
        // service answers it.
        default:
            throw new UnsupportedOperationException(method.getName());
        }
    }

    /** The chip's answer to one NfcA frame. */
    private byte[] answer(byte[] frame) {
        try {
            switch (frame[0] & 0xFF) {
            case 0xB1: // TXRU: phone -> UART
                byte[] failed = toUart(frame);
                return failed != null ? failed : new byte[] { B_ACK };
            case 0xB2: // RXUR: UART -> phone, at most frame[1] bytes (0: all)
                return fromUart(frame[1] & 0xFF);
            case 0xB3: // TRXRU: send, then answer with what came back
                failed = toUart(frame);
                return failed != null ? failed : fromUart(0);
            case 0xB4: // CLEAR_FLAGS
                registers[0] &= ~frame[1];
                return new byte[] { B_ACK };
            case 0xB5:
                return new byte[] { B_ACK, readRegister(frame[1]) };
            case 0xB6:
                writeRegister(frame[1], frame[2]);
                return new byte[] { B_ACK };
            case 0x30: // READ: 4 pages from frame[1], rolling over
                byte[] pages = new byte[16];
                for (int i = 0; i < 16; i++)
                    pages[i] = memory[(page(frame[1]) * 4 + i) % memory.length];
                return pages;
            case 0xA2: // WRITE: one page
                System.arraycopy(frame, 2, memory, writablePage(frame[1]) * 4, 4);
                return new byte[] { NFC_ACK };
            case 0xA0: // COMPATIBILITY WRITE: the page now, 16 bytes in the next frame (first 4 kept)
                compatibilityWritePage = writablePage(frame[1]);
                return new byte[] { NFC_ACK };
            default:
                if (compatibilityWritePage < 0 || frame.length != 16)
                    return new byte[] { NFC_NAK };
                System.arraycopy(frame, 0, memory, compatibilityWritePage * 4, 4);
                compatibilityWritePage = -1;
                return new byte[] { NFC_ACK };
            }
        } catch (IndexOutOfBoundsException e) { // short frame, register or page out of range
            return new byte[] { NFC_NAK };
        }
    }

    /** @return null when the bytes went out of the UART, else the B_NAK answer. */
    private byte[] toUart(byte[] frame) {
        if (frame.length - 1 > FIFO)
            return nak(DL_FIFO_OVF);
        if (!uartReady())
            return nak(UART_FAIL);
        byte[] data = Arrays.copyOfRange(frame, 1, frame.length);
        downlink.write(data, 0, data.length);
        byte[] back = peer == null ? null : peer.onUartData(data);
        if (back != null)
            uplink.write(back, 0, back.length);
        return null;
    }

    private byte[] fromUart(int max) {
        byte[] queued = uplink.toByteArray();
        if (queued.length == 0)
            return nak(UL_FIFO_EMP);
        int count = Math.min(queued.length, max == 0 ? MAX_FRAME - 1 : max);
        uplink.reset();
        uplink.write(queued, count, queued.length - count);
        byte[] reply = new byte[count + 1];
        reply[0] = B_ACK;
        System.arraycopy(queued, 0, reply, 1, count);
        return reply;
    }

    /** B_NAK: the flag, then the UART status register that collects it. */
    private byte[] nak(int bits) {
        registers[0] |= (byte) (0x80 | bits);
        return new byte[] { (byte) (0x80 | bits), registers[0] };
    }

    /** UART pins in function mode and a clock divider set. */
    private boolean uartReady() {
        return (registers[9] & 0x06) == 0x06 && registers[5] != 0 && registers[6] != 0;
    }

    private byte readRegister(byte address) {
        switch (address) {
        case 0x01: // bit 0x08: UART ready
            return (byte) ((registers[1] & ~0x08) | (uartReady() ? 0x08 : 0));
        case 0x0B: // outputs read back what they drive, inputs what drives them
            return (byte) ((registers[0x0A] & registers[0x08]) | (pinsIn & ~registers[0x08]));
        default:
            return registers[address];
        }
    }

    private void writeRegister(byte address, byte value) {
        if (address != 0x00 && address != 0x01 && address != 0x02 && address != 0x0B) // status and inputs are read-only
            registers[address] = value;
        if ((address == 0x08 || address == 0x0A) && peer instanceof PinPeer)
            ((PinPeer) peer).onPins(registers[0x0A] & 0xFF, registers[0x08] & 0xFF);
    }

    private int page(byte page) {
        if ((page & 0xFF) * 4 >= memory.length)
            throw new IndexOutOfBoundsException("page " + page);
        return page & 0xFF;
    }

    /** Pages 0 and 1 hold the UID. */
    private int writablePage(byte page) {
        if (page(page) < 2)
            throw new IndexOutOfBoundsException("page " + page);
        return page;
    }

    /** Capability container: write access 0x0 in its last byte. */
    private boolean writable() {
        return (memory[15] & 0x0F) == 0;
    }

    /** @return the message of the NDEF TLV on page 4, or null when there is none (or it is empty). */
    private NdefMessage ndefRead() {
        int length = memory[17] & 0xFF;
        try {
            return memory[16] == 0x03 && length > 0 ? new NdefMessage(Arrays.copyOfRange(memory, 18, 18 + length)) : null;
        } catch (FormatException e) {
            return null;
        }
    }

    private int ndefWrite(NdefMessage message) {
        byte[] bytes = message.toByteArray();
        if (!writable() || bytes.length > (memory[14] & 0xFF) * 8 - 3)
            return ErrorCodes.ERROR_IO;
        memory[16] = 0x03;
        memory[17] = (byte) bytes.length;
        System.arraycopy(bytes, 0, memory, 18, bytes.length);
        memory[18 + bytes.length] = (byte) 0xFE;
        return ErrorCodes.SUCCESS;
    }
}
