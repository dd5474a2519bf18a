package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import androidx.annotation.NonNull;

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
     * The app; while its row is not in the database (a first start offline), an app with no
     * details, which is not kept.
     */
    @NonNull
    public static synchronized App getInstance(@NonNull Context context) {
        if (sInstance == null) {
            AppAsset appAsset = AssetHelper.loadAppAsset(context.getContentResolver(), 965029902);
            // Copied through a parcel, which carries every field of the asset (an empty one: none).
            Parcel parcel = Parcel.obtain();
            if (appAsset != null) {
                appAsset.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
            }
            App app = new App(parcel);
            parcel.recycle();
            if (appAsset != null) {
                sInstance = app;

                Cursor cursor = context.getContentResolver().query(
                        DatabaseContract.AppDashboards.CONTENT_URI_ALL_DASHBOARD_WIDGETS, null, null, null, null);
                if (cursor != null) {
                    sInstance.masteryApp = cursor.getCount() > 0;
                    cursor.close();
                }
            } else {
                return app;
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
