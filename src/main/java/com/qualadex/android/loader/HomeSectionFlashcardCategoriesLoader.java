/*
 * Builds the home-screen rows for a section whose navigation item points at the categories (or
 * quizzes) of one category type. loadSectionData loads the category type from the item's resource
 * id, the purchase data and the top-level categories. For each category it gathers the category
 * and its subcategories, splits them into purchased and available by id, and counts what each side
 * holds. getCategoryFlashcardCounts and getFlashcardCount do the counting with batched count(*)
 * queries. Each counted category becomes a row that drills down, opens content or leads to
 * "upgrade", and the summed totals then set the section item's own subtext. The destination of the
 * shared mNavigationItemAsset steers every switch, so a new destination must be handled
 * consistently in all of them.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HomeSectionFlashcardCategoriesLoader extends HomeSectionBaseLoader
{
   public HomeSectionFlashcardCategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset)
   {
      super(context, navigationItemAsset);
      Debug.v();
   }

   /**
    * Returns the combined content count for the given categories. It walks the batches returned by
    * Utils.split(categories, 50) and, for each batch, builds an "IN(...)" selection with one bound
    * argument per category id. Each batch is passed to getFlashcardCount, and the results are
    * added up. For example, a batch of ids 4, 9 and 12 under "mnemonic_categories" gives the
    * selection "category_id IN(?,?,?)" with the arguments "4", "9" and "12".
    */
   private int getCategoryFlashcardCounts(ArrayList<CategoryAsset> categories)
   {
      int count = 0;

      String categoryIdColumn = "categories.id";

      // The id column named here has to match the table behind the URI that getFlashcardCount
      // picks for the same destination. The two switches must therefore change together.
      // Destinations not listed keep "categories.id", which is paired with the flashcard
      // product-association URI.
      switch (mNavigationItemAsset.getNavigationDestination())
      {
         case "mnemonic_categories":
            categoryIdColumn = "category_id";
            break;
         case "topic_categories":
            categoryIdColumn = "category_id";
            break;
         case "web_page_categories":
            categoryIdColumn = "category_id";
            break;
         case "attachment_categories":
            categoryIdColumn = "category_id";
            break;
      }

      // Each batch is queried separately and the counts are summed, so the total is the same
      // however the ids are grouped.
      for (List<CategoryAsset> sublist : Utils.split(categories, 50))
      {
         int listSize = sublist.size();

         StringBuilder selection = new StringBuilder();
         selection.append(categoryIdColumn).append(" IN(");

         // There is one argument per placeholder, in the same order as the ids in the batch, so
         // the "?" count and the array length always agree.
         String[] selectionArgs = new String[listSize];
         for (int index = 0; index < listSize; index++)
         {
            CategoryAsset category = sublist.get(index);
            selectionArgs[index] = String.valueOf(category.getId());

            // Only the first placeholder has no leading comma, which keeps the list well formed,
            // for example "IN(?,?)".
            selection.append(index == 0 ? "?" : ",?");
         }
         selection.append(")");

         count += getFlashcardCount(selection.toString(), selectionArgs);
      }

      Debug.v("count: %d", count);
      return count;
   }

   /**
    * Runs a count(*) query with the caller's selection against a content URI chosen by the
    * navigation destination, and returns the first column of the first row. The default URI counts
    * flashcard product associations. Other destinations count mnemonics, web pages, topics or
    * attachments. The result is 0 when the query returns no cursor or no rows.
    */
   private int getFlashcardCount(String selection, String[] selectionArgs)
   {
      int count = 0;

      Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;

      switch (mNavigationItemAsset.getNavigationDestination())
      {
         case "mnemonic_categories":
            uri = DatabaseContract.CategoriesMnemonics.CONTENT_URI;
            break;
         case "web_page_categories":
            uri = DatabaseContract.CategoriesWebPages.CONTENT_URI;
            break;
         case "topic_categories":
            uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;
            break;
         case "attachment_categories":
            uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
            // Only attachment counts get this extra clause, which is ANDed onto the IN(...)
            // selection. It changes this method's local copy and leaves the caller's string
            // untouched.
            selection += " AND " + MediaHelper.getCategoriesSupportedAttachmentsQuerySelection();
            break;
      }

      Cursor cursor = getContext().getContentResolver().query(uri,
                                                              new String[]{"count(*) AS count"},
                                                              selection,
                                                              selectionArgs,
                                                              null);

      // A null cursor or an empty result leaves count at 0. The cursor is closed in both of the
      // non-null paths.
      if (cursor != null)
      {
         if (cursor.moveToFirst())
         {
            count = cursor.getInt(0);
         }
         cursor.close();
      }

      return count;
   }

   /**
    * Builds the section's rows and subtext. When the category type cannot be loaded, no rows are
    * built here and only the purchased-first reordering at the end runs. The per-category counts
    * decide whether a row appears. The sums of those counts are applied to mNavigationItemAsset
    * itself, and its extra string becomes loaderData.subtext.
    */
   @Override
   HomeSectionBaseLoader.SectionLoaderData loadSectionData(HomeSectionBaseLoader.SectionLoaderData loaderData)
   {
      Debug.v();
      // Start time for the elapsed-time debug logs below; it does not affect the result.
      long loadTime = System.currentTimeMillis();

      Context context = getContext();

      CategoryTypeAsset categoryType = AssetHelper.loadCategoryType(context.getContentResolver(),
                                                                    mNavigationItemAsset.getResourceId());
      Debug.v("categoryType: %s", categoryType);

      if (categoryType != null)
      {
         Debug.v("Setup time: %s", (System.currentTimeMillis() - loadTime));

         //Get orders data
         PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
         Debug.v("Purchase orders time: %s", (System.currentTimeMillis() - loadTime));

         ArrayList<CategoryAsset> categories = new ArrayList<>();

         // loadCategories is true only for the category destinations and is passed through to
         // setupItemData. shouldProcessSubcategories keeps "quizzes" from expanding subcategories,
         // so a quiz row only ever considers itself.
         boolean loadCategories = false;
         boolean shouldProcessSubcategories = false;

         String navigationDestination = mNavigationItemAsset.getNavigationDestination();
         // Any destination not listed here leaves categories empty, so no rows and no subtext are
         // produced.
         switch (navigationDestination)
         {
            case "flashcards":
            case "flashcard_categories":
            case "term_categories":
            case "quiz_categories":
            case "web_page_categories":
            case "mnemonic_categories":
            case "topic_categories":
            case "attachment_categories":
               shouldProcessSubcategories = true;
               loadCategories = true;
               final int categoryTypeId = categoryType.getId();
               // These are fixed argument values for loadCategories: language code "0",
               // isProduction false, and hideFreeCategories false.
               String languageCode = "0";
               boolean isProduction = false;
               boolean hideFreeCategories = false;

               // The double-brace initializer builds a one-element HashSet holding this category
               // type's id, as an anonymous HashSet subclass.
               categories.addAll(AssetHelper.loadCategories(context.getContentResolver(),
                                                            new HashSet<Integer>()
                                                            {{
                                                               add(categoryTypeId);
                                                            }},
                                                            languageCode,
                                                            null,
                                                            null,
                                                            isProduction,
                                                            hideFreeCategories,
                                                            false));
               break;
            case "quizzes":
               // Quizzes replace the list rather than adding to it. Each quiz is then handled as a
               // CategoryAsset in the loop.
               categories = AssetHelper.loadQuizzes(context.getContentResolver(), categoryType);
               break;
         }

         // These are the section-wide sums. Despite its name, nvGpHomeScreenCategoryTotal holds
         // the available (not purchased) count, and the purchase total holds the purchased count.
         int nvGpHomeScreenCategoryPurchaseTotal = 0;
         int nvGpHomeScreenCategoryTotal = 0;

         for (CategoryAsset category : categories)
         {
            Debug.v("Category: %s", category.getName());

            // Index 0 is always the category itself, followed by any subcategories. That is why
            // deeperSize - 1 below is the number of subcategories. "quiz_categories" uses the
            // CategoryInfo overload with a true flag, while the other destinations load by id.
            ArrayList<CategoryAsset> deeperCategories = new ArrayList<>();
            deeperCategories.add(category);
            if (shouldProcessSubcategories)
            {
               if ("quiz_categories".equals(mNavigationItemAsset.getNavigationDestination()))
               {
                  deeperCategories.addAll(AssetHelper.loadCategorySubcategoriesRecursive(context.getContentResolver(), new CategoryInfo(category), true));
               }
               else
               {
                  deeperCategories.addAll(AssetHelper.loadCategorySubcategoriesRecursive(context.getContentResolver(), category.getId()));
               }
            }
            int deeperSize = deeperCategories.size();

            ArrayList<CategoryAsset> purchasedCategories = new ArrayList<>();
            ArrayList<CategoryAsset> availableCategories = new ArrayList<>();

            // The array has one slot per entry of deeperCategories. Slots whose category is not
            // purchased stay 0. For example, category 7 with subcategories 8 and 9, where only 9
            // is purchased, gives [0, 0, 9]. This array is later passed on as the row's extra
            // ints.
            int[] purchasedCategoryIds = new int[deeperSize];

            for (int index = 0; index < deeperSize; index++)
            {
               CategoryAsset categoryForCategories = deeperCategories.get(index);

               // A purchased id takes precedence over an available one. An id in neither set is
               // left out of both lists and is never counted.
               if (purchaseData.purchasedCategoryIds.contains(categoryForCategories.getId()))
               {
                  purchasedCategories.add(categoryForCategories);
                  purchasedCategoryIds[index] = categoryForCategories.getId();
               }
               else if (purchaseData.availableCategoryIds.contains(categoryForCategories.getId()))
               {
                  availableCategories.add(categoryForCategories);
               }
            }

            int categoryPurchasedTotalCount = 0;
            int categoryAvailableTotalCount = 0;

            // Content destinations count the rows of content in the purchased and available
            // categories. "quizzes" counts the quiz itself as 1. "quiz_categories" counts
            // subcategories, leaving out the category itself.
            switch (mNavigationItemAsset.getNavigationDestination())
            {
               case "flashcard_categories":
               case "flashcards":
               case "term_categories":
               case "web_page_categories":
               case "topic_categories":
               case "mnemonic_categories":
               case "attachment_categories":
                  // Each call issues one query per batch, so a category with many subcategories
                  // costs several queries here.
                  categoryPurchasedTotalCount = getCategoryFlashcardCounts(purchasedCategories);
                  categoryAvailableTotalCount = getCategoryFlashcardCounts(availableCategories);
                  nvGpHomeScreenCategoryTotal += categoryAvailableTotalCount;
                  nvGpHomeScreenCategoryPurchaseTotal += categoryPurchasedTotalCount;
                  break;
               case "quizzes":
                  if (purchasedCategories.contains(category))
                  {
                     categoryPurchasedTotalCount += 1;
                     nvGpHomeScreenCategoryPurchaseTotal += 1;
                  }
                  else if (availableCategories.contains(category))
                  {
                     categoryAvailableTotalCount += 1;
                     nvGpHomeScreenCategoryTotal += 1;
                  }
                  break;
               case "quiz_categories":
                  boolean containsCategory = purchasedCategories.contains(category);
                  // The category itself sits in the list, so it is subtracted to count only
                  // subcategories. For example, a purchased category with two purchased
                  // subcategories gives a list size of 3, minus 1, which is 2.
                  categoryPurchasedTotalCount = purchasedCategories.size() + (containsCategory ? -1 : 0);
                  nvGpHomeScreenCategoryPurchaseTotal += categoryPurchasedTotalCount;

                  boolean containsAvailableCategory = availableCategories.contains(category);
                  categoryAvailableTotalCount = availableCategories.size() + (containsAvailableCategory ? -1 : 0);
                  nvGpHomeScreenCategoryTotal += categoryAvailableTotalCount;

                  if (containsCategory && categoryPurchasedTotalCount == 0 && categoryAvailableTotalCount == 0)
                  {
                     //count the category itself when it has no subcategories, so this category is shown
                     nvGpHomeScreenCategoryPurchaseTotal += 1;
                  }

                  // A leaf category adds 1 to a section total here, but its own row totalCount
                  // stays 0. That row is still built by the "quiz_categories" branch below, which
                  // does not require a positive count.
                  if (containsAvailableCategory && categoryAvailableTotalCount == 0 && categoryPurchasedTotalCount == 0)
                  {
                     //count the category itself when it has no subcategories, so this category is shown
                     nvGpHomeScreenCategoryTotal += 1;
                  }
                  break;
            }

            // totalCount decides whether a content or quiz row is shown and is the total passed to
            // setupItemData.
            int totalCount = categoryPurchasedTotalCount + categoryAvailableTotalCount;

            switch (mNavigationItemAsset.getNavigationDestination())
            {
               case "web_page_categories":
               case "flashcard_categories":
               case "mnemonic_categories":
               case "topic_categories":
               case "term_categories":
               case "attachment_categories":
                  // Categories whose subtree holds no counted content get no row at all.
                  if (totalCount > 0)
                  {
                     String name = category.getName();

                     NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                     navigationItemAsset.setId(mNavigationItemAsset.getId());
                     navigationItemAsset.setName(name);
                     navigationItemAsset.setExtraParcelable(category);

                     // Topic leaf categories enter the inner switch even when setupItemData
                     // reports them as not purchased. There, a single available-only topic is
                     // routed to "upgrade".
                     boolean isTopic = "topic_categories".equalsIgnoreCase(mNavigationItemAsset.getNavigationDestination());

                     // The boolean result decides between a content screen and the upgrade screen
                     // for leaf categories. Categories with subcategories ignore it and always
                     // drill down.
                     boolean purchased = setupItemData(navigationItemAsset,
                                                       categoryType,
                                                       totalCount,
                                                       categoryPurchasedTotalCount,
                                                       categoryAvailableTotalCount,
                                                       loadCategories,
                                                       true,
                                                       true);

                     //Check if category has subcategories
                     if ((deeperSize - 1) > 0)
                     {
                        // Reusing the parent destination and resource id makes the next load list
                        // this category's children, keyed by the extra int set below.
                        navigationItemAsset.setNavigationDestination(mNavigationItemAsset.getNavigationDestination());
                        navigationItemAsset.setResourceId(mNavigationItemAsset.getResourceId());

                        //Pass in the category id so when the user clicks on the category, its subcategories can be shown
                        navigationItemAsset.setExtraInt(category.getId());
                     }
                     else
                     {
                        if (purchased || isTopic)
                        {
                           //Pass the ids of the purchased categories
                           navigationItemAsset.setExtraInts(purchasedCategoryIds);

                           switch (mNavigationItemAsset.getNavigationDestination())
                           {
                              case "flashcard_categories":
                                 navigationItemAsset.setNavigationDestination("flashcards");
                                 break;

                              case "term_categories":
                                 navigationItemAsset.setNavigationDestination("terminology");
                                 break;

                              case "attachment_categories":
                                 navigationItemAsset.setNavigationDestination("attachments");
                                 // Attachments replace the purchased-id array with just this
                                 // category's id.
                                 navigationItemAsset.setExtraInts(new int[]{category.getId()});
                                 break;

                              case "web_page_categories":
                                 navigationItemAsset.setNavigationDestination("web_pages");
                                 break;

                              case "mnemonic_categories":
                                 // With more than one mnemonic the row opens the mnemonic list.
                                 // With exactly one, the mnemonics are loaded, and if the query
                                 // also returns exactly one, the row opens that mnemonic directly.
                                 // Otherwise this branch sets no destination.
                                 if (totalCount > 1)
                                 {
                                    navigationItemAsset.setNavigationDestination("mnemonics");
                                    navigationItemAsset.setResourceId(mNavigationItemAsset.getResourceId());
                                    navigationItemAsset.setExtraInt(category.getId());
                                 }
                                 else
                                 {
                                    ArrayList<MnemonicAsset> mnemonics = AssetHelper.loadMnemonics(context.getContentResolver(), String.valueOf(category.getId()));
                                    if (mnemonics.size() == 1) //if only one mnemonic in the category
                                    {
                                       MnemonicAsset mnemonic = mnemonics.get(0);
                                       navigationItemAsset.setNavigationDestination("internal_mnemonic_viewpager");
                                       navigationItemAsset.setResourceId(mnemonic.getId());
                                       navigationItemAsset.setExtraInts(new int[]{mnemonic.getId()});
                                    }
                                 }
                                 break;

                              case "topic_categories":
                                 navigationItemAsset.setNavigationDestination("topics");
                                 navigationItemAsset.setExtraInt(category.getId());

                                 // With a total of 1 and that one purchased, the topics are
                                 // loaded. A single purchased topic opens directly, and anything
                                 // else keeps the "topics" destination. A single
                                 // available-but-not-purchased topic goes to "upgrade" instead.
                                 if (totalCount == 1)
                                 {
                                    if (categoryPurchasedTotalCount == 1)
                                    {
                                       ArrayList<TopicAsset> topics = AssetHelper.loadTopicsForCategoryId(context, category.getId(), purchaseData);
                                       if (topics.size() == 1)
                                       {
                                          TopicAsset topic = topics.get(0);
                                          if (topic.isPurchased())
                                          {
                                             navigationItemAsset.setNavigationDestination("topic");
                                             navigationItemAsset.setResourceId(topic.getId());
                                          }
                                       }
                                    }
                                    else
                                    {
                                       navigationItemAsset.setNavigationDestination("upgrade");
                                       navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, category.getId()));
                                    }
                                 }
                                 break;
                           }
                        }
                        else
                        {
                           //If `setupItemData` returned false, then this topics/flashcard/mnemonic are not purchased, so send them to the upgrade screen
                           navigationItemAsset.setNavigationDestination("upgrade");
                           navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, category.getId()));
                        }
                     }

                     loaderData.items.add(navigationItemAsset);
                  }
                  break;
               // A purchased "flashcards" row keeps the parent destination and resource id and
               // carries the purchased-id array, so the next screen can show only purchased
               // categories.
               case "flashcards":
                  if (totalCount > 0)
                  {
                     NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                     navigationItemAsset.setId(mNavigationItemAsset.getId());
                     navigationItemAsset.setName(category.getName());
                     navigationItemAsset.setExtraParcelable(category);

                     boolean purchased = setupItemData(navigationItemAsset,
                                                       categoryType,
                                                       totalCount,
                                                       categoryPurchasedTotalCount,
                                                       categoryAvailableTotalCount,
                                                       loadCategories,
                                                       true,
                                                       true);

                     if (purchased)
                     {
                        navigationItemAsset.setNavigationDestination(mNavigationItemAsset.getNavigationDestination());
                        navigationItemAsset.setResourceId(mNavigationItemAsset.getResourceId());
                        navigationItemAsset.setExtraInts(purchasedCategoryIds);
                     }
                     else
                     {
                        //If `setupItemData` returned false, then this flashcard is not purchased, so send them to the upgrade screen
                        navigationItemAsset.setNavigationDestination("upgrade");
                        navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, category.getId()));
                     }

                     loaderData.items.add(navigationItemAsset);
                  }
                  break;
               case "quiz_categories":
                  //If quiz/exam has more than one sub category
                  if ((deeperSize - 1) > 0)
                  {
                     NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                     navigationItemAsset.setId(mNavigationItemAsset.getId());
                     navigationItemAsset.setName(category.getName());
                     navigationItemAsset.setExtraParcelable(category);
                     navigationItemAsset.setNavigationDestination("quiz_categories");
                     navigationItemAsset.setResourceId(mNavigationItemAsset.getResourceId());
                     navigationItemAsset.setExtraInt(category.getId());

                     setupItemData(navigationItemAsset,
                                   categoryType,
                                   totalCount,
                                   categoryPurchasedTotalCount,
                                   categoryAvailableTotalCount,
                                   loadCategories && (totalCount > 0),
                                   true,
                                   true);

                     loaderData.items.add(navigationItemAsset);
                  }
                  else
                  {
                     // Leaf quiz categories are built with a fixed total of 1 and a purchased
                     // count of 1 or 0. A row is added even when the category is in neither id
                     // set.
                     NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                     navigationItemAsset.setId(mNavigationItemAsset.getId());
                     navigationItemAsset.setName(category.getName());
                     navigationItemAsset.setExtraParcelable(category);
                     boolean purchased = setupItemData(navigationItemAsset,
                                                       categoryType,
                                                       1,
                                                       purchasedCategories.contains(category) ? 1 : 0,
                                                       0,
                                                       loadCategories && (totalCount > 0),
                                                       true,
                                                       true);

                     if (purchased)
                     {
                        navigationItemAsset.setNavigationDestination("quiz");
                     }
                     else
                     {
                        //If `setupItemData` returned false, then this quiz is not purchased, so send them to the upgrade screen
                        navigationItemAsset.setNavigationDestination("upgrade");
                        navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, category.getId()));
                     }
                     // The resource id is the category id on both the "quiz" and the "upgrade"
                     // paths.
                     navigationItemAsset.setResourceId(category.getId());


                     loaderData.items.add(navigationItemAsset);
                  }
                  break;
               case "quizzes":
                  // For "quizzes" totalCount is 0 or 1, so only quizzes found in either id set
                  // produce a row.
                  if (totalCount > 0)
                  {
                     NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                     navigationItemAsset.setId(mNavigationItemAsset.getId());
                     navigationItemAsset.setName(category.getName());
                     navigationItemAsset.setExtraParcelable(category);

                     boolean purchased = setupItemData(navigationItemAsset,
                                                       categoryType,
                                                       totalCount,
                                                       categoryPurchasedTotalCount,
                                                       categoryAvailableTotalCount,
                                                       loadCategories,
                                                       true,
                                                       true);

                     if (purchased)
                     {
                        navigationItemAsset.setNavigationDestination("quiz");
                        navigationItemAsset.setResourceId(category.getId());
                     }
                     else
                     {
                        //If `setupItemData` returned false, then this quiz is not purchased, so send them to the upgrade screen
                        navigationItemAsset.setNavigationDestination("upgrade");
                        navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, category.getId()));
                     }

                     loaderData.items.add(navigationItemAsset);
                  }
                  break;
            }
         }

         // The section item is updated only when something was counted. Its extra string is read
         // after setupItemData and becomes the subtext. When nothing was counted, the subtext is
         // left as it was.
         if ((nvGpHomeScreenCategoryPurchaseTotal + nvGpHomeScreenCategoryTotal) > 0)
         {
            setupItemData(mNavigationItemAsset,
                          categoryType,
                          nvGpHomeScreenCategoryPurchaseTotal + nvGpHomeScreenCategoryTotal,
                          nvGpHomeScreenCategoryPurchaseTotal,
                          nvGpHomeScreenCategoryTotal,
                          loadCategories,
                          false,
                          false);

            loaderData.subtext = mNavigationItemAsset.getExtraString();
            Debug.v("subtext: %s", loaderData.subtext);
         }
      }

      //Sort lists - purchased items first
      ArrayList<NavigationItemAsset> purchasedItems = new ArrayList<>();
      ArrayList<NavigationItemAsset> availableItems = new ArrayList<>();

      // Purchased rows are moved ahead of the others, and the original order within each group is
      // kept. Every item is cast to NavigationItemAsset, so the list must hold only that type.
      for (Asset asset : loaderData.items)
      {
         if (((NavigationItemAsset)asset).isPurchased())
         {
            purchasedItems.add((NavigationItemAsset)asset);
         }
         else
         {
            availableItems.add((NavigationItemAsset)asset);
         }
      }

      loaderData.items.clear();
      loaderData.items.addAll(purchasedItems);
      loaderData.items.addAll(availableItems);

      Debug.v("Loading time: %dms", (System.currentTimeMillis() - loadTime));

      return loaderData;
   }
}
