/*
 * Shows one web page read through the content resolver. newInstance puts the navigation item into
 * the arguments, and onCreate reads it into the inherited field. onCreateView then looks up the
 * page by the item's resource id and fills in the title and the web view.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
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
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.ui.ContentWebView;

/**
 * Full-screen overlay with the title and content of the web page whose id is the navigation
 * item's resource id.
 */
public class WebPageDialogFragment extends SuperDialogFragment {

    public static WebPageDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        WebPageDialogFragment fragment = new WebPageDialogFragment();
        Bundle arguments = new Bundle();
        // The key is a literal that onCreate repeats, so the two strings must match.
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate, so this style replaces the untitled style set there.
        setStyle(STYLE_NORMAL, R.style.AppTheme);
        mNavigationItemAsset = requireArguments().getParcelable("key_navigation_item_asset");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDialogLayout = inflater.inflate(R.layout.dialog_web_page, container, false);
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(view -> dismiss());
        // mContext is set in onAttach, which runs before onCreateView. The numeric resource id is
        // passed as its decimal string.
        WebPageAsset webPage = AssetHelper.loadWebPage(mContext.getContentResolver(), String.valueOf(mNavigationItemAsset.getResourceId()));
        Debug.v("webPage: %s", webPage);
        // When no page is found, the title and web view keep what the layout gives them, and the
        // dialog still opens.
        if (webPage != null) {
            ((TextView) mDialogLayout.findViewById(R.id.title)).setText(webPage.getTitle());
            ((ContentWebView) mDialogLayout.findViewById(R.id.webview)).setContent(webPage, webPage.getContent());
        }
        return mDialogLayout;
    }
}
