/*
 * Points the shared helper at usdb.db, so a newly created file starts with no tables at all.
 */
package com.solmeria.plugin.Italian;

import android.content.Context;

// Opens usdb.db: the user's words, in the tables usTB0..usTB26 that DctService.onBind creates.
public class MySQLiteHelperu extends MySQLiteHelper {

	public MySQLiteHelperu(Context context) {
		super(context, "usdb.db");
	}
}
