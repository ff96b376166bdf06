/*
 * Points the shared helper at dctz2.db, with the same version 1 and empty callbacks.
 */
package com.solmeria.plugin.Italian;

import android.content.Context;

// Opens dctz2.db: the dictionary by 3-letter prefix, unpacked from the asset itdct3s.jpg.
public class MySQLiteHelper2 extends MySQLiteHelper {

	public MySQLiteHelper2(Context context) {
		super(context, "dctz2.db");
	}
}
