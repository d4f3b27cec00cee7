// Replacement of the Android PDF renderer's ByteBuffer (no served jar holds it): only NEW, which printPdf calls.
package net.sf.andpdf.nio;

/**
 * Wraps a java.nio buffer; array() copies the remaining bytes, not its backing array.
 */
public class ByteBuffer {

    final java.nio.ByteBuffer buffer;

    private ByteBuffer(java.nio.ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static ByteBuffer NEW(java.nio.ByteBuffer buffer) {
        return new ByteBuffer(buffer);
    }

    // The remaining bytes, for the PDF library
    public byte[] array() {
        java.nio.ByteBuffer copy = buffer.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return bytes;
    }
}
