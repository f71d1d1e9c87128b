/*
 * Shows a tabbed pager of square columns. onCreate reads a column id from the intent and wires the
 * views, then starts a background load. The task fetches the square list off the main thread. Back
 * on the UI thread it prepends an "all" column with id 0, creates or refreshes the adapter, binds
 * the tab strip, and selects the page whose column id matches. A null or non-200 result shows a
 * toast and leaves the pager empty.
 */
package com.vellavik.dwzb.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.base.BaseActivity;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.adapter.HomePagerAdapter2;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.ColumnModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SquareListModel;
import com.vellavik.dwzb.view.PagerSlidingTabStrip;

import org.apache.http.HttpStatus;

import java.util.List;

public class SquareActivity extends BaseActivity {

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private HomePagerAdapter2 pagerAdapter;
	/**
	 * Defaults to 0, the same id given to the prepended column, so with no intent extra the first
	 * tab is selected.
	 */
	private int columnId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square);
		// Must be set before the task starts, because fetchSquareList reads it on the background
		// thread.
		columnId = getIntent().getIntExtra("column_id", 0);
		initViews();
		new SquareLoadTask().execute();
	}

	private void initViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.hlv);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Converts 12sp to pixels using the display metrics, so the tab text follows the user's
		// font scale.
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12f, dm));
		viewPager = (ViewPager) findViewById(R.id.contentViewPager);

		ImageView backView = (ImageView) findViewById(R.id.view_btn_back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back(SquareActivity.this);
			}
		});
	}

	class SquareLoadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchSquareList(params);
		}

		@Override
		protected void onPostExecute(Object resultModel) {
			showColumns((ResultModel<SquareListModel>) resultModel);
		}

		/**
		 * Exceptions are caught here, so a failed request reaches showColumns as null instead of
		 * crashing the task.
		 */
		protected ResultModel<SquareListModel> fetchSquareList(Object... params) {
			ResultModel<SquareListModel> resultModel = null;
			try {
				resultModel = ServerApi.fetchSquareList(columnId, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultModel;
		}

		protected void showColumns(ResultModel<SquareListModel> resultModel) {
			// A null result covers a thrown exception, and any error code other than 200 is also
			// treated as failure.
			if (resultModel == null
					|| resultModel.getErrorCode() != HttpStatus.SC_OK) {
				Toast.makeText(context, "获取数据失败", Toast.LENGTH_LONG).show();
				return;
			}

			List<ColumnModel> columns = resultModel.getResult().getColumns();
			ColumnModel col = new ColumnModel();
			col.setId(0);
			col.setName("全部");
			// Inserting at index 0 shifts every server column one page to the right.
			columns.add(0, col);

			// The first result builds the adapter, and any later result reuses it and notifies the
			// pager.
			if (pagerAdapter == null) {
				pagerAdapter = new HomePagerAdapter2(context,
						resultModel.getResult());
				viewPager.setAdapter(pagerAdapter);
			} else {
				pagerAdapter.setSquareList(resultModel.getResult());
				pagerAdapter.notifyDataSetChanged();
			}
			// Runs after the adapter is set, so the strip can read the pager's pages.
			tabStrip.setViewPager(viewPager);
			// position current page.
			for (int i = 0; i < columns.size(); i++) {
				if (columns.get(i).getId() == columnId) {
					viewPager.setCurrentItem(i);
					break;
				}
			}
		}
	}

}
