/*
 * Checks SIC431x against a ChipStandIn: tag binding, UART pass-through, registers, flags, GPIO,
 * NDEF and memory commands. touch builds a chip whose UART side is the given UartPeer, or none for
 * null. bind delivers that chip's intent to a fresh NfcHostActivity and returns the screen's
 * SIC431x. chip and screen stay in fields, so a test can change the chip's registers or presence
 * and touch again with screen.newIntent. Values read back are the chip's register bytes: the
 * chip's starting registers plus the writes made in the test.
 */
package com.welsaza.library.nfc.tech.chip.sic431x;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;

import com.welsaza.library.nfc.NfcHostActivity;
import com.welsaza.library.nfc.tech.chip.protocol.MFCLCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import stubs.nfc.ChipStandIn;
import stubs.nfc.TagConnection;
import stubs.nfc.UartPeer;

@RunWith(RobolectricTestRunner.class)
public class SIC431xTest {
    private ChipStandIn chip;
    private ActivityController<NfcHostActivity> screen;

    private SIC431x touch(UartPeer peer) {
        return bind(new ChipStandIn(peer));
    }

    private SIC431x bind(ChipStandIn standIn) {
        chip = standIn;
        screen = Robolectric.buildActivity(NfcHostActivity.class).setup().newIntent(chip.intent());
        return screen.get().nfc;
    }

    /** The tag binds, the chip's flags are cleared, the GPIO cache holds the chip's registers. */
    @Test
    public void newIntentBindsTag() {
        ChipStandIn flagged = new ChipStandIn(null);
        // Register 0 gets flags that binding must clear, and register 0x0A an output value the
        // GPIO cache must pick up.
        flagged.registers[0] = (byte) 0x82;
        flagged.registers[0x0A] = 0x20;
        SIC431x nfc = bind(flagged);
        assertTrue(screen.get().bound);
        assertEquals(0, chip.registers[0]);
        // Direction and mode come from the chip's starting registers, since only the output
        // register was changed above.
        assertEquals(0x02, nfc.getGPIODirection());
        assertEquals(0x06, nfc.getGPIOMode());
        assertEquals(0x20, nfc.getGPIOOut());
        // the next screen's new instance uses the same tag at once
        assertTrue(new SIC431x(screen.get()).isTagAlive());
    }

    /** Bytes go out of the chip's UART; what the other side sends comes back. */
    @Test
    public void uartPassThrough() throws Exception {
        // The peer answers each downlink frame with 0x06 followed by the frame's first byte.
        SIC431x nfc = touch(data -> new byte[] { 0x06, data[0] });
        assertArrayEquals(new byte[] { 0x1A }, nfc.sendDataViaUART(new byte[] { 0x02, 0x01, 0x03 }));
        // The downlink keeps the exact bytes sent over UART.
        assertArrayEquals(new byte[] { 0x02, 0x01, 0x03 }, chip.downlink.toByteArray());
        // The first read returns 0x1A followed by the peer's reply to the frame that began 0x02.
        assertArrayEquals(new byte[] { 0x1A, 0x06, 0x02 }, nfc.receiveDataFromUART());
        assertArrayEquals(new byte[] { (byte) 0x82, (byte) 0x82 }, nfc.receiveDataFromUART());
        // The second read found nothing left, and the uplink FIFO now reports empty.
        assertTrue(nfc.isUplinkFIFOEmpty());

        nfc.requestTag();
        // requestTag sends in the background, so the test polls for up to 2 s (200 × 10 ms) until
        // a fourth downlink byte appears.
        for (int i = 0; i < 200 && chip.downlink.size() < 4; i++)
            Thread.sleep(10);
        assertEquals((byte) 0xFF, chip.registers[3]);
        assertEquals(0x00, chip.downlink.toByteArray()[3]);
    }

    /** A register write reads back; flags and power status. */
    @Test
    public void registersFlagsAndPower() {
        SIC431x nfc = touch(null);
        nfc.setResponseTime(7);
        nfc.writeRegister((byte) 0x0C, (byte) 0x30);
        // The response time is kept in register 3, which the combined read returns beside register
        // 0x0C.
        assertArrayEquals(new byte[] { 7, 0x30 }, nfc.readRegister((byte) 0x03, (byte) 0x0C));
        assertEquals(7, nfc.getResponseTime());
        assertEquals("B_ACK", SIC431x.getShortFlag(nfc.getResponseFlags()));
        assertEquals(0x1F, nfc.getPowerStatus());
        assertTrue(nfc.isPowerUARTReady());

        nfc.receiveDataFromUART();
        // Reading with nothing to receive changes the short flag to UL_FIFO_EMP.
        assertEquals("UL_FIFO_EMP", SIC431x.getShortFlag(nfc.getResponseFlags()));
        nfc.clearFlagsRegister();
        assertEquals(0, chip.registers[0]);
    }

