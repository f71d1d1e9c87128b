/*
 * Controls the password login screen. It finds views in the inflated layout and embeds a
 * KZComboxView listing the saved accounts from the KZMobGameInstance store. It then scales its
 * parts by the display ratios. Clicks are matched by resource id name in onClick and forwarded to
 * a KZPassLogonViewListener; a login is forwarded only when the trimmed name and password are both
 * non-empty. Deleting an account in the combo removes it from the store and reloads the list.
 */
package com.vellavik.othersdk.views;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavik.othersdk.activity.KZMobGameInstance;
import com.vellavik.othersdk.utils.KZSDKResourceReader;

public class KZPassLogonView extends KZMobBaseView implements View.OnClickListener, View.OnTouchListener,
		KZComboxView.KZComboxViewListener {
	public interface KZPassLogonViewListener {
		public void OnPassLogonClick(String name, String passwd, String code);

		public void OnPassLogonGetImageCode();

		public void OnPassLogonForgetPwdClick(String name);

		public void OnPassLogonBackClick();
	}

	private RelativeLayout mCaption;
	private ImageView mBackImg;
	private ImageView mCloseImg;
	private LinearLayout mInputLayout;
	private LinearLayout mAccountLayout;
	private RelativeLayout mPwdLayout;
	private EditText mPwdEdit;
	private ImageView mPwdIcon;
	private Button mSubBtn;
	private TextView mRegText;
	private View mSepLayout;
	private EditText mCodeEdit;
	private TextView mForgetPwd;
	private KZComboxView mAccountBox;
	/**
	 * Height ratio kept from adjustViewsLayout.
	 */
	private float mf;
	private KZPassLogonViewListener mListener;
	private ImageView mTopView;

	/**
	 * Account list loaded in initListener; it has no initializer, so the value set during the base
	 * constructor is kept.
	 */
	String[] abAccount;

	public KZPassLogonView(Context context, View view) {
		super(context, view);
	}

	public void setListener(KZPassLogonViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void initListener() {
		mCaption = (RelativeLayout) mView.findViewById(KZSDKResourceReader.getId(mContext, "kz_pass_logon_caption"));
		mBackImg = (ImageView) mView.findViewById(KZSDKResourceReader.getId(mContext, "kz_pass_logon_back_image"));
		mCloseImg = (ImageView) mView.findViewById(KZSDKResourceReader.getId(mContext, "kz_logon_close_image"));
		mInputLayout = (LinearLayout) mView.findViewById(KZSDKResourceReader.getId(mContext, "kz_pass_logon_frame_image"));
		mAccountLayout = (LinearLayout) mView.findViewById(KZSDKResourceReader.getId(mContext,
				"kz_pass_logon_input_account_layout"));

		// This local shadows the field. The same array is stored in the field and handed to
		// KZMobGameInstance.
		String[] abAccount = KZMobGameInstance.getStore().getAccountList();
		mAccountBox = new KZComboxView(mContext, abAccount);
		this.abAccount = abAccount;
		KZMobGameInstance.setAbAccount(abAccount);
		// Registers this view so that row deletions reach DeleteAccount below.
		mAccountBox.setKZSDKComboxListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mAccountLayout.addView(mAccountBox, params);

		mPwdLayout = (RelativeLayout) mView.findViewById(KZSDKResourceReader.getId(mContext, "kz_pass_logon_input_pwd_layout"));
		mPwdIcon = (ImageView) mView.findViewById(KZSDKResourceReader.getId(mContext, "kz_pass_logon_input_pwd_img"));
		mPwdEdit = (EditText) mView.findViewById(KZSDKResourceReader.getId(mContext, "kz_pass_logon_input_pwd_edit"));
		mForgetPwd = (TextView) mView.findViewById(KZSDKResourceReader.getId(mContext, "kz_pass_logon_input_forget_pwd"));

		mSepLayout = mView.findViewById(KZSDKResourceReader.getId(mContext, "kz_pass_logon_input_code_sep_layout"));
		mCodeEdit = (EditText) mView.findViewById(KZSDKResourceReader.getId(mContext, "kz_pass_logon_input_code_edit"));
		mSubBtn = (Button) mView.findViewById(KZSDKResourceReader.getId(mContext, "kz_pass_logon_button"));

		mBackImg.setOnClickListener(this);

		mForgetPwd.setOnClickListener(this);
		mSubBtn.setOnClickListener(this);
		mCloseImg.setOnClickListener(this);

		// With saved accounts the name is prefilled, so go straight to the password
		if (abAccount != null && abAccount.length > 0) {
			mPwdEdit.setFocusable(true);
			mPwdEdit.setFocusableInTouchMode(true);
			mPwdEdit.requestFocus();
		}
	}

	private void OnBackClick() {
		mListener.OnPassLogonBackClick();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void showDropbox(boolean show) {
		mAccountBox.showDropdownList(show);
	}

	@Override
	protected void adjustViewsLayout(float f, float fw) {
		mf = f;
		// All heights use the height ratio f, and only the button width uses fw. With f = 1.5 and
		// fw = 1.6875, the screen height is 750, the caption is 120, the icons are 52, each input
		// row is 133 (133.5 truncated) and the button is 945 by 120.
		mViewHeight = (int) (500 * f);

		ViewGroup.LayoutParams parmas = mCaption.getLayoutParams();
		parmas.height = (int) (VIEW_CAPTION_HEIGHT * f);
		mCaption.setLayoutParams(parmas);

		parmas = mBackImg.getLayoutParams();
		parmas.width = (int) (VIEW_CAPTOIN_ICON_WIDTH * f);
		parmas.height = (int) (VIEW_CAPTOIN_ICON_WIDTH * f);
		mBackImg.setLayoutParams(parmas);

		parmas = mCloseImg.getLayoutParams();
		parmas.width = (int) (VIEW_CAPTOIN_ICON_WIDTH * f);
		parmas.height = (int) (VIEW_CAPTOIN_ICON_WIDTH * f);
		mCloseImg.setLayoutParams(parmas);

		parmas = mInputLayout.getLayoutParams();
		parmas.height = (int) (180 * f);
		mInputLayout.setLayoutParams(parmas);

		parmas = mAccountLayout.getLayoutParams();
		parmas.height = (int) (VIEW_INPUT_EDIT_HEIGHT * f);
		mAccountLayout.setLayoutParams(parmas);

		parmas = mPwdLayout.getLayoutParams();
		parmas.height = (int) (VIEW_INPUT_EDIT_HEIGHT * f);
		mPwdLayout.setLayoutParams(parmas);

		parmas = mPwdIcon.getLayoutParams();
		parmas.height = (int) (VIEW_EDIT_ICON_HEIGHT * f);
		parmas.width = (int) (VIEW_EDIT_ICON_WIDTH * f);
		mPwdIcon.setLayoutParams(parmas);

		parmas = mSubBtn.getLayoutParams();
		parmas.width = (int) (VIEW_BUTTON_WIDTH * fw);
		parmas.height = (int) (VIEW_BUTTON_HEIGHT * f);
		mSubBtn.setLayoutParams(parmas);

		// Passes the same height ratio on so the combo's icon and arrow match the password row.
		mAccountBox.setMetric(f);
	}

	private void OnGetImageCodeClick() {
		if (mListener != null) {
			mListener.OnPassLogonGetImageCode();
		}
	}

	/**
	 * Does nothing without a listener. The name is recorded in KZMobGameInstance before
	 * validation, so even a rejected attempt stores it. With name "  bob " and password "   ",
	 * trimming gives "bob" and "", so a short toast is shown instead of forwarding. The code
	 * argument is always an empty string.
	 */
	private void OnLogonButtonClick() {
		if (mListener != null) {
			String userName = mAccountBox.getItemText();
			userName = userName.trim();
			String userPWD = mPwdEdit.getEditableText().toString();
			userPWD = userPWD.trim();

			KZMobGameInstance.setAccountName(userName);
			Log.d("KZLogonView", "userName:" + userName);
			if (userName.length() > 0 && userPWD.length() > 0) {
				mListener.OnPassLogonClick(userName, userPWD, "");
			} else {
				Toast.makeText(mContext, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs the same path as a button press, using whatever the fields currently hold.
	 */
	public void AutoLogon() {
		OnLogonButtonClick();
	}

	private void OnForgetPwdClick() {
		if (mListener != null) {
			// Passes an empty string rather than the entered name.
			mListener.OnPassLogonForgetPwdClick("");
		}
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click. Both the close image and the back image lead to
		// OnBackClick.
		if (v.getId() == KZSDKResourceReader.getId(mContext, "kz_pass_logon_button")) {
			OnLogonButtonClick();
		} else if (v.getId() == KZSDKResourceReader.getId(mContext, "kz_pass_logon_input_forget_pwd")) {
			OnForgetPwdClick();
		} else if (v.getId() == KZSDKResourceReader.getId(mContext, "kz_pass_logon_input_code_get")) {
			OnGetImageCodeClick();
		} else if (v.getId() == KZSDKResourceReader.getId(mContext, "kz_logon_close_image")
				|| v.getId() == KZSDKResourceReader.getId(mContext, "kz_pass_logon_back_image")) {
			OnBackClick();
		}
	}

	@Override
	public void ItemChanged(String item) {
	}

	@Override
	public void OtherLogon() {
	}

	/**
	 * After removal the combo is refilled from the store. If no accounts remain, setItems hides
	 * the arrow and closes the popup.
	 */
	@Override
	public void DeleteAccount(String item) {
		KZMobGameInstance.getStore().deleteAccount(item);

		mAccountBox.setItems(KZMobGameInstance.getStore().getAccountList());
	}
}
