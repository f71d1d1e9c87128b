// Stand-in for DanmakuFlameMaster (pre-0.6 API): draws spanned (text and image) danmaku.
package master.flame.danmaku.danmaku.model.android;

public class SpannedCacheStuffer extends BaseCacheStuffer {
}