    /** A lost tag blocks every exchange until the tag is touched again. */
    @Test
    public void tagLost() {
        SIC431x nfc = touch(null);
        chip.present = false;
        // Once an exchange fails, the instance stays lost. Putting the chip back is not enough;
        // only a new intent binds it again.
        assertNull(nfc.sendDataViaUART(new byte[] { 1 }));
        assertFalse(nfc.isTagAlive());
        // A lost tag also reads the response time as 0.
        assertEquals(0, nfc.getResponseTime());
        chip.present = true;
        assertNull(nfc.sendDataViaUART(new byte[] { 1 }));
        screen.newIntent(chip.intent());
        assertArrayEquals(new byte[] { 0x1A }, nfc.sendDataViaUART(new byte[] { 1 }));
    }

    /** An exchange started while another runs waits for it; each gets its own answer. */
    @Test
    public void concurrentExchanges() throws Exception {
        CountDownLatch inside = new CountDownLatch(1), release = new CountDownLatch(1);
        SIC431x nfc = touch(data -> {
            inside.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
            }
            return null;
        });
        // A second instance on the same screen. Clearing flags while the chip is absent makes this
        // instance lost, yet nfc keeps working, as the sender's answer below shows.
        SIC431x lost = new SIC431x(screen.get());
        chip.present = false;
        lost.clearFlagsRegister();
        chip.present = true;
        byte[][] sent = new byte[1][];
        Thread sender = new Thread(() -> sent[0] = nfc.sendDataViaUART(new byte[] { 1 }));
        sender.start();
        // The sender is now inside the peer callback and holds its exchange open until release is
        // counted down.
        inside.await();
        Thread reader = new Thread(() -> nfc.autoTransceive(new byte[] { (byte) 0xB5, 3 }));
        Thread blocked = new Thread(() -> lost.writeRegister(new byte[] { 3, 7 }));
        reader.start();
        blocked.start();
        blocked.join(100);
        // Even the lost instance's register write waits for the running exchange instead of
        // returning at once.
        assertTrue(blocked.isAlive());
        release.countDown();
        sender.join();
        reader.join();
        blocked.join();
        // The sender's result is 0x1A even though the peer answered null.
        assertArrayEquals(new byte[] { 0x1A }, sent[0]);
    }

    /** A chip whose UART pins are not set up, and a frame too long for its FIFO, answer B_NAK. */
    @Test
    public void uartFailAndOverflow() {
        SIC431x nfc = touch(null);
        // 65 bytes is more than the downlink FIFO takes, so the overflow flag is set.
        nfc.sendDataViaUART(new byte[65]);
        assertTrue(nfc.isDownlinkFIFOOverflow());
        // Mode 0 takes the pins away from the UART, so the next send fails and UART power is no
        // longer ready.
        nfc.setGPIOMode((byte) 0);
        nfc.sendDataViaUART(new byte[] { 1 });
        assertTrue(nfc.isUARTFail());
        assertFalse(nfc.isPowerUARTReady());
        // Neither send reached the downlink.
        assertEquals(0, chip.downlink.size());
    }

    /** GPIO setters, toggles and pull-ups reach registers 08-0C; inputs read back. */
    @Test
    public void gpio() {
        SIC431x nfc = touch(null);
        // Register 8 (direction) starts at 0x02; making bits 0x30 outputs gives 0x32.
        nfc.setGPIOModeOutputDirection(0x30);
        nfc.setHighOutput(0x10);
        // In output register 10, 0x10 is set high and then 0x30 is toggled, leaving 0x10 ^ 0x30 =
        // 0x20.
        nfc.setToggleOutput(0x30);
        nfc.setGPIOPullup((byte) 0x40);
        // Pull-up register 12 gets 0x40 written and then bit 0x01 set, giving 0x41.
        nfc.setBitGPIOPullup(0x01, 1);
        chip.pinsIn = 0x40;
        assertArrayEquals(new byte[] { 0x32, 0x06, 0x20, 0x60, 0x41 }, nfc.readRegister((byte) 8, (byte) 9, (byte) 10, (byte) 11, (byte) 12));
        // Register 11 and getGPIOIn read 0x60: the input pin 0x40 together with the driven output
        // 0x20.
        assertEquals(0x60, (byte) nfc.getGPIOIn());
        assertEquals(1, (byte) nfc.getBitGPIOIn(0x20));
        // Function mode on bit 0x10 clears it from direction (0x32 → 0x22) and sets it in mode
        // (0x06 → 0x16).
        nfc.setFunctionModeInputDirection(0x10);
        assertEquals(0x22, nfc.getGPIODirection());
        assertEquals(0x16, chip.registers[9]);
    }

    /** The UART is set up on a touch when enabled, and by initUART; later GPIO writes keep it. */
    @Test
    public void uartConfiguration() {
        chip = new ChipStandIn(null);
        // Mode register 9 is cleared so the UART pins start unconfigured, as after setGPIOMode(0)
        // in uartFailAndOverflow.
        chip.registers[9] = 0;
        screen = Robolectric.buildActivity(NfcHostActivity.class).setup();
        SIC431x nfc = screen.get().nfc;
        // With UART enable on, the touch itself sets up the UART. It is turned off again in
        // finally whether or not the touch fails.
        nfc.setUARTEnable(true);
        try {
            screen.newIntent(chip.intent());
        } finally {
            nfc.setUARTEnable(false);
        }
        assertArrayEquals(new byte[] { 0x1A }, nfc.sendDataViaUART(new byte[] { 1 }));
        nfc.initUART(9600);
        nfc.setBitGPIOMode(0x10, 1);
        // initUART(9600) fills registers 4 to 6, read here as 0, 4, 48. Register 9 reads 0x16: the
        // 0x10 bit from setBitGPIOMode on top of the UART setup, so sending still works.
        assertArrayEquals(new byte[] { 0, 4, 48, 0x02, 0x16 }, nfc.readRegister((byte) 4, (byte) 5, (byte) 6, (byte) 8, (byte) 9));
        assertEquals(9600, nfc.getUARTBaudRate());
        assertArrayEquals(new byte[] { 0x1A }, nfc.sendDataViaUART(new byte[] { 1 }));
    }

    /** Records written through Ndef come back with the next touch; clean and OTP empty the memory. */
    @Test
    @Config(shadows = { TagConnection.class, TagConnection.OfNfcA.class, TagConnection.OfNdef.class })
    public void ndefRecords() throws Exception {
        // The TagConnection shadows configured above back the Tag, NfcA and Ndef calls this test
        // makes.
        SIC431x nfc = touch(null);
        assertEquals(189, nfc.getNDEFSize());
        assertEquals(Ndef.NFC_FORUM_TYPE_2, nfc.getNDEFFormat());
        assertTrue(nfc.isNDEFWritable());
        assertTrue(nfc.writeNDEFDemoApplication());
        nfc.addRecords(NdefRecord.createUri("http://example.com"));
        nfc.removeRecords(1);
        assertTrue(nfc.writeNDEFRecords());
        // Written records are seen only after a new touch, when the NDEF message is cached again.
        screen.newIntent(chip.intent());
        NdefRecord[] records = nfc.getCachedNdefMessage().getRecords();
        assertEquals("sic:app/whac_a_mole", records[0].toMimeType());
        assertEquals("http://example.com", records[1].toUri().toString());

        assertTrue(nfc.writeSICApplication("a/b", "com.example"));
        // cleanNDEF and writeOTP leave no NDEF message, so the next touch caches null.
        nfc.cleanNDEF();
        nfc.writeOTP();
        screen.newIntent(chip.intent());
        assertEquals(null, nfc.getCachedNdefMessage());
    }

    /** Memory commands write, compatibility-write and read the chip's pages. */
    @Test
    public void memoryCommands() {
        SIC431x nfc = touch(null);
        // Page 5 gets four bytes.
        nfc.commandsTransceive(MFCLCommand.WRITE_EEPROM, new byte[] { 5, 1, 2, 3, 4 });
        byte[] sixteen = new byte[17];
        sixteen[0] = 6;
        Arrays.fill(sixteen, 1, 17, (byte) 9);
        // The compatibility write of page 6 sends 16 data bytes after the page number.
        nfc.commandsTransceive(MFCLCommand.COMPATIBILITY_WRITE_EEPROM, sixteen);
        // The caller's array is left as it was.
        assertEquals(6, sixteen[0]);
        byte[] pages = nfc.commandsTransceive(MFCLCommand.READ_EEPROM, new byte[] { 5 });
        // Reading from page 5 gives 1 to 4, then page 6's 9s. Bytes 8 and 9 are 0, so only four of
        // the sixteen compatibility-write bytes were stored.
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 9, 9, 9, 9, 0, 0 }, Arrays.copyOf(pages, 10));
        assertEquals(127, nfc.getResponseFlags());
    }
}
