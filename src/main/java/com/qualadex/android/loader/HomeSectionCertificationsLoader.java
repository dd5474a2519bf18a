/*
 * Loads the home section that lists certifications. The background load adds every certification
 * that AssetHelper returns, read through the context's content resolver, to a fresh result's
 * items, and it sets no subtext.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.NavigationItemAsset;

public class HomeSectionCertificationsLoader extends HomeSectionBaseLoader {

    public HomeSectionCertificationsLoader(@NonNull Context context, @NonNull NavigationItemAsset nia) {
        super(context, nia);

        Debug.v();
    }

    @Override
    HomeSectionBaseLoader.SectionLoaderData loadSectionData(HomeSectionBaseLoader.SectionLoaderData sectionLoaderData) {

        // Load the available certifications and add them to the result.
        sectionLoaderData.items.addAll(AssetHelper.loadAvailableCertifications(getContext().getContentResolver()));

        return sectionLoaderData;
    }
}
