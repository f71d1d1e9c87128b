/*
 * Binds a list of account records to list rows, showing each record's creation time, a fixed coin
 * label and an amount. Rows are recycled through a holder kept in the row's tag, so the layout is
 * inflated and the three text views are looked up only when no reusable row is passed in.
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

public class RechargeAdapter2 extends BaseAdapter {
	
	private Activity                activity;
	private LayoutInflater          inflater;
	private List<AccountInfo>       accountList;
	
	/**
	 * 记录文字和货币信息
	 */
	public RechargeAdapter2(Activity activity, List<AccountInfo> data) {
		this.activity    = activity;
		this.accountList = data;
		this.inflater    = activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RechargeViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new RechargeViewHolder();
			// Inflating with a null parent means the root layout parameters of adapter_recharge
			// are not applied; the list view supplies its own.
			convertView = inflater.inflate(R.layout.adapter_recharge, null);
			viewHolder.dateText = (TextView)convertView.findViewById(R.id.col_1);
			viewHolder.currencyText = (TextView)convertView.findViewById(R.id.col_2);
			viewHolder.amountText = (TextView)convertView.findViewById(R.id.col_3);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (RechargeViewHolder)convertView.getTag();
		}
		// The position always falls below getCount, which returns 0 for a null list, so a null
		// list is never read here.
		AccountInfo balance = accountList.get(position);
		viewHolder.dateText.setText(balance.getCreate_time()); //设置日期
		viewHolder.currencyText.setText("金币"); //设置货币单位
		// Concatenating with an empty string always passes a String, so setText never takes the
		// amount as a resource id.
		viewHolder.amountText.setText(""+balance.getRed_joker_money());
		return convertView;
	}

	@Override
	public int getCount() {
		return accountList != null ? accountList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Every position gives a null item and id 0, so callers cannot fetch records through the
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private class RechargeViewHolder {
		public TextView dateText;
		public TextView currencyText;
		public TextView amountText;
	}
}
