/*
 * Fills list rows from a list of tasks. Each row shows a title, a description, a divider visible
 * only on the last row, and one action button whose label, background, colour and enabled state
 * come from the task. A task with a user record is labelled by its numeric status; one without is
 * labelled by its behaviour string. The button carries its task as a tag, and clicks go through
 * this adapter to the owning activity's onTaskClick.
 */
package com.vellavik.dwzb.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.activity.TaskActivity;
import com.vellavik.dwzb.model.TaskInfo;
import com.vellavik.dwzb.model.TaskStatusInfo;

import java.util.List;

public class TaskListAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Held by reference. getCount treats null as empty, so getView only runs when the list has
	 * items.
	 */
	private List<TaskInfo> tasks;

	private LayoutInflater inflater;

	private TaskActivity activity;

	public TaskListAdapter(TaskActivity activity, List<TaskInfo> tasks) {
		this.activity = activity;
		this.tasks = tasks;
		inflater = this.activity.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		
		TaskViewHolder holder;

		// View lookups and the click listener are set up once per inflated row; recycled rows
		// reuse them through the tag.
		if (rowView == null) {
			holder = new TaskViewHolder();

			rowView = inflater.inflate(R.layout.adapter_task, null);

			holder.titleView = ((TextView) rowView.findViewById(R.id.adapter_title));
			holder.descView = (TextView) rowView.findViewById(R.id.adapter_text1);
			holder.actionButton = (Button) rowView.findViewById(R.id.adapter_btn);
			holder.dividerView = (ImageView) rowView.findViewById(R.id.div_iv);

			holder.actionButton.setOnClickListener(TaskListAdapter.this);

			rowView.setTag(holder);
		} else {
			holder = (TaskViewHolder) rowView.getTag();
		}

		// 复用的行也按位置设分隔线
		if (position == tasks.size() - 1) {
			holder.dividerView.setVisibility(View.VISIBLE);
		} else {
			holder.dividerView.setVisibility(View.GONE);
		}

		TaskInfo task = tasks.get(position);

		holder.titleView.setText(task.getTask_name());
		holder.descView.setText(task.getTask_desc());

		// The single listener reads this tag back in onClick to know which task was tapped.
		holder.actionButton.setTag(task);

		// Resets to disabled on every bind so a recycled row does not keep an earlier enabled
		// state; only the branches below re-enable it.
		holder.actionButton.setEnabled(false);
		
		TaskStatusInfo userTask = task.getUser_task();

		// Status mapping: null or an unknown value shows "未完成" in grey, disabled; 2 shows an
		// enabled "领取"; 3 shows "已领取", still disabled.
		if (null != userTask) {
			if (null == userTask.getStatus()) {
				holder.actionButton.setText("未完成");
				holder.actionButton.setBackgroundResource(R.drawable.trandparent);
				holder.actionButton.setTextColor(Color.parseColor("#858585"));
			} else {
				if (2 == userTask.getStatus()) {
					holder.actionButton.setEnabled(true);
					holder.actionButton.setText("领取");
					holder.actionButton.setBackgroundResource(R.drawable.task_y_bom_ic);
					holder.actionButton.setTextColor(Color.parseColor("#ffffff"));
				} else if (3 == userTask.getStatus()) {
					holder.actionButton.setText("已领取");
					holder.actionButton.setBackgroundResource(R.drawable.task_w_bom_ic);
					holder.actionButton.setTextColor(Color.parseColor("#ffffff"));
				} else{
					holder.actionButton.setText("未完成");
					holder.actionButton.setBackgroundResource(R.drawable.trandparent);
					holder.actionButton.setTextColor(Color.parseColor("#858585"));
				}
			}
		}else{
			// Five known behaviour strings enable the button. "daily_login" gets the claim style,
			// the other four get the selector style, and any other value shows a disabled "未完成".
			String action = task.getTask_behavior();
			if("bind_mobile".equals(action)){//绑定
				holder.actionButton.setEnabled(true);
				holder.actionButton.setText("绑定");
				holder.actionButton.setBackgroundResource(R.drawable.selector_task_item_btn);
				holder.actionButton.setTextColor(Color.parseColor("#858585"));
			}else if("recharging".equals(action)){//充值
				holder.actionButton.setEnabled(true);
				holder.actionButton.setText("充值");
				holder.actionButton.setBackgroundResource(R.drawable.selector_task_item_btn);
				holder.actionButton.setTextColor(Color.parseColor("#858585"));
			}else if("send_gift".equals(action)){//送礼
				holder.actionButton.setEnabled(true);
				holder.actionButton.setText("送礼");
				holder.actionButton.setBackgroundResource(R.drawable.selector_task_item_btn);
				holder.actionButton.setTextColor(Color.parseColor("#858585"));
			}else if("share_to_sns".equals(action)){//分享
				holder.actionButton.setEnabled(true);
				holder.actionButton.setText("分享");
				holder.actionButton.setBackgroundResource(R.drawable.selector_task_item_btn);
				holder.actionButton.setTextColor(Color.parseColor("#858585"));
			}else if("daily_login".equals(action)){//登录
				holder.actionButton.setEnabled(true);
				holder.actionButton.setText("领取");
				holder.actionButton.setBackgroundResource(R.drawable.task_y_bom_ic);
				holder.actionButton.setTextColor(Color.parseColor("#ffffff"));
			}
			else{
				holder.actionButton.setText("未完成");
				holder.actionButton.setBackgroundResource(R.drawable.trandparent);
				holder.actionButton.setTextColor(Color.parseColor("#858585"));
			}
			
		}


		return rowView;
	}

	@Override
	public int getCount() {

		return (null != tasks ? tasks.size() : 0);

	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.adapter_btn:

				// The cast relies on getView having set this button's tag to a TaskInfo.
				final TaskInfo task = (TaskInfo) v.getTag();

				activity.onTaskClick(task);

				break;
		}

	}

	private class TaskViewHolder {
		TextView titleView;
		TextView descView;
		ImageView dividerView;
		Button actionButton;
	}

}
