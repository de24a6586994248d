/*
 * Shows a webcam's detail in a titleless dialog and keeps its picture up to date. Arguments from
 * newInstance fill the fields in onCreate. onViewCreated wires the close, favorite and share
 * buttons. onActivityCreated fetches the detail and, on an "ok" response, dispatches by type to
 * one of three display modes: a looping slideshow of several images, a single frame reloaded after
 * each delay, or a video placeholder that launches VideoActivity. The frame loop reads the resumed
 * and framePending flags that onResume and onPause set. The slideshow's Timer is cancelled in
 * onDestroy.
 */
package it.lorravio.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.lorravio.LorraVioApplication;
import it.lorravio.activity.VideoActivity;
import it.lorravio.db.dao.WebcamTable;
import it.lorravio.net.NetworkRequester;
import it.lorravio.net.task.SocialShareTask;
import it.lorravio.preferences.ConfigPreferences;
import it.lorravio.model.SocialShareInfo;
import it.obtazo.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.obtazo.internal.constants.G;
import it.open.androidlab.util.FragmentUtils;
import it.open.androidlab.util.ListUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.handler.AppStateHandler;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.Webcam;
import it.openreply.qmaplibrary.net.model.WebcamDetail;
import it.openreply.qmaplibrary.net.task.GetWebcamDetailTask;
import it.openreply.qmaplibrary.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog fragment created through newInstance, which stores the webcam and flags as fragment
 * arguments so that onCreate can read them back, including after the fragment is recreated.
 */
public class WebcamDetailDialogFragment extends LorraVioDialogFragment
{
    public static final String        TAG                           = WebcamDetailDialogFragment.class.getSimpleName();

    // DATA
    private static final String BUNDLE_KEY_WEBCAM_ADS_CONTAINER = "BUNDLE_KEY_WEBCAM_ADS_CONTAINER";
    /**
     * Argument key for whether the favorite and share button row is shown.
     */
    private static final String BUNDLE_KEY_SHOW_SAVE = "BUNDLE_KEY_SHOW_SAVE";
    /**
     * Argument key for whether a video-type webcam starts playing by itself.
     */
    private static final String BUNDLE_KEY_AUTOPLAY = "BUNDLE_KEY_AUTOPLAY";
    /**
     * Webcam read from the arguments in onCreate; its name, id, type and detail address drive the
     * whole dialog.
     */
    private Webcam              webcam;
    /**
     * Detail stored once the network response is "ok"; onResume and the slideshow period read it
     * later.
     */
    private WebcamDetail        webcamDetail;
    /**
     * True between onActivityCreated or onResume and onPause; the frame loop reloads only while it
     * is true.
     */
    private boolean             resumed;
    /**
     * Set when a frame reload comes due while the fragment is paused, so that onResume can restart
     * the loop exactly once.
     */
    private boolean             framePending;
    /**
     * When true, a "video" detail opens VideoActivity without a tap.
     */
    private boolean             autoPlay;
    /**
     * Copied from the arguments; chooses between wiring the button row and hiding it.
     */
    private boolean             showSave;
    /**
     * Set from the same argument as showSave in onCreate.
     */
    private boolean             saveEnabled;

    // VIEWS
    private View                loadingView;
    /**
     * Made visible by showError once every display route has failed.
     */
    private View                errorView;
    /**
     * Holds framesPlaceholder and is shown only for the "frames" detail type.
     */
    private View                framesContainer;
    private ImageView           framesPlaceholder;
    private View                videoContainer;
    /**
     * Receives the video's placeholder image; its load result decides whether the play button
     * appears.
     */
    private ImageView           videoPlaceholder;
    private View                playButton;
    /**
     * Parent to which showImages adds one ImageView per image URL; the slideshow toggles their
     * visibility.
     */
    private LinearLayout        imagesContainer;

    // Slideshow objects
    private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
    /**
     * Image URLs in response order; an index into this array is the tag of the matching ImageView,
     * and the slideshow uses it to step to the next view.
     */
    private String[] images;
    /**
     * onDestroy recycles and clears whatever bitmaps this list holds.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Created once by startSlideshow; its being non-null keeps later calls from scheduling a
     * second task.
     */
    private TimerTask slideshowTask;
    /**
     * Runs the slideshow task on the timer's own thread, so each visibility change is posted back
     * through mHandler.
     */
    private Timer timer = new Timer();
    /**
     * Number of images, used as the modulus when the slideshow wraps from the last image to the
     * first.
     */
    private int imageCount;
    /**
     * Counts image load failures; only when it reaches the number of images does the dialog show
     * the error state.
     */
    private int failedImageCount = 0;

