/*
 * Opens one SQLite file by name at version 1 with the default cursor factory, and creates and
 * upgrades nothing, so all of the file's content must already be there or be added by other code.
 */
package com.solmeria.plugin.Italian;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Opens dctz.db: the dictionary by first letter, unpacked from the asset itdct1s.jpg.
// The helpers of the other databases differ from it in their file alone.
public class MySQLiteHelper extends SQLiteOpenHelper {

	public MySQLiteHelper(Context context) {
		this(context, "dctz.db");
	}

	/**
	 * Subclasses use this constructor to choose the file and share everything else.
	 */
	MySQLiteHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	// The dictionaries come whole from the assets, and onBind creates the user's tables itself.
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * With version 1 requested, a file at version 0 goes to onCreate, so this method is never
	 * reached.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
