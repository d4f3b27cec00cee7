/*
 * Checks that the manifest and compiled resources load under Robolectric: the package name
 * matches, and the XML resource at a fixed id holds a usb-device element with class 7 and protocol
 * 2.
 */
package com.bixolon.androidforq300;

import static org.junit.Assert.assertEquals;

import android.content.res.XmlResourceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** The aapt build: the manifest and the compiled resources reach Robolectric under the first commit's ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourceBuildTest {
    @Test
    public void usbDeviceFilterKeepsItsIdAndNamesThePrinterClass() throws Exception {
        assertEquals("com.bixolon.androidforq300", RuntimeEnvironment.getApplication().getPackageName());
        XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getXml(0x7f050000);
        // Advances the pull parser until the first start tag named usb-device; the attribute reads
        // below apply to that element.
        while (xml.next() != XmlPullParser.START_TAG || !"usb-device".equals(xml.getName())) { }
        // -1 is returned when the attribute is absent, so a missing attribute fails instead of
        // matching.
        assertEquals(7, xml.getAttributeIntValue(null, "class", -1));
        assertEquals(2, xml.getAttributeIntValue(null, "protocol", -1));
    }
}
