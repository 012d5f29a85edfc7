/*
 * Static logging entry points, one set per level (i, d, w, e). Each one- and two-argument overload
 * forwards to the three-argument form of the same level, using TAG as the title when none is given
 * and null as the exception.
 */
package com.fenrofen.utils;

public class Log {

	public static final String TAG = "DEBUG";

	public static void i(String msg) {
		Log.i(Log.TAG, msg);
	}
	
	public static void i(String title, String msg) {
		Log.i(title, msg, null);
	}

	public static void i(String title, String msg, Exception e) {
	}
	
	public static void d(String msg) {
		Log.d(Log.TAG, msg);
	}

	public static void d(String title, String msg) {
		Log.d(title, msg, null);
	}
	
	public static void d(String title, String msg, Exception e) {
	}
	
	public static void w(String msg) {
		Log.w(Log.TAG, msg);
	}
	
	public static void w(String title, String msg) {
		Log.w(title, msg, null);
	}
	
	public static void w(String title, String msg, Exception e) {
	}
	
	public static void e(String msg) {
		Log.e(Log.TAG, msg);
	}
	
	public static void e(String title, String msg) {
		Log.e(title, msg, null);
	}
	
	public static void e(String title, String msg, Exception e) {
	}
	
}
