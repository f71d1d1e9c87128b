/*
 * Hosts a ViewPager whose pages are built by holders from a supplied list, with optional image
 * dots at the bottom. When looping is on and there are at least two items, the adapter reports
 * size × 1000 pages and maps each to position % size. Paging starts in the middle so the user can
 * swipe either way. Auto-turning posts a repeating Runnable that is paused while the view is
 * touched or detached and resumed on release or reattach. The turning flag, turnMillis and the
 * data list are shared by the adapter, the timer and the dot logic.
 */
package com.vellavik.dwzb.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

// 轮播图：ViewPager 的页面由 PageHolder 生成，底部显示圆点，可循环、自动翻页
public class ConvenientBanner extends FrameLayout {

    /**
     * Multiplier for the virtual page count in loop mode.
     */
    private static final int LOOP_PAGES = 1000;

    private final ViewPager viewPager;
    private final LinearLayout pointLayout;
    private PageHolderCreator creator;
    private List<?> data;
    private boolean canLoop = true;
    private int[] indicatorRes;
    private long turnMillis;
    private boolean turning;
    private OnPageClickListener clickListener;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            if (data == null) {
                return 0;
            }
            // Example: 3 items with looping gives 3000 pages. With one item or looping off, the
            // count is just the list size.
            return canLoop && data.size() > 1 ? data.size() * LOOP_PAGES : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps a virtual page back to a list index, such as page 1501 with 3 items to index 0.
            // Clicks and bindData both receive this real index.
            final int realPosition = position % data.size();
            PageHolder holder = (PageHolder) creator.createHolder();
            View view = holder.createView(getContext());
            holder.bindData(getContext(), realPosition, data.get(realPosition));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(realPosition);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once turning is false or there is at most one page.
            if (turning && adapter.getCount() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                // Past the last virtual page it wraps to page 0.
                viewPager.setCurrentItem(next < adapter.getCount() ? next : 0);
                postDelayed(this, turnMillis);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pointLayout = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The dots sit 8dp above the bottom edge, centred horizontally.
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(pointLayout, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
            }
        });
    }

    // 显示或隐藏圆点
    public ConvenientBanner setPointViewVisible(boolean pointVisible) {
        pointLayout.setVisibility(pointVisible ? VISIBLE : GONE);
        return this;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (data != null) {
            adapter.notifyDataSetChanged();
            // After the count changes, jumps without animation to the new starting page. Skipped
            // when no data has been set.
            viewPager.setCurrentItem(firstItem(), false);
        }
    }

    // 设置页面
    public ConvenientBanner setPages(PageHolderCreator creator, List<?> data) {
        this.creator = creator;
        this.data = data;
        // Setting the adapter before choosing the current item is required because firstItem reads
        // the adapter's count. The data list must not be null here.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(firstItem(), false);
        // Rebuilds the dots so their count matches the new list when indicator images were set
        // earlier.
        if (indicatorRes != null) {
            setPageIndicator(indicatorRes);
        }
        return this;
    }

    // 设置圆点图片：{普通, 当前}
    public ConvenientBanner setPageIndicator(int[] indicatorRes) {
        this.indicatorRes = indicatorRes;
        pointLayout.removeAllViews();
        if (data != null) {
            // One ImageView per real item, not per virtual page. With no data the dots stay empty
            // until setPages is called.
            for (int i = 0; i < data.size(); i++) {
                ImageView point = new ImageView(getContext());
                point.setPadding(5, 0, 5, 0);
                pointLayout.addView(point);
            }
            selectPoint(viewPager.getCurrentItem());
        }
        return this;
    }

    // 每 ms 毫秒翻到下一页
    public ConvenientBanner startTurning(long ms) {
        turnMillis = ms;
        turning = true;
        removeCallbacks(turnTask);
        postDelayed(turnTask, ms);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnPageClickListener listener) {
        clickListener = listener;
        return this;
    }

    private int firstItem() {
        // Example: 3 items with looping gives 3000 pages, which exceeds 3, so the start is 3 × 500
        // = 1500. That page maps to index 0, leaving 1500 pages of room on either side.
        return adapter.getCount() > data.size() ? data.size() * (LOOP_PAGES / 2) : 0;
    }

    private void selectPoint(int position) {
        if (indicatorRes == null || data == null || data.isEmpty()) {
            return;
        }
        // Converts the virtual page to a real index. indicatorRes[1] marks the current dot and
        // indicatorRes[0] the others.
        int current = position % data.size();
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            ((ImageView) pointLayout.getChildAt(i)).setImageResource(indicatorRes[i == current ? 1 : 0]);
        }
    }

    // 触摸时暂停翻页
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A press cancels the pending turn. Release or cancel schedules a fresh full interval, so
        // the page never flips under the finger.
        if (turning && action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turnTask);
        } else if (turning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            postDelayed(turnTask, turnMillis);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer after reattachment, since detaching removed all pending turns.
        // removeCallbacks first avoids a double schedule.
        if (turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, turnMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending Runnable stops the timer from outliving the window.
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }
}
