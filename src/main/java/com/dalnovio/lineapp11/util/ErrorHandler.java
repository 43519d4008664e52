/*
 * Writes errors to the debug log under the tag plus a bracketed level, so "Main" with 2 gives
 * "Main[2]"; a Throwable logs its toString().
 */
package com.dalnovio.lineapp11.util;

import android.util.Log;

public class ErrorHandler {

		
		public static void handleError(String tag, int level, Throwable e) {
			handleError(tag, level, e.toString());
		}

		
		public static void handleError(String tag, int level, String errorMessage) {
			Log.d(tag+"["+level+"]", errorMessage);
		}
}
