package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.UserAsset;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * The active user (its id in the default preferences), its upgrade and trial status worked out
 * from the owned purchase orders, the trial dialogs and a few per-user preferences.
 */
public class UserHelper {

    static final String KEY_ACTIVE_USER = "prefs_active_user";
    static final String KEY_VIEWED_UPGRADE_SCREEN_POPUP = "prefs_viewed_upgrade_screen_popup";
    static final String KEY_RECENT_SEARCHES = "prefs_recent_searches_";
    static final String KEY_USER_QUIZ_ID = "prefs_user_quiz_id";
    static final String KEY_TRIAL_STARTED_DIALOG = "prefs_trial_started_dialog_";
    static final String KEY_TRIAL_EXPIRED_DIALOG = "prefs_trial_expired_dialog_";

    private static final int MAX_RECENT_SEARCHES = 10;

    /**
     * Where the user stands with the app's purchase orders (of the app's purchase order type).
     */
    public static class UpgradeStatus {
        public enum Status {
            /** A trial is running. */
            TRIAL_ACTIVE,
            /** A trial has ended and nothing paid is owned. */
            TRIAL_EXPIRED,
            /** A higher purchase order can be bought. */
            UPGRADE_AVAILABLE,
            /** The highest purchase order is owned, or none is for sale. */
            NO_UPGRADE_AVAILABLE
        }

        public Status status = Status.UPGRADE_AVAILABLE;
        /** The app's purchase order type name, e.g. "Subscription" or "Tiered Pricing". */
        public String type;
        public PurchaseOrderAsset highestTrialActivePurchaseOrder;
        public PurchaseOrderAsset latestTrialExpiredPurchaseOrder;
        public PurchaseOrderAsset highestNonTrialActivePurchaseOrder;
    }

