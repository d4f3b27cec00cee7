/*
 * Reads a device's WLAN settings over NFC, lets the user pick an access point and edit the values,
 * then writes them back over NFC in framed chunks. The first tag touch (mIndex 0) runs
 * getWlanInfo, whose worker thread calls getWifiInfo to split the NFC_NW_0 reply into sixteen
 * CR-terminated strings, fills the form through mMainHandler, and then starts a phone-side Wi-Fi
 * scan whose receiver fills the AP list. Pressing Set changes mIndex to 1, so the next touch runs
 * setWifiInfo, which rebuilds those sixteen fields from the form and the selected BSSInfo and
 * sends them in packets closed by getCrc. Worker threads reach views only by posting numbered
 * messages to mMainHandler, while progress dialogs and the NFC objects sit in static Constants
 * fields. The activity finishes with result 101 after a failed read and 102 after a write attempt
 * or a back press.
 */
package com.bixolon.androidforq300;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.connectivity.NFCManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.BxlNFCPacket;
import com.bixolon.androidforq300.utilities.Command;
import com.bixolon.androidforq300.utilities.Constants;
import com.bixolon.androidforq300.utilities.ProgressDlgForNfc;
import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;
import com.welsaza.library.utils.Tools;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Four listener interfaces are declared, but only onClick and onItemClick do any work. The DHCP
 * checkbox uses its own anonymous listener instead of this class's onCheckedChanged.
 */
