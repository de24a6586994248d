/*
 * Debug settings screen that shows four numeric location and marker values from QMapConfiguration
 * and three on/off flags from QMapConfigurationDebug, and writes each edit straight back.
 * onCreateView inflates the layout and looks up the seven controls. onActivityCreated runs after
 * it, fills every control with its stored value, and only then attaches a listener, so filling a
 * control does not echo a write. Text fields save on each change, storing 0 for an empty field and
 * skipping text that does not parse. Switches save on each toggle through the activity context.
 */
package it.lorravio.fragment.ghost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import it.lorravio.truck.R;
import it.obtazo.fragment.base.LorraVioSimpleFragment;
import it.open.androidlab.ui.listener.StringTextWatcher;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.preference.QMapConfigurationDebug;

public class _GhostSettingsFragment extends LorraVioSimpleFragment {
    public static final String TAG = _GhostSettingsFragment.class.getSimpleName();

    /**
     * Set in onCreateView and read in onActivityCreated, so they stay null until the view has been
     * inflated.
     */
    private EditText intervalInput, fastestIntervalInput, distanceInput, frameRateInput;
    private Switch recordPathSwitch, markerSwitch, animationSwitch;

    public static _GhostSettingsFragment newInstance() {
        return new _GhostSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment system adds the returned
        // view itself.
        mContentView = inflater.inflate(R.layout.fragment_ghost_settings, container, false);

        intervalInput = (EditText) mContentView.findViewById(R.id.value_location_update_interval);
        fastestIntervalInput = (EditText) mContentView.findViewById(R.id.value_location_update_fastest_interval);
        distanceInput = (EditText) mContentView.findViewById(R.id.value_location_update_distance);
        frameRateInput = (EditText) mContentView.findViewById(R.id.value_my_location_custom_marker_frame_frequence_label);

        animationSwitch = (Switch) mContentView.findViewById(R.id.switch_my_location_custom_marker_animation);
        markerSwitch = (Switch) mContentView.findViewById(R.id.switch_my_location_marker_simple_enabled);
        recordPathSwitch = (Switch) mContentView.findViewById(R.id.switch_record_path_file_report_enabled);

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners
        intervalInput.setText("" + QMapConfiguration.getLocationUpdateInterval());
        // The watcher is added after setText, so the initial value is not parsed and stored a
        // second time.
        intervalInput.addTextChangedListener(new StringTextWatcher() {
            @Override
            public void onTextUpdated(String newString) {
                try {
                    // Clearing the field stores 0 rather than keeping the last value; typing
                    // "5000" stores 5000L, while text too long for a long throws and is skipped.
                    QMapConfiguration.setLocationUpdateInterval(newString.isEmpty() ? 0 : Long.parseLong(newString));
                } catch (NumberFormatException e) {
                    // Incomplete or out-of-range input is not stored.
                }
            }
        });

        fastestIntervalInput.setText("" + QMapConfiguration.getLocationUpdateFastestInterval());
        fastestIntervalInput.addTextChangedListener(new StringTextWatcher() {
            @Override
            public void onTextUpdated(String newString) {
                try {
                    QMapConfiguration.setLocationUpdateFastestInterval(newString.isEmpty() ? 0 : Long.parseLong(newString));
                } catch (NumberFormatException e) {
                    // Incomplete or out-of-range input is not stored.
                }
            }
        });

        distanceInput.setText("" + QMapConfiguration.getLocationUpdateDistance());
        distanceInput.addTextChangedListener(new StringTextWatcher() {
            @Override
            public void onTextUpdated(String newString) {
                try {
                    // Parsed as a float, so "12.5" stores 12.5f; an empty field stores 0f.
                    QMapConfiguration.setLocationUpdateDistance(newString.isEmpty() ? 0f : Float.parseFloat(newString));
                } catch (NumberFormatException e) {
                    // Incomplete input such as "." or "-" is not stored.
                }
            }
        });

        frameRateInput.setText("" + QMapConfiguration.getMyLocationCustomMarkerFrameRate());
        frameRateInput.addTextChangedListener(new StringTextWatcher() {
            @Override
            public void onTextUpdated(String newString) {
                try {
                    // Same rule as the intervals: an empty field stores 0, and "30" stores 30L as
                    // the frame rate.
                    QMapConfiguration.setMyLocationCustomMarkerFrameRate(newString.isEmpty() ? 0 : Long.parseLong(newString));
                } catch (NumberFormatException e) {
                    // Incomplete or out-of-range input is not stored.
                }
            }
        });

        // Captured once as final so the switch listeners below can use it, because the debug flags
        // are read and written through a Context, unlike the static calls used for the text
        // fields.
        final Context context = getActivity();
        // The checked state is set before the listener is attached, so restoring it does not
        // trigger a write.
        animationSwitch.setChecked(QMapConfigurationDebug.isMyLocationCustomMarkerAnimationEnable(context));
        animationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QMapConfigurationDebug.setMyLocationCustomMarkerAnimationEnable(context, isChecked);
            }
        });

        markerSwitch.setChecked(QMapConfigurationDebug.isMyLocationMarkerEnable(context));
        markerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QMapConfigurationDebug.setMyLocationMarkerEnable(context, isChecked);
            }
        });

        recordPathSwitch.setChecked(QMapConfigurationDebug.isRecordPathFileReportEnable(context));
        recordPathSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QMapConfigurationDebug.setRecordPathFileReportEnable(context, isChecked);
            }
        });
    }
}
