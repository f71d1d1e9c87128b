/*
 * Blurs a bitmap cheaply by shrinking it to a quarter of each side and running a separable box
 * blur. The result is scaled back up to the source size. Two passes of boxBlur, first along rows
 * and then along columns, share two pixel buffers that swap the roles of input and output.
 */
package com.vellavik.dwzb.view;

import android.content.Context;
import android.graphics.Bitmap;

// 模糊图片 (个人页背景)：先缩小，均值模糊后再放大
public class BlurHelper {

    private static final int SCALE = 4;
    private static final int RADIUS = 4;

    public static BlurHelper create(Context context) {
        return new BlurHelper();
    }

    public Bitmap blur(Bitmap source) {
        // Clamping to 1 keeps tiny sources (under 4 pixels on a side) from producing a zero-size
        // bitmap.
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Horizontal pass: each of h rows of length w, stepping 1 pixel, reading pixels and
        // writing tmp.
        boxBlur(pixels, tmp, w, h, 1, w);
        // Vertical pass: each of w columns of length h, stepping w, reading tmp back into pixels.
        boxBlur(tmp, pixels, h, w, w, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(out, source.getWidth(), source.getHeight(), true);
    }

    // 每一行 (lineStep) 沿一个方向 (step) 取相邻像素的平均值
    private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so n varies. With RADIUS 4 an interior pixel
                // averages 9 samples, but i = 0 averages only 5.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
