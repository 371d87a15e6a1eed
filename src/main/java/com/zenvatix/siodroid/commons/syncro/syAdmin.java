package com.zenvatix.siodroid.commons.syncro;

import com.zenvatix.siodroid.BuildConfig;

/**
 * Administration of the ticket store.
 */
public class syAdmin {

	/**
	 * Version of the ticket store: this app's on this device (local); the ticket server's in the
	 * remote modes, IOERROR when it is not reached.
	 */
	public static String getJsonServerVersion() {
		if (!syRemoto.remoto())
			return BuildConfig.VERSION_NAME;
		return String.valueOf(syRemoto.Llamar("getJsonServerVersion"));
	}
}
