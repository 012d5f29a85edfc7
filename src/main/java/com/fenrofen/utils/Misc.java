/*
 * Android helpers that copy cursor rows into Bundles and send text through a share chooser.
 * getBundleFromCursor stores every column as a string plus the row's position. The positional and
 * array forms move the cursor and then put it back.
 */
package com.fenrofen.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.fenrofen.utils.db.Table;

public class Misc {

	public static Bundle getBundleFromCursor(Cursor cur, int pos) {
		// Restoring the saved position leaves a caller's iteration undisturbed; an unreachable pos
		// gives null instead of a Bundle.
		int lastPos = cur.getPosition();
		Bundle bundle = cur.moveToPosition(pos) ? 
				getBundleFromCursor(cur) : null;
		cur.moveToPosition(lastPos);
		return bundle;
	}
	
	public static Bundle getBundleFromCursor(Cursor cur) {
    	Bundle data = new Bundle();
    	for (String column : cur.getColumnNames()) {
    		data.putString(column, Table.getStringWithNull(cur, column));
    	}
    	// Written after the columns, so a column named position is overwritten by the cursor
    	// position.
    	data.putString("position", String.valueOf(cur.getPosition()));
    	return data;
	}
	
	/**
	 * Each row is read through the positional form, so the cursor ends where it started.
	 */
	public static Bundle[] getBundleArrayFromCursor(Cursor cur) {
		int len = cur.getCount();
		Bundle[] ret = new Bundle[len];
		for (int n = 0; n < len; n++) {
			ret[n] = getBundleFromCursor(cur, n);
		}
    	return ret;
	}
	
	public static void shareData(Context context, String message, String subject) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(share, null));
	}
	
	public static String exportDB(Context context, String dbName, String output) {
		return null;
	}
}
