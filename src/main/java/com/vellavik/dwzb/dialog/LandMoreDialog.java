/*
 * Landscape settings overlay for a live room: one seek bar sets the system screen brightness,
 * another the music stream volume, a tap on the root layout dismisses, and bt_report dismisses and
 * then asks the activity for its confirm dialog. Views and listeners are made in onCreate, which
 * runs on the first call to show, so show can fill the bars afterwards. show hides the maskLayout
 * of the activity's currentFragment24 when it is visible, and onStop shows it again when it is
 * invisible.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.activity.LiveGroupActivity;

public class LandMoreDialog extends Dialog implements View.OnClickListener {

	public LiveGroupActivity activity;
	ImageButton reportButton;
	SeekBar brightnessSeekBar, volumeSeekBar;
	LinearLayout rootLayout;
	public AudioManager audioManager;
	/**
	 * The volume bar's max is set to maxVolume, so one bar step equals one music stream volume
	 * step; currentVolume holds the last level read from the system.
	 */
	private int maxVolume, currentVolume;;

	public LandMoreDialog(LiveGroupActivity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_land_more);
		initViews();
	}

	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.rootview);
		rootLayout.setOnClickListener(this);

		reportButton = (ImageButton) findViewById(R.id.bt_report);
		reportButton.setOnClickListener(this);

		brightnessSeekBar = (SeekBar) findViewById(R.id.lightseekbar);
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

		volumeSeekBar = (SeekBar) findViewById(R.id.soundseekbar);
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setMax(maxVolume);
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The level the system reports after the write goes back on the bar; flag 0 means
				// no system volume panel is shown.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				volumeSeekBar.setProgress(currentVolume);
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// These run after super.show so the views exist; a value that differs from the bar's
		// position triggers the listener, which writes the same value back.
		brightnessSeekBar.setProgress(getBrightness());
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setProgress(currentVolume);
		if (activity.currentFragment24.maskLayout.getVisibility() == View.VISIBLE) {
			activity.currentFragment24.maskLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Restores the mask only when it is still invisible, so a mask made gone elsewhere stays
		// gone.
		if (activity.currentFragment24.maskLayout.getVisibility() == View.INVISIBLE)
			activity.currentFragment24.maskLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rootview:
			this.dismiss();
			break;

		case R.id.bt_report:
			this.dismiss();
			activity.showConfirmDialog();
			break;

		}
	}

	// brightness
	private int getBrightness() {
		// Any read failure is swallowed and 255 is returned.
		int nowBrightnessValue = 255;
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
		}
		return nowBrightnessValue;
	}

	private void setBrightness(int brightness) {
		try {
			// The system setting is written first and read back, then divided by 255 for the
			// window: 64 gives about 0.251, while 0 falls outside the accepted (0, 1] range and
			// leaves the window unchanged.
			android.provider.Settings.System.putInt(activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
			WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
			float screenBrightness = (float) getBrightness() / 255;
			if (screenBrightness > 0 && screenBrightness <= 1.0F) {
				layoutParams.screenBrightness = screenBrightness;
			}
			this.getWindow().setAttributes(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
