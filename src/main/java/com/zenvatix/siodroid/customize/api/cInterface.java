/*
 * Looks up a resource in this app's package by the element name alone, and kind and extra are not
 * read. getIdentifier returns 0 for an unknown name. getDrawableElement turns that into null and
 * getColorElement into Color.BLACK. Every lookup goes through cMain.context, so that must be set
 * first.
 */
package com.zenvatix.siodroid.customize.api;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siodroid.cMain;

/**
 * Theme elements of each pragma: the drawable or colour resource named by the element.
 */
public class cInterface {

	public static int getDrawableElementAsResource(pPragma.pragmaKindEnum kind, String element, String extra) {
		return cMain.context.getResources().getIdentifier(element, "drawable", cMain.context.getPackageName());
	}

	public static Drawable getDrawableElement(pPragma.pragmaKindEnum kind, String element, String extra) {
		int ID = getDrawableElementAsResource(kind, element, extra);
		return ID == 0 ? null : cMain.context.getResources().getDrawable(ID);
	}

	public static int getColorElement(pPragma.pragmaKindEnum kind, String element, String extra) {
		int ID = cMain.context.getResources().getIdentifier(element, "color", cMain.context.getPackageName());
		return ID == 0 ? Color.BLACK : cMain.context.getResources().getColor(ID);
	}
}
