/*
 * Lazily created singleton that maps each name in NAMES to a "[name]" key and to the asset
 * emoji/emoji_N.png, where N is the name's 1-based position. The constructor also splits the keys
 * into pages of at most PAGE_SIZE, each ending in a delete marker. Emoji bitmaps are decoded once
 * and cached in emojiBitmaps, and init can preload them all. parseEmoji and getEmojiSpannable turn
 * keys into ImageSpans 20 dp high. Rank, guard and manager badges are decoded fresh on each call
 * and added to a list the caller owns.
 */
package com.vellavik.dwzb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.vellavik.dwzb.App;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

// 聊天表情 (文字中的 "[名称]"，图片在 assets/emoji) 和等级、守护图标 (assets/rank)
public class EmojiManager {
    /**
     * Order matters: index i maps to emoji_(i+1).png, so inserting a name shifts the file of every
     * later name.
     */
    private static final String[] NAMES = {"微笑", "大笑", "害羞", "调皮", "惊讶", "流泪", "生气", "得意", "酷", "晕",
            "睡觉", "可怜", "偷笑", "再见", "疑问", "鼓掌", "点赞", "爱心", "玫瑰", "太阳"};
    private static final int PAGE_SIZE = 20;
    /**
     * Matches '[', then one or more non-bracket characters, then ']'. In "hi[微笑]" it finds "[微笑]";
     * in "[[a]" it matches only "[a]". Matches that are not keys stay plain text, because
     * emojiBitmap returns null for them.
     */
    private static final Pattern EMOJI = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static EmojiManager instance;

    /**
     * Public and mutable; each page holds keys followed by the marker string "EMOJI_DELETE_NAME".
     */
    public List<List<String>> emojiLists = new ArrayList<List<String>>();
    private Map<String, String> emojiFiles = new HashMap<String, String>();
    /**
     * A failed load is stored as null, and since get then returns null, the next request tries the
     * asset again.
     */
    private Map<String, Bitmap> emojiBitmaps = new HashMap<String, Bitmap>();

    private EmojiManager() {
        List<String> page = new ArrayList<String>();
        for (int i = 0; i < NAMES.length; i++) {
            String key = "[" + NAMES[i] + "]";
            emojiFiles.put(key, "emoji/emoji_" + (i + 1) + ".png");
            page.add(key);
            // With 20 names and PAGE_SIZE 20, the page fills at i = 19, which is also the last
            // index, so there is one page of 20 keys plus the marker. A 21st name would start a
            // second page holding one key and the marker.
            if (page.size() == PAGE_SIZE || i == NAMES.length - 1) {
                page.add("EMOJI_DELETE_NAME");
                emojiLists.add(page);
                page = new ArrayList<String>();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * Decodes every emoji up front so later text rendering is served from the cache.
     */
    public void init() {
        for (String key : emojiFiles.keySet()) {
            emojiBitmap(key);
        }
    }

    /**
     * A missing asset, or data BitmapFactory can't decode, gives null, and every caller here skips
     * null.
     */
    private static Bitmap loadAsset(String path) {
        try {
            InputStream in = App.appContext.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Synchronized so that the cache lookup and fill happen as one step. Keys not in emojiFiles
     * return null without opening any asset.
     */
    private synchronized Bitmap emojiBitmap(String key) {
        String file = emojiFiles.get(key);
        if (file == null) {
            return null;
        }
        Bitmap bitmap = emojiBitmaps.get(key);
        if (bitmap == null) {
            bitmap = loadAsset(file);
            emojiBitmaps.put(key, bitmap);
        }
        return bitmap;
    }

    private static BitmapDrawable drawable(Context context, Bitmap bitmap, int heightDp) {
        BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);
        // Converts dp to px with rounding; 20 dp at density 3.0 gives 60.5, which becomes 60 px.
        // Width keeps the aspect ratio: a 64x48 bitmap becomes 64*60/48 = 80 px wide. Multiplying
        // before dividing keeps the integer result from truncating early.
        int h = (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f);
        d.setBounds(0, 0, bitmap.getWidth() * h / bitmap.getHeight(), h);
        return d;
    }

    public SpannableString parseEmoji(Context context, String text) {
        SpannableString span = new SpannableString(text);
        Matcher m = EMOJI.matcher(text);
        // Each match that has a bitmap becomes an image span over its own characters, and the text
        // stays unchanged underneath, so copying it gives "[name]".
        while (m.find()) {
            Bitmap bitmap = emojiBitmap(m.group());
            if (bitmap != null) {
                span.setSpan(new ImageSpan(drawable(context, bitmap, 20), ImageSpan.ALIGN_BOTTOM),
                        m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    public SpannableString getEmojiSpannable(Context context, String key) {
        Bitmap bitmap = emojiBitmap(key);
        // Unknown keys give null, so callers must check before appending the result.
        if (bitmap == null) {
            return null;
        }
        SpannableString span = new SpannableString(key);
        span.setSpan(new ImageSpan(drawable(context, bitmap, 20), ImageSpan.ALIGN_BOTTOM),
                0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public Bitmap getRankBitmap(String rank) {
        // Decoded fresh on each call and not cached, so the caller owns the bitmap.
        return loadAsset("rank/rank" + rank + ".png");
    }

    // 在文字前加等级、守护 (1 月，2 年)、房管 (userType 3) 图标
    // cache 里的图片由调用方回收，所以每个图标单独解码
    public CharSequence addUserBadges(SpannableString span, String rank, List<BitmapDrawable> cache, int userType, int guardType) {
        // Badges are placed in a fixed order before the text: rank first, then guard, then
        // manager.
        List<String> badges = new ArrayList<String>();
        badges.add("rank/rank" + rank + ".png");
        if (guardType > 0) {
            badges.add("rank/guard_" + guardType + ".png");
        }
        if (userType == 3) {
            badges.add("rank/manager.png");
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (String badge : badges) {
            // A missing asset, such as one for an unknown rank string, drops just that badge.
            Bitmap bitmap = loadAsset(badge);
            if (bitmap == null) {
                continue;
            }
            BitmapDrawable d = drawable(App.appContext, bitmap, 16);
            cache.add(d);
            int start = builder.length();
            // Each badge takes two characters, "* ", and its span covers only the '*', leaving a
            // space between icons. Rank plus guard gives "* * " before the text, with spans at 0
            // and 2.
            builder.append("* ");
            builder.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Appending a Spanned copies its spans, so emoji spans already in span stay after the
        // badges.
        builder.append(span);
        return builder;
    }

    // 给弹幕加同样的图标，图片随弹幕回收
    public CharSequence decorateDanmaku(BaseDanmaku danmaku, SpannableString span, String rank, int userType, int guardType) {
        return addUserBadges(span, rank, danmaku.bitmapDrawableCache, userType, guardType);
    }
}
