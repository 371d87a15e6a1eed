package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

/**
 * One stored row of a ticket table: the record's values under their column names, as syTickets
 * writes and reads them.
 */
public class sdRegistro {

	public ContentValues VALORES = new ContentValues();

	protected String S(String columna) {
		return VALORES.getAsString(columna);
	}

	protected Integer I(String columna) {
		return VALORES.getAsInteger(columna);
	}

	protected Float F(String columna) {
		return VALORES.getAsFloat(columna);
	}

	// 0 for an unset amount
	protected float F0(String columna) {
		Float V = F(columna);
		return V == null ? 0 : V;
	}
}
