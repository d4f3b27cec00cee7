/*
 * Holds the Q300 WLAN module's configuration record as a set of fixed-size byte buffers. It
 * converts between that record and the module's hex-text protocol, and splits scanned access-point
 * (BSS) lists into per-type arrays. A configuration reply goes through getWLANInfoStringToHex into
 * WLANInfoParsing, which reallocates every buffer and fills each field in wire order through its
 * setter. makeCmdSetWLANInfo walks the same fields in the same order to build a set command with a
 * checksum, sent as hex text between a header and an end marker. Scan replies go through
 * getWLANBSSInfoStringToHex into WLANBSSInfoParsing, which counts the variable-length records,
 * resizes the list storage and hands each record to BSSInfoListParsing. All buffers are static, so
 * every instance shares one copy, and the field buffers stay null until allocateBufferSize runs
 * inside WLANInfoParsing.
 */
package com.bixolon.androidforq300.connectivity;

import android.util.Log;

import com.bixolon.androidforq300.handler.MessageHandler;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.utilities.BXLUtility;
import com.bixolon.androidforq300.utilities.Command;
import com.bixolon.androidforq300.utilities.Constants;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * WLAN_Info 정보 관리
 *
 */
public class WLANInfoManager {
  public static final String TAG = "WLANInfoManager";
  // Debugging
  public static final boolean D = Constants.D;

  /* ForQ300 Security define */
  public static int SEQURITY_NONE = 0;
  /**
   * Security values are single bits that can be combined: SEQURITY_WEP_64_128 is 1|2 = 3 and
   * SEQURITY_AES_TKIP is 8|4 = 12, so a bitwise AND with one flag tests for that bit.
   */
  public static int SEQURITY_WEP_64 = (1 << 0);
  public static int SEQURITY_WEP_128 = (1 << 1);
  public static int SEQURITY_WEP_64_128 = (1 << 0 | 1 << 1);
  public static int SEQURITY_TKIP = (1 << 2);
  public static int SEQURITY_AES = (1 << 3);
  public static int SEQURITY_AES_TKIP = (1 << 3 | 1 << 2);

  /* ForQ300 Authentication mode define */
  public static int AUTH_OPEN = 0;
  /**
   * These are consecutive codes 0 to 5 rather than separate bits, so unlike the security values
   * they cannot be ORed without overlap; for example AUTH_SHARED | AUTH_WPA1_PSK gives 3, the
   * value of AUTH_WPA2_PSK.
   */
  public static int AUTH_SHARED = 1;
  public static int AUTH_WPA1_PSK = 2;
  public static int AUTH_WPA2_PSK = 3;
  public static int AUTH_WPA1_EAP = 4;
  public static int AUTH_WPA2_EAP = 5;

  private MessageHandler mMessageHandler;
  /**
   * The single shared instance; it is null until getInstance or setWLANInfoManager assigns it.
   */
  private static WLANInfoManager mWLANInfoManager;
  /**
   * The trailing size comments match both the allocate calls in allocateBufferSize and the slice
   * widths in WLANInfoParsing. The buffers from sysName through dummy3 together make the 618-byte
   * configuration record, in the order it is read and sent.
   */
  private static ByteBuffer sysNameBuffer; // [64]
  private static ByteBuffer regionBuffer; // [1]
  private static ByteBuffer networkModeBuffer; // [1]
  private static ByteBuffer ipconfigModeBuffer; // [1]
  private static ByteBuffer ipAddressBuffer; // [4]
  private static ByteBuffer subnetMaskBuffer; // [4]
  private static ByteBuffer gatewayBuffer; // [4]
  private static ByteBuffer ssidBuffer; // [32]
  private static ByteBuffer authModeBuffer; // [1]
  private static ByteBuffer cryptoModeBuffer; // [1]
  private static ByteBuffer wepKey0Buffer; // [26]
  private static ByteBuffer wepKey1Buffer; // [26]
  private static ByteBuffer wepKey2Buffer; // [26]
  private static ByteBuffer wepKey3Buffer; // [26]
  private static ByteBuffer pskKeyBuffer; // [64]
  private static ByteBuffer AdhocChannelBuffer; // [1]
  private static ByteBuffer EAPModeBuffer; // [1]
  private static ByteBuffer EAPIdBuffer; // [32]
  private static ByteBuffer EAPPasswrodBuffer; // [32]
  private static ByteBuffer p2pConnMode; // [1]
  private static ByteBuffer p2pPinCode; // [9]
  private static ByteBuffer p2pChannel; // [3]
  private static ByteBuffer userNameBuffer; // [32]
  private static ByteBuffer userPasswordBuffer; // [32]
  private static ByteBuffer printerPortBuffer; // [2]
  private static ByteBuffer dummy1Buffer; // [1]
  private static ByteBuffer sysContactBuffer; // [64]
  private static ByteBuffer sysLocationBuffer; // [64]
  private static ByteBuffer ipDefaultTTLBuffer; // [1]
  private static ByteBuffer dummy2Buffer; // [1]
  private static ByteBuffer isWebSSLBuffer; // [1]
  private static ByteBuffer isTelnetBuffer; // [1]
  private static ByteBuffer isFTPBuffer; // [1]
  private static ByteBuffer isSNMPBuffer; // [1]
  private static ByteBuffer isSNMPTrapBuffer; // [1]
  private static ByteBuffer snmpSetCommunityBuffer; // [16]
  private static ByteBuffer snmpGetCommunityBuffer; // [16]
  private static ByteBuffer snmpTrapCommunityBuffer; // [16]
  private static ByteBuffer trapIPBuffer; // [4]
  private static ByteBuffer inactivityTimeBuffer; // [2]
  private static ByteBuffer rfMode; // [1]
  private static ByteBuffer dummy3Buffer; // [1]
  private static ByteBuffer checksum; // [2]
  private static ByteBuffer SSIDTypeBuffer; // [1]
  private static ByteBuffer SSIDLenBuffer; // [1]
  private static ByteBuffer SSIDValueBuffer; // [32]
  private static ByteBuffer BSSIDTypeBuffer; // [1]
  private static ByteBuffer BSSIDLenBuffer; // [1]
  private static ByteBuffer BSSIDValueBuffer; // [6]
  private static ByteBuffer BSSNetworkModeBuffer; // [1]
  private static ByteBuffer RSSIBuffer; // [2]
  private static ByteBuffer SecurityBuffer; // [1]
  private static ByteBuffer bssChecksum; // [2]
  // BSS 정보에 대해 Type별로 List화 하기 위한 Buffer
  private static ByteBuffer SSIDTypeListBuffer;
  /**
   * List storage holds one slot per scanned record, except the BSSID value list with 6 bytes and
   * the RSSI list with 2 bytes per record; initBSSInfoList recreates all of it at the record count
   * of each new scan.
   */
  private static ByteBuffer SSIDLenListBuffer;
  private static ByteBuffer BSSIDTypeListBuffer;
  private static ByteBuffer BSSIDLenListBuffer;
  private static ByteBuffer BSSIDValueListBuffer;
  private static ByteBuffer BSSNetworkModeListBuffer;
  private static ByteBuffer RSSIListBuffer;
  /**
   * SSID values vary in length, so they are kept as decoded strings rather than in a fixed-width
   * byte buffer.
   */
  private static String[] strArraySSIDValue;
  private static byte[] byteArraySecurity;

