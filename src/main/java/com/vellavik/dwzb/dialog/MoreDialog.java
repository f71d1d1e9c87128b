/*
 * Portrait panel for a live room with three play-quality buttons, a gift-effect toggle, report and
 * online-list buttons, and a brightness seek bar. While it is shown, the current fragment's chat
 * and bottom bars are gone, and onStop makes them visible again. show also reads the effect state
 * and system brightness into the controls and, if the system brightness mode is automatic,
 * switches it to manual; onStop leaves the mode as it is. Quality picks go through
 * selectDefinition, which marks one button and tells the fragment to switch.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.umeng.analytics.MobclickAgent;

public class MoreDialog extends Dialog implements View.OnClickListener {

	public LiveGroupActivity activity;
	Button lowDefinitionButton, mediumDefinitionButton, highDefinitionButton;
	ImageButton reportButton,guestButton,effectButton;
	SeekBar brightnessSeekBar;
	TextView effectText;
	RelativeLayout rootLayout;

	public MoreDialog(LiveGroupActivity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_more);
		initViews();
	}

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.rootview);
		rootLayout.setOnClickListener(this);
		lowDefinitionButton = (Button) findViewById(R.id.definition_h);
		lowDefinitionButton.setOnClickListener(this);

		mediumDefinitionButton = (Button) findViewById(R.id.definition_hh);
		mediumDefinitionButton.setOnClickListener(this);
		// Medium is marked at creation whatever the fragment is playing; only selectDefinition
		// changes the marks afterwards.
		mediumDefinitionButton.setSelected(true);

		highDefinitionButton = (Button) findViewById(R.id.definition_hhh);
		highDefinitionButton.setOnClickListener(this);
		effectButton = (ImageButton)findViewById(R.id.bt_closeeffect);
		effectButton.setOnClickListener(this);
		effectText =(TextView)findViewById(R.id.effectext);
		reportButton = (ImageButton) findViewById(R.id.bt_report);
		reportButton.setOnClickListener(this);

		guestButton = (ImageButton) findViewById(R.id.bt_guest);
		guestButton.setOnClickListener(this);
		
		
		brightnessSeekBar = (SeekBar) findViewById(R.id.seekbar);
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setBrightness(progress);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Restores the two bars that show hid.
		activity.currentFragment.bottomParent.setVisibility(View.VISIBLE);
		activity.currentFragment.chatParent.setVisibility(View.VISIBLE);
	}

	@Override
	public void show() {
		super.show();
		// Effects count as on when the activity's GL surface is visible; a selected button means
		// effects are off.
		if (LiveGroupActivity.current.mGLSurfaceView.getVisibility()==View.VISIBLE) {
			effectButton.setSelected(false);
			effectText.setText("关闭特效");
		}else{
			effectButton.setSelected(true);
			effectText.setText("开启特效");
		}

		 // Setting progress here may fire the listener, which writes the read value back through
		 // setBrightness.
		 brightnessSeekBar.setProgress(getBrightness());
		 activity.currentFragment.chatParent.setVisibility(View.GONE);
		activity.currentFragment.bottomParent.setVisibility(View.GONE);
		try {
			// A missing mode setting is only logged, leaving the mode unchanged.
			if (android.provider.Settings.System.getInt(activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				android.provider.Settings.System.putInt(activity.getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rootview:
			this.dismiss();
			break;
		case R.id.definition_h:
			selectDefinition("h");
			break;

		case R.id.definition_hh:
			selectDefinition("hh");
			break;

		case R.id.definition_hhh:
			selectDefinition("hhh");
			break;
		case R.id.bt_report:
			this.dismiss();
			// Report and online list each log their own analytics event before opening their
			// dialog.
			MobclickAgent.onEvent(this.getContext(), "Live_Room_Report_Click");
			activity.showRoomSettingsDialog();
			break;
		case R.id.bt_guest:
			MobclickAgent.onEvent(this.getContext(), "Live_Room_Online_Click");
			// Passes the room id and the play record id from the fragment's enter-room data, both
			// as strings.
			activity.showOnlineListDialog(activity.currentFragment.anchorRoom.getId() + "", activity.currentFragment.enterRoom.getPlay_record_id()+"");
			this.dismiss();
			break;
		case R.id.bt_closeeffect:
			// Toggles the GL surface and the fragment's gift effect layer together, and flips the
			// button and its label to match.
			if(LiveGroupActivity.current.mGLSurfaceView.getVisibility()==View.VISIBLE){
				LiveGroupActivity.current.mGLSurfaceView.setVisibility(View.GONE);
				activity.currentFragment.giftEffectParent.setVisibility(View.GONE);
				effectButton.setSelected(true);
				effectText.setText("开启特效");
			}else{
				activity.currentFragment.giftEffectParent.setVisibility(View.VISIBLE);
				LiveGroupActivity.current.mGLSurfaceView.setVisibility(View.VISIBLE);
				effectButton.setSelected(false);
				effectText.setText("关闭特效");
			}
			break;

		case R.id.bt_switch:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.dismiss();
			
			break;
		}
	}

	public void selectDefinition(String key) {
		// All three marks are cleared first, so a key other than the three known ones leaves none
		// marked but is still passed to switchQuality.
		lowDefinitionButton.setSelected(false);
		mediumDefinitionButton.setSelected(false);
		highDefinitionButton.setSelected(false);

		if ("h".equals(key)) {
			lowDefinitionButton.setSelected(true);
		} else if ("hh".equals(key)) {
			mediumDefinitionButton.setSelected(true);
		} else if ("hhh".equals(key)) {
			highDefinitionButton.setSelected(true);
		}
		activity.currentFragment.switchQuality(key);
	}

	// brightness
	private int getBrightness() {
		// Falls back to 255 when the setting can't be read.
		int nowBrightnessValue = 255;
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
		}
		return nowBrightnessValue;
	}

	private void setBrightness(int brightness) {

		Window mywindow = this.getWindow();
		WindowManager.LayoutParams layoutParams = mywindow.getAttributes();
		// Progress is scaled from 0–255 to 0–1 with no range check, e.g. 102 gives 0.4 and 0 gives
		// 0.0; the window is set before the system setting is written.
		layoutParams.screenBrightness = (brightness) / 255f;
		mywindow.setAttributes(layoutParams);
		android.provider.Settings.System.putInt(activity.getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);

	}
}
