/*
 * Stand-in for ijkplayer's MediaController (tv.danmaku.ijk.media.widget): the playback controls of
 * a VideoView. Here a plain view that knows its player and toggles play/pause when tapped while
 * shown.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

    public interface MediaPlayerControl {
        void start();

        void pause();

        boolean isPlaying();
    }

    private MediaPlayerControl player;
    private boolean showing;

    public MediaController(Context context) {
        super(context);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    public void show() {
        showing = true;
    }

    public void hide() {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && showing && player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
