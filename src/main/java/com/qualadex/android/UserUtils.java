package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.model.UserAsset;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * User-level actions: restarting the app for the current user, keeping the signed-in user across a
 * forced content reset, and downloading images ahead of use.
 */
public class UserUtils {

    static final String KEY_APP_RESET_USER = "prefs_app_reset_user";

    /**
     * Restarts the app from the splash screen in a new task, so every screen reloads the user's
     * data.
     *
     * @param forceSync Makes the splash screen sync even when started from a notification.
     */
    public static void resetActivity(@NonNull Context context, boolean forceSync) {
        Debug.v("forceSync: %b", forceSync);
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("args_force_sync", forceSync);
        context.startActivity(intent);
    }

    /**
     * Keeps a copy of the user (with its token) in the preferences before the content is wiped.
     */
    @SuppressLint("ApplySharedPref")
    public static void saveUserDataForAppReset(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v(userAsset);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(userAsset, 0);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(KEY_APP_RESET_USER, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP))
                    .commit();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Saves back the user kept by {@link #saveUserDataForAppReset}, if any, and forgets the copy.
     */
    @SuppressLint("ApplySharedPref")
    public static void restoreUserForAppReset(@NonNull Context context) {
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_APP_RESET_USER, null);
        if (saved == null) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(saved, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            UserAsset userAsset = parcel.readParcelable(UserAsset.class.getClassLoader());
            Debug.v("Restoring user: %s", userAsset);
            if (userAsset != null) {
                AssetHelper.saveUser(context, userAsset);
            }
        } catch (Exception e) {
            Debug.e(e);
        } finally {
            parcel.recycle();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_APP_RESET_USER).commit();
    }

    /**
     * Downloads the images not yet stored, in the background; the callback (main thread) is told
     * whether all of them are now stored.
     */
    public static void downloadImageUrls(@NonNull Context context, @NonNull Collection<String> imageUrls,
                                         @Nullable Callback callback) {
        Debug.v("imageUrls: %d", imageUrls.size());
        Context appContext = context.getApplicationContext();
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            boolean successful = true;
            for (String imageUrl : imageUrls) {
                successful &= Utils.verifyImageDownloaded(appContext, imageUrl, true);
            }
            final boolean result = successful;
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(result));
            }
            service.shutdown();
        });
    }
}
