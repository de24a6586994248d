/*
 * Shows the saved routes as a newest-first list and lets the user open, rename, save or delete
 * each one. Each resume calls loadPaths, which rebuilds paths and the matching enabledItems flags,
 * then, through mHandler, shows either the empty container or a new RouteAdapter. Adapter
 * callbacks open the summary section or the rename and delete-confirmation dialogs, whose
 * listeners call back into this class. A deletion removes any server reminder first, then the
 * server route, then the local record, and a successful chain ends in another loadPaths; a failure
 * re-enables the row and shows a toast.
 */
package it.lorravio.fragment.path;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.lorravio.LorraVioApplication;
import it.lorravio.activity.PathActivity;
import it.lorravio.adapter.RouteAdapter;
import it.lorravio.data.RouteBean;
import it.lorravio.fragment.dialog.ConfirmDeletePathDialogFragment;
import it.lorravio.fragment.dialog.NewEditRouteNameDialogFragment;
import it.lorravio.links.ReminderSync;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.truck.R;
import it.obtazo.utils.ToastUtils;
import it.open.androidlab.fragment.base.BaseFragment;
import it.open.androidlab.util.ListUtils;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.Reminder;
import it.openreply.qmaplibrary.net.model.ReminderItem;
import it.openreply.qmaplibrary.net.model.RouteResponse;
import it.openreply.qmaplibrary.net.task.GetRouteDeleteTask;
import it.openreply.qmaplibrary.net.task.PostDeleteReminderTask;
import it.openreply.qmaplibrary.utils.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives dialog results through two listener interfaces: rename results reload the list, and a
 * confirmed deletion starts deletePath for the row index the dialog carried.
 */
