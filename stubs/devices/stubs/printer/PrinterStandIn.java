// Printer stand-in (tests only): a receipt printer, model SRP-Q300, that keeps its state and computes every answer from the bytes it receives; fronts: TCP, UDP discovery, Bluetooth, USB, NFC UART.
package stubs.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.ParcelUuid;
import android.os.Parcelable;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class PrinterStandIn {
    /** Printers reachable over the Robolectric fronts: by Bluetooth MAC, by USB device name. */
    static final Map<String, PrinterStandIn> BLUETOOTH = new ConcurrentHashMap<>(), USB = new ConcurrentHashMap<>();
    static volatile PrinterStandIn lastBluetooth;
    static final String SPP = "00001101-0000-1000-8000-00805F9B34FB";
    /** ESC t page numbers → Java charsets (text output). */
    private static final String PAGES = "0:IBM437,2:IBM850,3:IBM860,4:IBM863,5:IBM865,16:windows-1252,17:IBM866,18:IBM852,"
            + "19:IBM00858,21:IBM862,22:IBM864,24:windows-1253,25:windows-1254,26:windows-1257,28:windows-1251,29:x-IBM737,"
            + "30:IBM775,33:windows-1255,36:IBM855,37:IBM857,40:windows-1256,41:windows-1258,47:windows-1250";
    /** Memory switch 2 code-page bits (chars 0-5) → code-page text of GS I E. */
    private static final String MSW_PAGES = "0:PC437,2:KATAKANA,4:PC850,6:PC860,8:PC863,9:WPC1250,10:PC865,12:WPC1252,14:PC866,"
            + "15:TCVN3_1,16:PC852,17:TCVN3_2,18:PC858,20:PC862,22:PC864,24:THAI42,26:WPC1253,28:WPC1254,30:WPC1257,32:FARSI,"
            + "34:WPC1251,36:PC737,38:PC775,40:THAI14,44:WPC1255,46:THAI11,48:THAI18,50:PC855,52:PC857,54:PC928,56:THAI16,"
            + "58:WPC1256,60:WPC1258,62:KHMER";
    private static final String[] DOUBLE_BYTE = {"", "KS5601", "BIG5", "JIS"}, DOUBLE_CHARSET = {"", "EUC-KR", "Big5", "Shift_JIS"};
    private static final String[] BARCODES = {"UPC-A", "UPC-E", "EAN13", "EAN8", "CODE39", "ITF", "CODABAR", "CODE93", "CODE128"};

    /** A printed or stored raster image: bytes per row, rows, 1-bit rows MSB first. */
    public static final class Raster {
        public final int widthBytes, height;
        public final byte[] data;

        Raster(int widthBytes, int height, byte[] data) {
            this.widthBytes = widthBytes;
            this.height = height;
            this.data = data;
        }
    }

    public String model = "SRP-Q300", manufacturer = "BIXOLON", firmware = "V01.00", serial = "Q300000001";
    public String modelId = "Q300", typeId = "02", featureId = "00";
    /** Memory switches 1-7, 0x0B, 0x0C (and the dot-printer switches 2, 8): eight '0'/'1' each. */
    public final Map<Integer, String> switches = new TreeMap<>(), bsSwitches = new TreeMap<>();
    /** NV0 packet bytes that no memory switch holds (2, 5-8, 10+), kept as NV1 wrote them. */
    public byte[] nvPacketRest = new byte[10];
    public boolean powerSaving, userMode, hubMode, pageMode, labelMode, asb, nfcSendMode, msrReading;
    public int powerSavingTime = 60, codePage, fontBytes;
    /** Largest piece an answer goes out in (0: whole), as a link may hand an answer over in several reads. */
    public volatile int answerPiece;
    public volatile boolean coverOpen, paperOut, paperNearEnd, paperFeeding, error, tphHot, smpsMode, batteryLow;
    public char battery = '0', msrMode = 'G', cardMode = 'A', cardSlot = '0';
    public boolean cardPresent = true, cardPowered;
    public byte[] atr = {0x3B, 0x02, 0x14, 0x50}, cardFile = "0123456789".getBytes(ISO_8859_1);
    public final Map<Integer, Raster> nvImages = new TreeMap<>();
    public final List<Raster> images = Collections.synchronizedList(new ArrayList<>());
    /** Every byte received (hub frames unwrapped), e.g. a firmware file. */
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();
    public String btName = "SRP-Q300", btPin = "0000", btEncryption = "0", btMode = "0", btMac = "001901000001", btAuto = "0";
    /** NW0/NW1 fields 01, 02, 03, 04-1..04-3, 05..16. */
    public final List<String> wlan = new ArrayList<>(Arrays.asList("0", "1", "1", "192.168.0.100", "255.255.255.0",
            "192.168.0.1", "PrinterNet", "3", "4", "", "12345678", "0", "0", "0", "0", "0", "0", "0"));
    /** NW2 scan: SSID, BSSID (12 hex), network mode, auth. */
    public final List<String[]> accessPoints = new ArrayList<>(Arrays.asList(
            new String[]{"Office", "0A1B2C3D4E5F", "1", "3"}, new String[]{"Shop", "0A1B2C3D4E60", "1", "2"}));
    /** NI: NFC byte and interface flags (bit 0x10 added in hub mode). */
    public int nfcInterface = 0x01, interfaceFlags = 0x01;

    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    final List<Closeable> fronts = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, String> codes2d = new HashMap<>();
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private byte[] rawPending = new byte[0], cmdPending = new byte[0], lastAsb;
    private boolean fontDownload, fontArmed;
    private int opaque;
    private volatile Consumer<byte[]> sink = r -> { };

    public PrinterStandIn() {
        for (int n : new int[]{1, 2, 3, 4, 5, 6, 7, 0x0B, 0x0C}) switches.put(n, "00000000");
        bsSwitches.put(2, "00000000");
        bsSwitches.put(8, "00000000");
    }

    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    // ---------------------------------------------------------------- core: bytes in, answers out

    /** Takes bytes as the host wrote them; the answers to all commands they complete go out in one reply. */
    public synchronized void receive(byte[] data, Consumer<byte[]> reply) {
        sink = reply;
        byte[] b = concat(rawPending, data);
        rawPending = new byte[0];
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        in.writeBytes(cmdPending);
        boolean wrapped = false;
        if (hubMode && b.length > 0 && b[0] == 'B') {   // hub frames: "BXL" 0A len_hi len_lo payload
            for (int p = 0; p < b.length; p += 6 + u16be(b, p + 4)) {
                if (b.length - p < 6 || b.length - p < 6 + u16be(b, p + 4)) {
                    rawPending = Arrays.copyOfRange(b, p, b.length);
                    break;
                }
                in.write(b, p + 6, u16be(b, p + 4));
                wrapped = true;
            }
        } else {
            in.writeBytes(b);
        }
        byte[] c = in.toByteArray();
        received.write(c, cmdPending.length, c.length - cmdPending.length);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        int q = 0, n;
        while (q < c.length && (n = step(c, q, c.length, answer)) > 0) q += n;
        cmdPending = Arrays.copyOfRange(c, q, c.length);
        print(null);   // ends a run of opaque bytes
        if (fontArmed) fontDownload = true;
        fontArmed = false;
        byte[] a = wrapped ? wrap(answer.toByteArray()) : answer.toByteArray();
        for (int i = 0, piece = answerPiece > 0 ? answerPiece : a.length; i < a.length; i += piece)
            reply.accept(Arrays.copyOfRange(a, i, Math.min(a.length, i + piece)));
    }

    /** A new link (TCP accept, Bluetooth connect, USB claim): half-read commands and session modes end. */
    synchronized void linkOpened() {
        rawPending = new byte[0];
        cmdPending = new byte[0];
        fontDownload = fontArmed = asb = userMode = false;
    }

    /** Handles the command at p; returns the bytes it used, 0 when it is not complete yet. */
    private int step(byte[] b, int p, int end, ByteArrayOutputStream out) {
        int left = end - p, c = b[p] & 0xFF, c1 = left > 1 ? b[p + 1] & 0xFF : -1;
        if (fontDownload) {   // a double-byte font runs until the GS I A / GS I E that follows it
            int i = p;
            while (i + 2 < end && !(b[i] == 0x1D && b[i + 1] == 0x49 && (b[i + 2] == 0x41 || b[i + 2] == 0x45))) i++;
            if (i + 2 >= end) i = Math.max(p, end - 2);
            else fontDownload = false;
            fontBytes += i - p;
            if (i > p || fontDownload) return i - p;
        }
        if (c >= 0x20 && c != 0x7F) {
            int i = p;
            while (i < end && (b[i] & 0xFF) >= 0x20 && b[i] != 0x7F) i++;
            line.write(b, p, i - p);
            return i - p;
        }
        switch (c) {
            case 0x0A:
                print("");
                return 1;
            case 0x00: case 0x06: case 0x09: case 0x0D: case 0x18:
                return 1;
            case 0x0C:
                pageMode = false;
                print("FORMFEED");
                return 1;
            case 0x10:
                if (left < 3) return 0;
                if (c1 == 0x04) {
                    out.writeBytes(status(b[p + 2], end - p - 3));
                    return 3;
                }
                if (c1 != 0x14) return 2;
                if (left < 5) return 0;
                print("DRAWER " + b[p + 3]);
                return 5;
            case 0x1B:
                return left < 2 ? 0 : esc(b, p, left, c1);
            case 0x1D:
                return left < 3 ? 0 : gs(b, p, left, c1, out);
            case 0x08:
                if (left < 4) return 0;
                if (c1 == 0x5E) return vendor(b, p, left, out);
                return 4;   // 08 4D 00 A/B/C: font
            case 0x1F:
                if (c1 == 0x57) {   // WLAN module frame up to 03; no job uses it
                    for (int i = p + 2; i < end; i++) if (b[i] == 0x03) return i - p + 1;
                    return 0;
                }
                if (c1 == 0x53) return smartCard(b, p, left, out);
                if (left < 3) return 0;
                if (c1 == 0x4C) {   // 1F 4C n: 0 receipt paper, 1 label paper, 2 calibration
                    labelMode = b[p + 2] == 1 || labelMode && b[p + 2] == 2;
                    if (b[p + 2] == 2) print("CALIBRATION");
                    return 3;
                }
                return left < 4 ? 0 : c1 == 0x1F ? 4 : 1;
            case 0x1C:
                if (left < 4) return 0;
                if (c1 == 0x70) printNv(b[p + 2] & 0xFF);
                return c1 == 0x70 ? 4 : 2;
            default:
                opaque++;
                return 1;
        }
    }

    private int esc(byte[] b, int p, int left, int c1) {
        switch (c1) {
            case 0x40:
                codePage = 0;
                pageMode = false;
                return 2;
            case 0x4C: case 0x53:
                pageMode = c1 == 0x4C;
                return 2;
            case 0x69: case 0x6D:
                print("CUT");
                return 2;
            case 0x32: case 0x3C:
                return 2;
            case 0x1D: {   // security preamble 1B 1D r1 1C 7A r2 ...: 26 - (R/5 + R%5) bytes, R = r1 mod r2
                if (left < 6) return 0;
                int r2 = b[p + 5] & 0xFF, r = r2 == 0 ? 0 : (b[p + 2] & 0xFF) % r2, n = 26 - (r / 5 + r % 5);
                return left < n ? 0 : n;
            }
            case 0x24: case 0x63:
                return left < 4 ? 0 : 4;
            case 0x57:
                return left < 10 ? 0 : 10;
            case 0x70:
                if (left < 5) return 0;
                print("DRAWER " + b[p + 2]);
                return 5;
            case 0x2A: {   // ESC * m nL nH columns
                if (left < 5) return 0;
                int cols = u16(b, p + 3), rows = (b[p + 2] & 0xFF) >= 32 ? 24 : 8, n = 5 + cols * rows / 8;
                if (left < n) return 0;
                print("BITIMAGE " + cols + "x" + rows);
                return n;
            }
            case 0x44:
                for (int i = p + 2; i < p + left; i++) if (b[i] == 0) return i - p + 1;
                return 0;
            default:
                if (left < 3) return 0;
                if (c1 == 0x74) codePage = b[p + 2] & 0xFF;
                if (c1 == 0x64 || c1 == 0x4A) print("FEED " + (b[p + 2] & 0xFF));
                return 3;
        }
    }

    private int gs(byte[] b, int p, int left, int c1, ByteArrayOutputStream out) {
        int a = b[p + 2] & 0xFF;
        switch (c1) {
            case 0x49:
                out.writeBytes(identity(a));
                return 3;
            case 0x28: {   // GS ( X pL pH body
                if (left < 5) return 0;
                int n = 5 + u16(b, p + 3);
                if (left < n) return 0;
                if (a == 0x45) memorySwitch(b, p + 5, n - 5, out, switches);
                else if (a == 0x4C) nvImage(b, p + 5, n - 5, out);
                else if (a == 0x6B) code2d(b, p + 5, n - 5);
                else if (a == 0x41 && n >= 7 && b[p + 6] == 0x02) selfTest();
                else if (a == 0x50 && n >= 15) print((b[p + 5] == 0x42 ? "BOX " : "LINE ") + u16(b, p + 6) + "," + u16(b, p + 8)
                        + "," + u16(b, p + 10) + "," + u16(b, p + 12) + " " + b[p + 14]);
                return n;
            }
            case 0x76: {   // GS v 0 m xL xH yL yH data; GS v 1 m xL xH yL yH n1..n4 + PackBits runs
                if (left < 8 || a == 0x31 && left < 12) return 0;
                int w = u16(b, p + 4), h = u16(b, p + 6), n = 8;
                byte[] img = new byte[w * h];
                if (a == 0x31) {
                    n = 12 + u16(b, p + 8) + (u16(b, p + 10) << 16);
                    if (left < n) return 0;
                    for (int i = p + 12, k = 0; i < p + n && k < img.length; ) {
                        int run = b[i++];
                        if (run >= 0) for (int r = 0; r <= run && k < img.length; r++) img[k++] = b[i++];
                        else for (int r = 0; r < 1 - run && k < img.length; r++) img[k++] = b[i];
                        if (run < 0) i++;
                    }
                } else {
                    n += img.length;
                    if (left < n) return 0;
                    System.arraycopy(b, p + 8, img, 0, img.length);
                }
                printImage("IMAGE", new Raster(w, h, img));
                return n;
            }
            case 0x56: {
                int n = a == 0x41 || a == 0x42 || a == 0x61 || a == 0x62 ? 4 : 3;
                if (left < n) return 0;
                print("CUT");
                return n;
            }
            case 0x6B: {   // GS k m: m 0-6 data NUL, m 65-73 n data
                if (a < 65) {
                    for (int i = p + 3; i < p + left; i++)
                        if (b[i] == 0) {
                            print("BARCODE " + a + " " + new String(b, p + 3, i - p - 3, ISO_8859_1));
                            return i - p + 1;
                        }
                    return 0;
                }
                if (left < 4 || left < 4 + (b[p + 3] & 0xFF)) return 0;
                print("BARCODE " + (a <= 73 ? BARCODES[a - 65] : "" + a) + " " + new String(b, p + 4, b[p + 3] & 0xFF, ISO_8859_1));
                return 4 + (b[p + 3] & 0xFF);
            }
            case 0x61:
                asb = a != 0;
                lastAsb = null;
                if (asb) {
                    lastAsb = asbFrame();
                    out.writeBytes(lastAsb);
                }
                return 3;
            case 0x72:
                out.writeBytes(status(a == 1 ? 4 : 1, 0));
                return 3;
            case 0x24: case 0x4C: case 0x57:
                return left < 4 ? 0 : 4;
            case 0x2A: {
                if (left < 4) return 0;
                int n = 4 + (b[p + 2] & 0xFF) * (b[p + 3] & 0xFF) * 8;
                return left < n ? 0 : n;
            }
            default:
                return 3;
        }
    }

    /** 08 5E: dot-printer memory switches (E), power-saving read (P 1), NFC send mode (N 0/1). */
    private int vendor(byte[] b, int p, int left, ByteArrayOutputStream out) {
        if (b[p + 2] == 'E') {   // 08 5E 45 pL pH fn ...
            if (left < 5 || left < 5 + u16(b, p + 3)) return 0;
            memorySwitch(b, p + 5, u16(b, p + 3), out, bsSwitches);
            return 5 + u16(b, p + 3);
        }
        if (b[p + 2] == 'P' && b[p + 3] == '1') out.writeBytes(powerSavingStatus());
        if (b[p + 2] == 'N') nfcSendMode = b[p + 3] == 1;
        return 4;
    }

    private byte[] powerSavingStatus() {
        return new byte[]{0x5F, (byte) (powerSaving ? 1 : 0), (byte) powerSavingTime, 0};
    }

    /** 1F 53 fn: S status, U power up, D power down, X APDU (+ length + APDU), A/T mode, C n slot. */
    private int smartCard(byte[] b, int p, int left, ByteArrayOutputStream out) {
        if (left < 3) return 0;
        char fn = (char) b[p + 2];
        int n = fn == 'C' ? 4 : fn == 'X' ? 4 + (left > 3 ? b[p + 3] & 0xFF : 0) : 3;
        if (left < n) return 0;
        out.writeBytes(smartCard(fn == 'C' ? (char) b[p + 3] : fn, fn == 'X' ? Arrays.copyOfRange(b, p + 4, p + n) : null));
        return n;
    }

    private byte[] identity(int n) {
        switch (n) {
            case 0x04:
                return new byte[]{0x5F, 0x30, 0x30, 0x30, (byte) (hubMode ? 0x10 : 0x00)};
            case 0x01: case 0x31: return text(modelId);
            case 0x02: case 0x32: return text(typeId);
            case 0x03: case 0x33: return text(featureId);
            case 0x41: return text(firmware);
            case 0x42: return text(manufacturer);
            case 0x43: return text(model);
            case 0x44: return text(serial);
            case 0x45: return text(codePageText());
            case 0x60: return powerSavingStatus();
            default: return text("");
        }
    }

    private static byte[] text(String s) {
        return concat(concat(new byte[]{0x5F}, s.getBytes(ISO_8859_1)), new byte[1]);
    }

    private String codePageText() {
        int font = bits(switches.get(0x0C), 5, 8);
        if (switches.get(2).charAt(7) == '1' && font > 0) return DOUBLE_BYTE[font & 3];
        return lookup(MSW_PAGES, bits(switches.get(2), 0, 6), "PC437");
    }

    /**
     * GS ( E / 08 5E E body: fn 1 IN, 2 OUT, 3 write (switch no. + 8 digits, repeated), 4 read; and the
     * printer's 45 battery, 61 power saving (flag, time), 80 MSR mode, 81 MSR reader mode (mode or 0).
     */
    private void memorySwitch(byte[] b, int q, int n, ByteArrayOutputStream out, Map<Integer, String> sw) {
        int fn = b[q];
        if (fn == 1) {
            userMode = true;
            out.writeBytes(new byte[]{0x37, 0x20, 0x00});
        } else if (fn == 2) {
            userMode = false;
        } else if (fn == 3) {
            for (int i = q + 1; i + 9 <= q + n; i += 9) {
                int a = b[i] >= '1' && b[i] <= '9' ? b[i] - '0' : b[i];
                String v = new String(b, i + 1, 8, ISO_8859_1);
                if (!v.matches("[01]{8}")) continue;
                if (sw == switches && a == 0x0C && bits(v, 5, 8) > 0 && !v.equals(sw.get(a))) fontArmed = true;
                sw.put(a, v);
            }
        } else if (fn == 0x45) {
            out.writeBytes(new byte[]{0x37, 0x45, (byte) battery, 0});
        } else if (fn == 0x61 && n > 1) {
            powerSaving = b[q + 1] == 1;
            if (powerSaving && n > 2) powerSavingTime = b[q + 2] & 0xFF;
        } else if (fn == (byte) 0x80) {
            out.writeBytes(new byte[]{0x37, (byte) 0x80, (byte) msrMode, 0});
        } else if (fn == (byte) 0x81 && n > 1) {
            msrReading = b[q + 1] != 0;
            if (msrReading) msrMode = (char) b[q + 1];
        } else if (fn == 4 && n > 1) {
            out.writeBytes(new byte[]{0x37, 0x21});
            out.writeBytes(sw.getOrDefault((int) b[q + 1], "00000000").getBytes(ISO_8859_1));
            out.write(0);
        }
    }

    /** GS ( L body (30 fn ...): 40 key list, 43 define, 45 print, 42 remove, 41 remove all. */
    private void nvImage(byte[] b, int q, int n, ByteArrayOutputStream out) {
        int fn = n > 1 ? b[q + 1] : 0, key = n > 3 ? (b[q + 2] - '0') * 10 + (b[q + 3] - '0') : 0;
        if (fn == 0x40) {
            out.writeBytes(new byte[]{0x37, 0x72, 0x40});
            for (int k : nvImages.keySet()) out.writeBytes(String.format("%02d", k).getBytes(ISO_8859_1));
            out.write(0);
        } else if (fn == 0x43 && n >= 11) {
            key = (b[q + 3] - '0') * 10 + (b[q + 4] - '0');
            int w = (u16(b, q + 6) + 7) / 8, h = u16(b, q + 8);
            nvImages.put(key, new Raster(w, h, Arrays.copyOfRange(b, q + 11, Math.min(q + n, q + 11 + w * h))));
        } else if (fn == 0x45) {
            printNv(key);
        } else if (fn == 0x42) {
            nvImages.remove(key);
        } else if (fn == 0x41) {
            nvImages.clear();
        }
    }

    private void printNv(int key) {
        if (nvImages.containsKey(key)) printImage("NVIMAGE " + key, nvImages.get(key));
    }

    /** GS ( k body: cn fn ...; fn 80 stores the data, fn 81 prints it. */
    private void code2d(byte[] b, int q, int n) {
        int cn = b[q] & 0xFF, fn = b[q + 1] & 0xFF;
        if (fn == 80 && n > 3) codes2d.put(cn, new String(b, q + 3, n - 3, ISO_8859_1));
        if (fn == 81) {
            String name = cn == 0x30 ? "PDF417" : cn == 0x31 ? "QRCODE" : cn == 0x32 ? "MAXICODE" : "DATAMATRIX";
            print(name + " " + codes2d.getOrDefault(cn, ""));
        }
    }

    private void selfTest() {
        print(model + " " + firmware);
        print("Code page " + codePageText());
        for (Map.Entry<Integer, String> e : switches.entrySet()) print(String.format("MSW%X %s", e.getKey(), e.getValue()));
        print("CUT");
    }

    /** 10 04 n (and the printer's 10 04 05 power / 10 04 06 buffer queries). */
    private byte[] status(int n, int buffered) {
        switch (n) {
            case 1: return new byte[]{(byte) (0x12 | (coverOpen || paperOut ? 0x08 : 0))};
            case 2: return new byte[]{(byte) (0x12 | (coverOpen ? 0x04 : 0) | (paperFeeding ? 0x08 : 0) | (paperOut ? 0x20 : 0) | (error ? 0x40 : 0))};
            case 3: return new byte[]{(byte) (0x12 | (error ? 0x40 : 0))};
            case 4: return new byte[]{(byte) (0x12 | (paperNearEnd ? 0x0C : 0) | (paperOut ? 0x60 : 0))};
            case 5: return new byte[]{(byte) (0x12 | (tphHot ? 0x04 : 0) | (batteryLow ? 0x20 : 0) | (smpsMode ? 0x40 : 0))};
            case 6: return new byte[]{(byte) buffered, (byte) (buffered >> 8)};
            default: return new byte[]{0x12};
        }
    }

    private byte[] asbFrame() {
        int b0 = 0x10 | (coverOpen || paperOut ? 0x08 : 0) | (coverOpen ? 0x20 : 0) | (paperFeeding ? 0x40 : 0);
        return new byte[]{(byte) b0, 0, (byte) (paperOut ? 0x0C : paperNearEnd ? 0x03 : 0), 0x0F};
    }

    public void setCoverOpen(boolean on) {
        coverOpen = on;
        statusChanged();
    }

    public void setPaperOut(boolean on) {
        paperOut = on;
        statusChanged();
    }

    public void setPaperFeeding(boolean on) {
        paperFeeding = on;
        statusChanged();
    }

    /** With automatic status back on, a changed status goes to the host unasked. */
    private synchronized void statusChanged() {
        if (!asb || Arrays.equals(asbFrame(), lastAsb)) return;
        lastAsb = asbFrame();
        sink.accept(lastAsb);
    }

    /** A card swiped through the reader: reported as 02 mode '1' '1' 1C tracks 03 0D 0A while in reader mode. */
    public synchronized boolean swipeCard(String track1, String track2, String track3) {
        if (!msrReading) return false;
        boolean t1 = !track1.isEmpty(), t2 = !track2.isEmpty(), t3 = !track3.isEmpty();
        char mode = t1 && !t2 && !t3 ? 'A' : !t1 && t2 && !t3 ? 'B' : t1 && t2 && !t3 ? 'C'
                : !t1 && !t2 ? 'D' : !t1 ? 'E' : 'F';
        String body = mode == 'A' ? track1 : mode == 'B' ? track2 : mode == 'D' ? track3
                : "\u001C" + (mode == 'C' ? track1 + "\u001C" + track2 : mode == 'E' ? track2 + "\u001C" + track3
                : track1 + "\u001C" + track2 + "\u001C" + track3);
        sink.accept(("\u0002" + mode + "11\u001C" + body + "\u0003\r\n").getBytes(ISO_8859_1));
        return true;
    }

    /** Smart-card answers 02 80 LEN RES data FF: S status, U power up, D power down, X APDU, A/T mode, 0-2 slot. */
    private byte[] smartCard(char fn, byte[] apdu) {
        byte[] data = new byte[0];
        int res = cardPresent ? 0 : 0xFE;
        if (fn == 'S') data = new byte[]{(byte) ((cardPresent ? 1 : 0) | (cardPowered ? 2 : 0))};
        else if (fn == 'U' && cardPresent) {
            cardPowered = true;
            data = atr;
        } else if (fn == 'D') cardPowered = false;
        else if (fn == 'A' || fn == 'T') cardMode = fn;
        else if (fn >= '0' && fn <= '2') cardSlot = fn;
        else if (fn == 'X' && !cardPowered) res = 0xFE;
        else if (fn == 'X' && apdu.length < 4) res = 0xBE;
        else if (fn == 'X') {   // SELECT → 90 00, READ BINARY → the card's file, others: INS not supported
            int ins = apdu[1] & 0xFF, le = apdu.length > 4 ? apdu[4] & 0xFF : 0;
            data = ins == 0xA4 ? new byte[]{(byte) 0x90, 0} : ins == 0xB0
                    ? concat(Arrays.copyOf(cardFile, le == 0 ? cardFile.length : Math.min(le, cardFile.length)), new byte[]{(byte) 0x90, 0})
                    : new byte[]{0x6D, 0};
        }
        byte[] head = {0x02, (byte) 0x80, (byte) (data.length + 1), (byte) res};
        return concat(concat(head, data), new byte[]{(byte) 0xFF});
    }

    // ---------------------------------------------------------------- NFC commands (frames: NfcFront)

    /** The printer's answer to one NFC command (NI, NV0/1, NB0/1/21/20, NW0/1/2, NPRINT); "E02" for others. */
    synchronized byte[] nfc(byte[] cmd) {
        String s = new String(cmd, ISO_8859_1);
        if (s.equals("NI"))
            return concat((model + "\r").getBytes(ISO_8859_1), new byte[]{(byte) nfcInterface, (byte) (interfaceFlags | (hubMode ? 0x10 : 0))});
        if (s.equals("NV0")) return nvPacket();
        if (s.startsWith("NV1") && cmd.length >= 13) {
            setNvPacket(Arrays.copyOfRange(cmd, 3, cmd.length));
            return new byte[0];
        }
        if (s.equals("NB0"))
            return (btName + "\r" + btPin + "," + btEncryption + "\r" + btMode + "\r" + firmware + "\r" + btMac + "\r" + btAuto).getBytes(ISO_8859_1);
        String[] f = s.length() > 3 ? s.substring(3).replaceAll("\u0000+$", "").split("\r", -1) : new String[0];
        if (s.startsWith("NB1") && f.length == 4 && f[1].contains(",")) {
            btName = f[0];
            btPin = f[1].substring(0, f[1].indexOf(','));
            btEncryption = f[1].substring(f[1].indexOf(',') + 1);
            btMode = f[2];
            btAuto = f[3];
            return new byte[0];
        }
        if (s.equals("NB21") || s.equals("NB20")) {
            btAuto = s.substring(3);
            return new byte[0];
        }
        if (s.equals("NW0")) return String.join("\r", wlan).getBytes(ISO_8859_1);
        if (s.startsWith("NW1") && f.length == wlan.size()) {   // NW1 carries eight zero bytes after its fields
            for (int i = 0; i < f.length; i++) wlan.set(i, f[i]);
            return new byte[0];
        }
        if (s.equals("NW2")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (String[] ap : accessPoints) {
                out.write(ap[0].length());
                out.writeBytes(ap[0].getBytes(ISO_8859_1));
                out.writeBytes(hex(ap[1]));
                out.write(Integer.parseInt(ap[2]));
                out.write(Integer.parseInt(ap[3]));
            }
            return out.toByteArray();
        }
        if (s.equals("NPRINT")) {
            print(model + " NFC print");
            print("Bluetooth " + btName + " " + btMac);
            print("Wi-Fi " + wlan.get(6) + " " + wlan.get(3));
            print("CUT");
            return new byte[0];
        }
        return "E02".getBytes(ISO_8859_1);
    }

    /** The VMSM packet read from the memory switches (speed, density, code page, font, paper save, double-byte font). */
    private byte[] nvPacket() {
        byte[] v = nvPacketRest.clone();
        String s1 = switches.get(1), s2 = switches.get(2), s5 = switches.get(5);
        v[0] = (byte) (bits(s1, 5, 8) | bits(s1, 1, 3) << 5);
        v[1] = (byte) (bits(s2, 0, 6) << 2 | bits(s2, 7, 8));
        v[3] = (byte) (bits(switches.get(4), 4, 6) << 2);
        v[4] = (byte) (bits(s5, 4, 6) << 2 | bits(s5, 3, 4) << 4);
        v[9] = (byte) bits(switches.get(0x0C), 5, 8);
        return v;
    }

    private void setNvPacket(byte[] v) {
        nvPacketRest = v.clone();
        switches.put(1, put(put(switches.get(1), 5, 8, v[0] & 7), 1, 3, (v[0] >> 5) & 3));
        switches.put(2, put(put(switches.get(2), 0, 6, (v[1] & 0xFF) >> 2), 7, 8, v[1] & 1));
        switches.put(4, put(switches.get(4), 4, 6, (v[3] >> 2) & 3));
        switches.put(5, put(put(switches.get(5), 4, 6, (v[4] >> 2) & 3), 3, 4, (v[4] >> 4) & 1));
        switches.put(0x0C, put(switches.get(0x0C), 5, 8, v[9] & 7));
    }

    // ---------------------------------------------------------------- output and small helpers

    /** Adds an output entry after the pending text line ("" ends the line only; null ends only an opaque run). */
    private void print(String entry) {
        if (entry != null && (line.size() > 0 || entry.isEmpty())) {
            output.add(new String(line.toByteArray(), charset()));
            line.reset();
        }
        if (opaque > 0) {
            int last = output.size() - 1;
            if (last >= 0 && output.get(last).startsWith("DATA ")) opaque += Integer.parseInt(output.remove(last).substring(5));
            output.add("DATA " + opaque);
            opaque = 0;
        }
        if (entry != null && !entry.isEmpty()) output.add(entry);
    }

    private void printImage(String name, Raster r) {
        images.add(r);
        print(name + " " + r.widthBytes * 8 + "x" + r.height);
    }

    private Charset charset() {
        int font = bits(switches.get(0x0C), 5, 8);
        String name = switches.get(2).charAt(7) == '1' && font > 0 ? DOUBLE_CHARSET[font & 3]
                : bits(switches.get(0x0C), 0, 3) == 1 ? "UTF-8" : lookup(PAGES, codePage, "ISO-8859-1");
        return Charset.isSupported(name) ? Charset.forName(name) : ISO_8859_1;
    }

    private static String lookup(String table, int key, String other) {
        for (String e : table.split(",")) if (e.startsWith(key + ":")) return e.substring(e.indexOf(':') + 1);
        return other;
    }

    /** Value of the '0'/'1' characters from..to of a switch. */
    private static int bits(String s, int from, int to) {
        return Integer.parseInt(s.substring(from, to), 2);
    }

    private static String put(String s, int from, int to, int value) {
        return s.substring(0, from) + Integer.toBinaryString(value | 1 << (to - from)).substring(1) + s.substring(to);
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    private static int u16be(byte[] b, int i) {
        return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] wrap(byte[] payload) {
        return concat(new byte[]{'B', 'X', 'L', 0x0A, (byte) (payload.length >> 8), (byte) payload.length}, payload);
    }

    private static byte[] hex(String s) {
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }

    // ---------------------------------------------------------------- fronts

    /** TCP server on loopback (9100 for the app and the library; 0 = any free port); returns the port. */
    public int startTcp(int port) {
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            fronts.add(server);
            daemon(() -> {
                while (!server.isClosed()) {
                    try (Socket s = server.accept(); InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
                        fronts.add(s);
                        linkOpened();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) receive(Arrays.copyOf(buf, n), r -> send(out, r));
                    } catch (IOException e) {
                        // link closed; wait for the next one
                    }
                }
            });
            return server.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(OutputStream out, byte[] r) {
        try {
            synchronized (out) {
                out.write(r);
                out.flush();
            }
        } catch (IOException e) {
            // the host is gone
        }
    }

    /** UDP discovery responders on 127.0.0.1: WLAN 3337 and LAN 48781, answering the sender with this printer's MAC and IP. */
    public void startDiscovery() {
        responder(3337, "__[I_F]__[PRT_REG]", "__[I_F]__[REG_RSP]");
        responder(48781, "FIND", "IMIN");
    }

    private void responder(int port, String request, String response) {
        try {
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            fronts.add(socket);
            daemon(() -> {
                byte[] buf = new byte[1024];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket in = new DatagramPacket(buf, buf.length);
                        socket.receive(in);
                        if (!new String(buf, 0, in.getLength(), ISO_8859_1).startsWith(request)) continue;
                        byte[] r = concat(concat(response.getBytes(ISO_8859_1), hex(btMac)),
                                ((InetSocketAddress) socket.getLocalSocketAddress()).getAddress().getAddress());
                        socket.send(new DatagramPacket(r, r.length, in.getSocketAddress()));
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the TCP and UDP fronts and drops the Bluetooth links, as a printer switched off. */
    public void stop() {
        synchronized (fronts) {
            for (Closeable c : fronts) {
                try {
                    c.close();
                } catch (IOException e) {
                    // already closed
                }
            }
            fronts.clear();
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "printer-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Robolectric: a bonded, named device with the SPP UUID; every socket connected to it is served here (BluetoothFront). */
    public BluetoothDevice attachBluetooth(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(btName);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        shadowDevice.setUuids(new ParcelUuid[]{ParcelUuid.fromString(SPP)});
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        btMac = mac.replace(":", "");
        BLUETOOTH.put(mac, this);
        lastBluetooth = this;
        return device;
    }

    /** Robolectric: a printer-class (7/1/2) USB device with bulk OUT/IN endpoints, served here (UsbFront); add it with ShadowUsbManager. */
    public UsbDevice attachUsb() {
        UsbInterface printer = new UsbInterface(0, 0, "Printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "Printer", 0, 50);
        config.setInterfaces(new Parcelable[]{printer});
        String name = "/dev/bus/usb/001/" + (100 + USB.size());
        IUsbSerialReader reader = (IUsbSerialReader) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IUsbSerialReader.class}, (proxy, method, args) -> method.getName().equals("getSerial") ? serial : null);
        UsbDevice device = new UsbDevice.Builder(name, 0x0FFF, 0x0001, 0, 0, 0, manufacturer, model, "1.00",
                new UsbConfiguration[]{config}, serial, false, false, false, false, false).build(reader);
        USB.put(name, this);
        return device;
    }

    /** The printer's side of the NFC chip's UART (BxlNFCPacket frames, NfcFront). */
    public stubs.nfc.UartPeer nfcPeer() {
        return new NfcFront(this);
    }
}
