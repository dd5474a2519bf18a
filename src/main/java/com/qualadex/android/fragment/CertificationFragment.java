/*
 * Shows the details of one certification in a web view. newInstance stores the navigation item
 * under the same argument key the other fragments here use. Once the activity is created, a
 * CertificationLoader is started with the item's resource ID. onLoadFinished keeps the loaded
 * CertificationAsset, hands it with its description HTML to the web view, and records an analytics
 * event. updateView uses the web view found in onCreateView, so the view has to exist before the
 * load result arrives.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CertificationLoader;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;

/**
 * CertificationFragment having a header image and description about the certification by using webview.
 */
public class CertificationFragment extends BaseFragment {
    /**
     * The id for the {@link androidx.loader.app.LoaderManager.LoaderCallbacks} that loads the certification details.
     */
    private static final int CERTIFICATION_LOADER = 300;

    /**
     * The certification model which contains the data about the certification.
     */
    private CertificationAsset mCertificationAsset;
    /**
     * The webview to display the header image and description.
     */
    private ContentWebView mContentWebView;

    /**
     * Creates and initializes the fragment.
     *
     * @param navigationItemAsset containing data about the action.
     */
    public static CertificationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        CertificationFragment fragment = new CertificationFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initLoader reuses an existing loader with the same ID instead of starting a new one, so
        // the data can be delivered again after the fragment is recreated.
        super.onActivityCreated(savedInstanceState);

        // Initialize certification details loader.
        mLoaderManager.initLoader(CERTIFICATION_LOADER, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v("Loader id: %d", id);

        switch (id) {
            case CERTIFICATION_LOADER:
                // Any other ID falls through to the base class loader.
                return new CertificationLoader(mContext, mNavigationItemAsset.getResourceId());
        }

        return super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_certification_details, container, false);

        // Find all views.
        mContentWebView = mView.findViewById(R.id.webview);

        return mView;
    }

    @Override
    public void onClick(View v) {
        // No-op.
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v("Loader id: %d", loader.getId());

        switch (loader.getId()) {
            case CERTIFICATION_LOADER:
                // The cast relies on this loader ID always producing a CertificationAsset.
                mCertificationAsset = (CertificationAsset) data;
                updateView(CERTIFICATION_LOADER);

                // The event is sent with the loaded asset each time this loader delivers a result.
                Analytics.getInstance().trackEvent(
                        R.string.event_selected_next_certification,
                        mCertificationAsset);
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar title comes from the navigation item on every resume.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int loaderId) {
        // loaderId is ignored, and mCertificationAsset must already be set; in this class
        // updateView is called only from onLoadFinished, after the asset is stored.
        mContentWebView.setContent(mCertificationAsset, mCertificationAsset.getDescriptionHtml());
    }
}
