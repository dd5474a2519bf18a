/*
 * Builds the list view, fills it from updateView and marks each case study purchased when any of
 * its topics is among the user's purchased topic ids. The whole lookup runs in line with the call,
 * with no loader, and it is called from onCreateView.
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
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.adapter.InteractiveCaseStudyListAdapter;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * The interactive case studies of the item's category type (resource id). A case study counts as
 * purchased when the user owns one of its topics.
 */
public class InteractiveCaseStudyListFragment extends BaseFragment {

    private InteractiveCaseStudyListAdapter mAdapter;

    public static InteractiveCaseStudyListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        InteractiveCaseStudyListFragment fragment = new InteractiveCaseStudyListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        mAdapter = new InteractiveCaseStudyListAdapter(mContext);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);
        // Filled right after the adapter is attached, so the list shows on first layout.
        updateView(0);
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar title comes from the navigation item's name.
        mTitle = mNavigationItemAsset.getName();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int loaderId) {
        // The navigation item's resource id selects the case study type.
        ArrayList<GroupingAsset> caseStudies = AssetHelper.loadInteractiveCaseStudies(mContext, mNavigationItemAsset.getResourceId());
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseTopicData(mContext);
        // One owned topic is enough, and the inner loop stops at the first match; a case study
        // with no topics stays unpurchased.
        for (GroupingAsset caseStudy : caseStudies) {
            for (TopicAsset topic : AssetHelper.loadTopicsForGroupingId(mContext, caseStudy.getId())) {
                if (purchaseData.purchasedTopicIds.contains(topic.getId())) {
                    caseStudy.setPurchased(true);
                    break;
                }
            }
        }
        Debug.v("case studies: %d", caseStudies.size());
        // The adapter gets the list with the purchase flags already set.
        mAdapter.updateData(caseStudies);
    }
}
