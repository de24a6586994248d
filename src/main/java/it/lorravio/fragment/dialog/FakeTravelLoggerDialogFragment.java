/*
 * Shows a live, filterable view of the app's internal travel log in a dialog, with controls to
 * pause, mail the log and edit two autocenter settings. In onActivityCreated an adapter is bound
 * to the logger's list, and listeners are attached to views that onViewCreated looked up, so those
 * views must be found first. While the dialog is started, the logger calls onTravelLogUpdate. That
 * method posts a refresh, and the refresh rebuilds the shown list through applyFilter from the
 * four tag checkboxes. The pause flag and the shared log list are the state that ties these paths
 * together, and the pause flag survives recreation through the saved state.
 */
package it.lorravio.fragment.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.truck.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.obtazo.utils.ToastUtils;
import it.open.androidlab.util.MailSender;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.utils.DateUtils;
import it.openreply.qmaplibrary.utils.log.InternalLogger;
import it.openreply.qmaplibrary.utils.log.LogEntry;

import java.util.LinkedList;
import java.util.List;

public class FakeTravelLoggerDialogFragment extends LorraVioDialogFragment implements InternalLogger.TravelLoggerListener {

    public static final String TAG = FakeTravelLoggerDialogFragment.class.getSimpleName();

    /**
     * Backs the adapter; applyFilter clears and refills this same list object under a lock on it,
     * so the adapter never needs to be replaced.
     */
    private List<LogEntry> logList;
    /**
     * When true, incoming log updates are ignored; it is saved and restored under
     * "persistence_is_paused".
     */
    private boolean paused;

    private View settingsContainer;
    private CheckBox locationCheck, kaCheck, rpaCheck, strategyCheck, rpaVertexCheck;
    private Button playPauseButton, sendMailButton;
    private ListView logListView;
    private EditText intervalEdit, distanceEdit;
    private View settingsButton, saveButton, resetButton;

