/*
 * Warns about a speed camera passed in through the arguments bundle. A circular bar shows how
 * close the camera is, alongside the current speed and the camera's limit. The bean is read in
 * onCreate, the views are bound in onCreateView and configured in onActivityCreated, so
 * onLocationChanged depends on all three having run. onStart feeds in the last known location
 * once; later fixes arrive through the service listener set up by the base class. The dialog
 * dismisses itself when the bar is tapped, when the camera is out of warning range, or when the
 * camera is judged to be behind.
 */
package it.lorravio.fragment.dialog;

import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import it.lorravio.fragment.abstracts.LorraVioServiceDialogFragment;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.preferences.ConfigPreferences;
import it.lorravio.routing.RouteMapper;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.lorravio.ui.CircularSeekBar;
import it.lorravio.ui.listener.MapGestureListener;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.AutoveloxBean;

import java.util.ArrayList;

public class AutoveloxDialogFragment extends LorraVioServiceDialogFragment {
	
	public static final String TAG = AutoveloxDialogFragment.class.getSimpleName();
	
	private CircularSeekBar seekBar;
	private TextView speedValueText;
	private TextView speedLimitText;
	private TextView speedLabelText;
	
	private AutoveloxBean autoveloxBean;


    /**
     * The bean travels as a Serializable argument, so it is restored along with the fragment;
     * onCreate reads it back under the same key.
     */
    public static AutoveloxDialogFragment newInstance(AutoveloxBean autovelox) {
        AutoveloxDialogFragment adf = new AutoveloxDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("bundle_autovelox_bean", autovelox);
        adf.setArguments(args);
        return adf;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		autoveloxBean = (AutoveloxBean) getArguments().getSerializable("bundle_autovelox_bean");
		Logger.log("autovelox_log", "autovelox passed to dialog: " + ((autoveloxBean == null) ? "null" : autoveloxBean.toString()));
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Window features must be requested before content is attached. Because touches outside do
		// not cancel, the alert stays up until a stop condition is met or the bar is tapped.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().setCanceledOnTouchOutside(false);
		
		mContentView = inflater.inflate(R.layout.fragment_alert_autovelox, container, false);
		seekBar = (CircularSeekBar) mContentView.findViewById(R.id.seek_distance);
		speedValueText = (TextView) mContentView.findViewById(R.id.speed_value);
		speedLabelText = (TextView) mContentView.findViewById(R.id.speed_value_label);
		speedLimitText = (TextView) mContentView.findViewById(R.id.speed_limit_value);
		return mContentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The bar spans 0 to 500 in the units RouteMapper returns for distances, and
        // onLocationChanged maps each distance onto this range.
        seekBar.setMax(500);
        speedLimitText.setText(autoveloxBean.getSpeedLimit() + "");
        // A tap on the bar closes the alert, while other gestures go to MapGestureListener's
        // default handling.
        seekBar.setOnTouchListener(new MapGestureListener(){
			@Override
			public void onViewClicked(View v) {
				dismissAllowingStateLoss();
			}
        });
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Showing the last known fix right away fills in the bar and speed without waiting for the
		// next update. A null location means no fix yet, and the views keep their initial state.
		Location current = LorraVioService.getLastLocation();
		if (current != null) {
			onLocationChanged(current);
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if (!isAdded()) {
			return;
		}

		// The dialog closes once the camera is beyond the warning distance the travel screen opened
		// it at, or is judged to be behind. The direction check works on a copy of the location stack.
		float distance = RouteMapper.distancePOI2point(autoveloxBean, RouteMapper.getLatLngFromLocation(location));
		Logger.log("autovelox_log", "autovelox distance from position: DISTANCE -> " + distance);

        // check for stop conditions
        if (distance > RouteMapper.getAutoveloxWarningDistance(autoveloxBean, ConfigPreferences.getMonitorDistanceAutovelox(), ConfigPreferences.getTimeLimitAutovelox())
                || RouteMapper.isAutoveloxBack(new ArrayList<Location>(LorraVioService.getLastLocationStack()), autoveloxBean, ConfigPreferences.getAngleDirectionExit())) {
            dismissAllowingStateLoss();
            return;
        }

		// Example: with max 500 and a distance of 120, the target is 380; at 620 it would be -120,
		// which is clamped to 0. Progress is only ever raised here, so a reading that moves
		// slightly farther away never pulls the bar back.
		float mappedDistance = seekBar.getMax() - distance;
		if (seekBar.getProgress() < mappedDistance) {
			// set a minimum of 0
			seekBar.setProgress((int) (mappedDistance < 0 ? 0 : mappedDistance));
		}

		// m/s to km/h
		int speed = (int) (location.getSpeed() * 3.6f);
		// Only a speed strictly above the limit switches to the warning colour; a speed equal to
		// the limit keeps the normal colour.
		int color = getResources().getColor(speed > autoveloxBean.getSpeedLimit() ? it.obtazo.R.color.current_speed_color_warning : it.obtazo.R.color.current_speed_color);
	
		speedValueText.setText(speed + "");
		seekBar.setCircleProgressColor(color);
		seekBar.setPointerColor(color);
		seekBar.setPointerHaloColor(color);
		speedValueText.setTextColor(color);
		speedLabelText.setTextColor(color);
	}

    @Override
    public void onComfortMessageChanged(ComfortMessageBean msg) {
    }

}
