/*
 * Wraps an Android cursor so that rows are read by column name; each getter resolves the name with
 * getColumnIndexOrThrow, which throws for an unknown column.
 */
package com.zenvatix.siobase.data.database;

import android.database.Cursor;

// Column-by-name access over the cursor of a data source.
public class gsGenericDataCursor {

	private Cursor theCursor;

	public gsGenericDataCursor(Cursor cursor) {
		theCursor = cursor;
	}

	public Cursor getCursor() {
		return theCursor;
	}

	public int getCount() {
		return theCursor.getCount();
	}

	public boolean moveToFirst() {
		return theCursor.moveToFirst();
	}

	public boolean moveToNext() {
		return theCursor.moveToNext();
	}

	public boolean moveToLast() {
		return theCursor.moveToLast();
	}

	public boolean moveToPrevious() {
		return theCursor.moveToPrevious();
	}

	/**
	 * Reads the row the cursor stands on, so call a move method first, since a new cursor is
	 * before its first row.
	 */
	public String getString(String column) {
		return theCursor.getString(theCursor.getColumnIndexOrThrow(column));
	}

	public int getInt(String column) {
		return theCursor.getInt(theCursor.getColumnIndexOrThrow(column));
	}

	public double getDouble(String column) {
		return theCursor.getDouble(theCursor.getColumnIndexOrThrow(column));
	}
}
