/*
 * Edits one favourite address: an address picked through a destination dialog, a free name, and an
 * icon chosen from pages of icon grids. newInstance arguments supply the starting position,
 * destination, name and icon, and a saved icon overrides the starting one. Every change goes to
 * the host activity's DestinationListener, which onAttach requires. Icon taps come back from the
 * grid pages through IconSelectListener into selectIcon, which updates every grid and replaces the
 * name with the icon's label string. onSaveInstanceState stores the chosen icon.
 */
package it.lorravio.fragment.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.lorravio.LorraVioApplication;
import it.lorravio.fragment.dialog.ChooseDestinationPathDialogFragment;
import it.lorravio.truck.R;
import it.lorravio.ui.pageindicator.CirclePageIndicator;
import it.obtazo.fragment.base.LorraVioSimpleFragment;
import it.open.androidlab.util.Logger;
import it.open.androidlab.ui.base.EditTextCustomFont;
import it.open.androidlab.ui.base.TextViewCustomFont;
import it.openreply.qmaplibrary.net.model.Destination;

import java.util.ArrayList;
import java.util.List;

public class AddAddressFragment extends LorraVioSimpleFragment implements ChooseDestinationPathDialogFragment.DestinationSelectedListener {
	public static final String TAG = AddAddressFragment.class.getSimpleName();
	
	/**
	 * Implemented by the host activity, which receives the chosen destination with this page's
	 * position, each name edit and each icon change.
	 */
	public static interface DestinationListener {
		void onDestinationSelected(Destination destination, int position);
		void onNameChanged(String name);
		void onIconChanged(String icon);
	}
	
	/**
	 * Lets the icon grid pages report a tap back to this fragment.
	 */
	public static interface IconSelectListener {
		void onIconSelected(String icon);
	}

	private IconPagerAdapter iconPagerAdapter;
	private ArrayList<AddAddressIconGridFragment> iconFragments;
	
	private TextViewCustomFont defaultNameView;
	
	private TextViewCustomFont addressView;
	
	private EditTextCustomFont nameEdit;
	
	/**
	 * Index of this entry in the favourites list; it is sent back unchanged with every
	 * destination.
	 */
	private int position;
	
	private Destination destination;
	
	private String name;
	
	private String icon;
	
	private DestinationListener destinationListener;
	
	private CirclePageIndicator pageIndicator;
	
	private ViewPager pager;
	
	/**
	 * The icon currently chosen. selectIcon reports this field, so it must be set before
	 * selectIcon runs.
	 */
	private String selectedIcon;

