package com.zenvatix.siodroid;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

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

	public static final String TICKET_SAVED = "com.zenvatix.siodroid.TICKET_SAVED";
	public static final String TICKET_DELETED = "com.zenvatix.siodroid.TICKET_DELETED";

	/**
	 * Tells the open screens (broadcast TICKET_SAVED with CAJA and CODIGO) that a ticket was
	 * saved. ctx null: the app's context; origen: the screen that saved it, or null.
	 */
	public static void RefreshTicketSaved(Context ctx, Object origen, com.zenvatix.siodroid.commons.persistence.sdTicketCabecera cabecera) {
		Aviso(ctx, TICKET_SAVED, cabecera == null ? null : cabecera.getCaja(), cabecera == null ? null : cabecera.getNumticket());
	}

	public static void RefreshTicketDeleted(Context ctx, Object origen, String caja, Integer codigo) {
		Aviso(ctx, TICKET_DELETED, caja, codigo);
	}

	private static void Aviso(Context ctx, String accion, String caja, Integer codigo) {
		Context CTX = ctx != null ? ctx : cMain.context;
		CTX.sendBroadcast(new android.content.Intent(accion).setPackage(CTX.getPackageName()).putExtra("CAJA", caja).putExtra("CODIGO", codigo));
	}

	/** The app runs for Belgium (setting CLNT/REGION, as cTicket reads it). */
	public static boolean IsRegionBelgica() {
		return "be".equals(com.zenvatix.siodroid.commons.persistence.cTicket.getRegionPrefixForPrinting());
	}

	/**
	 * Whether the server may go on serving: the device holds a server licence that has not
	 * expired. fullCheck reads the stored licence again first.
	 */
	public static boolean CheckExpireLicenseServer(boolean fullCheck) {
		if (fullCheck)
			cLicenseManager.LoadLicenseState();
		return cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER
				&& cLicenseManager.getMontlyUntilDate().compareTo(new java.util.Date()) >= 0;
	}

	public static void ShowAbstractMessage(Context ctx, pEnum.MensajeKind kind, String message, String extra) {
		gsAbstractMessage M = new gsAbstractMessage(ctx);
		M.setKind(kind);
		M.setMessage(message);
		M.setExtendedInfo(extra);
		M.Run();
	}

	public static boolean isNotNullAndEmpty(Object s) {
		return com.zenvatix.siobase.common.pBasics.isNotNullAndEmpty(s);
	}

	// Regions (setting CLNT / REGION) whose tickets from an amount on need a client
	public static boolean IsRegionPeru() {
		return "pe".equals(com.zenvatix.siodroid.commons.persistence.cTicket.getRegionPrefixForPrinting());
	}

	public static boolean IsRegionGermany() {
		return "de".equals(com.zenvatix.siodroid.commons.persistence.cTicket.getRegionPrefixForPrinting());
	}

	public static FISCAL_ENGINES getFiscalEngine() {
		return com.zenvatix.siodroid.commons.persistence.cTicket.getFiscalEngineInternal();
	}
}
