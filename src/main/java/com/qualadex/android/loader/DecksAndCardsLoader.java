/*
 * Reads the dashboard widget from the argument Bundle at construction, then in the background
 * loads that widget's decks and fills each deck's card list through AssetHelper. The list is
 * cached in mData, so later starts do not reload it.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.fragment.WidgetBaseFragment;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;

import java.util.ArrayList;

/**
 * Loads the decks of the dashboard widget given in the arguments
 * ({@link WidgetBaseFragment#ARGS_DASHBOARD_WIDGET}), each with its cards.
 */
public class DecksAndCardsLoader extends AsyncTaskLoader<ArrayList<DeckAsset>> {

    private final DashboardWidgetAsset mDashboardWidgetAsset;

    private ArrayList<DeckAsset> mData;

    public DecksAndCardsLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        // Missing args or a missing parcelable leave this null, and loadInBackground then returns
        // an empty list instead of failing.
        mDashboardWidgetAsset = args != null ? args.getParcelable(WidgetBaseFragment.ARGS_DASHBOARD_WIDGET) : null;
    }

    @Override
    protected void onStartLoading() {
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<DeckAsset> loadInBackground() {
        ArrayList<DeckAsset> decks = new ArrayList<>();
        if (mDashboardWidgetAsset != null) {
            decks = AssetHelper.loadDashboardWidgetsDecks(getContext(), mDashboardWidgetAsset.getId());
            for (DeckAsset deck : decks) {
                // Cards are appended to the list the deck already holds rather than assigned, so
                // the deck's card list must be mutable.
                deck.getCards().addAll(AssetHelper.loadCardAssets(getContext(), deck.getId()));
            }
        }
        mData = decks;
        return decks;
    }
}
