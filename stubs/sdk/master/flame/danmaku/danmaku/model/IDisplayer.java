// Stand-in for DanmakuFlameMaster (pre-0.6 API): the display the danmaku are laid out for.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    int DANMAKU_STYLE_DEFAULT = -1;

    float getDensity();
}
