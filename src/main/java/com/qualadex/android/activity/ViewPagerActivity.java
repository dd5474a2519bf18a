/*
 * Builds a pager whose adapter creates each page on demand through createPage, from the single
 * mAssets list. The assets come from the intent when present. Otherwise StrategyAssetsLoader loads
 * them for the navigation item, and only its first non-null result is used. After the adapter is
 * set, the pager jumps to the index carried in the ProgressMeterData extra, if there is one.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ExamStrategiesFragment;
import com.qualadex.android.fragment.FlashcardFrontFragment;
import com.qualadex.android.fragment.MnemonicsFragment;
import com.qualadex.android.fragment.StudyStrategiesFragment;
import com.qualadex.android.fragment.TerminologyContainerFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.WebPageFragment;
import com.qualadex.android.loader.StrategyAssetsLoader;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.WebPageAsset;

import java.util.ArrayList;

/**
 * Pages the assets of the intent (flashcards or terms, mnemonics, web pages, topics, strategies),
 * one fragment per asset, from the index of the ProgressMeterData extra. Strategies come without
 * assets and are loaded here.
 */
public class ViewPagerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ArrayList<? extends BaseAsset>> {

    /**
     * Looked up once in onCreate, before setAssets can run.
     */
    private ViewPager mViewPager;
    /**
     * Written only by setAssets and read by the adapter and createPage; it stays null until assets
     * arrive.
     */
    private ArrayList<? extends BaseAsset> mAssets;

    @Override
    public int getContentView() {
        return R.layout.activity_pager;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = findViewById(R.id.view_pager);

        ArrayList<? extends BaseAsset> assets = mExtras.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        // Assets in the intent skip the loader completely; only an intent without them starts a
        // load.
        if (assets != null) {
            setAssets(assets);
        } else {
            // initLoader reuses an existing loader, so a recreated activity gets the loaded list
            // again without a new query.
            mLoaderManager.initLoader(0, null, this);
        }
    }

    /**
     * The adapter reads the field rather than this parameter, so the field must be set before the
     * adapter is installed.
     */
    private void setAssets(@NonNull ArrayList<? extends BaseAsset> assets) {
        Debug.v("assets: %d", assets.size());
        // Assigned before the adapter is set, because getCount reads it as soon as the pager has
        // an adapter.
        mAssets = assets;
        mViewPager.setAdapter(new FragmentStatePagerAdapter(mFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return mAssets.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return createPage(position);
            }
        });

        // The key is KEY_EXTRAS with "0" appended.
        ProgressMeterData progressMeterData = mExtras.getParcelable(FragmentFactory.KEY_EXTRAS + 0);
        if (progressMeterData != null) {
            // The jump has no animation. ViewPager clamps an index past the end to the last page.
            mViewPager.setCurrentItem(progressMeterData.getIndex(), false);
        }
    }

    @NonNull
    private Fragment createPage(int position) {
        BaseAsset asset = mAssets.get(position);
        // Example with 3 assets: position 0 gives hasPrevious false and hasNext true, position 1
        // gives both true, and position 2 gives true and false. A single asset gets neither.
        boolean hasPrevious = position > 0;
        boolean hasNext = position < mAssets.size() - 1;

        // The type checks run in this order. Strategy pages get no position, unlike mnemonic and
        // web page pages.
        if (asset instanceof MnemonicAsset) {
            return MnemonicsFragment.newInstance(mNavigationItemAsset, (MnemonicAsset) asset, position, hasPrevious, hasNext);
        } else if (asset instanceof WebPageAsset) {
            return WebPageFragment.newInstance(mNavigationItemAsset, (WebPageAsset) asset, position, hasPrevious, hasNext);
        } else if (asset instanceof ExamStrategyAsset) {
            return ExamStrategiesFragment.newInstance(mNavigationItemAsset, (ExamStrategyAsset) asset, hasPrevious, hasNext);
        } else if (asset instanceof StudyStrategyAsset) {
            return StudyStrategiesFragment.newInstance(mNavigationItemAsset, (StudyStrategyAsset) asset, hasPrevious, hasNext);
        } else if (asset instanceof TopicAsset) {
            // A topic page gets its own navigation item built from the asset (destination "topic",
            // the topic's id and title), not the pager's item.
            NavigationItemAsset topicItem = new NavigationItemAsset();
            topicItem.setNavigationDestination("topic");
            topicItem.setResourceId(asset.getId());
            topicItem.setExtraString(((TopicAsset) asset).getTitle());
            return TopicFragment.newInstance(topicItem);
        } else if (NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination())) {
            return TerminologyContainerFragment.newInstance(mNavigationItemAsset, (FlashcardAsset) asset, position);
        } else {
            // Every other destination shows the front of the flashcard at its position.
            return FlashcardFrontFragment.newInstance(mNavigationItemAsset, (FlashcardAsset) asset, position);
        }
    }

    @NonNull
    @Override
    public Loader<ArrayList<? extends BaseAsset>> onCreateLoader(int id, @Nullable Bundle args) {
        // The id and args are not used; the loader works from the navigation item alone.
        return new StrategyAssetsLoader(this, mNavigationItemAsset);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<? extends BaseAsset>> loader, ArrayList<? extends BaseAsset> data) {
        // Checking mAssets keeps the first list, so a later delivery leaves the pages unchanged. A
        // null result leaves the pager without an adapter.
        if (data != null && mAssets == null) {
            setAssets(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<? extends BaseAsset>> loader) {
    }
}
