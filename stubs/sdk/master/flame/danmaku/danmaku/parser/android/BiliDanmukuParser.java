// Stand-in for DanmakuFlameMaster (pre-0.6 API): the Bilibili comment-file parser. The stand-in reads no comments
// (the app only ever starts from an empty parser).
package master.flame.danmaku.danmaku.parser.android;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {
    @Override
    protected IDanmakus parse() {
        return new Danmakus();
    }
}
