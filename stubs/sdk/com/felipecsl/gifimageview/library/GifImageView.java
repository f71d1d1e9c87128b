// Small replacement for felipecsl's GifImageView: setBytes() decodes a GIF (android.graphics.Movie, or its first
// frame with BitmapFactory where Movie cannot decode), a() (the shrunken startAnimation) shows it frame by frame,
// each frame passing through OnFrameAvailable first.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    /**
     * Every frame follows the previous one by a fixed 100 ms, whatever per-frame delays the GIF
     * holds, unlike the felipecsl library, which waits each frame's own delay from its decoder.
     */
    private static final int FRAME_DELAY = 100;

    public interface OnFrameAvailable {
        Bitmap onFrameReady(Bitmap bitmap);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Movie movie;
    private Bitmap frame;
    private OnFrameAvailable onFrameAvailable;
    private long startTime;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        handler.removeCallbacks(nextFrame);
        movie = null;
        frame = null;
        try {
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable t) {
            // no native GIF decoder here
        }
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        } else {
            movie = null;
            frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    public void a() {
        startTime = SystemClock.uptimeMillis();
        handler.removeCallbacks(nextFrame);
        handler.post(nextFrame);
    }

    public void setOnFrameAvailable(OnFrameAvailable listener) {
        onFrameAvailable = listener;
    }

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (frame == null) {
                return;
            }
            if (movie != null) {
                int duration = movie.duration();
                movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
                frame.eraseColor(Color.TRANSPARENT);
                movie.draw(new Canvas(frame), 0, 0);
            }
            setImageBitmap(onFrameAvailable != null ? onFrameAvailable.onFrameReady(frame) : frame);
            if (movie != null && movie.duration() > 0) {
                handler.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(nextFrame);
    }
}
