/*
 * Base for screen controllers that wrap an inflated layout View and size its parts against a
 * 640×960 design. The constructor computes a height ratio and a width ratio, then calls
 * initListener followed by adjustViewsLayout. Subclasses override both: they find their child
 * views in the first hook and size them in the second. Both hooks run inside the base constructor,
 * before any subclass field initializers, so a value assigned to such a field would overwrite what
 * the hooks set.
 */
package com.vellavik.othersdk.views;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.vellavik.othersdk.utils.SystemUtils;

public class KZMobBaseView {
	/**
	 * Sizes in design units for the 640×960 base; subclasses multiply them by the display ratio.
	 */
	protected static final float VIEW_BUTTON_WIDTH = 560;
	protected static final float VIEW_BUTTON_HEIGHT = 80;
	public static final float VIEW_EDIT_ICON_HEIGHT = 60;
	public static final float VIEW_EDIT_ICON_WIDTH = 62;
	public static final float VIEW_TOUCH_ICON_HEIGHT = 60;
	public static final float VIEW_TOUCH_ICON_WIDTH = 60;

	protected static final float VIEW_CAPTION_HEIGHT = 80;
	protected static final float VIEW_CAPTOIN_ICON_WIDTH = 35;
	public static final float VIEW_FONTSIZE = 9;
	public static final float VIEW_FONTSIZE2 = 9;

	public static final float VIEW_TOUCH_WIDTH = 110;
	public static final float VIEW_ITEM_WIDTH = 80;

	public static float IMAGE_BASE_HEIGHT = 960;
	public static float IMAGE_BASE_WIDTH = 640;
	public static float WEBVIEW_CAPTION_HEIGHT = 80;
	public static float WEBVIEW_CAPTOIN_ICON_WIDTH = 45;

	public static final float VIEW_COMBOX_HEIGHT = 20;
	public static final float VIEW_COMBOX_WIDTH = 35;

	protected static final float VIEW_INPUT_EDIT_HEIGHT = 89;

	protected Context mContext;
	protected View mView;
	/**
	 * Both start at 0 and keep that value unless a subclass sets them in adjustViewsLayout.
	 */
	protected int mViewWidth;
	protected int mViewHeight;

	public KZMobBaseView(Context context, View view) {
		mContext = context;
		mView = view;

		mViewHeight = mViewWidth = 0;

		float f = getDisplayRate(mContext);
		float fw = getDisplayRateWidth(mContext);
		Log.d("KZMobBaseView", "display float:" + f);
		initListener();
		adjustViewsLayout(f, fw);
	}

	/**
	 * SystemUtils display width divided by 640; a width of 1080 gives 1.6875.
	 */
	public static float getDisplayRateWidth(Context context) {
		return SystemUtils.getDisplayWidth(context) / IMAGE_BASE_WIDTH;
	}

	/**
	 * SystemUtils display height divided by 960; a height of 1920 gives 2.0. Subclasses use this
	 * ratio for most sizes.
	 */
	public static float getDisplayRate(Context context) {
		return SystemUtils.getDisplayHeight(context) / IMAGE_BASE_HEIGHT;
	}

	protected void initListener() {
	}

	protected void adjustViewsLayout(float mf, float fw) {
	}

	public int getDisplayWidth() {
		return mViewWidth;
	}

	public int getDisplayHeight() {
		return mViewHeight;
	}
}
