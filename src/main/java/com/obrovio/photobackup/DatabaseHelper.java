/*
 * Creates the table for a DbTable the first time the database file is opened, building CREATE
 * TABLE from the static DbTable.columnDefs and the instance's table name; the schema version is
 * fixed at 1 and onUpgrade does nothing.
 */
package com.obrovio.photobackup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {
	final DbTable table;
	public DatabaseHelper (DbTable table, Context context, String sqliteFile) {
		super(context, sqliteFile, null, 1);
		this.table = table;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		String sqlCmd = "CREATE TABLE " + table.tableName + " (";
		
		for (String[] colDef:DbTable.columnDefs)
			sqlCmd = sqlCmd + colDef[0] + " " + colDef[1] + " " + colDef[2] + ",";
		// The loop leaves a trailing comma, and two characters are cut; for a last definition with
		// an empty third entry, "folderend INTEGER ," becomes "folderend INTEGER".
		sqlCmd = sqlCmd.substring(0, sqlCmd.length()-2) + ")";
					
		db.execSQL(sqlCmd);
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
