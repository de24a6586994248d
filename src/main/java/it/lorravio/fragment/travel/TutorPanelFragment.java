/*
 * Shows the driver's speed in km/h and a seek bar for progress through the current tutor section,
 * and blinks the panel for 7 seconds when an enabled tutor is replaced or reset. Location updates
 * and setTutor refresh the speed and progress. updateProgress and showSpeedValue always compute
 * their values but skip touching the views while a blink runs. The blink's delayed end restores
 * the latest progress and colours, then fires any BlinkEndListener stored by resetTutor. Any tap
 * on the panel, the info button or the seek bar opens one info dialog, and a flag blocks further
 * dialogs for one second.
 */
package it.lorravio.fragment.travel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.fragment.abstracts.LorraVioServiceBaseFragment;
import it.lorravio.fragment.dialog.TutorInfoDialogFragment;
import it.lorravio.service.LorraVioService;
import it.obtazo.R;
import it.open.androidlab.util.FragmentUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.TutorBean;

public class TutorPanelFragment extends LorraVioServiceBaseFragment {
	public static final String TAG = TutorPanelFragment.class.getSimpleName();
	
	/**
	 * Called when a blink that was started through resetTutor with animation finishes; the stored
	 * listener is cleared after it fires, so it runs at most once per reset.
	 */
	public static interface BlinkEndListener {
		void onBlinkEnd();
	}

	/**
	 * These colours are resolved once, from the application context, when the class loads.
	 */
	private static final int MAIN_COLOR_DARK = LorraVioApplication.context().getResources().getColor(R.color.main_app_color_dark);
	
	private static final int BLUE_LIGHTER_COLOR = LorraVioApplication.context().getResources().getColor(it.lorravio.truck.R.color.blue_lighter);
	
	private static final int HIGH_SPEED_LABEL_COLOR = LorraVioApplication.context().getResources().getColor(R.color.tutor_title_label_high_speed_color);

	private View speedInfoView;
	
	private View seekbarContainer;

	private View seekbarContainerDisabled;

	private View infoButton;

	private TextView titleView;
	
	private TextView speedLabel;
	
	private TextView mediaSpeedValue;
	
	private TextView kmHLabel;

	private SeekBar seekBar;
	
	private ImageView startSeekIcon;
	
	private ImageView endSeekIcon;
	
	/**
	 * Chooses which seek bar container is visible. It starts true and is set back to true by
	 * resetTutor.
	 */
	private boolean enabled = true;
	
	private TutorBean tutor;
	
	/**
	 * True from the start of a blink until its delayed end runs; while true, the speed text and
	 * seek bar keep what the blink put there.
	 */
	private boolean animating;
	
	/**
	 * Last computed progress percentage, never below 3, kept so the end of a blink can put it back
	 * on the seek bar.
	 */
	private int progressValue;
	
	private BlinkEndListener blinkEndListener;
	
