/*
 * Shows the product name and app version as soon as the view is built, then, when a web page id
 * was given, loads that page off the main thread and renders its HTML below them. The id travels
 * in the fragment arguments: newInstance stores it, onActivityCreated starts the loader only for a
 * nonzero id, onCreateLoader turns it into a WebPageAssetLoader, and onLoadFinished fills the
 * content view.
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
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.loader.WebPageAssetLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;

/**
 * The about page: product name and app version over the web page the navigation item names.
 */
public class AboutFragment extends BaseFragment {

    private static final int LOADER_WEB_PAGE = 0;
    private static final String ARGS_WEB_PAGE_ID = "args_web_page_id";

    /**
     * @param webPageId the web page of the about text; 0 for none.
     */
    public static AboutFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int webPageId) {
        Debug.v("webPageId: %d", webPageId);

        AboutFragment fragment = new AboutFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putInt(ARGS_WEB_PAGE_ID, webPageId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With id 0 no loader runs and the content view keeps its layout text; initLoader reuses
        // an existing loader after a configuration change instead of reloading.
        if (requireArguments().getInt(ARGS_WEB_PAGE_ID) != 0) {
            mLoaderManager.initLoader(LOADER_WEB_PAGE, null, this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in mView so onLoadFinished, which may run later, can find the content view.
        mView = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) mView.findViewById(R.id.title)).setText(App.getInstance(mContext).getProductName());
        ((TextView) mView.findViewById(R.id.version)).setText(getString(R.string.about_version_x, Utils.getAppVersionString()));
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_WEB_PAGE) {
            // The loader takes the id as a string, so an argument of 42 is passed as "42".
            return new WebPageAssetLoader(mContext, String.valueOf(requireArguments().getInt(ARGS_WEB_PAGE_ID)));
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Other ids go to the base class, which only logs them; a null result or null content
        // leaves the content view as it was.
        if (loader.getId() != LOADER_WEB_PAGE) {
            super.onLoadFinished(loader, data);
        } else if (data != null && ((WebPageAsset) data).getContent() != null) {
            ((TextView) mView.findViewById(R.id.content)).setText(Html.fromHtml(((WebPageAsset) data).getContent()));
        }
    }

    /**
     * Nothing here is clickable, and the page refresh happens in onLoadFinished, so this listener
     * and updateView stay empty.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int viewId) {
    }
}
