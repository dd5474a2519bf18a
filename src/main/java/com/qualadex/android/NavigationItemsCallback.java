package com.qualadex.android;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Implemented by the host of a navigation item list to open the selected item.
 */
public interface NavigationItemsCallback {
    void onNavigationItemSelected(NavigationItemAsset navigationItem);
}
