/*
 * Activity base for SIC431xForST tags: onCreate swaps the shared handler for a SIC431xForST, and
 * each intent the handler accepts builds a fresh STCompletedFunction, sets the response time,
 * pauses, then runs the subclass's checkInfoBoard before onTagDetected.
 */
package com.welsaza.library.nfc.service;

import android.content.Intent;
import android.os.Bundle;

import com.welsaza.library.nfc.tech.chip.mcu.SIC431xForST;
import com.welsaza.library.nfc.tech.chip.mcu.STCompletedFunction;

public abstract class SIC431xForSTActivity extends SIC43xxActivity {

    /**
     * This hides SIC43xxActivity.mNfc; onCreate puts the same handler there, so the inherited
     * onResume, onPause and finish use it too.
     */
    protected static SIC431xForST mNfc;
    protected static STCompletedFunction mST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNfc = new SIC431xForST(this);
        SIC43xxActivity.mNfc = mNfc;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the parent's onNewIntent, which the parent's onResume also reaches; an intent
        // the handler rejects does nothing here.
        if (mNfc.onNewIntent(SIC431xForSTActivity.this, intent)) {
            mST = new STCompletedFunction(mNfc);
            mST.mVersion = 0;
            mST.mAppID = 0;
            mST.mBoardID = 0;
            try {
                mNfc.setResponseTime(0x07);
                // If this sleep is interrupted, checkInfoBoard and onTagDetected are both skipped
                // for that tag.
                Thread.sleep(128);
                // Check Info
                checkInfoBoard();
                // post new tag functions
                onTagDetected();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract void checkInfoBoard();
    @Override
    public void setActionBarTitle(String title) {
        getActivity().setTitle(title);
    }

}
