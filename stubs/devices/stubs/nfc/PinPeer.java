// Stand-in interface: a board wired to the NFC chip stand-in's GPIO pins as well as to its UART.
package stubs.nfc;

public interface PinPeer extends UartPeer {
    /** After each GPIO direction or output write: the chip's output levels and which pins it drives (bit masks). */
    void onPins(int out, int direction);
}