    /**
     * Builds the dialog with its arguments set; the caller then shows it through a
     * FragmentManager.
     */
    public static WebcamDetailDialogFragment newInstance(Webcam webcam, boolean showSave, boolean autoPlay)
    {
        WebcamDetailDialogFragment fragment = new WebcamDetailDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_WEBCAM_ADS_CONTAINER, webcam);
        bundle.putBoolean(BUNDLE_KEY_SHOW_SAVE, showSave);
        bundle.putBoolean(BUNDLE_KEY_AUTOPLAY, autoPlay);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Reports back only when a target fragment was set. It always reports RESULT_OK with no
        // data, under the request code given with that target, whether the dialog was closed by
        // the close button or otherwise.
        if (getTargetFragment() != null)
        {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Applies the no-title style with the sub-activity theme before any view is made.
        setStyle(STYLE_NO_TITLE, R.style.SubActivityTheme);
        // Reads the arguments that newInstance stored, so a fragment built without newInstance has
        // no arguments to read here.
        webcam = (Webcam) getArguments().getSerializable(BUNDLE_KEY_WEBCAM_ADS_CONTAINER);
        // Both flags start out equal, taken from the one boolean argument.
        showSave = saveEnabled = (getArguments().getBoolean(BUNDLE_KEY_SHOW_SAVE));
        autoPlay = getArguments().getBoolean(BUNDLE_KEY_AUTOPLAY);
    }

