/*
 * Lists every supported message in a swipeable RecyclerView. Each resume asks CarnivalHelper for
 * the messages, hands them to the adapter and toggles the empty view through updateView. The first
 * load also scrolls to the item's starting index. A left or right swipe lets the adapter dismiss
 * the row, and updateView then shows the empty view if nothing is left.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.CarnivalMessageStreamAdapter;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The message stream: every supported message, newest state on each resume, opened at the item's
 * "key_starting_index". A swipe deletes a message, with undo.
 */
public class CarnivalMessageStreamFragment extends BaseFragment {

    private CarnivalMessageStreamAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Set after the first load so the jump to the starting index happens only once; later resumes
     * keep the user's scroll position.
     */
    private boolean bScrolledToStart;

    public static CarnivalMessageStreamFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        CarnivalMessageStreamFragment fragment = new CarnivalMessageStreamFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_carnival_message_stream, container, false);

        mAdapter = new CarnivalMessageStreamAdapter(mContext);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        // No drag directions and left or right swipes; onMove returns false, so rows cannot be
        // reordered.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The host must be a BaseActivity, because its coordinator layout is passed to the
                // adapter with the list. updateView runs afterwards so that removing the last
                // message reveals the empty view.
                mAdapter.onItemDismiss(viewHolder.getAdapterPosition(), mRecyclerView, ((BaseActivity) mContext).getCoordinatorLayout());
                updateView(0);
            }
        }).attachToRecyclerView(mRecyclerView);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.messages));

        CarnivalHelper.loadSupportedMessages(mContext, false, (messages, hasUnreadMessages) -> {
            // Results that arrive after the fragment is detached are dropped.
            if (!isAdded()) {
                return;
            }
            mAdapter.updateMessages(messages);
            updateView(0);
            if (!bScrolledToStart) {
                bScrolledToStart = true;
                int startingIndex = mNavigationItemAsset.getExtraBundle().getInt("key_starting_index");
                // The index is clamped to the last row. With a starting index of 5 and 3 messages,
                // min(5, max(2, 0)) gives 2. With no messages it gives min(5, 0) = 0. A missing
                // key reads as 0.
                mRecyclerView.scrollToPosition(Math.min(startingIndex, Math.max(messages.size() - 1, 0)));
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int viewId) {
        // The empty view is shown whenever the adapter has no messages, both after a load and
        // after a swipe.
        mView.findViewById(R.id.empty_view).setVisibility(mAdapter.hasMessages() ? View.GONE : View.VISIBLE);
    }
}
