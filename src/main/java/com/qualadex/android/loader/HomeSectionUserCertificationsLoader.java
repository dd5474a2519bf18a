package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Lists the user's certifications with their delivered questions and state. No blurb is built,
 * so subtext stays null.
 */
public class HomeSectionUserCertificationsLoader extends HomeSectionBaseLoader {

    public HomeSectionUserCertificationsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    @Override
    HomeSectionBaseLoader.SectionLoaderData loadSectionData(HomeSectionBaseLoader.SectionLoaderData loaderData) {
        loaderData.items.addAll(AssetHelper.loadUserCertifications(getContext(), true, true));
        return loaderData;
    }
}
