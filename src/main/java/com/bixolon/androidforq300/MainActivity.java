/*
 * Presents a four-entry menu of printer connection methods (NFC, Bluetooth, Wi-Fi, USB). When one
 * is chosen, it creates the matching connectivity manager, registers it with the ServerHandler
 * singleton and records the interface type in the DefinePrinter singleton. Selection flags,
 * search-cancel flags and the progress dialog are shared through static fields in Constants. NFC
 * takes two steps: tapping the entry requests a tag and shows the tagging UI, and the connection
 * is made only when onNewIntent later delivers a tag while that UI is showing. onActivityResult
 * either re-announces the connection (result 100) or tears it down.
 */
package com.bixolon.androidforq300;

import android.app.DialogFragment;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bixolon.androidforq300.connectivity.BluetoothManager;
import com.bixolon.androidforq300.connectivity.ConnectivityManager;
import com.bixolon.androidforq300.connectivity.NFCManager;
import com.bixolon.androidforq300.connectivity.NetworkManager;
import com.bixolon.androidforq300.connectivity.UsbConnectManager;
import com.bixolon.androidforq300.handler.MessageHandler;
import com.bixolon.androidforq300.handler.ServerHandler;
import com.bixolon.androidforq300.printer.DefinePrinter;
import com.bixolon.androidforq300.utilities.Constants;
import com.welsaza.library.nfc.tech.chip.sic431x.SIC431x;
import com.welsaza.library.utils.Tools;

import java.util.ArrayList;

/**
 * The Class MainActivity.
 */
public class MainActivity extends ListActivity{

    /** Function Menu to be executed. */
    private static final String[] FUNCTIONS = {
            "Connect(NFC)",
            "Connect(Bluetooth)",
            "Connect(Wi-Fi)",
            "Connect(USB)"
    };

    /** The connectivity manager*/
    public ConnectivityManager cm;

    /** The mlist and detail adapter. */
    private ListInterfaceMenuAdapter mlistAndDetailAdapter;

    /** The list of interface menu items. */
    private ArrayList<ListInterfaceMenu> arrayListInterface = null;

    /** The Handler. */
    private final Handler mHandler = new MessageHandler();

    /** The instance of server handler. */
    private ServerHandler mServerHandler;

    /** The list view. */
    private ListView listview;

    /** Printer Define*/
    private DefinePrinter mDefinePrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // List for the menu
        setMenuListView();

        // Server Handler
        mServerHandler = ServerHandler.getInstence();
        // The singleton is pointed at this activity's handler, context and fragment manager. Child
        // activities repoint it at themselves, so onActivityResult points it back here.
        mServerHandler.setHandler(mHandler);
        mServerHandler.setContext(MainActivity.this);
        mServerHandler.setFragmentManager(getFragmentManager());

        // Define Printer
        mDefinePrinter = DefinePrinter.getInstance();

        // For NFC Tag
        Constants.mTagging = new NFCTagActivity(this);
        // onStart runs right after onCreate and replaces both the tagging object and the chip
        // wrapper, so on first launch these instances are superseded straight away.
        Constants.mNfc = new SIC431x(getApplicationContext());
        mServerHandler.setSICNfc(Constants.mNfc);

