// Stand-in for DanmakuFlameMaster (pre-0.6 API): a loader that reads the whole comment stream into memory.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    /**
     * Every tag gets this same loader here, unlike the library, which returns null for a tag it
     * does not know.
     */
    public static ILoader create(String tag) {
        return new ILoader() {
            private byte[] data;

            @Override
            public void load(InputStream in) throws IllegalDataException {
                try {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; (n = in.read(b)) > 0; ) {
                        buf.write(b, 0, n);
                    }
                    data = buf.toByteArray();
                } catch (IOException e) {
                    throw new IllegalDataException(e);
                }
            }

            @Override
            public IDataSource<?> getDataSource() {
                return new IDataSource<byte[]>() {
                    @Override
                    public byte[] data() {
                        return data;
                    }
                };
            }
        };
    }
}
