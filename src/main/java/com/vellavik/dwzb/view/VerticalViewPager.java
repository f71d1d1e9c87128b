/*
 * Stacks PagerAdapter pages one below another, each the full height of the pager, and changes page
 * by scrolling its own content, so page n shows at scrollY n * height. populate() creates and
 * destroys adapter items around curItem and is deferred to onMeasure until the first layout. A
 * drag moves scrollY directly. On release, setCurrentItem picks a page and either jumps there or
 * animates there with the Scroller, stepped by settleTask. The listener hears offsets from
 * onScrollChanged, page selections, and IDLE, DRAGGING and SETTLING transitions.
 */
package com.vellavik.dwzb.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

// 竖向翻页，每页一屏；当前页和前后两页保持创建 (从第一次 measure 起)
public class VerticalViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    /**
     * Adapter objects keyed by page position. After each populate() it holds at most the three
     * positions curItem-1 to curItem+1.
     */
    private final SparseArray<Object> items = new SparseArray<Object>();
    private int curItem;
    private OnPageChangeListener listener;
    private boolean touchEnabled = true;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private float downX, downY, lastY;
    private boolean dragging;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Stays true until the first onLayout. While it is true, setAdapter and setCurrentItem leave
     * populate() to onMeasure.
     */
    private boolean firstLayout = true;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        // This is four times the platform minimum, so only a clear flick turns a page by velocity,
        // and slower releases snap to the nearest page.
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
    }

    public void setAdapter(PagerAdapter adapter) {
        // The old items are destroyed in one startUpdate/finishUpdate batch and then cleared, so
        // populate and positionOf never meet objects of the previous adapter.
        if (this.adapter != null) {
            this.adapter.startUpdate(this);
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            this.adapter.finishUpdate(this);
            items.clear();
        }
        this.adapter = adapter;
        curItem = 0;
        scrollTo(0, 0);
        if (!firstLayout) {
            populate();
        }
        requestLayout();
    }

    public void setCurrentItem(int item) {
        // Animates only once the pager has a height. At height 0 the jump goes to scrollY 0, and
        // onSizeChanged later moves it to curItem * h.
        setCurrentItem(item, getHeight() > 0);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    // false 时不能拖动翻页
    public void setTouch(boolean touch) {
        touchEnabled = touch;
    }

    private void setCurrentItem(int item, boolean smooth) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // The requested page is clamped into range. With 5 pages, 7 becomes 4 and -1 becomes 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != curItem;
        curItem = item;
        if (!firstLayout) {
            populate();
        }
        int y = item * getHeight();
        // When already at the target offset, or when not animating, any running settle is stopped
        // and the view jumps, ending in IDLE.
        if (smooth && getScrollY() != y) {
            setScrollState(SCROLL_STATE_SETTLING);
            // This starts a 300 ms scroll from the current offset. Removing the task first keeps a
            // single settle loop running.
            scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
            removeCallbacks(settleTask);
            postOnAnimation(settleTask);
        } else {
            scroller.forceFinished(true);
            scrollTo(0, y);
            setScrollState(SCROLL_STATE_IDLE);
        }
        // The selection is reported at once, before any animation finishes, and only when the page
        // actually changed.
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        adapter.startUpdate(this);
        // The loop walks backwards because removeAt shifts the entries after the removed index.
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (Math.abs(position - curItem) > 1) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        // With curItem 0 and 5 pages, position -1 is skipped, and 0 and 1 are created if they are
        // missing.
        for (int position = curItem - 1; position <= curItem + 1; position++) {
            if (position >= 0 && position < adapter.getCount() && items.get(position) == null) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        adapter.setPrimaryItem(this, curItem, items.get(curItem));
        adapter.finishUpdate(this);
    }

    /**
     * Maps a child view back to its page by asking the adapter which kept object it belongs to. It
     * returns -1 when none matches, and onLayout then leaves that child unplaced.
     */
    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (firstLayout) {
            populate();
        }
        // getDefaultSize gives the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED. Every
        // child is then measured to exactly the pager size.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(ws, hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        firstLayout = false;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position >= 0) {
                // Page p is laid out from p * height down, so scrolling to p * height shows it.
                // With height 1000, page 2 spans 2000 to 3000.
                child.layout(0, position * height, r - l, (position + 1) * height);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stops any animation and realigns the scroll to the current page for the new height. For
        // example, page 2 at height 800 gives scrollY 1600.
        scroller.forceFinished(true);
        scrollTo(0, curItem * h);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && getHeight() > 0) {
            // With height 1000 and t 2350, the position is 2, the offset is 350 px and the
            // fraction is 0.35.
            int position = t / getHeight();
            int offsetPixels = t - position * getHeight();
            listener.onPageScrolled(position, (float) offsetPixels / getHeight(), offsetPixels);
        }
    }

    /**
     * Runs once per animation frame. computeScrollOffset advances the Scroller by elapsed time,
     * and the task reposts itself until the scroll ends, then reports IDLE.
     */
    private final Runnable settleTask = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(0, scroller.getCurrY());
            }
            if (scroller.isFinished()) {
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                postOnAnimation(this);
            }
        }
    };

    private void setScrollState(int state) {
        // Only real changes are reported, so repeated calls with the same state stay silent.
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Watches events headed for the children and takes over once the finger has moved past the
     * slop and more vertically than horizontally. Returning true then sends the rest of the
     * gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled || adapter == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - downY);
                if (dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
                    startDrag(ev);
                }
                break;
        }
        return dragging;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        // Restarting from the current Y keeps the page from jumping by the slop distance on the
        // first drag step.
        lastY = ev.getY();
        // Stopping the Scroller and its task lets the finger catch a page in mid-settle. Stopping
        // parent interception keeps an outer scroller from taking the gesture.
        scroller.forceFinished(true);
        removeCallbacks(settleTask);
        getParent().requestDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || adapter == null) {
            return false;
        }
        if (velocityTracker == null) {
            // A tracker is obtained lazily per gesture and recycled at UP or CANCEL.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    // The scroll is kept between the first page and the top of the last page. With
                    // 4 pages and height 1000, the maximum is 3000.
                    int max = (adapter.getCount() - 1) * getHeight();
                    // A finger moving up lowers Y, which raises scrollY and brings later pages
                    // into view.
                    int y = getScrollY() + (int) (lastY - ev.getY());
                    scrollTo(0, Math.max(0, Math.min(y, max)));
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    // Velocity is in pixels per second. Without a fling, the nearest page wins:
                    // scrollY 1600 at height 1000 rounds 1.6 to page 2.
                    int target = Math.round((float) getScrollY() / getHeight());
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                        // A fast upward fling (negative velocity) goes to the page after curItem,
                        // and a downward fling goes to the page before it. This is relative to
                        // curItem, not the rounded page, and setCurrentItem clamps the result.
                        // CANCEL never counts as a fling.
                        target = velocity < 0 ? curItem + 1 : curItem - 1;
                    }
                    dragging = false;
                    setCurrentItem(target, true);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }
}