	/**
	 * Expects exactly this order: Integer position, Destination, String name, String icon. A wrong
	 * type throws ClassCastException, and fewer than four values throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static AddAddressFragment newInstance(Object... params) {
		AddAddressFragment frag = new AddAddressFragment();
		Bundle args = new Bundle();
		args.putInt("position", (Integer) params[0]);
		args.putSerializable("destination", (Destination) params[1]);
		args.putString("name", (String) params[2]);
		args.putString("icon", (String) params[3]);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_add_address, null);
		
		defaultNameView = (TextViewCustomFont) mContentView.findViewById(R.id.name_default);
		addressView = (TextViewCustomFont) mContentView.findViewById(R.id.address);
		pager = (ViewPager) mContentView.findViewById(R.id.pager);
		pageIndicator = (CirclePageIndicator) mContentView.findViewById(R.id.pagerIndicator);
		nameEdit = (EditTextCustomFont) mContentView.findViewById(R.id.name);
		
		Bundle args = getArguments();
		position = args.getInt("position", 0);
		destination = (Destination) args.getSerializable("destination");
		name = args.getString("name");
		icon = args.getString("icon");
		// A recreated page keeps the icon picked before, not the one it was opened with.
		if (savedInstanceState != null) {
			icon = savedInstanceState.getString("icon", icon);
		}
		
		return mContentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back as icon in onCreateView when the page is recreated.
		outState.putString("icon", selectedIcon);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// setText calls from selectIcon and from this method also trigger this watcher, so they
		// reach onNameChanged as well.
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				name = s == null ? "" : s.toString();
				destinationListener.onNameChanged(s.toString());
			}
		});
		
		String[] iconsArrayNames = getResources().getStringArray(R.array.icon_address_array);
		iconFragments = new ArrayList<AddAddressIconGridFragment>();
		List<String> tempIcons = new ArrayList<String>();
		// Split the icons into pages of grid fragments
		for(int i=0; i<(iconsArrayNames.length); i++) {
			// A page closes at every multiple of 8 and at the last index, which is added first.
			// Ten names give pages of 8 and 2. Seventeen give 8 and 9, because index 16 both
			// closes a page and is the last. The name added after the last page is discarded.
			if((i != 0 && (i % 8) == 0) || i == iconsArrayNames.length-1) {
				if(i==iconsArrayNames.length-1){
					tempIcons.add(iconsArrayNames[i]);
				}
				AddAddressIconGridFragment frag = AddAddressIconGridFragment.newInstance(tempIcons.toArray(new String[0]));
				frag.setIconListener(newIconListener());
				iconFragments.add(frag);
				tempIcons = new ArrayList<String>();
			}
			tempIcons.add(iconsArrayNames[i]);
		}
		
		iconPagerAdapter = new IconPagerAdapter(getChildFragmentManager(), iconFragments);
		pager.setAdapter(iconPagerAdapter);
		pageIndicator.setViewPager(pager);
		
		// The dots are hidden when all icons fit on a single page.
		if(iconPagerAdapter.getCount() < 2) {
			pageIndicator.setVisibility(View.GONE);
		}
		
		// Replays the starting destination so the address label is filled and the host receives it
		// with this position.
		if(destination != null) {
			onDestinationSelected(destination, position);
		}
		
		// An icon from the arguments or saved state wins; otherwise the first name in the resource
		// array is chosen.
		if(icon != null) {
			selectedIcon = icon;
		} else {
			selectedIcon = iconsArrayNames[0];
		}
		selectIcon(selectedIcon);
		
		// Runs after selectIcon, so a supplied name replaces the label that the icon wrote into
		// the field.
		if(name != null) {
			nameEdit.setText(name);
		}
		
		addressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog calls back onDestinationSelected on this fragment with the given
				// position.
				ChooseDestinationPathDialogFragment.newInstance(AddAddressFragment.this, position).show(getActivity().getSupportFragmentManager(), ChooseDestinationPathDialogFragment.TAG);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		LorraVioApplication.getInstance().getTracker().sendCreateFavoriteScreen();
	}
	
	private void selectIcon(String selected) {
		destinationListener.onIconChanged(selectedIcon);
		iconPagerAdapter.onSelectionChanged(selected);
		updateGridSelection(selected);
		// For any icon except the flag, the name becomes the string resource named like the icon,
		// or empty when no such resource exists (id 0). The flag icon just clears the field.
		if(!selected.equals("ico_flag_0_avvio")) {
			int resourceIdByName = Logger.getResourceIdByName(getActivity(), selected);
			String name = "";
			if(resourceIdByName != 0){
				name = getString(resourceIdByName);
			}
			nameEdit.setText(name);
			destinationListener.onNameChanged(name);
		}else{
			nameEdit.setText("");
		}
	}
	
	private IconSelectListener newIconListener() {
		return new IconSelectListener() {
			@Override
			public void onIconSelected(String icon) {
				LorraVioApplication.getInstance().getTracker().trackFavoriteIconSelect(icon);
				selectedIcon = icon;
				selectIcon(icon);
			}
		};
	}
	
	private void updateGridSelection(String selected) {
		for(AddAddressIconGridFragment f : iconFragments) {
			f.setSelectedIcon(selected);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			destinationListener = (DestinationListener) activity;
		} catch(ClassCastException e) {
			// Fails fast with a clear message when the host does not implement
			// DestinationListener.
			throw new ClassCastException("Activity must implement DestinationListener.");
		}
	}
	
	@Override
	public void onDestinationSelected(Destination destination, int position) {
		// The position argument is ignored; the host always gets this page's own position.
		addressView.setText(destination.getDisplayName());
		destinationListener.onDestinationSelected(destination, this.position);
	}
	
	private class IconPagerAdapter extends FragmentStatePagerAdapter {
		
		private List<AddAddressIconGridFragment> fragments; 
		
		public IconPagerAdapter(FragmentManager fm, List<AddAddressIconGridFragment> fragments) {
			super(fm);
			
			this.fragments = fragments;
		}
		
		public void onSelectionChanged(String selected) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			AddAddressIconGridFragment frag = (AddAddressIconGridFragment) super.instantiateItem(container, position);
			// A page restored by the fragment manager replaces the one built for this position.
			if(frag != fragments.get(position)) {
				frag.setIconListener(newIconListener());
				frag.setSelectedIcon(selectedIcon);
				fragments.set(position, frag);
			}
			return frag;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
