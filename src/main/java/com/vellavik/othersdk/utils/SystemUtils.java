/*
 * Returns the display width and height in pixels, as given by the display metrics of the context's
 * resources.
 */
package com.vellavik.othersdk.utils;

import android.content.Context;

public class SystemUtils {

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
