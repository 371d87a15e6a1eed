package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.data.gsConfigData;

/**
 * Ticket business logic: catalogue lookups, numbering helpers and the fiscal engine.
 */
public class cTicket {

	/**
	 * Asset-folder prefix of the print templates of the installation's region (setting CLNT /
	 * REGION, e.g. "be"); empty for the default templates.
	 */
	public static String getRegionPrefixForPrinting() {
		String REGION = gsConfigData.GetConfig("CLNT", "REGION");
		return REGION == null ? "" : REGION.trim().toLowerCase();
	}

	public static cCore.FISCAL_ENGINES getFiscalEngineInternal() {
		return "be".equals(getRegionPrefixForPrinting()) ? cCore.FISCAL_ENGINES.Belgium : cCore.FISCAL_ENGINES.None;
	}
}
