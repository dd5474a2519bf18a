package com.qualadex.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.TopicAdapter;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic reader: a topic ("topic", resource id = topic id) with its expandable sub-topics, or an
 * interactive case study ("interactive_case_study", resource id = grouping id) with its topics,
 * and the floating menu of the topic type (bookmark, note, other destinations). Sub-topics on the
 * sub-topic path of the item's topic open expanded.
 */
public class TopicFragment extends BaseFragment implements TopicAdapter.UiUpdate, CustomCoordinatorLayout.ViewActions {

    private CustomCoordinatorLayout mCustomCoordinatorLayout;
    private TopicAsset mTopicAsset;

    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTopicAsset = loadTopic();
        Debug.v("topic: %s", mTopicAsset);
        if (mTopicAsset != null && !TextUtils.isEmpty(mTopicAsset.getTitle())) {
            mTitle = Html.fromHtml(mTopicAsset.getTitle()).toString().trim();
        } else {
            mTitle = mNavigationItemAsset.getName();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_topic, container, false);
        mCustomCoordinatorLayout = mView.findViewById(R.id.floating_action_menu_view);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        TopicAdapter adapter = new TopicAdapter(mContext, mNavigationItemAsset, this);
        recyclerView.setAdapter(adapter);

        if (mTopicAsset != null) {
            String menu;
            switch (String.valueOf(mTopicAsset.getTopicType())) {
                case "Case Study":
                    menu = NavigationGroupAsset.MENU_TOPIC_CASE_STUDY;
                    break;
                case "Reference":
                    menu = NavigationGroupAsset.MENU_TOPIC_REFERENCE;
                    break;
                default:
                    menu = NavigationGroupAsset.MENU_TOPIC_STANDARD;
                    break;
            }
            mCustomCoordinatorLayout.setupMenu(2, menu, this);
            // a case study grouping has no topic of its own to bookmark
            if (mTopicAsset.getId() != 0) {
                mCustomCoordinatorLayout.setSyncableAsset(mTopicAsset);
            }
            adapter.updateData(mTopicAsset);
        }
        return mView;
    }

    /**
     * The topic with its content associations and sub-topics, or for a case study a topic made of
     * the grouping's name and topics; null when the topic does not exist.
     */
    @Nullable
    private TopicAsset loadTopic() {
        int resourceId = mNavigationItemAsset.getResourceId();
        if ("interactive_case_study".equals(mNavigationItemAsset.getNavigationDestination())) {
            GroupingAsset grouping = AssetHelper.loadGrouping(mContext, resourceId);
            TopicAsset caseStudy = new TopicAsset("Case Study");
            caseStudy.setTitle(grouping != null ? grouping.getName() : mNavigationItemAsset.getName());
            caseStudy.setSubTopics(AssetHelper.loadTopicsForGroupingId(mContext, resourceId));
            return caseStudy;
        }

        TopicAsset topic = AssetHelper.loadTopicAsset(mContext, resourceId);
        if (topic == null) {
            return null;
        }
        topic.setAssetAssociables(AssetHelper.loadTopicAssetAssociationsContent(mContext, topic.getId()));

        Parcelable extra = mNavigationItemAsset.getExtraParcelable();
        String subTopicPath = extra instanceof TopicAsset ? ((TopicAsset) extra).getSubTopicPath() : null;
        List<Integer> path = TopicAsset.getPathAsList(subTopicPath);
        ArrayList<TopicAsset> subTopics = AssetHelper.loadTopicAssetSubtopics(mContext, topic.getId());
        for (TopicAsset subTopic : subTopics) {
            if (path.contains(subTopic.getId())) {
                subTopic.setExpanded(true);
                subTopic.setSubTopicPath(subTopicPath);
                onSubtopicExpand(subTopic);
            }
        }
        topic.setSubTopics(subTopics);
        return topic;
    }

    @Override // UiUpdate
    public void onViewReady(@NonNull String tag, @Nullable View view) {
        // the row is bound before it is attached, where the layout can find the view
        if (view != null) {
            view.post(() -> mCustomCoordinatorLayout.syncUi(tag, view.getId()));
        }
    }

    /**
     * The content associations of a sub-topic are loaded when it is first expanded.
     */
    @Override // UiUpdate
    public void onSubtopicExpand(@NonNull TopicAsset topicAsset) {
        if (topicAsset.getAssetAssociables().isEmpty()) {
            topicAsset.setAssetAssociables(AssetHelper.loadTopicAssetAssociationsContent(mContext, topicAsset.getId()));
        }
    }

    @Override // ViewActions
    public void onButtonAssetTrayClick() {
        Debug.v();
    }

    @Override // ViewActions
    public void onButtonPrimaryClick() {
        Debug.v();
    }

    @Override // ViewActions
    public void onButtonSecondaryClick(@NonNull AssetAssociable asset) {
        Utils.openAssetAssociation(mContext, asset);
    }

    @Override // ViewActions
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateView(int loaderId) {
    }
}
