package com.zenvatix.siodroid.licensemgr;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.jsonlicense.cCrypt;
import com.zenvatix.siobase.jsonlicense.cJsonAction;
import com.zenvatix.siodroid.cMain;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The licence of this device: the "licensedef" preferences that the licence pages write
 * (LICENSED, LICENSE, HARDWAREID, KEY) and the activations in table tl_Activaciones of the
 * "licenses" database. The device is licensed only while its stored activation key decrypts to
 * its licence and hardware key, is recorded there and has not expired.
 */
public class cLicenseManager {

	public enum LicenseKind {
		NONE, SIODROIDONE, SIODROIDPRO, SIODROIDSERVER, SIODROIDCLI
	}

	public enum LicensePersistence {
		NONE, INICIAL, SAAS, EXPIRATION
	}

	public enum LicenseAdquiredResult {
		Adquired, Error
	}

	public interface OnLicenseAdquired {
		void AdquiredEvent(LicenseAdquiredResult result);
	}

	static final String FORMATO = "yyyy-MM-dd HH:mm:ss";

	private static SharedPreferences Prefs() {
		return cMain.context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
	}

	private static SQLiteDatabase Db() {
		return gsGenericDataConnections.DataConnectionFindByName("licenses").GetDatabase();
	}

	/**
	 * Sets cMain.isLicensed and cMain.isDemo from what is stored: licensed as above; demo when
	 * the user chose demo (LICENSED stored false).
	 */
	public static void LoadLicenseState() {
		SharedPreferences SP = Prefs();
		cMain.isLicensed = SP.getBoolean("LICENSED", false) && pBasics.isEquals(SP.getString("HARDWAREID", ""), getHWID())
				&& isValidActivation(SP.getString("KEY", ""), getLicense(), getHWID());
		cMain.isDemo = SP.contains("LICENSED") && !SP.getBoolean("LICENSED", false);
	}

	private static boolean isValidActivation(String key, String license, String hwid) {
		cJsonAction.ParseActivationKey AD = Activation(key);
		return AD != null && pBasics.isEquals(AD.license, license) && hwid.startsWith(AD.hardwareKey)
				&& isAlreadyInserted(AD.license, AD.hardwareKey, AD.since, AD.until)
				&& convertToDateTime(AD.until).compareTo(new Date()) >= 0;
	}

