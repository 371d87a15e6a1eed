package com.zenvatix.siodroid;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvatix.siodroid.commons.persistence.cCore;

import java.util.Arrays;
import java.util.Locale;

/**
 * App-level helpers; the context and the language lookup are those of psCommon (through cCore).
 */
public class cCommon extends cCore {

	// Locale of each language code stored under "IDIOMA" (the order of pIdioma's switch)
	static final String[] IDIOMAS = {"es", "ca", "gl", "eu", "en_GB", "fr", "de", "it", "pt", "zh",
			"nl", "ru", "en_US", "pt_BR", "no", "iw", "tr", "ar", "ja", "es_PE"};

	public static String getLanguageString(String key) {
		return getMasterLanguageString(key);
	}

	public static Drawable getDrawable(int resId) {
		return context.getResources().getDrawable(resId);
	}

	public static void UpdateContext(Context ctx) {
		context = ctx;
	}

	/**
	 * Language code of the device's locale; English when the app has not that language.
	 */
	public static int GetIdiomaFromDevice() {
		Locale L = Locale.getDefault();
		int IDX = Arrays.asList(IDIOMAS).indexOf(L.getLanguage() + "_" + L.getCountry());
		if (IDX < 0)
			IDX = Arrays.asList(IDIOMAS).indexOf(L.getLanguage());
		return IDX < 0 ? 4 : IDX;
	}
}
