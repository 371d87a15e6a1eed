package com.zenvatix.siodroid.commons.syncro;

import com.zenvatix.siodroid.BuildConfig;
import com.zenvatix.siodroid.commons.persistence.cCore;

/**
 * Administration of the ticket store.
 */
public class syAdmin {

	/**
	 * Version of the ticket store: this app's on this device (local); the ticket server's in the
	 * remote modes, which a later issue connects: until then the server is unreachable (IOERROR).
	 */
	public static String getJsonServerVersion() {
		if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local)
			return BuildConfig.VERSION_NAME;
		return "IOERROR";
	}
}
