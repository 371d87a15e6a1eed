package com.zenvatix.siobase.jsonlicense;

import android.content.Context;
import android.os.AsyncTask;

import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A licence operation on the licence server (POST URL + "license/action" with the cInfo as
 * JSON), told on the UI thread with the server's result code and a cStructs.Data; and the
 * reading of licence codes and of decrypted activations.
 *
 * A licence code is KIND-P-BRAND-SERIAL: KIND is ONE, PRO, SRV or CLI, or an upgrade O2P (One to
 * Pro), O2S (One to Server), P2S (Pro to Server); P the persistence: I initial, S subscription
 * (SaaS), E with expiration; BRAND the brand it is sold under; SERIAL at least four digits.
 */
public class cJsonAction extends AsyncTask<cJsonAction.cInfo, Void, Object> {

	public enum LicenseOperation {
		PrefetchLicense, FetchLicense, PrefetchUpdate, FetchUpdate
	}

	public enum ResultCode {
		Successful, Error, ErrorLimitActivations, ErrorAlreadyLicensed, ErrorNoLicense, InvalidUsrPwd, Timeout,
		ErrorMissOldLicense, ErrorOldLicenseAlreadyUpgraded
	}

	public enum LicenseKind {
		SiodroidOne, SiodroidPro, SiodroidServer, SiodroidCli, Invalid
	}

	public enum LicenseKindExtended {
		SiodroidOne, SiodroidPro, SiodroidServer, SiodroidCli, SiodroidOneToPro, SiodroidOneToServer, SiodroidProToServer, Invalid
	}

	public interface OnTaskCompleted {
		void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado);
	}

	public class cInfo {
		public LicenseOperation operation;
		public String license;
		public String hKey;
		public String loginCode;
		public String activation;
		public String oldLicense;
	}

	/** A decrypted activation: licence, hardware key and its validity, as "yyyy-MM-dd HH:mm:ss". */
	public static class ParseActivationKey {
		public String license;
		public String hardwareKey;
		public String since;
		public String until;
	}

	/** The brand of this build's licences. */
	public static final String BRAND = "SD";

	static final Pattern CODIGO = Pattern.compile("(ONE|PRO|SRV|CLI|O2P|O2S|P2S)-([ISE])-([A-Z0-9]+)-([0-9]{4,})");
	static final String[] KINDS = {"ONE", "PRO", "SRV", "CLI", "O2P", "O2S", "P2S"};

	public Context theContext;
	private OnTaskCompleted Listener;
	private cInfo Info;
	private ResultCode Code = ResultCode.Error;

	public void setOnTaskCompleted(OnTaskCompleted listener) {
		Listener = listener;
	}

	@Override
	protected Object doInBackground(cInfo... params) {
		Info = params[0];
		String R;
		try {
			JSONObject O = new JSONObject();
			O.put("operation", Info.operation == null ? "" : Info.operation.name());
			O.put("license", Info.license);
			O.put("hKey", Info.hKey);
			O.put("loginCode", Info.loginCode);
			O.put("activation", Info.activation);
			O.put("oldLicense", Info.oldLicense);
			R = RestClient.doPost(cCommon.URL + "license/action", O.toString());
			if (R == null) {
				Code = ResultCode.Timeout;
				return null;
			}
			JSONObject A = new JSONObject(R);
			try {
				Code = ResultCode.valueOf(A.optString("result"));
			} catch (IllegalArgumentException e) {
				Code = ResultCode.Error;
			}
			cStructs.Data D = new cStructs.Data();
			D.loginCode = A.optString("loginCode", "");
			D.activationCode = A.optString("activationCode", "");
			D.finalLicense = A.optString("finalLicense", "");
			return D;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object resultado) {
		if (Listener != null)
			Listener.TaskCompleted(Info, Code, resultado);
	}

	// ### LICENCE CODES #######################################################

	/** The parts of a licence code (kind, persistence, brand, serial), or null when it is not one. */
	public static String[] getLicenseParts(String licence) {
		if (licence == null)
			return null;
		Matcher M = CODIGO.matcher(licence.trim().toUpperCase(Locale.ROOT));
		if (!M.matches())
			return null;
		return new String[]{M.group(1), M.group(2), M.group(3), M.group(4)};
	}

	public static LicenseKindExtended getLicenseKindExtended(String licence) {
		String[] P = getLicenseParts(licence);
		if (P == null)
			return LicenseKindExtended.Invalid;
		for (int i = 0; i < KINDS.length; i++)
			if (KINDS[i].equals(P[0]))
				return LicenseKindExtended.values()[i];
		return LicenseKindExtended.Invalid;
	}

	/** The kind of a licence to register; upgrade codes are none. */
	public static LicenseKind getLicenseKind(String licence) {
		LicenseKindExtended K = getLicenseKindExtended(licence);
		return K.ordinal() < LicenseKind.Invalid.ordinal() ? LicenseKind.values()[K.ordinal()] : LicenseKind.Invalid;
	}

	public static String getLicenseBrand(String licence) {
		String[] P = getLicenseParts(licence);
		return P == null ? "" : P[2];
	}

	public static boolean isBrandSuitable(String brand) {
		return BRAND.equals(brand);
	}

	// ### ACTIVATIONS #########################################################

	/**
	 * The activation in a decrypted activation code, a JSON object with license, hardwareKey,
	 * since and until; null when the text is not one.
	 */
	public static ParseActivationKey getActivation(String decrypted) {
		if (decrypted == null)
			return null;
		try {
			JSONObject O = new JSONObject(decrypted);
			ParseActivationKey AD = new ParseActivationKey();
			AD.license = O.getString("license");
			AD.hardwareKey = O.getString("hardwareKey");
			AD.since = O.getString("since");
			AD.until = O.getString("until");
			SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
			F.setLenient(false);
			F.parse(AD.since);
			F.parse(AD.until);
			if (AD.license.isEmpty() || AD.hardwareKey.isEmpty())
				return null;
			return AD;
		} catch (JSONException | ParseException e) {
			return null;
		}
	}
}
