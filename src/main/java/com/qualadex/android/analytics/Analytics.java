package com.qualadex.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.localytics.android.Localytics;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CertificationAsset;
import com.sailthru.mobile.sdk.SailthruMobile;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics: events (named by string resources), purchases and the user's identity go
 * to Localytics and to the Sailthru message SDK once {@link #initialize(Context)} has set them up;
 * before that they are only logged.
 */
public class Analytics {

    static final String EVENT_PURCHASE_COMPLETED = "Purchase Completed";
    static final String KEY_CERTIFICATION_ID = "certification_id";
    static final String KEY_CERTIFICATION_NAME = "certification_name";

    /**
     * The device's advertising id, sent with API requests when known.
     */
    public static class AdInfo {
        public String id;
    }

    private static Analytics sInstance;

    /** Null: no advertising id is available. */
    public AdInfo mAdInfo;

    private Context mContext;
    private SailthruMobile mSailthruMobile;
    private boolean bLocalyticsInitialized;

    private Analytics() {
    }

    @NonNull
    public static synchronized Analytics getInstance() {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    /**
     * Sets up Localytics and the Sailthru message SDK (once, at app start).
     */
    public synchronized void initialize(@NonNull Context context) {
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        Localytics.integrate(mContext);
        bLocalyticsInitialized = true;
        mSailthruMobile = new SailthruMobile();
        mSailthruMobile.startEngine(mContext);
        Debug.v("Analytics initialized");
    }

    public boolean isLocalyticsInitialized() {
        return bLocalyticsInitialized;
    }

    /**
     * Whether the message SDK (Sailthru, formerly Carnival) is set up.
     */
    public boolean isCarnivalInitialized() {
        return mSailthruMobile != null;
    }

    /**
     * The Localytics custom dimension as a number, 0 when unset or not a number.
     */
    public int getLocalyticsDimensionAsInt(int dimension) {
        String value = isLocalyticsInitialized() ? Localytics.getCustomDimension(dimension) : null;
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Identifies the user with the given values (e.g. first name) to both services.
     */
    public void identify(@NonNull Map<String, String> userInfo) {
        Debug.v(userInfo);
        for (Map.Entry<String, String> entry : userInfo.entrySet()) {
            if (isLocalyticsInitialized()) {
                Localytics.setIdentifier(entry.getKey(), entry.getValue());
            }
            if (isCarnivalInitialized()) {
                mSailthruMobile.setAttribute(entry.getKey(), entry.getValue());
            }
        }
    }

    public void trackEvent(@StringRes int eventId) {
        trackEvent(eventId, (Map<String, String>) null);
    }

    /**
     * Tracks the event with the certification's id and name.
     */
    public void trackEvent(@StringRes int eventId, @Nullable CertificationAsset certificationAsset) {
        Map<String, String> properties = new HashMap<>();
        if (certificationAsset != null) {
            properties.put(KEY_CERTIFICATION_ID, String.valueOf(certificationAsset.getId()));
            properties.put(KEY_CERTIFICATION_NAME, certificationAsset.getName());
        }
        trackEvent(eventId, properties);
    }

    public void trackEvent(@StringRes int eventId, @Nullable Map<String, String> properties) {
        if (mContext == null) {
            Debug.v("Not initialized, event %d: %s", eventId, properties);
            return;
        }
        tagEvent(mContext.getString(eventId), properties, 0L);
    }

    /**
     * Tracks a completed purchase, its price (in cents) added to the customer's value.
     */
    public void trackPurchase(long priceInCents, @NonNull Map<String, String> properties) {
        tagEvent(EVENT_PURCHASE_COMPLETED, properties, priceInCents);
    }

    private void tagEvent(@NonNull String eventName, @Nullable Map<String, String> properties, long customerValueIncrease) {
        Debug.v("event: %s, properties: %s", eventName, properties);
        Map<String, String> attributes = properties != null ? properties : new HashMap<>();
        if (isLocalyticsInitialized()) {
            Localytics.tagEvent(eventName, attributes, customerValueIncrease);
        }
        if (isCarnivalInitialized()) {
            mSailthruMobile.logEvent(eventName);
        }
    }
}
