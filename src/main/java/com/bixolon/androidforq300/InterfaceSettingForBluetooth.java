/*
 * Reads and writes a printer's Bluetooth name and PIN by NFC tag contact. onCreate stops any
 * earlier connectivity manager, creates the SIC431x chip object and an NFCManager, registers both
 * with the shared ServerHandler and shows the tagging dialog. When a tag arrives in onNewIntent,
 * mIndex picks the path: 0 reads the settings with getBluetoothValue, and 1, set by the Set
 * button, writes them with setBluetoothValue. Both paths run the NFC exchange on a worker thread
 * and post UI work through mMainHandler. The str fields carry values from the read to the later
 * write, so a write sends back the mode, encryption and auto connection values that were read.
 */
package com.bixolon.androidforq300;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.connectivity.NFCManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.BxlNFCPacket;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.printer.Printer;
import com.bixolon.androidforq300.utilities.Command;
import com.bixolon.androidforq300.utilities.Constants;
import com.bixolon.androidforq300.utilities.ProgressDlgForNfc;
import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;
import com.welsaza.library.utils.Tools;

import java.nio.ByteBuffer;

public class InterfaceSettingForBluetooth extends Activity implements View.OnClickListener {

    private ConnectivityManager mConnectivityManager = null;
    private DefinePrinter mDefinePrinter = null;
    private Printer mPrinter = null;
    private EditText editBTName, editPincode;
    private Button btnSet;
    /**
     * Filled only by a read; setBluetoothValue sends it back unchanged, so it stays empty if no
     * read parsed successfully.
     */
    private String strAutoConnection = "";
    /**
     * These hold the last parsed response fields; strPin holds "pin,encryption" until mMainHandler
     * splits it.
     */
    String strBtName = "", strPin = "", strEncryption = "", strMode = "", strFwVer = "", strMac = "";

    /**
     * 0 makes the next tag run a read, 1 makes it run a write; only onClick sets it, to 1, and
     * nothing resets it to 0.
     */
    private int mIndex = 0;

    private ServerHandler mServerHandler;

