/*
 * Fills a section with the navigation items of the group named by the section's resource id.
 * Hidden-item ids from ApptimizeHelper and from the tiered-user rules are merged into one list.
 * That list is passed to AssetHelper along with the group id when loading the items with their
 * ownership. Items not owned are redirected to the upgrade screen with a source tag naming the
 * item, and then all items are added as rows.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class HomeSectionNavigationGroupLoader extends HomeSectionBaseLoader
{
   public HomeSectionNavigationGroupLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset)
   {
      super(context, navigationItemAsset);
      Debug.v();
   }

   @Override
   HomeSectionBaseLoader.SectionLoaderData loadSectionData(HomeSectionBaseLoader.SectionLoaderData loaderData)
   {
      Debug.v();

      Context context = getContext();
      List<Integer> navigationItemsIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
      // Both sources are merged into one list before the load, so the loader receives every hidden
      // id in a single argument.
      navigationItemsIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));

      ArrayList<NavigationItemAsset> navigationItems = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(getContext(),
                                                                                                             mNavigationItemAsset.getResourceId(),
                                                                                                             navigationItemsIds);

      for (NavigationItemAsset asset : navigationItems)
      {
         // Owned items keep their own destination; only unowned ones are rewritten to "upgrade".
         if (!asset.isPurchased())
         {
            asset.setNavigationDestination("upgrade");
            asset.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_navigation_item_x, asset.getId()));
         }
      }
      loaderData.items.addAll(navigationItems);

      return loaderData;
   }
}
