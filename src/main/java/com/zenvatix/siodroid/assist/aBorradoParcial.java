package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.zenvatix.siobase.data.database.gsGenericDataConnections;

import java.util.ArrayList;

/**
 * Partial deletion of the program's data.
 */
public class aBorradoParcial {

	/** Kind of deletion of cCallDelete: every sale (the td_ tables of "main" and "training"). */
	public static final int BORRAR_VENTAS = 3;

	public interface OnTaskCompleted {
		void TaskCompleted(Boolean resultado);
	}

	/** Runs a deletion (execute(kind)) in the background; tells on the UI thread whether it was done. */
	public static class cCallDelete extends AsyncTask<Integer, Void, Boolean> {

		public Context theContext;
		private OnTaskCompleted Listener;

		public void setOnTaskCompleted(OnTaskCompleted listener) {
			Listener = listener;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			if (params[0] != BORRAR_VENTAS)
				return false;
			try {
				for (String BD : new String[]{"main", "training"}) {
					SQLiteDatabase DB = gsGenericDataConnections.DataConnectionFindByName(BD).GetDatabase();
					ArrayList<String> TABLAS = new ArrayList<String>();
					Cursor C = DB.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'td\\_%' ESCAPE '\\'", null);
					try {
						while (C.moveToNext())
							TABLAS.add(C.getString(0));
					} finally {
						C.close();
					}
					DB.beginTransaction();
					try {
						for (String T : TABLAS)
							DB.delete(T, null, null);
						DB.setTransactionSuccessful();
					} finally {
						DB.endTransaction();
					}
				}
				return true;
			} catch (RuntimeException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean resultado) {
			if (Listener != null)
				Listener.TaskCompleted(resultado);
		}
	}
}
