/*
 * Runs the app's startup work on a background loader thread and packs the outcome into a
 * SplashLoaderResults. It rebuilds the app singletons and sets up sync. When there is an active
 * user, it may download states, identifies the user for analytics, and connects a billing client
 * on the main thread, then blocks on a latch for up to 20 seconds while purchases and the
 * subscription trial period are processed. After that it checks the online-connection rule, pads
 * the run to a minimum of two seconds, and honors cancellation. The finished results are cached,
 * so the loader computes them only once per instance.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.apptimize.Apptimize;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.TimePeriod;
import com.qualadex.android.TopicsMigrationHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SplashActivityLoader extends AsyncTaskLoader<SplashLoaderResults> {

    /**
     * Minimum total duration of loadInBackground, in milliseconds.
     */
    private static final long START_DELAY = 2000;

    /**
     * Optional launch arguments; every read of them first checks for null.
     */
    private Bundle mArgs;

    /**
     * Set only when a load finishes without being canceled, so a canceled run leaves it null and
     * the next start loads again.
     */
    private SplashLoaderResults mSplashLoaderResults;

    public SplashActivityLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        mArgs = args;
    }

    @Override
    protected void onStartLoading() {
        // Later starts skip forceLoad once results are cached; the cached object is kept here but
        // is not redelivered by this method.
        if (mSplashLoaderResults == null) {
            forceLoad();
        }
    }

    @Override
    public SplashLoaderResults loadInBackground() {
        Debug.v();

        long startTime = System.currentTimeMillis();
        SplashLoaderResults results = new SplashLoaderResults();
        final Context context = getContext();

        // Initialize App and FlashcardStatus singletons in order to load all data they will need before it is needed.
        App.destroy();
        App.getInstance(context);
        FlashcardStatus.destroy();
        FlashcardStatus.getInstance(context);

        // Initialize topics migration
        TopicsMigrationHelper.destroy();
        TopicsMigrationHelper.getInstance().init(context);

        // Initialize sync adapter
        SyncUtils.setupSyncAccount(context);

        // Restore user data in case of an app reset
        UserUtils.restoreUserForAppReset(context);

        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        // With no active user, the whole user block is skipped, but FdbData, HKHelper, the
        // online-connection check and the timing steps still run.
        if (user != null) {
            user.getLastForcedMobileDataResetAt();

            boolean pushNotificationTrigger = false;
            boolean forceSync = false;
            // There is a situation where we can perform a sync on the splash screen
            if (mArgs != null) {
                // Both flags default to false, so a launch with no arguments counts as neither a
                // push tap nor a forced sync, and the sync steps run.
                pushNotificationTrigger = mArgs.getBoolean("args_carnival_notification", false);
                forceSync = mArgs.getBoolean("args_force_sync", false);
            }
            Debug.v("pushNotificationTrigger: %b; forceSync: %b", pushNotificationTrigger, forceSync);

            // If this was a push notification click and not a forced sync call, then don't sync
            if (!pushNotificationTrigger
                    || forceSync) {
                // A full content sync runs only for testers and previewers; the state download
                // below runs for every user who reaches this branch.
                boolean shouldSyncOnStartup = user.isTester() || user.isPreviewer();
                Debug.v("shouldSyncOnStartup: %b", shouldSyncOnStartup);
                if (shouldSyncOnStartup) {
                    Debug.v("Starting sync");
                    SyncUtils.syncContent();
                }

                // Sync the user state
                Debug.v("Starting state download");
                SyncUtils.downloadStates(context, user);
                Debug.v("Cleaning up states");

                // Delete the old local image of each state whose current image is present on the device.
                for (FlashcardState state : AssetHelper.loadFlashcardStates(context.getContentResolver(), user, false, true)) {
                    // The local image is deleted only when the current image already exists on
                    // disk, so a state keeps at least one image file.
                    if (Utils.getImagePathIfExists(context, state.getImageUrl(), false) != null) {
                        Utils.deleteFile(Utils.getImagePathIfExists(context, state.getLocalImageUrl(), false));
                    }
                }

                // Update the sync logic for this user
                SyncUtils.updateSyncLogic(context, user);
            }

            // grab the user one more time, in case it changed via the update call above
            final UserAsset userNew = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (userNew != null) {
                // Set up analytics
                HashMap<String, String> authInfo = new HashMap<String, String>();
                // The key is a string resource, and Bundle.getInt yields 0 when that key is
                // absent.
                if (mArgs != null) {
                    String propertyResultCode = context.getString(R.string.property_result_code);
                    authInfo.put(propertyResultCode, String.valueOf(mArgs.getInt(propertyResultCode)));
                }
                authInfo.put(context.getString(R.string.first_name), userNew.getFirstName());
                Analytics.getInstance().identify(authInfo);

                // Handle A/B test opt out
                if (userNew.isABTestOptOut()) {
                    Apptimize.disable();
                }
            }

            // Captured by the billing callbacks, which may store a new subscription trial period
            // on it.
            AppAsset appAsset = App.getInstance(context);

            // Get Subscription product Ids.
            List<String> productSubscriptionIds = null;
            // The id list stays null unless the app's purchase order type is "Subscription" and at
            // least one subscription purchase order exists; a null list makes
            // setSubscriptionTrialPeriod release the latch without querying.
            if ("Subscription".equals(appAsset.getPurchaseOrderTypeName())) {
                ArrayList<PurchaseOrderAsset> subscriptionPurchaseOrders = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription");
                // Get a list of purchase order product ids that are subscriptions.
                if (subscriptionPurchaseOrders.size() != 0) {
                    ArrayList<String> productIds = new ArrayList<>();
                    for (PurchaseOrderAsset purchaseOrder : subscriptionPurchaseOrders) {
                        productIds.add(purchaseOrder.getGoogleProductId());
                    }
                    productSubscriptionIds = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(productIds).build().getSkusList();
                }
            }

            // Query for products and set existing purchases.
            final ArrayList<PurchaseOrderAsset> subscriptionPOs = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription");
            final ArrayList<PurchaseOrderAsset> tieredPOs = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Tiered Pricing");
            // Copied into a variable that is never reassigned, because the inner listener below
            // can only capture effectively final locals and productSubscriptionIds is assigned
            // twice.
            List<String> finalProductSubscriptionIds = productSubscriptionIds;
            try {
                // Create the wait latch and handler
                final CountDownLatch latch = new CountDownLatch(1);
                // The work is posted to the main looper while this background thread blocks on the
                // latch, so the billing callbacks must not depend on this thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                // Ensure the billing client exists on the UI thread and start connecting to Google Play.
                handler.post(() -> {
                    Debug.v("Starting billing client");
                    // Set up the billing client with a listener that ignores purchase updates.
                    BillingClient billingClient = BillingClient.newBuilder(context)
                            .enablePendingPurchases()
                            .setListener((billingResult, list) -> {})
                            .build();
                    // Connect the billing client to Play
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {
                            // A lost connection also releases the latch, so the wait ends before
                            // the 20-second timeout.
                            releaseLatch();
                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            // If connected successfully
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Process subscription purchases
                                Purchase.PurchasesResult subscriptionPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                                // A failed query for one purchase type skips only that type; the
                                // other query and the history lookup still run.
                                if (subscriptionPurchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                    for (Purchase purchase : subscriptionPurchasesResult.getPurchasesList()) {
                                        PurchaseHelper.processPurchase(context, billingClient, purchase, subscriptionPOs, null, true);
                                    }
                                }
                                // Process in-app purchases
                                Purchase.PurchasesResult iapPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                if (iapPurchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    for (Purchase purchase : iapPurchasesResult.getPurchasesList()) {
                                        PurchaseHelper.processPurchase(context, billingClient, purchase, tieredPOs, null, true);
                                    }
                                }
                                // If this returns OK with at least one record, the SKUs of those
                                // records are checked for free trials. An empty or failed history
                                // goes straight to setSubscriptionTrialPeriod.
                                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult1, list) -> {
                                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() != 0) {
                                        ArrayList<String> skuList = new ArrayList<>();
                                        for (PurchaseHistoryRecord purchaseRecord : list) {
                                            Debug.v("Previously purchased sku: %s", purchaseRecord.getSku());
                                            skuList.add(purchaseRecord.getSku());
                                        }
                                        // Make the call to get the sku details in order to determine free trial eligibility.
                                        SkuDetailsParams subscriptionSkuDetailsParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(skuList).build();
                                        billingClient.querySkuDetailsAsync(subscriptionSkuDetailsParams, (billingResult12, list1) -> {
                                            // If connected successfully
                                            if (billingResult12.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                // If any listed SKU has a non-empty free trial
                                                // period, the latch is released and the trial period
                                                // is left unchanged. A non-OK result, or no SKU with
                                                // a trial, falls through to
                                                // setSubscriptionTrialPeriod.
                                                for (SkuDetails skuDetails : list1) {
                                                    // If a previously purchased subscription has a free trial, just release the latch.
                                                    if (!TextUtils.isEmpty(skuDetails.getFreeTrialPeriod())) {
                                                        releaseLatch();
                                                        return;
                                                    }
                                                }
                                            }
                                            // Otherwise set the subscription trial period.
                                            setSubscriptionTrialPeriod();
                                        });
                                    } else {
                                        setSubscriptionTrialPeriod();
                                    }
                                });
                            } else {
                                releaseLatch();
                            }
                        }

                        private void setSubscriptionTrialPeriod() {
                            Debug.v();
                            // Ends the connection and releases the latch directly when there are
                            // no subscription product ids to query.
                            if (finalProductSubscriptionIds != null) {
                                // Get the sku details for the subscriptions that were delivered into the app in order to determine trial period.
                                SkuDetailsParams subscriptionSkuDetailsParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(finalProductSubscriptionIds).build();
                                billingClient.querySkuDetailsAsync(subscriptionSkuDetailsParams, (billingResult, skuDetailsList) -> {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Keeps the largest trial length in days across all
                                        // returned SKUs. If the parsed periods give 7 and 14 days,
                                        // 14 is stored; an empty list stores 0. A non-OK result
                                        // stores nothing, but the latch is still released.
                                        int subscriptionTrialPeriod = 0;
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            TimePeriod freeTrialPeriod = TimePeriod.parse(skuDetails.getFreeTrialPeriod());
                                            int freeTrialDays = freeTrialPeriod.getDays();
                                            if (subscriptionTrialPeriod < freeTrialDays) {
                                                subscriptionTrialPeriod = freeTrialDays;
                                            }
                                        }
                                        Debug.v("Trial Period %s", subscriptionTrialPeriod);
                                        appAsset.setSubscriptionTrialPeriod(subscriptionTrialPeriod);
                                    }
                                    releaseLatch();
                                });
                            } else {
                                releaseLatch();
                            }
                        }

                        // Each terminal path of the billing flow ends here, closing the connection
                        // before the waiting thread is allowed to continue.
                        private void releaseLatch() {
                            billingClient.endConnection();
                            latch.countDown();
                        }
                    });
                });
                Debug.v("Waiting for billing client. Timeout 20 seconds");
                // The return value is not checked, so after 20 seconds startup continues even if
                // billing has not finished, and callbacks may still arrive later.
                latch.await(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The questionnaire item is computed only for a mastery app with a reloaded user;
            // otherwise it keeps its default in results.
            if (userNew != null) {
                boolean isMasteryApp = App.getInstance(context).isMasteryApp();
                Debug.v("isMasteryApp: %b", isMasteryApp);
                if (isMasteryApp) {
                    results.questionnaireNavigationItem = QuestionnaireHelper.getQuestionnaireNavigationItem(context, userNew);
                }
            }
        }

        FdbData.getInstance().initialize(context);
        HKHelper.getInstance().setup(context);
        // Runs whether or not a user was found; with no user, requiresOnlineConnection returns
        // false.
        results.requiresOnlineConnection = requiresOnlineConnection(context);

        // Enforce a minimum load time, then check whether loading was canceled
        long elapsedTime = System.currentTimeMillis() - startTime;
        // Pads the run to START_DELAY: if the work took 500 ms the thread sleeps 1500 ms, and if
        // it took 2500 ms there is no sleep. An interrupt only cuts the sleep short and is logged.
        long remainingDelay = START_DELAY - elapsedTime;
        if (remainingDelay > 0) {
            try {
                Thread.sleep(remainingDelay);
            } catch (InterruptedException ie) {
                Debug.v(ie);
            }
        }
        // Returns null before the upgrade check, and leaves mSplashLoaderResults unset so the next
        // start forces a fresh load.
        if (isLoadInBackgroundCanceled()) {
            Debug.v("loading canceled");
            return null;
        }
        elapsedTime = System.currentTimeMillis() - startTime;
        Debug.v("time: %dms", elapsedTime);

        // Show the upgrade modal if it was never viewed and the highest non-trial active purchase order is free.
        boolean viewedUpgradeScreen = UserHelper.hasViewedUpgradeScreenPopup(context);
        // Both conditions must hold: the popup has not been seen and the analytics dimension read
        // here is greater than 1. Otherwise showUpgrade keeps its default.
        if (!viewedUpgradeScreen &&
                Analytics.getInstance().getLocalyticsDimensionAsInt(9) > 1) {
            PurchaseOrderAsset highestNonTrialPurchaseOrder = UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;
            // Needs an active non-trial purchase order that is free; a null order gives false.
            results.showUpgrade = highestNonTrialPurchaseOrder != null && highestNonTrialPurchaseOrder.isFree();
        }

        // Message the loader may need to give the user
        if (mArgs != null) {
            // getString yields null when the key is absent.
            results.message = mArgs.getString("user_action");
        }

        mSplashLoaderResults = results;

        return results;
    }

    /**
     * Returns true only when the user has a certification with a positive day limit and the last
     * user-state update is older than the largest such limit. With no active user, or every limit
     * at 0, it returns false.
     */
    private boolean requiresOnlineConnection(@NonNull Context context) {
        Debug.v();

        boolean requiresOnlineConnection = false;

        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (user != null) {

            // Starts at 0, so certifications with zero or negative days never impose a limit.
            int maxNonSyncDays = 0;

            for (UserCertificationAsset certificationAsset : AssetHelper.loadUserCertifications(context, false, false)) {
                int daysNonSync = certificationAsset.getCertificationAsset().getDaysInPeriod();
                if (daysNonSync > maxNonSyncDays) {
                    maxNonSyncDays = daysNonSync;
                }
            }
            Debug.v("maxNonSyncDays: %d", maxNonSyncDays);

            if (maxNonSyncDays > 0) {
                // A connection is required if the user states have not been synced within the allowed number of days
                long lastUpdatedAt = SyncUtils.getLastUpdateAtForUserStates(context, user, UserAsset.class) * 1000L;
                long millisLastUpdated = System.currentTimeMillis() - lastUpdatedAt;
                // For example, maxNonSyncDays=30 gives a limit of 2,592,000,000 ms; a last update
                // 31 days ago exceeds it and returns true.
                requiresOnlineConnection = millisLastUpdated > TimeUnit.DAYS.toMillis(maxNonSyncDays) ? true : false;
            }
        }

        Debug.v("requiresOnlineConnection: %b", requiresOnlineConnection);
        return requiresOnlineConnection;
    }
}
