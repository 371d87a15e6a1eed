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
		LoadUsuario();
		// print queue
		com.zenvatix.siobase.components.devices.gsDeviceQManager.Initialize();

		// licence server address and licence state
		com.zenvatix.siobase.syncro.cCommon.LoadURL();
		com.zenvatix.siodroid.licensemgr.cLicenseManager.LoadLicenseState();
	}

	// The session (no login screen): the user and the tariff come from the settings.
	public static String USUARIO;
	public static String USUARIO_NOMBRE;
	public static byte[] USUARIO_FOTO;
	public static String TARIFAACTUAL;
	public static Boolean TRAINING = false;
	public static java.text.DecimalFormat dFormat = com.zenvatix.siodroid.commons.persistence.cCore.dFormat;

	// The open-tickets list of the sale screen, refreshed after a ticket changes.
	public interface cListaTickets {
		void Refresh();
	}
	public static cListaTickets LISTATICKETSADAPTER;

	/**
	 * Reads the terminal's user (setting CAJA / USUARIO) with its name, photo and training flag
	 * from tm_Usuarios, and the tariff (CAJA / TARIFA).
	 */
	public static void LoadUsuario() {
		USUARIO = com.zenvatix.siobase.data.gsConfigData.GetConfig("CAJA", "USUARIO");
		android.content.ContentValues U = com.zenvatix.siodroid.database.cDBUsuarios.getUsuario(USUARIO);
		USUARIO_NOMBRE = U.getAsString("Nombre");
		USUARIO_FOTO = U.getAsByteArray("Foto");
		TRAINING = "S".equals(U.getAsString("Training"));
		TARIFAACTUAL = com.zenvatix.siobase.data.gsConfigData.GetConfig("CAJA", "TARIFA");
		com.zenvatix.siodroid.commons.persistence.cCore._CodigoUsuario = USUARIO;
		com.zenvatix.siodroid.commons.persistence.cCore._TrainingUsuario = TRAINING;
		// where the tickets live: SERVIDOR / CONEXION local (unset), siodroid or sioges (a ticket server)
		String CONEXION = com.zenvatix.siobase.data.gsConfigData.GetConfig("SERVIDOR", "CONEXION");
		com.zenvatix.siodroid.commons.persistence.cCore.ConnectionKind = com.zenvatix.siodroid.commons.persistence.cCore.ConnectionKindEnum.valueOf(CONEXION == null ? "local" : CONEXION);
	}

	/** Records that a backup has just been made (preference "backupdef" / LASTBACKUP, a date field). */
	public static void saveLastBackupNow() {
		context.getSharedPreferences("backupdef", MODE_PRIVATE).edit()
				.putString("LASTBACKUP", com.zenvatix.siobase.common.pBasics.getFieldFromDate(new java.util.Date())).commit();
	}

	/** Starts the app again from its menu, with the licence state read again. */
	public void RestartApp(android.app.Activity from) {
		com.zenvatix.siodroid.licensemgr.cLicenseManager.LoadLicenseState();
		android.content.Intent I = new android.content.Intent(this, pMenu.class);
		I.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(I);
		from.finish();
	}

	// The last ticket paid on this terminal (cCobroRapido).
	public static String LastCobroCaja;
	public static Integer LastCobroCodigo;
	// Amounts without currency symbol, for the customer display.
	public static java.text.DecimalFormat nFormatNoSymbol = new java.text.DecimalFormat("0.00", psCommon.siodroidDecimalFormatSymbols);
}
