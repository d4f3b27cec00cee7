/*
 * Offers three actions on a connected printer: VMSM, NV image and firmware download. Each button
 * checks the ServerHandler's connected flag and the connectivity manager captured in onCreate
 * before acting. Firmware download runs in stages: the FW button posts a password-check message to
 * the shared handler, fwDownloadIntent opens a file explorer, and onActivityResult reads the
 * chosen file whole and writes it out on a background thread. Result codes from child activities
 * decide whether this screen stops the connection before finishing or only finishes, returning
 * control to MainActivity.
 */
package com.bixolon.androidforq300;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.printer.Printer;
import com.bixolon.androidforq300.utilities.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("HandlerLeak")
public class MenuActivitySelectVMSMorNV extends Activity implements View.OnClickListener {

    /**
     * Captured once in onCreate from the server handler. A manager registered there later is not
     * seen by this activity.
     */
    public ConnectivityManager cm;

    /** Instance of DefinePrinter. */
    private DefinePrinter mDefinePrinter;

    /** The instance of server handler. */
    private ServerHandler mServerHandler;

    public static boolean removedModelCheck = false;
    /**
     * Read in onCreate. When false, the FW button gets no listener and buttonFW stays null, so the
     * firmware case in onClick is never reached.
     */
    public static boolean enableFW = false;

    private Printer mPrinter;
    private ImageButton buttonVMSM;
    private ImageButton buttonNV;
    private ImageButton buttonFW;
    private final String TAG = "MainActivity";
    public static final boolean D = false;
    /**
     * Holds the whole firmware file. It is a field so the background thread started in
     * onActivityResult can reach it.
     */
    private byte[] firmwaredatabuffer;

