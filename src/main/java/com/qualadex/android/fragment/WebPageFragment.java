/*
 * Shows one web page asset in a ContentWebView, either from content held in the asset or by
 * loading its URL, and adds previous/next buttons when the host is a ViewPagerActivity. The
 * factories put the navigation item, the page asset and the pager flags into the arguments.
 * onActivityCreated starts WebPageAssetLoader with the asset's id. When a WebPageAsset comes back,
 * it replaces mAsset, its id, title and category id become analytics properties, the view is
 * filled and a view event is tried. The event is tried from both onLoadFinished and onResume, and
 * only goes out once the page id property exists and the fragment is resumed, so load and resume
 * can finish in either order.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.WebPageAssetLoader;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.ui.ContentWebView;

public class WebPageFragment extends BasePagerLoaderFragment {

    /**
     * Loader id for the page; onCreateLoader and onLoadFinished match on it and hand any other id
     * to the base class.
     */
    private final static int LOADER_WEB_PAGE = 100;

    // Data
    private ContentWebView mWebView;

    /**
     * Used when only a navigation item is known: a fresh WebPageAsset carries just the item's
     * resource id, at index 0 with neither previous nor next navigation.
     */
    public static WebPageFragment newInstance(NavigationItemAsset navigationItemAsset) {
        WebPageAsset asset = new WebPageAsset();
        asset.setId(navigationItemAsset.getResourceId());
        return newInstance(navigationItemAsset, asset, 0, false, false);
    }

    /**
     * The values go in the arguments Bundle so the system can recreate the fragment with them;
     * note that the page asset is stored under the key "key_id".
     */
    public static WebPageFragment newInstance(NavigationItemAsset navigationItemAsset, WebPageAsset webPageAsset, int index, boolean hasNavPrevious, boolean hasNavNext) {
        WebPageFragment fragment = new WebPageFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("key_id", webPageAsset);
        args.putInt("key_index", index);
        args.putBoolean("key_nav_previous", hasNavPrevious);
        args.putBoolean("key_nav_next", hasNavNext);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();
        // Started after the activity exists, since the loader is built with mContext and the id of
        // mAsset.
        mLoaderManager.initLoader(LOADER_WEB_PAGE, null, this);
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch(id) {
            case LOADER_WEB_PAGE:
                // The loader receives the id as text, e.g. id 42 is passed as "42".
                return new WebPageAssetLoader(mContext, String.valueOf(mAsset.getId()));
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_web, container, false);
        mWebView = (ContentWebView)mView.findViewById(R.id.webview);

        // setupNavigation looks its buttons up in mView, so it must run after the inflate above.
        setupNavigation();

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        final int loaderId = loader.getId();
        switch(loaderId) {
            case LOADER_WEB_PAGE:
                // A result of any other type, null included, is ignored, leaving the view and the
                // analytics properties as they were.
                if (data instanceof WebPageAsset) {
                    // The loaded asset replaces the one from the arguments, and the casts below
                    // depend on it being a WebPageAsset.
                    mAsset = (WebPageAsset) data;

                    addAnalyticsProperty(R.string.property_web_page_id, String.valueOf(mAsset.getId()));
                    addAnalyticsProperty(R.string.property_web_page_title, ((WebPageAsset)mAsset).getTitle());
                    addAnalyticsProperty(R.string.property_web_page_category_id, String.valueOf(((WebPageAsset)mAsset).getCategoryId()));

                    updateView(loaderId);
                    // Tracks only if the fragment is already resumed; otherwise the next onResume
                    // sends it.
                    sendAnalytics();
                }
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        // mWebView is null until onCreateView runs, so the WebView's own pause and resume are
        // skipped before then.
        if(mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        if (mWebView != null) {
            mWebView.onResume();
        }

        // Update toolbar title
        setToolbarTitle(mNavigationItemAsset.getExtraString());

        sendAnalytics();
    }

    private void sendAnalytics() {
        // Needs a context, a resumed fragment and the page id property, which only onLoadFinished
        // adds. For example, a load that ends while the fragment is paused is tracked on the
        // following onResume.
        if (mContext != null && isResumed() && mAnalyticsProperties.containsKey(mContext.getString(R.string.property_web_page_id))) {
            // Write analytics
            Analytics.getInstance().trackEvent(R.string.event_viewed_web_page, mAnalyticsProperties);
        }
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v(mAsset);

        if (mWebView != null && mAsset != null) {
            WebPageAsset asset = (WebPageAsset)mAsset;

            // A positive id means the page body is in the asset and is rendered from its content;
            // an id of 0 or less loads the asset's URL instead.
            if (asset.getId() > 0) {
                mWebView.setContent(asset, asset.getContent());
            } else {
                // Show external webpage
                mWebView.loadUrl(asset.getUrl());
            }
        }
    }

    private void setupNavigation() {
        Debug.v();

        View navigationView = mView.findViewById(R.id.navigation_buttons);
        if (navigationView != null) {
            // Buttons are shown only inside a ViewPagerActivity; anywhere else the bar is set to
            // GONE so it takes no space.
            if (mContext instanceof ViewPagerActivity) {
                // Supports navigation view
                Debug.v("Setting up navigation");

                navigationView.setVisibility(View.VISIBLE);
                ImageButton previousButton = (ImageButton)mView.findViewById(R.id.btn_previous);
                previousButton.setOnClickListener(this);
                Button flipButton = (Button)mView.findViewById(R.id.lbl_flip);
                flipButton.setOnClickListener(this);
                flipButton.setText(getString(R.string.next));
                ImageButton nextButton = (ImageButton)mView.findViewById(R.id.btn_next);
                // The next arrow is always hidden and disabled here, so moving forward goes
                // through the flip button, labelled next, or done on the last page.
                nextButton.setVisibility(View.INVISIBLE);
                nextButton.setEnabled(false);

                // INVISIBLE keeps the button's space in the layout, so the other buttons stay
                // where they are on the first page.
                if (!bHasPrevious) {
                    previousButton.setVisibility(View.INVISIBLE);
                    previousButton.setEnabled(false);
                }

                if (!bHasNext) {
                    flipButton.setText(getString(R.string.done));
                }
            } else {
                // Navigation not supported
                Debug.v("Navigation not supported");
                navigationView.setVisibility(View.GONE);
            }
        }
    }
}
