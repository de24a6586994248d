/*
 * Lists the user's saved routes from the route DAO and handles rename, summary, save and delete
 * actions on each row. paths and selectedFlags are parallel and indexed by adapter position.
 * loadPaths rebuilds both on every resume and after every rename dialog. Deleting runs a chain:
 * the reminder is removed on the server if the route has an alarm, then the local alarm rows are
 * deleted, then the route is deleted on the server, then locally. Every failure ends in
 * showDeleteError, and network results reach the UI through mHandler.
 */
package it.lorravio.fragment.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.activity.PathActivity;
import it.lorravio.adapter.RouteAdapter;
import it.lorravio.data.RouteBean;
import it.lorravio.fragment.abstracts.AbstractMainFragment;
import it.lorravio.fragment.dialog.ConfirmDeletePathDialogFragment;
import it.lorravio.fragment.dialog.NewEditRouteNameDialogFragment;
import it.lorravio.fragment.dialog.RouteRecordingDialogFragment;
import it.lorravio.fragment.path.PathSummaryFragment;
import it.lorravio.links.ReminderSync;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ActionBarUtils;
import it.obtazo.utils.ToastUtils;
import it.open.androidlab.ui.base.LinearListView;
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

public class MyPathsFragment extends AbstractMainFragment implements
				ConfirmDeletePathDialogFragment.PathDeleteListener,
				NewEditRouteNameDialogFragment.RouteEditListener {

	public static final String TAG = MyPathsFragment.class.getSimpleName();
	private LinearListView pathList;
	private ViewGroup emptyContainer;
	private RouteAdapter adapter;
	private TextView recordButton;
	private List<RouteBean> paths;
	/**
	 * Index i matches paths.get(i). loadPaths sets every entry to true, and onDeleteConfirmed and
	 * showSaveError set entries to false. showDeleteError sets them back to true. The same array
	 * is handed to RouteAdapter.
	 */
	private boolean[] selectedFlags;
	private TextView suggestButton;
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_my_paths, container, false);
        
        pathList = (LinearListView) mContentView.findViewById(R.id.mypaths_list);
        emptyContainer = (ViewGroup) mContentView.findViewById(R.id.container_empty_paths);
        suggestButton = (TextView) mContentView.findViewById(R.id.textView_my_paths_suggest);
        recordButton = (TextView) mContentView.findViewById(R.id.textView_my_paths_rec);
        // The record button is hidden, so the listener attached in onActivityCreated cannot be
        // reached by a tap.
        recordButton.setVisibility(View.GONE);
        
        ActionBarUtils.showTitleRes(getActivity(), it.obtazo.R.string.main_menu_item_label_my_path, true);
                
        return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RouteRecordingDialogFragment.newInstance()
				.show(getActivity().getSupportFragmentManager(), TAG);
			}
		});
        
        suggestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LorraVioApplication.getInstance().getTracker().trackNewRouteSearchTap();
				mBridge.switchToSection(PathActivity.TAG);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LorraVioApplication.getInstance().getTracker().sendRouteManagementScreen();
		// Reloads on every resume, so the list reflects changes made in other sections or dialogs.
		loadPaths();
	}
	
	 @Override
	public void onDetach() {
		ActionBarUtils.showDefaultBar(getActivity());
		super.onDetach();
	}
	
	private void loadPaths() {
		paths = LorraVioApplication.getInstance().getServiceManager()
				.getRouteDao().findAll(true);
		// The list is shown in the reverse of DAO order: [A, B, C] becomes [C, B, A]. Every
		// position used later refers to this reversed list.
		Collections.reverse(paths);
		// The flags array is recreated at the new size each load, so marks from an earlier load
		// are dropped.
		selectedFlags = new boolean[paths.size()];
		for (int i = 0; i < selectedFlags.length; i++) {
			selectedFlags[i] = true;
		}

		if ( ListUtils.isEmpty(paths) ) {
			emptyContainer.setVisibility(View.VISIBLE);
			// When there are no routes, the whole empty container becomes a shortcut to the path
			// search section.
			emptyContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBridge.switchToSection(PathActivity.TAG);
				}
			});
		} else {
			emptyContainer.setVisibility(View.GONE);
			setUpAdapter();
		}
	}

	private void setUpAdapter() {
		// The adapter gets the fragment's own list and flag array. Later flag changes are pushed
		// with notifyDataSetChanged or setDeleteStates.
		adapter = new RouteAdapter(getActivity(), paths, selectedFlags);
		pathList.setAdapter(adapter);
		adapter.setListener(new RouteAdapter.RouteActionListener() {

			@Override
			public void onReminderToggled(View v, int which) {
				LorraVioApplication.getInstance().getTracker().trackRouteEditTap();
				// This callback opens the rename dialog for the row. The dialog answers through
				// onRouteEdited or onEditCancelled, and both reload the list.
				NewEditRouteNameDialogFragment.newInstance(which, paths.get(which), MyPathsFragment.this)
					.show(getActivity().getSupportFragmentManager(), TAG);
			}

			@Override
			public void onEditModeToggled(final int position) {
				// Saves the route at this row through ReminderSync.
				saveRoute(position);
			}

			@Override
			public void onDeleteClicked(View v, int position) {
				LorraVioApplication.getInstance().getTracker().trackRouteDeleteTap();
				ConfirmDeletePathDialogFragment.newInstance(MyPathsFragment.this, position)
					.show(getActivity().getSupportFragmentManager(), TAG);
			}

			@Override
			public void onEditClicked(View v, int position) {
				LorraVioApplication.getInstance().getTracker().trackRouteSummaryTap();
				// show summary
				mBridge.switchToSection(PathSummaryFragment.TAG, paths.get(position));
			}
		});
	}
	
	private void saveRoute(final int position) {
		final RouteBean route = paths.get(position);
		// Both result callbacks post dismissProgress on mHandler, so the spinner is removed on
		// success and on failure.
		mBridge.showProgress();
		ReminderSync.getInstance().saveRoute(getActivity(), route, new ReminderSync.ReminderCallback() {
			
			@Override
			public void onSuccessWithRoute(RouteBean savedRoute) {
				mHandler.post(new Runnable(){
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
				// A general failure is handled exactly like a failed save.
				onSaveFailed();
			}
		});
	}
	
	private void showSaveError(final int position) {
		ToastUtils.mkTextAndShow(getActivity(), it.obtazo.R.string.toast_route_save_err);
		// On a failed save, the row's flag is cleared and the list is redrawn.
		selectedFlags[position] = false;
		adapter.notifyDataSetChanged();
	}
	
	private void deleteRoute(final int position) {
		final RouteBean route = paths.get(position);
		mBridge.showProgress();
		// A route with an alarm must have its reminder removed on the server first. That needs the
		// stored GCM token. Without the token, the delete stops with an error and makes no network
		// call.
		if (route.getAlarm() != null) {
			String token = PreferencesManager.getInstance().getString(
					PreferencesManager.StringKey.TOKEN_GCM);
			if (token != null) {
				try {
					ReminderItem reminderItem = new ReminderItem();
					reminderItem.setToken(token);
					List<Reminder> pathList = new ArrayList<Reminder>();
					pathList.add(route.getAlarm());
					reminderItem.setPathList(pathList);
					// The body is the JSON of a ReminderItem holding the token and a one-element
					// list with this route's alarm.
					String body = JSONUtils.convertToJsonString(reminderItem);
					NetworkService.getInstance().postDeleteReminder(
							getActivity(),
							body,
							new PostDeleteReminderTask.PostDeleteReminderListener() {

								@Override
								public void onPerformed(Void result) {
									// Only after the server confirms the reminder removal are the
									// local alarm rows with this pathId deleted, and then the
									// route delete continues.
									LorraVioApplication.getInstance()
									.getServiceManager().getAlarmDao().delete(false, "routeID", route.getPathId());
									deleteRouteOnServer(position, route);
								}

								@Override
								public void onFailed(int statusCode) {
									mBridge.dismissProgress();
									showDeleteError(position);
								}

								@Override
								public void onFailed(Throwable t) {
									mBridge.dismissProgress();
									showDeleteError(position);
								}
							});
				} catch (IOException e) {
					Log.e("REMINDER",
							"Error while deleting reminder", e);
				}
			} else {
				mBridge.dismissProgress();
				showDeleteError(position);
			}
		} else {
			// A route without an alarm goes straight to the server route delete.
			deleteRouteOnServer(position, route);
		}
	}
	
	private void deleteRouteOnServer(final int position, final RouteBean route) {
		// The server delete is keyed by pathId, while the local delete below uses routeId.
		NetworkService.getInstance().getRouteActionDelete(new GetRouteDeleteTask.GetRouteDeleteListener() {
			@Override
			public void onPerformed(RouteResponse result) {
				onPerformedResp(result);
			}
	
			public void onPerformedResp(final RouteResponse response) {
				// Responses that arrive after the fragment is detached are ignored.
				if (isAdded()) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mBridge.dismissProgress();
							// Status 0 is treated as success. The local row is then deleted by
							// "_id" matching the routeId as a string; for example, routeId 7 gives
							// "7". A negative routeId skips the local delete. Any other status
							// shows the delete error.
							if (response.getStatus() == 0) {
								if (route.getRouteId() >= 0) {
									LorraVioApplication.getInstance()
											.getServiceManager().getRouteDao().delete(true, "_id", route.getRouteId() + "");
								}
							} else {
								showDeleteError(position);
							}
						}
					});
				}
			}
			
			@Override
			public void onFailed(final Throwable t) {
				if (isAdded() ) {
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							mBridge.dismissProgress();
							showDeleteError(position);
						}
					});
				}
			}
			
			@Override
			public void onFailed(int statusCode) {
				// Wraps the status code in an exception so both failure kinds take the same path.
				onFailed(new RuntimeException("statusCode: " + statusCode));
			}
		}, route.getPathId());
	}

	private void showDeleteError(final int position) {
		// Posted through mHandler because callers include network callbacks. It restores the row's
		// flag to true and redraws the list.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				ToastUtils.mkTextAndShow(getActivity(), it.obtazo.R.string.toast_route_delete_err);
				selectedFlags[position] = true;
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onRouteEdited(RouteBean route) {
		// Both dialog outcomes rebuild paths and flags from the DAO.
		loadPaths();
	}

	@Override
	public void onEditCancelled() {
		// Re-sends the management screen event because the dialog covered this screen.
		LorraVioApplication.getInstance().getTracker().sendRouteManagementScreen();
		loadPaths();
	}

	@Override
	public void onDeleteConfirmed(int which) {
		// The flag is cleared before the delete chain starts and is pushed to the adapter right
		// away. showDeleteError sets it back to true if any step fails.
		selectedFlags[which] = false;
		deleteRoute(which);
		adapter.setDeleteStates(selectedFlags);
	}
	
}
