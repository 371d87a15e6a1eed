package com.zenvatix.siodroid.commons.persistence;

/**
 * Help texts of the screens: the string resource "AYUDA_" + section.
 */
public class cHelpWrapper {

	public enum HelpIndex {
		Languages, ReportVentasUsuarios, Licensing, ReportX, ReportZClosed
	}

	public static String getHelpSection(HelpIndex index) {
		return cCore.getMasterLanguageString("AYUDA_" + index.name());
	}
}
