/*
 * Builds the home section for user-made quizzes. It loads all user quizzes with their states and
 * turns each one into a NavigationItemAsset. It then writes a count blurb into the section's own
 * item, and that blurb becomes the result's subtext. Whether the section item is purchased
 * decides, for every quiz, whether it opens the quiz or the upgrade screen.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;

public class HomeSectionCustomQuizLoader extends HomeSectionBaseLoader {

    public HomeSectionCustomQuizLoader(@NonNull Context context, @NonNull NavigationItemAsset nia) {
        super(context, nia);

        Debug.v();
    }

    @Override
    HomeSectionBaseLoader.SectionLoaderData loadSectionData(HomeSectionBaseLoader.SectionLoaderData sectionLoaderData) {

        Debug.v();

        // Read once before the loop, so all quizzes in this result share the same purchased state.
        boolean isPurchased = mNavigationItemAsset.isPurchased();

        Debug.v("isPurchased: %b", isPurchased);

        Context context = getContext();

        // Load assets.
        ArrayList<UserQuizAsset> list;

        // Get all the UserQuizAssets.
        list = AssetHelper.loadUserQuizzesWithStates(context, false);

        UserQuizAsset quizAsset;
        NavigationItemAsset nia;
        for (int i = 0, size = list.size(); i < size; i++) {
            quizAsset = list.get(i);

            nia = new NavigationItemAsset();
            nia.setId(quizAsset.getId());
            nia.setName(quizAsset.getQuizName());
            if (isPurchased) {
                nia.setPurchased(true);
                // Quizzes flagged to review after finishing open in quiz style, and the others
                // open in questions style; the quiz's category id is used as the resource id.
                nia.setNavigationDestination(quizAsset.isReviewAfterFinish() ?
                        "internal_user_quiz_item_quiz_style" :
                        "internal_user_quiz_item_questions_style");
                nia.setResourceId(quizAsset.getCategoryId());
            } else {
                // Consider this to be a sales item.
                nia.setPurchased(false);
                nia.setNavigationDestination("upgrade");

                // Add purchase context.
                nia.getExtraBundle().putString(context.getString(R.string.property_source_type),
                        context.getString(R.string.property_upgrade_screen_source_home_screen_user_quiz_x, nia.getId()));
            }

            sectionLoaderData.items.add(nia);
        }

        // Create subtext blurb.
        int count = list.size();
        // All quizzes count as free when purchased and as paid otherwise, so setupItemData never
        // takes its mixed branch here. For example, 3 purchased quizzes give freeCount 3 and a
        // blurb of 3; unpurchased, freeCount is 0 and the 3 comes from count.
        int freeCount = isPurchased ? count : 0;
        int paidCount = isPurchased ? 0 : count;
        // With isCard false the section item's purchased flag is left alone, and includeBlurb true
        // means its extra string is always rewritten before the subtext is read below.
        setupItemData(mNavigationItemAsset, new CategoryTypeAsset(), count, freeCount, paidCount, true, false, false);

        sectionLoaderData.subtext = mNavigationItemAsset.getExtraString();

        return sectionLoaderData;
    }
}
