package com.vellavik.othersdk.utils;

import android.content.Context;

// Finds the SDK's resources by name, so the SDK code does not depend on the app's R.
public class KZSDKResourceReader {

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