    /**
     * The layout is inflated with a null parent, as a dialog's content has none, which is why the
     * inflate lint warning is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Window changes go before the content is returned; requestFeature in particular must come
        // before the window's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.comfortTheme;
        // The dialog can't be dismissed by a tap outside it; the close icon or back press
        // dismisses it.
        getDialog().setCanceledOnTouchOutside(false);

        // Only the loading and error views are looked up here because onActivityCreated shows the
        // loading view right away; the other views are found in onViewCreated.
        mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_webcam, null);

        loadingView = mContentView.findViewById(it.lorravio.truck.R.id.cam_loading);
        errorView = mContentView.findViewById(it.lorravio.truck.R.id.cam_error);

        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Local table of favorite webcams; both the initial button state and the toggle clicks go
        // through it.
        final WebcamTable webcamTable = LorraVioApplication.getInstance().getServiceManager().getWebcamDao();

        framesContainer = mContentView.findViewById(it.lorravio.truck.R.id.container_webcam_frames);
        framesPlaceholder = (ImageView) mContentView.findViewById(it.lorravio.truck.R.id.frames_placeholder);

        videoContainer = mContentView.findViewById(it.lorravio.truck.R.id.container_webcam_video);
        videoPlaceholder = (ImageView) mContentView.findViewById(it.lorravio.truck.R.id.video_placeholder);
        playButton = mContentView.findViewById(it.lorravio.truck.R.id.btn_play_image);

        imagesContainer = (LinearLayout) mContentView.findViewById(it.lorravio.truck.R.id.container_webcam_images);

        ((TextView) mContentView.findViewById(it.lorravio.truck.R.id.textView_webcam_title)).setText(webcam.getName());

        ((ImageView) mContentView.findViewById(it.lorravio.truck.R.id.imageView_webcam_close)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissAllowingStateLoss();
            }
        });

        // The button row, the favorite and remove pair, and share are wired only when showSave is
        // set; otherwise the whole row is hidden.
        final View buttonsContainer = mContentView.findViewById(it.lorravio.truck.R.id.container_btns);
        final View favoriteButton = mContentView.findViewById(it.lorravio.truck.R.id.textView_webcam_add_preferred);
        final View removeButton = mContentView.findViewById(it.lorravio.truck.R.id.textView_webcam_remove_preferred);
        final View shareButton = mContentView.findViewById(it.lorravio.truck.R.id.btn_share);

        if (showSave)
        {
            buttonsContainer.setVisibility(View.VISIBLE);

            // Just one of the favorite and remove buttons is visible at a time, chosen by whether
            // the webcam's id is already stored.
            final boolean existsById = webcamTable.existsById(webcam.getId());
            favoriteButton.setVisibility(existsById ? View.GONE : View.VISIBLE);
            removeButton.setVisibility(existsById ? View.VISIBLE : View.GONE);

            // Tracks the switch, stores the webcam and swaps the buttons so that remove becomes
            // the visible one.
            favoriteButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LorraVioApplication.getInstance().getTracker().trackCamerasFavoriteSwitch(true);
                    webcamTable.insert(webcam);
                    favoriteButton.setVisibility(View.GONE);
                    removeButton.setVisibility(View.VISIBLE);
                }
            });

            removeButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LorraVioApplication.getInstance().getTracker().trackCamerasFavoriteSwitch(false);
                    // Deletes the stored row whose "_id" column matches this webcam's id, then
                    // swaps the buttons back.
                    webcamTable.delete(false, "_id", webcam.getId());
                    favoriteButton.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.GONE);
                }
            });

            // Share is offered only for webcam types that ConfigPreferences reports as social; for
            // others the share button is hidden but the favorite buttons stay.
            if (ConfigPreferences.isSocialPoi(webcam.getType()))
            {
                shareButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Each result path below dismisses this progress. Results arriving in the
                        // background show no dialog.
                        mBridge.showProgress();
                        // Asks for share data for this webcam; each of the three listener
                        // callbacks posts the progress dismissal through mHandler and touches no
                        // view directly.
                        NetworkRequester.getInstance().requestSocialShareForPoi(webcam, new SocialShareTask.SocialShareListener()
                        {
                            @Override
                            public void onPerformed(SocialShareInfo result)
                            {
                                onSocialShare(result);
                            }

                            // On success the share dialog opens only if the app is in the
                            // foreground, with a tracking label built from the webcam type, e.g.
                            // "dettaglio " followed by the type value.
                            public void onSocialShare(final SocialShareInfo socialShareInfo)
                            {
                                if (AppStateHandler.isApplicationInForeground())
                                {
                                    mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            mBridge.dismissProgress();
                                            // getActivity() is called when the posted runnable
                                            // runs, so the dialog is shown through the activity's
                                            // support FragmentManager as it is at that moment.
                                            SocialShareDialogFragment.newInstance(String.format("dettaglio %s", webcam.getType()), webcam, socialShareInfo).show(getActivity().getSupportFragmentManager(),
                                                                                                                                                                  SocialShareDialogFragment.TAG);
                                        }
                                    });
                                }
                                else
                                {
                                    // In the background the progress is still dismissed so that it
                                    // isn't left on screen, but no dialog is shown.
                                    mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            mBridge.dismissProgress();
                                        }
                                    });
                                }
                            }

                            // A failure with an exception logs its message and, in the foreground,
                            // shows the service failure dialog, tagged with
                            // SimpleCommonDialogFragment.TAG.
                            @Override
                            public void onFailed(final Throwable throwable)
                            {
                                if (AppStateHandler.isApplicationInForeground())
                                {
                                    Logger.log("share", "reason: " + throwable.getMessage());
                                    mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            mBridge.dismissProgress();
                                            SocialServiceFailureDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), SimpleCommonDialogFragment.TAG);
                                        }
                                    });
                                }
                                else
                                {
                                    mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            mBridge.dismissProgress();
                                        }
                                    });
                                }
                            }

                            // Same handling as the exception case, but logs the HTTP-style status
                            // code instead.
                            @Override
                            public void onFailed(final int statusCode)
                            {
                                if (AppStateHandler.isApplicationInForeground())
                                {
                                    Logger.log("share", "statusCode: " + statusCode);
                                    mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            mBridge.dismissProgress();
                                            SocialServiceFailureDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), SimpleCommonDialogFragment.TAG);
                                        }
                                    });
                                }
                                else
                                {
                                    mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            mBridge.dismissProgress();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
            else
            {
                // Share is hidden when the type doesn't qualify; the favorite buttons stay usable.
                shareButton.setVisibility(View.GONE);
            }
        }
        else
        {
            // Without showSave the dialog shows the webcam alone, with no favorite or share
            // controls.
            buttonsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the detail request once the activity exists; the loading view stays up until a
     * display route or an error hides it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Marks the fragment as running so that the frame loop may reload before onResume first
        // runs.
        resumed = true;
        showLoading();
        // Fetches the detail from the webcam's getUrlDettaglio() address; results are posted
        // through mHandler before any view is touched.
        NetworkService.getInstance().getWebcamDetail(webcam.getUrlDettaglio(), new GetWebcamDetailTask.GetWebcamDetailListener()
        {
            @Override
            public void onPerformed(WebcamDetail result)
            {
                onDetailReceived(result);
            }

            public void onDetailReceived(final WebcamDetail detail)
            {
                // A null detail or any response other than "ok" (case-sensitive) is routed to
                // onFailed(-1), which hides the loading view and shows the error.
                if (detail != null && detail.getResponse().equals("ok"))
                {
                    webcamDetail = detail;
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The response can arrive after the dialog has been dismissed, so
                            // views are touched only while the fragment is still attached.
                            if (FragmentUtils.isAttached(WebcamDetailDialogFragment.this))
                            {
                                // Type is matched case-insensitively to "images", "video" or
                                // "frames"; any other value shows none of the three.
                                if ("images".equalsIgnoreCase(detail.getType()))
                                {
                                    showImages(detail);
                                }
                                else if ("video".equalsIgnoreCase(detail.getType()))
                                {
                                    showVideo(detail);
                                }
                                else if ("frames".equalsIgnoreCase(detail.getType()))
                                {
                                    showFrames(detail);
                                }
                            }
                        }
                    });
                }
                else
                {
                    // -1 is a local marker for a rejected response, logged as such; it takes the
                    // same path as a network failure.
                    onFailed(-1);
                }
            }

            // Both failure overloads log and then post the same switch from loading to error.
            @Override
            public void onFailed(int statusCode)
            {
                Utils.d("WebcamDetail", "failed " + statusCode);
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideLoading();
                        showError();
                    }
                });
            }

            @Override
            public void onFailed(Throwable throwable)
            {
                Utils.d("WebcamDetail", "failed " + throwable.toString());
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideLoading();
                        showError();
                    }
                });
            }
        });
    }

    /**
     * Resumes a frame loop that stopped while paused; framePending is cleared first so that only
     * one reload is started.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        resumed = true;
        // framePending is set only by the frame loop, so the other display modes never reload
        // here.
        if(framePending)
        {
            framePending = false;
            displayFrame(webcamDetail);
        }
    }

    /**
     * Clearing resumed makes the next due frame reload set framePending instead of loading.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        resumed = false;
    }

    /**
     * An empty or missing image list means there is no frame to show, so the error is shown
     * instead.
     */
    private void showFrames(final WebcamDetail webcamDetail)
    {
        if (ListUtils.isEmpty(webcamDetail.getImages()))
        {
            hideLoading();
            showError();
        }
        else
        {
            framesContainer.setVisibility(View.VISIBLE);
            displayFrame(webcamDetail);
        }
    }

