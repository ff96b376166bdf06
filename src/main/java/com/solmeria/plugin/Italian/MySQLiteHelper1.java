/*
 * Points the shared helper at dctz1.db, with the same version 1 and empty callbacks.
 */
package com.solmeria.plugin.Italian;

import android.content.Context;

// Opens dctz1.db: the dictionary by 2-letter prefix, unpacked from the asset itdct2s.jpg.
public class MySQLiteHelper1 extends MySQLiteHelper {

	public MySQLiteHelper1(Context context) {
		super(context, "dctz1.db");
	}
}
