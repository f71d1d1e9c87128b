// Stand-in for the Umeng social SDK (sign-in and share service): an image attached to a share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    final Bitmap bitmap;
    final String url;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.url = null;
    }

    // an image on the net: the service fetches it itself when it shares, off the caller's thread
    public UMImage(Context context, String url) {
        this.bitmap = null;
        this.url = url;
    }
}
