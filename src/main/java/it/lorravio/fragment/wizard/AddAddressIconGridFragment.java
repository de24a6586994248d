/*
 * One page of address icons: the icon names come from the arguments and are shown in a GridView
 * through AddressIconAdapter, which is given the tap listener and the selected icon. The parent
 * sets the listener before the page is displayed and pushes every new selection through
 * setSelectedIcon. The selection is kept in a field, so it can arrive before or after the adapter
 * exists, and it is saved with the instance state.
 */
package it.lorravio.fragment.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import it.lorravio.adapter.AddressIconAdapter;
import it.lorravio.truck.R;
import it.obtazo.fragment.base.LorraVioSimpleFragment;

public class AddAddressIconGridFragment extends LorraVioSimpleFragment {
	public static final String TAG = AddAddressIconGridFragment.class.getSimpleName();
	
	/**
	 * Held here until onActivityCreated builds the adapter, then forwarded to the adapter on each
	 * change.
	 */
	private String selectedIcon;
	
	private String[] gridItems = new String[0];
	
	private AddressIconAdapter adapter;
	
	private GridView gridView;
	
	private AddAddressFragment.IconSelectListener iconListener;

	public static AddAddressIconGridFragment newInstance(String[] gridItems) {
		AddAddressIconGridFragment frag = new AddAddressIconGridFragment();
		Bundle args = new Bundle();
		args.putStringArray("gridItems", gridItems);
		frag.setArguments(args);
		return frag;
	}
	
	public void setIconListener(AddAddressFragment.IconSelectListener iconListener) {
		this.iconListener = iconListener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.grid_icon_add_address, container, false);
		return mContentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation the saved value replaces any selection set through setSelectedIcon
		// before this point.
		if(savedInstanceState != null){
			selectedIcon = savedInstanceState.getString("iconSelected");
		}
		
		gridItems = getArguments().getStringArray("gridItems");
		
		gridView = (GridView) mContentView.findViewById(R.id.gridView);
		// The adapter receives the listener at construction, so a listener set after this call is
		// not seen by the adapter.
		adapter = new AddressIconAdapter(getActivity(), gridItems, iconListener, selectedIcon);
		gridView.setAdapter(adapter);
	}
	
	public void setSelectedIcon(String selectedIcon) {
		this.selectedIcon = selectedIcon;
		// Before onActivityCreated there is no adapter yet; the stored value is used when it is
		// created.
		if(adapter != null){
			adapter.setSelected(selectedIcon);
		}
		saveState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("iconSelected", selectedIcon);
	}

	private void saveState() {
		Bundle bundle = new Bundle();
		bundle.putString("iconSelected", selectedIcon );
		onSaveInstanceState(bundle);
	}
}
