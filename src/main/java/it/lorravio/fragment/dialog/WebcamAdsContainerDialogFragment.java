/*
 * Shows a webcam container in a dialog: a titled list of its cameras, add and remove favourite
 * buttons backed by a DAO table, and a share button for POI types that ConfigPreferences enables.
 * Tapping a row opens WebcamDetailDialogFragment for that camera. Sharing first shows progress and
 * then requests share info over the network. Each result posts to the inherited mHandler, which
 * hides the progress and, while the app is in the foreground, opens SocialShareDialogFragment or a
 * failure dialog. Bitmaps in the cache shared with the adapter are recycled in onDestroy, and
 * every dismissal reports RESULT_OK to the target fragment.
 */
package it.lorravio.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.WebcamAdsContainerAdapter;
import it.lorravio.db.dao.WebcamAdsContainerTable;
import it.lorravio.model.SocialShareInfo;
import it.lorravio.net.NetworkRequester;
import it.lorravio.net.task.SocialShareTask;
import it.lorravio.preferences.ConfigPreferences;
import it.obtazo.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.handler.AppStateHandler;
import it.openreply.qmaplibrary.net.model.Webcam;
import it.openreply.qmaplibrary.net.model.WebcamADSContainer;

import java.util.HashMap;
import java.util.Map;

public class WebcamAdsContainerDialogFragment extends LorraVioDialogFragment {

    public final static String TAG = WebcamAdsContainerDialogFragment.class.getSimpleName();
    private final static String BUNDLE_KEY_WEBCAM_ADS_CONTAINER = "BUNDLE_KEY_WEBCAM_ADS_CONTAINER";

    private WebcamADSContainer container;

    private ListView adsListView;
    private WebcamAdsContainerAdapter adapter;

