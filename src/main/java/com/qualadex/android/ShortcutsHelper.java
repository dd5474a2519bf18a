/*
 * Mirrors the items of the navigation group named "shortcuts" as dynamic launcher shortcuts. Each
 * item becomes a shortcut whose intent carries this class's action and a deep-link URI built from
 * the item. Updating needs API 25 (N_MR1), and nothing happens on older devices.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.annotation.NonNull;

import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsHelper {

    /**
     * Action set on every shortcut intent, so the receiving screen can tell shortcut launches
     * apart.
     */
    public static final String ACTION = "com.gwhizmobile.barrons_nclexrn.shortcuts";

    /**
     * Rebuilds the dynamic launcher shortcuts from the items of the shortcuts navigation group.
     *
     * @param context The context.
     */
    public static void updateShortcuts(@NonNull final Context context) {
        Debug.v();

        // ShortcutManager and ShortcutInfo exist only from API 25 on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            if(shortcutManager != null) {
                final List<ShortcutInfo> shortcutInfoList = new ArrayList<>();

                // If the group is missing the list stays empty, and the setDynamicShortcuts call
                // below then removes any dynamic shortcuts already published.
                final BaseAsset shortcutsNavigationGroupAsset = AssetHelper.loadNavigationGroupByName(context.getContentResolver(), "shortcuts");

                if(shortcutsNavigationGroupAsset != null) {
                    final List<NavigationItemAsset> shortcutsNavigationItemAssets = AssetHelper.loadNavigationItemsByGroupId(context.getContentResolver(), shortcutsNavigationGroupAsset.getId(), null);

                    for(final NavigationItemAsset navigationItemAsset : shortcutsNavigationItemAssets) {
                        Debug.v("Creating shortcut for navigation item: %s", navigationItemAsset);

                        // The item id is the shortcut id, so the same item keeps the same shortcut
                        // across rebuilds.
                        final ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, String.valueOf(navigationItemAsset.getId()));

                        builder.setShortLabel(navigationItemAsset.getName());

                        // The rank is only set for a positive order, so items with order 0 or
                        // below keep the default rank.
                        if(navigationItemAsset.getOrder() > 0) {
                            builder.setRank(navigationItemAsset.getOrder());
                        }

                        final int navigationIconId = navigationItemAsset.getNavigationIconId();

                        if(navigationIconId != 0) {
                            // The icon is found by drawable name; for example, icon id 7 looks up
                            // "nav_icon_7". A result of 0 means it was not found, and the shortcut
                            // then has no icon.
                            final int navigationDrawableId = Utils.getResourceDrawableFromString(context, "nav_icon_" + navigationIconId);

                            if(navigationDrawableId != 0) {
                                builder.setIcon(Icon.createWithResource(context, navigationDrawableId));
                            }
                        }

                        builder.setIntent(new Intent(ACTION, Utils.createDeeplinkUri(navigationItemAsset)));

                        shortcutInfoList.add(builder.build());
                    }
                }

                // This replaces the whole set of dynamic shortcuts with the list built above.
                shortcutManager.setDynamicShortcuts(shortcutInfoList);
            }
        }
    }
}
