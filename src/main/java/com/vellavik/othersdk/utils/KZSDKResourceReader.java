/*
 * Looks up layout and view ids by resource name in the host app's package. getIdentifier returns 0
 * when no resource of that name and type exists.
 */
package com.vellavik.othersdk.utils;

import android.content.Context;

// 按名称查找资源，SDK 代码不依赖应用的 R
public class KZSDKResourceReader {

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
