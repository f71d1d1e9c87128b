/*
 * Binds account records to three-column rows: the create time, the item name followed by " x" and
 * the count, and the amount with a leading "-" and "金币". It uses the view-holder pattern, and a
 * null list shows as no rows.
 */
package com.vellavik.dwzb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.model.AccountInfo;

import java.util.List;

/** 消费记录: 日期, 消费项目 x 数量, 花费金币 */
public class RechargeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AccountInfo> accountList;

	public RechargeAdapter(Activity activity, List<AccountInfo> data) {
		this.accountList = data;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Views are inflated and looked up only when no recycled row is available.
			convertView = inflater.inflate(R.layout.adapter_recharge, null);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.col_1);
			viewHolder.itemText = (TextView) convertView.findViewById(R.id.col_2);
			viewHolder.amountText = (TextView) convertView.findViewById(R.id.col_3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AccountInfo info = accountList.get(position);
		viewHolder.dateText.setText(info.getCreate_time());
		// For example, name "A" with count 5 shows "A x5".
		viewHolder.itemText.setText(info.getCorresponding_name() + " x" + info.getCorresponding_num());
		// The minus sign is added here as text, so an amount of 50 shows as "-50金币".
		viewHolder.amountText.setText("-" + info.getRed_joker_money() + "金币");
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be created before the data arrives.
		return accountList != null ? accountList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return accountList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	private class ViewHolder {
		public TextView dateText;
		public TextView itemText;
		public TextView amountText;
	}
}
