/*
 * Lets the user type a destination, waits for typing to pause, then geocodes the text and lists
 * the matching destinations, or shows recent destinations while the query is short. Each edit
 * cancels the pending TimerTask and schedules a new one on the shared Timer. That task runs
 * performSearch on the timer thread, and every UI change and every mutation of the shared
 * destinations list is posted to mHandler. With a known position, searchWithBounds queries near it
 * and then searchWithoutBounds merges further unique results into the same list. Picking a
 * suggestion or a recent item hands a Destination to the target fragment and dismisses the dialog.
 */
package it.lorravio.fragment.dialog;

import org.apache.commons.lang3.StringUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mobeta.android.dslv.DragSortListView;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.RecentDestinationAdapter;
import it.lorravio.adapter.DestinationHistoryAdapter;
import it.lorravio.data.HistoryBean;
import it.lorravio.fragment.path.CreatePathFragment;
import it.lorravio.routing.RouteMapper;
import it.lorravio.service.LorraVioService;
import it.obtazo.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.obtazo.utils.LorraVioRemoteUtils;
import it.open.androidlab.util.Logger;
import it.open.androidlab.util.ViewUtils;
import it.openreply.qmaplibrary.geocoding.GetGeocodingTask;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.Destination;
import it.openreply.qmaplibrary.utils.BoundsUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

public class ChooseDestinationPathDialogFragment extends LorraVioDialogFragment {

	public static final String TAG = ChooseDestinationPathDialogFragment.class.getSimpleName();
	/**
	 * Queries shorter than this skip geocoding entirely. For example "Ro" has length 2, so it
	 * clears the suggestions and shows the recent list instead.
	 */
	private static int minQueryLength = 3;
	/**
	 * Quiet period after the last edit before a search runs. Each edit restarts it, so typing
	 * "Rome" quickly produces a single search about one second after the "e".
	 */
	private static long searchDelayMillis = 1000;

	private View cancelButton;
	private View clearInputButton;
	private EditText destinationEditText;
	private View progressView;
	private View errorView;
	private TextView errorTextView;
	private android.widget.ListView suggestionsList;
	private DragSortListView recentDestinationsList;

	/**
	 * Single background timer created in onCreate and cancelled in onDestroy. Its tasks run on the
	 * timer's own thread, which is why performSearch posts its view work to mHandler.
	 */
	private Timer timer;
	private TimerTask searchTask;
	private Future<?> geocodingFuture;
	private Future<?> searchFuture;
	/**
	 * Backing list for suggestionsAdapter; clicks index it by position. Cleared and refilled only
	 * inside runnables posted to mHandler, so it changes on the handler's thread.
	 */
	private List<Destination> destinations;
	private RecentDestinationAdapter suggestionsAdapter;
	private DestinationHistoryAdapter recentAdapter;
	/**
	 * Passed to every tracker call so analytics events record whether the dialog was opened from a
	 * CreatePathFragment.
	 */
	private boolean fromCreatePath;

	/**
	 * The listener must be a Fragment, or the cast throws ClassCastException. It is stored as the
	 * target fragment, and it and requestCode are handed back on selection.
	 */
	public static ChooseDestinationPathDialogFragment newInstance(DestinationSelectedListener listener, int requestCode) {
		ChooseDestinationPathDialogFragment fragment = new ChooseDestinationPathDialogFragment();
		fragment.setTargetFragment((Fragment) listener, requestCode);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SubActivityTheme);
		timer = new Timer();
		destinations = new LinkedList<Destination>();
		// Computed once from the target set in newInstance.
		fromCreatePath = getTargetFragment() instanceof CreatePathFragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer thread and discards any search still scheduled, so no performSearch runs
		// after the fragment is destroyed.
		timer.cancel();
		timer.purge();
		timer = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Outside touches do not dismiss; only the cancel button or a selection closes the dialog.
		getDialog().setCanceledOnTouchOutside(false);

		mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_choose_destination_path, container, false);

		cancelButton = mContentView.findViewById(it.lorravio.truck.R.id.btn_cancel);
		clearInputButton = mContentView.findViewById(it.lorravio.truck.R.id.btn_clear_input);
		destinationEditText = (EditText) mContentView.findViewById(it.lorravio.truck.R.id.edit_text_destination);
		progressView = mContentView.findViewById(it.lorravio.truck.R.id.choose_destination_progress);
		errorView = mContentView.findViewById(it.lorravio.truck.R.id.choose_destination_error);
		errorTextView = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.choose_destination_error_customise);
		recentDestinationsList = (DragSortListView) mContentView.findViewById(it.lorravio.truck.R.id.lv_recent_destination);
		suggestionsList = (android.widget.ListView) mContentView.findViewById(it.lorravio.truck.R.id.choose_destination_suggestions_list);
		ViewUtils.setupListView(suggestionsList);

		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		clearInputButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LorraVioApplication.getInstance().getTracker().trackSearchInputClear(fromCreatePath);
				destinationEditText.setText("");
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LorraVioApplication.getInstance().getTracker().trackSearchCancel(fromCreatePath);
				dismissAllowingStateLoss();
			}
		});

		// Shows the keyboard after 300 ms. The isAdded check avoids calling getActivity() on a
		// dialog dismissed during that delay.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(destinationEditText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 300);

		destinationEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {

				// restart the delay so the search runs only after typing pauses
				if (searchTask != null) {
					searchTask.cancel();
				}
				// A copy of the text is taken here, so performSearch sees the text as it was at
				// this edit, not the live buffer when the timer fires.
				final Editable query = new SpannableStringBuilder(s);
				// A TimerTask cannot be scheduled twice, so each edit builds a fresh one.
				searchTask = new TimerTask() {
					@Override
					public void run() {
						performSearch(query);
					}
				};
				timer.schedule(searchTask, searchDelayMillis);
			}
		});

		setupRecentList();

		suggestionsAdapter = new RecentDestinationAdapter(getActivity(), destinations);
		suggestionsList.setAdapter(suggestionsAdapter);
		// Selecting a suggestion reports it with the target request code, then dismisses.
		suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LorraVioApplication.getInstance().getTracker().trackSearchAddressSelect(fromCreatePath);
				((DestinationSelectedListener) getTargetFragment()).onDestinationSelected(destinations.get(position),
						getTargetRequestCode());
				dismissAllowingStateLoss();
			}
		});
	}

	/**
	 * Runs on the timer thread and first cancels any in-flight geocoding request from an earlier
	 * query. Short input takes the first branch; longer input hides the recent list and starts the
	 * bounded search on the handler.
	 */
	private void performSearch(final Editable s) {

		if (geocodingFuture != null) {
			geocodingFuture.cancel(true);
		}
		if (searchFuture != null) {
			searchFuture.cancel(true);
		}
		// Short-query branch: empties suggestions, hides progress and error, and brings back the
		// recent list. showError(false) restores the clear button without showing the error.
		if (s == null || s.length() < minQueryLength) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					destinations.clear();
					showError(false);
					errorView.setVisibility(View.GONE);
					filterSuggestions(s.toString());
					recentDestinationsList.setVisibility(View.VISIBLE);
				}
			});
			return;
		}
		LorraVioApplication.getInstance().getLogger().logInfo("geocoding - isPresent() : " + Geocoder.isPresent());
		LorraVioApplication.getInstance().getLogger().logInfo("geocoding - query: " + s);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				recentDestinationsList.setVisibility(View.GONE);
				searchWithBounds(s);
			}
		});
	}

	/**
	 * Geocodes the query inside bounds built by BoundsUtils around the last known position, using
	 * the fixed distance 50000.0F. With no position, bounds is null, and this single result set is
	 * final. Results are mapped by RouteMapper, filtered against the query and replace
	 * destinations.
	 */
	private void searchWithBounds(final Editable query) {

		final LatLng lastPosition = LorraVioService.getLastPosition();
		LatLngBounds bounds = lastPosition != null ? BoundsUtils.createBoundsWithCenterAndLatLngDistance(lastPosition, 50000.0F) : null;
		// Hides the clear button and suggestions and shows progress; showError later reverses
		// this.
		showLoading();
		searchFuture = NetworkService.getInstance().getGeocodingByAddressAndBounds(LorraVioApplication.context(),
				new GetGeocodingTask.GetGeocodingListener<List<Address>>() {

					@Override
					public void onPerformed(List<Address> result) {
						LorraVioApplication.getInstance().getLogger()
								.logInfo("geocoding - searchWithBounds: " + (result == null ? "null" : result.toString()));
						final List<Destination> destinationListFromGeolocatorAddressList = RouteMapper
								.getDestinationListFromGeolocatorAddressList(result);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								destinations.clear();
								destinations.addAll(LorraVioRemoteUtils.filterDestinations(destinationListFromGeolocatorAddressList,
										query.toString()));
								// with a known position, also search without bounds and merge the results
								if (lastPosition != null) {
									searchWithoutBounds(query);
								} else {
									// No position, so no second search; the error is shown only
									// when filtering left nothing.
									showError(destinations.isEmpty());
									filterSuggestions(query.toString());
								}
							}
						});
					}

					@Override
					public void onFailed(final Throwable e) {
						Logger.log(TAG, e.getMessage());
						LorraVioApplication.getInstance().getLogger().logError("geocoding - searchWithBounds: " + e.getMessage());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showError(true);
							}
						});
					}

					@Override
					public void onFailed(int statusCode) {
						// Status-code failures go through the Throwable path with the message
						// "statusCode: N".
						onFailed(new RuntimeException("statusCode: " + statusCode));
					}

				}, query.toString(), bounds);
	}

	/**
	 * Second, unbounded geocoding of the same query, started only when a position was known. Its
	 * future replaces searchFuture, so a newer query cancels it. Results are appended after the
	 * bounded ones without duplicates. The error appears only if both searches together found
	 * nothing.
	 */
	private void searchWithoutBounds(final Editable query) {
		searchFuture = NetworkService.getInstance().getGeocodingByAddress(LorraVioApplication.context(), new GetGeocodingTask.GetGeocodingListener<List<Address>>() {

			@Override
			public void onPerformed(List<Address> result) {
				LorraVioApplication.getInstance().getLogger()
						.logInfo("geocoding - searchWithoutBounds: " + (result == null ? "null" : result.toString()));
				final List<Destination> destinationListFromGeolocatorAddressList = RouteMapper.getDestinationListFromGeolocatorAddressList(result);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						addUniqueDestinations(destinations,
								LorraVioRemoteUtils.filterDestinations(destinationListFromGeolocatorAddressList, query.toString()));
						showError(destinations.isEmpty());
						filterSuggestions(query.toString());
					}
				});
			}

			@Override
			public void onFailed(final Throwable e) {
				Logger.log(TAG, e.getMessage());
				LorraVioApplication.getInstance().getLogger().logError("geocoding - searchWithoutBounds: " + e.getMessage());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// On failure, results from the bounded search already in destinations stay
						// listed beside the error.
						showError(true);
						filterSuggestions(query.toString());
					}
				});
			}

			@Override
			public void onFailed(int statusCode) {
				onFailed(new RuntimeException("statusCode: " + statusCode));
			}
		}, query.toString());
	}

	/**
	 * Shows the suggestions list only when destinations has entries, and passes the query to the
	 * adapter as its filter.
	 */
	private void filterSuggestions(String query) {
		if (destinations != null && !destinations.isEmpty()) {
			suggestionsList.setVisibility(View.VISIBLE);
			suggestionsAdapter.setFilter(query);
		} else {
			suggestionsList.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the history adapter. When it has no entries, the recent list is hidden and gets no
	 * adapter or listeners.
	 */
	private void setupRecentList() {

		recentAdapter = new DestinationHistoryAdapter(getActivity());
		if (!recentAdapter.isEmpty()) {
			recentDestinationsList.setAdapter(recentAdapter);
			recentDestinationsList.setRemoveListener(removeListener);
			recentDestinationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((DestinationSelectedListener) getTargetFragment()).onDestinationSelected(
							RouteMapper.toDestination(recentAdapter.getItem(position)), getTargetRequestCode());
                    dismissAllowingStateLoss();
                }
            });
		} else {
			recentDestinationsList.setVisibility(View.GONE);
		}
	}

	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {

		@Override
		public void remove(int which) {
		}
	};

	/**
	 * Entered before each geocoding request; showError is its counterpart on completion.
	 */
	private void showLoading() {
		clearInputButton.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		suggestionsList.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	/**
	 * Restores the clear button and hides the progress view. The error view is only ever shown
	 * here, while showLoading or a too short query hides it again.
	 */
	private void showError(boolean error) {
		clearInputButton.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		if (error) {
			errorView.setVisibility(View.VISIBLE);
			// The error text echoes the current input, or is set to "" when the input is empty.
			errorTextView.setText(StringUtils.isEmpty(destinationEditText.getText()) ? "" : destinationEditText.getText().toString());
		}
	}

	/**
	 * Appends each source item not already in target, comparing with Destination.equals. For
	 * example, target [A, B] and source [B, C, C] give [A, B, C]: the second C is skipped because
	 * the first was added.
	 */
	private static void addUniqueDestinations(List<Destination> target, List<Destination> source) {
		for (Destination destination : source) {
			if (!target.contains(destination)) {
				target.add(destination);
			}
		}
	}

	/**
	 * Must be implemented by the fragment passed to newInstance; it receives the chosen
	 * destination and the original request code.
	 */
	public interface DestinationSelectedListener {
		public void onDestinationSelected(Destination destination, int requestCode);
	}
}
