package com.zenvatix.compliant.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the platform's built-in cash drawer: it only logs the opening.
 */
public class drawerDevice {

	private final String Id;

	public drawerDevice(String deviceId) {
		Id = deviceId;
	}

	public void openDrawer(Context context) {
		Log.i("drawerDevice", Id + ": drawer opened");
	}
}
