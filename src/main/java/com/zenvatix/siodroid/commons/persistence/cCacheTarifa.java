/*
 * Reads tm_Tarifas on the "main" connection to tell whether a tariff's prices already include
 * taxes.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;

/**
 * Tariffs of the catalogue (tm_Tarifas): whether a tariff's prices include taxes.
 */
public class cCacheTarifa {

	public static boolean GetTarifaIVAINCLUIDO(String tarifa) {
		Cursor C = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery(
				"SELECT IVAIncluido FROM tm_Tarifas WHERE Codigo = ?", new String[]{String.valueOf(tarifa)});
		try {
			// A tariff missing from tm_Tarifas gives false; otherwise only an IVAIncluido of "S"
			// gives true.
			return C.moveToFirst() && pBasics.isEquals(C.getString(0), "S");
		} finally {
			C.close();
		}
	}
}
