package com.zenvatix.siobase.syncro;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;

/**
 * Sync-layer settings (not com.zenvatix.siodroid.cCommon).
 */
public class cCommon {

	/** Address of the licence and sync server, ending in "/": setting SYNCRO/URL, else this machine. */
	public static String URL;

	static final String URL_LOCAL = "http://localhost:8090/";

	/** Reads URL from its setting (at start, and after the setting changes). */
	public static void LoadURL() {
		String U = gsConfigData.GetConfig("SYNCRO", "URL");
		URL = !pBasics.isNotNullAndEmpty(U) ? URL_LOCAL : U.endsWith("/") ? U : U + "/";
	}
}