    private TravelLogAdapter logAdapter;
    /**
     * Shared by the four tag checkboxes; the isPressed guard means only a user tap re-filters, not
     * a programmatic setChecked or state restore.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.isPressed()) {
                applyFilter();
            }
        }
    };

    public static FakeTravelLoggerDialogFragment newInstance() {
        return new FakeTravelLoggerDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment restores the flag; a fresh one starts unpaused.
        if (savedInstanceState != null) {
            paused = savedInstanceState.getBoolean("persistence_is_paused", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("persistence_is_paused", paused);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the content view exists, so this runs before
        // inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        mContentView = inflater.inflate(R.layout.dialog_fake_travel_logger, container, false);
        return mContentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settingsContainer = view.findViewById(R.id.settings_container);
        settingsButton = view.findViewById(R.id.btn_settings);
        locationCheck = (CheckBox) view.findViewById(R.id.check_location);
        kaCheck = (CheckBox) view.findViewById(R.id.check_ka);
        rpaCheck = (CheckBox) view.findViewById(R.id.check_rpa);
        strategyCheck = (CheckBox) view.findViewById(R.id.check_strategy);
        rpaVertexCheck = (CheckBox) view.findViewById(R.id.check_rpa_with_vertex);
        playPauseButton = (Button) view.findViewById(R.id.btn_play_pause);
        sendMailButton = (Button) view.findViewById(R.id.btn_send_mail);
        distanceEdit = (EditText) view.findViewById(R.id.et_log_label_autocenter_distance);
        intervalEdit = (EditText) view.findViewById(R.id.et_log_label_autocenter_interval);
        saveButton = view.findViewById(R.id.btn_save_settings);
        resetButton = view.findViewById(R.id.btn_reset_settings);
        logListView = (ListView) view.findViewById(R.id.fake_log_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter holds a reference to this list, so filling it in place is what updates the
        // rows.
        logList = LorraVioApplication.getInstance().getInternalLogger().getLogList();
        logAdapter = new TravelLogAdapter(getActivity(), logList);
        logListView.setAdapter(logAdapter);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsContainer.setVisibility(settingsContainer.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        kaCheck.setOnCheckedChangeListener(checkedListener);
        rpaCheck.setOnCheckedChangeListener(checkedListener);
        locationCheck.setOnCheckedChangeListener(checkedListener);
        strategyCheck.setOnCheckedChangeListener(checkedListener);

        // The initial state is read from configuration; the listener below writes back only on
        // user presses, so this setChecked does not echo a save.
        rpaVertexCheck.setChecked(QMapConfiguration.isRpaRecalculationMinDistanceWithVertex());
        rpaVertexCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    QMapConfiguration.setRpaRecalculationMinDistanceWithVertex(isChecked);
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label names the action the next tap performs: "play" while paused,
                // "pause" while running.
                paused = !paused;
                if (paused) {
                    playPauseButton.setText(getString(R.string.log_label_play));
                } else {
                    playPauseButton.setText(getString(R.string.log_label_pause));
                }
            }
        });
        // Sets the label from the restored flag, because the click listener only updates it on
        // taps.
        playPauseButton.setText(getString(paused ? R.string.log_label_play : R.string.log_label_pause));
        sendMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mail body excludes the same tags that the unchecked boxes hide, so the sent
                // log matches what the user filtered.
                MailSender.send(
                        getActivity(),
                        "developer@mail.example",
                        getString(it.obtazo.R.string.app_name) + " " + InternalLogger.INTERNAL_LOG_DATE_FORMATTER.format(DateUtils.now()),
                        LorraVioApplication.getInstance().getInternalLogger().getLogString(getFilteredTags(), false) + "\n\n\nPlease, add some notes:\n\n",
                        null,
                        true);
            }
        });
        // The fields are prefilled with the current configuration values as plain strings.
        intervalEdit.setText(QMapConfiguration.getAutocenterInterval() + "");
        distanceEdit.setText(QMapConfiguration.getAutocenterLimitFraction() + "");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBridge.hideKeyboard();
                boolean refreshNeeded = saveIntervalSetting();
                // saveLimitFractionSetting() is written before the || so it always runs; with the
                // operands swapped, a successful interval save would short-circuit and skip it.
                refreshNeeded = saveLimitFractionSetting() || refreshNeeded;
                if (refreshNeeded) {
                    ToastUtils.mkTextAndShow(getActivity(), R.string.log_label_save_refresh);
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBridge.hideKeyboard();
                // Reset writes the defaults 10000 and 0.3 into the fields and then saves through
                // the normal parse path, so failures toast the same way.
                intervalEdit.setText("10000");
                distanceEdit.setText("0.3");
                boolean refreshNeeded = saveIntervalSetting();
                refreshNeeded = saveLimitFractionSetting() || refreshNeeded;
                if (refreshNeeded) {
                    ToastUtils.mkTextAndShow(getActivity(), R.string.log_label_save_refresh);
                }
            }
        });
    }

    private boolean saveIntervalSetting() {
        long val;
        try {
            // A null or empty field parses as "0" and stores 0. Text such as "12a" throws
            // NumberFormatException, which the catch turns into a failure toast and a false
            // result.
            val = Long.parseLong(intervalEdit.getText() != null && !intervalEdit.getText().toString().isEmpty() ? intervalEdit.getText().toString() : 0 + "");
            QMapConfiguration.setAutocenterInterval(val);
            return true;
        } catch (Exception ex) {
            ToastUtils.mkTextAndShow(getActivity(), R.string.log_label_autocenter_interval_save_failure);
            return false;
        }
    }

    private boolean saveLimitFractionSetting() {
        float val;
        try {
            // Same rule as the interval, parsed as a float: "0.3" stores 0.3f, blank stores 0.0f,
            // and unparsable text toasts and returns false.
            val = Float.parseFloat(distanceEdit.getText() != null && !distanceEdit.getText().toString().isEmpty() ? distanceEdit.getText().toString() : 0 + "");
            QMapConfiguration.setAutocenterLimitFraction(val);
            return true;
        } catch (Exception ex) {
            ToastUtils.mkTextAndShow(getActivity(), R.string.log_label_autocenter_limit_fraction_save_failure);
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is registered only between onStart and onStop, so updates arrive only while
        // the dialog is started.
        LorraVioApplication.getInstance().getInternalLogger().registerObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LorraVioApplication.getInstance().getInternalLogger().unregisterObserver(this);
    }

    @Override
    public void onTravelLogUpdate() {
        // Updates received while paused are dropped, not queued; the list catches up at the next
        // unpaused update or checkbox change.
        if (!paused) {
            // The refresh is posted to mHandler. The null checks cover a run after the adapter or
            // list view is gone.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (logAdapter != null && logListView != null) {
                        applyFilter();
                        logAdapter.notifyDataSetChanged();
                        // Scrolls to the newest entry; with an empty list this passes -1.
                        logListView.setSelection(logAdapter.getCount() - 1);
                    }
                }
            });
        }
    }


    private void applyFilter() {
        // The lock is held around clear and refill so nothing else synchronizing on the list sees
        // it half rebuilt.
        synchronized (logList) {
            logList.clear();
            // With every box checked, the full log is copied; otherwise the logger filters out the
            // tags of the unchecked boxes.
            if (kaCheck.isChecked() && rpaCheck.isChecked() && locationCheck.isChecked() && strategyCheck.isChecked()) {
                logList.addAll(LorraVioApplication.getInstance().getInternalLogger().getLogList());
                logAdapter.notifyDataSetChanged();
            } else {
                logList.addAll(LorraVioApplication.getInstance().getInternalLogger().getLogListFilteredByTag(getFilteredTags(), false));
                logAdapter.notifyDataSetChanged();
            }
        }
    }

    private List<String> getFilteredTags() {
        // Collects the tags to exclude, one per unchecked box; for example, with keep-alive and
        // rpa unchecked it returns ["keep_alive", "rpa"].
        List<String> filteredTags = new LinkedList<>();
        if (!kaCheck.isChecked()) {
            filteredTags.add("keep_alive");
        }
        if (!rpaCheck.isChecked()) {
            filteredTags.add("rpa");
        }
        if (!locationCheck.isChecked()) {
           filteredTags.add("location");
        }
        if (!strategyCheck.isChecked()) {
            filteredTags.add("strategy");
        }
        return filteredTags;
    }

    /**
     * Renders each LogEntry as a row of time, tag and message, colored by the entry type.
     */
    private static class TravelLogAdapter extends ArrayAdapter<LogEntry> {
        private final LayoutInflater inflater;
        private final int successBgColor, successTextColor, errBgColor, errTextColor, warnBgColor, warnTextColor, infoBgColor, infoTextColor;

