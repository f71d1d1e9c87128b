// Stand-in for the DanmakuFlameMaster renderer view: draws nothing; it keeps the danmaku added (getDanmakus()),
// a clock started by start(), and the show/hide state.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private final List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
    private DrawHandler.Callback callback;
    private long startTime = -1;
    private boolean danmakuVisible = true;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<BaseDanmaku> getDanmakus() {
        return danmakus;
    }

    @Override
    public void release() {
        danmakus.clear();
        startTime = -1;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        // nothing is drawn, so there is no danmaku to click
    }

    /**
     * This calls prepared() at once on the calling thread and never parses the parser, whereas the
     * library prepares on its draw thread.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        parser.setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() {
                return getResources().getDisplayMetrics().density;
            }
        });
        if (callback != null) {
            callback.prepared();
        }
    }

    /**
     * The body is empty, so no FPS counter is drawn, unlike the library's view.
     */
    @Override
    public void showFPS(boolean show) {
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public long getCurrentTime() {
        return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        danmakus.add(item);
    }

    @Override
    public boolean isShown() {
        return danmakuVisible && super.isShown();
    }

    @Override
    public void hide() {
        danmakuVisible = false;
    }

    @Override
    public void show() {
        danmakuVisible = true;
    }
}
