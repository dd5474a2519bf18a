/*
 * Lists each mnemonic of the section's category type as its own row. Rows come from a single query
 * filtered by category type id and sorted by mnemonic number, then case-insensitive title. A
 * mnemonic whose category is purchased opens the mnemonic viewer. One whose category is only
 * available leads to "upgrade", and any other is skipped. The purchased and available totals then
 * set the section item's subtext. Every row is given the ids of all purchased mnemonics, in query
 * order.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.common.primitives.Ints;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

public class HomeSectionMnemonicsLoader extends HomeSectionBaseLoader
{
   public HomeSectionMnemonicsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset)
   {
      super(context, navigationItemAsset);
      Debug.v();
   }

   @Override
   HomeSectionBaseLoader.SectionLoaderData loadSectionData(HomeSectionBaseLoader.SectionLoaderData loaderData)
   {
      Debug.v();

      Context context = getContext();

      CategoryTypeAsset categoryType = AssetHelper.loadCategoryType(context.getContentResolver(),
                                                                    mNavigationItemAsset.getResourceId());
      Debug.v("categoryType: %s", categoryType);

      if (categoryType != null)
      {
         PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);

         int totalPurchased = 0;
         int totalAvailable = 0;

         // Ids are collected in cursor order, so the array given to each row follows the query's
         // sort order.
         ArrayList<Integer> purchasedMnemonicsIds = new ArrayList<>();

         Cursor cursor = context.getContentResolver().query(DatabaseContract.CategoriesMnemonics.CONTENT_URI,
                                                            MnemonicAsset.PROJECTION_FTS,
                                                            "category_type_id=?",
                                                            new String[]{String.valueOf(categoryType.getId())},
                                                            "mnemonics.number, mnemonics.title COLLATE NOCASE");

         // A null cursor leaves both totals at 0, so no rows or subtext are set.
         if (cursor != null)
         {
            int mnemonicPurchased = 0;
            int mnemonicAvailable = 0;

            while (cursor.moveToNext())
            {
               MnemonicAsset mnemonic = new MnemonicAsset(cursor);
               NavigationItemAsset navigationItemAsset = null;
               // Purchase is checked first, so a category in both sets is treated as purchased.
               if (purchaseData.purchasedCategoryIds.contains(mnemonic.getCategoryId()))
               {
                  navigationItemAsset = new NavigationItemAsset();
                  navigationItemAsset.setNavigationDestination("internal_mnemonic_viewpager");
                  navigationItemAsset.setResourceId(mnemonic.getId());
                  navigationItemAsset.setPurchased(true);

                  purchasedMnemonicsIds.add(mnemonic.getId());

                  mnemonicPurchased++;
               }
               else if (purchaseData.availableCategoryIds.contains(mnemonic.getCategoryId()))
               {
                  navigationItemAsset = new NavigationItemAsset();
                  navigationItemAsset.setNavigationDestination("upgrade");
                  navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_mnemonic_x, mnemonic.getId()));
                  navigationItemAsset.setPurchased(false);

                  mnemonicAvailable++;
               }

               if (navigationItemAsset != null)
               {
                  navigationItemAsset.setName(mnemonic.getTitle());
                  loaderData.items.add(navigationItemAsset);
               }
            }

            cursor.close();

            totalPurchased += mnemonicPurchased;
            totalAvailable += mnemonicAvailable;
         }

         int totalCount = totalPurchased + totalAvailable;
         // When no mnemonic was purchased or available, no rows were added and the section item is
         // left unchanged.
         if (totalCount > 0)
         {
            setupItemData(mNavigationItemAsset,
                          categoryType,
                          totalCount,
                          totalPurchased,
                          totalAvailable,
                          true,
                          false,
                          false);
            loaderData.subtext = mNavigationItemAsset.getExtraString();

            // Every row, including "upgrade" rows, receives the same list of purchased ids.
            // Ints.toArray builds a new array for each row. For example, purchased mnemonics 3 and
            // 5 give each row [3, 5].
            for (Asset asset: loaderData.items)
            {
               NavigationItemAsset navigationItemAsset = (NavigationItemAsset)asset;
               navigationItemAsset.setExtraInts(Ints.toArray(purchasedMnemonicsIds));
            }
         }
      }

      return loaderData;
   }
}
