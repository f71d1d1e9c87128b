// Stand-in for the giraffeplayer/ijkplayer video view: no decoder, so nothing plays; started on a path it reports
// prepared to the app's listener, and no other player event fires. It keeps the stream path. a(boolean) and b() are the shrunken names the app
// calls (release the player; re-apply the aspect ratio).
package tcking.github.com.giraffeplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private String videoPath;
    private IMediaPlayer.OnPreparedListener preparedListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int aspectRatio) {
    }

    public void b() {
        requestLayout();
    }

    public void a(boolean clearTargetState) {
        videoPath = null;
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void start() {
        if (videoPath != null && preparedListener != null) {
            final IMediaPlayer.OnPreparedListener l = preparedListener;
            post(new Runnable() {
                public void run() {
                    l.onPrepared(new IMediaPlayer() {
                    });
                }
            });
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    // no decoder: the player never reports info, error or completion

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
    }
}