public class InterfaceSettingForWiFi extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    private String TAG = InterfaceSettingForWiFi.class.getName();

    private EditText editSsid, editPassword;
    private EditText editIp, editNetmask, editGateway;

    private Button btnBSSInfo, btnSet;

    private TextView textIp, textNetmask, textGateway;
    private CheckBox checkDhcp;

    private ArrayAdapter<CharSequence> arrayAdapter;
    /**
     * Backing list of the list view's adapter; each row is an SSID string. It is appended in step
     * with arrayBSSInfo, so a row position is also an index into arrayBSSInfo.
     */
    private final ArrayList<CharSequence> bssInfo = new ArrayList<CharSequence>();
    /**
     * Parallel to bssInfo and in the same order. onItemClick uses the clicked row position to
     * index into it.
     */
    private ArrayList<BSSInfo> arrayBSSInfo = new ArrayList<BSSInfo>();
    /**
     * Set only by onItemClick. setWifiInfo refuses to send while it is null, and it supplies
     * networkMode and authMode for the written record.
     */
    BSSInfo mSelectedBSS = null;

    private ServerHandler mServerHandler;
    private ConnectivityManager mConnectivityManager;
    /**
     * Worker threads post here so that view and dialog work runs on the thread that built the
     * activity. Codes: 0 loads the parsed fields into the form, 1 clears the AP lists, 2 refreshes
     * the list, 3 toasts the String in obj, 4 shows the scan dialog, 5 shows the NFC write dialog,
     * 6 closes it, and 7 gives it the total byte count.
     */
    public final Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Field 03 drives the DHCP checkbox. Exactly "1" checks it and hides the static
                // address inputs; any other text shows them.
                if (strWifiInfo_03.equals("1")) {
                    checkDhcp.setChecked(true);

                    editIp.setVisibility(View.GONE);
                    editNetmask.setVisibility(View.GONE);
                    editGateway.setVisibility(View.GONE);

                    textIp.setVisibility(View.GONE);
                    textNetmask.setVisibility(View.GONE);
                    textGateway.setVisibility(View.GONE);
                } else {
                    checkDhcp.setChecked(false);

                    editIp.setVisibility(View.VISIBLE);
                    editNetmask.setVisibility(View.VISIBLE);
                    editGateway.setVisibility(View.VISIBLE);

                    textIp.setVisibility(View.VISIBLE);
                    textNetmask.setVisibility(View.VISIBLE);
                    textGateway.setVisibility(View.VISIBLE);
                }

                editIp.setText(strWifiInfo_04_1);
                editNetmask.setText(strWifiInfo_04_2);
                editGateway.setText(strWifiInfo_04_3);
                editSsid.setText(strWifiInfo_05);
                // When field 06 is "0" or "1", the password shown is field 08; otherwise it is
                // field 09. setWifiInfo writes the typed password into both slots, so either
                // choice reads it back.
                if (strWifiInfo_06.equals("0") || strWifiInfo_06.equals("1"))
                    editPassword.setText(strWifiInfo_08);
                else
                    editPassword.setText(strWifiInfo_09);
            } else if (msg.what == 1) {
                // Runs asynchronously relative to the posting thread, so entries a worker adds
                // before this message is handled are cleared too.
                arrayAdapter.clear();
                arrayBSSInfo.clear();
                bssInfo.clear();
            } else if (msg.what == 2) {
                if (arrayAdapter != null)
                    arrayAdapter.notifyDataSetChanged();
            } else if (msg.what == 3) {

                String strMsg = (String) msg.obj;
                Toast.makeText(InterfaceSettingForWiFi.this, strMsg, Toast.LENGTH_LONG).show();

            } else if (msg.what == 4) {
                // Closed by the scan receiver once results arrive. The dialog is not cancelable,
                // so it stays up until then.
                Constants.mProgressDialog = ProgressDialog.show(InterfaceSettingForWiFi.this, "", "AP List Scan...");
                Constants.mProgressDialog.setCancelable(false);

            } else if (msg.what == 5) {
                // The constructor takes a second argument of 0 here, unlike the one-argument form
                // used in getWlanInfo.
                Constants.mNfcProgress = new ProgressDlgForNfc(InterfaceSettingForWiFi.this, 0);
                Constants.mNfcProgress.show();

            } else if (msg.what == 6) {
                if (Constants.mNfcProgress != null) {
                    Constants.mNfcProgress.dismiss();
                    Constants.mNfcProgress = null;
                }

            } else if (msg.what == 7) {
                // The obj is the Integer total built in setWifiInfo (payload size plus 8).
                int size = (Integer) msg.obj;
                if (Constants.mNfcProgress != null) {
                    Constants.mNfcProgress.setWriteSize(size);
                }
            }
        }
    };
    /**
     * The sixteen fields are filled in order by getWifiInfo from one CR-separated reply.
     * setWifiInfo sends 01, 03 and 10 to 16 back as stored, and it replaces 02 and 04 to 09.
     * Fields 03 and 04 can also change through the DHCP checkbox and the address edits before a
     * write.
     */
    private String strWifiInfo_01;
    private String strWifiInfo_02;
    private String strWifiInfo_03;
    private String strWifiInfo_04_1;
    private String strWifiInfo_04_2;
    private String strWifiInfo_04_3;
    private String strWifiInfo_05;
    private String strWifiInfo_06;
    private String strWifiInfo_07;
    private String strWifiInfo_08;
    private String strWifiInfo_09;
    private String strWifiInfo_10;
    private String strWifiInfo_11;
    private String strWifiInfo_12;
    private String strWifiInfo_13;
    private String strWifiInfo_14;
    private String strWifiInfo_15;
    private String strWifiInfo_16;
    /**
     * The shared ServerHandler's handler. It receives the lost-connection notice and toast
     * requests, which use a Bundle with key "toast".
     */
    private Handler mHandler;

    BroadcastReceiver receiver;
    WifiManager wifi;
    /**
     * Snapshots of the SSID and password edits, taken on the main thread so the write worker never
     * reads views.
     */
    String strSSID;
    String strPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_nfc_setting_wifi);

        // ServerHandler is a shared singleton. Its connectivity manager is replaced further down
        // by an NFCManager, which is why the local field is reassigned.
        mServerHandler = ServerHandler.getInstence();
        mServerHandler.setContext(this);
        mConnectivityManager = mServerHandler.getConnectivityManager();

        mHandler = ServerHandler.getInstence().getHandler();

        editSsid = (EditText) findViewById(R.id.editSSID);
        editPassword = (EditText) findViewById(R.id.editPassword);
        editIp = (EditText) findViewById(R.id.editICPddr);
        editNetmask = (EditText) findViewById(R.id.editNetmask);
        editGateway = (EditText) findViewById(R.id.editGateway);

        textIp = (TextView) findViewById(R.id.textIPAddr);
        textNetmask = (TextView) findViewById(R.id.textNetmask);
        textGateway = (TextView) findViewById(R.id.textGateway);

        ListView listView = (ListView) findViewById(R.id.listViewApList);
        listView.setScrollbarFadingEnabled(false);

        // Hidden until a reply says DHCP is off or the user unchecks DHCP. This matches the
        // checkbox's unchecked default only after message 0 sets it.
        textIp.setVisibility(View.GONE);
        textNetmask.setVisibility(View.GONE);
        textGateway.setVisibility(View.GONE);

        editIp.setVisibility(View.GONE);
        editNetmask.setVisibility(View.GONE);
        editGateway.setVisibility(View.GONE);

        checkDhcp = (CheckBox) findViewById(R.id.checkBoxDHCP);
        // Keeps field 03 in step with the checkbox so that setWifiInfo sends the user's choice.
        checkDhcp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == R.id.checkBoxDHCP) {
                    if (isChecked) {
                        editIp.setVisibility(View.GONE);
                        editNetmask.setVisibility(View.GONE);
                        editGateway.setVisibility(View.GONE);

                        textIp.setVisibility(View.GONE);
                        textNetmask.setVisibility(View.GONE);
                        textGateway.setVisibility(View.GONE);

                        // "1" and "0" are the same text values that message 0 compares against, so
                        // a read-then-write round trip keeps the setting.
                        strWifiInfo_03 = "1";
                    } else {
                        editIp.setVisibility(View.VISIBLE);
                        editNetmask.setVisibility(View.VISIBLE);
                        editGateway.setVisibility(View.VISIBLE);

                        textIp.setVisibility(View.VISIBLE);
                        textNetmask.setVisibility(View.VISIBLE);
                        textGateway.setVisibility(View.VISIBLE);

                        strWifiInfo_03 = "0";
                    }
                }
            }
        });

        btnSet = (Button) findViewById(R.id.btnSet);
        btnSet.setOnClickListener(this);

        btnBSSInfo = (Button) findViewById(R.id.btnBSSInfo);
        // The BSS-info button stays hidden and has no listener, so the AP list comes only from the
        // phone's own scan.
        btnBSSInfo.setVisibility(View.GONE);

        // Single-choice rows give the checked mark. The row click itself is handled in
        // onItemClick.
        arrayAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_single_choice, bssInfo);
        listView.setAdapter(arrayAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Scanning needs Wi-Fi on, so it is switched on here if disabled. The request is made
        // once, and the scan starts later in initWifiScan.
        wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE); // Get
        // WIFI
        // Interface
        if (wifi.isWifiEnabled() == false) {
            wifi.setWifiEnabled(true);
        }
        // Only created here. It is registered by initWifiScan and unregisters itself after the
        // first scan-results broadcast.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                public void onReceive(Context c, Intent intent) {
                    // The filter also admits NETWORK_STATE_CHANGED_ACTION, but only the
                    // scan-results action does work. Other broadcasts leave the receiver
                    // registered.
                    if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) == true) {
                        List<ScanResult> results = null;
                        try {
                            results = wifi.getScanResults();
                            String message = String.format("%s networks found.\n", results.size());
                            Log.d("scanlog", "onReceive() message: " + message);

                            arrayAdapter.clear();
                            arrayBSSInfo.clear();
                            bssInfo.clear();

                            for (ScanResult result : results) {
                                BSSInfo bss = new BSSInfo();

                                // Length and bytes use the platform default charset. Any exception
                                // in this block is caught below, and the dialog is still closed.
                                bss.ssidLength = result.SSID.getBytes().length;
                                System.arraycopy(result.SSID.getBytes(), 0, bss.ssidValue, 0, bss.ssidLength);

                                // Only the first bracketed group is read. For example,
                                // "[WPA2-PSK-CCMP][ESS]" gives "WPA2-PSK-CCMP", which maps to auth
                                // 8. A capabilities string with no ']' leaves that network out.
                                if (result.capabilities.indexOf("]") < 0)
                                    continue;
                                String strCapabilities = result.capabilities.substring(1, result.capabilities.indexOf("]"));
                                if (strCapabilities.equals("WEP"))
                                    bss.auth = 2;
                                else {
                                    // An open network such as "[ESS]" yields the one token "ESS"
                                    // and is skipped. "WPA2-PSK-CCMP+TKIP" still splits into three
                                    // tokens and is kept.
                                    String[] tokens = strCapabilities.split("-");
                                    if (tokens.length != 3)
                                        continue;
                                    String strWPA = tokens[0];
                                    String strPSK = tokens[1];
                                    String strCCMP_TKIP = tokens[2];

                                    // A three-token string that matches none of the pairs below,
                                    // such as "WPA-SAE-CCMP", keeps auth 0.
                                    bss.auth = 0;
                                    if (strWPA.equals("WPA") && strPSK.equals("PSK"))
                                        bss.auth = 4;
                                    else if (strWPA.equals("WPA2") && strPSK.equals("PSK"))
                                        bss.auth = 8;
                                    else if (strWPA.equals("WPA") && strPSK.equals("EAP"))
                                        bss.auth = 12;
                                    else if (strWPA.equals("WPA2") && strPSK.equals("EAP"))
                                        bss.auth = 12;
                                }

                                // Both lists are appended together so positions stay aligned for
                                // onItemClick.
                                arrayBSSInfo.add(bss);
                                bssInfo.add(bss.getSSID());
                            }

                            if (arrayAdapter != null)
                                arrayAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        	e.printStackTrace();
                        }

                        // Closes the dialog that message 4 opened from getWlanInfo.
                        if (Constants.mProgressDialog != null) {
                            Constants.mProgressDialog.dismiss();
                            Constants.mProgressDialog = null;
                        }

                        // One-shot: a later scan needs a new initWifiScan call to register again.
                        unregisterReceiver(receiver);
                    }
                }
            };
        }

        // using Nfc
        if (mConnectivityManager != null) {
            // Any earlier manager is stopped before the NFC manager replaces it in ServerHandler.
            mConnectivityManager.stop();
            mConnectivityManager = null;
        }
        // Constants.mTagging must exist before onNewIntent, which acts only while this dialog is
        // showing.
        Constants.mTagging = new NFCTagActivity(this);
        Constants.mNfc = new SIC431x(getApplicationContext());
        Constants.mNfc.requestTag();

        mServerHandler.setSICNfc(Constants.mNfc);
        // The state is set to connected directly, so getWifiInfo's state check passes without any
        // exchange having taken place.
        mConnectivityManager = new NFCManager();
        mConnectivityManager.connect("NFC");
        mConnectivityManager.setState(Constants.STATE_CONNECTED);
        mServerHandler.setConnectivityManager(mConnectivityManager);
        mConnectivityManager.setIntervalTime(3000);

        // The first touch after this dialog appears runs a read, because mIndex is still 0.
        Constants.mTagging.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A scan still pending has its receiver registered.
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, which happens after a scan completed or before any scan started. That
            // exception is ignored here.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }

        // using Nfc
        if (mServerHandler.getConnectivityManager() != null) {
            // Clearing the shared manager lets the next screen start from no connection.
            mServerHandler.getConnectivityManager().stop();
            mServerHandler.setConnectivityManager(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // using Nfc
        if (mServerHandler.getSICNfc() != null) {
            // Forwards lifecycle calls to the SIC431x object so that tag detection follows the
            // activity.
            mServerHandler.getSICNfc().onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // using Nfc
        if (mServerHandler.getSICNfc() != null) {
            // Paired with onResume, which uses the same object taken from ServerHandler.
            mServerHandler.getSICNfc().onPause(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // using Nfc
        if (Constants.mTagging != null && Constants.mTagging.isShow() == true) {
            // A false result leaves mIndex unchanged and asks for another touch, so the same step
            // is retried.
            if (mServerHandler.getSICNfc().onNewIntent(this, intent) == true) {
                Constants.mTagging.foundTag();

                // 0 reads the current settings. 1 is set by the Set button and writes the form.
                if (mIndex == 0)
                    getWlanInfo();
                else
                    setWifiInfo();
            } else
                Tools.showToast(InterfaceSettingForWiFi.this, "Try retouch tag again.");
        }
    }
    
    public void onBackPressed() {
    	// 102 is also the result after a write attempt. 101 marks a failed read.
    	setResult(102);
    	super.onBackPressed();
    }

    public void initWifiScan() {
        // Must be called after receiver is created in onCreate. registerReceiver and startScan are
        // called here from getWlanInfo's worker thread.
        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(receiver, intentFilter);
        wifi.startScan();
    }

    private void getWlanInfo() {
        // Shown on the main thread before the worker starts, because onNewIntent calls this
        // method.
        Constants.mNfcProgress = new ProgressDlgForNfc(this);
        Constants.mNfcProgress.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs the blocking NFC exchange off the main thread.
                if (getWifiInfo()) {
                    if (Constants.mNfcProgress != null) {
                        // Blocks this worker until the dialog is no longer showing, checking every
                        // 100 ms. Only then does it clear the static reference and open the scan
                        // dialog.
                        while (Constants.mNfcProgress.isShowing()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        Constants.mNfcProgress = null;
                    }

                    // Message 4 opens the scan dialog before the scan starts, so the receiver
                    // always finds one to close.
                    mMainHandler.obtainMessage(4).sendToTarget();
                    initWifiScan();
                } else {
                    if (Constants.mNfcProgress != null) {
                        Constants.mNfcProgress.dismiss();
                        Constants.mNfcProgress = null;
                    }

                    // Tells the shared handler the link is gone before this screen closes with
                    // 101.
                    mHandler.obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();

                    Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
                    Bundle bundle = new Bundle();
                    bundle.putString("toast", "Fail to get WLAN Info. disconnect NFC");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);

                    setResult(101);
                    finish();
                }
            }
        }).start();

    }
    
    private boolean getWifiInfo() {
        // Returns false when the exchange throws, the reply is null or the state is not connected.
        // On success it posts message 0 so the form is filled on the main thread.
        boolean nRet = true;

        if (mConnectivityManager != null) {
            if (mConnectivityManager.getState() == Constants.STATE_CONNECTED) {
                try {
                    // Constants.frameNumber is a shared counter advanced once per packet sent.
                    BxlNFCPacket sendPacket = new BxlNFCPacket(true, Constants.frameNumber++, Command.NFC_NW_0, Command.NFC_NW_0.length);
                    byte[] buf = sendPacket.getFullPacket();

                    // Goes through ServerHandler's current manager, which onCreate set to the same
                    // NFCManager as mConnectivityManager.
                    byte[] recv = ServerHandler.getInstence().getConnectivityManager().sendRecv(buf, buf.length);

                    if (recv != null) {
                        // nIdx scans for the 0x0d terminator and nPos marks the field start. For
                        // example, reply "AB\rC\r..." gives field 01 = "AB", and both indexes then
                        // sit at 3.
                        int nIdx = 0, nPos = 0;
                        byte[] temp;

                        // 01
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        // The field's length is the distance from its start to the CR, so an empty
                        // field (CR at nPos) gives "".
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        // This is the same as nPos = nIdx: the next field starts just past the
                        // separator.
                        nPos += (nIdx - nPos);
                        // new String uses the platform default charset. If a CR is missing, the
                        // scan runs past the array, and the exception is caught, making the method
                        // return false.
                        strWifiInfo_01 = new String(temp);

                        // 02
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_02 = new String(temp);

                        // 03
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_03 = new String(temp);

                        // 04-1
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_04_1 = new String(temp);

                        // 04-2
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_04_2 = new String(temp);

                        // 04-3
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_04_3 = new String(temp);

                        // 05
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_05 = new String(temp);

                        // 06
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_06 = new String(temp);

                        // 07
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_07 = new String(temp);

                        // 08
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_08 = new String(temp);

                        // 09
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_09 = new String(temp);

                        // 10
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_10 = new String(temp);

                        // 11
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_11 = new String(temp);

                        // 12
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_12 = new String(temp);

                        // 13
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_13 = new String(temp);

                        // 14
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_14 = new String(temp);

                        // 15
                        while (recv[nIdx] != 0x0d)
                            nIdx++;
                        temp = new byte[nIdx - nPos];
                        System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                        nIdx++;
                        nPos += (nIdx - nPos);
                        strWifiInfo_15 = new String(temp);

                        // 16
                        temp = new byte[recv.length - nPos];
                        // The last field has no terminator and takes every byte left in the reply.
                        System.arraycopy(recv, nPos, temp, 0, recv.length - nPos);
                        strWifiInfo_16 = new String(temp);

                        // Posted only after all sixteen fields are set, so the handler never reads
                        // a partly parsed set.
                        mMainHandler.obtainMessage(0).sendToTarget();
                    } else
                        nRet = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    nRet = false;
                }

            } else {

                // With no connection, the user gets a toast and the caller treats the read as
                // failed.
                mMainHandler.obtainMessage(3, "Check the printer connection.").sendToTarget();

                nRet = false;
            }
        }

        return nRet;
    }
    
    public boolean getBssInfo() {
        boolean nRet = true;

        if (mConnectivityManager != null) {
            if (mConnectivityManager.getState() == Constants.STATE_CONNECTED) {
                try {
                    // Clears the AP lists asynchronously before the records are added below.
                    mMainHandler.obtainMessage(1).sendToTarget();

                    // Same framing and shared frame counter as getWifiInfo, but with the NFC_NW_2
                    // command.
                    BxlNFCPacket sendPacket = new BxlNFCPacket(true, Constants.frameNumber++, Command.NFC_NW_2, Command.NFC_NW_2.length);
                    byte[] buf = sendPacket.getFullPacket();

                    byte[] recv = ServerHandler.getInstence().getConnectivityManager().sendRecv(buf, buf.length);

                    if (recv != null) {
                        int nIdx = 0, nPos = 0;

                        // Each record is: a length byte, that many SSID bytes, 6 bssID bytes, a
                        // networkMode byte and an auth byte. An SSID of 4 bytes therefore takes 1
                        // + 4 + 6 + 1 + 1 = 13 bytes.
                        do {
                            BSSInfo obj = new BSSInfo();

                            // The byte is signed, so its value is used as read. An empty reply
                            // throws on this first read, which the catch turns into false.
                            int nLen = recv[nIdx++];
                            obj.ssidLength = nLen;
                            // A zero length stores '-' as the first SSID byte while leaving
                            // ssidLength at 0.
                            if (nLen != 0) {
                                for (int i = 0; i < nLen; i++)
                                    obj.ssidValue[i] = recv[nIdx++];
                            } else
                                obj.ssidValue[0] = '-';

                            for (int i = 0; i < 6; i++)
                                obj.bssID[i] = recv[nIdx++];

                            obj.networkMode = recv[nIdx++];
                            obj.auth = recv[nIdx++];

                            // Appended in step, as in the scan receiver, so row positions match.
                            arrayBSSInfo.add(obj);
                            bssInfo.add(obj.getSSID());

                            nPos = nIdx;
                        }
                        while (nPos < recv.length);

                        // The list refreshes once after all records are parsed.
                        mMainHandler.obtainMessage(2).sendToTarget();
                    } else
                        nRet = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    nRet = false;
                }

            } else {

                mMainHandler.obtainMessage(3, "Check the printer connection.").sendToTarget();

                nRet = false;
            }
        }

        return nRet;
    }
    
    public void setWifiInfo() {
        // Runs on the main thread from onNewIntent, so the Toast can be shown directly here.
        if (mSelectedBSS == null) {
            Toast.makeText(InterfaceSettingForWiFi.this, "Please select WLAN AP.", Toast.LENGTH_LONG).show();
        } else {
            // Opens the NFC write dialog before the worker starts; messages 6 and 7 act on it
            // later.
            mMainHandler.obtainMessage(5).sendToTarget();

            // Views are read here on the main thread; the worker uses only these copies.
            strSSID = editSsid.getText().toString();
            strPassword = editPassword.getText().toString();
            strWifiInfo_04_1 = editIp.getText().toString();
            strWifiInfo_04_2 = editNetmask.getText().toString();
            strWifiInfo_04_3 = editGateway.getText().toString();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Everything put below, including separators, must fit in 1024 bytes, the
                    // most an NW0 reply brings. ByteBuffer.put throws BufferOverflowException
                    // beyond that.
                    ByteBuffer buffer = ByteBuffer.allocate(1024);
                    // One chunk at most: 5 header bytes, 48 data bytes, then the CRC and 0x03, for
                    // 55 bytes.
                    byte[] temp = new byte[128];

                    // Any authMode value outside the cases below leaves both bytes at 0 rather
                    // than a digit character.
                    byte nAuthKey = 0, nCrypto = 0;

                    if (strSSID.length() == 0 || strPassword.length() == 0) {
                        // Message 6 follows message 5 on the main thread, so the dialog it
                        // creates is the one closed.
                        mMainHandler.obtainMessage(6).sendToTarget();

                        mMainHandler.obtainMessage(3, "Check the SSID or Password.").sendToTarget();
                    } else {
                        // The results 0x30 to 0x35 are the ASCII digits '0' to '5'. For example,
                        // auth 8 sends '3' and '4'.
                        switch (mSelectedBSS.authMode()) {
                            case 0:
                                nAuthKey = 0x30;
                                nCrypto = 0x30;
                                break;
                            case 1:
                            case 2:
                                nAuthKey = 0x31;
                                nCrypto = 0x32;
                                break;
                            case 4:
                                nAuthKey = 0x32;
                                nCrypto = 0x33;
                                break;
                            case 8:
                                nAuthKey = 0x33;
                                nCrypto = 0x34;
                                break;
                            case 12:
                                nAuthKey = 0x33;
                                nCrypto = 0x35;
                                break;
                        }

                        // Field order mirrors the 16 CR-separated fields read by getWifiInfo. Slot
                        // 02 is replaced by the selected AP's network mode, 04 by the typed
                        // addresses, 05 by the typed SSID, 06/07 by the auth and crypto codes, and
                        // 08 and 09 both by the typed password.
                        buffer.put(Command.NFC_NW_1);
                        buffer.put(strWifiInfo_01.getBytes());
                        buffer.put((byte) 0x0d);
                        // Adding 0x30 writes the mode as an ASCII digit, so mode 1 is sent as '1'.
                        buffer.put((byte) (mSelectedBSS.networkMode + 0x30));
                        buffer.put((byte) 0x0d);
                        buffer.put(strWifiInfo_03.getBytes());
                        buffer.put((byte) 0x0d);
                        buffer.put(strWifiInfo_04_1.getBytes());
                        buffer.put((byte) 0x0d);
                        buffer.put(strWifiInfo_04_2.getBytes());
                        buffer.put((byte) 0x0d);
                        buffer.put(strWifiInfo_04_3.getBytes());
                        buffer.put((byte) 0x0d);
                        // The typed SSID is sent, not the selected AP's SSID, although onItemClick
                        // copies that SSID into the field.
                        buffer.put(strSSID.getBytes());
                        buffer.put((byte) 0x0d);
                        buffer.put(nAuthKey);
                        buffer.put((byte) 0x0d);
                        buffer.put(nCrypto);
                        buffer.put((byte) 0x0d);
                        // Written twice, into slots 08 and 09, matching the two places message 0
                        // may read it from.
                        buffer.put(strPassword.getBytes());
                        buffer.put((byte) 0x0d);
                        buffer.put(strPassword.getBytes());
                        buffer.put((byte) 0x0d);
                        buffer.put(strWifiInfo_10.getBytes());
                        buffer.put((byte) 0x0d);
                        buffer.put(strWifiInfo_11.getBytes());
                        buffer.put((byte) 0x0d);
                        buffer.put(strWifiInfo_12.getBytes());
                        buffer.put((byte) 0x0d);
                        buffer.put(strWifiInfo_13.getBytes());
                        buffer.put((byte) 0x0d);
                        buffer.put(strWifiInfo_14.getBytes());
                        buffer.put((byte) 0x0d);
                        buffer.put(strWifiInfo_15.getBytes());
                        buffer.put((byte) 0x0d);
                        buffer.put(strWifiInfo_16.getBytes());

                        int nPos = 0;
                        // The counted total is 8 more than the bytes put. buffer.get reads by
                        // absolute index within the 1024-byte capacity, so the extra bytes come
                        // from past the last put and are zero, because allocate zero-fills.
                        int nTotalSize = buffer.position() + 8;
                        // The size byte includes the header bytes after it. So a first chunk
                        // carries 48 data bytes (50 minus the two total-size bytes), and later
                        // chunks carry 49 (50 minus the 0x86 byte).
                        int nPacketSize = 50;
                        int nCurSize = 0;

                        // Gives the write dialog the total count, posted before any chunk is sent.
                        mMainHandler.obtainMessage(7, Integer.valueOf(nTotalSize)).sendToTarget();
                        boolean bFirst = true;

                        // Leaves the loop once the whole count is acknowledged or a reply is null.
                        while (true) {
                            int nSendSize = 0;
                            int nRealSize = 0;

                            // Worked example with 100 bytes put, so a total of 108: the first
                            // chunk sends size 50 with 48 data bytes, the second sends size 50
                            // with 49 (97 done), and the third sends size 12 with 11, reaching
                            // 108.
                            if (bFirst) {
                                if ((nTotalSize - nCurSize) >= nPacketSize) {
                                    nSendSize = nPacketSize;
                                    nRealSize = nSendSize - 2;
                                } else {
                                    nSendSize = nTotalSize - nCurSize;
                                    nRealSize = nSendSize - 2;
                                }
                            } else {
                                if ((nTotalSize - nCurSize) >= nPacketSize) {
                                    nSendSize = nPacketSize;
                                    nRealSize = nSendSize - 1;
                                } else {
                                    // Adding 1 makes the final chunk carry exactly the bytes left.
                                    // If the first chunk is also short, it carries only total
                                    // minus 2 bytes, and the loop sends the last 2 in a following
                                    // chunk.
                                    nSendSize = nTotalSize - nCurSize + 1;
                                    nRealSize = nSendSize - 1;
                                }
                            }

                            // Clears the reused frame so leftovers from a longer chunk are never
                            // sent.
                            Arrays.fill(temp, (byte) 0x00);
                            int nPacketPos = 0;
                            // Layout: 0x02, frame counter, size byte, header (two little-endian
                            // total bytes on the first chunk, 0x86 after that), data, CRC, 0x03.
                            temp[nPacketPos++] = 0x02;
                            temp[nPacketPos++] = (byte) (Constants.frameNumber++);
                            temp[nPacketPos++] = (byte) (nSendSize);

                            // Only the first chunk carries the total, low byte first. For 108,
                            // that is 0x6C then 0x00.
                            if (bFirst) {
                                temp[nPacketPos++] = (byte) (nTotalSize & 0x000000ff);
                                temp[nPacketPos++] = (byte) ((nTotalSize >>> 8) & 0x000000ff);
                            } else {
                                temp[nPacketPos++] = (byte) 0x86;
                            }

                            // nPos keeps running across chunks, so each chunk continues where the
                            // previous one stopped.
                            for (int i = 0; i < nRealSize; i++) {
                                temp[nPacketPos++] = buffer.get(nPos++);
                            }

                            // The CRC covers everything after the leading 0x02 up to the last data
                            // byte, and is placed before the closing 0x03.
                            int crc = getCrc(temp, nPacketPos);
                            temp[nPacketPos++] = (byte) crc;
                            temp[nPacketPos++] = 0x03;

                            // nPacketPos is the frame's actual length, so bytes beyond it in temp
                            // are not sent.
                            byte[] recv = ServerHandler.getInstence().getConnectivityManager().sendRecv(temp, nPacketPos);

                            // Any non-null reply counts as acceptance; its content is not checked.
                            if (recv != null) {
                                nCurSize += nRealSize;
                                bFirst = false;

                                // The loop ends when the acknowledged data reaches the counted
                                // total, including the 8 zero bytes.
                                if (nCurSize >= nTotalSize) {
                                    mMainHandler.obtainMessage(3, "Success, results will be printed a few seconds later.").sendToTarget();

                                    break;
                                }
                            } else {
                                // On failure the dialog is closed and its reference cleared here,
                                // so the wait loop below is skipped.
                                if (Constants.mNfcProgress != null) {
                                    Constants.mNfcProgress.dismiss();
                                    Constants.mNfcProgress = null;
                                }

                                mMainHandler.obtainMessage(3, "[NFC] Fail to wifi setting.").sendToTarget();

                                break;
                            }
                        }

                        // After success, the worker waits until the write dialog is no longer
                        // showing, polling every 100 ms, before closing the screen.
                        if (Constants.mNfcProgress != null) {
                            while (Constants.mNfcProgress.isShowing()) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            Constants.mNfcProgress = null;
                        }

                        // Both success and failure end by reporting a lost connection and
                        // finishing with 102.
                        mHandler.obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();

                        setResult(102);
                        finish();
                    }
                }
            }).start();
        }
    }

    /**
     * 0 means the next tag touch reads the settings and 1 means it writes them. Only onClick
     * changes it, and nothing in this class sets it back to 0.
     */
    private int mIndex = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSet:
                // The mode changes before the tagging dialog shows, so the touch it waits for runs
                // setWifiInfo.
                mIndex = 1;
                Constants.mTagging.show();
                break;
            default:
                break;
        }
    }

    // Sums the unsigned bytes from index 1 up to nSize - 1
    public int getCrc(byte[] data, int nSize) {
        // Only the low 8 bits are kept. For example, bytes 0x02, 0x05, 0x32, 0xFF with nSize 4 sum
        // 5 + 50 + 255 = 310, and 310 & 0xff = 54.
        int crc = 0, temp = 0;
        int nIndex = 1;

        while (nIndex < nSize) {
            // Java bytes are signed, so negative values get 256 added. For example, 0xFF read as
            // -1 counts as 255.
            if (data[nIndex] < 0)
                temp = data[nIndex] + 256;
            else
                temp = data[nIndex];
            nIndex++;
            crc += temp;
        }

        return (crc & 0xff);
    }

    /**
     * No spinner in this class uses this listener, so the body is empty.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The DHCP checkbox uses its own listener set in onCreate, so this one does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes arrayBSSInfo because it is kept aligned with the adapter's rows.
        mSelectedBSS = arrayBSSInfo.get(position);

        // Copies the AP's SSID into the edit field, which setWifiInfo later sends as typed.
        if (mSelectedBSS != null)
            editSsid.setText(mSelectedBSS.getSSID());
    }
}
