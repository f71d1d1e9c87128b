/*
 * Shows the dialog_loading layout in a dialog whose window has a translucent background and no
 * title bar.
 */
package com.vellavik.dwzb.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.dawang.live.tank.R;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here, when the dialog is first shown, rather than in the constructor.
		setContentView(R.layout.dialog_loading);
	}
}
