// Stand-in for DanmakuFlameMaster (pre-0.6 API): the danmaku view as the app sees it.
package master.flame.danmaku.controller;

import android.view.View;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    void release();

    View getView();

    void setCallback(DrawHandler.Callback callback);

    void start();

    void setOnDanmakuClickListener(OnDanmakuClickListener listener);

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);

    void setVisibility(int visibility);

    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);

    boolean isShown();

    void hide();

    void show();

    interface OnDanmakuClickListener {
        void onDanmakuClick(BaseDanmaku latest);

        void onDanmakuClick(IDanmakus danmakus);
    }
}