public class PageSavePathsFragment extends
        BaseFragment implements ConfirmDeletePathDialogFragment.PathDeleteListener, NewEditRouteNameDialogFragment.RouteEditListener {

    public static final String TAG = PageSavePathsFragment.class.getSimpleName();
    private ListView listView;
    private ViewGroup emptyContainer;
    /**
     * Routes in display order; every adapter and dialog callback passes an index into this list,
     * and loadPaths replaces the whole list.
     */
    private List<RouteBean> paths;
    private RouteAdapter adapter;
    /**
     * One flag per entry of paths, at the same index; rebuilt as all true on each load, cleared
     * while a delete runs or after a failed save, and handed to the adapter.
     */
    private boolean[] enabledItems;

    /**
     * Attaches an empty arguments bundle; this class reads no values back from it.
     */
    public static PageSavePathsFragment newInstance() {
        Bundle b = new Bundle();
        PageSavePathsFragment fragment = new PageSavePathsFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_fragment_recent_saved_paths, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.mypaths_list);
        emptyContainer = (ViewGroup) view.findViewById(R.id.container_empty_paths);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list matches the route store each time the fragment
        // returns to the front.
        loadPaths();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //carica i percorsi salvati, dal più recente, e mostra la lista o il contenitore vuoto
    private void loadPaths() {
        paths = LorraVioApplication.getInstance().getServiceManager().getRouteDao().findAll(true);
        // Reversing puts the last entry of findAll first: a result of [A, B, C] is shown as [C, B,
        // A], so position 0 is C.
        Collections.reverse(paths);
        // The flags are rebuilt at the new size so each index of paths has one; an array from an
        // earlier load would not match a list whose length changed.
        enabledItems = new boolean[paths.size()];
        for (int i = 0; i < enabledItems.length; i++) {
            enabledItems[i] = true;
        }
        // The data above is read on the calling thread, while the view changes go through
        // mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if(ListUtils.isEmpty(paths)) {
                    listView.setAdapter(null);
                    emptyContainer.setVisibility(View.VISIBLE);
                    // Tapping the empty placeholder switches to the PathActivity section.
                    emptyContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBridge.switchToSection(PathActivity.TAG);
                        }
                    });
                } else {
                    emptyContainer.setVisibility(View.GONE);
                    // Each non-empty load builds a new adapter over the fresh paths and flags.
                    setupAdapter();
                }
            }
        });
    }

    private void setupAdapter() {
        adapter = new RouteAdapter(getActivity(), paths, enabledItems);
        listView.setAdapter(adapter);
        adapter.setListener(new RouteAdapter.RouteActionListener() {
            @Override
            public void onEditClicked(View v, int pos) {
                LorraVioApplication.getInstance().getTracker().trackRouteSummaryTap();
                // Opens the summary section with the route at the tapped row.
                mBridge.switchToSection(PathSummaryFragment.TAG, paths.get(pos)); //qui carica il path
            }

            @Override
            public void onReminderToggled(View v, int pos) {
                LorraVioApplication.getInstance().getTracker().trackRouteEditTap();
                // Opens the rename dialog with the row's index and route; this fragment is its
                // listener, so onRouteEdited or onEditCancelled follows.
                NewEditRouteNameDialogFragment.newInstance(pos, paths.get(pos), PageSavePathsFragment.this).show(getFragmentManager(), TAG);
            }

            @Override
            public void onEditModeToggled(int pos) {
                // Sends the row's route to the server through saveRoute.
                saveRoute(pos);
            }

            @Override
            public void onDeleteClicked(View v, int pos) {
                LorraVioApplication.getInstance().getTracker().trackRouteDeleteTap();
                // The dialog carries only the row index, and onDeleteConfirmed resolves it against
                // paths as they are when the user confirms.
                ConfirmDeletePathDialogFragment.newInstance(PageSavePathsFragment.this, pos).show(getFragmentManager(), TAG);
            }
        });
    }

    /**
     * Progress stays up until a ReminderSync callback arrives; success only dismisses it, while
     * both failure callbacks also disable the row through showSaveError.
     */
    private void saveRoute(final int position) {
        RouteBean route = paths.get(position);
        mBridge.showProgress();
        ReminderSync.getInstance().saveRoute(getActivity(), route, new ReminderSync.ReminderCallback() {
            @Override
            public void onSuccessWithRoute(RouteBean r) {
                // Each callback posts its view work through mHandler instead of touching views
                // inside the callback itself.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBridge.dismissProgress();
                    }
                });
            }

            @Override
            public void onSaveFailed() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBridge.dismissProgress();
                        showSaveError(position);
                    }
                });
            }

            @Override
            public void onFailure() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBridge.dismissProgress();
                        showSaveError(position);
                    }
                });
            }
        });
    }

    private void showSaveError(int position) {
        ToastUtils.mkTextAndShow(getActivity(), it.obtazo.R.string.toast_route_save_err);
        // Marks the row disabled in the flags given to the adapter, then redraws the list.
        enabledItems[position] = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes one of three paths: a route without an alarm goes straight to deleteRoute; an alarm
     * with a stored GCM token first deletes the reminder on the server; an alarm without a token
     * stops with an error. Progress is shown before the branch and dismissed by whichever step
     * ends the chain.
     */
    private void deletePath(final int position) {
        final RouteBean route = paths.get(position);

        mBridge.showProgress();
        if (route.getAlarm() != null) { //se la route è settata
            // la rimuovo dal server
            final String token = PreferencesManager.getInstance().getString(PreferencesManager.StringKey.TOKEN_GCM);
            // Without a token the reminder request cannot be built, so the delete ends here and
            // showDeleteError re-enables the row.
            if (token != null) {
                try {
                    ReminderItem reminderItem = new ReminderItem();
                    reminderItem.setToken(token);
                    // The request body holds the token and a one-item reminder list containing
                    // only this route's alarm.
                    List<Reminder> pathReminders = new ArrayList<>();
                    pathReminders.add(route.getAlarm());
                    reminderItem.setPathList(pathReminders);
                    String streamReminder = JSONUtils.convertToJsonString(reminderItem);
                    NetworkService.getInstance().postDeleteReminder(getActivity(), streamReminder, new PostDeleteReminderTask.PostDeleteReminderListener() {
                        @Override
                        public void onPerformed(Void o) {
                            onReminderDeleted(o);
                        }

                        public void onReminderDeleted(Void response) {
                            // Only after the server confirms the reminder deletion are the local
                            // alarm records whose routeID equals the route's path id removed, and
                            // only then is the route deletion started.
                            LorraVioApplication.getInstance().getServiceManager().getAlarmDao().delete(false, "routeID", route.getPathId());
                            deleteRoute(position, route);
                        }

                        @Override
                        public void onFailed(int statusCode) {
                            mBridge.dismissProgress();
                            showDeleteError(position);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            mBridge.dismissProgress();
                            showDeleteError(position);
                        }
                    });
                } catch (IOException e) {
                    Log.e("REMINDER", "Error while deleting reminder", e);
                }
            } else {
                mBridge.dismissProgress();
                showDeleteError(position);
            }
        } else {
            deleteRoute(position, route);
        }
    }


    /**
     * Asks the server to delete the route by its path id, while the local delete below uses
     * getRouteId, a different field of the bean. Every outcome is ignored once the fragment is no
     * longer added, so no view work runs on a detached fragment.
     */
    private void deleteRoute(final int position, final RouteBean route) {
        NetworkService.getInstance().getRouteActionDelete(new GetRouteDeleteTask.GetRouteDeleteListener() {
            @Override
            public void onPerformed(RouteResponse o) {
                onDeleteResponse(o);
            }

            public void onDeleteResponse(final RouteResponse response) {
                if (PageSavePathsFragment.this.isAdded()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mBridge.dismissProgress();
                            // A status of 0 means the server deleted the route. Only then is the
                            // local record deleted, only for a route id of 0 or more, and the list
                            // reloaded.
                            if (response.getStatus() == 0) {
                                // Example: a route id of 12 deletes the local row whose _id is
                                // "12"; an id of -1 skips the local delete, but the list is still
                                // reloaded.
                                if (route.getRouteId() >= 0) {
                                    LorraVioApplication.getInstance().getServiceManager().getRouteDao().delete(true, "_id", route.getRouteId() + "");
                                }
                                loadPaths();
                            } else {
                                showDeleteError(position);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (PageSavePathsFragment.this.isAdded()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mBridge.dismissProgress();
                            showDeleteError(position);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int r) {
                // A status code of 404 becomes a RuntimeException with the message "statusCode:
                // 404" and then takes the same path as a thrown error.
                onFailed(new RuntimeException("statusCode: " + r));
            }
        }, route.getPathId());
    }

    /**
     * Runs through mHandler because it is called from network callbacks as well as directly. It
     * sets back the flag that onDeleteConfirmed cleared and redraws the list.
     */
    private void showDeleteError(final int position) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.mkTextAndShow(PageSavePathsFragment.this.getActivity(), it.obtazo.R.string.toast_route_delete_err);
                enabledItems[position] = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRouteEdited(RouteBean route) {
        // A rename reloads the whole list, so the new name shows and all flags reset to true.
        loadPaths();
    }

    @Override
    public void onEditCancelled() {
        LorraVioApplication.getInstance().getTracker().sendRouteManagementScreen();
        // Cancelling also reloads the list; only this path sends the route-management screen
        // tracking event.
        loadPaths();
    }

    @Override
    public void onDeleteConfirmed(int position) {
        // The row is disabled before deletePath starts, so it stays inactive while the requests
        // run. A failing chain sets it back to true in showDeleteError, and a successful one
        // replaces all flags through loadPaths.
        enabledItems[position] = false;
        deletePath(position);
        // Passes the updated flags to the adapter so the disabled row is redrawn.
        adapter.setDeleteStates(enabledItems);
    }
}
