// Stand-in for DanmakuFlameMaster (pre-0.6 API) with this app's customised BaseDanmaku (gifUrl, bitmapDrawableCache).
package master.flame.danmaku.danmaku.model;

import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.List;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    /**
     * Unlike the library's abstract BaseDanmaku, which reports its type through getType(), the
     * type here is a plain final field.
     */
    public final int type;
    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public long time;
    public float textSize;
    public int textColor;
    public String gifUrl;
    public List<BitmapDrawable> bitmapDrawableCache = new ArrayList<BitmapDrawable>();

    public BaseDanmaku(int type) {
        this.type = type;
    }
}
