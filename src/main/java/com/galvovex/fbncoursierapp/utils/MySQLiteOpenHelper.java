/*
 * Creates the key-value companytable the first time the named database is opened at schema version
 * 1; onUpgrade does nothing, so a higher version would leave the table as it is.
 */
package com.galvovex.fbncoursierapp.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local cache of the express companies: table companytable(myKey, myValue).
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public MySQLiteOpenHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE companytable(myKey TEXT, myValue TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