    /**
     * The ServerHandler's handler, used by the read path to report a lost connection and a failure
     * toast.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_nfc_setting_bt);

        mServerHandler = ServerHandler.getInstence();
        mServerHandler.setContext(InterfaceSettingForBluetooth.this);
        mDefinePrinter = DefinePrinter.getInstance();
        mPrinter = mServerHandler.getPrinterObject();
        mConnectivityManager = mServerHandler
                .getConnectivityManager();

        mHandler = mServerHandler.getHandler();

        editBTName = (EditText) findViewById(R.id.editTextBTName);
        editPincode = (EditText) findViewById(R.id.editTextPinCode);
        btnSet = (Button) findViewById(R.id.btnSet);
        btnSet.setOnClickListener(this);

        // ServerHandler keeps one connectivity manager, so any existing one is stopped before the
        // NFC manager replaces it.
        if (mConnectivityManager != null) {
            mConnectivityManager.stop();
            mConnectivityManager = null;
        }
        Constants.mTagging = new NFCTagActivity(InterfaceSettingForBluetooth.this);
        Constants.mNfc = new SIC431x(getApplicationContext());
        Constants.mNfc.requestTag();

        mServerHandler.setSICNfc(Constants.mNfc);
        mConnectivityManager = new NFCManager();
        mConnectivityManager.connect("NFC");
        // The state is forced to connected right after connect, because both the read and write
        // paths act only when the state is STATE_CONNECTED.
        mConnectivityManager.setState(Constants.STATE_CONNECTED);
        mServerHandler.setConnectivityManager(mConnectivityManager);
        mConnectivityManager.setIntervalTime(3000);
        // Shown while mIndex is still 0, so the first tag touched performs a read.
        Constants.mTagging.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and clears the manager installed in onCreate, leaving ServerHandler without one.
        if(mServerHandler.getConnectivityManager() != null) {
            mServerHandler.getConnectivityManager().stop();
            mServerHandler.setConnectivityManager(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity resume to the chip object registered in onCreate, if one is set.
        if (mServerHandler.getSICNfc() != null) {
            mServerHandler.getSICNfc().onResume(InterfaceSettingForBluetooth.this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mServerHandler.getSICNfc() != null) {
            mServerHandler.getSICNfc().onPause(InterfaceSettingForBluetooth.this);
        }
    }

    @Override
    /**
     * Handles a tag found while the tagging dialog is shown.
     *
     * @param intent
     *            Get data from this intent.
     */
    protected void onNewIntent(Intent intent) {
        // Tags that arrive while the tagging dialog is hidden are ignored.
        if (Constants.mTagging != null && Constants.mTagging.isShow())
        {
            // When the chip object rejects the intent, the dialog stays up and the user is asked
            // to touch the tag again.
            if (mServerHandler.getSICNfc().onNewIntent(InterfaceSettingForBluetooth.this, intent))
            {
                Constants.mTagging.foundTag();
                if (mIndex == 0) {
                    getBluetoothValue();
                } else {
                    setBluetoothValue();
                }
            } else {
                Tools.showToast(InterfaceSettingForBluetooth.this, "Try retouch tag again.");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 102 is also the result code after a write attempt; 101 marks a failed read.
        setResult(102);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSet:
                // Only switches to write mode; the write itself runs when the next tag is touched.
                mIndex = 1;
                Constants.mTagging.show();
                break;
            default:
                break;
        }
    }

    /**
     * Created on the main thread, so worker threads use it to touch views: 0 shows read values, 1
     * copies the edit fields into strBtName and strPin, 2 toasts the String in msg.obj, 3 shows
     * the NFC progress dialog.
     */
    public final Handler mMainHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                // strPin arrives as "pin,encryption"; for "0000,1" the PIN field shows "0000" and
                // strEncryption becomes "1". With no comma nIndex is -1 and substring throws
                // StringIndexOutOfBoundsException.
                int nIndex = strPin.indexOf(',');
                editBTName.setText(strBtName);
                editPincode.setText(strPin.substring(0, nIndex));
                strEncryption = strPin.substring(nIndex + 1, strPin.length());
            } else if (msg.what == 1) {
                strBtName = editBTName.getText().toString();
                strPin = editPincode.getText().toString();
            } else if (msg.what == 2) {
                String strMsg = (String) msg.obj;
                Toast.makeText(InterfaceSettingForBluetooth.this, strMsg, Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Constants.mNfcProgress = new ProgressDlgForNfc(InterfaceSettingForBluetooth.this);
                Constants.mNfcProgress.show();
            }
        };
    };

    @SuppressWarnings("static-access")
    private void getBluetoothValue() {

        if (mConnectivityManager != null) {
            if (mConnectivityManager.getState() == Constants.STATE_CONNECTED) {

                // Shown before the worker starts; the worker later waits for it to close.
                Constants.mNfcProgress = new ProgressDlgForNfc(InterfaceSettingForBluetooth.this);
                Constants.mNfcProgress.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        boolean nRet = false;
                        byte[] recv;
                        byte[] buf;
                        BxlNFCPacket packet;

                        nRet = true;

                        // Constants.frameNumber is a shared counter advanced once per packet;
                        // NFC_NB_0 is the read request.
                        packet = new BxlNFCPacket(true, Constants.frameNumber++, Command.NFC_NB_0, Command.NFC_NB_0.length);
                        buf = packet.getFullPacket();


                        // sendRecv blocks this worker thread; a null reply is treated as a failed
                        // read.
                        recv = ServerHandler.getInstence()
                                .getConnectivityManager().sendRecv(buf, buf.length);

                        if (recv != null) {

                            // Response fields are separated by CR: name, pin, mode, firmware, MAC, auto connection
                            int nPos = 0, nIdx = 0;
                            try {

                                // Scans to the next CR (0x0D); a missing CR runs past the array
                                // end, and the exception is caught below as a failed read. For
                                // "AB\rCD\r…" the first field is bytes 0..1, nIdx becomes 3.
                                while (recv[nIdx] != 0x0D)
                                    nIdx++;
                                byte[] temp = new byte[nIdx - nPos];
                                System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                                nIdx++;

                                // Equivalent to nPos = nIdx, the first byte of the next field (3
                                // in the example above).
                                nPos += nIdx - nPos;

                                // Bytes are decoded with the platform default charset.
                                strBtName = new String(temp);

                                while (recv[nIdx] != 0x0D)
                                    nIdx++;
                                temp = new byte[nIdx - nPos];
                                System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                                nIdx++;

                                nPos += nIdx - nPos;

                                strPin = new String(temp);

                                while (recv[nIdx] != 0x0D)
                                    nIdx++;
                                temp = new byte[nIdx - nPos];
                                System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                                nIdx++;

                                nPos += nIdx - nPos;

                                strMode = new String(temp);

                                while (recv[nIdx] != 0x0D)
                                    nIdx++;
                                temp = new byte[nIdx - nPos];
                                System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                                nIdx++;

                                nPos += nIdx - nPos;

                                strFwVer = new String(temp);

                                while (recv[nIdx] != 0x0D)
                                    nIdx++;
                                temp = new byte[nIdx - nPos];
                                System.arraycopy(recv, nPos, temp, 0, nIdx - nPos);
                                nIdx++;

                                nPos += nIdx - nPos;

                                strMac = new String(temp);

                                // The last field has no terminator and takes every byte from nPos
                                // to the end of the reply.
                                temp = new byte[recv.length - nPos];
                                System.arraycopy(recv, nPos, temp, 0, recv.length - nPos);

                                strAutoConnection = new String(temp);

                                // The parsed strings are read by the main thread from the fields
                                // when this message is handled.
                                mMainHandler.obtainMessage(0).sendToTarget();

                            } catch (Exception e) {
                                e.printStackTrace();
                                nRet = false;
                            }

                        } else {
                            nRet = false;

                            if (Constants.mNfcProgress != null) {
                                Constants.mNfcProgress.dismiss();
                                Constants.mNfcProgress = null;
                            }

                            // Failure is reported through the shared handler: a lost-connection
                            // message, then a toast whose text is under the bundle key "toast".
                            mHandler.obtainMessage(Constants.MESSAGE_LOST_THE_CONNECTION).sendToTarget();

                            Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
                            Bundle bundle = new Bundle();
                            bundle.putString("toast", "Fail to read. disconnect NFC");
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);

                        }

                        // Polls every 100 ms until the progress dialog is no longer showing, then
                        // clears the shared reference.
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

                        // A failed read ends the activity with 101; a successful one leaves it
                        // open for editing.
                        if (!nRet) {
                            setResult(101);
                            finish();
                        }
                    }
                }).start();
            }
        } else
            Toast.makeText(this, "Check the printer connection.",
                    Toast.LENGTH_SHORT).show();

    }

    public void setBluetoothValue() {

        if (mConnectivityManager != null) {
            if (mConnectivityManager.getState() == Constants.STATE_CONNECTED) {

                // Shows the progress dialog through the handler, so it appears after this method
                // returns to the main loop.
                mMainHandler.obtainMessage(3).sendToTarget();

                // Edit values are taken here on the main thread before the worker starts.
                strBtName = editBTName.getText().toString();
                strPin = editPincode.getText().toString();

                new Thread(new Runnable() {
                    @SuppressWarnings("static-access")
                    @Override
                    public void run() {

                        byte[] recv;
                        byte[] buf;
                        BxlNFCPacket packet;

                        // Rebuilds the "pin,encryption" form from the value read earlier; "1234"
                        // with "1" becomes "1234,1", and with no prior read it becomes "1234,".
                        strPin += "," + strEncryption;
                        // Capacity is the command bytes plus four fields plus 3 CR separators; the
                        // last field gets no CR, mirroring the read format.
                        ByteBuffer tempBuffer = ByteBuffer
                                .allocate(Command.NFC_NB_1.length + strBtName.getBytes().length + strPin.getBytes().length + strMode.getBytes().length + strAutoConnection.getBytes().length + 3);
                        tempBuffer.put(Command.NFC_NB_1);
                        tempBuffer.put(strBtName.getBytes());
                        tempBuffer.put((byte) 0x0D);
                        tempBuffer.put(strPin.getBytes());
                        tempBuffer.put((byte) 0x0D);
                        tempBuffer.put(strMode.getBytes());
                        tempBuffer.put((byte) 0x0D);
                        tempBuffer.put(strAutoConnection.getBytes());

                        // position() is the number of bytes written, which here equals the
                        // allocated capacity.
                        packet = new BxlNFCPacket(true, Constants.frameNumber++, tempBuffer.array(),
                                tempBuffer.position());
                        buf = packet.getFullPacket();


                        recv = ServerHandler.getInstence()
                                .getConnectivityManager().sendRecv(buf, buf.length);

                        // On success the toast waits until the progress dialog has closed.
                        if (recv != null) {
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
                            mMainHandler.obtainMessage(2, "Success, results will be printed a few seconds later.").sendToTarget();
                        } else {
                            if (Constants.mNfcProgress != null) {

                                Constants.mNfcProgress.dismiss();
                                Constants.mNfcProgress = null;
                            }
                            mMainHandler.obtainMessage(2, "[NFC] Fail to bluetooth setting.").sendToTarget();
                        }
                        // The activity ends with 102 whether the write succeeded or failed.
                        setResult(102);
                        finish();

                    }

                }).start();

            }
        } else
            Toast.makeText(this, "Check the printer connection.",
                    Toast.LENGTH_SHORT).show();

    }
}
