/*
 * Runs the content download and the user-state exchange for the account the system syncs.
 * onPerformSync chains the steps and counts each failed step in syncResult.stats.numIoExceptions
 * instead of stopping, so later steps still run. The public static syncAppAsset and syncContent
 * run single downloads on a worker thread through the same private path. That path downloads the
 * rows changed since the class's stored time, replaces them in one provider batch, and then writes
 * the new time back, so each class's sync_history row decides where its next download starts.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MnemonicSubtopicAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.MonographDrugName;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The content sync, run by the system for the account type
 * "com.gwhizmobile.barrons_nclexrn.sync.content" when the app requests it (see {@link SyncUtils}).
 * <p>
 * A content sync downloads the app asset, then each class of {@link #sAssets} (priority rows of
 * sync_history first) changed since its sync_history time, replacing each downloaded row through
 * the model's delete and insert operations in one batch, and stores the server time of the
 * download (ms) in sync_history. Then, for a signed-in user, it uploads the unsynced states and,
 * when that worked, downloads the user's states. An upload request (a local state change) only
 * uploads the states.
 */
public class SyncContentAdapter extends AbstractThreadedSyncAdapter {

    /**
     * The provider authority that every download batch is applied to.
     */
    static final String AUTHORITY = "com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider";
    /**
     * Read as a preference flag before the class downloads, and also used as the name passed to
     * the upgrade broadcast.
     */
    static final String SYNC_PRIORITY_ASSETS = "SYNC_PRIORITY_ASSETS";

    /**
     * The content classes, in download order: types and settings, navigation, categories, then
     * the content that refers to them.
     */
    static final ArrayList<Class<? extends Syncable>> sAssets = new ArrayList<>(Arrays.asList(
            ThemeAsset.class,
            PurchaseOrderTypeAsset.class,
            PurchaseOrderAsset.class,
            ProductVarTypeAsset.class,
            ProductVarAsset.class,
            ClassificationAsset.class,
            UserProfileConfigurationAsset.class,
            NavigationIconAsset.class,
            NavigationGroupAsset.class,
            NavigationItemAsset.class,
            AppDashboardAsset.class,
            DashboardWidgetAsset.class,
            CategoryTypeAsset.class,
            CategoryAsset.class,
            ProductAssociation.class,
            FlashcardAsset.class,
            AnswerAsset.class,
            HotspotAsset.class,
            ImageAsset.class,
            CaseAsset.class,
            ExhibitAsset.class,
            GroupingAsset.class,
            AssetAssociation.class,
            AnnotationAsset.class,
            MnemonicAsset.class,
            MnemonicSubtopicAsset.class,
            WebPageAsset.class,
            ExamStrategyAsset.class,
            StudyStrategyAsset.class,
            TopicAsset.class,
            MonographAsset.class,
            MonographDrugName.class,
            AttachmentAsset.class,
            LearningModuleAsset.class,
            ModuleSectionAsset.class,
            DeckAsset.class,
            CardAsset.class,
            DashboardWidgetsDeckAsset.class,
            CertificationAsset.class,
            CrossSellAsset.class));

    public SyncContentAdapter(@NonNull Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        Context context = getContext();
        Debug.v("account: %s, extras: %s", account, extras);
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        // Signed in means a stored active user that has a token; without one, no state is uploaded
        // or downloaded.
        boolean signedIn = user != null && user.getAuthenticationToken() != null;

        // An upload request returns here, so it skips the content download, updateSyncLogic and
        // the completion broadcast; a failed upload counts one IO exception.
        if (extras != null && extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD)) {
            if (signedIn && !SyncUtils.uploadStatesNetworkRequest(context, user)) {
                syncResult.stats.numIoExceptions++;
            }
            return;
        }

