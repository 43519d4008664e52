/*
 * Event-reporting hooks that take a category, an action and a label; the four-argument overload
 * passes a null value to the five-argument one.
 */
package com.dalnovio.lineapp11.util;

import android.content.Context;

public class GoogleAnalyticsHelper {

	
	public static final void handleEvent(Context context, String category, String action, String label) {
		handleEvent(context, category, action, label, null);
	}
	
	
	public static final void handleEvent(Context context, String category, String action, String label, Long value) {
	}
	
}
