/*
 * Points the shared helper at dctz3.db, with the same version 1 and empty callbacks.
 */
package com.solmeria.plugin.Italian;

import android.content.Context;

// Opens dctz3.db: the dictionary by 4- and 5-letter prefix, unpacked from the asset itdct4s.jpg.
public class MySQLiteHelper3 extends MySQLiteHelper {

	public MySQLiteHelper3(Context context) {
		super(context, "dctz3.db");
	}
}