	/**
	 * Blocks repeated dialogs: a tap or a stream of touch events within one second opens only one
	 * dialog.
	 */
	private boolean infoDialogShowing;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Written under the same key that restoreStatus reads; enabled and the other flags are not
		// saved and start from their defaults.
		outState.putSerializable("persistence_tutor", tutor);
	}
	
	@Override
	protected void restoreStatus(Bundle savedInstanceState) {
		super.restoreStatus(savedInstanceState);
		
		tutor = (TutorBean) savedInstanceState.getSerializable("persistence_tutor");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_tutor, container, false);
		
		speedInfoView = mContentView.findViewById(it.lorravio.truck.R.id.tutor_panel_speed_info);
		seekbarContainer = mContentView.findViewById(it.lorravio.truck.R.id.tutor_panel_seekbar_container);
		seekbarContainerDisabled = mContentView.findViewById(it.lorravio.truck.R.id.tutor_panel_seekbar_container_disabled);
		infoButton = mContentView.findViewById(it.lorravio.truck.R.id.btn_tutor_info);
		titleView = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.tutor_title);
		speedLabel = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.tutor_speed_label);
		mediaSpeedValue = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.tutor_media_speed_value);
		kmHLabel = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.tutor_km_h);
		seekBar = (SeekBar) mContentView.findViewById(it.lorravio.truck.R.id.tutor_seekbar);
		startSeekIcon = (ImageView) mContentView.findViewById(it.lorravio.truck.R.id.start_seek_icon);
		endSeekIcon = (ImageView) mContentView.findViewById(it.lorravio.truck.R.id.end_seek_icon);
		
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTutorInfoDialog();
			}
		});
		mContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTutorInfoDialog();
			}
		});
		// Returning true consumes every touch, so the bar cannot be dragged. Each event of a
		// gesture calls showTutorInfoDialog, and the one-second flag keeps it to a single dialog.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showTutorInfoDialog();
				return true;
			}
		});
		
		// Fills the panel once the activity exists. updateProgress does nothing until the service
		// is bound and a tutor is set.
		showSpeedValue(LorraVioService.getCurrentSpeed());
		updateProgress();
	}

	private void showTutorInfoDialog() {
		if(!infoDialogShowing) {
			infoDialogShowing = true;
			
			TutorInfoDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), TutorInfoDialogFragment.TAG);
			
			// Allow the dialog to be opened again after a short delay
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The flag is reset only while the fragment is still attached; a detached
					// fragment keeps it set.
					if(FragmentUtils.isAttached(TutorPanelFragment.this)) {
						infoDialogShowing = false;
					}
				}
			}, 1000);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		
		// Refreshes only while a tutor is set, and shows the service's tutor average speed rather
		// than the current speed.
		if(tutor != null) {
			showSpeedValue(getNotifier().getService().getCurrentTutorAverageSpeed());
			updateProgress();
		}
	}

	public void setTutor(TutorBean _tutor, boolean _enabled) {
		// Checked before the fields are overwritten: the blink starts only when an enabled,
		// non-null tutor is replaced by another enabled, non-null tutor and no blink is already
		// running.
		if(!isAnimating() && _enabled && enabled && _tutor != null && tutor != null) {
			startBlinkAnimation();
		}
		
		tutor = _tutor;
		enabled = _enabled;
		
		if(_enabled) {
			seekbarContainer.setVisibility(View.VISIBLE);
			seekbarContainerDisabled.setVisibility(View.GONE);
		} else {
			seekbarContainer.setVisibility(View.GONE);
			seekbarContainerDisabled.setVisibility(View.VISIBLE);
		}
		
		// Despite its name, this is the current speed from the service, not the tutor average.
		float roundedAverageSpeed = LorraVioService.getCurrentSpeed();
		Logger.log(TAG, "roundedAverageSpeed INIT: " + roundedAverageSpeed);
		if(tutor != null) {
			showSpeedValue(roundedAverageSpeed);
			updateProgress();
		}
	}
	
	/**
	 * Clears the tutor and re-enables the panel. Without animation, the listener is neither stored
	 * nor called, and the views keep their current contents.
	 */
	public void resetTutor(boolean anim, BlinkEndListener _listener) {
		enabled = true;
		tutor = null;
		
		if(anim) {
			blinkEndListener = _listener;
			
			startBlinkAnimation();
		}
	}
	
	public boolean hasTutor() {
		return tutor != null;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isAnimating() {
		return animating;
	}
	
	private void showSpeedValue(float speed) {
		// m/s to km/h, capped at 240
		int roundedSpeed = (int) (speed * 3.6f);
		int maxCarSpeed = 240;
		if(roundedSpeed > maxCarSpeed) {
			roundedSpeed = maxCarSpeed;
		}
		
		if(!isAnimating()) {
			// A value computed during a blink is dropped; the next location update after the blink
			// shows a fresh one.
			mediaSpeedValue.setText(roundedSpeed+"");
		}
	}
	
	private void updateProgress() {
		// Progress needs the service and a current tutor. progressValue is stored even during a
		// blink, so the blink's end can restore the latest value.
		if(getNotifier().isBound() && tutor != null) {
			// Travelled distance over the section's distance, times 100, truncated to an int. At
			// the start of a section 0 travelled gives 0, which the next check lifts to 3.
			progressValue = (int) (getNotifier().getService().getCurrentTutorTraveledDistance() / tutor.getNextTutorDistance() * 100.0F);
			
			if(progressValue <= 3) {
				progressValue = 3;
			}
			
			if(!isAnimating()) {
				seekBar.setProgress(progressValue);
			}
		}
	}
	
	private void startBlinkAnimation() {
		// For the blink, the bar shows full (100) with an invisible thumb and the texts turn to
		// the lighter blue; the delayed runnable undoes all of this.
		animating = true;
		
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_blink);
		seekbarContainer.startAnimation(anim);
		mediaSpeedValue.setTextColor(BLUE_LIGHTER_COLOR);
		kmHLabel.setTextColor(BLUE_LIGHTER_COLOR);
		seekBar.setProgress(100);
		seekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the fragment is detached when the delay ends, nothing is restored and
				// animating stays true.
				if(FragmentUtils.isAttached(TutorPanelFragment.this)) {
					animating = false;
					
					// Puts back the progressValue most recently computed by updateProgress,
					// including values computed while the blink ran.
					seekBar.setProgress(progressValue);
					seekBar.setThumb(getResources().getDrawable(it.lorravio.truck.R.drawable.tutor_posizione_3_inviaggio));
					mediaSpeedValue.setTextColor(MAIN_COLOR_DARK);
					kmHLabel.setTextColor(MAIN_COLOR_DARK);
					seekbarContainer.clearAnimation();
					
					if(blinkEndListener != null) {
						blinkEndListener.onBlinkEnd();
						blinkEndListener = null;
					}
				}
			}
		}, 7000);
	}
}