        // For API level 24 (N) and above, every thread-policy restriction is lifted for the main
        // thread, so blocking disk or network calls made on it are not flagged. Below N the
        // default policy stays in force.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager lives in the singleton, so it is stopped and cleared here. Otherwise a later
        // instance of this screen would find a stale connection.
        if (mServerHandler.getConnectivityManager() != null) {
            mServerHandler.getConnectivityManager().stop();
            mServerHandler.setConnectivityManager(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh tagging object and chip wrapper are made each time the activity becomes visible.
        // The server handler gets the same wrapper, so onResume, onPause and onNewIntent all act
        // on one instance.
        Constants.mTagging = new NFCTagActivity(MainActivity.this);
        Constants.mNfc = new SIC431x(getApplicationContext());
        mServerHandler.setSICNfc(Constants.mNfc);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forwarded to the chip wrapper as a pair with onPause below. The null check covers a
        // server handler with no wrapper set.
        if(mServerHandler.getSICNfc() != null){
            mServerHandler.getSICNfc().onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mServerHandler.getSICNfc() != null){
            mServerHandler.getSICNfc().onPause(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents are handled only while the tagging UI is showing, which happens after the NFC
        // menu entry is tapped. Any other new intent is ignored.
        if(Constants.mTagging != null && Constants.mTagging.isShow()){
            // A true result means a tag was read. In that case the tagging UI is told a tag was
            // found and the connection is built below; false only asks the user to touch again.
            if ( mServerHandler.getSICNfc().onNewIntent(this, intent)) {
                Tools.showToast(this,"Tag detected and Getting model information!");
                Constants.mTagging.foundTag();

                // Unlike the other interfaces, the NFC manager is connected directly with
                // connect("NFC") instead of findConnectionType. It is registered and marked
                // IF_TYPE_NFC before the interval is set.
                cm = new NFCManager();
                cm.connect("NFC");
                mServerHandler.setConnectivityManager(cm);
                mDefinePrinter.setInterfaceType(Constants.IF_TYPE_NFC);
                cm.setIntervalTime(3000);
                // STATE_CONNECTED is posted right after connect without reading cm.getState(), and
                // arg2 is -1.
                mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, Constants.STATE_CONNECTED,-1).sendToTarget();
            }else{
                Tools.showToast(this, "Try retouch tag again.");
            }
        }
    }

    /**
     * Setting menu list view.
     */
    private void setMenuListView() {

        // get the list view. It is in activity_main.xml
        listview = (ListView) findViewById(android.R.id.list);
        // The four entries follow FUNCTIONS order, so a list position equals both the FUNCTIONS
        // index and the case in the click switch below. Reordering must keep all three in step.
        arrayListInterface = new ArrayList<>();

        ListInterfaceMenu listPos0 = new ListInterfaceMenu(FUNCTIONS[0],R.drawable.menu_nfc);
        ListInterfaceMenu listPos1 = new ListInterfaceMenu(FUNCTIONS[1],R.drawable.menu_bt);
        ListInterfaceMenu listPos2 = new ListInterfaceMenu(FUNCTIONS[2],R.drawable.menu_wifi);
        ListInterfaceMenu listPos3 = new ListInterfaceMenu(FUNCTIONS[3],R.drawable.menu_usb);

        arrayListInterface.add(listPos0);
        arrayListInterface.add(listPos1);
        arrayListInterface.add(listPos2);
        arrayListInterface.add(listPos3);

        mlistAndDetailAdapter = new ListInterfaceMenuAdapter(this, R.layout.listview_image_menu, arrayListInterface);
        listview.setAdapter(mlistAndDetailAdapter);

        // Onclick event of the item
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            DialogFragment newFragment;
            String tag = "DialogPos";
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,long id){

                // Each case first rewrites the selection flags in Constants, so no flag from an
                // earlier choice survives. For example, only USB leaves selectUSBInterface true.
                switch(position){
                    /** Click menu list - Connect(NFC) */
                    case 0:
                        // No manager is created here. The tag request and tagging UI only arm the
                        // NFC path, and onNewIntent completes it.
                        Constants.readMSWInfo = false;
                        Constants.connectedViaNFC = true;
                        Constants.selectUSBInterface = false;
                        Constants.SelectedBLE = false;
                        if(Constants.mTagging != null) {
                            mServerHandler.getSICNfc().requestTag();
                            Constants.mTagging.show();
                        }
                        break;

                    /** Click menu list - Connect(Bluetooth) */
                    case 1:
                        // The cancel flag is reset before a new search, so a back press from an
                        // earlier search does not end this one.
                        Constants.StopSerchingBT = false;
                        Constants.selectUSBInterface = false;
                        Constants.SelectedBLE = false;
                        Constants.connectedViaNFC = false;
                        Constants.readMSWInfo = false;
                        mDefinePrinter.setInterfaceType(Constants.IF_TYPE_BLUETOOTH);
                        // The manager is created, asked for its connection type and registered
                        // with the server handler before the progress dialog appears.
                        cm = new BluetoothManager();
                        cm.findConnectionType();
                        mServerHandler.setConnectivityManager(cm);
                        // The dialog is kept in Constants so other code can dismiss it. It is
                        // non-cancelable, so back presses reach only the key listener below.
                        Constants.mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Searching");
                        Constants.mProgressDialog.setCancelable(false);
                        Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // On back, the dialog is dismissed, the shared reference is nulled
                                // and StopSerchingBT is set. Returning true for every key consumes
                                // all of them, back included.
                                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                                    if(Constants.mProgressDialog != null){
                                        Constants.mProgressDialog.dismiss();
                                        Constants.mProgressDialog = null;
                                    }
                                    Constants.StopSerchingBT = true;
                                }
                                return true;
                            }
                        });
                        break;

