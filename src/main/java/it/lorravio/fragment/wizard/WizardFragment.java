/*
 * First-run screen for picking favourite addresses. It keeps a list of SavedDestination entries in
 * which slot 0 is home, slot 1 is work, and later slots are extra entries. Home and work are
 * picked through a destination dialog that calls onDestinationSelected; other rows open
 * AddAddressActivity, whose result arrives in onActivityResult. Removing home or work resets them
 * to placeholders, while other entries are deleted. Each change refreshes the adapter, list height
 * and save button. Save stores entries that have a display name and opens the main activity; the
 * other button skips straight to it.
 */
package it.lorravio.fragment.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortListView;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.FavoriteAddressAdapter;
import it.lorravio.activity.AddAddressActivity;
import it.lorravio.activity.WizardActivity;
import it.lorravio.data.SavedDestination;
import it.lorravio.fragment.dialog.ChooseDestinationPathDialogFragment;
import it.obtazo.R;
import it.obtazo.fragment.base.LorraVioSimpleFragment;
import it.open.androidlab.ui.util.ListViewMeasurer;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.Destination;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WizardFragment extends LorraVioSimpleFragment implements ChooseDestinationPathDialogFragment.DestinationSelectedListener {
    public static final String TAG = WizardFragment.class.getSimpleName();

    /**
     * Labels are read once, from the application context, when the class loads.
     */
    private static final String HOME_LABEL = LorraVioApplication.context().getResources().getString(R.string.settings_home_label);
    private static final String WORK_LABEL = LorraVioApplication.context().getResources().getString(R.string.settings_work_label);

    public static WizardFragment newInstance() {
        return new WizardFragment();
    }

    private DragSortListView favoritesList;
    private View saveButton;

    private FavoriteAddressAdapter adapter;
    /**
     * Created in onCreate before any view exists, and saved whole in the instance state. Index 0
     * is home and index 1 is work.
     */
    private ArrayList<SavedDestination> favorites;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_wizard, null);
        favoritesList = (DragSortListView) mContentView.findViewById(it.lorravio.truck.R.id.list_favorite_address);
        saveButton = mContentView.findViewById(it.lorravio.truck.R.id.wizard_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only entries with a non-null display name are stored. updateSaveButton also
                // treats an empty name as missing, so an entry with an empty name is saved without
                // enabling the button on its own.
                List<SavedDestination> favCopy = new ArrayList<SavedDestination>();
                for(SavedDestination sd : favorites) {
                    if(sd.getDisplayName() != null) {
                        favCopy.add(sd);
                    }
                }
                LorraVioApplication.getInstance().getServiceManager().getFavoriteDao().insertAll(favCopy);
                // Requires the host activity to be a WizardActivity.
                mBridge.castTo(WizardActivity.class).openMainActivity();
            }
        });
        mContentView.findViewById(it.lorravio.truck.R.id.wizard_notnow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LorraVioApplication.getInstance().getTracker().trackWizardCancelTap();
                mBridge.castTo(WizardActivity.class).openMainActivity();
            }
        });
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The adapter must exist before the list height is measured, and the list must exist
        // before the button state is checked.
        setupList();
        updateListHeight();
        updateSaveButton();
    }

    private void updateSaveButton() {
        // Enabled as soon as one entry has a non-empty display name; with only placeholders, the
        // button stays disabled.
        for(SavedDestination sd : favorites) {
            if(!StringUtils.isEmpty(sd.getDisplayName())) {
                saveButton.setEnabled(true);
                return;
            }
        }
        saveButton.setEnabled(false);
    }

    private void setupList() {
        adapter = new FavoriteAddressAdapter(getActivity(), favorites);
        
        favoritesList.setAdapter(adapter);
        favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LorraVioApplication.getInstance().getTracker().trackWizardAddFavoriteTap();
                // Home and work are picked from the dialog, other entries open the address editor
                if(position == 0 || position == 1) {
                    ChooseDestinationPathDialogFragment.newInstance(WizardFragment.this, position).show(getActivity().getSupportFragmentManager(), WizardFragment.TAG);
                } else {
                    // An existing entry sends its destination, label and note as the starting name
                    // and icon. A position equal to favorites.size() sends only the position, and
                    // onActivityResult then appends the result.
                    Intent i = new Intent(getActivity(), AddAddressActivity.class);
                    i.putExtra("position", position);
                    if(favorites.size() > position) {
                        SavedDestination destination = favorites.get(position);
                        i.putExtra("destination", destination.toDestination());
                        i.putExtra("name", destination.getLabel());
                        i.putExtra("icon", destination.getNote());
                    }
                    // Request code 0 is not checked in onActivityResult.
                    startActivityForResult(i, 0);
                }
            }
        });
        favoritesList.setRemoveListener(new DragSortListView.RemoveListener() {

            @Override
            public void remove(int which) {
                // An index equal to the list size has no entry, so only the views are refreshed.
                if(which != favorites.size()) {
                    switch (which) {
                        case 0:
                            // Home and work are reset to placeholders instead of being removed, so
                            // indices 0 and 1 always remain home and work.
                            favorites.set(0, new SavedDestination(null, 1, HOME_LABEL, "ico_home_0_avvio"));
                            adapter.notifyDataSetChanged();
                            break;
                        case 1:
                            favorites.set(1, new SavedDestination(null, 2, WORK_LABEL, "ico_suitcase_0_avvio"));
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            favorites.remove(which);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }
                updateListHeight();
                // The button check is posted to run on a later pass of the message loop instead of
                // immediately.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSaveButton();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The second constructor argument is the index plus one: 1 for home and 2 for work,
        // matching position + 1 used elsewhere.
        if(savedInstanceState == null)  {
            favorites = new ArrayList<SavedDestination>();
            favorites.add(new SavedDestination(null, 1, HOME_LABEL, "ico_home_0_avvio"));
            favorites.add(new SavedDestination(null, 2, WORK_LABEL, "ico_suitcase_0_avvio"));
        } else {
            favorites = (ArrayList<SavedDestination>) savedInstanceState.getSerializable("persistence_favorite_list");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        LorraVioApplication.getInstance().getTracker().sendWizardScreen();
    }

    @Override
    public void onDestinationSelected(Destination destination, int position) {
        switch(position) {
            case 0:
                SavedDestination savedDestination = new SavedDestination(destination, 1, HOME_LABEL, "ico_home_0_avvio");
                favorites.set(0, savedDestination);
                break;
            case 1:
                savedDestination = new SavedDestination(destination, 2, WORK_LABEL, "ico_suitcase_0_avvio");
                favorites.set(1, savedDestination);
                break;
            default:
                // Other positions append a new entry with no label and the flag icon; they do not
                // replace an existing one.
                savedDestination = new SavedDestination(destination, position + 1, null, "ico_flag_0_avvio");
                favorites.add(savedDestination);
                break;
        }
        
        adapter.notifyDataSetChanged();
        updateListHeight();
        updateSaveButton();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled editor leaves the list unchanged. On success, the result extras must hold
        // the same keys that setupList sent.
        if(resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            Destination destination = (Destination) bundle.getSerializable("destination");
            int position = bundle.getInt("position");
            String name = bundle.getString("name");
            String icon = bundle.getString("icon");
            SavedDestination savedDestination = new SavedDestination(destination, position+1, name, icon);
            // With three entries, position 3 appends an entry numbered 4, while position 2
            // replaces the third entry.
            if(position == favorites.size()) {
                favorites.add(savedDestination);
            } else {
                favorites.set(position, savedDestination);
            }
            
            adapter.notifyDataSetChanged();
            updateListHeight();
            updateSaveButton();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putSerializable("persistence_favorite_list", favorites);
    }
    
    private void updateListHeight() {
        // Measured row height plus 10 dp per entry, converted to pixels; for example, three
        // entries add 30 dp to the measured height.
        int actualHeight =  (int) (ListViewMeasurer.measureTotalHeight(favoritesList) + (Logger.dpToPx(getActivity(), 10.0F) * favorites.size()));
        favoritesList.getLayoutParams().height = actualHeight;
    }
}
