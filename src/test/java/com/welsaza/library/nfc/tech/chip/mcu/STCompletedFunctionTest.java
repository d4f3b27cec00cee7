/*
 * Exercises STCompletedFunction against an StBoard reached through a SIC431xForST bound to a
 * ChipStandIn tag. Before each test, touch builds a plain Activity, binds the tag and wraps the
 * chip in a new STCompletedFunction. A test that needs another board calls touch again, which
 * replaces st. file writes the text as US-ASCII into a new temporary directory and returns the
 * path, so any file name can be chosen.
 */
package com.welsaza.library.nfc.tech.chip.mcu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.format.Time;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.nfc.ChipStandIn;
import stubs.st.StBoard;

@RunWith(RobolectricTestRunner.class)
public class STCompletedFunctionTest {
    private final StBoard board = new StBoard();
    private STCompletedFunction st;

    @Before
    public void touch() {
        touch(board);
    }

    private void touch(StBoard target) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SIC431xForST nfc = new SIC431xForST(activity);
        // The bind must succeed, or every call through st would fail for a reason unrelated to the
        // test.
        assertTrue(nfc.onNewIntent(activity, new ChipStandIn(target).intent()));
        st = new STCompletedFunction(nfc);
    }

    private String file(String name, String text) throws Exception {
        File dir = Files.createTempDirectory("st").toFile();
        dir.deleteOnExit();
        File file = new File(dir, name);
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes("US-ASCII"));
        return file.getPath();
    }

    /** An Intel HEX file is flashed through the bootloader; the board then runs it. */
    @Test
    public void bootloaderFlashesFile() throws Exception {
        // These are Intel HEX records. The type 04 record sets the upper address 0x0800, the data
        // record holds 01 to 08 at offset 0, and the type 01 record ends the file. The data
        // checksum is the two's complement of the byte sum: 08+00+00+00+01+…+08 = 0x2C gives 0xD4.
        assertTrue(st.bootloader(file("fw.hex", ":020000040800F2\n:080000000102030405060708D4\n:00000001FF\n")));
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, (byte) 0xFF }, Arrays.copyOf(board.flash, 9));
        // After flashing, the board jumps to FLASH_BASE and leaves the bootloader.
        assertEquals(StBoard.FLASH_BASE, board.jumpedTo);
        assertFalse(board.bootloader);
    }

    /** Bytes that did not take are found in the read-back and written again. */
    @Test
    public void bootloaderRewritesMismatches() throws Exception {
        StBoard flaky = new StBoard() {
            boolean spoiled;

            @Override
            public byte[] onUartData(byte[] data) {
                // Only the first bootloader READ, a two-byte frame starting 0x11, is spoiled.
                // Bytes 2 and 6 therefore read back 0xFF once and must be written again for the
                // final check to pass.
                if (!spoiled && bootloader && data.length == 2 && data[0] == 0x11) { // first READ
                    spoiled = true;
                    flash[2] = flash[6] = (byte) 0xFF;
                }
                return super.onUartData(data);
            }
        };
        touch(flaky);
        assertTrue(st.bootloader(file("fw.hex", ":020000040800F2\n:080000000102030405060708D4\n:00000001FF\n")));
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, Arrays.copyOf(flaky.flash, 8));
    }

    /** A damaged firmware file flashes nothing. */
    @Test
    public void damagedFile() throws Exception {
        // The data record's checksum is D5, not the D4 its bytes sum to, so the file is refused
        // and flash byte 0 stays untouched.
        assertFalse(st.bootloader(file("fw.hex", ":080000000102030405060708D5\n")));
        assertEquals(0, board.flash[0]);
    }

    /** Application commands reach the board; the queries give what it holds; a file goes over. */
    @Test
    public void applicationCommands() throws Exception {
        st.setLCDText("HELLO");
        st.mcuIOControl((byte) 3, true);
        st.sendCurrentTimeViaUART();
        st.checkVersion();
        st.checkAppID();
        st.checkBoardID();
        assertEquals("HELLO", board.lcd);
        // mcuIOControl with pin 3 set true gives 1 << 3 = 0x08 in the board's pin mask.
        assertEquals(0x08, board.pins);
        Time now = new Time();
        now.setToNow();
        // The board keeps the year as an offset from 2000 in its first time byte.
        assertEquals(now.year - 2000, board.time[0]);
        assertEquals(board.firmwareVersion, st.mVersion);
        assertEquals(board.applicationId, st.mAppID);
        assertEquals(board.boardId, st.mBoardID);

        // This builds a 100-character string of 'x' by replacing the NUL chars of a fresh array.
        String text = new String(new char[100]).replace('\0', 'x');
        assertTrue(st.fileTansfer(file("note.txt", text)));
        // The name reaches the board without its extension, and the .txt extension gives file type
        // 1.
        assertEquals("note", board.fileName);
        assertEquals(1, board.fileType);
        assertEquals(text, board.file.toString("US-ASCII"));
        // A file with no extension is refused.
        assertFalse(st.fileTansfer(file("note", text)));
    }
}
