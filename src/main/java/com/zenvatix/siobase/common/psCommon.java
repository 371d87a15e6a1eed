package com.zenvatix.siobase.common;

import android.content.Context;
import android.graphics.Typeface;

import java.text.DecimalFormatSymbols;

/**
 * Process-wide state of the base layer. cComponentsCommon, cCore and cCommon extend this class,
 * so the context, the pragma and the language lookup have one holder under all their names.
 */
public class psCommon {

	public static Context context;
	public static Typeface tf_Bold = Typeface.DEFAULT_BOLD;
	public static pPragma currentPragma = new pPragma();
	public static int CURRENT_LANGUAGE = 0;
	public static DecimalFormatSymbols siodroidDecimalFormatSymbols = new DecimalFormatSymbols();
	public static boolean isExtendedLog = false;

	/**
	 * Text of the string resource named key; keys that name no resource (many are sentences) are
	 * their own text.
	 */
	public static String getMasterLanguageString(String key) {
		int ID = context.getResources().getIdentifier(key, "string", context.getPackageName());
		if (ID == 0)
			return key;
		return context.getString(ID);
	}

	public static String getLanguageString(int resId) {
		return context.getString(resId);
	}

	/** The text of key in the language idioma (-1: the app's); the resources hold one language. */
	public static String getMasterLanguageString(String key, int idioma) {
		return getMasterLanguageString(key);
	}
}
