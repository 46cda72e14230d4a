/*
 * Thin static wrappers over android.util.Log that forward each call only when LOG_ENABLE is true;
 * with the flag set to false, every call does nothing.
 */
package com.talnelin.optimatrans.receiver;

import android.util.Log;

public class Logger {

	private static final boolean LOG_ENABLE = false;	//日志开关变量

	public static void v(String tag, String msg){
		if(LOG_ENABLE)
            Log.v(tag, msg);
	}
	public static void d(String tag, String msg){
		if(LOG_ENABLE)
			Log.d(tag, msg);
	}
	public static void i(String tag, String msg){
		if(LOG_ENABLE)
			Log.i(tag, msg);
	}
	public static void w(String tag, String msg){
		if(LOG_ENABLE)
			Log.w(tag, msg);
	}
	public static void e(String tag, String msg){
		if(LOG_ENABLE)
			Log.e(tag, msg);
	}
}
