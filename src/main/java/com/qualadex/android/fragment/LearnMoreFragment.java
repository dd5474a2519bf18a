/*
 * Inflates a text layout once and fills it with HTML from a product variable, with a string
 * resource as the default; the toolbar takes the item's name on each resume. Clicks and updateView
 * do nothing, because the text is set only in onCreateView.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * How a certification is maintained, opened from the learn more card of a user certification. The
 * text is the product's HTML, or a default one.
 */
public class LearnMoreFragment extends BaseFragment {

    public static LearnMoreFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        LearnMoreFragment fragment = new LearnMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_text, container, false);
        String html = AssetHelper.loadProductVar(mContext, getString(R.string.certification_learn_more_html), getString(R.string.certification_learn_more_default));
        ((TextView) mView.findViewById(R.id.content)).setText(Html.fromHtml(html));
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title is restored when the user comes back to this screen.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int viewId) {
    }
}
