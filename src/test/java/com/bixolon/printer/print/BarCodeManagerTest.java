/*
 * Checks BarCodeManager's handling of bad input: 1D data the symbology refuses gives null, and QR
 * data too long for the chosen setting raises the overflow flag.
 */
package com.bixolon.printer.print;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BarCodeManagerTest {

    @Test
    public void invalid1DDataGivesNull() {
        // EAN-13 (67) takes digits only
        assertNull(BarCodeManager.get1DBarCode("12AB".getBytes(), 67, 3, 162, 2, 0));
    }

    @Test
    public void qrTooLongForItsVersionOverflows() {
        byte[] data = "https://example.com/a-rather-long-receipt-link".getBytes();
        // isOverFlow reports on the last getQrCode call. The same data overflows with last
        // argument 1 and fits with 5, and a result is still returned when it overflows.
        assertNotNull(BarCodeManager.getQrCode(data, 50, 4, 48, 1));
        assertTrue(BarCodeManager.isOverFlow());
        BarCodeManager.getQrCode(data, 50, 4, 48, 5);
        assertFalse(BarCodeManager.isOverFlow());
    }
}
