/*
 * logToConsole writes debug-level log lines under the caller's tag, and logToScreen shows a short
 * toast through the given Context.
 */
package com.dalnovio.lineapp11.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Logger {
	public static void logToConsole(String tag, String message) {
		Log.d(tag, message);
	}

	public static void logToScreen(String message, Context c) {
		Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
	}
}
