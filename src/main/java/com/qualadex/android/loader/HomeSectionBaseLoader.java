/*
 * Base for home-screen section loaders. Each time the loader starts, it forces a background load.
 * That load creates an empty SectionLoaderData and hands it to the subclass's loadSectionData to
 * fill. Subclasses share the navigation item given at construction and can call setupItemData to
 * write a count blurb into a navigation item and decide whether its content counts as purchased.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public abstract class HomeSectionBaseLoader extends AsyncTaskLoader<HomeSectionBaseLoader.SectionLoaderData> {

    /**
     * Navigation item for the whole section, set once in the constructor; setupItemData reads its
     * destination to pick fallback count nouns, and subclasses read and update it.
     */
    protected NavigationItemAsset mNavigationItemAsset;

    HomeSectionBaseLoader(@NonNull Context context, @NonNull NavigationItemAsset nia) {
        super(context);

        Debug.v();

        mNavigationItemAsset = nia;

        Debug.v("navigationItem: %s", nia);
    }

    @Override
    protected void onStartLoading() {
        // Forces a new background load each time the loader starts, with no cached result
        // delivered first, so the section is reloaded on every start.
        forceLoad();
    }

    /**
     * Result handed back from the load: items starts as an empty list for subclasses to fill, and
     * subtext stays null unless a subclass sets it.
     */
    public static class SectionLoaderData {
        public ArrayList<Asset> items;
        public String subtext;

        public SectionLoaderData() {
            items = new ArrayList<>();
        }
    }


    /**
     * Returns true when freeCount is nonzero, otherwise false. With includeBlurb it writes a count
     * text into navigationItem's extra string: count when nothing is free, freeCount when nothing
     * is paid, and a free-of-total form when both are present. With isCard and a positive count it
     * also stores the result as the item's purchased flag.
     */
    boolean setupItemData(@NonNull NavigationItemAsset navigationItem,
                          @NonNull CategoryTypeAsset cta,
                          int count,
                          int freeCount,
                          int paidCount,
                          boolean includeBlurb,
                          boolean boldify,
                          boolean isCard) {

        Context context = getContext();

        String countSingular = cta.getDisplayNameSingular();
        String countPlural = cta.getDisplayNamePlural();

        // If either display name from cta is empty, both nouns fall back to string resources
        // chosen by the section's own navigation destination, not by the navigationItem argument.
        if (TextUtils.isEmpty(countSingular) || TextUtils.isEmpty(countPlural)) {
            String navDestination = mNavigationItemAsset.getNavigationDestination();
            switch (navDestination) {
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                    countSingular = context.getString(R.string.question);
                    countPlural = context.getString(R.string.questions);
                    break;
                case "mnemonic_categories":
                case "mnemonics":
                    countSingular = context.getString(R.string.mnemonic);
                    countPlural = context.getString(R.string.mnemonics);
                    break;
                case "quizzes":
                case "quiz_categories":
                case "custom_quiz":
                    countSingular = context.getString(R.string.quiz);
                    countPlural = context.getString(R.string.quizzes);
                    break;
                default:
                    countSingular = context.getString(R.string.item);
                    countPlural = context.getString(R.string.items);
                    break;
            }
        }

        String extra;
        boolean purchased = false;
        // Example: count 1, freeCount 0 and boldify true give "<strong>1</strong>" plus the
        // singular noun; count 2 would use the plural noun.
        if (freeCount == 0) {
            if (includeBlurb) {
                if (boldify) {
                    extra = "<strong>" + count + "</strong> " + (count == 1 ? countSingular : countPlural);
                } else {
                    extra = count + " " + (count == 1 ? countSingular : countPlural);
                }
                navigationItem.setExtraString(extra);
            }
        } else {
            if (paidCount == 0) {
                if (includeBlurb) {
                    if (boldify) {
                        extra = "<strong>" + freeCount + "</strong> " + (freeCount == 1 ? countSingular : countPlural);
                    } else {
                        extra = freeCount + " " + (freeCount == 1 ? countSingular : countPlural);
                    }
                    navigationItem.setExtraString(extra);
                }
            } else {
                // Sale / paid content.
                if (includeBlurb) {
                    if (boldify) {
                        // Example: freeCount 2, paidCount 3 and count 5 give 2, the free_of text,
                        // then 5 and the plural noun; the noun agrees with count, not freeCount.
                        extra = "<strong>" + freeCount + "</strong> " + context.getString(R.string.free_of) + " <strong>" + count + "</strong> " + (count == 1 ? countSingular : countPlural);
                    } else {
                        extra = freeCount + " " + context.getString(R.string.free_of) + " " + count + " " + (count == 1 ? countSingular : countPlural);
                    }
                    navigationItem.setExtraString(extra);
                }
            }
            // Any nonzero freeCount marks the content as purchased, whether or not paid items also
            // exist.
            purchased = true;
        }

        // Only cards with at least one item get the purchased flag written; otherwise the item's
        // existing flag is left unchanged.
        if (isCard && count > 0) {
            navigationItem.setPurchased(purchased);
        }

        return purchased;
    }

    @Override
    public SectionLoaderData loadInBackground() {

        SectionLoaderData sectionLoaderData = new SectionLoaderData();

        return loadSectionData(sectionLoaderData);
    }

    /**
     * Subclass hook run on the background thread; it receives a fresh, empty result and returns
     * the data to deliver.
     */
    abstract SectionLoaderData loadSectionData(SectionLoaderData sectionLoaderData);
}
