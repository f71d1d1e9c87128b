// Stand-in for DanmakuFlameMaster (pre-0.6 API): the drawing clock (a parameter type only).
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
