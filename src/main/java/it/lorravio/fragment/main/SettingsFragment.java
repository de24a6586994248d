/*
 * Shows the settings screen: two switches that store boolean flags through PreferencesManager, a
 * drag-sort list of favorite destinations, a tutorial reset button and a link to the info section.
 * The favorites live in `destinations`, loaded from the favorite DAO in onCreate and shared with
 * FavoriteAdapter together with `removedItems`. Every change to that list is followed by
 * notifyDataSetChanged and updateListHeight. The first two rows are fixed home and work slots,
 * edited through ChooseDestinationPathDialogFragment, whose choice comes back through
 * onDestinationSelected. Later rows are edited in AddAddressActivity, whose result comes back
 * through onActivityResult.
 */
package it.lorravio.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.mobeta.android.dslv.DragSortListView;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.FavoriteAdapter;
import it.lorravio.activity.AddAddressActivity;
import it.lorravio.data.SavedDestination;
import it.lorravio.fragment.abstracts.AbstractMainFragment;
import it.lorravio.fragment.dialog.ChooseDestinationPathDialogFragment;
import it.lorravio.fragment.dialog.ResetTutorialDialogFragment;
import it.lorravio.preferences.PreferencesManager;
import it.open.androidlab.ui.base.SwitchResettable;
import it.lorravio.ui.support.ActionBarUtils;
import it.obtazo.R;
import it.open.androidlab.ui.util.ListViewMeasurer;
import it.openreply.qmaplibrary.net.model.Destination;

import java.util.List;

