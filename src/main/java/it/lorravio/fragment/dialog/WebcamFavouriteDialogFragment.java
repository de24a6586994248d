/*
 * Shows the user's saved favourite webcams and advertising webcam containers as one sorted list,
 * with an empty-state panel when neither store has anything. Views are looked up in onViewCreated;
 * the action bar and the row click handler are set up in onActivityCreated; the list is rebuilt
 * from the DAOs on every onResume and whenever a result comes back. The items field is shared by
 * refreshList and the click handler, so a row position always indexes the same list the adapter
 * was built from. A click opens a detail dialog with this fragment as target, and its result
 * triggers another refresh.
 */
package it.lorravio.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.WebcamAdapter;
import it.lorravio.fragment.abstracts.LorraVioServiceDialogFragment;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ActionBarUtils;
import it.open.androidlab.util.ListUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.Webcam;
import it.openreply.qmaplibrary.net.model.WebcamADSContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebcamFavouriteDialogFragment extends LorraVioServiceDialogFragment {

    public static final String TAG = WebcamFavouriteDialogFragment.class.getSimpleName();

    private View actionBarContainer;
    private TextView subtitleView;
    private ListView listView;
    private LinearLayout noPreferredView;
    /**
     * Rows currently on screen, in sorted order. The click handler reads it by list position, so
     * it must be the exact list given to the adapter. It is replaced on each non-empty refresh and
     * left untouched when the refresh finds nothing.
     */
    private ArrayList<WebcamAdapter.WebcamItem> items;
    private WebcamAdapter adapter;

    /**
     * Built once in onCreate and reused for every sort in refreshList.
     */
    private WebcamAdapter.WebcamTimeComparator comparator;

    public static WebcamFavouriteDialogFragment newInstance() {
        Bundle args = new Bundle();
        WebcamFavouriteDialogFragment webcamFragment = new WebcamFavouriteDialogFragment();
        webcamFragment.setArguments(args);
        return webcamFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        comparator = new WebcamAdapter.WebcamTimeComparator();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.dialog_webcam_favorite, null);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound here so they are set before refreshList first runs from onResume.
        actionBarContainer = mContentView.findViewById(it.obtazo.R.id.action_bar_container);
        subtitleView = (TextView) mContentView.findViewById(R.id.webcam_favourite_subtitle);
        listView = (ListView) mContentView.findViewById(R.id.listView_webcam);
        noPreferredView = (LinearLayout) mContentView.findViewById(R.id.linearLayout_webcam_no_preferred);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBarUtils.setupActionBar(getActivity(), actionBarContainer,
                getString(R.string.dialog_webcam_favourites_title), false, false, new ActionBarUtils.ActionBarCallback() {

                    @Override
                    public void onBackClick() {
                        // Closes the dialog even if the activity has already saved its state.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onBackHandleClick() {
                    }
                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position matches this list because the adapter was built from this same
                // sorted list.
                WebcamAdapter.WebcamItem item = items.get(position);
                Object obj = item.getData();

                if (obj instanceof Webcam) {
                    Webcam webcam = (Webcam) obj;
                    // Without a detail URL, take it from the matching camera of the service and store it
                    if (Logger.isEmpty(webcam.getUrlDettaglio())
                            && getNotifier().isBound()) {
                        // The first service camera that equals this one supplies the URL, and the
                        // favourite is written again through the DAO so the URL is kept next time.
                        // If the service is not bound, the dialog opens without a URL.
                        for (Webcam cam : getNotifier().getService().getWebcamListOrEmpty().getTelecamere()) {
                            if (cam.equals(webcam)) {
                                webcam.setUrlDettaglio(cam.getUrlDettaglio());
                                LorraVioApplication.getInstance().getServiceManager().getWebcamDao().insert(webcam);
                                break;
                            }
                        }
                    }

                    // This fragment is set as target so a result sent back by the detail dialog
                    // reaches onActivityResult and rebuilds the list.
                    WebcamDetailDialogFragment dialog = WebcamDetailDialogFragment.newInstance(webcam, true, false);
                    dialog.setTargetFragment(WebcamFavouriteDialogFragment.this, 0);
                    dialog.show(getActivity().getSupportFragmentManager(), WebcamDetailDialogFragment.TAG);
                }

                // Checked separately from the Webcam case; row data of any other type opens
                // nothing.
                if (obj instanceof WebcamADSContainer) {
                    WebcamAdsContainerDialogFragment dialog = WebcamAdsContainerDialogFragment.newInstance((WebcamADSContainer) obj);
                    dialog.setTargetFragment(WebcamFavouriteDialogFragment.this, 0);
                    dialog.show(getActivity().getSupportFragmentManager(), WebcamAdsContainerDialogFragment.TAG);
                }
            }
        });
    }

    @Override
    public void onComfortMessageChanged(ComfortMessageBean comfortMessageBean) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding on every resume picks up favourites added or removed while this dialog was in
        // the background.
        refreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes only while attached, because refreshList needs the views and the activity. A
        // failure is logged instead of thrown, so a bad rebuild leaves the old list showing.
        if (isAdded()) {
            try {
                refreshList();
            } catch (Exception e) {
                Logger.log(TAG, e.getMessage());
            }
        }
    }

    private void refreshList() {
        List<Webcam> webcams = LorraVioApplication.getInstance().getServiceManager()
                .getWebcamDao().findAll();
        List<WebcamADSContainer> ads = LorraVioApplication.getInstance().getServiceManager()
                .getWebcamAdsContainerDao().findAll(true);

        // With both sources empty only the placeholder shows, and the list is hidden, so the old
        // items list is never clicked.
        if (ListUtils.isEmpty(webcams) && ListUtils.isEmpty(ads)) { // is empty!!!
            noPreferredView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            // Plain webcams are added first, then ad containers, and a single sort merges the two
            // into one order.
            items = new ArrayList<WebcamAdapter.WebcamItem>();
            for (Webcam webcam : webcams) {
                items.add(new WebcamAdapter.PlainWebcamItem(webcam));
            }
            for (WebcamADSContainer camAD : ads) {
                items.add(new WebcamAdapter.AdsWebcamItem(camAD));
            }
            Collections.sort(items, comparator);

            // A new adapter is built on each refresh, so it always wraps the current items list.
            adapter = new WebcamAdapter(getActivity(), items);
            listView.setAdapter(adapter);

            noPreferredView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

            adapter.notifyDataSetChanged();
        }

    }
}
