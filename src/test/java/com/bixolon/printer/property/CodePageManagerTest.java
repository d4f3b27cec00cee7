/*
 * Checks CodePageManager.getBytes against two kinds of code page. One is built from a JDK charset
 * and is compared byte for byte with that charset's own encoding; the other is held as a
 * written-out table.
 */
package com.bixolon.printer.property;

import static org.junit.Assert.assertArrayEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodePageManagerTest {

    @Test
    public void encodesWithPageBuiltFromJdkAndWrittenOutPage() throws Exception {
        // page 0 (Cp437) is built from the JDK's IBM437
        assertArrayEquals("Ça é".getBytes("IBM437"), CodePageManager.getBytes("Ça é", Locale.US, 0));
        // TCVN3 is written out: "ệ" is 0xD6
        assertArrayEquals(new byte[] { 'v', 'i', (byte) 0xd6, 't' }, CodePageManager.getBytes("việt", Locale.US, -2));
    }
}
