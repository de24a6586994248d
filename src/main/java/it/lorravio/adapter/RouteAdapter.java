/*
 * Shows saved routes as rows with a name, start and end points, a distance, a travel time fetched
 * lazily, and an alarm switch, plus edit and delete controls. getView binds each row from its
 * RouteBean using the holder made by createRow. When a duration is missing it calls loadDuration,
 * whose callback caches the text and triggers a redraw so the next getView finds it. The caller's
 * pendingDelete array, indexed by position, chooses between showEditControls and
 * showDefaultControls. Row actions go to the RouteActionListener set through setListener, and
 * turning an alarm off sends a delete request and clears the alarm locally.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import it.lorravio.LorraVioApplication;
import it.lorravio.data.RouteBean;
import it.lorravio.preferences.PreferencesManager;
import it.obtazo.utils.ObtaZoUtils;
import it.lorravio.routing.RouteMapper;
import it.obtazo.R;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.Reminder;
import it.openreply.qmaplibrary.net.model.ReminderItem;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.task.GetRouteLoadTask;
import it.openreply.qmaplibrary.net.task.PostDeleteReminderTask;
import it.openreply.qmaplibrary.utils.JSONUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RouteAdapter extends ArrayAdapter<RouteBean> {


    public static final String TAG = RouteAdapter.class.getSimpleName();

    // Extra bottom padding applied to the last row of the list.
    private static final int lastItemPadding = LorraVioApplication.context().getResources().getDimensionPixelSize(R
            .dimen.mypath_last_item_padding);

    private LayoutInflater inflater;
    private RouteActionListener listener;
    /**
     * Alarm dates use the day-month-year pattern and hours use the 24-hour HH:mm pattern, both
     * with the device's default locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", java.util.Locale.getDefault());
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm", java.util.Locale.getDefault());
    /**
     * Per-position flags whose array the caller passes in and can replace through setDeleteStates.
     * A true value shows that row with the edit controls. The array is written to when the
     * cancel-delete container is tapped.
     */
    private boolean[] pendingDelete;
    /**
     * Sized once from the list length at construction. A true entry together with the
     * durationTexts value under the same position means that row's travel time has arrived. Both
     * are keyed by position, not by route.
     */
    private boolean[] durationLoaded;
    private final HashMap<Integer, String> durationTexts;

    public RouteAdapter(Context context, List<RouteBean> routeBeans, boolean[] pendingDelete) {
        super(context, it.lorravio.truck.R.layout.item_list_route, routeBeans);
        this.pendingDelete = pendingDelete;
        // routeBeans must be non-null, because its size fixes the length of durationLoaded.
        this.durationLoaded = new boolean[routeBeans.size()];
        this.durationTexts = new HashMap<>();
    }

    /**
     * Swaps in a new flag array and redraws, so every visible row's controls follow the new flags.
     */
    public void setDeleteStates(boolean[] pendingDelete) {
        this.pendingDelete = pendingDelete;
        notifyDataSetChanged();
    }

    public void setListener(RouteActionListener listener) {
        this.listener = listener;
    }



    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Ids come from RouteBean.hashCode, and hasStableIds tells the list that an id keeps naming
     * the same item across data changes.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = createRow();
        }

        final RouteBean item = getItem(position);
        final RouteViewHolder viewHolder = (RouteViewHolder) convertView.getTag();

        viewHolder.nameText.setText(item.getCustomRouteName());
        viewHolder.startPointText.setText(item.getStartPoint());
        viewHolder.endPointText.setText(item.getEndPoint());

        // Distance is formatted by ObtaZoUtils.formatDistanceApproximation with the unit label km.
        viewHolder.distanceText.setText(ObtaZoUtils.formatDistanceApproximation(item.getDistance(), "km"));

        // An uncached row is blanked first, so a recycled row never shows another route's time,
        // and then a fetch starts. Each rebind of that position before the answer arrives starts
        // another request; handleRoute keeps only the first answer.
        if (durationLoaded[position]) {
            viewHolder.timeText.setText(durationTexts.get(position));
        } else {
            viewHolder.timeText.setText("");
            loadDuration(position, item, viewHolder.timeText);
        }

        // The edit button reports onReminderToggled, the same callback the alarm switch sends when
        // it is turned on.
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReminderToggled(v, position);
                }
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClicked(v, position);
                }
            }
        });
        // The listener is detached before setChecked, so binding a recycled row does not run the
        // previous row's handler and start a reminder or delete action for it.
        viewHolder.alertSwitch.setOnCheckedChangeListener(null);
        if(item.getAlarm()!= null){
            viewHolder.alertSwitch.setChecked(true);
            viewHolder.alertInfoContainer.setVisibility(View.VISIBLE);
            // A recurring alarm lists its weekdays next to a repeat icon. A one-off alarm shows
            // its date next to a calendar icon.
            if(item.getAlarm().getRecurringDays()!= null && !item.getAlarm().getRecurringDays().isEmpty()){
                viewHolder.alarmDayText.setCompoundDrawablesWithIntrinsicBounds(it.lorravio.truck.R.drawable.icon_ripetizione_2_percorsi,0,0,0);
                List<Integer> days = item.getAlarm().getRecurringDays();
                String daystring = "";
                // Numbers 0 to 6 map to the Sunday to Saturday strings from it.obtazo.R and are
                // joined with commas. For example, days 1, 3 and 5 read as the localized Monday,
                // Wednesday and Friday names separated by commas.
                for(Integer day : days){
                    if(!daystring.isEmpty())daystring += ",";
                    switch (day){
                        case 0:
                            daystring = daystring + parent.getContext().getString(R.string.sunday);
                            break;
                        case 1:
                            daystring = daystring + parent.getContext().getString(R.string.monday);
                            break;
                        case 2:
                            daystring = daystring + parent.getContext().getString(R.string.tuesday);
                            break;
                        case 3:
                            daystring = daystring + parent.getContext().getString(R.string.wednesday);
                            break;
                        case 4:
                            daystring = daystring + parent.getContext().getString(R.string.thursday);
                            break;
                        case 5:
                            daystring = daystring + parent.getContext().getString(R.string.friday);
                            break;
                        case 6:
                            daystring = daystring + parent.getContext().getString(R.string.saturday);
                            break;
                    }
                }
                viewHolder.alarmDayText.setText(daystring);
            } else {
                viewHolder.alarmDayText.setCompoundDrawablesWithIntrinsicBounds(it.lorravio.truck.R.drawable.icon_calendario_2_percorsi,0,0,0);
                viewHolder.alarmDayText.setText(dateFormat.format(item.getAlarm().getParsedDate()));
            }
            // The hour is taken from the same parsed date for both kinds of alarm.
            viewHolder.alarmHourText.setText(timeFormat.format(item.getAlarm().getParsedDate()));
        } else {
            viewHolder.alertSwitch.setChecked(false);
            viewHolder.alertInfoContainer.setVisibility(View.GONE);
        }

        // Only user toggles reach this handler, because it is attached after the row's state is
        // bound. With no RouteActionListener set, nothing is tracked or changed.
        viewHolder.alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (listener != null){
                    LorraVioApplication.getInstance().getTracker().trackRouteTrafficAlertsSwitch(isChecked);
                    // Switching on only notifies the listener; no alarm is created here.
                    if(isChecked){
                        listener.onReminderToggled(buttonView, position);
                    } else {
                        if(item.getAlarm() != null) {
                            // The delete request needs the stored push token. Without one no
                            // request is sent, but the local alarm is still cleared below.
                            String token = PreferencesManager.getInstance().getString(PreferencesManager.StringKey.TOKEN_GCM);
                            if(token != null){
                                try {
                                    ReminderItem postObject = new ReminderItem();
                                    postObject.setToken(token);
                                    // The body is a ReminderItem holding the token and a
                                    // one-element path list with this route's alarm, converted to
                                    // JSON.
                                    List<Reminder> list = new ArrayList<>();
                                    list.add(item.getAlarm());
                                    postObject.setPathList(list);
                                    String json = JSONUtils.convertToJsonString(postObject);

                                    // The success handler and both failure handlers do nothing, so
                                    // the row never reacts to the server's answer.
                                    NetworkService.getInstance().postDeleteReminder(buttonView.getContext(), json, new PostDeleteReminderTask.PostDeleteReminderListener(){
                                        public void onPerformed(Void result) {
                                            handleResult(result);
                                        }
                                        private void handleResult(Void result) {
                                        }
                                        @Override
                                        public void onFailed(Throwable th) {
                                        }
                                        @Override
                                        public void onFailed(int statusCode) {
                                        }
                                    });
                                } catch (IOException e) {
                                    // A JSON conversion error is only logged, and the local
                                    // clearing below still runs.
                                    Log.e("REMINDER", "Error while deleting reminder", e);
                                }
                            }
                            // Local state is cleared right away, whatever the server later
                            // answers.
                            item.setAlarm(null);
                            // Passes this route's path id to the alarm DAO under routeID. The
                            // redraw then binds the row with a null alarm, which hides its alert
                            // info.
                            LorraVioApplication.getInstance().getServiceManager().getAlarmDao().delete(false,"routeID", item.getPathId());
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        // Tapping here hides the delete container, shows the edit button, flags this position,
        // notifies the listener and switches to edit controls. The subContainer handler set inside
        // is replaced at once by showEditControls with one that makes the same onEditClicked call.
        viewHolder.cancelDeleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.deleteItemContainer.setVisibility(View.GONE);
                viewHolder.editButton.setVisibility(View.VISIBLE);
                // The flag is written into the shared array, so it survives row recycling and the
                // caller sees it.
                pendingDelete[position] = true;
                if (listener != null) {
                    listener.onEditModeToggled(position);
                }
                viewHolder.subContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEditClicked(v, position);
                        }
                    }
                });
                showEditControls(position, viewHolder.subContainer, viewHolder.deleteItemContainer, viewHolder.editButton);
            }
        });
        // Taps on the sub-container report onEditClicked. showDefaultControls below removes this
        // handler and hides the sub-container, while showEditControls replaces it with an
        // equivalent handler.
        viewHolder.subContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClicked(v, position);
                }
            }
        });
        // In default mode the delete container shows, the sub-container is hidden and the edit
        // button is invisible. In edit mode it is the other way round, and the sub-container
        // becomes tappable.
        if (!pendingDelete[position]) {
            showDefaultControls(viewHolder.subContainer, viewHolder.deleteItemContainer, viewHolder.editButton);
        }
        else {
            showEditControls(position, viewHolder.subContainer, viewHolder.deleteItemContainer, viewHolder.editButton);
        }
        // Every other row is reset to zero padding, because a recycled former last row would
        // otherwise keep the extra bottom space. With 5 routes, only position 4 gets
        // lastItemPadding.
        if (position == getCount()-1) {
            convertView.setPadding(0, 0, 0, lastItemPadding);
        }
        else {
            convertView.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }



    /**
     * Requests the route for the item's path id. On the first answer for this position it copies
     * the mapped route time into the item, caches the formatted text under the position and
     * schedules a redraw. A failure leaves the time blank and the position not loaded, so the next
     * bind asks again.
     */
    private void loadDuration(final int position, final RouteBean item, final TextView durationView) {
        GetRouteLoadTask.GetRouteLoadListener getRouteLoadListener = new GetRouteLoadTask.GetRouteLoadListener() {
            @Override
            public void onPerformed(RoutingData result) {
                handleRoute(result);
            }

            public void handleRoute(RoutingData result) {
                // Ignores answers that arrive after an earlier answer for the same position has
                // already been stored.
                if (!durationLoaded[position]) {
                    RouteBean outputRoute = RouteMapper.toRoute(result);

                    item.setRouteTime(outputRoute.getRouteTime());

                    durationLoaded[position] = true;
                    durationTexts.put(position, ObtaZoUtils.formatDurationString(outputRoute.getRouteTime()));
                    // View.post queues the refresh on the UI thread, whatever thread this callback
                    // arrives on. The refresh then makes getView read the cached text.
                    durationView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }


            @Override
            public void onFailed(Throwable th) {
            }

            @Override
            public void onFailed(int statusCode) {
            }
        };


        NetworkService.getInstance().getRouteActionLoad(getRouteLoadListener, item.getPathId());
    }


    /**
     * Default mode: shows deleteItem, hides cancelDelete and removes its click handler, and makes
     * deleteCancel INVISIBLE, which unlike GONE keeps its space in the layout.
     */
    private void showDefaultControls(View cancelDelete, ViewGroup deleteItem, View deleteCancel) {
        deleteItem.setVisibility(View.VISIBLE);
        cancelDelete.setOnClickListener(null);
        cancelDelete.setVisibility(View.GONE);
        deleteCancel.setVisibility(View.INVISIBLE);
    }

    /**
     * Edit mode: hides deleteItem, and shows both cancelDelete and deleteCancel. cancelDelete gets
     * a handler that reports onEditClicked for this position.
     */
    private void showEditControls(final int position, View cancelDelete, ViewGroup deleteItem, View deleteCancel) {
        deleteItem.setVisibility(View.GONE);
        cancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClicked(v, position);
                }
            }
        });
        cancelDelete.setVisibility(View.VISIBLE);

        deleteCancel.setVisibility(View.VISIBLE);



    }

    /**
     * Inflates the route row and looks up each of its views once, storing them in a
     * RouteViewHolder tag that getView casts back.
     */
    private View createRow() {
        View view = getInflater().inflate(it.lorravio.truck.R.layout.item_list_route, null);

        RouteViewHolder viewHolder = new RouteViewHolder();
        viewHolder.subContainer = (LinearLayout) view.findViewById(it.lorravio.truck.R.id.mypath_subcontainer);
        viewHolder.startPointIcon = (ImageView) view.findViewById(it.lorravio.truck.R.id.iv_route_start_point);
        viewHolder.endPointIcon = (ImageView) view.findViewById(it.lorravio.truck.R.id.iv_route_end_point);
        viewHolder.startPointText = (TextView) view.findViewById(it.lorravio.truck.R.id.tv_route_start_point);
        viewHolder.endPointText = (TextView) view.findViewById(it.lorravio.truck.R.id.tv_route_end_point);
        viewHolder.distanceText = (TextView) view.findViewById(it.lorravio.truck.R.id.tv_route_distance);
        viewHolder.timeText = (TextView) view.findViewById(it.lorravio.truck.R.id.tv_route_time);
        viewHolder.editButton = view.findViewById(it.lorravio.truck.R.id.mypath_route_edit);
        viewHolder.nameText = (TextView) view.findViewById(it.lorravio.truck.R.id.tv_route_name);
        viewHolder.deleteItemContainer = (ViewGroup) view.findViewById(it.lorravio.truck.R.id.mypath_delete_item_container);
        viewHolder.cancelDeleteContainer = (ViewGroup) view.findViewById(it.lorravio.truck.R.id.mypath_cancel_delete_container);
        viewHolder.alertInfoContainer = (LinearLayout) view.findViewById(it.lorravio.truck.R.id.container_item_route_info_alert);
        viewHolder.alertSwitch = (SwitchButton) view.findViewById(it.lorravio.truck.R.id.switch_enable_warning_alert);
        viewHolder.deleteButton = (ImageButton) view.findViewById(it.lorravio.truck.R.id.mypath_route_delete);
        viewHolder.alarmDayText = (TextView) view.findViewById(it.lorravio.truck.R.id.alarm_day_text);
        viewHolder.alarmHourText = (TextView) view.findViewById(it.lorravio.truck.R.id.alarm_hour_text);
        view.setTag(viewHolder);
        return view;
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        return inflater;
    }



    /**
     * Cached row views. getView's click handlers capture the holder, and they are replaced on
     * every bind, so they always act for the row's current position.
     */
    private static class RouteViewHolder {


        private LinearLayout subContainer;
        private ImageView startPointIcon;
        private ImageView endPointIcon;
        private TextView startPointText;
        private TextView endPointText;
        private TextView distanceText;
        private TextView timeText;
        private TextView nameText;
        private View editButton;
        private ViewGroup deleteItemContainer;
        private ViewGroup cancelDeleteContainer;
        private LinearLayout alertInfoContainer;
        private SwitchButton alertSwitch;
        private ImageButton deleteButton;
        private TextView alarmDayText;
        private TextView alarmHourText;

    }

    /**
     * Row actions, each given the row position. onReminderToggled comes from the edit button and
     * from switching an alarm on. onDeleteClicked comes from the delete button, onEditModeToggled
     * from the cancel-delete container, and onEditClicked from taps on the sub-container.
     */
    public interface RouteActionListener {
        public void onReminderToggled(View view, int position);
        public void onDeleteClicked(View view, int position);
        public void onEditModeToggled(int position);
        public void onEditClicked(View view, int position);

    }







}
