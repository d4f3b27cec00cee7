/*
 * Builds a one-page PDF with PDFBox, prints it over USB through BixolonPrinter on a
 * PrinterStandIn, and checks that it arrives as a single image. The test runs under
 * PdfSandboxRunner so the PDF classes see the library's Bitmap. Native graphics mode is on so the
 * page is really drawn.
 */
package com.bixolon.printer;

import static com.bixolon.printer.BixolonPrinter.*;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.io.File;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.printer.PrinterStandIn;

/** A PDF page printed as a raster image on the printer stand-in. */
@RunWith(PdfSandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintPdfTest {
    @Test
    public void printsAPdfPage() throws Exception {
        File pdf = File.createTempFile("page", ".pdf");
        pdf.deleteOnExit();
        try (PDDocument document = new PDDocument()) {
            // The page is 200 by 100 points with a filled rectangle from (20, 20) to (180, 80), so
            // the rendered image is not blank.
            PDPage page = new PDPage(new PDRectangle(200, 100));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.addRect(20, 20, 160, 60);
                content.fill();
            }
            document.save(pdf);
        }
        PrinterStandIn standIn = new PrinterStandIn();
        Caller caller = new Caller();
        BixolonPrinter printer = new BixolonPrinter(RuntimeEnvironment.getApplication(), caller, Looper.getMainLooper());
        printer.connect(BixolonPrinterTest.plugUsb(standIn));
        // Printing starts only once the USB link reports STATE_CONNECTED.
        caller.await(MESSAGE_STATE_CHANGE, STATE_CONNECTED);
        printer.printPdf(pdf.getPath(), 1, 50, true, false, true);
        caller.await(MESSAGE_PRINT_COMPLETE, -1);
        List<String> out = standIn.output();
        // The whole page arrives as one IMAGE entry, with no text lines beside it.
        assertEquals(1, out.size());
        assertEquals(true, out.get(0).startsWith("IMAGE "));
        printer.disconnect();
    }
}
