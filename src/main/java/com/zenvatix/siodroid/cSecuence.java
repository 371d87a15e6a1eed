package com.zenvatix.siodroid;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zenvatix.siobase.common.psCommon;

import java.util.Locale;

/**
 * Start-up and sequence helpers.
 */
public class cSecuence {

	/**
	 * The help texts are string resources ("AYUDA_" + section): points the resources that they are
	 * read from at the locale of the current language, so that they come in that language.
	 */
	public static void InitializeHelpSystem() {
		String[] L = cCommon.IDIOMAS[psCommon.CURRENT_LANGUAGE].split("_");
		Locale LOCALE = L.length > 1 ? new Locale(L[0], L[1]) : new Locale(L[0]);
		for (Context C : new Context[]{cMain.context, psCommon.context}) {
			Resources R = C.getResources();
			Configuration CONF = new Configuration(R.getConfiguration());
			CONF.locale = LOCALE;
			R.updateConfiguration(CONF, R.getDisplayMetrics());
		}
	}

	/**
	 * After a restore replaced the databases: reloads what the start reads from them (the
	 * terminal's user and tariff), so that the restored installation's data is the one in use.
	 */
	public static void ForceDataPerRegion() {
		cMain.LoadUsuario();
	}
}
