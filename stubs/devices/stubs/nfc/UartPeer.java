// Stand-in interface: what sits behind the NFC chip stand-in's UART (the printer, an ST board).
package stubs.nfc;

public interface UartPeer {
    byte[] onUartData(byte[] fromPhone);
}
