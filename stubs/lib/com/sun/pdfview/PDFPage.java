// Replacement of the Android PDF renderer's PDFPage (no served jar holds it): Apache PDFBox renders the page into a Bitmap.
package com.sun.pdfview;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Each call reads the page from the shared PDFBox document; getImage draws it through an AWT
 * image, stretched to the given size on each axis, then copies the pixels into an ARGB Bitmap.
 */
public class PDFPage {

    private final PDDocument document;
    private final int index;

    PDFPage(PDDocument document, int index) {
        this.document = document;
        this.index = index;
    }

    // Size in points, as the page shows (its rotation applied)
    public float getWidth() {
        return size()[0];
    }

    public float getHeight() {
        return size()[1];
    }

    private float[] size() {
        PDRectangle box = document.getPage(index).getCropBox();
        boolean turned = document.getPage(index).getRotation() % 180 != 0;
        return turned ? new float[] { box.getHeight(), box.getWidth() } : new float[] { box.getWidth(), box.getHeight() };
    }

    /**
     * The page scaled to width x height; clip is not supported (the whole page is drawn), drawbg
     * paints a white background first, wait is kept for the callers. null when rendering fails.
     */
    public Bitmap getImage(int width, int height, RectF clip, boolean drawbg, boolean wait) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            // PDFBox clears the page area with the background colour first
            graphics.setBackground(drawbg ? Color.WHITE : new Color(0, true));
            new PDFRenderer(document).renderPageToGraphics(index, graphics, width / getWidth(), height / getHeight());
        } catch (IOException e) {
            return null;
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