	private static cJsonAction.ParseActivationKey Activation(String key) {
		try {
			return cJsonAction.getActivation(new cCrypt().Decrypt(key));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	public static String getLicense() {
		return Prefs().getString("LICENSE", "");
	}

	/** The hardware key of this device: |msb| and |lsb| of its UUID, as the licence pages show it. */
	public static String getHWID() {
		java.util.UUID U = new pUniqueID(cMain.context).getDeviceUuid();
		return String.valueOf(Math.abs(U.getMostSignificantBits())) + Math.abs(U.getLeastSignificantBits());
	}

	public static LicenseKind getLicenseKind() {
		if (!cMain.isLicensed)
			return LicenseKind.NONE;
		switch (cJsonAction.getLicenseKind(getLicense())) {
			case SiodroidOne:
				return LicenseKind.SIODROIDONE;
			case SiodroidPro:
				return LicenseKind.SIODROIDPRO;
			case SiodroidServer:
				return LicenseKind.SIODROIDSERVER;
			case SiodroidCli:
				return LicenseKind.SIODROIDCLI;
			default:
				return LicenseKind.NONE;
		}
	}

	public static cJsonAction.LicenseKindExtended getLicenseKindExtended(String license) {
		return cJsonAction.getLicenseKindExtended(license);
	}

	public static LicensePersistence getLicensePersistence(String license) {
		String[] P = cJsonAction.getLicenseParts(license);
		if (P == null)
			return LicensePersistence.NONE;
		return P[1].equals("I") ? LicensePersistence.INICIAL : P[1].equals("S") ? LicensePersistence.SAAS : LicensePersistence.EXPIRATION;
	}

	/** Persistence of the installed licence; NONE when the device is not licensed. */
	public static LicensePersistence getLicensePersistence() {
		return cMain.isLicensed ? getLicensePersistence(getLicense()) : LicensePersistence.NONE;
	}

	/** End of the latest activation of the installed licence on this device (1900 when none). */
	public static Date getMontlyUntilDate() {
		Cursor C = Db().rawQuery("SELECT MAX(Hasta) FROM tl_Activaciones WHERE Licencia = ? AND ? LIKE HardwareID || '%'", new String[]{getLicense(), getHWID()});
		try {
			return convertToDateTime(C.moveToFirst() ? C.getString(0) : null);
		} finally {
			C.close();
		}
	}

	public static boolean isLicensePerpetual() {
		return getMontlyUntilDate().equals(convertToDateTime("2999-12-31 23:59:59"));
	}

	/** A date as the activations write it; 1900-01-01 when the text is not one. */
	public static Date convertToDateTime(String text) {
		SimpleDateFormat F = new SimpleDateFormat(FORMATO, Locale.ROOT);
		try {
			return F.parse(text);
		} catch (ParseException | NullPointerException e) {
			try {
				return F.parse("1900-01-01 00:00:00");
			} catch (ParseException e1) {
				throw new IllegalStateException(e1);
			}
		}
	}

	public static boolean isAlreadyInserted(String license, String hardwareKey, String since, String until) {
		Cursor C = Db().rawQuery("SELECT COUNT(*) FROM tl_Activaciones WHERE Licencia = ? AND HardwareID = ? AND Desde = ? AND Hasta = ?", new String[]{license, hardwareKey, since, until});
		try {
			return C.moveToFirst() && C.getInt(0) > 0;
		} finally {
			C.close();
		}
	}

	/** Records an activation that the licence pages accepted (its range read from the key). */
	public static void addActivationInfo(String license, String hardwareKey, String activationKey) {
		cJsonAction.ParseActivationKey AD = Activation(activationKey);
		ContentValues CV = new ContentValues();
		CV.put("Licencia", license);
		CV.put("HardwareID", AD != null ? AD.hardwareKey : hardwareKey);
		CV.put("ActivationKey", activationKey);
		CV.put("Desde", AD != null ? AD.since : "");
		CV.put("Hasta", AD != null ? AD.until : "");
		CV.put("Fecha", new SimpleDateFormat(FORMATO, Locale.ROOT).format(new Date()));
		Db().insert("tl_Activaciones", null, CV);
	}

	/** The licence of this device for the upgrade page: Error when the device holds none. */
	public static void AdquireLiceseFromSerial(OnLicenseAdquired listener) {
		listener.AdquiredEvent(cMain.isLicensed && pBasics.isNotNullAndEmpty(getLicense()) ? LicenseAdquiredResult.Adquired : LicenseAdquiredResult.Error);
	}

	/** Makes license the licence of this device (after an upgrade registered it). */
	public static void ForceLiceseForSerial(String license, OnLicenseAdquired listener) {
		Prefs().edit().putString("LICENSE", license).commit();
		LoadLicenseState();
		listener.AdquiredEvent(cMain.isLicensed ? LicenseAdquiredResult.Adquired : LicenseAdquiredResult.Error);
	}

	/**
	 * After a restore: adds the activations of this device (of license, when one is given) that
	 * the restored copy of the licences database (licensesback.sqlite) holds and this one lacks,
	 * then reads the licence state again.
	 */
	public static void reconcileLicenses(String license, String hwid) {
		license = license == null ? "" : license;
		for (File F : new File[]{cMain.context.getDatabasePath("licensesback.sqlite"), new File(cMain.context.getExternalFilesDir(null), "licensesback.sqlite")}) {
			if (!F.exists())
				continue;
			SQLiteDatabase DB = Db();
			DB.execSQL("ATTACH DATABASE ? AS bak", new Object[]{F.getAbsolutePath()});
			try {
				DB.execSQL("INSERT INTO tl_Activaciones SELECT * FROM bak.tl_Activaciones B WHERE (? = '' OR B.Licencia = ?) AND ? LIKE B.HardwareID || '%'"
						+ " AND NOT EXISTS (SELECT 1 FROM tl_Activaciones A WHERE A.ActivationKey = B.ActivationKey)", new Object[]{license, license, hwid});
			} finally {
				DB.execSQL("DETACH DATABASE bak");
			}
		}
		LoadLicenseState();
	}
}
