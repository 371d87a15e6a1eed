package com.zenvatix.siobase.jsonlicense;

/**
 * Replies of the licence server.
 */
public class cStructs {

	/** A reply's data: the session (identity), the encrypted activation and, after an upgrade, the new licence. */
	public static class Data {
		public String loginCode = "";
		public String activationCode = "";
		public String finalLicense = "";
	}
}