        // Content downloads only when shouldContinueSyncContent allows it; the state exchange
        // below runs either way.
        if (SyncUtils.shouldContinueSyncContent(context, extras)) {
            // A failed app asset download is counted but doesn't stop the class downloads.
            if (!syncAppAsset(context)) {
                syncResult.stats.numIoExceptions++;
            }
            // Read before the downloads, so the broadcast below follows the flag as it stood when
            // this sync began.
            boolean priority = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SYNC_PRIORITY_ASSETS, false);
            for (SyncHistoryItem syncHistoryItem : AssetHelper.loadSyncHistoryItems(context.getContentResolver(), sAssets)) {
                // Each failed class adds one and the loop goes on: if 3 classes fail, the count
                // rises by 3 and the others still update.
                if (!syncContent(context, syncHistoryItem)) {
                    syncResult.stats.numIoExceptions++;
                }
            }
            if (priority) {
                SyncUtils.sendUpgradeBroadcast(context, SYNC_PRIORITY_ASSETS, false);
            }
        }

        if (signedIn) {
            // States are downloaded only after the upload worked; a failed upload skips the
            // download and counts one IO exception.
            if (SyncUtils.uploadStatesNetworkRequest(context, user)) {
                SyncUtils.downloadStates(context, user);
            } else {
                syncResult.stats.numIoExceptions++;
            }
        }
        // Loads the active user again instead of reusing user, so updateSyncLogic sees it as
        // stored after the state exchange.
        SyncUtils.updateSyncLogic(context, AssetHelper.loadUser(context, UserHelper.getActiveUser(context)));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SyncUtils.SYNC_CONTENT_COMPLETED));
    }

    /**
     * Downloads the app asset (changed since its last download).
     *
     * @return whether the download worked.
     */
    @WorkerThread
    public static boolean syncAppAsset(@NonNull Context context) {
        // AppAsset is not in sAssets, so it goes straight to the private path; the public lookup
        // by name would reject it.
        return syncContent(context, AppAsset.class, AssetHelper.loadSyncHistoryItem(context.getContentResolver(), AppAsset.class));
    }

    /**
     * Downloads the class of the sync_history item (one of {@link #sAssets}).
     *
     * @return whether the download worked.
     */
    @WorkerThread
    public static boolean syncContent(@NonNull Context context, @NonNull SyncHistoryItem syncHistoryItem) {
        // Matches the item's asset_uri against each simple class name, e.g. "TopicAsset"; a name
        // that matches no class logs a warning and returns false, which onPerformSync counts as a
        // failure.
        for (Class<? extends Syncable> assetClass : sAssets) {
            if (assetClass.getSimpleName().equals(syncHistoryItem.asset_uri)) {
                return syncContent(context, assetClass, syncHistoryItem);
            }
        }
        Debug.w("Unknown asset class: %s", syncHistoryItem.asset_uri);
        return false;
    }

    /**
     * Casts through Class<?> because Class<? extends Syncable> can't be cast straight to Class<?
     * extends Asset>. This assumes each class passed here is an Asset and each downloaded asset a
     * BaseAsset. Times convert in both directions: an updated_at of 5999 ms asks for changes since
     * 5 s, and a lastUpdatedAt of 7 s is stored as 7000 ms.
     */
    @SuppressWarnings("unchecked")
    private static boolean syncContent(@NonNull Context context, @NonNull Class<? extends Syncable> assetClass,
                                       @NonNull SyncHistoryItem syncHistoryItem) {
        // The API takes and gives times in seconds; sync_history keeps ms.
        AssetData<? extends Asset> assetData = SyncUtils.downloadContentFromApi(context, null,
                (Class<? extends Asset>) (Class<?>) assetClass, syncHistoryItem.updated_at / 1000L);
        Debug.v("class: %s, successful: %b, assets: %d", assetClass.getSimpleName(), assetData.successful, assetData.assets.size());
        // On a failed download nothing is written and the old time stays, so the next sync asks
        // for the same changes again.
        if (!assetData.successful) {
            return false;
        }
        try {
            // With no changed rows the batch is skipped, but the time below is still stored, which
            // moves the next start forward.
            if (!assetData.assets.isEmpty()) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (Asset asset : assetData.assets) {
                    // Each asset's delete operations come before its inserts, so its existing rows
                    // are removed before the new ones go in, all within the one batch applied
                    // below.
                    operations.addAll(((BaseAsset) asset).createDeleteDatabaseOperations());
                    operations.addAll(((BaseAsset) asset).createInsertDatabaseOperations());
                }
                // If the batch throws, the catch returns false before the time is saved, so the
                // same changes are downloaded again next time.
                context.getContentResolver().applyBatch(AUTHORITY, operations);
            }
            saveSyncHistory(context, syncHistoryItem.asset_uri, assetData.lastUpdatedAt * 1000L);
            return true;
        } catch (Exception e) {
            Debug.e(e);
            return false;
        }
    }

    private static void saveSyncHistory(@NonNull Context context, @Nullable String assetType, long updatedAt) {
        ContentValues values = new ContentValues();
        // The row is written under the asset_uri it was read from, with priority 0, to a URI
        // marked as called from the sync adapter.
        values.put("asset_uri", assetType);
        values.put("updated_at", updatedAt);
        values.put("priority", 0);
        context.getContentResolver().insert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.SyncHistory.CONTENT_URI), values);
    }
}
