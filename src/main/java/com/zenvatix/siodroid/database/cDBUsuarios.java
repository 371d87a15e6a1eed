/*
 * Reads user rows from the main database by code, and getNombreUsuario builds on getUsuario.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zenvatix.siobase.data.database.gsGenericDataConnections;

/**
 * Users (tm_Usuarios).
 */
public class cDBUsuarios {

	/**
	 * The user's row (Codigo, Nombre, Foto, Training); empty when the user is unknown.
	 */
	public static ContentValues getUsuario(String codigoUsuario) {
		ContentValues CV = new ContentValues();
		Cursor C = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery(
				"SELECT * FROM tm_Usuarios WHERE Codigo = ?", new String[]{String.valueOf(codigoUsuario)});
		// Only the first matching row is copied, with one key for each column. getNombreUsuario
		// then reads the Nombre key, which getAsString returns as null when no row was found.
		if (C.moveToFirst())
			DatabaseUtils.cursorRowToContentValues(C, CV);
		C.close();
		return CV;
	}

	public static String getNombreUsuario(String codigoUsuario) {
		return getUsuario(codigoUsuario).getAsString("Nombre");
	}
}
