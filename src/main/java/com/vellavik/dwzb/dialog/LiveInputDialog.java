/*
 * Shows a chat input sheet over the live room's portrait UI, with the soft keyboard, a pager of
 * emoji grids and two quick-message buttons. Because the dialog sits on top of the room, it moves
 * the fragment's view tagged "portui" up by setting its margins. It learns the keyboard height
 * from global layout passes and from keyboard state callbacks. When the emoji panel is open
 * instead of the keyboard, it shifts the UI by the panel's fixed 200dp height. show() hides the
 * fragment's bottom bar and opens the keyboard, and onStop() puts the margins and the bottom bar
 * back.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.adapter.EmojiPagerAdapter;
import com.vellavik.dwzb.adapter.FaceAdapter;
import com.vellavik.dwzb.util.EmojiManager;
import com.vellavik.dwzb.view.CircleIndicator;
import com.vellavik.dwzb.view.KeyboardAwareRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class LiveInputDialog extends Dialog implements View.OnClickListener {
	private EditText editInput;
	private TextView sendButton;
	private RelativeLayout inputParent;
	private LiveGroupActivity activity;
	private ImageView expressionButton;
	private ImageView quickMessage1;
	private ImageView quickMessage2;
	private LinearLayout emojiContainer;
	private ViewPager emojiPager;
	private CircleIndicator indicator;
	private List<List<String>> emojiGroups;
	private List<FaceAdapter> emojiAdapters;
	private ArrayList<View> pageViews;
	private int currentPage = 0;
	InputMethodManager inputMethodManager;
	private KeyboardAwareRelativeLayout rootView;

	/**
	 * Last keyboard height in pixels, measured in onGlobalLayout. It starts at 0 and is only
	 * overwritten while the keyboard is detected as showing, so it keeps the previous value after
	 * the keyboard hides.
	 */
	int keyboardHeight = 0;

	public LiveInputDialog(LiveGroupActivity activity) {
		super(activity, R.style.inputstyle);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input);
		initViews();
		initEmojiPager();
	}

	private void initViews() {
		rootView = (KeyboardAwareRelativeLayout) this
				.findViewById(R.id.rootview);

		rootView.setOnkbdStateListener(new KeyboardAwareRelativeLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// When the keyboard hides with no emoji panel open, the input is finished, so the
				// UI drops back and the dialog closes. When the panel is open, the UI stays raised
				// by the panel height so the panel is not covered.
				switch (state) {
					case KeyboardAwareRelativeLayout.KEYBOARD_STATE_HIDE:
						if (emojiContainer.getVisibility() == View.GONE) {
							shiftPortLayout(0);
							dismiss();
						} else {
							final float scale = activity.getResources()
									.getDisplayMetrics().density;
							// Converts 200dp to pixels, rounding to nearest; at density 3.0 this
							// gives (int)(600 + 0.5) = 600.
							int height = (int) (200 * scale + 0.5f);
							shiftPortLayout(height);
						}
						break;
					case KeyboardAwareRelativeLayout.KEYBOARD_STATE_SHOW:
						shiftPortLayout(keyboardHeight);
						break;
				}
			}
		});

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						rootView.getWindowVisibleDisplayFrame(r);
						int screenHeight = rootView.getRootView().getHeight();
						// The keyboard height is the root view height minus the visible frame. For
						// example, 1920 - 1100 = 820, which is more than 1920 / 3 = 640, so the
						// keyboard counts as shown and keyboardHeight becomes 820.
						int heightDiffernce = screenHeight - (r.bottom - r.top);
						// the keyboard counts as shown when it hides more than a third of the screen
						boolean isKeyboardShowing = heightDiffernce > screenHeight / 3;
						if (isKeyboardShowing) {
							keyboardHeight = heightDiffernce;
						}
						RelativeLayout portUi = (RelativeLayout) activity.currentFragment.rootLayout.findViewWithTag("portui");
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) portUi
								.getLayoutParams();

						if (isKeyboardShowing) {
							shiftPortLayout(heightDiffernce);
						} else {
							if (emojiContainer.getVisibility() == View.GONE) {
								shiftPortLayout(0);
							} else {
								final float scale = activity.getResources()
										.getDisplayMetrics().density;
								int height = (int) (200 * scale + 0.5f);
								shiftPortLayout(height);
							}
						}
						portUi.setLayoutParams(params);
					}
				});
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputParent = (RelativeLayout) this.findViewById(R.id.inputparent_bg);
		inputParent.setOnClickListener(this);
		sendButton = (TextView) this.findViewById(R.id.bt_send);
		sendButton.setOnClickListener(this);
		quickMessage1 = (ImageButton) findViewById(R.id.kou1);
		quickMessage1.setOnClickListener(this);
		quickMessage2 = (ImageButton) findViewById(R.id.kou2);
		quickMessage2.setOnClickListener(this);
		editInput = (EditText) this.findViewById(R.id.edit_input);
		editInput.requestFocus();
		editInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forces the keyboard on every touch and closes the emoji panel once the keyboard
				// request succeeds. Returning false lets the EditText still handle the touch, for
				// example to place the cursor.
				boolean showSoftInput = inputMethodManager.showSoftInput(v,
						InputMethodManager.SHOW_FORCED);
				if (showSoftInput) {
					emojiContainer.setVisibility(View.GONE);
				}
				return false;
			}
		});
		expressionButton = (ImageView) this.findViewById(R.id.bt_expression);
		expressionButton.setOnClickListener(this);
		emojiContainer = (LinearLayout) this.findViewById(R.id.ll_emojis);
		emojiPager = (ViewPager) this.findViewById(R.id.vPagerEmoji);
	}

	// moves the portrait UI of the live room up by the given distance
	private void shiftPortLayout(int distance) {
		RelativeLayout portUi = (RelativeLayout) activity.currentFragment.rootLayout.findViewWithTag("portui");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) portUi
				.getLayoutParams();
		// Both margins are reset to zero before the distance is applied, so repeated calls never
		// add up. A distance of 600 always ends as topMargin -600 and bottomMargin 600, and 0
		// restores the original position.
		params.topMargin = 0;
		params.bottomMargin = 0;
		params.topMargin -= distance;
		params.bottomMargin += distance;
		portUi.setLayoutParams(params);
	}

	@Override
	public void show() {
		super.show();
		// Each time the dialog opens, it starts in keyboard mode: the emoji panel is hidden and
		// the keyboard is forced up.
		emojiContainer.setVisibility(View.GONE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		inputMethodManager.showSoftInput(editInput,
				InputMethodManager.SHOW_IMPLICIT);
		// The room's bottom bar is hidden while typing; onStop makes it visible again.
		if (activity.currentFragment.bottomParent != null) {
			activity.currentFragment.bottomParent.setVisibility(View.GONE);
		}
	}

	private void initEmojiPager() {
		emojiGroups = EmojiManager.getInstance().emojiLists;
		emojiPager = (ViewPager) this.findViewById(R.id.vPagerEmoji);
		pageViews = new ArrayList<View>();
		emojiAdapters = new ArrayList<FaceAdapter>();
		// Builds one seven-column GridView page per emoji group, each with its own FaceAdapter.
		// The adapters are kept in emojiAdapters by page index so the click handler can look up
		// keys.
		for (int i = 0; i < emojiGroups.size(); i++) {
			GridView view = new GridView(activity.getBaseContext());

			FaceAdapter adapter = new FaceAdapter(activity, emojiGroups.get(i));
			view.setAdapter(adapter);
			emojiAdapters.add(adapter);

			view.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
										int position, long id) {

					// The key comes from the adapter of currentPage, which onPageSelected keeps in
					// step with the visible page, rather than from the clicked grid's own adapter.
					String key = (String) emojiAdapters.get(currentPage).getItem(position);
					if (key.equals("EMOJI_DELETE_NAME")) {
						if (!TextUtils.isEmpty(editInput.getText())) {
							int selectionStart = editInput
									.getSelectionStart();
							String text = editInput
									.getText().toString();
							// The delete key removes a whole bracketed emoji token when the
							// character before the cursor is "]". For "hi[smile]" with the cursor
							// at 9, the search finds "[" at 2 and delete(2, 9) leaves "hi".
							// Without a matching "[", or for any other character, one character is
							// removed. At cursor 0 nothing happens.
							if (selectionStart > 0) {
								String body = text.substring(selectionStart - 1, selectionStart);
								if ("]".equals(body)) {
									int index = text.lastIndexOf("[", selectionStart - 1);
									if (index >= 0) {
										(editInput.getText())
												.delete(index, selectionStart);
									} else {
										editInput
												.getText()
												.delete(selectionStart - 1,
														selectionStart);
									}
								} else {
									editInput
											.getText()
											.delete(selectionStart - 1,
													selectionStart);
								}
							}
						}
						return;
					}
					SpannableString ss = EmojiManager.getInstance().getEmojiSpannable(
							activity.getBaseContext(), key);
					// A key with no spannable from EmojiManager is ignored. Otherwise the emoji is
					// appended at the end of the text, not at the cursor.
					if (ss != null) {
						editInput.append(ss);
					}

				}
			});

			view.setBackgroundColor(0);

			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setNumColumns(7);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setPadding(5, 0, 5, 0);

			// The transparent selector and background stop a pressed or selected highlight from
			// being drawn behind the emoji cells.
			view.setSelector(new ColorDrawable(0));
			view.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		final EmojiPagerAdapter adapter = new EmojiPagerAdapter(pageViews);
		emojiPager.setAdapter(adapter);
		emojiPager.setCurrentItem(0);
		emojiPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Records the visible page for the emoji click handler.
				currentPage = position;
				emojiPager.setCurrentItem(position);
			}
		});
		indicator = (CircleIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(emojiPager);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The keyboard is hidden after the default back handling, using the token of editInput.
		inputMethodManager.hideSoftInputFromWindow(this.editInput.getWindowToken(), 0);
	}

	@Override
	protected void onStop() {
		// The live UI is shifted back before the dialog stops, so it does not stay raised after
		// the dialog closes.
		shiftPortLayout(0);
		super.onStop();
		if (activity.currentFragment.bottomParent != null) {
			activity.currentFragment.bottomParent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A tap on the backdrop hides the keyboard and always clears the text. The dialog is
			// dismissed here only if the emoji panel was open. Otherwise dismissal is left to the
			// keyboard-hide branch of the state listener.
			case R.id.inputparent_bg:
				inputMethodManager.hideSoftInputFromWindow(
						editInput.getWindowToken(), 0);
				if (emojiContainer.getVisibility() == View.VISIBLE) {
					emojiContainer.setVisibility(View.GONE);
					this.dismiss();
				}
				this.editInput.setText("");
				break;
			// The quick buttons send a fixed chat string, "1" or "2", straight away, whatever has
			// been typed, and then clear the field.
			case R.id.kou1:
				activity.currentFragment.sendChat("1");
				emojiContainer.setVisibility(View.GONE);
				this.editInput.setText("");
				break;
			case R.id.kou2:
				activity.currentFragment.sendChat("2");
				emojiContainer.setVisibility(View.GONE);
				this.editInput.setText("");
				break;
			case R.id.bt_expression:
				// Toggles between the emoji panel and the keyboard. Opening the panel hides the
				// keyboard first and raises the UI by the panel height. Closing it brings the
				// keyboard back, and the keyboard state callbacks then apply keyboardHeight.
				if (emojiContainer.getVisibility() == View.VISIBLE) {
					emojiContainer.setVisibility(View.GONE);
					inputMethodManager.toggleSoftInput(
							InputMethodManager.SHOW_FORCED, 0);
					inputMethodManager.showSoftInput(editInput,
							InputMethodManager.SHOW_IMPLICIT);
				} else {
					inputMethodManager.hideSoftInputFromWindow(
							editInput.getWindowToken(), 0);
					emojiContainer.setVisibility(View.VISIBLE);
					final float scale = activity.getResources()
							.getDisplayMetrics().density;
					int height = (int) (200 * scale + 0.5f);
					shiftPortLayout(height);
				}
				break;
			case R.id.bt_send:
				// Blank or whitespace-only input is not sent. Sent text is trimmed, and the dialog
				// stays open for further messages.
				if (editInput.getText().toString().trim().length() > 0) {
					activity.currentFragment.sendChat(this.editInput.getText().toString()
							.trim());
					this.editInput.setText("");
				}
				break;
		}
	}


}
