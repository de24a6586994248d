/*
 * Shows the home menu as two lists of POI config menu items, one text only and one with icons,
 * plus a settings button. Views are looked up in onCreateView, while the backing lists, adapters
 * and click handlers are built in onActivityCreated. Both onResume and a POI config change refill
 * the lists from PoiMenuHelper. A tap on any entry is tracked and then becomes a section switch
 * through mBridge.
 */
package it.lorravio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.MenuIconAdapter;
import it.lorravio.adapter.MenuTextAdapter;
import it.lorravio.fragment.abstracts.LorraVioServiceBaseFragment;
import it.lorravio.fragment.main.SettingsFragment;
import it.lorravio.links.PoiMenuHelper;
import it.lorravio.truck.R;
import it.open.androidlab.ui.base.LinearListView;
import it.openreply.qmaplibrary.net.model.POIConfig;

import java.util.ArrayList;
import java.util.List;

public class MainMenuFragment extends LorraVioServiceBaseFragment {
  public static final String TAG = MainMenuFragment.class.getSimpleName();

  private LinearListView noIconList;
  private LinearListView withIconList;

  private View settingsButton;

  /**
   * Item lists handed to the adapters; refreshMenus clears and refills these same objects instead
   * of creating new ones.
   */
  private List<POIConfig.MenuItem> noIconItems;
  private MenuTextAdapter noIconAdapter;
  private List<POIConfig.MenuItem> withIconItems;
  private MenuIconAdapter withIconAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
    mContentView = inflater.inflate(R.layout.fragment_main_menu, root, false);
    noIconList = (LinearListView) mContentView.findViewById(R.id.menu_list_no_icon);
    noIconList.setWeightEnabled(true);
    withIconList = (LinearListView) mContentView.findViewById(R.id.menu_list_with_icon);
    settingsButton = mContentView.findViewById(R.id.menu_btn_settings);
    return mContentView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    noIconItems = new ArrayList<POIConfig.MenuItem>();
    withIconItems = new ArrayList<POIConfig.MenuItem>();

    noIconAdapter = new MenuTextAdapter(getActivity(), noIconItems);
    withIconAdapter = new MenuIconAdapter(getActivity(), withIconItems);

    noIconList.setAdapter(noIconAdapter);
    withIconList.setAdapter(withIconAdapter);

    // One listener serves both lists: it reads the item from the adapter of whichever list was
    // tapped, so the cast to MenuItem must hold for both adapters. The item id drives both the
    // tracking event and the fragment tag to switch to.
    LinearListView.OnItemClickListener itemClickListener = new LinearListView.OnItemClickListener() {
      @Override
      public void onItemClick(LinearListView parent, View view, int position, long id) {
        POIConfig.MenuItem item = (POIConfig.MenuItem) parent.getAdapter().getItem(position);
        LorraVioApplication.getInstance().getTracker().trackHomeMenuSection(item.getId());
        mBridge.switchToSection(PoiMenuHelper.resolveFragmentTag(item.getId()));
      }
    };

    noIconList.setOnItemClickListener(itemClickListener);
    withIconList.setOnItemClickListener(itemClickListener);

    settingsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LorraVioApplication.getInstance().getTracker().trackHomeSettingsTap();
        mBridge.switchToSection(SettingsFragment.TAG);
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshMenus();
  }

  @Override
  public void onPoiConfigChanged() {
    super.onPoiConfigChanged();
    refreshMenus();
  }

  /**
   * The null checks make this a no-op until onActivityCreated has built the lists and adapters, so
   * a config change that arrives earlier is dropped; the later onResume fills the menus anyway.
   */
  private void refreshMenus() {
    if (noIconItems != null && noIconAdapter != null && withIconItems != null && withIconAdapter != null) {
      // Each list is emptied before the fresh items are added, so repeated refreshes do not
      // duplicate entries; notifyDataSetChanged then lets the view pick up the new contents.
      noIconItems.clear();
      noIconItems.addAll(PoiMenuHelper.getItemsWithoutIcons(true));
      noIconAdapter.notifyDataSetChanged();

      withIconItems.clear();
      withIconItems.addAll(PoiMenuHelper.getItemsWithIcons(true));
      withIconAdapter.notifyDataSetChanged();
    }
  }
}