    DialogFragment newFragment;
    String tag = "DialogFWDownload";

    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_select_vmsm_or_nv);

        // Set a listener as to the button
        buttonVMSM = (ImageButton) findViewById(R.id.imageButton_vmsm);
        buttonVMSM.setOnClickListener(this);

        buttonNV = (ImageButton) findViewById(R.id.imageButton_nv);
        buttonNV.setOnClickListener(this);

        if(enableFW == true) {
            buttonFW = (ImageButton) findViewById(R.id.imageButton_fw);
            buttonFW.setOnClickListener(this);
        }
        mServerHandler = ServerHandler.getInstence();
        cm = mServerHandler.getConnectivityManager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_vmsm:

                // All three conditions are required. If the printer is connected but cm is null or
                // not STATE_CONNECTED, nothing happens and no toast is shown.
                if(mServerHandler.getIsConnected()){
                    if(cm != null){
                        if(cm.getState() == Constants.STATE_CONNECTED){

                            DefinePrinter mDefinePrinter = DefinePrinter.getInstance();
                            // An empty model name means the model was never read, so the VMSM
                            // screen is not opened.
                            if(mDefinePrinter.getPrinterModel().equals("")){
                                Toast.makeText(this, "Fail to read the model name. Retry the connection.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // VMSM sets this flag to true and the NV path sets it to false, so the
                            // flag tells the next screen which one opened it.
                            Constants.mConnectToReadInfoVMSM = true;
                            Intent intent = new Intent(MenuActivitySelectVMSMorNV.this, VmsmActivity.class);
                            startActivityForResult(intent, Constants.MESSAGE_ACTIVITY_CHANGE);
                        }
                    }
                }else{
                    Toast.makeText(this, "Not Connected the printer", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imageButton_nv:
                if(mServerHandler.getIsConnected()) {
                    if (cm != null) {
                        if (cm.getState() == Constants.STATE_CONNECTED) {
                            // For NV, readNVAddressInfo is set while the MSW and VMSM read flags
                            // are cleared.
                            Constants.readMSWInfo = false;
                            Constants.mConnectToReadInfoVMSM = false;
                            Constants.readNVAddressInfo = true;
                            Intent intent = new Intent(MenuActivitySelectVMSMorNV.this, NvImageToolActivity.class);
                            startActivityForResult(intent, Constants.MESSAGE_ACTIVITY_CHANGE);
                        }
                    }
                }else{
                    Toast.makeText(this, "Not Connected the printer", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.imageButton_fw:
                if(mServerHandler.getIsConnected()) {
                    // Unlike the other two buttons, this one does not check cm.getState(); a
                    // connected flag and a non-null cm are enough.
                    if (cm != null) {
                        // The handler's context and fragment manager are switched to this activity
                        // before MESSAGE_FW_PASSWORD_CHECKED is posted, so the password dialog shows here.
                        ServerHandler.getInstence().setContext(MenuActivitySelectVMSMorNV.this);
                        mServerHandler.setFragmentManager(getFragmentManager());
                        mServerHandler.getHandler().obtainMessage(Constants.MESSAGE_FW_PASSWORD_CHECKED).sendToTarget();
                    }
                }else{
                    Toast.makeText(this, "Not Connected the printer", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * The request code MESSAGE_FIRMWARE_UPDATE is matched in onActivityResult together with the
     * result code MESSAGE_SELECT_FIRMWARE.
     */
    public void fwDownloadIntent() {
        Intent intent = new Intent(MenuActivitySelectVMSMorNV.this,  ExplorerActivity.class);
        startActivityForResult(intent, Constants.MESSAGE_FIRMWARE_UPDATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.MESSAGE_FIRMWARE_UPDATE && resultCode == Constants.MESSAGE_SELECT_FIRMWARE){
            mServerHandler.setContext(MenuActivitySelectVMSMorNV.this);
            mServerHandler.setFragmentManager(getFragmentManager());

            // The connection is checked again because it may have changed while the explorer was
            // open.
            if( mServerHandler.getIsConnected() &&  (cm != null) && (cm.getState() == Constants.STATE_CONNECTED) ) {

                String FileName = data.getStringExtra( "FirmwareFileName" );

                File file = new File(FileName);
                InputStream is;
                try {
                    is = new FileInputStream(file);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    return;
                }
                try {
                    // The buffer is sized from available(), which for a FileInputStream opened on
                    // a regular file gives the bytes left to read. It is then filled by the single
                    // read call below.
                    int fDataLen = is.available();
                    firmwaredatabuffer = new byte[fDataLen];
                } catch (IOException e2) {
                    e2.printStackTrace();
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                    return;
                }

                try {
                    is.read(firmwaredatabuffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        is.close();
                    } catch (IOException e1) {
                    }
                    return;
                }

                // The flag and dialog are set before the thread starts. The write runs off the
                // main thread, and the stream can be closed at once because the data is already in
                // the buffer.
                Constants.MESSAGE_FIRMWARE_DOWNLOAD_PROCESS = true;
                Constants.mProgressDialog = ProgressDialog.show(MenuActivitySelectVMSMorNV.this, "", "Download the firmware");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cm.write(firmwaredatabuffer);
                    }
                }).start();

                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // This switch runs for every request code, the firmware path included. 17 stops the
        // connection, clears it from the server handler and finishes. 18 sets readMSWInfo and
        // finishes; MainActivity then stops the connection, as after any result but 100.
        switch (resultCode) {
            // The manager is stopped and cleared from the singleton before finishing.
            // MainActivity's onActivityResult then finds no manager to stop.
            case Constants.MESSAGE_RESTART:
                // Disconnect from the connected interface
                cm.stop();
                mServerHandler.setConnectivityManager(null);
                mServerHandler.setContext(MenuActivitySelectVMSMorNV.this);
                mServerHandler.setFragmentManager(getFragmentManager());
                // Destroy
                finish();
                break;

            // Only readMSWInfo is set before finishing. The manager stays registered, so
            // MainActivity's teardown branch stops it.
            case Constants.MESSAGE_PRESSED_BACK_KEY:
                // Change to read MSW information
                Constants.readMSWInfo = true;
                mServerHandler.setContext(MenuActivitySelectVMSMorNV.this);
                mServerHandler.setFragmentManager(getFragmentManager());
                // Destroy
                finish();
                break;

            default:
                // Nothing to do
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered in one try. unregisterReceiver throws
        // IllegalArgumentException for a receiver not registered with this context, so if the
        // first throws, the second is skipped while the rest of teardown still runs.
        try {
            if (ServerHandler.getInstence().getUsbReceiver() != null)
                unregisterReceiver(ServerHandler.getInstence().getUsbReceiver());

            if (ServerHandler.getInstence().getBLEReceiver() != null)
                unregisterReceiver(ServerHandler.getInstence().getBLEReceiver());

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The manager is stopped here, but it is not cleared from the server handler.
        if (cm != null) {
            cm.stop();
        }
        super.onDestroy();
    }

    protected void OnPause()
    {
        // Dismisses and nulls the shared progress dialog, so no other code holds a reference to a
        // dismissed dialog.
        if(Constants.mProgressDialog != null){
            Constants.mProgressDialog.dismiss();
            Constants.mProgressDialog = null;
        }
    }

}