    private static SharedPreferences getPreferences(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The id of the signed-in user, or 0 when nobody is signed in.
     */
    public static int getActiveUser(@NonNull Context context) {
        return getPreferences(context).getInt(KEY_ACTIVE_USER, 0);
    }

    /**
     * Signs the user in (id > 0) or out (0).
     */
    public static void setActiveUser(@NonNull Context context, int userId) {
        Debug.v("userId: %d", userId);
        if (userId > 0) {
            getPreferences(context).edit().putInt(KEY_ACTIVE_USER, userId).apply();
        } else {
            getPreferences(context).edit().remove(KEY_ACTIVE_USER).apply();
        }
    }

    /**
     * Works out the status from the owned purchase orders (with their receipts, expired ones
     * included): a receipt in trial mode makes its order a trial, and a receipt is active until
     * its expiry (0: no expiry). Orders come in sort order, so the last match is the highest.
     */
    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context) {
        UpgradeStatus upgradeStatus = new UpgradeStatus();
        upgradeStatus.type = App.getInstance(context).getPurchaseOrderTypeName();
        ContentResolver contentResolver = context.getContentResolver();
        long now = System.currentTimeMillis();

        for (PurchaseOrderAsset purchaseOrder : AssetHelper.loadPurchaseOrdersOwned(contentResolver,
                upgradeStatus.type, true, true, false, false, false)) {
            PurchaseReceiptAsset receipt = purchaseOrder.getPurchaseReceipt();
            boolean active = receipt == null || receipt.getExpiresAt() == 0 || receipt.getExpiresAt() > now;
            if (receipt != null && receipt.isTrialMode()) {
                if (active) {
                    upgradeStatus.highestTrialActivePurchaseOrder = purchaseOrder;
                } else if (upgradeStatus.latestTrialExpiredPurchaseOrder == null ||
                        upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt().getExpiresAt() < receipt.getExpiresAt()) {
                    upgradeStatus.latestTrialExpiredPurchaseOrder = purchaseOrder;
                }
            } else if (active) {
                upgradeStatus.highestNonTrialActivePurchaseOrder = purchaseOrder;
            }
        }

        PurchaseOrderAsset highestOwned = upgradeStatus.highestNonTrialActivePurchaseOrder;
        boolean ownsPaidOrder = highestOwned != null && !highestOwned.isFree();
        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
            upgradeStatus.status = UpgradeStatus.Status.TRIAL_ACTIVE;
        } else if (!isUpgradeAvailable(contentResolver, upgradeStatus.type, ownsPaidOrder ? highestOwned : null)) {
            upgradeStatus.status = UpgradeStatus.Status.NO_UPGRADE_AVAILABLE;
        } else if (upgradeStatus.latestTrialExpiredPurchaseOrder != null && !ownsPaidOrder) {
            upgradeStatus.status = UpgradeStatus.Status.TRIAL_EXPIRED;
        }
        Debug.v("status: %s, type: %s", upgradeStatus.status, upgradeStatus.type);
        return upgradeStatus;
    }

    /**
     * With a paid order owned: whether a higher one of the type follows it; otherwise whether any
     * paid order of the type is for sale.
     */
    private static boolean isUpgradeAvailable(@NonNull ContentResolver contentResolver, @Nullable String type,
                                              @Nullable PurchaseOrderAsset ownedPaidOrder) {
        if (ownedPaidOrder != null) {
            return type != null && !AssetHelper.loadPurchaseOrdersAvailable(contentResolver, type, ownedPaidOrder, false, false).isEmpty();
        }
        for (PurchaseOrderAsset purchaseOrder : AssetHelper.loadAllPurchaseOrders(contentResolver, type)) {
            if (!purchaseOrder.isFree()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the user owns an active paid order of the "Subscription" type (a trial counts).
     */
    public static boolean isSubscriptionUser(@NonNull Context context) {
        for (PurchaseOrderAsset purchaseOrder : AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(),
                "Subscription", false, false, false, false, false)) {
            if (!purchaseOrder.isFree()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The names of the user's owned purchase orders, e.g. "Free, Premium".
     */
    @NonNull
    public static String getOwnedPackagesString(@NonNull Context context, @NonNull UserAsset userAsset) {
        ArrayList<String> names = new ArrayList<>();
        for (PurchaseOrderAsset purchaseOrder : AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(),
                userAsset, null, false, false, false, false, false)) {
            names.add(purchaseOrder.getName());
        }
        return TextUtils.join(", ", names);
    }

    public static boolean hasViewedUpgradeScreenPopup(@NonNull Context context) {
        return getPreferences(context).getBoolean(KEY_VIEWED_UPGRADE_SCREEN_POPUP, false);
    }

    public static void setViewedUpgradeScreenPopup(@NonNull Context context) {
        getPreferences(context).edit().putBoolean(KEY_VIEWED_UPGRADE_SCREEN_POPUP, true).apply();
    }

    /**
     * A new local id for a user quiz row (user_quizzes._id).
     */
    @SuppressLint("ApplySharedPref")
    public static synchronized int createUserQuizId(@NonNull Context context) {
        int id = getPreferences(context).getInt(KEY_USER_QUIZ_ID, 0) + 1;
        getPreferences(context).edit().putInt(KEY_USER_QUIZ_ID, id).commit();
        return id;
    }

    /**
     * The active user's recent searches, the newest first.
     */
    @NonNull
    public static ArrayList<SavedSearch> getRecentSearches(@NonNull Context context) {
        String json = getPreferences(context).getString(KEY_RECENT_SEARCHES + getActiveUser(context), null);
        ArrayList<SavedSearch> searches = null;
        if (json != null) {
            try {
                searches = new Gson().fromJson(json, new TypeToken<ArrayList<SavedSearch>>() {}.getType());
            } catch (Exception e) {
                Debug.w("Invalid recent searches: %s", e);
            }
        }
        return searches != null ? searches : new ArrayList<>();
    }

    /**
     * Puts the search first in the active user's recent searches, replacing an earlier one for the
     * same asset and keeping the newest {@value #MAX_RECENT_SEARCHES}.
     */
    public static void addRecentSearch(@NonNull Context context, @NonNull SavedSearch search) {
        ArrayList<SavedSearch> searches = getRecentSearches(context);
        for (Iterator<SavedSearch> iterator = searches.iterator(); iterator.hasNext(); ) {
            SavedSearch saved = iterator.next();
            if (saved.id == search.id && TextUtils.equals(saved.assetDestination, search.assetDestination)) {
                iterator.remove();
            }
        }
        searches.add(0, search);
        while (searches.size() > MAX_RECENT_SEARCHES) {
            searches.remove(searches.size() - 1);
        }
        getPreferences(context).edit().putString(KEY_RECENT_SEARCHES + getActiveUser(context), new Gson().toJson(searches)).apply();
    }

    /**
     * Tells the user, once per trial receipt, that the trial has started and when it ends.
     */
    public static void checkForTrialStartedDialog(@NonNull Context context, @Nullable NavigationItemAsset navigationItemAsset,
                                                  @NonNull UpgradeStatus upgradeStatus) {
        PurchaseOrderAsset trialPurchaseOrder = upgradeStatus.highestTrialActivePurchaseOrder;
        if (upgradeStatus.status != UpgradeStatus.Status.TRIAL_ACTIVE || trialPurchaseOrder == null
                || trialPurchaseOrder.getPurchaseReceipt() == null) {
            return;
        }
        String prefKey = KEY_TRIAL_STARTED_DIALOG + trialPurchaseOrder.getPurchaseReceipt().getPlatformReceipt();
        if (getPreferences(context).getBoolean(prefKey, false)) {
            return;
        }
        Debug.v("navigationItem: %s", navigationItemAsset);
        getPreferences(context).edit().putBoolean(prefKey, true).apply();

        String endsAt = new SimpleDateFormat("EEEE, MMM dd 'at' hh:mm aa", Locale.getDefault())
                .format(new Date(trialPurchaseOrder.getPurchaseReceipt().getExpiresAt()));
        new CustomDialogFragment.Builder(context)
                .setTitle(context.getString(R.string.welcome_xx, ""))
                .setSubTitle("Tiered Pricing".equals(upgradeStatus.type)
                        ? context.getString(R.string.free_trial_of_x_ends_at, trialPurchaseOrder.getName(), endsAt)
                        : context.getString(R.string.free_trial_ends_at, endsAt))
                .setPositiveButton(R.string.got_it, null)
                .create()
                .show();
    }

    /**
     * Tells the user, once per trial receipt, that the trial has ended, with the way to upgrade.
     */
    public static void showTrialExpired(@NonNull Context context, @NonNull ViewGroup container,
                                        @Nullable PurchaseOrderAsset expiredPurchaseOrder) {
        if (expiredPurchaseOrder == null || expiredPurchaseOrder.getPurchaseReceipt() == null) {
            return;
        }
        String prefKey = KEY_TRIAL_EXPIRED_DIALOG + expiredPurchaseOrder.getPurchaseReceipt().getPlatformReceipt();
        if (getPreferences(context).getBoolean(prefKey, false)) {
            return;
        }
        Debug.v("container: %s", container);
        getPreferences(context).edit().putBoolean(prefKey, true).apply();

        new CustomDialogFragment.Builder(context)
                .setTitle(context.getString(R.string.your_free_trial_has_ended, ""))
                .setSubTitle(AssetHelper.loadProductVar(context, context.getString(R.string.trial_expired_offer_text),
                        context.getString(R.string.unlock_access)))
                .setPositiveButton(R.string.unlock_now, (dialog, which) -> FragmentFactory.showUpgradeScreen(context,
                        expiredPurchaseOrder, context.getString(R.string.property_upgrade_screen_source_home_screen_trial_expired_view), null))
                .setNeutralButton(R.string.maybe_later, null)
                .create()
                .show();
    }
}
