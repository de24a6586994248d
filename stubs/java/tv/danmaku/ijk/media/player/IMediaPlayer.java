/*
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), a native video renderer not
 * served by any registry: the player interface and its listeners, as the VideoView stand-in uses
 * them.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    void start();

    void pause();

    boolean isPlaying();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
