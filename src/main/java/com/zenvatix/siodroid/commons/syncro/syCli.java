package com.zenvatix.siodroid.commons.syncro;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

public class syCli {

	public enum syResult {
		syOK, syERROR, sySERVERERROR, syIOERROR
	}

	public static boolean IsPragmaSuitable(String PRAGMA) {
		//Host/cli/ispragmasuitable/{PRAGMA}
		
		String DD = RestClient.doGet(cCommon.URL + "cli/ispragmasuitable/" + PRAGMA);
		return pBasics.isEquals("OK", DD);
	}

	public static boolean IsValidCli(String PRAGMA, String HWID) {
		//Host/cli/isok/{PRAGMA}/{HWID}
		
		String DD = RestClient.doGet(cCommon.URL + "cli/isok/" + PRAGMA + "/" + HWID);
		return pBasics.isEquals("OK", DD);
	}

	public static boolean IsFreeCli(String PRAGMA) {
		//Host/cli/nextfree/{PRAGMA}
		
		String DD = RestClient.doGet(cCommon.URL + "cli/nextfree/" + PRAGMA);
		return pBasics.isEquals("OK", DD);
	}

	public static boolean AddCli(String PRAGMA, String HWID) {
		//Host/cli/usecli/{PRAGMA}/{HWID}

		String DD = RestClient.doGet(cCommon.URL + "cli/usecli/" + PRAGMA + "/" + HWID);
		return pBasics.isEquals("OK", DD);
	}

}
