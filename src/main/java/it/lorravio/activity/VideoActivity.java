/*
 * Plays one video full screen from a URL given in the start intent. It can lock the screen to
 * landscape and can close itself when playback ends. launch packs the URL and two flags into
 * extras, and onCreate reads them back before wiring the player view, its media controller and its
 * buffering indicator. When the URL equals the remote "androidVideoMyWayPath" constant, onStart,
 * onResume and onStop open, report and close an analytics video session. Internal links go through
 * route, and a RedirectHandler follows the activity's create, new-intent and save-state calls.
 */
package it.lorravio.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import it.lorravio.LorraVioActivity;
import it.lorravio.LorraVioApplication;
import it.lorravio.activity.base.LorraVioBaseActivity;
import it.lorravio.fragment.dialog.RoutingInternalWarningDialogFragment;
import it.lorravio.links.RoutingHelper;
import it.lorravio.social.redirect.RedirectHandler;
import it.lorravio.truck.R;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.manager.RemoteConstantManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;
import tv.danmaku.ijk.media.widget.VideoView;

public class VideoActivity extends LorraVioBaseActivity implements RoutingHelper.RoutingFacade, RoutingInternalWarningDialogFragment.RoutingWarningListener {
    public static final String TAG = VideoActivity.class.getSimpleName();

    private RedirectHandler delegate;
    private String videoUrl;
    private boolean autoClose;
    private boolean myWayVideo;
    private VideoView videoView;
    private View bufferingIndicator;
    private MediaController mediaController;

    /**
     * Writes the extras under the same keys onCreate reads, including the
     * "bundle_fixed_landascape" spelling; changing a key on one side only makes that value read as
     * null or false.
     */
    public static void launch(final Activity activity, final String videoUrl, final boolean autoClose, final boolean fixedLandscape) {
        Intent intent = new Intent(activity, VideoActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("bundle_videourl", videoUrl);
        bundle.putBoolean("bundle_autoclose", autoClose);
        bundle.putBoolean("bundle_fixed_landascape", fixedLandscape);

        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        // Read once here; playback, auto-close and the analytics check all use these fields rather
        // than the intent.
        this.videoUrl = getIntent().getExtras().getString("bundle_videourl");
        this.autoClose = getIntent().getExtras().getBoolean("bundle_autoclose");

        String videoMyWayPath = RemoteConstantManager.getStringById("androidVideoMyWayPath");
        // Uses exact string equality, so a URL that differs only by a query or a trailing slash
        // does not count as this video.
        this.myWayVideo = videoMyWayPath.equals(this.videoUrl);

        // No service connector is passed. The handler is restored from savedInstanceState, which
        // is null on first creation.
        delegate = new RedirectHandler(this, null);
        delegate.onCreate(savedInstanceState);
        delegate.restoreState(savedInstanceState);

        boolean fixedLandscapeOrientation = getIntent().getExtras().getBoolean("bundle_fixed_landascape");

        if (fixedLandscapeOrientation) {
            // to avoid orientation changes if the user rotates the device
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        bufferingIndicator = findViewById(R.id.buffering_indicator);
        mediaController = new MediaController(this);

        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(mediaController);
        videoView.setMediaBufferingIndicator(bufferingIndicator);

        videoView.setVideoPath(videoUrl);

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Reads the field when playback completes; with autoClose false the activity stays
                // open.
                if (VideoActivity.this.autoClose) {
                    VideoActivity.this.finish();
                }
            }
        });

        // Playback starts only after the controller, the indicator and the completion listener are
        // attached.
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        delegate.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (myWayVideo) {
            LorraVioApplication.getInstance().getTracker().startVideoSession();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (myWayVideo) {
            LorraVioApplication.getInstance().getTracker().sendMywayNewsVideoScreen();
        }
    }

    @Override
    protected void onStop() {
        // Closes the session before super.onStop, so each session opened in onStart is paired with
        // exactly one end.
        if (myWayVideo) {
            LorraVioApplication.getInstance().getTracker().endVideoSession();
        }
        super.onStop();
    }

    @Override
    public void route(RoutingHelper.Route route) {
        Logger.info(TAG, "internal routing: " + route);

        // Forced routes skip the warning and redirect at once. Other routes show
        // RoutingInternalWarningDialogFragment, and this activity answers it through
        // onRedirectConfirmed or onRedirectCancelled.
        if (route.forceRedirection) {
            onRedirectConfirmed(route);
        } else {
            RoutingInternalWarningDialogFragment.newInstance(route).show(getSupportFragmentManager(), RoutingInternalWarningDialogFragment.TAG);
        }
    }

    @Override
	public void onRedirectConfirmed(RoutingHelper.Route route) {
        // Only the target class goes to the delegate. This activity then finishes, so going back
        // does not return to the video.
        delegate.startActivity(LorraVioActivity.class, true);
        finish();
    }

    @Override
    public void onRedirectCancelled(RoutingHelper.Route route) {
        // do nothing
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the flags each time the window regains focus, because leaving immersive mode
        // can clear them. Below KitKat the system bars are left as they are.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // Hide the system bars (immersive full screen).
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
