/*
 * Dialog listing the POI filters from QMapConfiguration, where each toggle is tracked and then
 * passed to a FilterChangeListener. newInstance stores the listener as the target fragment, and
 * onActivityCreated reads it back, falling back to the host activity when no target is set. Views
 * are looked up in onViewCreated and wired in onActivityCreated, which runs after it.
 */
package it.lorravio.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.PoiFilterAdapter;
import it.obtazo.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.utils.ListUtils;

public class POIFilterListDialogFragment extends LorraVioDialogFragment {

    public static final String TAG = POIFilterListDialogFragment.class.getSimpleName();

    private View dialogCloseButton;
    private ListView filterList;

    private FilterChangeListener filterListener;

    /**
     * The listener must be a Fragment, because it is cast to one to become the target fragment; a
     * listener of any other type throws ClassCastException here. This class never reads request
     * code 0.
     */
    public static POIFilterListDialogFragment newInstance(FilterChangeListener listener) {
        POIFilterListDialogFragment dialogFragment = new POIFilterListDialogFragment();
        dialogFragment.setTargetFragment((Fragment) listener, 0);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which is why it is in onCreate
        // rather than onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SubActivityTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.comfortTheme;
        // Taps outside are ignored, so the close button is the way the user leaves the dialog on
        // screen.
        getDialog().setCanceledOnTouchOutside(false);
        mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_poi_filter_dialog, container, false);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dialogCloseButton = view.findViewById(it.lorravio.truck.R.id.dialog_close);
        filterList = (ListView) view.findViewById(it.lorravio.truck.R.id.filter_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The FragmentManager keeps the target fragment across recreation, so the listener is
        // found again after a rotation. If there is no target and the host does not implement
        // FilterChangeListener, filterListener stays null and toggles are only tracked.
        Object target = getTargetFragment();
        if (target == null && getActivity() instanceof FilterChangeListener) {
            target = getActivity();
        }
        filterListener = (FilterChangeListener) target;

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                POIFilterListDialogFragment.this.dismissAllowingStateLoss();
            }
        });

        // With an empty filter list no adapter is set, and the ListView shows nothing.
        if (!ListUtils.isEmpty(QMapConfiguration.getPOIConfig().getFilterList())) {
            PoiFilterAdapter filterAdapter = new PoiFilterAdapter(getActivity(), QMapConfiguration.getPOIConfig().getFilterList(), new PoiFilterAdapter.PoiFilterListener() {
                @Override
                public void onFilterToggled(POIConfig.Filter filter, boolean enabled) {
                    // The switch is tracked first and reported only if a listener was found, so
                    // tracking happens even with no listener.
                    LorraVioApplication.getInstance().getTracker().trackPoiFilterSwitch(filter.getId(), enabled);
                    if (filterListener != null) {
                        filterListener.onFilterChanged(filter, enabled);
                    }
                }
            });
            filterList.setAdapter(filterAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface FilterChangeListener {
        void onFilterChanged(POIConfig.Filter filter, boolean enabled);
    }
}
