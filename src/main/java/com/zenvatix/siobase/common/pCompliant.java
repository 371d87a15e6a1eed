package com.zenvatix.siobase.common;

import android.os.Build;

/**
 * Bridge to the platform device library (com.zenvatix.compliant.api).
 */
public class pCompliant {

	/** The identifier of this terminal, as the platform device calls take it. */
	public static String getDeviceIdentifier() {
		return Build.MODEL;
	}
}
