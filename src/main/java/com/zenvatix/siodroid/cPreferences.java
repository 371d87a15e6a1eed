package com.zenvatix.siodroid;

/**
 * User preferences.
 */
public class cPreferences {

	/**
	 * Where the database files are: true, the app's external files folder; false, its private
	 * databases folder (where gsGenericDataConnection keeps them).
	 */
	public static Boolean SDCARD = false;
}
