/*
 * Lists the user's certifications vertically and shows the number of available questions, taken
 * from the adapter, on the header button. The loader's items go to the adapter first, and only
 * then is the button text rebuilt, so the count matches the new data. A view event is logged in
 * each onCreate.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.HomeSectionUserCertificationsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.NavigationItemAsset;

public class HomeSectionUserCertificationsFragment extends HomeSectionBaseCertificationFragment {

    private HomeSectionUserCertificationsAdapter mAdapter;

    public static HomeSectionUserCertificationsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        HomeSectionUserCertificationsFragment fragment = new HomeSectionUserCertificationsFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        mAdapter = new HomeSectionUserCertificationsAdapter(mContext);
        // Relies on mRecyclerView being non-null once super.onCreate has returned.
        mRecyclerView.setAdapter(mAdapter);

        // Runs once for each onCreate, so recreating the fragment logs the event again.
        Analytics.getInstance().trackEvent(R.string.event_viewed_certification_home_screen);
    }

    @Override
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData data) {
        super.onDataLoaded(data);

        // The adapter must hold the new items before the header button reads the question count
        // from it.
        mAdapter.setData(data.items);

        // Needs to be here because we get the number of available questions through the adapter
        setupHeaderButton();
    }

    @Override
    protected void setLayoutManager() {
        Debug.v();

        // One vertical column, in any orientation.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void setupHeaderButton() {
        Debug.v();

        mViewAllButton.setVisibility(View.VISIBLE);
        // Turning off all caps keeps the question-count text as the string resource writes it.
        mViewAllButton.setAllCaps(false);
        // A count of 1 picks the singular string. Counts such as 0 or 3 pick the plural, and the
        // count is formatted into the text.
        mViewAllButton.setText(getString(mAdapter.getNumberOfAvailableQuestions() == 1 ? R.string.x_question : R.string.x_questions, mAdapter.getNumberOfAvailableQuestions()));
    }

}
