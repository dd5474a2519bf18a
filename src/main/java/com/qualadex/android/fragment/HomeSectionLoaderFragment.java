/*
 * Abstract section base that starts a single data loader once the activity is created and picks
 * the loader class from the item's destination. When the load finishes, it writes the loader's
 * subtext into the header subtitle and passes the result to onDataLoaded, which subclasses
 * override to fill their views. Other loader ids and destinations that are not matched go to the
 * parent callbacks.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.loader.HomeSectionAttachmentsLoader;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.loader.HomeSectionCertificationsLoader;
import com.qualadex.android.loader.HomeSectionCustomQuizLoader;
import com.qualadex.android.loader.HomeSectionFlashcardCategoriesLoader;
import com.qualadex.android.loader.HomeSectionMnemonicsLoader;
import com.qualadex.android.loader.HomeSectionNavigationGroupLoader;
import com.qualadex.android.loader.HomeSectionTopicsLoader;
import com.qualadex.android.loader.HomeSectionUserCertificationsLoader;

public abstract class HomeSectionLoaderFragment extends HomeSectionFragment {

    /**
     * The id that separates this class's loader from any loader the parent creates.
     */
    private static final int LOADER_DATA = 100;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, instead of loading again.
        mLoaderManager.initLoader(LOADER_DATA, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        if (id == LOADER_DATA) {
            // Destinations missing here, such as terminology or messages, fall through to
            // super.onCreateLoader.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "custom_quiz":
                    return new HomeSectionCustomQuizLoader(mContext, mNavigationItemAsset);
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                case "quiz_categories":
                case "quizzes":
                case "topic_categories":
                case "web_page_categories":
                case "mnemonic_categories":
                case "attachment_categories":
                    // All the category-style destinations share one loader class.
                    return new HomeSectionFlashcardCategoriesLoader(mContext, mNavigationItemAsset);
                case "topics":
                    return new HomeSectionTopicsLoader(mContext, mNavigationItemAsset);
                case "attachments":
                    return new HomeSectionAttachmentsLoader(mContext, mNavigationItemAsset);
                case "user_certifications":
                    return new HomeSectionUserCertificationsLoader(mContext, mNavigationItemAsset);
                case "certifications":
                    return new HomeSectionCertificationsLoader(mContext, mNavigationItemAsset);
                case "navigation_group":
                    return new HomeSectionNavigationGroupLoader(mContext, mNavigationItemAsset);
                case "mnemonics":
                    return new HomeSectionMnemonicsLoader(mContext, mNavigationItemAsset);
            }
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        // Results from other loader ids go to the parent unchanged.
        if (loader.getId() != LOADER_DATA) {
            super.onLoadFinished(loader, data);
            return;
        }

        // Every loader built above is expected to deliver a SectionLoaderData. Any other type
        // would fail this cast.
        HomeSectionBaseLoader.SectionLoaderData sectionLoaderData = (HomeSectionBaseLoader.SectionLoaderData) data;

        // The subtitle view exists only after setupHeader has run. Without it, only the data is
        // delivered.
        if (mSubtitleView != null) {
            mSubtitleView.setText(sectionLoaderData.subtext);
        }

        onDataLoaded(sectionLoaderData);
    }

    /**
     * The default hook only logs. Subclasses override it to push data.items into their adapters or
     * footers.
     */
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData data) {
        Debug.v();
    }

}
