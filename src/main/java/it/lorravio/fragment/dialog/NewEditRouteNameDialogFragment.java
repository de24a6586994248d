/*
 * Lets the user name a route and optionally attach a reminder, either one-off at a chosen date and
 * time or recurring on chosen weekdays at a chosen time. newInstance puts the position and route
 * into the arguments and registers the listener as the target fragment. onCreate unpacks them, and
 * onCreateView binds the views. onActivityCreated then resolves the listener, fills the wheels
 * from the current time or the existing reminder, and wires the listeners. Save builds a Reminder
 * from the wheels and toggles and passes the route to ReminderSync with saveCallback. saveCallback
 * posts back through mHandler to hide progress and then either shows a toast or reports to the
 * listener and closes.
 */
package it.lorravio.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import it.lorravio.LorraVioApplication;
import it.lorravio.activity.TravelActivity;
import it.lorravio.adapter.LightFontWheelAdapter;
import it.lorravio.adapter.MonthWheelAdapter;
import it.lorravio.adapter.TypefaceWheelAdapter;
import it.lorravio.data.RouteBean;
import it.lorravio.links.ReminderSync;
import it.lorravio.truck.R;
import it.open.androidlab.ui.base.SwitchResettable;
import it.lorravio.routing.RouteDefaults;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.obtazo.utils.ToastUtils;
import it.open.androidlab.util.FragmentUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.Reminder;
import it.openreply.qmaplibrary.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog fragment for adding or editing a route name and its reminder.<br/>
 * Instantiate via {@link #newInstance(int, RouteBean, RouteEditListener)}, passing a fragment
 * which implements {@link RouteEditListener}.
 */
public class NewEditRouteNameDialogFragment extends LorraVioDialogFragment {

    /**
     * Defines methods which need to be implemented so dialog fragment can link back into the calling
     * location
     */
    public interface RouteEditListener {

        /**
         * Called once the route has been saved.
         *
         * @param route Saved route
         */
        void onRouteEdited(RouteBean route);

        /**
         * User pressed back or the dialog was cancelled
         */
        void onEditCancelled();

    }

    public static final String TAG = NewEditRouteNameDialogFragment.class.getSimpleName();

    /**
     * Route position, -1 if none
     */
    private int routePosition;
    /**
     * Path save and cancel operations callback
     */
    private RouteEditListener listener;
    /**
     * Route being edited
     */
    private RouteBean route;


    // *****************************************************************************************
    // UI elements
    // *****************************************************************************************

    /**
     * User's new name for the route
     */
    private EditText routeNameField;
    /**
     * Saves the route
     */
    private View saveButton;
    /**
     * Closes the dialog
     */
    private ImageButton backButton;
    /**
     * Dialog title
     */
    private TextView titleView;

    /**
     * Hour wheel
     */
    private AbstractWheel hourWheel;
    /**
     * Minute wheel
     */
    private AbstractWheel minuteWheel;

    /**
     * Month wheel
     */
    private AbstractWheel monthWheel;
    /**
     * Day wheel
     */
    private AbstractWheel dayWheel;
    /**
     * Year wheel
     */
    private AbstractWheel yearWheel;

    /**
     * Reminder enabled switch
     */
    private SwitchResettable reminderSwitch;

    /**
     * Monday checkbox
     */
    private ToggleButton mondayToggle;
    /**
     * Tuesday checkbox
     */
    private ToggleButton tuesdayToggle;
    /**
     * Wednesday checkbox
     */
    private ToggleButton wednesdayToggle;
    /**
     * Thursday checkbox
     */
    private ToggleButton thursdayToggle;
    /**
     * Friday checkbox
     */
    private ToggleButton fridayToggle;
    /**
     * Saturday checkbox
     */
    private ToggleButton saturdayToggle;
    /**
     * Sunday checkbox
     */
    private ToggleButton sundayToggle;

    /**
     * Inner container for alert configuration controls
     */
    private View alertSettingsContainer;

    /**
     * Advise label shown while the reminder is off
     */
    private View adviseLabel;

    /**
     * All day recurring option toggle
     */
    private ToggleButton allDaysToggle;

    /**
     * Specific day recurring option toggle
     */
    private ToggleButton specificDayToggle;

    /**
     * Container for all days option inner views
     */
    private View allDaysContainer;

    /**
     * Container for specific day option inner views
     */
    private View specificDayContainer;

    /**
     * Date wheels container for all days mode
     */
    private View allDayContainer;

    /**
     * Date wheels container for specific day mode
     */
    private View singleDayContainer;

    /**
     * Existing reminder related to this route. Null for no reminder.
     */
    private Reminder reminder;

    /**
     * id univoco percorso
     */
    private String pathId;

    /**
     * Current year
     */
    private int currentYear;
    /**
     * Max year supported via the year wheel
     */
    private int maxYear;
    /**
     * True when the route id is not 0; it is only passed to tracker calls and gates the
     * saved-length tracking.
     */
    private boolean isExisting;
    /**
     * Set in onActivityCreated from the host activity's type; like isExisting it only feeds
     * tracker calls.
     */
    private boolean isFromTravel;

    /**
     * Factory method to create a new instance of this fragment
     *
     * @param routePosition Route position
     * @param route         Object containing base information about a route
     * @param listener      Listener for save and cancel operations
     * @return A new instance of fragment {@link NewEditRouteNameDialogFragment}.
     */
    public static NewEditRouteNameDialogFragment newInstance(int routePosition, RouteBean route,
                                                             RouteEditListener listener) {
        NewEditRouteNameDialogFragment fragment = new NewEditRouteNameDialogFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_key_route_bean_pos", routePosition);
        args.putSerializable("bundle_key_route", route);
        fragment.setArguments(args);
        // The listener is cast to Fragment, so a non-fragment listener throws ClassCastException
        // here (null passes). Storing it as the target fragment lets onActivityCreated recover it
        // after recreation instead of holding a raw reference.
        fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // route must be present from here on, because its alarm and ids are read immediately and
        // onActivityCreated dereferences it.
        if (getArguments() != null) {
            routePosition = getArguments().getInt("bundle_key_route_bean_pos");
            route = (RouteBean) getArguments().getSerializable("bundle_key_route");
            // The original alarm is kept apart from route because saving replaces route's alarm,
            // and this original is passed to syncReminder alongside the updated route.
            reminder = route.getAlarm();
            pathId = route.getPathId();
            // A route id of 0 is treated as a route that has not been saved yet.
            isExisting = route.getRouteId() != 0;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        // Covers cancellation paths other than the back key, which the key listener below
        // consumes.
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onEditCancelled();
                }
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // On back, the listener is told and the dialog dismissed on ACTION_DOWN. Returning
                // true for both down and up consumes the key, so the dialog's own cancel on back
                // never runs and onEditCancelled is not reported a second time through the cancel
                // listener.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (listener != null) {
                            listener.onEditCancelled();
                        }
                        dismissAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            }
        });
        // Inflated with a null root, so the root view's layout params are ignored; mContentView is
        // inherited and is what onCreateView returns.
        mContentView = inflater.inflate(R.layout.fragment_new_edit_path_name, null);

        routeNameField = (EditText) mContentView.findViewById(R.id.edit_text_routename);

        saveButton = mContentView.findViewById(R.id.actionbar_save);
        backButton = (ImageButton) mContentView.findViewById(R.id.actionbar_back);
        titleView = (TextView) mContentView.findViewById(R.id.actionbar_title);
        // Set up wheels
        hourWheel = (AbstractWheel) mContentView.findViewById(R.id.hour);
        // Cyclic wheels wrap around: scrolling past 23 on the hour wheel lands on 0.
        hourWheel.setCyclic(true);
        hourWheel.setVisibleItems(5);
        minuteWheel = (AbstractWheel) mContentView.findViewById(R.id.mins);
        minuteWheel.setCyclic(true);
        monthWheel = (AbstractWheel) mContentView.findViewById(R.id.month);
        monthWheel.setCyclic(true);
        dayWheel = (AbstractWheel) mContentView.findViewById(R.id.day);
        dayWheel.setCyclic(true);
        yearWheel = (AbstractWheel) mContentView.findViewById(R.id.year);
        yearWheel.setCyclic(true);
        mondayToggle = (ToggleButton) mContentView.findViewById(R.id.checkbox_monday);
        tuesdayToggle = (ToggleButton) mContentView.findViewById(R.id.checkbox_tuesday);
        wednesdayToggle = (ToggleButton) mContentView.findViewById(R.id.checkbox_wednesday);
        thursdayToggle = (ToggleButton) mContentView.findViewById(R.id.checkbox_thursday);
        fridayToggle = (ToggleButton) mContentView.findViewById(R.id.checkbox_friday);
        saturdayToggle = (ToggleButton) mContentView.findViewById(R.id.checkbox_saturday);
        sundayToggle = (ToggleButton) mContentView.findViewById(R.id.checkbox_sunday);
        adviseLabel = mContentView.findViewById(R.id.label_advise);
        alertSettingsContainer = mContentView.findViewById(R.id.alert_settings_container);
        reminderSwitch = (SwitchResettable) mContentView.findViewById(R.id.switch_enable_warning_alert);
        allDaysToggle = (ToggleButton) mContentView.findViewById(R.id.toggle_all_days);
        specificDayToggle = (ToggleButton) mContentView.findViewById(R.id.toggle_specific_day);
        allDaysContainer = mContentView.findViewById(R.id.toggle_all_days_container);
        specificDayContainer = mContentView.findViewById(R.id.toggle_specific_day_container);
        singleDayContainer = mContentView.findViewById(R.id.single_day_container);
        allDayContainer = mContentView.findViewById(R.id.all_day_container);

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the activity, so it is computed here rather than in onCreate.
        isFromTravel = getActivity() instanceof TravelActivity;
        // Listener lookup runs in order: the target fragment, then the activity if it implements
        // RouteEditListener. If neither applies, listener stays null and every callback skips it.
        listener = (RouteEditListener) getTargetFragment();
        if (listener == null) {
            if (getActivity() instanceof RouteEditListener) {
                listener = (RouteEditListener) getActivity();
            }
        }

        // setupWheels sets the wheel positions and weekday toggles from the reminder before the
        // visibility state below is applied.
        setupWheels();

        // The edit title is used unless the route is empty by RouteDefaults and no position was
        // given; otherwise the layout's title stays.
        if(!RouteDefaults.isEmptyRoute(route)||routePosition!=-1)
            titleView.setText(it.obtazo.R.string.label_mod_path);
        // defaultString turns a null custom name into an empty field instead of the text "null".
        routeNameField.setText(StringUtils.defaultString(route.getCustomRouteName()));

        if (reminder != null) {
            // These setChecked calls run before the switch and day-mode listeners are attached at
            // the end of this method. That is why no tracker event fires for them and why the
            // visibility is set by hand here.
            reminderSwitch.setChecked(true);
            alertSettingsContainer.setVisibility(View.VISIBLE);
            adviseLabel.setVisibility(View.GONE);
            // Null recurring days mean a one-off reminder: only the specific-day toggle and
            // single-day wheels are shown, with that mode checked.
            if (reminder.getRecurringDays() == null) {
                allDaysToggle.setVisibility(View.GONE);
                allDayContainer.setVisibility(View.GONE);
                singleDayContainer.setVisibility(View.VISIBLE);
                specificDayToggle.setVisibility(View.VISIBLE);
                specificDayToggle.setChecked(true);
                allDaysToggle.setChecked(false);
            }
        }

        // Show the keyboard, then set up the save and back buttons
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The 300 ms delay can outlive the fragment's attachment, so the activity is
                // re-checked before asking for the keyboard.
                if (getActivity() == null) {
                    return;
                }
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(routeNameField, InputMethodManager.SHOW_IMPLICIT);
            }

        }, 300L);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tracking happens before validation, so attempts rejected for an empty name are
                // still counted.
                LorraVioApplication.getInstance().getTracker().trackRouteSaveConfirm(isExisting, isFromTravel);
                if (!isExisting) {
                    LorraVioApplication.getInstance().getTracker().trackSavedRouteLength(route.getDistance(), isFromTravel);
                }
                // An empty name shows a toast and leaves the dialog open with nothing saved.
                if (StringUtils.isEmpty(routeNameField.getText())) {
                    ToastUtils.mkTextAndShow(getActivity(), it.obtazo.R.string.error_empty_name);
                } else {
                    // Progress is shown before the asynchronous call, and each saveCallback method
                    // hides it again, but only while the fragment is still attached.
                    mBridge.showProgress();
                    // Appending "" converts the Editable to a String.
                    route.setCustomRouteName(routeNameField.getText() + "");
                    if (!reminderSwitch.isChecked()) {
                        // With the switch off the alarm is cleared, and syncReminder still
                        // receives the original reminder, so a previously set one is handed over
                        // together with the cleared route.
                        route.setAlarm(null);
                        ReminderSync.getInstance().syncReminder(getActivity(), route, reminder, saveCallback);
                    } else {
                        Reminder updatedAlert = buildReminder();
                        route.setAlarm(updatedAlert);
                        // Only a new route (empty by RouteDefaults and position -1) with the
                        // reminder on goes through saveRoute. Every other case, including a new
                        // route with the switch off, goes through syncReminder.
                        if (RouteDefaults.isEmptyRoute(route) && routePosition == -1) {
                            ReminderSync.getInstance().saveRoute(getActivity(), route, saveCallback);
                        }else{
                            ReminderSync.getInstance().syncReminder(getActivity(), route, reminder, saveCallback);
                        }
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditCancelled();
                }
                dismissAllowingStateLoss();
            }

        });

        // Each user flip is tracked and swaps between the settings container and the advise label.
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LorraVioApplication.getInstance().getTracker().trackRouteSaveTrafficSwitch(isExisting, isChecked, isFromTravel);
                if (isChecked) {
                    alertSettingsContainer.setVisibility(View.VISIBLE);
                    adviseLabel.setVisibility(View.GONE);
                } else {
                    alertSettingsContainer.setVisibility(View.GONE);
                    adviseLabel.setVisibility(View.VISIBLE);
                }

            }
        });

        specificDayToggle.setOnCheckedChangeListener(dayModeListener);
        // These touch listeners return false, so touches fall through to the toggle's normal
        // handling. The containers' clicks flip both toggles together through toggleClickListener.
        specificDayToggle.setOnTouchListener(noopTouchListener);
        allDaysToggle.setOnCheckedChangeListener(dayModeListener);
        allDaysToggle.setOnTouchListener(noopTouchListener);
        allDaysContainer.setOnClickListener(toggleClickListener);
        specificDayContainer.setOnClickListener(toggleClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        LorraVioApplication.getInstance().getTracker().trackRouteSaveOrEdit(isExisting, isFromTravel);
    }

    /**
     * Populate the date/time wheels, set the default date and time, and update the Reminder if the
     * user changes anything
     */
    private void setupWheels() {
        Calendar calendarInstance = Calendar.getInstance();
        currentYear = calendarInstance.get(Calendar.YEAR);
        // The year wheel spans currentYear to currentYear + 5, six entries; item index = year -
        // currentYear, so index 2 means two years from now.
        maxYear = currentYear + 5; // Cap years at 5 into the future

        MonthWheelAdapter monthWheelAdapter = new MonthWheelAdapter(getActivity());
        // The day wheel starts at 1 to the length of the current month, for example 1 to 30 in a
        // 30-day month; the scroll listener below adjusts it later.
        final LightFontWheelAdapter dayWheelAdapter = new LightFontWheelAdapter(getActivity(), 1, calendarInstance.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayWheelAdapter.setItemResource(R.layout.item_day_year_wheel);
        dayWheelAdapter.setItemTextResource(it.obtazo.R.id.text);
        LightFontWheelAdapter yearWheelAdapter = new LightFontWheelAdapter(getActivity(), currentYear, maxYear);
        yearWheelAdapter.setItemResource(R.layout.item_day_year_wheel);
        yearWheelAdapter.setItemTextResource(it.obtazo.R.id.text);

        monthWheel.setViewAdapter(monthWheelAdapter);
        dayWheel.setViewAdapter(dayWheelAdapter);
        yearWheel.setViewAdapter(yearWheelAdapter);

        TypefaceWheelAdapter hourWheelAdapter = new TypefaceWheelAdapter(getActivity(), 0, 23);
        hourWheelAdapter.setItemResource(R.layout.item_wheel);
        hourWheelAdapter.setItemTextResource(it.obtazo.R.id.text);
        hourWheel.setViewAdapter(hourWheelAdapter);

        // "%02d" pads minutes, so 5 is shown as "05".
        TypefaceWheelAdapter minuteWheelAdapter = new TypefaceWheelAdapter(getActivity(), 0, 59, "%02d");
        minuteWheelAdapter.setItemResource(R.layout.item_wheel);
        minuteWheelAdapter.setItemTextResource(it.obtazo.R.id.text);
        minuteWheel.setViewAdapter(minuteWheelAdapter);

        // Default wheel position
        int initialHour = calendarInstance.get(Calendar.HOUR_OF_DAY);
        int initialMinute = calendarInstance.get(Calendar.MINUTE);
        int initialDay = calendarInstance.get(Calendar.DAY_OF_MONTH);
        int initialMonth = calendarInstance.get(Calendar.MONTH);
        // Wheel index equals the value for hours and minutes because those adapters start at 0.
        // The day index is day - 1, and the month index is Calendar.MONTH, which is already
        // 0-based.
        hourWheel.setCurrentItem(initialHour);
        minuteWheel.setCurrentItem(initialMinute);
        dayWheel.setCurrentItem(initialDay - 1);
        monthWheel.setCurrentItem(initialMonth);

        // Load saved reminder
        if (reminder != null) {
            // An existing reminder replaces the current hour and minute, while the date wheels
            // keep today unless the reminder is one-off.
            calendarInstance.setTime(reminder.getParsedDate());
            initialHour = calendarInstance.get(Calendar.HOUR_OF_DAY);
            initialMinute = calendarInstance.get(Calendar.MINUTE);
            hourWheel.setCurrentItem(initialHour);
            minuteWheel.setCurrentItem(initialMinute);
            if (reminder.getRecurringDays() != null) {
                // Repeat reminder mode

                // Invert the default state of all day buttons, then toggle back the saved days
                mondayToggle.toggle();
                tuesdayToggle.toggle();
                wednesdayToggle.toggle();
                thursdayToggle.toggle();
                fridayToggle.toggle();
                saturdayToggle.toggle();
                sundayToggle.toggle();
                for (Integer recurringDay : reminder.getRecurringDays()) {
                    switch (recurringDay) {
                        // Days are Calendar constants minus 1, Sunday 0 to Saturday 6, the same
                        // mapping selectedRecurringDays writes back.
                        case Calendar.SUNDAY - 1: // 0
                            sundayToggle.toggle();
                            break;
                        case Calendar.MONDAY - 1: // 1
                            mondayToggle.toggle();
                            break;
                        case Calendar.TUESDAY - 1: // 2
                            tuesdayToggle.toggle();
                            break;
                        case Calendar.WEDNESDAY - 1: // 3
                            wednesdayToggle.toggle();
                            break;
                        case Calendar.THURSDAY - 1: // 4
                            thursdayToggle.toggle();
                            break;
                        case Calendar.FRIDAY - 1: // 5
                            fridayToggle.toggle();
                            break;
                        case Calendar.SATURDAY - 1: // 6
                            saturdayToggle.toggle();
                            break;
                    }
                }
            } else {
                // One off reminder mode
                int initialDayReminder = calendarInstance.get(Calendar.DAY_OF_MONTH);
                int initialMonthReminder = calendarInstance.get(Calendar.MONTH);
                int initialYearReminder = calendarInstance.get(Calendar.YEAR);
                // The day range is widened to the reminder month first, so a reminder on the 31st
                // can be selected while today's month has only 30 days.
                dayWheelAdapter.setMaxValue(calendarInstance.getActualMaximum(Calendar.DAY_OF_MONTH));
                dayWheel.setCurrentItem(initialDayReminder - 1);
                monthWheel.setCurrentItem(initialMonthReminder);
                // Year index = reminder year - currentYear, matching the year adapter's range
                // starting at currentYear.
                yearWheel.setCurrentItem(initialYearReminder - currentYear);
            }
        }

        // Update number of days in the day wheel based on other selections
        OnWheelScrollListener date = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Builds the first day of the selected month and year to find that month's length;
                // February of a leap year gives 29.
                GregorianCalendar dayOfMonthUpdater = new GregorianCalendar(
                        currentYear + yearWheel.getCurrentItem(),
                        monthWheel.getCurrentItem(),
                        1);
                int days = dayOfMonthUpdater.getActualMaximum(Calendar.DAY_OF_MONTH);
                int currentDay = dayWheel.getCurrentItem() + 1;
                // Example: day 31 selected, then month scrolled to April (30 days), so the day
                // wheel moves to index 29 (day 30) before the range shrinks.
                if (currentDay > days) { // Avoid issues with trying to skip past days in short months
                    dayWheel.setCurrentItem(days - 1, true);
                }
                dayWheelAdapter.setMaxValue(days);
            }

        };

        // Only month and year scrolls trigger the recount; scrolling the day wheel itself does
        // not.
        monthWheel.addScrollingListener(date);
        yearWheel.addScrollingListener(date);
    }

    /**
     * Recurring days which are currently checked, if no recurring days set, return null
     *
     * @return Recurring days, or null if none
     */
    private List<Integer> selectedRecurringDays() {
        // The order is Sunday first, using the same 0 to 6 values setupWheels decodes.
        List<Integer> recurringDays = new ArrayList<Integer>();
        if (sundayToggle.isChecked()) {
            recurringDays.add(Calendar.SUNDAY - 1);
        }
        if (mondayToggle.isChecked()) {
            recurringDays.add(Calendar.MONDAY - 1);
        }
        if (tuesdayToggle.isChecked()) {
            recurringDays.add(Calendar.TUESDAY - 1);
        }
        if (wednesdayToggle.isChecked()) {
            recurringDays.add(Calendar.WEDNESDAY - 1);
        }
        if (thursdayToggle.isChecked()) {
            recurringDays.add(Calendar.THURSDAY - 1);
        }
        if (fridayToggle.isChecked()) {
            recurringDays.add(Calendar.FRIDAY - 1);
        }
        if (saturdayToggle.isChecked()) {
            recurringDays.add(Calendar.SATURDAY - 1);
        }
        // No checked day gives null, not an empty list. A recurring reminder saved with no days
        // therefore has null recurring days and reopens in one-off mode.
        return recurringDays.isEmpty() ? null : recurringDays;
    }

    /**
     * Generate a reminder object based on currently selected configuration
     *
     * @return Created reminder
     */
    private Reminder buildReminder() {
        Reminder editedAlert = new Reminder();
        // pathId comes from the route in onCreate, so the new reminder is tied to the same path.
        editedAlert.setPathId(pathId);
        try {
            if (specificDayToggle.isChecked()) {
                // Builds "yyyy-MM-dd HH:mm:00" from the wheels. For example, year index 1, month
                // index 0, day index 4, hour 9 and minute 5 give "(currentYear+1)-01-05 09:05:00",
                // which DateUtils.convertTimeLocalToUTCString then converts.
                String rawDate =
                        (currentYear + yearWheel.getCurrentItem()) + "-"
                                + String.format("%02d", monthWheel.getCurrentItem() + 1) + "-"
                                + String.format("%02d", dayWheel.getCurrentItem() + 1) + " "
                                + String.format("%02d", hourWheel.getCurrentItem()) + ":"
                                + String.format("%02d", minuteWheel.getCurrentItem()) + ":00";
                editedAlert.setDate(DateUtils.convertTimeLocalToUTCString(rawDate));
            } else {
                // Current date with the selected time; the recurring days are set separately
                Calendar cal = Calendar.getInstance(); // Current date
                // The trailing space in the pattern makes today's date plus the selected time form
                // the same "yyyy-MM-dd HH:mm:00" shape as the specific-day branch.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ", Locale.getDefault());
                String rawDate = sdf.format(cal.getTime())
                        + String.format("%02d", hourWheel.getCurrentItem()) + ":"
                        + String.format("%02d", minuteWheel.getCurrentItem()) + ":00";
                editedAlert.setDate(DateUtils.convertTimeLocalToUTCString(rawDate));
                editedAlert.setRecurringDays(selectedRecurringDays());
            }
        } catch (ParseException parseTime) {
            parseTime.printStackTrace();
            Logger.log(TAG, "Errore creazione Reminder: " + parseTime.getMessage());
        }

        return editedAlert;
    }

    // *****************************************************************************************
    // On touch listeners for recurring toggles
    // *****************************************************************************************

    /**
     * No op touch listener for elements which just need to pass through all touch events
     */
    private View.OnTouchListener noopTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // No op
            return false;
        }

    };

    /**
     * Respond to selection of either a {@link #specificDayContainer} or an {@link #allDaysContainer}
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The two toggles start opposite and both flip on each container click, so they stay
            // opposite: all-days checked and specific unchecked becomes the reverse.
            specificDayToggle.toggle();
            allDaysToggle.toggle();
        }

    };

    /**
     * Updates the visibility of the {@link #allDaysToggle},
     * {@link #specificDayToggle},
     * {@link #allDayContainer},
     * and
     * {@link #singleDayContainer}
     * based on user actions
     */
    private CompoundButton.OnCheckedChangeListener dayModeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A container click fires this twice: specific-day first, then all-days. Going to
            // specific day, the first call shows the single-day wheels and the second hides the
            // all-days toggle, and both calls agree on which container is visible.
            switch (buttonView.getId()) {
                case R.id.toggle_all_days:
                    if (isChecked) {
                        allDaysToggle.setVisibility(View.VISIBLE);
                        allDayContainer.setVisibility(View.VISIBLE);
                        singleDayContainer.setVisibility(View.GONE);
                    } else {
                        allDaysToggle.setVisibility(View.GONE);
                        allDayContainer.setVisibility(View.GONE);
                        singleDayContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.toggle_specific_day:
                    if (isChecked) {
                        specificDayToggle.setVisibility(View.VISIBLE);
                        allDayContainer.setVisibility(View.GONE);
                        singleDayContainer.setVisibility(View.VISIBLE);
                    } else {
                        specificDayToggle.setVisibility(View.GONE);
                        allDayContainer.setVisibility(View.VISIBLE);
                        singleDayContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    };

    // *****************************************************************************************
    // Save callback
    // *****************************************************************************************

    /**
     * Alert Save callback
     */
    private ReminderSync.ReminderCallback saveCallback = new ReminderSync.ReminderCallback() {

        @Override
        public void onSaveFailed() {
            // isAttached skips all UI work once the fragment is detached, which also leaves the
            // progress shown and the listener uninformed. The work is posted through mHandler
            // rather than run in whatever thread ReminderSync calls back on.
            if (FragmentUtils.isAttached(NewEditRouteNameDialogFragment.this)) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mBridge.dismissProgress();
                        // The dialog stays open after a failure, so the user can retry the save.
                        ToastUtils.mkTextAndShow(getActivity(), it.obtazo.R.string.error_save_route);
                    }
                });
            }
        }

        @Override
        public void onFailure() {
            if (FragmentUtils.isAttached(NewEditRouteNameDialogFragment.this)) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mBridge.dismissProgress();
                        ToastUtils.mkTextAndShow(getActivity(), it.obtazo.R.string.error_save_reminder);
                    }
                });
            }
        }

        @Override
        public void onSuccessWithRoute(final RouteBean route) {

            if (FragmentUtils.isAttached(NewEditRouteNameDialogFragment.this)) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mBridge.dismissProgress();
                        if (listener != null) {
                            // The route passed to the listener is the one from the callback, which
                            // shadows the field, not the fragment's own route.
                            listener.onRouteEdited(route);
                        }
                        dismissAllowingStateLoss();
                    }

                });
            }
        }
    };

}
