/*
 * Asks what to do with an interrupted route recording, offering save, discard or cancel. The route
 * comes from the arguments, and the choice goes to the host activity, which must implement
 * RecordingListener. The base class's yes, no and close buttons map to the three callbacks, and
 * each button then dismisses the dialog.
 */
package it.lorravio.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.lorravio.links.RoutingHelper;
import it.obtazo.R;
import it.open.androidlab.util.Logger;

public class InterruptedRecordingDialogFragment extends CommonDialogFragment {

    public static final String TAG = InterruptedRecordingDialogFragment.class.getSimpleName();

    private RecordingListener listener;
    private RoutingHelper.Route route;

    public static InterruptedRecordingDialogFragment newInstance(RoutingHelper.Route route) {
        Bundle args = new Bundle();
        args.putSerializable("bundle_routing_internal_route", route);
        InterruptedRecordingDialogFragment fragment = new InterruptedRecordingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getDescriptionResId() {
        return R.string.dialog_interrupt_recording;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route = (RoutingHelper.Route) getArguments().getSerializable("bundle_routing_internal_route");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // RecordingListener.
        listener = (RecordingListener)activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both button rows are shown together: yes and no in one row, plus a full-width cancel
        // button below.
        setSingleButtonVisible(true);
        setTwoButtonsVisible(true);

        // The cancel button is widened to MATCH_PARENT and given 8dp of top padding above it,
        // converted to pixels for the device density.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)closeButton.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        closeButton.setLayoutParams(params);
        singleButtonLayout.setPadding(singleButtonLayout.getPaddingLeft(), (int)Logger.dpToPx(getActivity(), 8.0F), singleButtonLayout.getPaddingRight(), singleButtonLayout.getPaddingBottom());
        closeButton.setBackgroundResource(it.lorravio.truck.R.drawable.shape_interrupt_travel_btn_cancel);
        closeButton.setTextColor(getResources().getColor(R.color.main_app_color));
        closeButton.setText(it.lorravio.truck.R.string.dialog_interrupt_recording_btn_cancel);
    }

    @Override
    protected void onYesClicked() {
        // Each choice hands the same route from the arguments to the listener before dismissing.
        listener.onSaveRoute(route);
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNoClicked() {
        listener.onDiscardRoute(route);
        dismissAllowingStateLoss();
    }

    @Override
    protected void onCloseClicked() {
        // Cancel passes no route; it only tells the host to cancel the recording.
        listener.onCancelRecording();
        dismissAllowingStateLoss();
    }

    /**
     * Contract the host activity must implement; it receives exactly one of these calls per button
     * press.
     */
    public interface RecordingListener {
        void onSaveRoute(RoutingHelper.Route route);
        void onDiscardRoute(RoutingHelper.Route route);
        void onCancelRecording();
    }
}
