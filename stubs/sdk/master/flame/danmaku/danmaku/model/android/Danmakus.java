// Stand-in for DanmakuFlameMaster (pre-0.6 API): a list of danmaku.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.List;

public class Danmakus implements IDanmakus {
    final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

    @Override
    public int size() {
        return items.size();
    }
}
