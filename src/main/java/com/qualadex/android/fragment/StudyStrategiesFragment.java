/*
 * Shows a single strategy page: the strategy and its previous/next flags travel in the arguments,
 * and updateView fills the content from the asset the base class holds.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.StudyStrategyAsset;

/**
 * Shows one study strategy of the strategies pager.
 */
public class StudyStrategiesFragment extends BaseStrategiesFragment {

    /**
     * The strategy goes under "key_id"; the two flags say whether previous and next navigation
     * exist.
     */
    public static StudyStrategiesFragment newInstance(NavigationItemAsset navigationItemAsset,
                                                      StudyStrategyAsset studyStrategyAsset,
                                                      boolean hasNavPrevious, boolean hasNavNext) {
        StudyStrategiesFragment fragment = new StudyStrategiesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_id", studyStrategyAsset);
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putBoolean("key_nav_previous", hasNavPrevious);
        bundle.putBoolean("key_nav_next", hasNavNext);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the same for every strategy page.
        mTitle = getString(R.string.study_strategies);
    }

    @Override
    public void updateView(int id) {
        // Does nothing while the base class has no asset.
        if (mAsset != null) {
            // The raw content is what gets displayed, while the plain content becomes the
            // accessibility description. Both casts require a StudyStrategyAsset.
            mContent.setContent(mAsset, ((StudyStrategyAsset) mAsset).getRawContent());
            mContent.setContentDescription(((StudyStrategyAsset) mAsset).getContent());
        }
    }
}
