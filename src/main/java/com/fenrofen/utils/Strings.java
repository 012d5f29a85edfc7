/*
 * Compares groups of strings: finds the longest, the shortest, and the first empty one. Every
 * public method first rejects a null or empty argument list through checkArgs.
 */
package com.fenrofen.utils;

import android.text.TextUtils;

public class Strings {
	
	/**
	 * Sentinels that emptyString returns instead of an index; both are negative, so they cannot
	 * clash with a real position.
	 */
	public static final int ALL_EMPTY = -1;
	public static final int ALL_FILLED = -2;

	public static String longString(String... strs) {
		Strings.checkArgs(strs);
		String longString = null;
		for (String str : strs) {
			// Nulls are skipped and a tie keeps the earlier string; if all are null the result is
			// null.
			if (str != null && (longString == null || str.length() > longString.length())) {
				longString = str;
			}
		}
		return longString;
	}
	
	public static String shortString(String... strs) {
		Strings.checkArgs(strs);
		String shortString = strs[0];
		for (String str : strs) {
			// Any null makes the result null; otherwise a tie keeps the earlier string.
			if (str == null) {
				shortString = null;
				break;
			}
			if (str.length() < shortString.length()) {
				shortString = str;
			}
		}
		return shortString;
	}
	
	public static int emptyString(String... strs) {
		Strings.checkArgs(strs);
		boolean allFilled = true;
		boolean allEmpty = true;
		int firstEmpty = -1;
		// TextUtils.isEmpty counts null as empty. {"a", "", "b"} gives 1, {"", null} gives
		// ALL_EMPTY, and {"a"} gives ALL_FILLED.
		for (int i = 0; i < strs.length; i++) {
			if (TextUtils.isEmpty(strs[i])) {
				allFilled = false;
				if (firstEmpty == -1) {
					firstEmpty = i;
				}
			}
			else {
				allEmpty = false;
			}
		}
		if (allFilled) {
			firstEmpty = Strings.ALL_FILLED;
		}
		else if (allEmpty) {
			firstEmpty = Strings.ALL_EMPTY;
		}
		return firstEmpty;
	}
	
	/*
	 * 
	 * Private methods 
	 * 
	 */
	
	private static void checkArgs(String... args) {
		if (args == null || args.length == 0) {
			throw new IllegalArgumentException("At least one string must be provided");
		}
	}
}
