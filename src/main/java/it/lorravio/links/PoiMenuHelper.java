/*
 * Reads the menu item list from the POI configuration held by QMapConfiguration and offers
 * filtered views of it: all items or only visible ones, then split by whether any icon URL is set.
 * getItemsWithIcons and getItemsWithoutIcons test opposite conditions on the same list, so each
 * item lands in exactly one of them. findMenuItem looks up an item by id ignoring case, and
 * resolveFragmentTag maps a few ids to fragment tags.
 */
package it.lorravio.links;

import android.text.TextUtils;

import it.lorravio.fragment.main.MyWayFragment;
import it.lorravio.fragment.main.WebcamListFragment;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.preference.QMapConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiMenuHelper {

    /**
     * Filled once at class load; ids not listed here pass through resolveFragmentTag unchanged.
     */
    private static final Map<String, String> fragmentTags;
    static {
        fragmentTags = new HashMap<>();

        fragmentTags.put("MWY", MyWayFragment.TAG);
        fragmentTags.put("TLC", WebcamListFragment.TAG);
    }

    public static List<POIConfig.MenuItem> getMenuItems(boolean onlyVisible) {
        List<POIConfig.MenuItem> menu = new ArrayList<>();

        // A null item list gives an empty result, not an error.
        if (QMapConfiguration.getPOIConfig().getMenuItemList() != null) {
            for (POIConfig.MenuItem item : QMapConfiguration.getPOIConfig().getMenuItemList()) {
                if (onlyVisible) {
                    if (item.isVisible())
                        menu.add(item);
                } else {
                    menu.add(item);
                }
            }
        }

        return menu;
    }

    public static List<POIConfig.MenuItem> getItemsWithoutIcons(boolean onlyVisible) {
        List<POIConfig.MenuItem> inlineMenuItems = new ArrayList<>();

        List<POIConfig.MenuItem> items = getMenuItems(onlyVisible);
        for (POIConfig.MenuItem item : items) {
            // An item counts as icon-less only when both URLs are null or empty; a single set URL
            // puts it in getItemsWithIcons instead.
            if (TextUtils.isEmpty(item.getIconOnUrl()) && TextUtils.isEmpty(item.getIconOffUrl())) {
                inlineMenuItems.add(item);
            }
        }
        return inlineMenuItems;
    }

    public static List<POIConfig.MenuItem> getItemsWithIcons(boolean onlyVisible) {
        List<POIConfig.MenuItem> sideMenuItems = new ArrayList<>();

        List<POIConfig.MenuItem> items = getMenuItems(onlyVisible);
        for (POIConfig.MenuItem item : items) {
            if (!TextUtils.isEmpty(item.getIconOnUrl()) || !TextUtils.isEmpty(item.getIconOffUrl())) {
                sideMenuItems.add(item);
            }
        }
        return sideMenuItems;
    }

    /**
     * Example: "MWY" returns MyWayFragment.TAG, while an unknown id such as "XYZ", or null, is
     * returned as is.
     */
    public static String resolveFragmentTag(String id) {
        String fragmentTag = id;

        if (fragmentTags.containsKey(id)) {
            fragmentTag = fragmentTags.get(id);
        }

        return fragmentTag;
    }

    public static POIConfig.MenuItem findMenuItem(String id) {
        if (id != null) {
            // Hidden items are searched too, since getMenuItems(false) keeps every item.
            for (POIConfig.MenuItem item : getMenuItems(false)) {
                if (id.equalsIgnoreCase(item.getId())) {
                    return item;
                }
            }
        }

        // A null or unmatched id gets a fresh empty MenuItem, never null, so callers cannot detect
        // "not found" with a null check.
        return new POIConfig.MenuItem();
    }
}
