// Stand-in for DanmakuFlameMaster (pre-0.6 API): the source a parser reads.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();
}
