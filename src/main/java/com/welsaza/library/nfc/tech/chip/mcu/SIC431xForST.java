/*
 * Wraps UART commands sent through the tag and builds multi-step bootloader operations from them.
 * Each public overload forwards to uartFullCommands with TXRU or TRXRU as the duplex command. A
 * compound bootloader command runs as a chain of nested calls, one per step, and each step runs
 * only while isBootloaderSuccess holds; any other command goes out in one transceive, or in chunks
 * while mStreaming is set. The checkDataReceived override stores the bootloader flag from each
 * reply in a static field that isBootloaderSuccess reads, so all steps and instances share it.
 */
package com.welsaza.library.nfc.tech.chip.mcu;

import android.app.Activity;

import com.welsaza.library.nfc.tech.chip.protocol.CommandsHandler;
import com.welsaza.library.nfc.tech.chip.sic431x.Command;
import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;
import com.welsaza.library.utils.Preconditions;
import com.welsaza.library.utils.SICLog;
import com.welsaza.library.utils.Tools;

public class SIC431xForST extends SIC431x {

    public static final int MAX_SIZE_DATA_BL = 60;

    /**
     * Static: every instance reads and writes the same flag, and it keeps its value between steps
     * and calls until a new reply replaces it.
     */
    private static byte mBLResponseFlags = 0;
    /**
     * True only during the write-memory data step, so that nested call takes the chunked branch;
     * no other path sets it.
     */
    private static boolean mStreaming = false;

    public SIC431xForST(Activity activity) {
        super(activity);
    }

    public byte[] uartCommunicate(CommandsHandler cmd) {
        return uartFullCommands(Command.TXRU, cmd, null, null);
    }

    public byte[] uartCommunicate(CommandsHandler cmd, byte[] data) {
        return uartFullCommands(Command.TXRU, cmd, null, data);
    }

    public byte[] uartCommunicate(CommandsHandler cmd, byte[] addr, byte[] data) {
        return uartFullCommands(Command.TXRU, cmd, addr, data);
    }

    public byte[] uartCommunicateWithReceiver(CommandsHandler cmd) {
        return uartFullCommands(Command.TRXRU, cmd, null, null);
    }

    public byte[] uartCommunicateWithReceiver(CommandsHandler cmd, byte[] data) {
        return uartFullCommands(Command.TRXRU, cmd, null, data);
    }

    public byte[] uartCommunicateWithReceiver(CommandsHandler cmd, byte[] addr, byte[] data) {
        return uartFullCommands(Command.TRXRU, cmd, addr, data);
    }

