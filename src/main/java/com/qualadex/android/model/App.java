package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The app's own {@link AppAsset} (app id 965029902), loaded once. A mastery app is one with a
 * widget dashboard: it opens the widget home, its own subscription screen and the onboarding
 * questionnaire.
 */
public class App extends AppAsset {
    private static App sInstance;

    private boolean masteryApp;

    private App(Parcel in) {
        super(in);
    }

    /**
     * The app, or null while its row is not in the database.
     */
    @Nullable
    public static synchronized App getInstance(@NonNull Context context) {
        if (sInstance == null) {
            AppAsset appAsset = AssetHelper.loadAppAsset(context.getContentResolver(), 965029902);
            if (appAsset != null) {
                // Copied through a parcel, which carries every field of the asset.
                Parcel parcel = Parcel.obtain();
                appAsset.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                sInstance = new App(parcel);
                parcel.recycle();

                Cursor cursor = context.getContentResolver().query(
                        DatabaseContract.AppDashboards.CONTENT_URI_ALL_DASHBOARD_WIDGETS, null, null, null, null);
                if (cursor != null) {
                    sInstance.masteryApp = cursor.getCount() > 0;
                    cursor.close();
                }
            }
        }
        return sInstance;
    }

    /**
     * Drops the app, so the next getInstance loads it again.
     */
    public static synchronized void destroy() {
        sInstance = null;
    }

    public boolean isMasteryApp() {
        return masteryApp;
    }
}