    /**
     * Loads the first image URL into framesPlaceholder and, after every success or failure,
     * schedules the same load again. This makes an endless refresh that stops only when the
     * fragment is no longer added, or pauses while it isn't resumed.
     */
    private void displayFrame(final WebcamDetail webcamDetail)
    {
        // Only index 0 is ever loaded; the URL is fetched again on every pass with the display
        // options passed here.
        ImageLoader.getInstance().displayImage(webcamDetail.getImages().get(0),
                                               framesPlaceholder,
                                               G.OPT_DISPLAY_NO_CACHE,
                                               new SimpleImageLoadingListener()
                                               {
                                                   @Override
                                                   public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                                                   {
                                                       // Once the fragment is detached the loop is not
                                                       // rescheduled, which ends the refresh.
                                                       if (isAdded())
                                                       {
                                                           Utils.d(TAG, "doFrameRoutine FAILURE: " + failReason.getCause());
                                                           // A failed load still retries after the delay, which
                                                           // is at least 100 ms: a delay of 0 waits 100 ms,
                                                           // while a delay of 5000 waits 5000 ms.
                                                           mHandler.postDelayed(new Runnable()
                                                           {
                                                               @Override
                                                               public void run()
                                                               {
                                                                   hideLoading();
                                                                   // While paused, the retry is parked in framePending
                                                                   // instead of loading; onResume calls displayFrame to
                                                                   // pick it up.
                                                                   if(resumed)
                                                                   {
                                                                       displayFrame(webcamDetail);
                                                                   }
                                                                   else
                                                                   {
                                                                       framePending = true;
                                                                   }
                                                               }
                                                           }, Math.max(webcamDetail.getDelay(), 100));
                                                       }
                                                   }

                                                   // Success follows the same timing as failure, so the
                                                   // frame refreshes about once per delay, plus the
                                                   // load time.
                                                   @Override
                                                   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                                                   {
                                                       if (isAdded())
                                                       {
                                                           Utils.d(TAG, "doFrameRoutine SUCCESS");
                                                           mHandler.postDelayed(new Runnable()
                                                           {
                                                               @Override
                                                               public void run()
                                                               {
                                                                   hideLoading();
                                                                   if(resumed)
                                                                   {

                                                                       displayFrame(webcamDetail);
                                                                   }
                                                                   else
                                                                   {
                                                                       framePending = true;
                                                                   }
                                                               }
                                                           }, Math.max(webcamDetail.getDelay(), 100));
                                                       }
                                                   }
                                               });
    }

