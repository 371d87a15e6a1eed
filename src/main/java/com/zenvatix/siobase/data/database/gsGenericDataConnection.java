package com.zenvatix.siobase.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

// One registered SQLite database: DatabaseFile under the app's databases folder, opened on
// first use; a new file gets the tables of Schema.
public class gsGenericDataConnection {

	public String DatabaseName;
	public String DatabaseFile;

	private Context theContext;
	private String[] Schema;
	private SQLiteDatabase Database;

	public gsGenericDataConnection(Context context, String databaseName, String databaseFile, String[] schema) {
		theContext = context;
		DatabaseName = databaseName;
		DatabaseFile = databaseFile;
		Schema = schema;
	}

	public synchronized SQLiteDatabase GetDatabase() {
		if (Database == null || !Database.isOpen()) {
			File FILE = theContext.getDatabasePath(DatabaseFile);
			FILE.getParentFile().mkdirs();
			Database = SQLiteDatabase.openOrCreateDatabase(FILE, null);
			if (Database.getVersion() == 0) {
				Database.beginTransaction();
				try {
					for (String SQL : Schema)
						Database.execSQL(SQL);
					Database.setVersion(1);
					Database.setTransactionSuccessful();
				} finally {
					Database.endTransaction();
				}
			}
		}
		return Database;
	}

	// Closes the database (before its file is replaced or deleted); the next use opens it again.
	public synchronized void CloseDataConnection() {
		if (Database != null)
			Database.close();
		Database = null;
	}
}
