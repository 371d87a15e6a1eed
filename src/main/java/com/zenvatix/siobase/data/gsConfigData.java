package com.zenvatix.siobase.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvatix.siobase.data.database.gsGenericDataConnections;

// Settings by section and key, kept in table t0_Config of the "global" database.
public class gsConfigData {

	// The stored value, or null when the key was never set.
	public static String GetConfig(String section, String key) {
		Cursor C = gsGenericDataConnections.DataConnectionFindByName("global").GetDatabase().rawQuery("SELECT Valor FROM t0_Config WHERE Seccion = ? AND Clave = ?", new String[]{section, key});
		try {
			return C.moveToFirst() ? C.getString(0) : null;
		} finally {
			C.close();
		}
	}

	public static void SetConfig(String section, String key, String value) {
		ContentValues CV = new ContentValues();
		CV.put("Seccion", section);
		CV.put("Clave", key);
		CV.put("Valor", value);
		gsGenericDataConnections.DataConnectionFindByName("global").GetDatabase().insertWithOnConflict("t0_Config", null, CV, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
