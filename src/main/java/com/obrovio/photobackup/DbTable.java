/*
 * Wraps one writable SQLite database opened through DatabaseHelper; queries, inserts, updates and
 * deletes all go to the single named table, with update and delete keyed on the first column
 * definition.
 */
package com.obrovio.photobackup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * One SQLite table kept in a file of its own name. The first row of columnDefs is the id column
 * that update and delete match on.
 */
final class DbTable {

	/**
	 * Static, so all DbTable instances share it and each constructor replaces it with its own
	 * columns.
	 */
	static String[][] columnDefs;
	final String tableName;
	final SQLiteDatabase db;

	DbTable (Context context, String tableName, String[][] columns) {
		this.tableName = tableName;
		DbTable.columnDefs = columns;
		this.db = new DatabaseHelper(this, context, tableName + ".db").getWritableDatabase();
	}

	final int getRowCount() {
		return (int) DatabaseUtils.queryNumEntries(db, tableName);
	}

	final Cursor queryAll() {
		return db.query(tableName, null, null, null, null, null, null);
	}

	final Cursor query(String column, String value) {
		// The value is bound as an argument, but the column name is pasted into the clause, so it
		// must be a real column name.
		return db.query(tableName, null, column + " = ?", new String[] {value}, null, null, null);
	}

	final long insert(ContentValues values) {
		return db.insert(tableName, null, values);
	}

	final int update(ContentValues values, int id) {
		// Returns how many rows changed: 0 when no row has that id.
		return db.update(tableName, values, columnDefs[0][0] + " = ?", new String[] {Integer.toString(id)});
	}

	final int updateColumn(String column, int value, int id) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		return update(values, id);
	}

	final int deleteById(int id) {
		return db.delete(tableName, columnDefs[0][0] + " = ?", new String[] {Integer.toString(id)});
	}
}
