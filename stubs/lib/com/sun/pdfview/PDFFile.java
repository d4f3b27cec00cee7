// Replacement of the Android PDF renderer's PDFFile (no served jar holds it): opens the file with Apache PDFBox.
package com.sun.pdfview;

import net.sf.andpdf.nio.ByteBuffer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;

/**
 * Loads the PDF into PDFBox once; pages share that document.
 */
public class PDFFile {

    private final PDDocument document;

    public PDFFile(ByteBuffer buffer) throws IOException {
        document = Loader.loadPDF(buffer.array());
    }

    // pagenum counts from 1; wait is kept for the callers (PDFBox reads the page at once)
    public PDFPage getPage(int pagenum, boolean wait) {
        return new PDFPage(document, pagenum - 1);
    }
}
