// Stand-in for DanmakuFlameMaster (pre-0.6 API): a set of danmaku.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    int size();
}
