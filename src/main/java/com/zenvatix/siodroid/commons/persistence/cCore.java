package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.psCommon;

/**
 * Core state of the session; the context and the language lookup are those of psCommon.
 */
public class cCore extends psCommon {

	public static boolean _TrainingUsuario = false;

	/** Language of the printed reports (a code of cCommon's language list); -1: none chosen, the app's. */
	public static int LanguageIdPrinter = -1;

	/** Whether the language writes in Latin letters (not Chinese, Russian, Hebrew, Arabic or Japanese). */
	public static boolean isLatin(int idioma) {
		return idioma != 9 && idioma != 11 && idioma != 15 && idioma != 17 && idioma != 18;
	}

	// Fiscal engines; cTicket.getFiscalEngineInternal tells which one the installation uses.
	public enum FISCAL_ENGINES { None, Belgium }

	// Where the tickets live: this device's databases (local) or a ticket server.
	public enum ConnectionKindEnum { local, siodroid, sioges }
	public static ConnectionKindEnum ConnectionKind = ConnectionKindEnum.local;

	// Ticket numbers: 7 digits. cMain.dFormat is this same object.
	public static java.text.DecimalFormat dFormat = new java.text.DecimalFormat("0000000", siodroidDecimalFormatSymbols);
	// The current user; cMain.LoadUsuario sets it with cMain.USUARIO.
	public static String _CodigoUsuario;

	// Decimals of the currency: amounts go to the card terminal rounded to them.
	public static int currencyDecimals = 2;

	public static double pow(int base, int exp) {
		return Math.pow(base, exp);
	}
}
