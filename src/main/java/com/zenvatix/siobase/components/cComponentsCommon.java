package com.zenvatix.siobase.components;

import com.zenvatix.siobase.common.psCommon;

/**
 * Shared state of the components layer: the context and the language lookup are those of psCommon.
 */
public class cComponentsCommon extends psCommon {

	/**
	 * Drawable resource of the given name in the current theme.
	 */
	public static int getMasterDrawableThemeResource(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getLanguage() {
		return CURRENT_LANGUAGE;
	}
}