    /**
     * Returns the reply of the last step that finished: null when the tag is not alive or nothing
     * came back, the failing step's reply when a sequence stops early, and the last assigned value
     * after an exception.
     */
    private byte[] uartFullCommands(Command duplex, CommandsHandler command, byte[] address, byte[] data) {
        byte[] payload;
        byte[] receive = null;

        if (!isTagAlive()) {
            SICLog.e("SIC431xForST$uartFullCommands", "Block data transmission");
        } else
            try {
                // If building the buffer throws, nothing is sent and receive stays null.
                payload = command.getBuffer(data);
                if (command.equals(STCommand.BOOTLOADER_READ_MEMORY)) {
                    // Each step is a nested uartFullCommands call; the chain moves on only when
                    // that step's reply left the ACK flag set and the tag is still alive.
                    receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_READ_MEMORY_INIT);
                    if (isBootloaderSuccess()) {
                        receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_READ_MEMORY_ADDRESS, address);
                        if (isBootloaderSuccess()) {
                            receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_READ_MEMORY_BYTES, data);
                            if (!isBootloaderSuccess()) ;
                        }
                    }
                } else if (command.equals(STCommand.BOOTLOADER_GO)) {
                    receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_GO_INIT);
                    if (isBootloaderSuccess()) {
                        receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_GO_ADDRESS, data);
                        if (!isBootloaderSuccess()) ;
                    }
                } else if (command.equals(STCommand.BOOTLOADER_WRITE_MEMORY)) {
                    receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_WRITE_MEMORY_INIT);
                    if (isBootloaderSuccess()) {
                        receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_WRITE_MEMORY_ADDRESS, address);
                        if (isBootloaderSuccess()) {
                            mStreaming = true;
                            receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_WRITE_MEMORY_BYTES, data);
                            mStreaming = false;
                            if (!isBootloaderSuccess()) ;
                        }
                    }
                } else if (command.equals(STCommand.BOOTLOADER_ERASE_MEMORY)) {
                    receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_ERASE_MEMORY_INIT);
                    if (isBootloaderSuccess()) {
                        receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_ERASE_MEMORY_ACTION, data);
                        if (!isBootloaderSuccess()) ;
                    }
                } else if (command.equals(STCommand.BOOTLOADER_EXTENDED_ERASE_MEMORY)) {
                    receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_EXTENDED_ERASE_MEMORY_INIT);
                    if (isBootloaderSuccess()) {
                        receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_EXTENDED_ERASE_MEMORY_ACTION, data);
                        if (!isBootloaderSuccess()) ;
                    }
                } else if (command.equals(STCommand.BOOTLOADER_WRITE_PROTECT_SECTORS)) {
                    receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_WRITE_PROTECT_SECTORS_INIT);
                    if (isBootloaderSuccess()) {
                        // These two middle steps use TXRU, and the same data array goes to all
                        // three steps after the init.
                        receive = uartCommunicate(STCommand.BOOTLOADER_WRITE_PROTECT_SECTORS_NUMBER_OF_SECTORS, data);
                        if (isBootloaderSuccess()) {
                            receive = uartCommunicate(STCommand.BOOTLOADER_WRITE_PROTECT_SECTORS_SECTORS_CODES, data);
                            if (isBootloaderSuccess()) {
                                receive = uartCommunicateWithReceiver(STCommand.BOOTLOADER_WRITE_PROTECT_SECTORS_CHECKSUM, data);
                                if (!isBootloaderSuccess()) ;
                            }
                        }
                    }
                } else if (mStreaming) {
                    // send the payload in chunks of at most 63 bytes
                    byte[] payloadForSend;
                    int size;
                    int index = 0;
                    do {
                        // With the 63-byte limit, a 150-byte payload splits into 63, 63 and 24
                        // bytes as index goes 0, 63, 126, 150; the first two chunks go as TXRU and
                        // only the last with the caller's duplex command. An empty payload still
                        // sends one empty chunk.
                        size = Math.min(payload.length - index, MAX_SIZE_PAYLOAD);
                        payloadForSend = new byte[size];
                        System.arraycopy(payload, index, payloadForSend, 0, payloadForSend.length);
                        index += payloadForSend.length;
                        if (payload.length > index)
                            receive = commandsTransceive(Command.TXRU, payloadForSend);
                        else
                            receive = commandsTransceive(duplex, payloadForSend);
                        // The first chunk that isSendCompleted rejects ends the loop, and receive
                        // keeps that chunk's reply.
                        if (!isSendCompleted())
                            break;
                    } while (payload.length > index);
                } else {
                    // A non-streamed command goes in one transceive, however long the payload.
                    receive = commandsTransceive(duplex, payload);
                }
            } catch (Exception e) {
                // Failures are logged with the command, address and data, then swallowed, so
                // callers only see the returned value.
                if (e != null) {
                    SICLog.e("SIC431xForST$uartFullCommands", "Command is " + command.toString());
                    SICLog.e("SIC431xForST$uartFullCommands", "Address is " + Tools.parseByteArrayToHexString(address));
                    SICLog.e("SIC431xForST$uartFullCommands", "Data is " + Tools.parseByteArrayToHexString(data));
                }
                cleanFlags();
            }
        return receive;
    }

    @Override
    protected void checkDataReceived(byte[] buffer) {
        super.checkDataReceived(buffer);
        try {
            Preconditions.checkNotNull(buffer);
            // Only 0x79 and 0x1F are kept, and any other second byte clears the flag. A null or
            // shorter reply clears it too, except a bare B_ACK: that is what a TXRU step gets, and
            // the previous step's flag stays.
            if (buffer[1] == STRegister.FLAG_BL_ACK || buffer[1] == STRegister.FLAG_BL_NACK)
                mBLResponseFlags = buffer[1];
            else
                mBLResponseFlags = STRegister.FLAG_BL_NULL;
        } catch (Exception e) {
            if (buffer == null || buffer.length == 0 || buffer[0] != (byte) 0x1A)
                mBLResponseFlags = STRegister.FLAG_BL_NULL;
        }
    }

    public boolean isBootloaderSuccess() {
        // A lost tag fails the check even right after an ACK, which ends any running sequence.
        return mBLResponseFlags == STRegister.FLAG_BL_ACK && isTagAlive();
    }

}