        public TravelLogAdapter (Context context, List<LogEntry> entries) {
            super(context, R.layout.item_fake_log, entries);
            inflater = LayoutInflater.from(context);
            // Colors are resolved once here instead of on every getView call.
            infoBgColor = context.getResources().getColor(R.color.log_info_bg_color);
            errBgColor = context.getResources().getColor(R.color.log_err_bg_color);
            warnBgColor = context.getResources().getColor(R.color.log_warn_bg_color);
            infoTextColor = context.getResources().getColor(R.color.log_info_text_color);
            errTextColor = context.getResources().getColor(R.color.log_err_text_color);
            warnTextColor = context.getResources().getColor(R.color.log_warn_text_color);
            successTextColor = context.getResources().getColor(R.color.log_success_text_color);
            successBgColor = context.getResources().getColor(R.color.log_success_bg_color);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated only when none is offered, and its
            // ViewHolder is read back from the view tag.
            if (convertView == null) {
                convertView = createItemView(parent);
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();
            LogEntry entry = getItem(position);

            holder.tagText.setText(entry.getTag());
            holder.messageText.setText(entry.getMessage());
            holder.timeText.setText(InternalLogger.INTERNAL_LOG_DATE_FORMATTER.format(entry.getTime()));

            applyEntryColors(holder, entry);

            return convertView;
        }

        private void applyEntryColors(ViewHolder holder, LogEntry entry) {
            // Types 0 to 3 pick a palette; any other type leaves the colors the view already had,
            // which on a recycled row are those of its previous entry.
            switch (entry.getType()) {
                case 0: // info
                    holder.messageText.setTextColor(infoTextColor);
                    holder.rootView.setBackgroundColor(infoBgColor);
                    // Time and tag use the inverted pair, with the text color as background, so
                    // they stand out as badges against the row.
                    holder.timeText.setBackgroundColor(infoTextColor);
                    holder.timeText.setTextColor(infoBgColor);
                    holder.tagText.setBackgroundColor(infoTextColor);
                    holder.tagText.setTextColor(infoBgColor);
                    break;
                case 1: // error
                    holder.messageText.setTextColor(errTextColor);
                    holder.rootView.setBackgroundColor(errBgColor);
                    holder.timeText.setBackgroundColor(errTextColor);
                    holder.timeText.setTextColor(errBgColor);
                    holder.tagText.setBackgroundColor(errTextColor);
                    holder.tagText.setTextColor(errBgColor);
                    break;
                case 2: // warning
                    holder.messageText.setTextColor(warnTextColor);
                    holder.rootView.setBackgroundColor(warnBgColor);
                    holder.timeText.setBackgroundColor(warnTextColor);
                    holder.timeText.setTextColor(warnBgColor);
                    holder.tagText.setBackgroundColor(warnTextColor);
                    holder.tagText.setTextColor(warnBgColor);
                    break;
                case 3: // success
                    holder.messageText.setTextColor(successTextColor);
                    holder.rootView.setBackgroundColor(successBgColor);
                    holder.timeText.setBackgroundColor(successTextColor);
                    holder.timeText.setTextColor(successBgColor);
                    holder.tagText.setBackgroundColor(successTextColor);
                    holder.tagText.setTextColor(successBgColor);
                    break;
                default:
                    break;
            }
        }

        /**
         * The holder is stored as the view tag, and getView relies on that tag being present on
         * every row.
         */
        public View createItemView(ViewGroup parent) {
            View convertView = inflater.inflate(R.layout.item_fake_log, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.rootView = convertView;
            holder.timeText = (TextView) convertView.findViewById(R.id.fake_log_time);
            holder.tagText = (TextView) convertView.findViewById(R.id.fake_log_tag);
            holder.messageText = (TextView) convertView.findViewById(R.id.fake_log_text);
            convertView.setTag(holder);
            return convertView;
        }

        private static class ViewHolder {
            private View rootView;
            private TextView tagText, timeText, messageText;
        }
    }
}
