/*
 * Shows a single asset in a ContentWebView. newInstance puts the asset into the fragment
 * arguments, onCreate reads it back, and onCreateView renders it. An ExhibitAsset supplies its raw
 * content and a TopicAsset its content; any other asset type is passed to the view with null
 * content.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.ContentWebView;

public class ExhibitFragment extends BaseFragment {

    /**
     * newInstance writes the asset under this key and onCreate reads it back.
     */
    private static final String KEY_ASSET = "key_asset";

    private BaseAsset mAsset;

    public static ExhibitFragment newInstance(
            @NonNull NavigationItemAsset navigationItemAsset,
            @NonNull BaseAsset asset) {
        Debug.v();
        ExhibitFragment fragment = new ExhibitFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putParcelable(KEY_ASSET, asset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle bundle = getArguments();
        // Without arguments mAsset stays null, and onCreateView depends on it, so the fragment
        // must be created through newInstance.
        if (bundle != null) {
            mAsset = bundle.getParcelable(KEY_ASSET);
        }
        Debug.v("asset: %s", mAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_exhibit, container, false);
        ContentWebView webView = mView.findViewById(R.id.content_web_view);

        // The content stays null when the asset is neither an ExhibitAsset nor a TopicAsset.
        String content = null;
        if (mAsset instanceof ExhibitAsset) {
            content = ((ExhibitAsset) mAsset).getRawContent();
        } else if (mAsset instanceof TopicAsset) {
            content = ((TopicAsset) mAsset).getContent();
        }

        webView.setContent(mAsset, content);
        // For an asset with id 7, the description becomes "exhibit_7".
        webView.setContentDescription("exhibit_" + mAsset.getId());

        return mView;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Left empty, because the content is rendered only once in onCreateView.
     */
    @Override
    public void updateView(int id) {
    }
}
