/*
 * Supplies one list row per notice, showing each notice's title. getCount sizes the list from the
 * shared notice list, and getView fills new or recycled rows through a cached holder.
 */
package com.vellavik.dwzb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.model.NoticeInfo;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	private List<NoticeInfo> notices;
	private Activity activity;
	private LayoutInflater inflater;

	public NoticeAdapter(Activity activity, List<NoticeInfo> notices) {
		this.activity = activity;
		this.notices = notices;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder = null;
		// A null convertView means there is no row to reuse, so a new row is inflated and its
		// TextView cached in the tag. Recycled rows reuse that holder instead of looking the view
		// up again.
		if (convertView == null) {
			holder = new NoticeViewHolder();
			convertView = inflater.inflate(R.layout.adapter_notice, null);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.col_2);
			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}
		// The position is expected to lie below getCount, so it indexes the list directly.
		NoticeInfo notice = notices.get(position);
		holder.contentView.setText("" + notice.getTitle());
		return convertView;
	}

	private class NoticeViewHolder {
		public TextView contentView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return notices != null ? notices.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