  // 인스턴스 생성
  static public WLANInfoManager getInstance() {
    if (D) Log.e("wlandebug", "++ WLANInfoManager getInstance() ++");
    // The first call creates the instance and later calls return the same one. The configuration
    // bytes live in static fields, so the instance itself does not own them.
    if (mWLANInfoManager == null) {
      mWLANInfoManager = new WLANInfoManager();
    }
    return mWLANInfoManager;
  }

  // 인스턴스 리턴
  static public WLANInfoManager getWLANInfoManager() {
    // Unlike getInstance, this never creates anything and returns null if no instance has been
    // created or set yet.
    return mWLANInfoManager;
  }

  // 인스턴스 SET
  static public void setWLANInfoManager(WLANInfoManager wlanInfoManager) {
    // Replacing the instance leaves every static buffer untouched, so the new instance sees the
    // same configuration and scan data.
    mWLANInfoManager = wlanInfoManager;
  }

  /**
   * Creates fresh zero-filled heap buffers for every record field and discards any earlier values.
   * WLANInfoParsing calls it on every parse. The setters, getters and initializeBuffer need it to
   * have run at least once, or the buffer references are null.
   */
  private static void allocateBufferSize() {
    if (D) Log.e("wlandebug", "++ allocateBufferSize() ++");

    sysNameBuffer = ByteBuffer.allocate(64);
    regionBuffer = ByteBuffer.allocate(1);
    networkModeBuffer = ByteBuffer.allocate(1);
    ipconfigModeBuffer = ByteBuffer.allocate(1);
    ipAddressBuffer = ByteBuffer.allocate(4);
    subnetMaskBuffer = ByteBuffer.allocate(4);
    gatewayBuffer = ByteBuffer.allocate(4);
    ssidBuffer = ByteBuffer.allocate(32);
    authModeBuffer = ByteBuffer.allocate(1);
    cryptoModeBuffer = ByteBuffer.allocate(1);
    wepKey0Buffer = ByteBuffer.allocate(26);
    wepKey1Buffer = ByteBuffer.allocate(26);
    wepKey2Buffer = ByteBuffer.allocate(26);
    wepKey3Buffer = ByteBuffer.allocate(26);
    pskKeyBuffer = ByteBuffer.allocate(64);
    AdhocChannelBuffer = ByteBuffer.allocate(1);
    EAPModeBuffer = ByteBuffer.allocate(1);
    EAPIdBuffer = ByteBuffer.allocate(32);
    EAPPasswrodBuffer = ByteBuffer.allocate(32);
    p2pConnMode = ByteBuffer.allocate(1);
    p2pPinCode = ByteBuffer.allocate(9);
    p2pChannel = ByteBuffer.allocate(3);
    userNameBuffer = ByteBuffer.allocate(32);
    userPasswordBuffer = ByteBuffer.allocate(32);
    printerPortBuffer = ByteBuffer.allocate(2);
    dummy1Buffer = ByteBuffer.allocate(1);
    sysContactBuffer = ByteBuffer.allocate(64);
    sysLocationBuffer = ByteBuffer.allocate(64);
    ipDefaultTTLBuffer = ByteBuffer.allocate(1);
    dummy2Buffer = ByteBuffer.allocate(1);
    isWebSSLBuffer = ByteBuffer.allocate(1);
    isTelnetBuffer = ByteBuffer.allocate(1);
    isFTPBuffer = ByteBuffer.allocate(1);
    isSNMPBuffer = ByteBuffer.allocate(1);
    isSNMPTrapBuffer = ByteBuffer.allocate(1);
    snmpSetCommunityBuffer = ByteBuffer.allocate(16);
    snmpGetCommunityBuffer = ByteBuffer.allocate(16);
    snmpTrapCommunityBuffer = ByteBuffer.allocate(16);
    trapIPBuffer = ByteBuffer.allocate(4);
    inactivityTimeBuffer = ByteBuffer.allocate(2);
    rfMode = ByteBuffer.allocate(1);
    dummy3Buffer = ByteBuffer.allocate(1);
    checksum = ByteBuffer.allocate(2);
    SSIDTypeBuffer = ByteBuffer.allocate(1);
    SSIDLenBuffer = ByteBuffer.allocate(1);
    SSIDValueBuffer = ByteBuffer.allocate(32);
    BSSIDTypeBuffer = ByteBuffer.allocate(1);
    BSSIDLenBuffer = ByteBuffer.allocate(1);
    BSSIDValueBuffer = ByteBuffer.allocate(6);
    BSSNetworkModeBuffer = ByteBuffer.allocate(1);
    RSSIBuffer = ByteBuffer.allocate(2);
    SecurityBuffer = ByteBuffer.allocate(1);
    bssChecksum = ByteBuffer.allocate(2);
  }

