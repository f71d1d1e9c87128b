// Stand-in for the Umeng social SDK (sign-in and share service): an image attached to a share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // an image on the net, which the share service fetches itself (this stand-in shares no image)
    public UMImage(Context context, String url) {
        this.bitmap = null;
    }
}