                    /** Click menu list - Connect(WI-FI) */
                    case 2:
                        // Same flow as Bluetooth, with the Wi-Fi cancel flag, IF_TYPE_WIFI and a
                        // NetworkManager.
                        Constants.StopSerchingWLAN = false;
                        Constants.selectUSBInterface = false;
                        Constants.SelectedBLE = false;
                        Constants.connectedViaNFC = false;
                        Constants.readMSWInfo = false;
                        mDefinePrinter.setInterfaceType(Constants.IF_TYPE_WIFI);
                        cm = new NetworkManager();
                        cm.findConnectionType();
                        mServerHandler.setConnectivityManager(cm);
                        Constants.mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Searching");
                        Constants.mProgressDialog.setCancelable(false);
                        Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                                    if(Constants.mProgressDialog != null){
                                        Constants.mProgressDialog.dismiss();
                                        Constants.mProgressDialog = null;
                                    }
                                    Constants.StopSerchingWLAN = true;
                                }
                                return true;
                            }
                        });
                        break;

                    /** Click menu list - Connect(USB) */
                    case 3:
                        Constants.StopSerchingUSB = false;
                        // This is the only case that sets selectUSBInterface to true.
                        Constants.selectUSBInterface = true;
                        Constants.SelectedBLE = false;
                        Constants.connectedViaNFC = false;
                        Constants.readMSWInfo = false;
                        mDefinePrinter.setInterfaceType(Constants.IF_TYPE_USB);
                        // Same flow as Bluetooth, with the USB cancel flag, IF_TYPE_USB and a
                        // UsbConnectManager.
                        cm = new UsbConnectManager();
                        cm.findConnectionType();
                        mServerHandler.setConnectivityManager(cm);
                        Constants.mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Searching");
                        Constants.mProgressDialog.setCancelable(false);
                        Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                                    if(Constants.mProgressDialog != null){
                                        Constants.mProgressDialog.dismiss();
                                        Constants.mProgressDialog = null;
                                    }
                                    Constants.StopSerchingUSB = true;
                                }
                                return true;
                            }
                        });
                        break;
                }
            }
        });

    }

    /**
     * Changing intent to other activity following the interface type.
     */
    public void changeIntent() {

        /** Interface types from 16 on go to the Activity that has info of the connected printer */
        if( mDefinePrinter.getInterfaceType() >= Constants.IF_TYPE_NFC_ONLY ){
            // Both branches use the request code MESSAGE_ACTIVITY_CHANGE, and their results come
            // back through onActivityResult below.
            Intent intent = new Intent(MainActivity.this, NFCActivityConnectedPrinterInfo.class);
            startActivityForResult(intent, Constants.MESSAGE_ACTIVITY_CHANGE);
        }else{
            Intent intent = new Intent(MainActivity.this, MenuActivitySelectVMSMorNV.class);
            startActivityForResult(intent, Constants.MESSAGE_ACTIVITY_CHANGE);
        }
    }

    /**
     * requestCode is ignored, so only resultCode decides. 100 re-posts STATE_CONNECTED. Any other
     * value, such as MESSAGE_RESTART or MESSAGE_PRESSED_BACK_KEY from the menu activity, takes the
     * teardown branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // [100] It shows menu list in the connected interface of printer.
        if (resultCode == 100) {
            mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, Constants.STATE_CONNECTED,-1).sendToTarget();
        }else{
            // The child activity repointed the singleton at itself, so context and fragment
            // manager are reclaimed before anything else uses them.
            mServerHandler.setContext(MainActivity.this);
            mServerHandler.setFragmentManager(getFragmentManager());
            // Disconnect from the connected interface
            if (mServerHandler.getConnectivityManager() != null) {
                mServerHandler.getConnectivityManager().stop();
                mServerHandler.setConnectivityManager(null);
                // The interface type is reset only when a manager was still registered. If the
                // child already cleared it, the type is left unchanged.
                mDefinePrinter.setInterfaceType(Constants.IF_TYPE_NONE);
            }

            // If it's set VMSM using NFC, changing the value to false.
            if(Constants.setVMSMCompletedviaNFC){
                Constants.setVMSMCompletedviaNFC = false;
            }
        }
    }

}
