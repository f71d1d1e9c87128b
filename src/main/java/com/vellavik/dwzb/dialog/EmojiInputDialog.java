/*
 * Provides a chat input dialog for the live room that switches between the soft keyboard and a
 * paged emoji grid, and sends typed text or fixed quick messages through the activity's current
 * fragment. onCreate wires the views first and then builds one seven-column grid page per emoji
 * group from EmojiManager. A page-change listener keeps currentPage up to date so that grid clicks
 * read the matching adapter. Keyboard visibility is inferred from a global layout listener and a
 * keyboard-state listener, and hiding the keyboard while the emoji panel is gone dismisses the
 * dialog. showWithMode picks the starting state, and onStop shows the fragment's bottom view again
 * after mode 1 hid it.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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

public class EmojiInputDialog  extends Dialog implements View.OnClickListener{
	private LiveGroupActivity activity;
	private TextView sendButton;
	private EditText editInput;
	private LinearLayout emojiPanel;
	private ViewPager emojiPager;
	InputMethodManager inputMethodManager;
	private  KeyboardAwareRelativeLayout rootLayout;
	private ArrayList<View> emojiPages ;
	private List<List<String>> emojiGroups;
	private List<FaceAdapter>  emojiAdapters;
	private ImageView expressionButton;
	private ImageView kou1Button;
	private ImageView kou2Button;
	private CircleIndicator pageIndicator;
	/**
	 * Index of the visible emoji page, updated in onPageSelected. Grid clicks use it to pick the
	 * adapter, so it must match emojiPager's current page.
	 */
	private int currentPage = 0;
	/**
	 * Last measured keyboard height in pixels. It is written only when the layout listener sees
	 * the keyboard open, and stays 0 until then.
	 */
	int keyboardHeight =  0;
	
	private RelativeLayout inputParentBg;
	
	/**
	 * Mode passed to showWithMode: 0 opens the emoji panel and 1 opens the keyboard.
	 */
	int mode;
	
	public EmojiInputDialog(LiveGroupActivity activity) {
		super(activity,R.style.inputstyle);
		this.activity = activity;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input2_4);

		initViews();
		loadEmojis();
	}
	
	private void initViews() {
		rootLayout = (KeyboardAwareRelativeLayout)findViewById(R.id.rootview);
		rootLayout.setOnkbdStateListener(new KeyboardAwareRelativeLayout.KeyboardStateListener() {
			
			@Override
			public void onKeyboardStateChanged(int state) {
				// Reacts to the layout's keyboard show and hide callbacks. On show it reuses the
				// height captured by the global layout listener.
				switch(state){
					// keyboard shown
					case KeyboardAwareRelativeLayout.KEYBOARD_STATE_SHOW:
						setPanelHeight(keyboardHeight);
						break;
					// keyboard hidden
					case KeyboardAwareRelativeLayout.KEYBOARD_STATE_HIDE:
						// A closed keyboard with no emoji panel open means input has ended, so the
						// dialog closes. With the panel open, the area keeps a 200dp height
						// instead.
						if(emojiPanel.getVisibility() == View.GONE){
							setPanelHeight(0);
							dismiss();
						}else{
							Resources r = activity.getResources();
							// Converts 200dp to pixels and rounds by adding 0.5 before truncation.
							// At density 3.0, 600 + 0.5 = 600.5 becomes 600; at density 1.5, 300.5
							// becomes 300.
							float  px =  200 * (r.getDisplayMetrics().density) ;
							setPanelHeight((int)(px + 0.5f));
						}
						break;
				}
			}
		});
		
		// Runs on every layout pass of the window, so it is the place where keyboardHeight gets
		// measured.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootLayout.getRootView().getHeight();

				// Gives the height hidden from the visible frame. Example: a root height of 1920
				// and a visible frame from 0 to 1100 give 820, which is more than 1920/3 = 640, so
				// the keyboard counts as open and keyboardHeight becomes 820.
				int heightDiff = screenHeight - (r.bottom - r.top);
				
				// the soft keyboard is considered open when it covers more than a third of the screen
				boolean isKeyboardShowing = heightDiff > screenHeight/3;
				
				if(isKeyboardShowing){
					keyboardHeight = heightDiff;
				}
				// Requires currentFragment24, its topLayout and a child tagged "portui" to exist
				// on every layout pass.
				LinearLayout portUi =	(LinearLayout)activity.currentFragment24.topLayout.findViewWithTag("portui");
				LayoutParams params = (LayoutParams)portUi.getLayoutParams();
				
				if(isKeyboardShowing){
					setPanelHeight(heightDiff);
				}else{
					// Follows the same rule as the keyboard-state listener: a closed keyboard
					// gives height 0 without the emoji panel and 200dp with it.
					if(emojiPanel.getVisibility() == View.GONE){
						setPanelHeight(0);
					}else{
						Resources re = activity.getResources();
						float  px = 200 * (re.getDisplayMetrics().density) ;
						setPanelHeight((int)(px+0.5f));
					}
				}  
				portUi.setLayoutParams(params);
			}
		});
		
		inputMethodManager = (InputMethodManager)(activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		inputParentBg = (RelativeLayout)findViewById(R.id.inputparent_bg);
		inputParentBg.setOnClickListener(this);
		
		sendButton =(TextView)findViewById(R.id.bt_send);
		sendButton.setOnClickListener(this);
		
		kou1Button = (ImageButton) findViewById(R.id.kou1);
		kou1Button.setOnClickListener(this);
		
		kou2Button = (ImageButton)findViewById(R.id.kou2);
		kou2Button.setOnClickListener(this);
		
		editInput = (EditText)findViewById(R.id.edit_input);
		// Touching the field always moves input back to the keyboard: it takes focus, forces the
		// keyboard up and hides the emoji panel. Returning false lets the EditText still handle
		// the touch, for example to place the cursor.
		editInput.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				editInput.requestFocus();
				inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				emojiPanel.setVisibility(View.GONE);
				return false;
			}
		});
		expressionButton = (ImageView)findViewById(R.id.bt_expression);
		expressionButton.setOnClickListener(this);
		emojiPanel = (LinearLayout)findViewById(R.id.ll_emojis);
		emojiPager = (ViewPager)findViewById(R.id.vPagerEmoji);
	}
	
	private void setPanelHeight(int height){
		// intentionally does nothing
	} 
	
	@Override
	public void show() {
		super.show();
	}
	
	/**
	 * super.show() comes first because Dialog runs onCreate on the first show, and the views used
	 * below are created there. Modes other than 0 and 1 only show the dialog.
	 */
	public void showWithMode(int Mode){
		super.show();
		mode = Mode;
		if(Mode == 0)
		{
			// Mode 0 drops focus and hides the keyboard so the emoji panel takes its place.
			editInput.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(editInput.getWindowToken(),0);
			emojiPanel.setVisibility(View.VISIBLE);
			Resources re = activity.getResources();
			float  px = 200 * (re.getDisplayMetrics().density) ;
			setPanelHeight((int)(px+0.5f));
		}else if(1 == Mode){
			// Mode 1 focuses the field and raises the keyboard. It also hides the fragment's
			// bottom view, which onStop shows again.
			editInput.requestFocus();
			emojiPanel.setVisibility(View.GONE);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
			inputMethodManager.showSoftInput(editInput,InputMethodManager.SHOW_IMPLICIT);
			if(activity.currentFragment24.bottomView != null){
				activity.currentFragment24.bottomView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds the emoji pages from EmojiManager's shared emojiLists, so the number of groups sets
	 * the page count. An empty list gives a pager with no pages.
	 */
	private void loadEmojis() {
		emojiGroups = EmojiManager.getInstance().emojiLists;
		emojiPager = (ViewPager)findViewById(R.id.vPagerEmoji);
		emojiPages = new ArrayList<View>();
		emojiAdapters = new ArrayList<FaceAdapter>();
		for (int n = 0; n < emojiGroups.size(); n++) {
			GridView gridView = new GridView(activity
					.getBaseContext());
			FaceAdapter adapter = new FaceAdapter(activity,
					emojiGroups.get(n));
			gridView.setAdapter(adapter);
			emojiAdapters.add(adapter);
			
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the name from the adapter of the visible page, and position indexes
					// that page's group.
					String name = (String) emojiAdapters.get(currentPage)
							.getItem(position);

					// The delete cell is recognised by this name. Any other name is inserted as an
					// emoji span.
					if (name.equals("EMOJI_DELETE_NAME")) {
						if (!TextUtils.isEmpty(editInput.getText())) {

							int selectionStart = editInput
									.getSelectionStart();
							String body = editInput.getText()
									.toString();

							// Deletes only before the cursor, so at position 0 nothing happens.
							if (selectionStart > 0) {

								// If the character before the cursor is ']' and a '[' lies before
								// it, the whole bracketed code is removed. Example: in "hi[ab]"
								// with the cursor at 6, the character is ']', lastIndexOf finds
								// '[' at 2, and delete(2, 6) leaves "hi". Otherwise a single
								// character is removed.
								String tempStr = body
										.substring(selectionStart - 1, selectionStart);
								int startIndex = body
										.lastIndexOf("[", selectionStart - 1);
								// 如果是表情的尾部，就整体删除
								if ("]".equals(tempStr) && startIndex >= 0) {

									editInput
									.getText()
									.delete(startIndex,
											selectionStart);

								} else {
									editInput
									.getText()
									.delete(selectionStart - 1,
											selectionStart);
								}
							}
						}
					} else {
						SpannableString spannableString = EmojiManager.getInstance()
								.getEmojiSpannable(activity.getBaseContext(),
										name);
						// Nothing is appended when EmojiManager returns no span for the name.
						if (spannableString != null) {
							editInput.append(spannableString);
						}
					}
				}
			});
			gridView.setBackgroundColor(0);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			// Each page has seven columns with a transparent selector and background, so the row
			// count follows from the group's size.
			gridView.setNumColumns(7);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setPadding(5, 0, 5, 0);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			gridView.setGravity(Gravity.CENTER);
			emojiPages.add(gridView);
		}

		emojiPager.setAdapter(new EmojiPagerAdapter(emojiPages));
		emojiPager.setCurrentItem(0);


		// onPageSelected keeps currentPage in step with the shown page, which the grid click
		// handler relies on.
		emojiPager .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				emojiPager.setCurrentItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		
		pageIndicator =(CircleIndicator)findViewById(R.id.indicator);
		// The indicator is attached only after the pager has its adapter.
		pageIndicator.setViewPager(emojiPager);
	}
	//隐藏键盘
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		inputMethodManager.hideSoftInputFromWindow(editInput.getWindowToken(),0);
	}
	
	@Override
	protected void onStop() {
		setPanelHeight(0);
		super.onStop();
		if(activity.currentFragment24.bottomView != null){
			activity.currentFragment24.bottomView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// A tap on the background always hides the keyboard and clears the text. The dialog is
		// dismissed here only when the emoji panel was open; otherwise the keyboard-state listener
		// dismisses it once the keyboard closes.
		case R.id.inputparent_bg:
			inputMethodManager.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
			if(emojiPanel.getVisibility() == View.VISIBLE)
			{
				
				emojiPanel.setVisibility(View.GONE);
				this.dismiss();
			}
			editInput.setText("");
			break;
		// The quick buttons send the fixed messages "2" and "1" whatever has been typed, then
		// close the emoji panel and clear the field.
		case R.id.kou2:
			activity.currentFragment24.sendChatMessage("2");
			emojiPanel.setVisibility(View.GONE);
			editInput.setText("");
			break;
		case R.id.kou1:
			activity.currentFragment24.sendChatMessage("1");
			emojiPanel.setVisibility(View.GONE);
			editInput.setText("");
			break;
		// Toggles between the emoji panel and the keyboard. The keyboard is hidden before the
		// panel is shown, and the panel is hidden before the keyboard is raised.
		case R.id.bt_expression:
			if(emojiPanel.getVisibility() == View.VISIBLE){
				emojiPanel.setVisibility(View.GONE);
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
				inputMethodManager.showSoftInput(editInput,InputMethodManager.SHOW_IMPLICIT);
			}else{
				inputMethodManager.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
				emojiPanel.setVisibility(View.VISIBLE);
				Resources r = activity.getResources();
				float px = 200 * (r.getDisplayMetrics().density) +0.5f;
				setPanelHeight((int)px);
			}
			break;
		case R.id.bt_send:
			// Whitespace-only input is not sent and stays in the field. Sent text is trimmed and
			// the field is then cleared.
			if (editInput.getText().toString().trim().length() > 0) {
				// 发送消息
				activity.currentFragment24.sendChatMessage(editInput.getText().toString().trim());
				editInput.setText("");
			}
			break;
		}
	}
	
}
