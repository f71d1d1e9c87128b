// Stand-in for DanmakuFlameMaster (pre-0.6 API): a comment stream that cannot be loaded.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
