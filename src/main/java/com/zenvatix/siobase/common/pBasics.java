/*
 * Static helpers used across the app: null-tolerant comparisons, screen and device checks,
 * conversions between Date and fixed text patterns, baud rates, rounding, and quote escaping for
 * SQL text. The screen checks that take no Context read psCommon.context, which must be set first.
 */
package com.zenvatix.siobase.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class pBasics {

	public static boolean isEquals(Object a, Object b) {
		if (a == null)
			return b == null;
		return a.equals(b);
	}

	public static boolean isEqualsIgnoreCase(String a, String b) {
		if (a == null)
			return b == null;
		return a.equalsIgnoreCase(b);
	}

	/**
	 * True only when s is non-null and its toString() is non-empty: null and "" give false, while
	 * the number 0 gives true.
	 */
	public static boolean isNotNullAndEmpty(Object s) {
		return s != null && !s.toString().isEmpty();
	}

	// region pantalla

	/**
	 * Large-screen (tablet) layout.
	 */
	public static boolean IsFullSize() {
		// The mask keeps only the size bits of screenLayout, so both LARGE and XLARGE screens
		// pass.
		int SIZE = psCommon.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return SIZE >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static double getScreenInches(Context c) {
		DisplayMetrics DM = c.getResources().getDisplayMetrics();
		// Pixels divided by dots per inch give each side in inches, and hypot gives the diagonal:
		// 1280 by 800 pixels at 160 dpi is 8 by 5 inches, about 9.43.
		return Math.hypot(DM.widthPixels / DM.xdpi, DM.heightPixels / DM.ydpi);
	}

	public static boolean isPlus6Inch() {
		return getScreenInches(psCommon.context) >= 6.0;
	}

	public static boolean isPlus8Inch() {
		return getScreenInches(psCommon.context) >= 8.0;
	}

	public static int getScreenHeight(Activity a) {
		return a.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isPlus30() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isCHDROID() {
		return "CHDROID".equalsIgnoreCase(Build.BRAND);
	}

	public static boolean isYarvik() {
		return "YARVIK".equalsIgnoreCase(Build.MANUFACTURER);
	}

	// endregion

	// region fechas

	/**
	 * Date as the text of a date field: it sorts as text in date order.
	 */
	public static String getFieldFromDate(Date d) {
		// Fourteen zero-padded digits from year down to second, so for four-digit years the text
		// order matches the time order.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(d);
	}

	public static Date getDateFromField(String field) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(field);
		} catch (ParseException e) {
			// Text that does not match the pattern becomes an IllegalArgumentException whose
			// message is the text itself.
			throw new IllegalArgumentException(field, e);
		}
	}

	public static String getStringFromDate(Date d) {
		return new SimpleDateFormat("dd/MM/yyyy").format(d);
	}

	public static String getStringFromTime(Date d) {
		return new SimpleDateFormat("HH:mm:ss").format(d);
	}

	// endregion

	/** Baud rate of a port speed. */
	public static int BaudFromEnum(pEnum.SpeedEnum speed) {
		// Drops the leading letter of the constant's name: S115200 gives 115200.
		return Integer.parseInt(speed.name().substring(1));
	}

	/** value rounded to 1/decn (decn 100: to cents). */
	public static float round(float value, double decn) {
		// Scales, rounds to the nearest whole number and scales back: 3.14159 with decn 100
		// becomes 314, then 3.14.
		return (float) (Math.round(value * decn) / decn);
	}

	public static double roundd(double value, double decn) {
		return Math.round(value * decn) / decn;
	}

	/** The value for a '...' SQL literal: its quotes doubled. */
	public static String Normalize(String s) {
		// it's becomes it''s; null is returned as null.
		return s == null ? null : s.replace("'", "''");
	}
}
