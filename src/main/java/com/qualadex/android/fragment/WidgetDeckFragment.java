/*
 * Dashboard widget that lists decks of cards. Each deck with at least one card becomes an inflated
 * row with a header (icon and title) and a horizontal card list that snaps to its start edge. Base
 * setup labels the view, then a DecksAndCardsLoader is started with the fragment's arguments, and
 * each result rebuilds the rows from scratch. The widget type decides whether headers show.
 * Tapping a header opens its deck and tracks a widget event with dashboard, widget and deck
 * properties. HorizontalSpaceItemDecoration puts a fixed gap after every card except the last.
 */
package com.qualadex.android.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DecksAndCardsLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class WidgetDeckFragment extends WidgetBaseFragment {

    /**
     * Loader id for the deck list; any other id goes to the base class.
     */
    private static final int LOADER_DECKS_AND_CARDS = 100;

    private ViewGroup mDecksContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // setup reads mDashboardWidgetAsset, which onCreate has set before onCreateView runs.
        mView = inflater.inflate(R.layout.fragment_widget_deck, container, false);

        // Setup common widget
        setup(mDashboardWidgetAsset.getWidgetType());

        mDecksContainer = (ViewGroup)mView.findViewById(R.id.decks_container);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // super has already started loader 0 through the base path; this adds loader 100, whose
        // input is the whole arguments Bundle.
        mLoaderManager.initLoader(LOADER_DECKS_AND_CARDS, getArguments(), this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_DECKS_AND_CARDS:
                // args here is the arguments Bundle passed to initLoader.
                return new DecksAndCardsLoader(mContext, args);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        final int loaderId = loader.getId();
        Debug.v(loaderId);

        switch (loaderId) {
            case LOADER_DECKS_AND_CARDS:
                // Every result for this id is treated as a list of DeckAsset.
                createDecksAndCards((ArrayList<DeckAsset>)data);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    private void createDecksAndCards(@NonNull final ArrayList<DeckAsset> deckAssets) {
        Debug.v();

        // Rows from the previous result are removed first, so a reload does not duplicate decks.
        mDecksContainer.removeAllViews();

        for (DeckAsset deckAsset : deckAssets) {
            Debug.v("deckAsset: %s", deckAsset);

            // Decks with zero cards get no row at all.
            if (deckAsset.getCards().size() > 0) {
                // Inflated without a parent, so the row's root layout_ attributes are not applied,
                // and addView below gives it the container's default parameters.
                final View view = LayoutInflater.from(mContext).inflate(R.layout.widget_deck_view, null, false);
                final ViewGroup header = (ViewGroup)view.findViewById(R.id.header);

                // "showcase" hides the header and "block" shows it; any other type leaves it as
                // inflated.
                switch(mDashboardWidgetAsset.getWidgetType()) {
                    case "showcase":
                        header.setVisibility(View.GONE);
                        break;
                    case "block":
                        header.setVisibility(View.VISIBLE);
                        break;
                }

                final ImageView icon = (ImageView)view.findViewById(R.id.icon);
                icon.setImageDrawable(null);

                // The icon shows only when the deck has a large content URL; otherwise it is GONE
                // and takes no space.
                if (!TextUtils.isEmpty(deckAsset.getLargeContentUrl())) {
                    icon.setVisibility(View.VISIBLE);
                    final String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, deckAsset.getLargeContentUrl());
                    Debug.v("imageUrl: %s", imageUrl);
                    Picasso.get().load(imageUrl).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }

                final TextView title = (TextView)view.findViewById(R.id.title);
                title.setText(deckAsset.getTitle());

                // Each header captures the deckAsset from its own loop turn, so a tap opens and
                // reports that deck.
                header.setOnClickListener(v -> {
                    Debug.v();
                    Utils.openDeckAsset(mContext, deckAsset);

                    // Track widget header click
                    HashMap<String, String> properties = new HashMap<String, String>();
                    // All values are strings; ids go through String.valueOf, e.g. widget id 12
                    // becomes "12".
                    properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
                    properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
                    properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                    properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
                    properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                    properties.put(mContext.getString(R.string.property_deck_id), String.valueOf(deckAsset.getId()));
                    properties.put(mContext.getString(R.string.property_deck_title), deckAsset.getTitle());
                    properties.put(mContext.getString(R.string.property_deck_type), deckAsset.getDeckType());
                    Analytics analytics = Analytics.getInstance();
                    analytics.trackEvent(R.string.event_viewed_widget, properties);
                });

                final RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
                recyclerView.setContentDescription(deckAsset.getTitle());
                // Each row has a fresh RecyclerView, so exactly one decoration applies per list,
                // with a gap of global_padding pixels.
                recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(mContext.getResources().getDimensionPixelSize(R.dimen.global_padding)));
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
                recyclerView.setHasFixedSize(true);
                // Snapping to START lines the nearest card up with the list's start edge after a
                // scroll.
                final GravitySnapHelper gravitySnapHelper = new GravitySnapHelper(Gravity.START);
                gravitySnapHelper.attachToRecyclerView(recyclerView);
                // The adapter gets the dashboard item and widget as well as the deck.
                final CardsAdapter adapter = new CardsAdapter(mContext, mNavigationItemAsset, deckAsset, mDashboardWidgetAsset);
                recyclerView.setAdapter(adapter);

                mDecksContainer.addView(view);
            }
        }
    }

    public static WidgetDeckFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset, @NonNull final DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetDeckFragment fragment = new WidgetDeckFragment();
        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    /**
     * Adds a fixed right-hand gap after every item except the last in a horizontal list.
     */
    public static class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mHorizontalSpace;

        HorizontalSpaceItemDecoration(final int horizontalSpace) {
            this.mHorizontalSpace = horizontalSpace;
        }

        @Override
        public void getItemOffsets(@NotNull final Rect outRect, @NotNull final View view, final RecyclerView parent, final @NotNull RecyclerView.State state) {
            final RecyclerView.Adapter adapter = parent.getAdapter();
            // For example, with 4 cards, positions 0 to 2 get a right offset of mHorizontalSpace
            // and position 3 gets none, so no gap trails the last card.
            if (adapter != null && parent.getChildAdapterPosition(view) != (adapter.getItemCount() - 1)) {
                outRect.right = mHorizontalSpace;
            }
        }
    }
}
