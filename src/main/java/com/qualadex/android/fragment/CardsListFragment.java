/*
 * Shows one deck's cards in a vertical list with dividers. The adapter is built once in onCreate
 * from the inherited navigation item. Every onResume then reloads the deck and its cards through
 * AssetHelper and hands the filled deck to the adapter, so the list reflects changes made while
 * the screen was hidden.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

/**
 * The cards of one deck ("internal_deck": resource id = deck id, name = deck title).
 */
public class CardsListFragment extends BaseFragment {

    private CardsAdapter mAdapter;

    public static CardsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        CardsListFragment fragment = new CardsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = mNavigationItemAsset.getName();
        // The adapter starts with no data; rows appear only once updateView passes it a deck,
        // which first happens on resume.
        mAdapter = new CardsAdapter(mContext, mNavigationItemAsset, null, null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);
        return mView;
    }

    /**
     * Reloads on every resume, so progress made in the player shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        // updateView does not read its argument, so any value works here.
        updateView(0);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int loaderId) {
        // The navigation item's resource id is used as the deck id. If no deck is found, the
        // adapter keeps whatever it showed before.
        DeckAsset deckAsset = AssetHelper.loadDeckAsset(mContext, mNavigationItemAsset.getResourceId());
        Debug.v("deck: %s", deckAsset);
        if (deckAsset != null) {
            // Cards come from a separate load keyed by the deck's own id. They are appended to the
            // card list of the deck just loaded, and that whole deck then goes to the adapter.
            deckAsset.getCards().addAll(AssetHelper.loadCardAssets(mContext, deckAsset.getId()));
            mAdapter.updateData(deckAsset);
        }
    }
}