    /**
     * Shows the video container with its placeholder, and a tap on the container opens the video;
     * with autoPlay the video also opens by itself shortly after the dialog appears.
     */
    private void showVideo(final WebcamDetail detail)
    {
        if(autoPlay)
        {
            // Waits the platform's medium animation time so that the dialog can appear first, and
            // checks that it is still attached before launching.
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (FragmentUtils.isAttached(WebcamDetailDialogFragment.this))
                    {
                        VideoActivity.launch(getActivity(), detail.getVideo(), true, false);
                    }
                }
            }, getActivity().getResources().getInteger(android.R.integer.config_mediumAnimTime));
        }

        // The container is shown and clickable at once, before its placeholder has loaded.
        videoContainer.setVisibility(View.VISIBLE);
        videoContainer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                VideoActivity.launch(getActivity(), detail.getVideo(), true, false);
            }
        });

        ImageLoader.getInstance().displayImage(detail.getPlaceholderVideo(),
                                               videoPlaceholder,
                                               G.OPT_DISPLAY_NO_CACHE,
                                               new SimpleImageLoadingListener()
                                               {
                                                   // If the placeholder fails, the container and play
                                                   // button are hidden and the error is shown, so the
                                                   // video can no longer be opened from this dialog.
                                                   @Override
                                                   public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                                                   {
                                                       mHandler.post(new Runnable()
                                                       {
                                                           @Override
                                                           public void run()
                                                           {
                                                               // Listener callbacks can arrive after dismissal, so
                                                               // the check runs inside the posted runnable, where
                                                               // the views are touched.
                                                               if (isAdded())
                                                               {
                                                                   hideLoading();
                                                                   showError();
                                                                   videoContainer.setVisibility(View.GONE);
                                                                   playButton.setVisibility(View.GONE);
                                                               }
                                                           }
                                                       });
                                                   }

                                                   // Only a loaded placeholder reveals the play button.
                                                   @Override
                                                   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                                                   {
                                                       mHandler.post(new Runnable()
                                                       {
                                                           @Override
                                                           public void run()
                                                           {
                                                               if (isAdded())
                                                               {
                                                                   hideLoading();
                                                                   videoContainer.setVisibility(View.VISIBLE);
                                                                   playButton.setVisibility(View.VISIBLE);
                                                               }
                                                           }
                                                       });
                                                   }
                                               });
    }

    /**
     * Builds one hidden ImageView per image URL, starts loading each one, and then starts the
     * slideshow that cycles through them.
     */
    private void showImages(WebcamDetail detail)
    {
        // An empty image list gives a zero-length array, which takes the error branch below.
        images = detail.getImages().toArray(new String[detail.getImages().size()]);

        if (images != null && images.length > 0)
        {
            imagesContainer.setVisibility(View.VISIBLE);

            // imageCount is set once here; the slideshow uses it to wrap indexes.
            imageCount = images.length;

            for (int i = 0; i < images.length; i++)
            {
                final ImageView imageView = new ImageView(getActivity());
                // The tag holds the view's index into images; the slideshow adds one to it to find
                // the next view.
                imageView.setTag(i);
                // Every view starts hidden; the first slideshow tick makes the view of images[0]
                // visible.
                imageView.setVisibility(View.GONE);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ScaleType.FIT_START);
                imagesContainer.addView(imageView);

                String imageUrl = images[i];
                // Views are keyed by URL, so for a duplicated URL the map keeps only the later
                // view, and the earlier one is never shown.
                imageViews.put(imageUrl, imageView);

                // All images load at once; their order of arrival doesn't matter because the
                // slideshow order comes from the tags.
                ImageLoader.getInstance().displayImage(imageUrl,
                                                       imageView,
                                                       G.OPT_DISPLAY_NO_CACHE,
                                                       new SimpleImageLoadingListener()
                                                       {

                                                           // Each failure is counted in the posted runnable;
                                                           // the error shows only on the last one, e.g. with 3
                                                           // URLs, after the third failure.
                                                           @Override
                                                           public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                                                           {
                                                               if (isAdded())
                                                               {
                                                                   mHandler.post(new Runnable()
                                                                   {
                                                                       @Override
                                                                       public void run()
                                                                       {
                                                                           failedImageCount++;

                                                                           // A null images array also leads to the error.
                                                                           if (images == null || failedImageCount == images.length)
                                                                           {
                                                                               hideLoading();
                                                                               showError();
                                                                           }
                                                                       }
                                                                   });
                                                               }
                                                           }

                                                           // The first success hides the loading view;
                                                           // startSlideshow is called again, but it schedules
                                                           // nothing once a task exists.
                                                           @Override
                                                           public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                                                           {
                                                               if (isAdded())
                                                               {
                                                                   mHandler.post(new Runnable()
                                                                   {
                                                                       @Override
                                                                       public void run()
                                                                       {
                                                                           hideLoading();

                                                                           if (images != null)
                                                                           {
                                                                               startSlideshow();
                                                                           }
                                                                       }
                                                                   });
                                                               }
                                                           }
                                                       });
            }

            // Starts the cycle at once even if nothing has loaded yet; views that are still
            // loading simply show nothing until their image arrives.
            startSlideshow();
        }
        else
        {
            hideLoading();
            showError();
        }
    }

    /**
     * Callers reach this from posted callbacks, so the error view is shown only while the fragment
     * is attached.
     */
    private void showError()
    {
        if(FragmentUtils.isAttached(this))
        {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading()
    {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading()
    {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Stopping the Timer ends the slideshow thread; cancel stops future runs and purge drops the
     * cancelled task from the timer's queue.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
        }

        // Recycling frees each bitmap's pixel memory; the list is cleared afterwards so that no
        // recycled bitmap stays referenced.
        if (bitmaps != null)
        {
            for (Bitmap bitmap : bitmaps)
            {
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
        }
    }

    /**
     * synchronized plus the null check make sure that only the first caller creates and schedules
     * the task, even when load callbacks and showImages both call it.
     */
    private synchronized void startSlideshow()
    {
        if (slideshowTask == null)
        {
            // Each tick reads visibility on the timer thread and posts the actual switch through
            // mHandler.
            slideshowTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Finds a visible view; on the first tick none is, so the view for images[0]
                    // is shown.
                    final ImageView visibleImageView = visibleImageView();

                    if (visibleImageView == null)
                    {
                        final ImageView imageView = firstImageView();

                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (imageView != null)
                                {
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    else
                    {
                        // Otherwise the next view is shown and the current one hidden in a single
                        // posted step, so about one image is visible at a time.
                        final ImageView nextImageView = nextVisibleImageView(visibleImageView);

                        if (nextImageView != null)
                        {
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    nextImageView.setVisibility(View.VISIBLE);
                                    visibleImageView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }

                // Returns the view for the first URL, or null when there are no images.
                private ImageView firstImageView()
                {
                    if (0 < images.length)
                    {
                        String imageUrl = images[0];
                        return imageViews.get(imageUrl);
                    }
                    return null;
                }

                // Finds the first visible view in map order and returns the view that follows it
                // by index. With 3 images, a visible tag of 2 gives (2 + 1) % 3 = 0, which wraps
                // back to the first image.
                private ImageView nextVisibleImageView(ImageView view)
                {
                    for (String key : imageViews.keySet())
                    {
                        if (imageViews.get(key).getVisibility() == View.VISIBLE)
                        {
                            // The tag is the loop index set in showImages, so the result always
                            // falls within 0 to imageCount - 1.
                            int imageIndex = ((Integer) imageViews.get(key).getTag() + 1) % imageCount;
                            return imageViews.get(images[imageIndex]);
                        }
                    }

                    return null;
                }

                /**
                 * Return the current visible image view or null
                 */
                private ImageView visibleImageView()
                {
                    // HashMap iteration order is not the image order, but at most one view should
                    // be visible, so the first match is the current image.
                    ImageView imageView;
                    for (String key : imageViews.keySet())
                    {
                        imageView = imageViews.get(key);
                        if (imageView.getVisibility() == View.VISIBLE)
                        {
                            return imageView;
                        }
                    }
                    return null;
                }
            };
            try
            {
                // The first tick runs at once; the period is the detail's delay when positive,
                // else 1000 ms, e.g. a delay of 0 cycles once per second. Any exception from
                // scheduling, such as one thrown for an already cancelled timer, is caught and
                // printed.
                timer.scheduleAtFixedRate(slideshowTask, 0, webcamDetail != null && webcamDetail.getDelay() > 0 ? webcamDetail.getDelay() : 1000);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

}
