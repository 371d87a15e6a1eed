package com.zenvatix.siodroid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;

/**
 * The application: sets the shared state at start.
 */
public class cMain extends Application {

	public static Context context;
	public static Typeface tf_b = Typeface.DEFAULT_BOLD;
	public static pPragma currentPragma;
	public static int CURRENT_IDIOMA = 0;
	public static boolean isLicensed = false;
	public static boolean isDemo = false;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		psCommon.context = this;
		currentPragma = psCommon.currentPragma;

		SharedPreferences SP = getSharedPreferences("languagedef", MODE_PRIVATE);
		CURRENT_IDIOMA = SP.getInt("IDIOMA", cCommon.GetIdiomaFromDevice());
		psCommon.CURRENT_LANGUAGE = CURRENT_IDIOMA;

		// databases
		com.zenvatix.siobase.data.database.gsGenericDataConnections.CreateDataConnections(this);
		// print queue
		com.zenvatix.siobase.components.devices.gsDeviceQManager.Initialize();
	}
}
