/*
 * Adds nothing over SIC43xx: both constructors only pass the Activity or Context up to it.
 */
package com.welsaza.library.nfc.tech.chip.sic43N1x;

import android.app.Activity;
import android.content.Context;

import com.welsaza.library.nfc.tech.chip.sictag.SIC43xx;

/**
 * SIC43N1x tag; its own frames are in this package's Command (READ_TAMPER).
 */
public class SIC43N1x extends SIC43xx {

	public SIC43N1x(Activity activity) {
		super(activity);
	}

	public SIC43N1x(Context context) {
		super(context);
	}
}
