/*
 * Stand-in for ijkplayer's VideoView (tv.danmaku.ijk.media.widget), a native video renderer: a
 * black view that decodes nothing. setVideoPath prepares at once (the buffering indicator shows
 * until then), start() plays a video of no length, so the prepared and completion listeners fire
 * on the main loop as they would for a real, very short video.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Playing lasts from start() to the next main-loop pass, when onCompletion fires unless pause()
 * came first. A start() before the posted preparation is held in startRequested and run after
 * onPrepared, and pause() drops it. A tap on this view shows or hides the attached controller.
 */
public class VideoView extends View implements MediaController.MediaPlayerControl {

    private String videoPath;
    private boolean prepared;
    private boolean playing;
    private boolean startRequested;
    private MediaController mediaController;
    private View bufferingIndicator;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    private final IMediaPlayer player = new IMediaPlayer() {
        @Override
        public void start() {
            VideoView.this.start();
        }

        @Override
        public void pause() {
            VideoView.this.pause();
        }

        @Override
        public boolean isPlaying() {
            return VideoView.this.isPlaying();
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setMediaBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoPath(String path) {
        videoPath = path;
        prepared = false;
        playing = false;
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(VISIBLE);
        }
        post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (bufferingIndicator != null) {
                    bufferingIndicator.setVisibility(GONE);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
                if (startRequested) {
                    start();
                }
            }
        });
    }

    @Override
    public void start() {
        if (!prepared) {
            startRequested = true;
            return;
        }
        startRequested = false;
        playing = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return;
                }
                playing = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(player);
                }
            }
        });
    }

    @Override
    public void pause() {
        startRequested = false;
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
