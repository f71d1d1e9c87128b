/*
 * A combo box that shows the current account name in an editable field next to a dropdown arrow.
 * Tapping the view opens or closes a PopupWindow anchored below it; the popup holds a ListView of
 * the account strings. The array mItems is shared by the adapter and the click handlers. Picking a
 * row copies its text into the field and reports it to the listener. A row's delete icon passes
 * that row's string to the listener's DeleteAccount, which in KZPassLogonView calls setItems with
 * the reloaded list. mShowing records whether the popup is open: onClick sets it and the popup's
 * dismiss listener clears it.
 */
package com.vellavik.othersdk.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.vellavik.othersdk.utils.KZSDKResourceReader;

public class KZComboxView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private LayoutInflater mInflater;
	private ViewFlipper mFlipper;
	private PopupWindow mPopupWin;
	/**
	 * Open state of the popup; onClick reads it to choose between showing and hiding.
	 */
	private Boolean mShowing;
	private ListView mListView;
	private KZComboxItemAdapter mAdapter = null;
	/**
	 * Backing array for both the adapter and the field; setItems turns null into an empty array,
	 * so after construction it is never null.
	 */
	private String[] mItems;
	private ImageView mArrow = null;
	private ImageView mAccountType;
	private EditText mAccountName;
	private String mIndex;
	private String[] abAccount;
	private KZComboxViewListener mListener;

	public KZComboxView(Context context, String[] account) {
		super(context);

		abAccount = account;
		mInflater = LayoutInflater.from(getContext());
		// The title row must be inflated and its views found before setItems runs, because
		// setItems writes mAccountName and may hide mArrow.
		View v = mInflater.inflate(KZSDKResourceReader.getLayoutId(getContext(), "kz_combox_title"), null);
		mArrow = (ImageView) v.findViewById(KZSDKResourceReader.getId(context, "kz_combox_right_arrow"));
		mAccountType = (ImageView) v.findViewById(KZSDKResourceReader.getId(context, "kz_combox_title_type"));
		mAccountName = (EditText) v.findViewById(KZSDKResourceReader.getId(context, "kz_combox_account_name"));
		addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mShowing = false;
		// Builds mAdapter before setItems, so the first setItems call can notify the list.
		createComboxList();
		this.setOnClickListener(this);
		setItems(abAccount);
	}

	public void setUserType(String type) {
		mIndex = type;
	}

	/**
	 * Scales the account-type icon and the arrow by the height ratio f; with f = 1.5 the icon
	 * becomes 93 wide by 90 high, and the arrow becomes 52 wide (52.5 truncated by the int cast)
	 * by 30 high.
	 */
	public void setMetric(float f) {
		ViewGroup.LayoutParams parmas = mAccountType.getLayoutParams();
		parmas.height = (int) (KZMobBaseView.VIEW_EDIT_ICON_HEIGHT * f);
		parmas.width = (int) (KZMobBaseView.VIEW_EDIT_ICON_WIDTH * f);
		mAccountType.setLayoutParams(parmas);
		parmas = mArrow.getLayoutParams();
		parmas.height = (int) (KZMobBaseView.VIEW_COMBOX_HEIGHT * f);
		parmas.width = (int) (KZMobBaseView.VIEW_COMBOX_WIDTH * f);
		mArrow.setLayoutParams(parmas);
		Log.d("kzcomboxview", "setmetric:" + f);
	}

	/**
	 * Builds the popup content once: a ViewFlipper around a vertical LinearLayout holding the
	 * ListView. Each later show wraps this same mFlipper in a new PopupWindow.
	 */
	private void createComboxList() {
		mFlipper = new ViewFlipper(getContext());
		LinearLayout linear = new LinearLayout(getContext());
		linear.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(params);

		mListView = new ListView(getContext());
		mListView.setVerticalScrollBarEnabled(true);
		mListView.setFadingEdgeLength(0);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mListView.setLayoutParams(params);

		mAdapter = new KZComboxItemAdapter(getContext());
		mListView.setAdapter(mAdapter);
		mListView.setFocusable(true);
		mListView.setOnItemClickListener(this);

		linear.addView(mListView);
		mFlipper.addView(linear);
	}

	/**
	 * Replaces the list contents. A non-empty list prefills the field with its first entry. An
	 * empty or null list hides the arrow and closes any open popup.
	 */
	public void setItems(String[] items) {
		mItems = items;
		if (mItems == null) {
			mItems = new String[0];
		}

		if (mItems != null && mItems.length > 0) {
			mAccountName.setText(mItems[0]);
		} else {
			mArrow.setVisibility(View.GONE);
			showDropdownList(false);
		}
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	private class KZComboxItemHolder {
		TextView mCaption;
		ImageView mDeleteImg;
	}

	private class KZComboxItemAdapter extends BaseAdapter {
		public KZComboxItemAdapter(Context context) {
		}

		public int getCount() {
			return mItems != null ? mItems.length : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the holder stored in the view tag, so the caption and
		 * delete icon are looked up only when a row is first inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			KZComboxItemHolder holder;
			if (v == null) {
				v = mInflater.inflate(KZSDKResourceReader.getLayoutId(getContext(), "kz_combox_item"), null);
				holder = new KZComboxItemHolder();
				holder.mCaption = (TextView) v.findViewById(KZSDKResourceReader.getId(getContext(),
						"kz_combox_item_caption"));
				holder.mDeleteImg = (ImageView) v.findViewById(KZSDKResourceReader.getId(getContext(),
						"kz_combox_item_delete_image"));
				v.setTag(holder);
			} else {
				holder = (KZComboxItemHolder) v.getTag();
			}

			if (holder != null) {
				holder.mCaption.setText(mItems[position]);
			}

			holder.mDeleteImg.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind, so it always captures the position the row
			// currently shows, not the one it was created for.
			holder.mDeleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.DeleteAccount(mItems[position]);
					}
				}
			});

			return v;
		}
	}

	/**
	 * With show true, a new popup is created as wide as this view and dropped directly below it.
	 * The transparent background together with outside-touchable lets a tap outside close the
	 * popup. With show false, the arrow is unselected and the popup is dismissed only if it is
	 * showing.
	 */
	public void showDropdownList(boolean show) {
		if (show) {
			mPopupWin = new PopupWindow(mFlipper, this.getWidth(), LayoutParams.WRAP_CONTENT);
			mPopupWin.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
			mPopupWin.setOutsideTouchable(true);
			mPopupWin.setFocusable(true);
			mPopupWin.setTouchable(true);
			mArrow.setSelected(true);

			// Resets mShowing however the popup closes, whether by an outside tap or a row pick,
			// so the next click on the view opens it again.
			mPopupWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mShowing = false;
				}
			});

			mPopupWin.showAsDropDown(this, 0, 0);
		} else {
			mArrow.setSelected(false);
			if (mPopupWin != null) {
				if (mPopupWin.isShowing()) {
					mPopupWin.dismiss();
				}
			}
		}
	}

	public interface KZComboxViewListener {
		public void ItemChanged(String item);

		public void OtherLogon();

		public void DeleteAccount(String item);
	}

	public void setKZSDKComboxListener(KZComboxViewListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		Log.d("combox", "onclick");
		// Toggles the popup: with mShowing false the first click opens it and sets mShowing true,
		// and the second click closes it.
		if (v == this) {
			boolean show;
			if (mShowing) {
				show = false;
			} else {
				show = true;
			}
			showDropdownList(show);
			mShowing = show;
		} else if (v.getId() == mListView.getId()) {
			Log.d("Combox", "Onclick listview");
		}
	}

	/**
	 * Returns whatever the field holds, which may be typed text rather than a list entry.
	 */
	public String getItemText() {
		return mAccountName.getEditableText().toString();
	}

	/**
	 * Only fires with two or more items. With exactly one, setItems has already put it in the
	 * field, but the listener is not notified.
	 */
	public void selectDefaultItem() {
		if (mItems != null && mItems.length > 1) {
			ItemChanged(mItems[0]);
		}
	}

	/**
	 * Updates the field first, then tells the listener, so a listener reading getItemText sees the
	 * new value.
	 */
	public void ItemChanged(String item) {
		mAccountName.setText(item);
		if (mListener != null) {
			mListener.ItemChanged(item);
		}
	}

	public void setAccountType(String account) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mItems directly, which matches the rows the adapter built from the
		// same array.
		ItemChanged(mItems[position]);
		showDropdownList(false);
	}
}
