package com.qualadex.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.biodigital.humansdk.HKServices;
import com.biodigital.humansdk.HKServicesInterface;

/**
 * This is the wrapper class for the Human Kit SDK. It keeps track of whether the SDK keys are
 * present and whether the SDK has been validated for the current user.
 */
public class HKHelper {
    /**
     * Created on first getInstance and cleared by destroy, after which a fresh instance starts
     * undecided again.
     */
    private static HKHelper sInstance = null;

    /**
     * Three states: null until setup reaches an outcome, false when keys are missing, the user is
     * not a subscriber or the SDK reported invalid, true once the SDK reported valid. Both SDK
     * outcomes arrive later through the setup callbacks.
     */
    private Boolean bIsSDKSetup;

    /**
     * Private constructor.
     */
    private HKHelper() {
        Debug.v();
    }

    /**
     * Check if the SDK keys are present.
     *
     * @return true if the keys are present.
     */
    private static boolean isSDKSetup(@NonNull Context context) {
        Debug.v();

        // Check if we have the keys for Human Kit.
        boolean isSDKSetup = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                String apiKey = bundle.getString("com.biodigital.humansdk.API_KEY");
                // Reads from the same metaData bundle as the line above.
                String apiSecret = applicationInfo.metaData.getString("com.biodigital.humansdk.API_SECRET");
                Debug.v("apiKey set: %b, apiSecret set: %b", !TextUtils.isEmpty(apiKey), !TextUtils.isEmpty(apiSecret));

                // If either of the values are empty then it hasn't been setup.
                if (!TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(apiSecret)) {
                    isSDKSetup = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name is treated as keys not present.
            Debug.v(e);
        }

        Debug.v("isSDKSetup: %b", isSDKSetup);
        return isSDKSetup;
    }

    /**
     * Get the current instance for this class.
     *
     * @return the current instance.
     */
    public static synchronized HKHelper getInstance() {
        Debug.v();
        if (sInstance == null) {
            // Check if the looper is null, if so prepare one for this thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            // Create the instance.
            sInstance = new HKHelper();
        }

        return sInstance;
    }

    /**
     * Destroy this instance so the next time it is requested it will be recreated.
     */
    public void destroy() {
        Debug.v();
        sInstance = null;
    }

    /**
     * Check if Human Kit is available.
     *
     * @return true if Human Kit is available.
     */
    public boolean isHKAvailable() {
        // isHKInitialized is checked first so the null Boolean is never unboxed.
        return isHKInitialized() && bIsSDKSetup;
    }

    /**
     * Check if Human Kit has been initialized.
     *
     * @return true if Human Kit has been initialized.
     */
    public boolean isHKInitialized() {
        // True as soon as any outcome is recorded, including a negative one.
        return bIsSDKSetup != null;
    }

    /**
     * Check if the specified module is downloaded.
     *
     * @param title the title.
     * @return true if the specified module is downloaded.
     */
    public boolean isModuleDownloaded(@NonNull String title) {
        // HKServices is only asked when the SDK is available.
        return isHKAvailable() && HKServices.getInstance().modelDownloaded(title);
    }

    /**
     * Setup the SDK if conditions are met.
     *
     * @param context the context.
     */
    public void setup(@NonNull Context context) {
        Debug.v();

        // If the SDK has already been setup then return, we don't need to perform another validation.
        if (isHKAvailable()) {
            Debug.v("SKD already setup with validated sdk response");
            return;
        }

        // Check if the keys are present for this app.
        boolean isSDKSetup = isSDKSetup(context);
        Debug.v("isSDKSetup: %b", isSDKSetup);

        // If the SDK is setup for this app
        if (isSDKSetup) {
            boolean isSubscriptionUser = UserHelper.isSubscriptionUser(context);
            Debug.v("isSubscriptionUser: %b", isSubscriptionUser);

            // If this user is a subscription user, setup the SDK.
            if (isSubscriptionUser) {
                Debug.v("Setting up HK service");

                // Set up the SDK.
                HKServices.getInstance().setup(context.getApplicationContext(), new HKServicesInterface() {
                    @Override
                    public void onInvalidSDK() {
                        Debug.v("Invalid SDK");
                        // Until one of these two callbacks fires, bIsSDKSetup keeps its earlier
                        // value, null on the first setup, so isHKInitialized stays false
                        // meanwhile.
                        bIsSDKSetup = false;
                    }

                    @Override
                    public void onModelDownloaded(String title) {
                        Debug.v("Model Downloaded: %s", title);
                    }

                    @Override
                    public void onModelsLoaded() {
                        Debug.v("Modules Downloaded");
                    }

                    @Override
                    public void onValidSDK() {
                        Debug.v("Valid SDK");
                        bIsSDKSetup = true;
                    }
                });
            } else {
                Debug.v("User is not a subscription user");
                bIsSDKSetup = false;
            }
        } else {
            Debug.v("SDK keys are not setup for this app");
            bIsSDKSetup = false;
        }
    }
}
