/*
 * Turns chat messages into styled single-line text rows for a ListView, using the layout item_im.
 * getView reuses row views and passes each row's TextView and message to buildMessageText.
 * buildMessageText picks a text layout and colors by message type, inserts emoji through
 * EmojiManager, places a gift image when it is already in the disk cache, and finishes most rows
 * with addUserBadges. Bitmaps are tracked per row in drawableCache, keyed by the row's TextView,
 * and are recycled each time that TextView is rebound. addMessage appends to the shared message
 * list and scrolls to the newest row.
 */
package com.vellavik.dwzb.adapter;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.util.EmojiManager;
import com.vellavik.dwzb.model.GiftMessageModel;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.MessageModel;
import com.vellavik.dwzb.model.NormalMessageModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DarkGroupChatAdapter extends BaseAdapter {

	LayoutInflater inflater;
	LiveGroupActivity activity;
	ListView listView;
	/**
	 * Stored by reference, not copied, so the caller and this adapter share one list; changes made
	 * outside addMessage need notifyDataSetChanged before the ListView shows them.
	 */
	public List<MessageModel> messages;

	public DarkGroupChatAdapter(LiveGroupActivity activity,
			List<MessageModel> messages, ListView listView) {
		super();
		this.activity = activity;
		this.messages = messages;
		this.listView = listView;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps each row TextView to the BitmapDrawables built for the text it currently shows; because
	 * the ListView reuses row views, the key stays the same while the message it displays changes.
	 */
	HashMap<TextView, List<BitmapDrawable>> drawableCache = new HashMap<TextView, List<BitmapDrawable>>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DarkChatViewHolder holder = null;
		if (convertView == null) {
			// The holder is stored as the view's tag so a recycled view skips findViewById on
			// later binds.
			convertView = inflater.inflate(R.layout.item_im, null);
			holder = new DarkChatViewHolder();
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (DarkChatViewHolder) convertView.getTag();
		}
		
		// Every bind rebuilds the text, which also recycles the bitmaps of the message this view
		// showed before.
		holder.contentView.setText(buildMessageText(holder.contentView,
				messages.get(position)));
		return convertView;
	}

	private class DarkChatViewHolder {
		TextView contentView;
	}

	/**
	 * Adds the message to the end of the shared list, refreshes, then selects the last index so
	 * the list scrolls to it; the refresh runs first so the adapter already reports the new count.
	 * Example: with 4 messages, the new one lands at index 4 and setSelection(4) is called.
	 */
	public void addMessage(MessageModel message) {
		messages.add(message);
		notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	/**
	 * Builds the displayed text for one message and keeps the drawable bookkeeping for tv. Types 1
	 * (text), 2 (gift), 3 and 4 (entry notice) each have their own format; any other type shows
	 * only the nickname. Types 1 and 3 cast the message object to NormalMessageModel, type 2 casts
	 * it to GiftMessageModel.
	 */
	private CharSequence buildMessageText(TextView tv, MessageModel message) {
		// An existing list means tv was bound before: its bitmaps are recycled and the list
		// emptied, so the previous message's images are released before new ones go into the same
		// list. A view seen for the first time gets a new empty list registered in the cache.
		List<BitmapDrawable> drawables = drawableCache.get(tv);
		if (drawables != null) {
			for (int i = 0; i < drawables.size(); i++) {
				if (drawables != null && drawables.get(i) != null
						&& drawables.get(i).getBitmap() != null) {
					drawables.get(i).getBitmap().recycle();
				} 
			}
			drawables.clear();
		}else {
			drawables = new ArrayList<BitmapDrawable>();
			drawableCache.put(tv, drawables);
		}
		// Text message: a lucky flag of 1 joins nickname and message with a space, otherwise with
		// a colon; a null message object gives only the nickname and the colon.
		if (message.getMessageType() == 1) {
			// 文本消息
			if (message.getObj() != null
					&& 1 == ((NormalMessageModel) message.getObj())
							.getIsLuck()) {
				SpannableString span = EmojiManager
						.getInstance()
						.parseEmoji(activity,
								message.getNickname()
										+ " "
										+ ((NormalMessageModel) message
												.getObj()).getMessage());
				// The nickname span covers 0 to the nickname length and the body span starts one
				// later, skipping the separator. Example: "Ann" and "hi" give "Ann hi", grey over
				// 0 to 3 and the body over 4 to 6.
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#c3c3c3")), 0,
						message.getNickname().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Senders with rank 11 or more get the body in #ff8a00, all others in #ffffff.
				if (message.getUserRank() >= 11) {
					span.setSpan(
							new ForegroundColorSpan(Color
									.parseColor("#ff8a00")),
							message.getNickname().length() + 1,
							span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					span.setSpan(new ForegroundColorSpan(Color
							.parseColor("#ffffff")), message.getNickname()
							.length() + 1, span.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// The colored span, the rank as a string, this view's drawable list, the user type
				// and the guard type go to addUserBadges, whose result is what the row displays.
				return EmojiManager.getInstance().addUserBadges(span, message.getUserRank() + "",
						drawables, message.getUserType(),
						message.getGuardType());
			} else {
				// Same coloring as the lucky branch, but with ":" as the separator and an empty
				// body when there is no message object.
				SpannableString span = EmojiManager
						.getInstance()
						.parseEmoji(activity,
								message.getNickname()
										+ ":"
										+ (message.getObj() == null ? "" : ((NormalMessageModel) message
												.getObj()).getMessage()));
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#c3c3c3")), 0,
						message.getNickname().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (message.getUserRank() >= 11) {
					span.setSpan(
							new ForegroundColorSpan(Color
									.parseColor("#ff8a00")),
							message.getNickname().length() + 1,
							span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					span.setSpan(new ForegroundColorSpan(Color
							.parseColor("#ffffff")), message.getNickname()
							.length() + 1, span.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return EmojiManager.getInstance().addUserBadges(span, message.getUserRank() + "",
						drawables, message.getUserType(),
						message.getGuardType());
			}

		} else if (message.getMessageType() == 2) {
			// 礼物消息
			if (1 == ((GiftMessageModel) message.getObj()).getIsLuck()) {
				// 抽奖广播
				GiftModel model = activity.currentFragment
						.findGiftById(((GiftMessageModel) message.getObj()).getGiftID());
				// Lucky-draw broadcast: the text names the draw, the count and the gift name and
				// ends in 礼物, where the gift image is later placed. The gift model is looked up by
				// id through the activity's currentFragment.
				String content = message.getNickname() + "  在 "
						+ ((GiftMessageModel) message.getObj()).getDrawName()
						+ "中 抽到" + ((GiftMessageModel) message.getObj()).getGiftCount()
						+ "个" + ((GiftMessageModel) message.getObj()).getGiftName()
						+ " 礼物";
				// The URL is the current server's image base plus the gift's relative path; it is
				// only checked against ImageLoader's disk cache, never downloaded here.
				String imageUrl = App.currentServer.getImg_server() + model.getImg_url();
				// Only a file already in the disk cache is decoded; otherwise the row falls back
				// to text without an image.
				if (ImageLoader.getInstance()
						.getDiskCache().get(imageUrl)
						.exists()) {
					File imageFile = ImageLoader.getInstance()
							.getDiskCache().get(imageUrl);
					BitmapDrawable drawable = new BitmapDrawable(
							imageFile.getPath());
					// Bounds come from the giftwidth and giftheight dimensions, so the image is
					// drawn at that size whatever the file's pixel size.
					drawable.setBounds(
							0,
							0,
							(int) App.appContext.getResources()
									.getDimension(R.dimen.giftwidth),
							(int) App.appContext.getResources()
									.getDimension(R.dimen.giftheight));
					// 设置后 算出相应的位置
					SpannableString span = new SpannableString(content);
					// indexOf takes the first occurrence, so the image covers the first 礼物 in the
					// content.
					int index = content.indexOf("礼物");
					ImageSpan img = new ImageSpan(drawable);
					// Registering the drawable in this view's list lets the next rebind of the
					// same TextView recycle its bitmap.
					drawables.add(drawable);
					span.setSpan(img, index, index + 2,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					// Grey covers the nickname plus one more character and everything after is
					// #e25167.
					span.setSpan(new ForegroundColorSpan(Color.parseColor("#c3c3c3")), 0,
							message.getNickname().length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new ForegroundColorSpan(Color.parseColor("#e25167")),
							message.getNickname().length() + 1, span.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					return EmojiManager.getInstance().addUserBadges(span, message.getUserRank() + "",
							drawables, message.getUserType(),
							message.getGuardType());
				} else {
					// Without a cached image only the nickname is greyed and the rest keeps the
					// view's default color.
					SpannableString span = new SpannableString(content);
					span.setSpan(new ForegroundColorSpan(Color.parseColor("#c3c3c3")), 0,
							message.getNickname().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					return EmojiManager.getInstance().addUserBadges(span, message.getUserRank() + "",
							drawables, message.getUserType(),
							message.getGuardType());
				}
			} else {
				GiftModel model = activity.currentFragment
						.findGiftById(((GiftMessageModel) message.getObj()).getGiftID());
				// Ordinary gift. Example: "Ann" sending 5 gives "Ann:送出礼物5个"; the first 礼物 starts
				// at 3 + 1 + 2 = 6, so the image covers 6 to 8, grey covers "Ann:" (0 to 4) and
				// #e25167 covers 4 to the end.
				String content = message.getNickname() + ":" + "送出礼物"
						+ ((GiftMessageModel) message.getObj()).getGiftCount()
						+ "个";
				String imageUrl = App.currentServer.getImg_server() + model.getImg_url();
				if (ImageLoader.getInstance()
						.getDiskCache().get(imageUrl)
						.exists()) {
					File imageFile = ImageLoader.getInstance()
							.getDiskCache().get(imageUrl);
					BitmapDrawable drawable = new BitmapDrawable(
							imageFile.getPath());
					drawable.setBounds(
							0,
							0,
							(int) App.appContext.getResources()
									.getDimension(R.dimen.giftwidth),
							(int) App.appContext.getResources()
									.getDimension(R.dimen.giftheight));
					// 设置后 算出相应的位置
					SpannableString span = new SpannableString(content);
					int index = content.indexOf("礼物");
					ImageSpan img = new ImageSpan(drawable);
					drawables.add(drawable);
					span.setSpan(img, index, index + 2,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					span.setSpan(new ForegroundColorSpan(Color.parseColor("#c3c3c3")), 0,
							message.getNickname().length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new ForegroundColorSpan(Color.parseColor("#e25167")),
							message.getNickname().length() + 1, span.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					return EmojiManager.getInstance().addUserBadges(span, message.getUserRank() + "",
							drawables, message.getUserType(),
							message.getGuardType());
				} else {
					SpannableString span = new SpannableString(content);
					span.setSpan(new ForegroundColorSpan(Color.parseColor("#c3c3c3")), 0,
							message.getNickname().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					return EmojiManager.getInstance().addUserBadges(span, message.getUserRank() + "",
							drawables, message.getUserType(),
							message.getGuardType());
				}
			}

		} else if (message.getMessageType() == 3) {
			// Nickname and message joined by ":" with only the nickname greyed; the span is
			// returned as is, so this type gets no body color and no badges.
			SpannableString span = EmojiManager
					.getInstance()
					.parseEmoji(activity,
							message.getNickname()
									+ ":"
									+ ((NormalMessageModel) message.getObj())
											.getMessage());
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#c3c3c3")), 0,
					message.getNickname().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return span;
		} else if (message.getMessageType() == 4) {
			// 进入房间提示
			String content = message.getNickname() + "来了";
			// Entry notice: the nickname followed by 来了, with no color spans but with badges from
			// addUserBadges.
			SpannableString span = new SpannableString(content);
			return EmojiManager.getInstance().addUserBadges(span, message.getUserRank() + "",
					drawables, message.getUserType(),
					message.getGuardType());
			
		} else {
			// Fallback for any other type: only the nickname in #01b76c and no badges, though this
			// view's earlier bitmaps were already recycled above.
			SpannableString span = new SpannableString(message.getNickname());
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#01b76c")), 0, message
					.getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return span;
		}
	}

}
