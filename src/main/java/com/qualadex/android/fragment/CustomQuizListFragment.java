/*
 * Lists the custom quiz items that HomeSectionCustomQuizLoader produces for the navigation item.
 * The adapter exists from construction, and the loader starts in onActivityCreated. onLoadFinished
 * swaps the adapter's item list and refreshes the rows through updateView. Each row shows the
 * item's name and a lock when it is not purchased, and a tap opens it through FragmentFactory.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.loader.HomeSectionCustomQuizLoader;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * The user's custom quizzes as the home section lists them. A tap opens the quiz (or the upgrade
 * screen when the section is not purchased) through FragmentFactory, as the home section does.
 */
public class CustomQuizListFragment extends BaseFragment {

    /**
     * Loader id for this screen; other ids are passed to the base class.
     */
    private static final int LOADER_CUSTOM_QUIZZES = 190;

    /**
     * Created along with the fragment, so it already exists when onCreateView attaches it and when
     * the loader reports.
     */
    private final QuizAdapter mAdapter = new QuizAdapter();

    public static CustomQuizListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        CustomQuizListFragment fragment = new CustomQuizListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = mNavigationItemAsset.getName();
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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoaderManager.initLoader(LOADER_CUSTOM_QUIZZES, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        if (id == LOADER_CUSTOM_QUIZZES) {
            return new HomeSectionCustomQuizLoader(mContext, mNavigationItemAsset);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_CUSTOM_QUIZZES) {
            // The adapter's list is replaced, not merged. Every item the loader returns must be a
            // NavigationItemAsset, because onBindViewHolder casts each one.
            mAdapter.mItems = ((HomeSectionBaseLoader.SectionLoaderData) data).items;
            updateView(LOADER_CUSTOM_QUIZZES);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int loaderId) {
        // A full refresh, because the whole list may have been replaced.
        mAdapter.notifyDataSetChanged();
    }

    private class QuizAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<Asset> mItems = new ArrayList<>();

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A plain anonymous holder is enough, because each bind looks up its views from
            // itemView.
            return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NavigationItemAsset item = (NavigationItemAsset) mItems.get(position);
            ((TextView) holder.itemView.findViewById(R.id.content)).setText(item.getName());
            // The lock icon shows only for items that are not purchased.
            holder.itemView.findViewById(R.id.lock_icon).setVisibility(item.isPurchased() ? View.GONE : View.VISIBLE);
            // The context must be an Activity; FragmentFactory decides which screen the item
            // opens.
            holder.itemView.setOnClickListener(view -> FragmentFactory.setFragment((Activity) mContext, item));
        }
    }
}