public class SettingsFragment extends AbstractMainFragment 
	implements FavoriteAdapter.Callback, ChooseDestinationPathDialogFragment.DestinationSelectedListener {
	
	public static final String TAG = SettingsFragment.class.getSimpleName();

	/**
	 * Labels for the home and work placeholder rows, read once from the application context when
	 * the class is loaded, so a later configuration change does not update them.
	 */
	private static final String homeLabel = LorraVioApplication.context().
			getResources().getString(R.string.settings_home_label);
	private static final String workLabel = LorraVioApplication.context().
			getResources().getString(R.string.settings_work_label);
	
	private SwitchResettable autoveloxAndTutorSwitch;
	private SwitchResettable speakerSwitch;
	
	private View resetTutorialButton;
	private View infoLinkView;
	
	private FavoriteAdapter adapter;
	private DragSortListView favoritesList;
	
	/**
	 * Rows behind the favorites list. A row created here gets an id one greater than its slot
	 * index, for example a result for position 3 becomes id 4.
	 */
	private List<SavedDestination> destinations;

	/**
	 * Rows taken out by a swipe, keyed by the position they had, and handed to FavoriteAdapter
	 * along with `destinations`. SparseArray.append overwrites an existing key, so only the latest
	 * removal at each position is kept.
	 */
	private SparseArray<SavedDestination> removedItems = new SparseArray<SavedDestination>();
	
	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The list returned by findAll is changed in place below, so placeholders are inserted
		// directly into it.
		destinations = LorraVioApplication.getInstance().getServiceManager().getFavoriteDao().findAll();
		
		// Puts an id 1 row in slot 0 and an id 2 row in slot 1, inserting placeholders with a null
		// destination where they are missing. For example ids [1, 3] become [1, 2, 3], [2] becomes
		// [1, 2], and [5] becomes [1, 2, 5] with both placeholders added.
		if (destinations.isEmpty()) {
			destinations.add(new SavedDestination(null, 1, homeLabel, "ico_home_0_avvio"));
			destinations.add(new SavedDestination(null, 2, workLabel, "ico_suitcase_0_avvio"));
		} else {
			long first = destinations.get(0).getId();
			if (first == 2) {
				destinations.add(0, new SavedDestination(null, 1, homeLabel, "ico_home_0_avvio"));
			} else if (first == 1) {
				// The size check comes first, so get(1) is only reached when a second row exists.
				if (destinations.size() < 2 || destinations.get(1) == null || destinations.get(1).getId() != 2) {
					destinations.add(1, new SavedDestination(null, 2, workLabel, "ico_suitcase_0_avvio"));
				}
			} else {
				destinations.add(0, new SavedDestination(null, 1, homeLabel, "ico_home_0_avvio"));
				destinations.add(1, new SavedDestination(null, 2, workLabel, "ico_suitcase_0_avvio"));
			}
		}
	}
	
	/**
	 * Sets the list height to its measured content height plus 20 pixels, so the height follows
	 * the current rows. Call it again after every change to `destinations`.
	 */
	private void updateListHeight() {
		final int totalHeight = ListViewMeasurer.measureTotalHeight(favoritesList) + 20;
		
		favoritesList.getLayoutParams().height = totalHeight;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only looks up views here; data and listeners are bound in onActivityCreated, after
		// onCreate has filled `destinations`.
		mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_settings, container, false);
		
		ActionBarUtils.showTitleRes(getActivity(), R.string.main_menu_item_label_settings, false);
		
		autoveloxAndTutorSwitch = (SwitchResettable)mContentView.findViewById(it.lorravio.truck.R.id.setting_autovelox_and_tutor);
		speakerSwitch = (SwitchResettable)mContentView.findViewById(it.lorravio.truck.R.id.setting_speaker);
		favoritesList = (DragSortListView)mContentView.findViewById(it.lorravio.truck.R.id.settings_list_favorites);
		resetTutorialButton = mContentView.findViewById(it.lorravio.truck.R.id.btn_reset_tutorial);
        infoLinkView = mContentView.findViewById(it.lorravio.truck.R.id.info_link);
		
		return mContentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The switches take their state from the stored flags before setupListeners runs, so this
		// first setChecked does not reach the listeners that track and save changes.
		autoveloxAndTutorSwitch.setChecked(
				PreferencesManager.getInstance().getFlag(PreferencesManager.FlagKey.AUTOVELOX_AND_TUTOR));
		
		speakerSwitch.setChecked(
				PreferencesManager.getInstance().getFlag(PreferencesManager.FlagKey.SPEAKER));
		
		adapter = new FavoriteAdapter(getActivity(), destinations, removedItems);
		adapter.setCallback(this);
		favoritesList.setAdapter(adapter);
		
		setupListeners();
		
		// Runs after setAdapter so the measurement sees the favorites rows.
		updateListHeight();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		LorraVioApplication.getInstance().getTracker().sendSettingsScreen();
	}
	
	private void setupListeners() {
		autoveloxAndTutorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LorraVioApplication.getInstance().getTracker().trackSettingsAutoveloxSwitch(isChecked);

				PreferencesManager.getInstance().setFlag(
						PreferencesManager.FlagKey.AUTOVELOX_AND_TUTOR, isChecked);
			}
		});
		
		speakerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LorraVioApplication.getInstance().getTracker().trackSettingsSoundAlertsSwitch(isChecked);

				PreferencesManager.getInstance().setFlag(
						PreferencesManager.FlagKey.SPEAKER, isChecked);
			}
		});
		
		favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				LorraVioApplication.getInstance().getTracker().trackSettingsPreferredAddress(true);

				// Rows 0 and 1 (home and work) pick a destination in a dialog that reports back to
				// onDestinationSelected with the same position. Any other row opens
				// AddAddressActivity with request code 0.
				if (position < 2) {
					// select destination
					ChooseDestinationPathDialogFragment dialog = ChooseDestinationPathDialogFragment.newInstance(SettingsFragment.this, position);
					dialog.show(getActivity().getSupportFragmentManager(), SettingsFragment.TAG);
				} else {
					// add destination
					Intent request = new Intent(getActivity(), AddAddressActivity.class);
					request.putExtra("position", position);
					// A position at or past the end of `destinations` has no row data, so only the
					// position extra is sent. That position comes back in the result extras and
					// decides in onActivityResult whether to append or replace.
					if (destinations.size() > position) {
						SavedDestination dest = destinations.get(position);
						request.putExtra("destination", dest.toDestination());
						request.putExtra("name", dest.getLabel());
						request.putExtra("icon", dest.getNote());
					}
					startActivityForResult(request, 0);
				}
			}
		});
		
		favoritesList.setRemoveListener(new DragSortListView.RemoveListener() {
			
			@Override
			public void remove(int which) {
				LorraVioApplication.getInstance().getTracker().trackSettingsPreferredAddress(false);

				// When `which` equals the list size, no row is touched and only the adapter and
				// height are refreshed. Otherwise the row is recorded in `removedItems` before it
				// is replaced or dropped.
				if (which != destinations.size()) {
					removedItems.append(which, destinations.get(which));
					
					// the first two slots (home, work) are reset to placeholders instead of removed
					switch(which) {
					case 0:
						destinations.set(0, new SavedDestination(null, 1, homeLabel, "ico_home_0_avvio"));
						break;
					case 1:
						destinations.set(1, new SavedDestination(null, 2, workLabel, "ico_suitcase_0_avvio"));
						break;
					default:
						// remove(int) shifts every later row down one index.
						destinations.remove(which);
						break;
					}
				}
				
				adapter.notifyDataSetChanged();
				updateListHeight();
			}
		});
		
		// The button starts enabled only when PreferencesManager reports that not all tutorials
		// are unseen.
		boolean resetEnabled = !PreferencesManager.getInstance().allTutorialsUnseen();
		resetTutorialButton.setEnabled(resetEnabled);
		
		resetTutorialButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LorraVioApplication.getInstance().getTracker().trackSettingsTutorialReset();

				// Clears four tutorial flags, shows ResetTutorialDialogFragment, then disables the
				// button at once without asking PreferencesManager again.
				PreferencesManager.getInstance().setFlag(
						PreferencesManager.FlagKey.HOME_FRAGMENT_TUTORIAL, false);
				PreferencesManager.getInstance().setFlag(
						PreferencesManager.FlagKey.PATH_RECORDING_TUTORIAL, false);
				
				PreferencesManager.getInstance().setFlag(
						PreferencesManager.FlagKey.TRAVEL_ACTIVITY_RECALCULATE_TUTORIAL, false);
				
				PreferencesManager.getInstance().setFlag(
						PreferencesManager.FlagKey.TRAVEL_ACTIVITY_SERVICE_AREA_TUTORIAL, false);
								
				ResetTutorialDialogFragment.newInstance()
					.show(getActivity().getSupportFragmentManager(), ResetTutorialDialogFragment.TAG);
				
				resetTutorialButton.setEnabled(false);
			}
		});
		
		infoLinkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                LorraVioApplication.getInstance().getTracker().trackSettingsInfoTap();

                mBridge.switchToSection(InfoFragment.TAG);
			}
		});
	}
	
	@Override
	public void onDestinationSelected(final Destination result, final int position) {
		// The row update, list refresh and DAO insert are posted to mHandler instead of running
		// inside the callback. Here position is the row index the dialog was created with, 0 or 1.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				SavedDestination current = destinations.get(position);
				// The existing row object is updated in place with the chosen destination and then
				// saved through the DAO's insert.
				current.loadDestination(result);
				adapter.notifyDataSetChanged();
				
				updateListHeight();
				LorraVioApplication.getInstance().getServiceManager().getFavoriteDao().insert(current);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK leaves the list and the DAO untouched. The result extras
		// must carry destination, position, name and icon.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			Destination result = (Destination)extras.getSerializable("destination");
			int position = extras.getInt("position");
			
			String name = extras.getString("name");
			String icon = extras.getString("icon");

			// The id is the position plus one, for example position 2 gives id 3. A position at or
			// beyond the list size appends; otherwise the row at that index is replaced.
			SavedDestination newObj = new SavedDestination(result, position + 1, name, icon);
			
			if (position >= destinations.size()) {
				destinations.add(newObj);
			} else {
				destinations.set(position, newObj);
			}

			adapter.notifyDataSetChanged();
			updateListHeight();

			LorraVioApplication.getInstance().getServiceManager().getFavoriteDao().insert(newObj);
		}
	}
	
	@Override
	public void onDetach() {
		// Restores the default action bar before super.onDetach, while getActivity() still returns
		// the host.
		ActionBarUtils.showDefaultBar(getActivity());
		super.onDetach();
	}

	@Override
	public void onRemove() {
		// Called through FavoriteAdapter.Callback; it recomputes the list height so it matches the
		// remaining rows.
		updateListHeight();
	}
}
