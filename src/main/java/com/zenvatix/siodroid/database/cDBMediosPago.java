package com.zenvatix.siodroid.database;

import android.database.Cursor;

import com.zenvatix.siobase.data.database.gsGenericDataConnections;

/**
 * Payment media (tm_MediosPago).
 */
public class cDBMediosPago {

	/**
	 * Type of the medium: C cash, T card, V voucher, P tip; null when unknown.
	 */
	public static String getTipoMedio(String codigoMedio) {
		Cursor C = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery(
				"SELECT Tipo FROM tm_MediosPago WHERE Codigo = ?", new String[]{String.valueOf(codigoMedio)});
		try {
			return C.moveToFirst() ? C.getString(0) : null;
		} finally {
			C.close();
		}
	}
}