  /**
   * Zeroes the field buffers in place using absolute indexes, so no buffer position changes. It
   * assumes allocateBufferSize has already run.
   */
  public void initializeBuffer() {
    if (D) Log.e("wlandebug", "++ initializeBuffer() ++");

    for (int i = 0; i < 64; i++) sysNameBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) regionBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) networkModeBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) ipconfigModeBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 4; i++) ipAddressBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 4; i++) subnetMaskBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 4; i++) gatewayBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 32; i++) ssidBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) authModeBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) cryptoModeBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 26; i++) wepKey0Buffer.put(i, (byte) 0x00);
    for (int i = 0; i < 26; i++) wepKey1Buffer.put(i, (byte) 0x00);
    for (int i = 0; i < 26; i++) wepKey2Buffer.put(i, (byte) 0x00);
    for (int i = 0; i < 26; i++) wepKey3Buffer.put(i, (byte) 0x00);
    for (int i = 0; i < 64; i++) pskKeyBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) AdhocChannelBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) EAPModeBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 32; i++) EAPIdBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 32; i++) EAPPasswrodBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) p2pConnMode.put(i, (byte) 0x00);
    for (int i = 0; i < 9; i++) p2pPinCode.put(i, (byte) 0x00);
    for (int i = 0; i < 3; i++) p2pChannel.put(i, (byte) 0x00);
    for (int i = 0; i < 32; i++) userNameBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 32; i++) userPasswordBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 2; i++) printerPortBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) dummy1Buffer.put(i, (byte) 0x00);
    for (int i = 0; i < 64; i++) sysContactBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 64; i++) sysLocationBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) ipDefaultTTLBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) dummy2Buffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) isWebSSLBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) isTelnetBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) isFTPBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) isSNMPBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) isSNMPTrapBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 16; i++) snmpSetCommunityBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 16; i++) snmpGetCommunityBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 16; i++) snmpTrapCommunityBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 4; i++) trapIPBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 2; i++) inactivityTimeBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) rfMode.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) dummy3Buffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) SSIDTypeBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) SSIDLenBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 32; i++) SSIDValueBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) BSSIDTypeBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) BSSIDLenBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 6; i++) BSSIDValueBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) BSSNetworkModeBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 2; i++) RSSIBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 1; i++) SecurityBuffer.put(i, (byte) 0x00);
    for (int i = 0; i < 2; i++) bssChecksum.put(i, (byte) 0x00);
  }

  // Clears a buffer before a value is put: zero-filled, position 0.
  private static ByteBuffer cleared(ByteBuffer buffer) {
    // array() exposes the heap buffer's backing store, so filling it zeroes the whole field at
    // once, whatever the current position.
    Arrays.fill(buffer.array(), (byte) 0x00);
    ((Buffer) buffer).position(0);
    // Position 0 makes the caller's relative put start at the first byte. A shorter value leaves
    // the remaining bytes zero, and a longer one throws BufferOverflowException. The cast to
    // Buffer on the previous line calls the base-class position method, so the call does not
    // depend on the covariant ByteBuffer override that newer Java versions declare.
    return buffer;
  }

  /**
   * Example: an 8-byte name fills bytes 0 to 7 and leaves 8 to 63 zero, so the field always takes
   * its full 64 bytes in the outgoing record.
   */
  public void setSysName(byte[] sysname) {
    cleared(sysNameBuffer).put(sysname);
  }

  public byte[] getSysName() {
    // Returns the backing array itself, always 64 bytes, not a copy. Writing into the result
    // changes the stored field and the next command built from it; the other getters behave the
    // same way.
    return sysNameBuffer.array();
  }

  /**
   * Region is a single byte: an empty array leaves it zero, and two or more bytes overflow the
   * buffer.
   */
  public void setRegion(byte[] region) {
    cleared(regionBuffer).put(region);
  }

  public byte[] getRegion() {
    return regionBuffer.array();
  }

  public void setNetworkMode(byte[] mode) {
    // 값 넣기 전에 Buffer를 초기화함.
    ((Buffer) networkModeBuffer).position(0);
    // Relative puts of zero up to capacity clear every byte but leave the position at the end.
    // That is why the position is reset again before the value is written; the net effect equals
    // cleared.
    for(int i = 0; i < networkModeBuffer.capacity(); i++) {
      networkModeBuffer.put((byte) 0x00);
    }
    ((Buffer) networkModeBuffer).position(0);
    networkModeBuffer.put(mode);
  }

  public byte[] getNetworkMode() {
    return networkModeBuffer.array();
  }

  public void setIpconfigMode(byte[] mode) {
    // 값 넣기 전에 Buffer를 초기화함.
    ((Buffer) ipconfigModeBuffer).position(0);
    for(int i = 0; i < ipconfigModeBuffer.capacity(); i++) {
      ipconfigModeBuffer.put((byte) 0x00);
    }
    ((Buffer) ipconfigModeBuffer).position(0);
    ipconfigModeBuffer.put(mode);
  }

  public byte[] getIpconfigMode() {
    return ipconfigModeBuffer.array();
  }

  public void setIpAddress(byte[] ipaddress) {
    // 값 넣기 전에 Buffer를 초기화함.
    ((Buffer) ipAddressBuffer).position(0);
    for(int i = 0; i < ipAddressBuffer.capacity(); i++) {
      ipAddressBuffer.put((byte) 0x00);
    }
    ((Buffer) ipAddressBuffer).position(0);
    // The four bytes are kept in the order received, with no byte-order conversion;
    // WLANInfoParsing always supplies exactly four.
    ipAddressBuffer.put(ipaddress);
  }

  public byte[] getIpAddress() {
    return ipAddressBuffer.array();
  }

  public void setSubnetMask(byte[] subnetMask) {
    // 값 넣기 전에 Buffer를 초기화함.
    ((Buffer) subnetMaskBuffer).position(0);
    for(int i = 0; i < subnetMaskBuffer.capacity(); i++) {
      subnetMaskBuffer.put((byte) 0x00);
    }
    ((Buffer) subnetMaskBuffer).position(0);
    subnetMaskBuffer.put(subnetMask);
  }

  public byte[] getSubnetMask() {
    return subnetMaskBuffer.array();
  }

  public void setGateway(byte[] gateway) {
    // 값 넣기 전에 Buffer를 초기화함.
    ((Buffer) gatewayBuffer).position(0);
    for(int i = 0; i < gatewayBuffer.capacity(); i++) {
      gatewayBuffer.put((byte) 0x00);
    }
    ((Buffer) gatewayBuffer).position(0);
    gatewayBuffer.put(gateway);
  }

  public byte[] getGateway() {
    return gatewayBuffer.array();
  }

  public void setSsid(byte[] ssid) {
    // 값 넣기 전에 Buffer를 초기화함.
    ((Buffer) ssidBuffer).position(0);
    for(int i = 0; i < ssidBuffer.capacity(); i++) {
      ssidBuffer.put((byte) 0x00);
    }
    ((Buffer) ssidBuffer).position(0);
    // Shorter SSIDs end up zero-padded to 32 bytes, because the loop above clears the buffer
    // before the value is written.
    ssidBuffer.put(ssid);
  }

  public byte[] getSsid() {
    return ssidBuffer.array();
  }

  public void setAuthMode(byte[] authMode) {
    // 값 넣기 전에 Buffer를 초기화함.
    ((Buffer) authModeBuffer).position(0);
    for(int i = 0; i < authModeBuffer.capacity(); i++) {
      authModeBuffer.put((byte) 0x00);
    }
    ((Buffer) authModeBuffer).position(0);
    authModeBuffer.put(authMode);
  }

  public byte[] getAuthMode() {
    return authModeBuffer.array();
  }

  public void setCryptoMode(byte[] cryptoMode) {
    // 값 넣기 전에 Buffer를 초기화함.
    ((Buffer) cryptoModeBuffer).position(0);
    for(int i = 0; i < cryptoModeBuffer.capacity(); i++) {
      cryptoModeBuffer.put((byte) 0x00);
    }
    ((Buffer) cryptoModeBuffer).position(0);
    cryptoModeBuffer.put(cryptoMode);
  }

  public byte[] getCryptoMode() {
    return cryptoModeBuffer.array();
  }

  public void setWepKey0(byte[] wepKey) {
    // 값 넣기 전에 Buffer를 초기화함.
    ((Buffer) wepKey0Buffer).position(0);
    for(int i = 0; i < wepKey0Buffer.capacity(); i++) {
      wepKey0Buffer.put((byte) 0x00);
    }
    ((Buffer) wepKey0Buffer).position(0);
    // Any key bytes left over from a previous, longer key are gone by this point, so the 26-byte
    // field holds only the new key and zeros.
    wepKey0Buffer.put(wepKey);
  }

  public byte[] getWepKey0() {
    return wepKey0Buffer.array();
  }

  public void setWepKey1(byte[] wepKey1) {
    cleared(wepKey1Buffer).put(wepKey1);
  }

  public byte[] getWepKey1() {
    return wepKey1Buffer.array();
  }

  public void setWepKey2(byte[] wepKey2) {
    cleared(wepKey2Buffer).put(wepKey2);
  }

  public byte[] getWepKey2() {
    return wepKey2Buffer.array();
  }

  public void setWepKey3(byte[] wepKey3) {
    cleared(wepKey3Buffer).put(wepKey3);
  }

  public byte[] getWepKey3() {
    return wepKey3Buffer.array();
  }

  public void setPskKey(byte[] pskKey) {
    cleared(pskKeyBuffer).put(pskKey);
  }

  public byte[] getPskKey() {
    return pskKeyBuffer.array();
  }

  public void setAdhocChannel(byte[] channel) {
    cleared(AdhocChannelBuffer).put(channel);
  }

  public byte[] getAdhocChannel() {
    return AdhocChannelBuffer.array();
  }

  public void setEAPMode(byte[] EAPMode) {
    cleared(EAPModeBuffer).put(EAPMode);
  }

  public byte[] getEAPMode() {
    return EAPModeBuffer.array();
  }

  public void setEAPId(byte[] EAPId) {
    cleared(EAPIdBuffer).put(EAPId);
  }

  public byte[] getEAPId() {
    return EAPIdBuffer.array();
  }

  public void setEAPPasswrod(byte[] EAPPasswrod) {
    cleared(EAPPasswrodBuffer).put(EAPPasswrod);
  }

  public byte[] getEAPPasswrod() {
    return EAPPasswrodBuffer.array();
  }

  public void setP2PConMode(byte[] mode) {
    cleared(p2pConnMode).put(mode);
  }

  public byte[] getP2PConMode() {
    return p2pConnMode.array();
  }

  public void setP2PPinCode(byte[] pincode) {
    cleared(p2pPinCode).put(pincode);
  }

  public byte[] getP2PPinCode() {
    return p2pPinCode.array();
  }

  public void setP2PChannel(byte[] channel) {
    cleared(p2pChannel).put(channel);
  }

  public byte[] getP2PChannel() {
    return p2pChannel.array();
  }

  public void setUserName(byte[] userName) {
    cleared(userNameBuffer).put(userName);
  }

  public byte[] getUserName() {
    return userNameBuffer.array();
  }

  public void setUserPassword(byte[] userPassword) {
    cleared(userPasswordBuffer).put(userPassword);
  }

  public byte[] getUserPassword() {
    return userPasswordBuffer.array();
  }

  public void setPrinterPort(byte[] printerPort) {
    cleared(printerPortBuffer).put(printerPort);
  }

  public byte[] getPrinterPort() {
    return printerPortBuffer.array();
  }

  public void setDummy1(byte[] dummy1) {
    cleared(dummy1Buffer).put(dummy1);
  }

  public byte[] getDummy1() {
    return dummy1Buffer.array();
  }

  public void setSysContact(byte[] sysContact) {
    cleared(sysContactBuffer).put(sysContact);
  }

  public byte[] getSysContact() {
    return sysContactBuffer.array();
  }

  public void setSysLocation(byte[] sysLocation) {
    cleared(sysLocationBuffer).put(sysLocation);
  }

  public byte[] getSysLocation() {
    return sysLocationBuffer.array();
  }

  public void setipDefaultTTL(byte[] ipDefaultTTL) {
    cleared(ipDefaultTTLBuffer).put(ipDefaultTTL);
  }

  public byte[] getipDefaultTTL() {
    return ipDefaultTTLBuffer.array();
  }

  public void setDummy2(byte[] dummy2) {
    cleared(dummy2Buffer).put(dummy2);
  }

  public byte[] getDummy2() {
    return dummy2Buffer.array();
  }

  public void setisWebSSL(byte[] isWebSSL) {
    cleared(isWebSSLBuffer).put(isWebSSL);
  }

  public byte[] getisWebSSL() {
    return isWebSSLBuffer.array();
  }

  public void setisTelnet(byte[] isTelnet) {
    cleared(isTelnetBuffer).put(isTelnet);
  }

  public byte[] getisTelnet() {
    return isTelnetBuffer.array();
  }

  public void setisFTP(byte[] isFTP) {
    cleared(isFTPBuffer).put(isFTP);
  }

  public byte[] getisFTP() {
    return isFTPBuffer.array();
  }

  public void setisSNMP(byte[] isSNMP) {
    cleared(isSNMPBuffer).put(isSNMP);
  }

  public byte[] getisSNMP() {
    return isSNMPBuffer.array();
  }

  public void setisSNMPTrap(byte[] isSNMPTrap) {
    cleared(isSNMPTrapBuffer).put(isSNMPTrap);
  }

  public byte[] getisSNMPTrap() {
    return isSNMPTrapBuffer.array();
  }

  public void setSNMPSetCommunity(byte[] snmpSetCommunity) {
    cleared(snmpSetCommunityBuffer).put(snmpSetCommunity);
  }

  public byte[] getSNMPSetCommunity() {
    return snmpSetCommunityBuffer.array();
  }

  public void setSNMPGetCommunity(byte[] snmpGetCommunity) {
    cleared(snmpGetCommunityBuffer).put(snmpGetCommunity);
  }

  public byte[] getSNMPGetCommunity() {
    return snmpGetCommunityBuffer.array();
  }

  public void setSNMPTrapCommunity(byte[] snmpTrapCommunity) {
    cleared(snmpTrapCommunityBuffer).put(snmpTrapCommunity);
  }

  public byte[] getSNMPTrapCommunity() {
    return snmpTrapCommunityBuffer.array();
  }

  public void setTrapIp(byte[] trapIp) {
    cleared(trapIPBuffer).put(trapIp);
  }

  public byte[] getTrapIp() {
    return trapIPBuffer.array();
  }

  public void setInactivityTime(byte[] inactivityTime) {
    cleared(inactivityTimeBuffer).put(inactivityTime);
  }

  public byte[] getInactivityTime() {
    return inactivityTimeBuffer.array();
  }

  public void setRFmode(byte[] mode) {
    cleared(rfMode).put(mode);
  }

  public byte[] getRFmode() {
    return rfMode.array();
  }

  public void setDummy3(byte[] dummy3) {
    cleared(dummy3Buffer).put(dummy3);
  }

  public byte[] getDummy3() {
    return dummy3Buffer.array();
  }

  public void setSSIDType(int index, ByteBuffer SSIDType) {
    // The relative get reads at the source buffer's position. That position is still 0, because
    // BSSInfoListParsing fills the buffer only with absolute puts. The byte lands in slot index,
    // so index must be below the count passed to initBSSInfoList.
    SSIDTypeListBuffer.put(index, SSIDType.get());
  }

  public ByteBuffer getSSIDType() {
    return SSIDTypeListBuffer;
  }

  public void setSSIDLen(int index, ByteBuffer SSIDLen) {
    // Same pattern as the SSID type: one byte per record, stored at its index.
    SSIDLenListBuffer.put(index, SSIDLen.get());
  }

  public ByteBuffer getSSIDLen() {
    return SSIDLenListBuffer;
  }

  public void setSSIDValue(int index, byte[] SSIDValue) {
    try {
      // Bytes are decoded as ASCII, an alias of US-ASCII, so bytes above 0x7F become replacement
      // characters. A zero-length SSID gives an empty string. If the decode throws, the exception
      // is only printed and the slot stays null.
      strArraySSIDValue[index] = new String(SSIDValue, "ASCII");
      if (D) Log.e(TAG, "strArraySSIDValue[" + index + "] : " + strArraySSIDValue[index]);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  public String[] getSSIDValue() {
    return strArraySSIDValue;
  }

  public void setBSSIDType(int index, ByteBuffer BSSIDType) {
    BSSIDTypeListBuffer.put(index, BSSIDType.get());
  }

  public ByteBuffer getBSSIDType() {
    return BSSIDTypeListBuffer;
  }

  public void setBSSIDLen(int index, ByteBuffer BSSIDLen) {
    BSSIDLenListBuffer.put(index, BSSIDLen.get());
  }

  public ByteBuffer getBSSIDLen() {
    return BSSIDLenListBuffer;
  }

  public void setBSSIDValue(int index, ByteBuffer BSSIDValue) {
    // Each record owns a 6-byte slot: index 2 writes list positions 12 to 17. Absolute get(i)
    // reads the source from its start, whatever its position.
    for (int i = 0; i < 6; i++) BSSIDValueListBuffer.put(index * 6 + i, BSSIDValue.get(i));
  }

  public ByteBuffer getBSSIDValue() {
    return BSSIDValueListBuffer;
  }

  public void setBSSNetworkMode(int index, ByteBuffer NetworkMode) {
    BSSNetworkModeListBuffer.put(index, NetworkMode.get());
  }

  public ByteBuffer getBSSNetworkMode() {
    return BSSNetworkModeListBuffer;
  }

  public void setRSSI(int index, ByteBuffer RSSI) {
    // RSSI takes two bytes per record, copied in the order received: index 3 writes positions 6
    // and 7.
    for (int i = 0; i < 2; i++) RSSIListBuffer.put(index * 2 + i, RSSI.get(i));
  }

  public ByteBuffer getRSSI() {
    return RSSIListBuffer;
  }

  public void setSecurity(int index, byte Security) {
    // Writes into a plain array; an index at or beyond the count given to initBSSInfoList throws
    // ArrayIndexOutOfBoundsException.
    byteArraySecurity[index] = Security;
  }

  public byte[] getSecurity() {
    return byteArraySecurity;
  }

  /* WLANInfoManager 변수정보를 set command에 포함시킨다. */
  public byte[] makeCmdSetWLANInfo() {
    // The fields below total 618 bytes, and the rest of the 636 is taken by the command prefix.
    // Because the full array is used later, any unwritten tail stays zero and is still checksummed
    // and sent.
    ByteBuffer setData = ByteBuffer.allocate(636);
    // The prefix comes first, then each field in exactly the order WLANInfoParsing reads them. A
    // record parsed from the module and sent back unchanged therefore keeps every field at the
    // same offset.
    setData.put(Command.CFG_MESSAGE_SETINFO.getBytes());
    setData.put(getSysName());
    setData.put(getRegion());
    setData.put(getNetworkMode());
    setData.put(getIpconfigMode());
    setData.put(getIpAddress());
    setData.put(getSubnetMask());
    setData.put(getGateway());
    setData.put(getSsid());
    setData.put(getAuthMode());
    setData.put(getCryptoMode());
    setData.put(getWepKey0());
    setData.put(getWepKey1());
    setData.put(getWepKey2());
    setData.put(getWepKey3());
    setData.put(getPskKey());
    setData.put(getAdhocChannel());
    setData.put(getEAPMode());
    setData.put(getEAPId());
    setData.put(getEAPPasswrod());
    setData.put(getP2PConMode());
    setData.put(getP2PPinCode());
    setData.put(getP2PChannel());
    setData.put(getUserName());
    setData.put(getUserPassword());
    setData.put(getPrinterPort());
    setData.put(getDummy1());
    setData.put(getSysContact());
    setData.put(getSysLocation());
    setData.put(getipDefaultTTL());
    setData.put(getDummy2()); 
    setData.put(getisWebSSL());
    setData.put(getisTelnet());
    setData.put(getisFTP());
    setData.put(getisSNMP());
    setData.put(getisSNMPTrap());
    setData.put(getSNMPSetCommunity());
    setData.put(getSNMPGetCommunity());
    setData.put(getSNMPTrapCommunity());
    setData.put(getTrapIp());
    setData.put(getInactivityTime());
    setData.put(getRFmode());
    setData.put(getDummy3());

    // The checksum covers the whole backing array and full capacity, not just up to the current
    // position, so the prefix and any zero tail are included.
    byte[] checksum = BXLUtility.getCheckSum(setData.array(), setData.capacity());
    ByteBuffer setDataFormat = ByteBuffer.allocate(setData.capacity() + checksum.length);
    setDataFormat.put(setData.array());
    setDataFormat.put(checksum);
    // Each byte becomes two hex characters with no separators. With a two-byte checksum, the 638
    // bytes become a 1276-character string.
    String strSetDataFarmatHtoS =  BXLUtility.toHexStringNoSpace(setDataFormat.array());

    // The hex text is pure ASCII, so getBytes gives one byte per character. The length is the
    // header, plus twice the checksummed length, plus the end marker.
    int cmdLen = (Command.Module_REQ_Header.length + strSetDataFarmatHtoS.getBytes().length + Command.CONFIG_END_CMD.length);
    ByteBuffer cmdSetWlanInfo = ByteBuffer.allocate(cmdLen);
    cmdSetWlanInfo.put(Command.Module_REQ_Header); // header
    cmdSetWlanInfo.put(strSetDataFarmatHtoS.getBytes());
    cmdSetWlanInfo.put(Command.CONFIG_END_CMD);

    if (D) {
      // 패킷에 비밀번호/키가 포함되므로 길이만 출력한다.
      Log.e(TAG, "strSetDataFarmatHtoS [" + strSetDataFarmatHtoS.length() + "]");
      Log.e(TAG, "cmdSetWlanInfo.length : " + cmdSetWlanInfo.capacity());
    }

    // Header, hex payload and end marker exactly fill the allocated length, so the returned array
    // has no spare bytes.
    return cmdSetWlanInfo.array();
  }

  /**
   * Turns the module's hex-text reply into raw bytes, two ASCII hex characters per output byte;
   * for example the four characters 0A1B become the bytes 0x0A and 0x1B.
   */
  public byte[] getWLANInfoStringToHex(byte[] wlanInfobyte) {
    String temp = null;
    // The copy into a same-sized buffer keeps the content unchanged; the decode below reads from
    // its backing array.
    ByteBuffer tempWlanInfo = ByteBuffer.allocate(wlanInfobyte.length);
    for (int i = 0; i < wlanInfobyte.length; i++) {
      tempWlanInfo.put(wlanInfobyte[i]);
    }

    // Output size is half the input, rounded down: a 1236-character reply gives exactly the 618
    // bytes that WLANInfoParsing reads.
    ByteBuffer wlanHexData = ByteBuffer.allocate(tempWlanInfo.capacity() / 2);
    try {
      temp = new String(tempWlanInfo.array(), "US-ASCII"); // hex string..
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    try {
      // If the text is not valid hex, the connectivity manager is stopped when one exists and the
      // method still returns normally. The result is then an all-zero array of the computed size,
      // because the put never ran.
      wlanHexData.put(BXLUtility.convertHexStringTobyteArray(temp));
    } catch (NumberFormatException e) { 
      if (ServerHandler.getInstence().getConnectivityManager() != null) {
        ServerHandler.getInstence().getConnectivityManager().stop();
      }
    }

    return wlanHexData.array();
  }

  public byte[] getWLANBSSInfoStringToHex(byte[] wlanInfobyte) { // BSS Info는 마지막 Checksum자리 2byte를 hex 변환 없이 그대로 붙인다.
    String temp = null;
    // The last two input bytes are a checksum carried raw rather than as hex text, so they are
    // left out of the conversion.
    int cntLastData = 2;
    ByteBuffer tempWlanInfo = ByteBuffer.allocate(wlanInfobyte.length - cntLastData);
    for (int i = 0; i < wlanInfobyte.length - cntLastData; i++) {
      tempWlanInfo.put(wlanInfobyte[i]);
    }

    // The size is half the hex part plus the two raw bytes: a 42-byte input gives 40 hex
    // characters, hence 20 decoded bytes, then 2 raw bytes, 22 in total.
    ByteBuffer wlanHexData = ByteBuffer.allocate(tempWlanInfo.capacity() / 2 + cntLastData);
    try {
      temp = new String(tempWlanInfo.array(), "US-ASCII"); // hex string..
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // This path has no NumberFormatException handler, so invalid hex reaches the caller as an
    // exception.
    wlanHexData.put(BXLUtility.convertHexStringTobyteArray(temp));

    // 마지막 Checksum 2byte 부분은 원본 그대로 넣어준다.
    for (int i = (wlanInfobyte.length - 2); i < wlanInfobyte.length; i++) {
      // The raw bytes go after the decoded ones, so the checksum stays the final two bytes of the
      // array that WLANBSSInfoParsing scans.
      wlanHexData.put(wlanInfobyte[i]);
    }

    return wlanHexData.array();
  }

  // Q300으로 부터 수신한 Data중 WLANInfo(set, get) 응답 Data추출 후 WLANInfo Data만 분리한다.
  public void WLANInfoParsing(byte[] data) {
    if (D) Log.e("wlandebug", "++ getWLANInfoParsing() ++");

    // Reallocation happens on every parse, so arrays obtained earlier through getters keep the old
    // values and no longer track the manager.
    allocateBufferSize();

    // i is the read offset in the decoded record and keeps running across fields. len is the end
    // offset of the current field. j is the write index inside the current slice and is reset
    // after each field.
    int i = 0, j = 0, len = 0;
    // The decoded record must hold at least 618 bytes. A shorter one throws
    // ArrayIndexOutOfBoundsException partway through, after the earlier fields have already been
    // replaced.
    byte[] wlanInfobyte = getWLANInfoStringToHex(data);
    ByteBuffer buffer = null;

    // Sysname - size 64 byte
    buffer = ByteBuffer.allocate(64);
    len += buffer.capacity();
    // Example: after this 64-byte slice i is 64, so the region byte is read from offset 64 and the
    // network mode from 65.
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    // Each slice is a fresh buffer of exactly the field's size, so the setter's put fills the
    // field completely.
    setSysName(buffer.array());
    j = 0;

    // Region - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setRegion(buffer.array());
    j = 0;

    // Network Mode - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setNetworkMode(buffer.array());
    j = 0;

    // IPconfig mode - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setIpconfigMode(buffer.array());
    j = 0;

    // IP address - size 4 byte
    buffer = ByteBuffer.allocate(4);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setIpAddress(buffer.array());
    j = 0;

    // Subnet mask - size 4 byte
    buffer = ByteBuffer.allocate(4);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setSubnetMask(buffer.array());
    j = 0;

    // Gateway - size 4 byte
    buffer = ByteBuffer.allocate(4);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setGateway(buffer.array());
    j = 0;

    // SSID - size 32 byte
    buffer = ByteBuffer.allocate(32);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    // SSID takes offsets 81 to 112; this field is fixed at 32 bytes, unlike the variable-length
    // SSID in scan records.
    setSsid(buffer.array());
    j = 0;

    // Authentication mode - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setAuthMode(buffer.array());
    j = 0;

    // Cryptologic mode - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setCryptoMode(buffer.array());
    j = 0;

    // WEP key0 - size 26 byte
    buffer = ByteBuffer.allocate(26);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    // The four WEP keys are read back to back, 26 bytes each, covering offsets 113 to 216; the PSK
    // key follows at 217 to 280.
    setWepKey0(buffer.array());
    j = 0;

    // WEP key1 - size 26 byte
    buffer = ByteBuffer.allocate(26);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setWepKey1(buffer.array());
    j = 0;

    // WEP key2 - size 26 byte
    buffer = ByteBuffer.allocate(26);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setWepKey2(buffer.array());
    j = 0;

    // WEP key3 - size 26 byte
    buffer = ByteBuffer.allocate(26);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setWepKey3(buffer.array());
    j = 0;

    // PSK key - size 64 byte
    buffer = ByteBuffer.allocate(64);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setPskKey(buffer.array());
    j = 0;

    // Adhoc channel - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setAdhocChannel(buffer.array());
    j = 0;

    // EAP mode - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setEAPMode(buffer.array());
    j = 0;

    // EAP_ID - size 32 byte
    buffer = ByteBuffer.allocate(32);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setEAPId(buffer.array());
    j = 0;

    // EAP_passwrod - size 32 byte
    buffer = ByteBuffer.allocate(32);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setEAPPasswrod(buffer.array());
    j = 0;

    // p2p - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setP2PConMode(buffer.array());
    j = 0;

    // PIN code - size 9 byte
    buffer = ByteBuffer.allocate(9);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    // The PIN code takes offsets 348 to 356 and the channel that follows takes 357 to 359.
    setP2PPinCode(buffer.array());
    j = 0;

    // Channel - size 3 byte
    buffer = ByteBuffer.allocate(3);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setP2PChannel(buffer.array());
    j = 0;

    // User name - size 32 byte
    buffer = ByteBuffer.allocate(32);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    // User name takes offsets 360 to 391 and the user password 392 to 423.
    setUserName(buffer.array());
    j = 0;

    // User password - size 32 byte
    buffer = ByteBuffer.allocate(32);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setUserPassword(buffer.array());
    j = 0;

    // Printer port - size 2 byte
    buffer = ByteBuffer.allocate(2);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    // The printer port is the two bytes at offsets 424 and 425, kept in the order received.
    setPrinterPort(buffer.array());
    j = 0;

    // Dummy1 - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setDummy1(buffer.array());
    j = 0;

    // System Contact - size 64 byte
    buffer = ByteBuffer.allocate(64);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setSysContact(buffer.array());
    j = 0;

    // System Location - size 64 byte
    buffer = ByteBuffer.allocate(64);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setSysLocation(buffer.array());
    j = 0;

    // IPDefault TTL - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setipDefaultTTL(buffer.array());
    j = 0;

    // Dummy2 - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setDummy2(buffer.array());
    j = 0;

    // IsWebSSL - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setisWebSSL(buffer.array());
    j = 0;

    // IsTelnet - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setisTelnet(buffer.array());
    j = 0;

    // IsFTP - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setisFTP(buffer.array());
    j = 0;

    // IsSNMP - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setisSNMP(buffer.array());
    j = 0;

    // IsSNMPTrap - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setisSNMPTrap(buffer.array());
    j = 0;

    // SNMP Set community - size 16 byte
    buffer = ByteBuffer.allocate(16);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    // The three 16-byte community fields take offsets 562 to 609, followed by the trap IP at 610
    // to 613.
    setSNMPSetCommunity(buffer.array());
    j = 0;

    // SNMP Get community - size 16 byte
    buffer = ByteBuffer.allocate(16);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setSNMPGetCommunity(buffer.array());
    j = 0;

    // SNMP Trap community - size 16 byte
    buffer = ByteBuffer.allocate(16);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setSNMPTrapCommunity(buffer.array());
    j = 0;

    // Trap IP - size 4 byte
    buffer = ByteBuffer.allocate(4);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setTrapIp(buffer.array());
    j = 0;

    // Inactivity time - size 2 byte
    buffer = ByteBuffer.allocate(2);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setInactivityTime(buffer.array());
    j = 0;

    // RF mode - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    setRFmode(buffer.array());
    j = 0;

    // Dummy3 - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, wlanInfobyte[i]);
    // Dummy3 is offset 617, the last of the 618 record bytes; anything beyond it in the decoded
    // data is ignored.
    setDummy3(buffer.array());
  }

  public void WLANBSSInfoParsing(byte[] data) {
    if (D) Log.e("wlandebug", "++ getWLANBSSInfoParsing() ++");

    // The decoded array still ends with the two raw checksum bytes, which the counting pass below
    // keeps out of the record count.
    byte[] wlanBSSInfobyte = getWLANBSSInfoStringToHex(data);
    if (D)
      Log.e("wlandebug", "wlanBSSInfobyte [" + wlanBSSInfobyte.length + "]: " + BXLUtility.toHexString(wlanBSSInfobyte));

    // The first pass only counts complete records. The second pass extracts them once the list
    // storage has been sized to that count.
    int len = 0, cnt = 0, accumulateLen = 0;
    // BSS Info의 List 수를 알기 위한 코드
    for (int i = 0; i < wlanBSSInfobyte.length; i += len) {
      // Stops when no length byte is left after the current offset, so a lone trailing byte is
      // never read as a record.
      if (i + 1 >= wlanBSSInfobyte.length) break;
      // The SSID length byte sits one past the record start. The 2 covers the SSID type and length
      // bytes. The 12 covers the fixed tail read by BSSInfoListParsing: BSSID type, BSSID length,
      // 6-byte BSSID, network mode, 2-byte RSSI and security. A 5-character SSID therefore gives a
      // 19-byte record.
      len = (wlanBSSInfobyte[i + 1] & 0xFF) + 2 + 12; // (SSIEDLen값 + SSID빼고남은Data) + Check Sum 부분
      accumulateLen += len;
      // A record counts only if it ends strictly before the end of the data, which keeps the
      // trailing checksum out. Example with two 5-character SSIDs plus checksum in 40 bytes: the
      // records end at 19 and 38, so both are counted. The next step reads byte 39 as a length,
      // the total passes 40, and nothing more is counted.
      if (accumulateLen < wlanBSSInfobyte.length) cnt++;

      if (D) {
        Log.e("wlandebug", "------- cnt : " + cnt + " -------");
        Log.e("wlandebug", "len : " + len);
        Log.e("wlandebug", "accumulateLen : " + accumulateLen);
      }
    }

    // List화 할 변수들 초기화
    initBSSInfoList(cnt);

    // loopcnt gives each extracted record its list slot; stopping at cnt keeps every write inside
    // the storage initBSSInfoList created.
    int loopcnt = 0;
    // The loop bound and the overrun break keep a truncated final record from being copied past
    // the end of the data.
    for (int i = 0; i < (wlanBSSInfobyte.length - 4); i += len) {
      if (loopcnt >= cnt) break;
      len = (wlanBSSInfobyte[i + 1] & 0xFF) + 2 + 12; // (SSIEDLen값 + SSID빼고남은Data) + Check Sum 부분
      if (D) Log.e("wlandebug", "dataLen : " + len);
      if (i + len > wlanBSSInfobyte.length) break;

      // Each record is copied into its own array, so BSSInfoListParsing can read it from offset 0.
      ByteBuffer tempListData = ByteBuffer.allocate(len);
      for (int j = i; j < (i + len); j++) {
        tempListData.put(wlanBSSInfobyte[j]);
      }
      if (D) Log.e("wlandebug", "tempListData [" + tempListData.capacity() + "]: " + BXLUtility.toHexString(tempListData.array()));

      // AP 별 BSS 정보 List화
      BSSInfoListParsing(loopcnt, tempListData.array());
      loopcnt++;
    }
  }

  /**
   * Replaces every list with new zero-filled storage sized for capacity records, so results from
   * an earlier scan are dropped. A count of zero leaves every list empty.
   */
  private void initBSSInfoList(int capacity) {
    SSIDTypeListBuffer = ByteBuffer.allocate(capacity);
    SSIDLenListBuffer = ByteBuffer.allocate(capacity);
    strArraySSIDValue = new String[capacity];
    BSSIDTypeListBuffer = ByteBuffer.allocate(capacity);
    BSSIDLenListBuffer = ByteBuffer.allocate(capacity);
    BSSIDValueListBuffer = ByteBuffer.allocate(capacity * 6);
    BSSNetworkModeListBuffer = ByteBuffer.allocate(capacity);
    RSSIListBuffer = ByteBuffer.allocate(capacity * 2);
    byteArraySecurity = new byte[capacity];
  }

  // BSS Infomation 데이터를 각 Type 별로 List화 한다.
  private void BSSInfoListParsing(int index, byte[] bssInfoList) {
    // i walks the record, len marks the end of the current field, and cnt takes the SSID length
    // read from the second byte.
    int i = 0, j = 0, len = 0, cnt = 0;
    ByteBuffer buffer = null;

    // SSID Type - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    // Both i and j are 0 here, so this reads the first byte of the record.
    for (; i < len; ++i, ++j) buffer.put(j, bssInfoList[j]);
    setSSIDType(index, buffer);
    j = 0;

    // SSID Len - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) {
      buffer.put(j, bssInfoList[i]);
      // Masking with 0xFF keeps lengths above 127 positive, so the SSID length ranges from 0 to
      // 255.
      cnt = (bssInfoList[i] & 0xFF);
    }
    setSSIDLen(index, buffer);
    j = 0;

    // SSID value - size n byte
    buffer = ByteBuffer.allocate(cnt);
    // A zero length makes an empty buffer: no bytes are read and the stored string is empty. With
    // length 5 the SSID takes offsets 2 to 6 and the BSSID type sits at 7.
    len += buffer.capacity();
    for (; i < len; ++i, ++j)  buffer.put(j, bssInfoList[i]);
    setSSIDValue(index, buffer.array());
    j = 0;

    // BSSID Type - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, bssInfoList[i]);
    setBSSIDType(index, buffer);
    j = 0;

    // BSSID Len - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, bssInfoList[i]);
    setBSSIDLen(index, buffer);
    j = 0;

    // BSSID value - size 6 byte
    buffer = ByteBuffer.allocate(6);
    // With SSID length n, the BSSID value takes offsets 4+n to 9+n. Network mode is at 10+n, RSSI
    // at 11+n and 12+n, and security at 13+n. The record thus uses exactly the 14+n bytes the
    // caller sized it to.
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, bssInfoList[i]);
    setBSSIDValue(index, buffer);
    j = 0;

    // BSS Network mode - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, bssInfoList[i]);
    setBSSNetworkMode(index, buffer);
    j = 0;

    // RSSI - size 2 byte
    buffer = ByteBuffer.allocate(2);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, bssInfoList[i]);
    setRSSI(index, buffer);
    j = 0;

    // Security - size 1 byte
    buffer = ByteBuffer.allocate(1);
    len += buffer.capacity();
    for (; i < len; ++i, ++j) buffer.put(j, bssInfoList[i]);
    // Security is stored as the raw byte at offset 13+n, the last byte of the record.
    setSecurity(index, buffer.get(0));
  }
}