    /**
     * Handed to the adapter. onDestroy recycles every non-null bitmap in it and then clears it, so
     * none of its bitmaps may be drawn after the fragment is destroyed.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    public static WebcamAdsContainerDialogFragment newInstance(final WebcamADSContainer container) {
        WebcamAdsContainerDialogFragment detailDialog = new WebcamAdsContainerDialogFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_WEBCAM_ADS_CONTAINER, container);

        detailDialog.setArguments(bundle);

        return detailDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // onDismiss runs however the dialog closes, including the close button. The target
        // fragment therefore always gets its request code with RESULT_OK and no data.
        if (getTargetFragment() != null)
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.SubActivityTheme);

        // Read in onCreate, so the title, the list and the favourite check in the later callbacks
        // can all use it.
        container = (WebcamADSContainer) getArguments().getSerializable(BUNDLE_KEY_WEBCAM_ADS_CONTAINER);
    }

    /**
     * Inside this method, container is the parent ViewGroup parameter, which shadows the
     * WebcamADSContainer field of the same name.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.comfortTheme;
        getDialog().setCanceledOnTouchOutside(false);

        // The view is inflated with a null parent, which the InflateParams suppression covers. As
        // a result, the root's XML layout params are not resolved against a parent.
        mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_webcam_ads_container, null);

        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up through mContentView, the same view that onCreateView returned.
        adsListView = (ListView) mContentView.findViewById(it.lorravio.truck.R.id.list_webcam_ads);

        ((TextView) mContentView.findViewById(it.lorravio.truck.R.id.textView_webcam_title)).setText(container.getName());

        ((ImageView) mContentView.findViewById(it.lorravio.truck.R.id.imageView_webcam_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter gets the same camera list that the click handler indexes, so row position i
        // maps to getTelecamere().get(i).
        adapter = new WebcamAdsContainerAdapter(getActivity(), container.getTelecamere(), bitmapCache);
        adsListView.setAdapter(adapter);
        adsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LorraVioApplication.getInstance().getTracker().trackAdsDetailSingleTap();

                WebcamDetailDialogFragment detailDialog = WebcamDetailDialogFragment.newInstance(
                        container.getTelecamere().get(i),
                        false,
                        false);
                // The detail dialog is shown on the activity's fragment manager as a separate
                // dialog, and this one stays open underneath it.
                detailDialog.show(getActivity().getSupportFragmentManager(), WebcamDetailDialogFragment.TAG);
            }
        });

        final View addToPreferredButton = mContentView.findViewById(it.lorravio.truck.R.id.textView_webcam_add_preferred);
        final View removeFromPreferredButton = mContentView.findViewById(it.lorravio.truck.R.id.textView_webcam_remove_preferred);
        View shareButton = mContentView.findViewById(it.lorravio.truck.R.id.btn_share);

        final WebcamAdsContainerTable table = LorraVioApplication.getInstance().getServiceManager().getWebcamAdsContainerDao();

        // Favourite state is read once here. The two click handlers then swap visibility
        // themselves instead of querying again, which keeps exactly one of the two buttons
        // visible.
        final boolean exists = table.exists("id", container.getId());

        addToPreferredButton.setVisibility(exists ? View.GONE : View.VISIBLE);
        removeFromPreferredButton.setVisibility(exists ? View.VISIBLE : View.GONE);

        addToPreferredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LorraVioApplication.getInstance().getTracker().trackAdsFavoriteSwitch(true);
                // Inserts the whole container. The remove handler deletes by the same "id" column
                // that the existence check uses.
                table.insert(container, true);

                addToPreferredButton.setVisibility(View.GONE);
                removeFromPreferredButton.setVisibility(View.VISIBLE);
            }
        });

        removeFromPreferredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LorraVioApplication.getInstance().getTracker().trackAdsFavoriteSwitch(false);
                table.delete(true, "id", container.getId());

                addToPreferredButton.setVisibility(View.VISIBLE);
                removeFromPreferredButton.setVisibility(View.GONE);
            }
        });


        // show share button only for enabled social type
        if (ConfigPreferences.isSocialPoi(container.getType())) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Progress is shown before the request. Each callback posts to mHandler to hide
                    // the progress, and shows the next dialog only while the app is in the
                    // foreground.
                    mBridge.showProgress();

                    // Three outcomes are handled: a result, a thrown error and an int status code.
                    // The two failure paths log the reason only in the foreground and then show
                    // the same failure dialog.
                    NetworkRequester.getInstance().requestSocialShareForPoi(container, new SocialShareTask.SocialShareListener() {
                        @Override
                        public void onPerformed(SocialShareInfo result) {
                            final SocialShareInfo shareInfo = result;

                            if (AppStateHandler.isApplicationInForeground()) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBridge.dismissProgress();

                                        // The screen label is "dettaglio " followed by the
                                        // container type, so type "X" gives "dettaglio X". The
                                        // container itself is passed in as the POI, so the share
                                        // dialog reports its type as well.
                                        SocialShareDialogFragment.newInstance(
                                                String.format("dettaglio %s", WebcamAdsContainerDialogFragment.this.container.getType()),
                                                WebcamAdsContainerDialogFragment.this.container,
                                                shareInfo)
                                                .show(
                                                        getActivity().getSupportFragmentManager(),
                                                        SocialShareDialogFragment.TAG);
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBridge.dismissProgress();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            if (AppStateHandler.isApplicationInForeground()) {
                                Logger.log("share", "reason: " + throwable.getMessage());

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBridge.dismissProgress();

                                        SocialServiceFailureDialogFragment.newInstance().show(
                                                getActivity().getSupportFragmentManager(),
                                                SimpleCommonDialogFragment.TAG);
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBridge.dismissProgress();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(int statusCode) {
                            if (AppStateHandler.isApplicationInForeground()) {
                                Logger.log("share", "statusCode: " + statusCode);

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBridge.dismissProgress();

                                        SocialServiceFailureDialogFragment.newInstance().show(
                                                getActivity().getSupportFragmentManager(),
                                                SimpleCommonDialogFragment.TAG);
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBridge.dismissProgress();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } else {
            // Types not enabled for sharing simply hide the button, and no listener is attached.
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This runs in onDestroy, after the view hierarchy and list are gone, so the list no
        // longer draws these bitmaps. Each entry and value is null-checked before recycle.
        if (bitmapCache != null) {
            for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    entry.getValue().recycle();
                }
            }
            bitmapCache.clear();
        }
    }
}
