package com.qualadex.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.SerializationExclusionStrategy;
import com.qualadex.android.model.StatesHolder;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.UserDatum;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.UserStats;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.localytics.android.Localytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * The class contains general methods used during the sync process.
 */
public class SyncUtils {

    /**
     * The name of the action to receive when doing authentication.
     */
    public static final String SYNC_AUTHENTICATE = "com.gwhizmobile.barrons_nclexrn.SYNC_AUTHENTICATE";
    /**
     * The name of the action to receive when doing content updates.
     */
    public static final String SYNC_UPDATE = "com.gwhizmobile.barrons_nclexrn.SYNC_UPDATE";
    /**
     * The name of the action to receive when content sync is completed.
     */
    public static final String SYNC_CONTENT_COMPLETED = "com.gwhizmobile.barrons_nclexrn.SYNC_CONTENT_COMPLETED";
    /**
     * The name of the action to receive when the application is forced to do a content update.
     */
    public static final String SYNC_FORCED_CONTENT_UPDATE = "SYNC_FORCED_CONTENT_UPDATE";
    /**
     * Regular sync frequency in seconds.
     */
    public static final long SYNC_FREQUENCY = 86400L;
    /**
     * If the application is inactive after this period of time, auto-sync should be disabled.
     */
    public static final int SUSPEND_SYNC_AFTER_INACTIVITY_DAYS = 30;

    /**
     * Invalidates the user's token and requests a re-authentication when the token has expired.
     *
     * @param context     Application context.
     * @param currentUser User asset data.
     */
    public static void authenticate(@NonNull Context context,
                                    @NonNull UserAsset currentUser) {
        Debug.v("User token expired. Re authenticate.");

        // Invalidate the token.
        currentUser.setAuthenticationToken(null);

        // The user is saved before the broadcast so any receiver that reloads it finds the token
        // already cleared.
        AssetHelper.saveUser(context, currentUser);

        // Send re-authenticate broadcast for the app to handle.
        Intent intent = new Intent(SYNC_AUTHENTICATE);
        intent.putExtra("user_action", 100);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Stops the running sync if there is one active or pending.
     *
     * @param account Content updater account.
     */
    public static void cancelSync(@NonNull Account account) {
        Debug.v();

        // Get current status of sync.
        boolean isSyncPending = ContentResolver.isSyncPending(account,
                "com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider");
        if (isSyncPending) {
            Debug.v("Previous sync is pending.");
        }

        boolean isSyncActive = ContentResolver.isSyncActive(account,
                "com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider");
        if (isSyncActive) {
            Debug.v("Previous sync is active. ");
        }

        // If there is a running or pending sync, cancel it.
        if (isSyncPending || isSyncActive) {
            // The cancel is issued only when a sync is active or pending; otherwise this method
            // only logs.
            Debug.v("Canceling previous sync.");

            ContentResolver.cancelSync(account, "com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider");
        }
    }

    /**
     * Resets all content data for the app when a forced reset is required.
     *
     * @param context                Application context.
     * @param currentUser            The currently logged in user data or null if no user.
     * @param previousForceResetTime The previous forced reset time.
     * @param newForceResetTime      The new forced reset time.
     * @return TRUE if a content reset occurred or FALSE if not.
     */
    @WorkerThread
    public static boolean checkForForcedResetContent(@NonNull Context context,
                                                     @Nullable UserAsset currentUser,
                                                     long previousForceResetTime,
                                                     long newForceResetTime) {
        Debug.v();

        long appInstallTime = Utils.getAppInstallTime(context);

        // The content is reset when the new forced reset time is later than both the app
        // installation time and the previous forced reset time.
        boolean isForcedResetContent;

        // The new time must be strictly later on both counts. For example, with an install time of
        // 1000 and a previous reset of 500, a new value of 1500 resets. A new value of 900 (before
        // install) or of 500 (equal to previous) does nothing, so a fresh install never applies a
        // reset older than itself.
        if (newForceResetTime > appInstallTime && newForceResetTime > previousForceResetTime) {
            isForcedResetContent = true;
        } else {
            isForcedResetContent = false;
        }

        Debug.v("forcedResetContent: %b, appInstallTime: %s, previousForceResetTime: %s, newForceResetTime: %s",
                isForcedResetContent, appInstallTime, previousForceResetTime, newForceResetTime);

        // Reset all of the content.
        if (isForcedResetContent) {
            // Notify clients.
            sendUpgradeBroadcast(context, SYNC_FORCED_CONTENT_UPDATE, true);

            // Save user data if logged in
            if (currentUser != null && currentUser.getAuthenticationToken() != null) {
                // Backup the user's data.
                UserUtils.saveUserDataForAppReset(context, currentUser);

                // Push the states to the server before the local data is removed.
                uploadStatesNetworkRequest(context, currentUser);
            }

            // By this point the upgrade flag is stored and, for a logged-in user, the data is
            // backed up and the states are pushed. Deleting before those steps would lose states
            // not yet uploaded. The upload result is not checked, so the wipe still runs when the
            // push fails.
            Debug.v("Resetting all content");

            context.getContentResolver().delete(DatabaseContract.BASE_CONTENT_URI, null, null);
        }

        return isForcedResetContent;
    }

    /**
     * Restores the user after a content data reset.
     *
     * @param context        Application context.
     */
    @WorkerThread
    public static void checkForForcedResetContentDataRestore(@NonNull Context context) {
        Debug.v();

        UserUtils.restoreUserForAppReset(context);

    }

    /**
     * Returns whether the sync should continue after reading data from back-end.
     *
     * @param context     Application context.
     * @param data        Asset data download result.
     * @param currentUser User asset data.
     * @return true if network process should continue, false otherwise.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public static boolean continueWithSync(@NonNull Context context,
                                           @NonNull AssetData data,
                                           @NonNull UserAsset currentUser) {
        Debug.v(data.successful);

        boolean continueWithSync = data.successful;
        // User needs re-authentication.
        if (!continueWithSync && data.status == 401) {
            // Re authenticate.
            int user = UserHelper.getActiveUser(context);
            // Only the active user (id > 0) triggers re-authentication. A 401 for any other user
            // just stops the sync. The failed result is returned unchanged either way.
            if (user > 0 && user == currentUser.getId()) {
                authenticate(context, currentUser);
            }
        }

        return continueWithSync;
    }

    /**
     * Converts the flashcard drawing images to base64 strings.
     *
     * @param context Application context.
     * @param flashcardStates List of flashcard states to process.
     */
    public static void convertFlashcardStateImagesBase64(@NonNull Context context,
                                                         @NonNull ArrayList<FlashcardState> flashcardStates) {
        Debug.v();

        // Need read access for performing the flashcard image to base64
        // conversion.
        if (!Utils.canReadFromExternalStorage()) {
            // Without read access the method returns without setting any scratch pad image.
            return;
        }

        for (FlashcardState flashcardState : flashcardStates) {
            // Skip drawings that doesn't need to be uploaded.
            if (!flashcardState.hasImageToUpload()) {
                continue;
            }

            // If the drawing image doesn't exist, try the next state.
            String flashcardModificationPath = Utils.getImagePathIfExists(context, flashcardState.getLocalImageUrl(), false);
            if (flashcardModificationPath == null) {
                continue;
            }

            // Read the drawing and encode it as base64.
            Debug.v("Uploading flashcard drawing");
            FileInputStream fileInputStream = null;
            try {
                // Build the flashcard modification file. The drawing is saved on external storage.
                File flashcardModificationFile = new File(flashcardModificationPath);
                // Explicitly set the input stream variable to ensure it can still be closed when exception is thrown.
                fileInputStream = new FileInputStream(flashcardModificationFile);
                // The result is a data URL: the PNG bytes in Base64 after a
                // "data:image/png;base64," prefix. A read failure leaves that state without an
                // image and moves on to the next.
                String encImage = "data:image/png;base64," + Base64.encodeToString(ByteStreams.toByteArray(fileInputStream), Base64.DEFAULT);

                // Set the encoded image as the scratch pad image.
                flashcardState.setScratchPadImage(encImage);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Deletes user states stored on device.
     *
     * @param context               Application context.
     * @param userId                The local user id that will be used to delete states from the database.
     * @param rebuildFromTime       Optional parameter, user states that were created at before this
     *                              date will be deleted.
     */
    public static void deleteStates(@NonNull final Context context, @Nullable final String userId,
                                    final long rebuildFromTime) {
        Debug.v(userId);

        final ContentResolver contentResolver = context.getContentResolver();

        // Selection for each table, used to delete the states created up to the rebuild time.
        final Map<Uri, String> uriColumnMapping = new HashMap<>();
        // Notes are filtered on created_at and asset association states on timestamp; the other
        // tables use mobile_created_at. Each filter deletes rows created at or before
        // rebuildFromTime and keeps newer ones.
        uriColumnMapping.put(DatabaseContract.FlashcardStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        uriColumnMapping.put(DatabaseContract.CategoryStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        uriColumnMapping.put(DatabaseContract.UserStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        uriColumnMapping.put(DatabaseContract.Bookmarks.CONTENT_URI_RESET, "mobile_created_at<=?");
        uriColumnMapping.put(DatabaseContract.Notes.CONTENT_URI_RESET, "created_at<=?");
        uriColumnMapping.put(DatabaseContract.TopicStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        uriColumnMapping.put(DatabaseContract.AssetAssociationStates.CONTENT_URI_RESET, "timestamp<=?");
        uriColumnMapping.put(DatabaseContract.AttachmentStates.CONTENT_URI_RESET, "mobile_created_at<=?");

        // Do not perform user querying from the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Debug.v("Running on main thread, will create async handler.");

            final ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(() -> {
                // Remove all local flashcard state images
                removeLocalFlashcardStateImages(context, userId, rebuildFromTime);
                // Delete all states from each table based on content uri mapping.
                String selection = null;
                // Images are removed first because their paths are read from the flashcard state
                // rows that the loop below deletes.
                String[] selectionArgs = null;
                // With rebuildFromTime <= 0 the selection stays null and every state of the user
                // is deleted from each table. Entries come out of a HashMap, so the tables are
                // cleared in no fixed order.
                for (Map.Entry<Uri, String> uriColumnPair : uriColumnMapping.entrySet()) {
                    // If rebuild from time is set, change the delete query statement parameters.
                    // Without a rebuild time all states are deleted.
                    if (rebuildFromTime > 0) {
                        selection = uriColumnPair.getValue();
                        selectionArgs = new String[]{String.valueOf(rebuildFromTime)};
                    }
                    contentResolver.delete(DatabaseContractHelper.addOverrideUserId(uriColumnPair.getKey(), userId),
                            selection, selectionArgs);
                }
                // The executor is shut down from inside its own task, so its single thread ends
                // once the deletes are done.
                service.shutdown();
            });
        } else { // non-ui thread
            Debug.v("Non ui thread.");

            // Remove all local flashcard state images
            removeLocalFlashcardStateImages(context, userId, rebuildFromTime);
            // Delete all states from each table based on content uri mapping.
            String selection = null;
            // Same steps as the executor branch above, run on the calling thread.
            String[] selectionArgs = null;
            for (Map.Entry<Uri, String> uriColumnPair : uriColumnMapping.entrySet()) {
                // If rebuild from time is set, change the delete query statement parameters.
                // Without a rebuild time all states are deleted.
                if (rebuildFromTime > 0) {
                    selection = uriColumnPair.getValue();
                    selectionArgs = new String[]{String.valueOf(rebuildFromTime)};
                }
                contentResolver.delete(DatabaseContractHelper.addOverrideUserId(uriColumnPair.getKey(), userId),
                        selection, selectionArgs);
            }
        }
    }

    /**
     * Downloads content from the API and turns it into a list of assets. This is a basic read only
     * content download call that is easy to use from multiple places.
     *
     * @param context     Application context.
     * @param userAsset   Assets belong to a specific user. Not applicable for all assets, can be
     *                    set to NULL.
     * @param tClass      Class of the asset that we want to download. The URI to where to get the
     *                    assets is retrieved from Annotation when we process the asset in a
     *                    generic way. Check the Api Annotation class for details.
     * @param lastUpdatedAt The time this asset was last updated.
     * @return The list of assets with download status and last update time.
     */
    @NonNull
    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadContentFromApi(@NonNull Context context,
                                                                        @Nullable UserAsset userAsset,
                                                                        @NonNull Class<T> tClass,
                                                                        long lastUpdatedAt) {
        Debug.v("tClass: %s", tClass);

        // The asset data that the assets will be added to.
        AssetData<T> assetData = new AssetData<>();
        // The result starts at the passed time, so a download where every page fails returns the
        // input value unchanged.
        assetData.lastUpdatedAt = lastUpdatedAt;

        // A class without an Api annotation throws on the next lines. The catch turns that, and
        // any other exception, into a return of whatever was collected so far.
        try {
            // Extract path and params from the Api Annotation.
            Api api = tClass.getAnnotation(Api.class);
            String path = api.path();
            String params = api.params();
            int limit = api.limit();
            Debug.v("path: %s, params: %s, limit: %d", path, params, limit);

            // Images are downloaded for a user; load the active user if none was given.
            UserAsset tempUserAsset = userAsset;
            if (tClass.equals(ImageAsset.class)) {
                Debug.v("downloading images");
                if (tempUserAsset == null) {
                    tempUserAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
                }
            }
            // All assets of specific theme are downloaded based the theme id.
            if (tClass.equals(ThemeAsset.class)) {
                Debug.v("downloading themes");
                // Theme assets are fetched under path/<themeId>. A missing app asset or a theme id
                // of 0 or below aborts the download through the catch.
                AppAsset appAsset = AssetHelper.loadAppAsset(context.getContentResolver(),
                        965029902);
                if (appAsset != null && appAsset.getThemeId() > 0) {
                    path += "/" + appAsset.getThemeId();
                } else {
                    throw new Exception("Not a valid theme id, skipping.");
                }
            }

            // Are we doing custom id mapping for this asset?
            JsonElement assetIdMapping = null;
            // The product variable keyed by this path holds an optional JSON id mapping that is
            // passed to AssetFactory. Without it the mapping stays null.
            String modelMappingKey = context.getString(R.string.model_mapping_x, path);
            String modelMappingJson = AssetHelper.loadProductVar(context, modelMappingKey, null);
            if (modelMappingJson != null) {
                assetIdMapping = JsonParser.parseString(modelMappingJson);
            }

            // Download page by page using limit and offset until the total number of records
            // reported by the server has been downloaded.
            int offset = 0;
            int totalRecords = 0;
            int recordSize = 0;
            // The loop ends when the server reports no total, when a page comes back empty, or
            // when the received count reaches the total.
            do {
                // Create the downloadUri based on the host, path and params.
                Uri.Builder builder = Uri.parse("https://api.example/api/v3")
                        .buildUpon()
                        .appendEncodedPath(path);
                if (!TextUtils.isEmpty(params)) {
                    // params is a query string such as "a=1&b=2". Each item must contain '=',
                    // otherwise pairs[1] throws and the download aborts. Text after a second '='
                    // in an item is dropped. appendQueryParameter encodes both key and value.
                    String[] items = params.split("&");
                    for (String item : items) {
                        String[] pairs = item.split("=");
                        builder.appendQueryParameter(pairs[0], pairs[1]);
                    }
                }
                if (limit > 0) {
                    builder.appendQueryParameter("limit", String.valueOf(limit));
                }

                // New data after the offset.
                if (offset > 0) {
                    // The first page carries no offset; later pages use the number of records
                    // received so far. With limit 100 and 250 total the offsets are 0, 100 and
                    // 200, and reaching 250 ends the loop.
                    builder.appendQueryParameter("offset", String.valueOf(offset));
                }

                // Download and check if everything was ok.
                String url = builder.build().toString();
                Debug.v("url: %s", url);
                Response response = downloadFromApi(context, tempUserAsset, url, lastUpdatedAt);
                if (response.successful) {
                    // Deserialize the data.
                    ResponseData assets = AssetFactory.createAssetsFromResponse(tClass, response.content, assetIdMapping);
                    Debug.v("Total items: %d, assets: %d, path: %s.", assets.totalRecords, assets.assets.size(), path);
                    assetData.assets.addAll(assets.assets);

                    // Capture the last update time, only for first request.
                    if (assetData.lastUpdatedAt == lastUpdatedAt) {
                        // Only the first successful page moves lastUpdatedAt to the server time.
                        // Later pages see it already changed and leave it as is.
                        assetData.lastUpdatedAt = response.time;
                    }

                    // Calculated "next" offset attributes.
                    totalRecords = assets.totalRecords;
                    recordSize = assets.assets.size();
                    offset += recordSize;
                } else {
                    // A failed page restores the input time, so the caller doesn't store a newer
                    // sync time.
                    assetData.lastUpdatedAt = lastUpdatedAt;
                    // Stop paging after a failed page.
                    recordSize = 0;
                }

                // Update status details.
                assetData.status = response.status;
                // status and successful come from the last page requested. One failed page marks
                // the whole download failed even though the assets from earlier pages are kept.
                assetData.successful = response.successful;
                Debug.v("Total assets: %d", assetData.assets.size());
            } while (totalRecords > 0
                    && recordSize > 0
                    && (totalRecords > offset));
        } catch (Exception e) {
            Debug.v(e);
        }

        return assetData;
    }

    /**
     * Downloads from the server.
     *
     * @param context     Application context.
     * @param userAsset   The user asset.
     * @param url         The URL to download from.
     * @param lastUpdatedAt The time the data was last updated.
     */
    @NonNull
    @WorkerThread
    public static Response downloadFromApi(@NonNull Context context,
                                           @Nullable UserAsset userAsset,
                                           @NonNull String url,
                                           long lastUpdatedAt) {
        Debug.v("url: %s, lastUpdateAd: %s, user: %s, ", url, lastUpdatedAt, userAsset);

        // Make the network request.
        Response networkClient = new NetworkClient.Builder(context)
                .setUrl(url)
                .setUserAsset(userAsset)
                .setLastUpdatedAt(lastUpdatedAt)
                .buildAndRunSynchronously();

        if (!networkClient.successful) {
            Debug.w(context.getString(R.string.api_could_not_authenticate_user, networkClient.content, networkClient.status));
        }

        Debug.v(networkClient);

        return networkClient;
    }

    /**
     * Downloads states from the server.
     * <p>
     * Note: called from the sync thread
     *
     * @param context  Application context.
     * @param userAsset  User asset data.
     */
    @WorkerThread
    public static <T extends Asset> void downloadStates(@NonNull Context context,
                                                        @NonNull UserAsset userAsset) {
        Debug.v();

        // Download the states for the user asset in this order.
        ArrayList<Class<? extends Asset>> assets = new ArrayList<>();
        assets.add(UserQuizAsset.class);
        assets.add(UserAsset.class);
        assets.add(PurchaseReceiptAsset.class);
        assets.add(FlashcardState.class);
        assets.add(CategoryState.class);
        assets.add(UserCertificationAsset.class);
        assets.add(BookmarkState.class);
        assets.add(HighlightState.class);
        assets.add(NoteState.class);
        assets.add(TopicState.class);
        assets.add(AssetAssociationState.class);
        assets.add(AttachmentState.class);
        assets.add(UserStats.class);
        assets.add(UserProfileState.class);

        AssetData<T> assetData;
        // The loop stops at the first class whose download fails. Later classes keep their old
        // sync times until the next run.
        for (Class<? extends Asset> tClass : assets) {
            assetData = downloadStates(context, userAsset, (Class<T>)tClass);
            if (!continueWithSync(context, assetData, userAsset)) {
                break;
            }
        }
    }

    /**
     * Enables periodic sync for the application.
     *
     * @param enable Should enable or disable auto sync.
     * @param syncFrequency Sync frequency. Only needed when enable is set to TRUE.
     */
    private static void enablePeriodicSync(boolean enable, long syncFrequency) {
        Debug.v("enable: %b", enable);

        // syncFrequency is in seconds, as addPeriodicSync expects. Automatic sync is switched on
        // or off together with the periodic entry.
        Account account = getContentAccount();

        if (enable) {
            ContentResolver.addPeriodicSync(account, "com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider",
                    Bundle.EMPTY, syncFrequency);
        } else {
            ContentResolver.removePeriodicSync(account, "com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider",
                    Bundle.EMPTY);
        }
        ContentResolver.setSyncAutomatically(account, "com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider",
                enable);
    }

    /**
     * Returns a new content account instance that this app uses to sync.
     * @return a new content {@link Account} instance.
     */
    public static Account getContentAccount() {
        // A new instance is created on every call. Account equality is by name and type, so all
        // instances refer to the same system account.
        return new Account("Content Updater", "com.gwhizmobile.barrons_nclexrn.sync.content");
    }

    /**
     * Gets last update time of states of the given user for the given class.
     *
     * @param context Application context.
     * @param userAsset The user asset object.
     * @param aClass The class represent the asset.
     * @return The last update time from the sync history table or 0 if no results.
     */
    public static long getLastUpdateAtForUserStates(@NonNull Context context,
                                                    @NonNull UserAsset userAsset,
                                                    @NonNull Class<?> aClass) {
        Debug.v("user: %s, class: %s", userAsset, aClass);

        // The sync history stores the time in seconds not millis.
        long lastUpdateAt = 0L;

        // Returns 0 when the class has no Api annotation or no history row exists. Callers that
        // need millis multiply by 1000.
        Api api = aClass.getAnnotation(Api.class);
        if (api != null) {
            final Uri contentUri = DatabaseContractHelper.addOverrideUserId(
                    DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(api.path()),
                    String.valueOf(userAsset.getId()));

            // Query the history table for the value.
            Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null) {
                // Only the first row is read.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("updated_at");
                    lastUpdateAt = cursor.getLong(index);
                }
                cursor.close();
            }

            Debug.v("lastUpdateAt: %s", lastUpdateAt);
        }

        return lastUpdateAt;
    }

    /**
     * Checks if sync was forced or expedited by the sync request parameters.
     *
     * @param extras The parameters passed to the sync request.
     * @return true if was forced or expedited sync.
     */
    private static boolean isForcedOrExpedited(@Nullable Bundle extras) {
        // The keys are the values of ContentResolver.SYNC_EXTRAS_MANUAL ("force") and
        // SYNC_EXTRAS_EXPEDITED ("expedited"). A null bundle or a missing key reads as false.
        boolean forced = false;
        boolean expedited = false;

        if (extras != null) {
            forced = extras.getBoolean("force");
            expedited = extras.getBoolean("expedited");
        }

        Debug.v("force: %b, expedited: %b", forced, expedited);

        return forced || expedited;
    }

    /**
     * Checks if sync is running or not.
     *
     * @return true if sync is running or pending.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public static boolean isSyncRunning() {
        Debug.v();

        boolean running = false;

        Account account = getContentAccount();

        boolean active = ContentResolver.isSyncActive(account,
                "com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider");
        boolean pending = ContentResolver.isSyncPending(account,
                "com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider");
        // A pending request counts as running.
        running = active || pending;

        Debug.v("running: %b, active: %b, pending: %b", running, active, pending);

        return running;
    }

    /**
     * Processes the purchase receipt asset responses after download. Handles deletions.
     *
     * @param context   The application context.
     * @param assetData The download response data.
     */
    private static <T extends Asset> void processPurchaseReceiptAssetState(@NonNull Context context,
                                                                           @NonNull AssetData<T> assetData) {
        for (Asset asset : assetData.assets) {
            PurchaseReceiptAsset purchaseReceiptAsset = (PurchaseReceiptAsset) asset;

            Debug.v("Purchase receipt: %s", purchaseReceiptAsset);

            // Server-deleted receipts are removed by platform_receipt, not by id, so every local
            // row holding that receipt goes.
            if (purchaseReceiptAsset.isDeleted()) {
                int rowsDeleted = context.getContentResolver().delete(
                        DatabaseContract.PurchaseReceipts.CONTENT_URI,
                        "platform_receipt=?",
                        new String[]{purchaseReceiptAsset.getPlatformReceipt()});
                Debug.v("Rows deleted: %d", rowsDeleted);
            } else {
                // Set sync / uploaded per row, so corresponding
                // local states are not uploaded again.
                setupSyncedState(purchaseReceiptAsset);
                AssetHelper.saveState(context, purchaseReceiptAsset);
            }
        }
    }

    /**
     * Processes state responses after download.
     *
     * @param context   The application context.
     * @param assetData The download response data.
     */
    private static <T extends Asset> void processState(@NonNull Context context,
                                                       @NonNull AssetData<T> assetData) {

        Debug.v("Downloaded states: %d", assetData.assets.size());

        for (Asset asset : assetData.assets) {
            // Every class without a dedicated handler lands here and must be a BaseState, or the
            // cast throws.
            BaseState baseState = (BaseState) asset;
            // Set sync / uploaded per row, so corresponding
            // local states are not uploaded again.
            setupSyncedState(baseState);

            AssetHelper.saveState(context, baseState);
        }
    }

    /**
     * Processes user asset state after download.
     *
     * @param context   The application context.
     * @param assetData The download response data.
     * @param currentUserAsset The user asset before the update.
     */
    private static <T extends Asset> void processUserAssetState(@NonNull Context context,
                                                                @NonNull AssetData<T> assetData,
                                                                @NonNull UserAsset currentUserAsset) {
        // Only the first row is used.
        if (assetData.assets.size() > 0) {
            // Only a server reset time strictly newer than the one on the current user object
            // wipes local states. Equal values leave them alone.
            long lastResetAt = currentUserAsset.getLastResetAt();

            // Only the first downloaded user is used. An empty list changes nothing, including the
            // reset checks.
            UserAsset downloadedUserAsset = (UserAsset) assetData.assets.get(0);

            Debug.v("Downloaded user state: %s", downloadedUserAsset);

            // Merge the user longest streak if needed.
            int longestStreakOnDevice = AssetHelper.getLongestStreak(context, downloadedUserAsset);
            // The server streak replaces the device value only when it is larger. The row is
            // written with synced=1 so it is not uploaded back.
            if (downloadedUserAsset.getLongestStreak() > longestStreakOnDevice) {
                ContentValues updateValues = new ContentValues();
                updateValues.put("synced", 1);
                updateValues.put("longest_streak",
                        downloadedUserAsset.getLongestStreak());

                context.getContentResolver().insert(
                        DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserStates.CONTENT_URI, String.valueOf(downloadedUserAsset.getId())),
                        updateValues);
            }

            long updatedLastResetAt = downloadedUserAsset.getLastResetAt();
            Debug.v("currentLastResetAt: %d", lastResetAt);
            Debug.v("updatedLastResetAt: %d", updatedLastResetAt);

            // Reset the local states when the server reset time is newer than the local one.
            if (updatedLastResetAt > lastResetAt) {
                // Both reset times are in seconds. For example, 1500000000 becomes 1500000000000
                // ms for deleteStates, which removes states created at or before that time. On a
                // worker thread deleteStates runs inline, so the deletion finishes before the user
                // is saved below.
                Debug.v("Resetting user data.");

                // Delete all states from all tables where the created at value is older then the updated
                // resetAt value. The lastResetAt is in seconds, so convert it to millis.
                deleteStates(context, String.valueOf(downloadedUserAsset.getId()), updatedLastResetAt * 1000);
            }

            // Keep the Facebook token of the current user.
            downloadedUserAsset.setFacebookAuthenticationToken(currentUserAsset.getFacebookAuthenticationToken());

            // Updates the local with the server data.
            AssetHelper.saveUser(context, downloadedUserAsset);

            // Check if a forced reset of content is required and handle it.
            long currentLastForcedMobileDataResetAt = currentUserAsset.getLastForcedMobileDataResetAt();
            // The current user object still holds the pre-download value, so this comparison sees
            // any forced reset the server set since the last sync.
            long downloadedLastForcedMobileDataResetAt = downloadedUserAsset.getLastForcedMobileDataResetAt();

            boolean forcedResetContent = SyncUtils.checkForForcedResetContent(context, downloadedUserAsset,
                    currentLastForcedMobileDataResetAt, downloadedLastForcedMobileDataResetAt);
            Debug.v("forcedResetContent: %b", forcedResetContent);
            if (forcedResetContent) {
                // Everything from here runs synchronously on the calling thread. The nested
                // downloadStates call fetches UserAsset again and re-enters this method with the
                // saved user as the current one. That user's forced reset time now equals the
                // server's, so checkForForcedResetContent returns false and the recursion stops
                // after one level, unless the server value changed in between.
                SyncUtils.cancelSync(getContentAccount());

                // The order is: the app asset, then every content item in the sync history, then
                // the backed-up user data, then all states. The closing broadcast with false
                // removes the preference flag that checkForForcedResetContent stored when the
                // reset began.
                SyncContentAdapter.syncAppAsset(context);

                // Sync the content for each sync history item.
                ArrayList<SyncHistoryItem> syncHistoryItems = AssetHelper.loadSyncHistoryItems(context.getContentResolver(), SyncContentAdapter.sAssets);
                for (SyncHistoryItem syncHistoryItem : syncHistoryItems) {
                    SyncContentAdapter.syncContent(context, syncHistoryItem);
                }

                // Restore any user data saved from the reset.
                SyncUtils.checkForForcedResetContentDataRestore(context);

                // Download all past learning activity states again.
                SyncUtils.downloadStates(context, downloadedUserAsset);

                // Let interested parties know that the forced content update is done.
                SyncUtils.sendUpgradeBroadcast(context, SyncUtils.SYNC_FORCED_CONTENT_UPDATE, false);

                // Reset the user activity since the local state got wiped.
                UserUtils.resetActivity(context, false);
            }
        }
    }

    /**
     * Processes user certification asset state after download.
     *
     * @param context   The application context.
     * @param assetData The download response data.
     * @param userAsset The user asset object.
     */
    @VisibleForTesting
    public static <T extends Asset> void processUserCertificationAssetState(@NonNull Context context,
                                                                            @NonNull AssetData<T> assetData,
                                                                            @NonNull UserAsset userAsset) {
        Debug.v();

        for (final Asset asset : assetData.assets) {
            // Stale flashcard states are pruned before this asset's insert operations are applied.
            UserCertificationAsset userCertificationAsset = (UserCertificationAsset) asset;

            // Remove the old states for the certification asset that is being processed.
            removeOldStates(context, userAsset, userCertificationAsset);

            // Save asset to local database.
            try {
                // Each state can have more then one insert and or update operation; they are
                // applied as one batch.
                context.getContentResolver().applyBatch("com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider",
                        userCertificationAsset.createInsertDatabaseOperations());
            } catch (Exception e) {
                // A failed batch is only logged, and the remaining certification assets are still
                // processed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Processes user profile state entries after download. It expects to return only one row.
     *
     * @param context   The application context.
     * @param assetData The download response data.
     * @param userAsset The user asset object.
     */
    private static <T extends Asset> void processUserProfileState(@NonNull Context context,
                                                                  @NonNull AssetData<T> assetData,
                                                                  @NonNull UserAsset userAsset) {
        Debug.v();

        // Only the first row is used.
        if (assetData.assets.size() > 0) {
            UserProfileState userProfileState = (UserProfileState) assetData.assets.get(0);

            Debug.v("Downloaded user profile states counts: %d",
                    userProfileState.user_profile != null ? userProfileState.user_profile.size() : 0);

            // A null map leaves the local entries untouched. A present map, even an empty one,
            // replaces them all. Entries are saved as synced so they are not posted back.
            if (userProfileState.user_profile != null) {
                // Delete local user profile states.
                context.getContentResolver().delete(
                        DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserProfileStateEntries.CONTENT_URI, String.valueOf(userAsset.getId())),
                        null, null);

                UserProfileStateEntry userProfileStateEntry;
                for (Map.Entry<String, String> entry : userProfileState.user_profile.entrySet()) {
                    userProfileStateEntry = new UserProfileStateEntry();
                    userProfileStateEntry.setKey(entry.getKey());
                    userProfileStateEntry.setValue(entry.getValue());
                    userProfileStateEntry.setSynced(true);
                    AssetHelper.saveState(context, userAsset, userProfileStateEntry);
                }
            }
        }
    }

    /**
     * Processes user quiz asset state after download.
     *
     * @param context   The application context.
     * @param assetData The download response data.
     */
    private static <T extends Asset> void processUserQuizAssetState(@NonNull Context context, @NonNull AssetData<T> assetData) {
        // Create a list of unique user asset quiz ids available on the server.
        ArrayList<Integer> serverUserAssetQuizIds = new ArrayList<>();
        // An empty but successful download leaves the server list empty, so every local user quiz
        // is deleted below.
        for (T asset : assetData.assets) {
            UserQuizAsset userQuizAsset = (UserQuizAsset) asset;
            serverUserAssetQuizIds.add(userQuizAsset.getQuizId());
        }

        // Get the list of all user quiz assets locally and create a unique list of user quiz asset ids.
        ArrayList<UserQuizAsset> userQuizAssets = AssetHelper.loadUserQuizzesWithStates(context, false);
        ArrayList<Integer> localUserAssetQuizIds = new ArrayList<>();

        for (UserQuizAsset userQuizAsset : userQuizAssets) {
            localUserAssetQuizIds.add(userQuizAsset.getQuizId());
        }

        // Delete all user quiz assets that are not on the server list by looking for them
        // in the server quiz id list.
        for (UserQuizAsset userQuizAsset : userQuizAssets) {
            // Local rows are matched on quiz id but deleted by their local id.
            if (!serverUserAssetQuizIds.contains(userQuizAsset.getQuizId())) {
                Uri userQuizUri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizAsset.getId()));
                context.getContentResolver().delete(userQuizUri, null, null);
            }
        }

        // For each user asset quiz downloaded, check if there is a local user quiz asset for
        // it. If there is not, create a local user asset quiz for it.
        for (T asset : assetData.assets) {
            UserQuizAsset downloadedUserQuizAsset = (UserQuizAsset) asset;

            // localUserAssetQuizIds is not updated while saving, so two downloaded rows with the
            // same quiz id are both saved. New rows get a fresh local id and are marked synced so
            // they aren't uploaded back.
            if (!localUserAssetQuizIds.contains(downloadedUserQuizAsset.getQuizId())) {
                downloadedUserQuizAsset.setId(UserHelper.createUserQuizId(context));
                downloadedUserQuizAsset.setSynced(true);
                AssetHelper.saveState(context, downloadedUserQuizAsset);
            }
        }
    }

    /**
     * Processes user stats after download.
     *
     * @param context   The application context.
     * @param assetData The download response data.
     */
    private static <T extends Asset> void processUserStatsState(@NonNull Context context,
                                                                @NonNull AssetData<T> assetData) {
        // Only the first row is used.
        if (assetData.assets.size() > 0) {
            // Only the first row's counts are saved; no local count rows are deleted.
            UserStats userStats = (UserStats) assetData.assets.get(0);

            Debug.v("Downloaded questions answered counts: %d",
                    userStats.questionsAnsweredCountStates != null ? userStats.questionsAnsweredCountStates.size() : 0);

            if (userStats.questionsAnsweredCountStates != null && userStats.questionsAnsweredCountStates.size() > 0) {
                // Save the states to the database.
                for (QuestionsAnsweredCountState questionsAnsweredCountState : userStats.questionsAnsweredCountStates) {
                    AssetHelper.saveState(context, questionsAnsweredCountState);
                }
            }
        }
    }

    /**
     * Sends a delete request to the server.
     *
     * @param context   Application context.
     * @param userAsset The user asset data associated with the sync.
     * @param type      The type to use for the upload.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    private static Response pushDeleteToApi(@NonNull Context context,
                                            @NonNull UserAsset userAsset,
                                            @NonNull String type) {
        Debug.v();

        // Create the url to call.
        String url = "https://api.example/api/v3/" + type;

        // Make the delete call.
        Response networkClient = new NetworkClient.Builder(context)
                .setUrl(url)
                .setMethod(NetworkClient.Method.DELETE)
                .setUserAsset(userAsset)
                .buildAndRunSynchronously();

        return networkClient;
    }

    /**
     * Sends the states to the server.
     *
     * @param context   Application context.
     * @param userAsset The user asset data associated with the sync.
     * @param holder    The states to be sent to server.
     * @param method    The type of the method.
     * @param type      The type to use for the upload.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    private static Response pushStatesToApi(@NonNull Context context,
                                        @NonNull UserAsset userAsset,
                                        @NonNull StatesHolder holder,
                                        @NonNull NetworkClient.Method method,
                                        @NonNull String type) {
        // Only @Expose fields are written, further filtered by SerializationExclusionStrategy.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .addSerializationExclusionStrategy(new SerializationExclusionStrategy())
                .create();
        String jsonString = gson.toJson(holder);

        return pushStatesToApi(context, userAsset, jsonString, method, type);
    }

    /**
     * Removes flashcard modification local file images.
     *
     * @param context               Application context.
     * @param userId                The local user id.
     * @param rebuildFromTimestamp  Optional parameter, if set it removes files starting with
     *                              rebuild date.
     */
    private static void removeLocalFlashcardStateImages(@NonNull Context context, @Nullable String userId, long rebuildFromTimestamp) {
        Debug.v();

        // Collect all of the flashcard state images that need to be removed.
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<FlashcardState> flashcardStates = AssetHelper.loadFlashcardStatesWithLocalImagesToReset(contentResolver, userId, rebuildFromTimestamp);

        // Remove images from storage.
        for (FlashcardState flashcardState : flashcardStates) {
            String flashcardModificationPath = Utils.getImagePathIfExists(context, flashcardState.getLocalImageUrl(), false);
            Utils.deleteFile(flashcardModificationPath);
        }
    }

    /**
     * Removes old certification flashcard states from local database.
     *
     * @param context                   Application context.
     * @param userAsset                 The user asset for which the states should be deleted.
     * @param userCertificationAsset    The certification asset objects.
     */
    @VisibleForTesting
    public static void removeOldStates(@NonNull Context context,
                                       @NonNull UserAsset userAsset,
                                       @NonNull UserCertificationAsset userCertificationAsset) {
        Debug.v();

        ArrayList<CertificationFlashcardAsset> certificationFlashcardAssets = userCertificationAsset.getQuestionsDelivered();
        if (certificationFlashcardAssets != null) {
            ContentResolver contentResolver = context.getContentResolver();

            CertificationAsset certificationAsset = AssetHelper.loadCertification(contentResolver, userCertificationAsset.getCertificationId());
            Debug.v("certificationAsset: %s", certificationAsset);

            if (certificationAsset != null) {
                for (CertificationFlashcardAsset certificationFlashcardAsset : certificationFlashcardAssets) {
                    Debug.v("certificationFlashcardAsset: %s", certificationFlashcardAsset);

                    // Use each user certification flashcard id to find the current certification flashcard
                    // asset state.
                    CertificationFlashcardAsset currentCertificationFlashcardAsset =
                            AssetHelper.loadCertificationFlashcard(context, userAsset,
                                    userCertificationAsset.getId(), certificationFlashcardAsset.getId());
                    Debug.v("currentCertificationFlashcardAsset: %s", currentCertificationFlashcardAsset);

                    // Only delivered questions with no stored certification flashcard for this
                    // user certification are checked.
                    if (currentCertificationFlashcardAsset == null) {
                        // Load the flashcard state for the flashcard in the certification category.
                        BaseState flashcardSate = AssetHelper.loadFlashcardState(context,
                                userAsset, certificationFlashcardAsset.getId(), certificationAsset.getCategoryId());
                        Debug.v("flashcardSate: %s", flashcardSate);

                        // Need the mobile created at to compare the state date to the question delivery date
                        // for each state.
                        long stateMobileCreatedAt = flashcardSate.getMobileCreatedAt();
                        Debug.v("stateMobileCreatedAt: %s", stateMobileCreatedAt);

                        // A creation time of 0 gives nothing to compare, so the state is kept.
                        if (stateMobileCreatedAt != 0) {
                            String deliveryDateString = certificationFlashcardAsset.getDeliveryDate();
                            Debug.v("deliveryDate: %s", deliveryDateString);

                            long deliveryDate;
                            try {
                                // Locale.US makes month and day names parse the same whatever the
                                // device locale.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CertificationFlashcardAsset.DELIVERY_DATE_API_FORMAT, Locale.US);
                                Date date = simpleDateFormat.parse(deliveryDateString);
                                deliveryDate = date != null ? date.getTime() : 0L;
                            } catch (Exception e) {
                                // An unparsable or null delivery date becomes 0, which keeps the
                                // state.
                                deliveryDate = 0L;
                            }

                            Debug.v("questionDeliveryDate: %s", deliveryDate);

                            // A state is removed only when it was created more than one day before
                            // delivery. For example, a delivery at 864000000 ms (day 10) gives a
                            // cutoff of 777600000. A state from day 8.5 (734400000) is deleted;
                            // one from day 9.5 (820800000) is kept.
                            if (deliveryDate != 0 && (deliveryDate - TimeUnit.DAYS.toMillis(1) > stateMobileCreatedAt)) {
                                // Remove the stale state, created more than a day before the question was delivered.
                                Debug.v("Removing old state from device");
                                Uri stateUri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI,
                                        String.valueOf(userAsset.getId()));
                                int rowsDeleted = contentResolver.delete(stateUri, "_id=?",
                                        new String[]{String.valueOf(flashcardSate.getId())});
                                Debug.v("rowsDeleted: %d", rowsDeleted);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores or clears the upgrade dialog flag for the given action and broadcasts the action.
     *
     * @param context    The application context.
     * @param intentAction The intent action to broadcast.
     * @param showUpgradeDialog If true, stores the flag for showing the upgrade dialog; otherwise clears it.
     */
    @SuppressLint("ApplySharedPref")
    public static void sendUpgradeBroadcast(@NonNull Context context,
                                            @NonNull String intentAction,
                                            boolean showUpgradeDialog) {
        Debug.v("sendUpgradeBroadcast: action: %s, showUpgradeDialog: %b", intentAction, showUpgradeDialog);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The action string doubles as the preference key. commit() writes synchronously, so the
        // flag is stored before the broadcast is sent.
        if (showUpgradeDialog) {
            sharedPreferences.edit().putBoolean(intentAction, true).commit();
        } else {
            sharedPreferences.edit().remove(intentAction).commit();
        }

        Intent intent = new Intent(intentAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sets the time stamp this asset was last updated.
     *
     * @param context Application context.
     * @param userAsset The user asset object.
     * @param aClass The class represent the asset.
     * @param lastUpdateAt The time this asset was updated.
     */
    @VisibleForTesting
    public static void setLastUpdatedAtForUserStates(@NonNull Context context,
                                                     @NonNull UserAsset userAsset,
                                                     @NonNull Class<?> aClass,
                                                     long lastUpdateAt) {
        Debug.v("user: %s, class: %s, lastUpdatedAt: %s", userAsset, aClass, lastUpdateAt);

        Api api = aClass.getAnnotation(Api.class);
        if (api != null) {
            String assetUri = api.path();
            Uri contentUri = DatabaseContractHelper.addOverrideUserId(
                    DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(assetUri),
                    String.valueOf(userAsset.getId()));
            contentUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(contentUri);

            // Store the value in the history table.
            ContentValues values = new ContentValues();
            values.put("user_id", userAsset.getId());
            values.put("asset_uri", assetUri);
            // Callers pass the time of the last successful download, in the same seconds unit that
            // getLastUpdateAtForUserStates reads back.
            values.put("updated_at", String.valueOf(lastUpdateAt));
            context.getContentResolver().insert(contentUri, values);
        }
    }

    /**
     * Adds the content sync account and makes it syncable.
     *
     * @param context Application context.
     */
    public static void setupSyncAccount(@NonNull Context context) {
        Debug.v();

        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account account = getContentAccount();

        // Make the account syncable only when it was newly added.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            // addAccountExplicitly returns false when the account already exists, so syncability
            // is set only when the account is first created.
            ContentResolver.setIsSyncable(account, "com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider", 1);
        }
    }

    /**
     * Marks the state as synced.
     *
     * @param baseState The state to mark.
     */
    private static void setupSyncedState(@NonNull BaseState baseState) {
        baseState.setSynced(true);
    }

    /**
     * Verifies whether sync content should run, based on its parameters and time checks.
     *
     * @param extras The sync parameters.
     * @param context The application context. Can be null if manual sync is called. Only used for checking sync interval.
     * @return true if sync should run, false if sync should be skipped.
     */
    public static boolean shouldContinueSyncContent(@Nullable Context context, @Nullable Bundle extras) {
        // syncContent() sets SYNC_EXTRAS_MANUAL and SYNC_EXTRAS_EXPEDITED, so those requests
        // always pass here. A null context skips the time check, so only those flags decide.
        Debug.v("extras: %s", extras);

        // Always allow manual syncs to continue.
        boolean shouldContinue = isForcedOrExpedited(extras);

        // Check the last update time for regular syncs.
        if (!shouldContinue && context != null) {
            Debug.v("Regular sync, checking time period settings.");

            // Check the time the app was last synced.
            SyncHistoryItem syncHistoryItem = AssetHelper.loadSyncHistoryItem(context.getContentResolver(), AppAsset.class);
            Debug.v("last updated time: %d", syncHistoryItem.updated_at);

            // A regular sync runs only when the last app asset sync is more than 86400000 ms (24
            // hours) old. Here updated_at is compared as millis.
            if ((syncHistoryItem.updated_at + 86400000L) < System.currentTimeMillis()) {
                shouldContinue = true;
            }
        }

        Debug.v(shouldContinue);

        return shouldContinue;
    }

    /**
     * Requests content to be updated. Cancels a running or pending sync and starts the new sync right away.
     */
    public static void syncContent() {
        Debug.v();

        // If sync is requested we should cancel the previous sync request.
        if (SyncUtils.isSyncRunning()) {
            SyncUtils.cancelSync(getContentAccount());
        }

        Debug.v("Requesting new sync.");
        // MANUAL and EXPEDITED make isForcedOrExpedited true, so shouldContinueSyncContent never
        // skips this request on time grounds.
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(getContentAccount(), "com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider",
                bundle);
    }

    /**
     * Update auto-sync behavior based on app activity. If the app is inactive for too long it should
     * suspend auto-sync. If no user is logged in it should suspend auto-sync.
     * Otherwise the sync interval is changed based on user activity.
     *
     * @param context Application context.
     * @param userAsset User asset data.
     */
    public static void updateSyncLogic(@NonNull Context context, @Nullable UserAsset userAsset) {
        Debug.v();

        if (userAsset != null) {
            long now = System.currentTimeMillis();
            // The sync history stores seconds, hence the * 1000. With no history row the value is
            // 0, the elapsed time spans the whole epoch, and the check below always turns periodic
            // sync off.
            long lastActiveAt = getLastUpdateAtForUserStates(context, userAsset, UserAsset.class) * 1000;
            long maxInactiveAt = lastActiveAt + TimeUnit.DAYS.toMillis(SUSPEND_SYNC_AFTER_INACTIVITY_DAYS);
            // This is the time since the last UserAsset states sync, in millis. DAYS.convert
            // truncates it, so 6 days and 23 hours counts as 6.
            long lastRegularSyncAt = now - lastActiveAt;

            // The longer the user has been inactive, the longer the sync intervals will be:
            // ~0d inactivity: sync every 1d
            // ~1d inactivity: sync every 3d
            // ~2d inactivity: sync every ~5.5d
            double inactiveDays = TimeUnit.DAYS.convert(lastRegularSyncAt, TimeUnit.MILLISECONDS);
            // The (long) cast applies to the whole day count before it is multiplied by 86400, so
            // fractions of a day are dropped. For d whole inactive days the interval is d*1.75 +
            // d*d/4 + 1 days. 0 gives 1 day (86400 s), 1 gives 3 days (259200 s), 2 gives 5.5, cut
            // to 5 days (432000 s), and 7 gives 25.5, cut to 25 days.
            long syncFrequencySeconds = (long) ((inactiveDays * 1.75) + (0.25 * Math.pow(inactiveDays, 2)) + 1d) * 86400L;
            // Periodic sync stays on only while now plus the new interval is still within 30 days
            // of the last activity. The next sync lands about d + interval days after that
            // activity. 6 inactive days give 6 + 20 = 26, so sync stays on; 7 give 7 + 25 = 32, so
            // sync is turned off. Auto-sync therefore stops once 7 whole days pass without a user
            // states sync.
            long nextLatestActiveSyncAt = now + syncFrequencySeconds * 1000L;

            // If we have not reached the suspend limit after this inactive period, keep the periodic
            // sync with the new interval.
            if (nextLatestActiveSyncAt <= maxInactiveAt) {
                Debug.v("Enabling periodic sync schedule: %s days", TimeUnit.DAYS.convert(syncFrequencySeconds, TimeUnit.SECONDS));
                SyncUtils.enablePeriodicSync(true, syncFrequencySeconds);
            } else {
                // The next sync would be past the suspend limit.
                Debug.v("App is inactive for too long. Disabling auto sync.");
                SyncUtils.enablePeriodicSync(false, 0L);
            }
        } else {
            // With no user, both periodic and automatic sync are turned off.
            Debug.v("No user logged in or seed build. Disabling auto sync.");
            SyncUtils.enablePeriodicSync(false, 0L);
        }
    }

    /**
     * Posts all of the asset association states to the server and changes their sync status to uploaded.
     *
     * @param context   Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    public static Response uploadAssetAssociationStates(@NonNull Context context,
                                                        @NonNull UserAsset userAsset) {
        Debug.v();

        // Default response, used when nothing is uploaded.
        Response networkClient = new Response();

        // Create ContentValues that will be used if upload succeeds.
        ContentValues updateValues = new ContentValues();
        updateValues.put("synced", 1);

        // Load the states that are not synced yet.
        ArrayList<AssetAssociationState> actionStates = AssetHelper.loadAssetAssociationStates(context.getContentResolver(), userAsset, true);
        Debug.v("Asset association states to sync: %d, states: %s", actionStates.size(), actionStates);
        if (actionStates.size() > 0) {
            StatesHolder holder = new StatesHolder();
            holder.asset_association_states = actionStates;

            // Send the upload.
            Api api = AssetAssociationState.class.getAnnotation(Api.class);
            networkClient = pushStatesToApi(context, userAsset, holder, NetworkClient.Method.POST, api.path());
            if (networkClient.successful) {
                // Set sync / uploaded per row, so corresponding
                // local states are not uploaded again.
                for (AssetAssociationState state : actionStates) {
                    // Update row and set it has being uploaded.
                    Uri assetAssociationStateUri = DatabaseContract.AssetAssociationStates.CONTENT_URI;
                    // Matching on timestamp as well as _id leaves a row changed after loading
                    // unsynced for the next run.
                    String whereClause = "_id=" + state.getId()
                            + " AND timestamp=" + state.getTimestamp();
                    int rowsUpdated = context.getContentResolver().update(assetAssociationStateUri, updateValues, whereClause, null);
                    Debug.v("Asset Association States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            // Nothing to send counts as success, so the upload chain continues.
            networkClient.successful = true;
        }

        return networkClient;
    }

    /**
     * Posts all of the attachments states to the server and changes their sync status to uploaded.
     *
     * @param context   Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    public static Response uploadAttachmentStates(@NonNull Context context,
                                                  @NonNull UserAsset userAsset) {
        Debug.v();

        // Default response, used when nothing is uploaded.
        Response networkClient = new Response();

        // Create ContentValues that will be used if upload succeeds.
        ContentValues updateValues = new ContentValues();
        // Reset the elapsed seconds once uploaded.
        updateValues.put("elapsed_seconds", 0);
        updateValues.put("synced", 1);

        // Load the states that are not synced yet.
        ArrayList<AttachmentState> attachmentStates = AssetHelper.loadAttachmentStates(context.getContentResolver(), userAsset, true);
        Debug.v("Attachment states to sync: %d, states: %s", attachmentStates.size(), attachmentStates);
        if (attachmentStates.size() > 0) {
            StatesHolder holder = new StatesHolder();
            holder.attachment_states = attachmentStates;

            // Send the upload.
            Api api = AttachmentState.class.getAnnotation(Api.class);
            networkClient = pushStatesToApi(context, userAsset, holder, NetworkClient.Method.POST, api.path());
            if (networkClient.successful) {
                // Set sync / uploaded per row, so corresponding
                // local states are not uploaded again.
                for (AttachmentState state : attachmentStates) {
                    // Update row and set it has being uploaded.
                    Uri attachmentStateUri = DatabaseContract.AttachmentStates.CONTENT_URI;
                    // Only rows still matching the loaded mobile_created_at have elapsed_seconds
                    // reset and get marked synced.
                    String whereClause = "_id=" + state.getId()
                            + " AND mobile_created_at=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(attachmentStateUri, updateValues, whereClause, null);
                    Debug.v("Attachment States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            networkClient.successful = true;
        }

        return networkClient;
    }


    /**
     * Posts all of the bookmarks to the server and changes their sync status to uploaded.
     *
     * @param context   Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    static Response uploadBookmarks(@NonNull Context context,
                                             @NonNull UserAsset userAsset) {
        Debug.v();

        // Default response, used when nothing is uploaded.
        Response networkClient = new Response();

        // Create ContentValues that will be used if upload succeeds.
        ContentValues updateValues = new ContentValues();
        updateValues.put("synced", 1);

        // Load the states that are not synced yet.
        ArrayList<BookmarkState> bookmarkStates = AssetHelper.loadBookmarkStates(context.getContentResolver(), userAsset, true);
        Debug.v("Bookmark states to sync: %d, states: %s", bookmarkStates.size(), bookmarkStates);
        if (bookmarkStates.size() > 0) {
            // One request goes out per bookmark, using DELETE for locally deleted ones. The first
            // failure returns at once; bookmarks sent before it stay marked synced.
            for (BookmarkState bookmarkState : bookmarkStates) {
                StatesHolder holder = new StatesHolder();
                holder.bookmark = bookmarkState;

                // Send the upload.
                Api api = BookmarkState.class.getAnnotation(Api.class);

                networkClient = pushStatesToApi(context, userAsset, holder, bookmarkState.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST, api.path());

                if (networkClient.successful) {
                    // Set sync / uploaded per row, so corresponding
                    // local states are not uploaded again.

                    // Update row and set it has being uploaded.
                    Uri bookmarkUri = DatabaseContract.Bookmarks.CONTENT_URI;
                    // Matching on mobile_created_at as well as _id leaves a row re-created after
                    // loading unsynced, so it goes up on the next run.
                    String whereClause = "_id=" + bookmarkState.getId()
                            + " AND mobile_created_at=" + bookmarkState.getMobileCreatedAt();

                    int rowsUpdated = context.getContentResolver().update(bookmarkUri, updateValues, whereClause, null);
                    Debug.v("Bookmark States sync column rows updated: %d", rowsUpdated);
                } else {
                    return networkClient;
                }
            }
        } else {
            networkClient.successful = true;
        }

        return networkClient;
    }

    /**
     * Posts all of the category states to the server and changes their sync status to uploaded.
     *
     * @param context   Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    static Response uploadCategoryStates(@NonNull Context context,
                                                  @NonNull UserAsset userAsset) {
        Debug.v();

        // Default response, used when nothing is uploaded.
        Response networkClient = new Response();

        // Create ContentValues that will be used if upload succeeds.
        ContentValues updateValues = new ContentValues();
        updateValues.put("synced", 1);

        // Load the states that are not synced yet.
        ArrayList<CategoryState> actionStates = AssetHelper.loadCategoryStates(context.getContentResolver(), userAsset, true);
        Debug.v("Category states to sync: %d, states: %s", actionStates.size(), actionStates);
        if (actionStates.size() > 0) {
            StatesHolder holder = new StatesHolder();
            holder.category_states = actionStates;

            // Send the upload.
            Api api = CategoryState.class.getAnnotation(Api.class);
            networkClient = pushStatesToApi(context, userAsset, holder, NetworkClient.Method.POST, api.path());

            if (networkClient.successful) {
                // Set sync / uploaded per row, so corresponding
                // local states are not uploaded again.
                for (CategoryState state : actionStates) {
                    // Update row and set it has being uploaded.
                    Uri categoryStateUri = DatabaseContract.CategoryStates.CONTENT_URI;
                    String whereClause = "_id=" + state.getId()
                            + " AND mobile_created_at=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(categoryStateUri, updateValues, whereClause, null);
                    Debug.v("Category States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            networkClient.successful = true;
        }

        return networkClient;
    }

    /**
     * Posts all of the flashcard states to the server and changes their sync status to uploaded.
     *
     * @param context   Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    static Response uploadFlashcardStates(@NonNull Context context,
                                          @NonNull UserAsset userAsset) {
        Debug.v();

        // Default response, used when nothing is uploaded.
        Response networkClient = new Response();

        // Create ContentValues that will be used if upload succeeds.
        ContentValues updateValues = new ContentValues();
        updateValues.put("synced", 1);
        // Clear the image upload flag.
        updateValues.put("image_to_upload", 0);

        // Load the states that are not synced yet.
        ArrayList<FlashcardState> flashcardStates = AssetHelper.loadFlashcardStates(context.getContentResolver(), userAsset, true, false);
        Debug.v("Flashcard states to sync: %d", flashcardStates.size());
        if (flashcardStates.size() > 0) {
            // Convert the drawing images to base64.
            convertFlashcardStateImagesBase64(context, flashcardStates);
            // Drawings are encoded before the holder is built so the images go out in this
            // request. image_to_upload is cleared along with synced so they aren't sent again.
            StatesHolder holder = new StatesHolder();
            holder.flashcard_states = flashcardStates;

            // Send the upload.
            Api api = FlashcardState.class.getAnnotation(Api.class);
            networkClient = pushStatesToApi(context, userAsset, holder, NetworkClient.Method.POST, api.path());

            if (networkClient.successful) {
                // Set sync / uploaded per row, so corresponding
                // local states are not uploaded again.
                for (FlashcardState state : flashcardStates) {
                    // Update row and set it has being uploaded.
                    Uri flashcardStateUri = DatabaseContract.FlashcardStates.CONTENT_URI;
                    // Use the mobile created at as the identifier along with the id, since an old
                    // state and a new state can match on id.
                    String whereClause = "_id=" + state.getId()
                            + " AND mobile_created_at=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(flashcardStateUri, updateValues, whereClause, null);
                    Debug.v("Flashcard States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            networkClient.successful = true;
        }

        return networkClient;
    }

    /**
     * Posts all of the highlight states to the server and changes their sync status to uploaded.
     *
     * @param context   Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    private static Response uploadHighlights(@NonNull Context context,
                                                  @NonNull UserAsset userAsset) {
        Debug.v("Uploading highlights");

        // Default response, used when nothing is uploaded.
        Response networkClient = new Response();

        // Create ContentValues that will be used if upload succeeds.
        ContentValues updateValues = new ContentValues();
        updateValues.put("synced", 1);

        // Load the states that are not synced yet.
        ArrayList<HighlightState> highlightStates = AssetHelper.loadHighlightStates(context.getContentResolver(), userAsset, true);
        Debug.v("Highlight states to sync: %d", highlightStates.size());
        if (highlightStates.size() > 0) {
            // Same per-row rule as bookmarks: DELETE for deleted highlights, and a return on the
            // first failure.
            for (HighlightState highlightState : highlightStates) {
                StatesHolder holder = new StatesHolder();
                holder.highlight = highlightState;

                // Send the upload.
                Api api = HighlightState.class.getAnnotation(Api.class);
                networkClient = pushStatesToApi(context, userAsset, holder, highlightState.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST, api.path());
                if (networkClient.successful) {
                    // Set sync / uploaded per row, so corresponding
                    // local states are not uploaded again.

                    // Update row and set it has being uploaded.
                    Uri highlightUri = DatabaseContract.Highlights.CONTENT_URI;
                    // Bound arguments are used here, with the same _id plus mobile_created_at
                    // match as the other tables.
                    String whereClause = "_id=? AND mobile_created_at=?";
                    String[] whereArgs = { String.valueOf(highlightState.getId()),
                                           String.valueOf(highlightState.getMobileCreatedAt()) };

                    int rowsUpdated = context.getContentResolver().update(highlightUri, updateValues, whereClause, whereArgs);
                    Debug.v("Highlight States sync column row updated: %d", rowsUpdated);
                } else {
                    return networkClient;
                }
            }
        } else {
            networkClient.successful = true;
        }

        return networkClient;
    }

    /**
     * Posts all of the note states to the server and changes their sync status to uploaded.
     *
     * @param context   Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    private static Response uploadNotes(@NonNull Context context,
                                             @NonNull UserAsset userAsset) {
        Debug.v();

        // Default response, used when nothing is uploaded.
        Response networkClient = new Response();

        // Create ContentValues that will be used if upload succeeds.
        ContentValues updateValues = new ContentValues();
        updateValues.put("synced", 1);

        // Load the states that are not synced yet.
        ArrayList<NoteState> noteStates = AssetHelper.loadNoteStates(context.getContentResolver(), userAsset, true);
        Debug.v("Note states to sync: %d, states: %s", noteStates.size(), noteStates);
        if (noteStates.size() > 0) {
            for (NoteState noteState : noteStates) {
                StatesHolder holder = new StatesHolder();
                holder.note = noteState;

                // Send the upload.
                Api api = NoteState.class.getAnnotation(Api.class);
                networkClient = pushStatesToApi(context, userAsset, holder, noteState.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST, api.path());
                Debug.v("response: %s", networkClient);
                if (networkClient.successful) {
                    // Set sync / uploaded per row, so corresponding
                    // local states are not uploaded again.

                    // Update row and set it has being uploaded.
                    Uri noteStateUri = DatabaseContract.Notes.CONTENT_URI;
                    // Notes match on updated_at, so a note edited after it was loaded stays
                    // unsynced and is sent again.
                    String whereClause = "_id=" + noteState.getId()
                            + " AND updated_at=" + noteState.getUpdatedAt();
                    int rowsUpdated = context.getContentResolver().update(noteStateUri, updateValues, whereClause, null);
                    Debug.v("Note States sync column rows updated: %d", rowsUpdated);
                } else {
                    return networkClient;
                }
            }
        } else {
            networkClient.successful = true;
        }

        return networkClient;
    }

    /**
     * Posts all of the purchase receipts to the server and changes their sync status to uploaded.
     *
     * @param context Application context.
     */
    public static void uploadPurchaseReceipts(@NonNull final Context context) {
        final ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            // This runs with the active user; with nobody logged in, nothing is sent.
            UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

            if (user != null) {
                Debug.v("User id: %d; email: %s", user.getId(), user.getEmail());

                Response response = uploadPurchaseReceipts(context, user);

                Debug.v("Uploading user states was %s", response.successful ? "successful" : "not successful");
            }

            service.shutdown();
        });
    }

    /**
     * Uploads and optionally downloads all of the current states for the given user. If a callback
     * is sent in, the call back will be called with the result.
     *
     * @param context   The current context.
     * @param userAsset User asset data.
     * @param downloadStates Specifies if the user states should be downloaded after uploading succeeds.
     * @param callback Used when the upload and download is complete in order to refresh the data displayed.
     */
    public static void uploadStates(@NonNull final Context context,
                                    @NonNull final UserAsset userAsset,
                                    final boolean downloadStates,
                                    @Nullable final Callback callback) {
        Debug.v("User id: %d; email: %s, download: %b", userAsset.getId(), userAsset.getEmail(), downloadStates);

        final ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // The download runs only after every upload step succeeded, so unsynced local states
            // reach the server before server data is applied. The callback reports the upload
            // result only and runs on the main thread.
            boolean uploadSuccessful = SyncUtils.uploadStatesNetworkRequest(context, userAsset);

            Debug.v("Uploading user states was %s", uploadSuccessful ? "successful" : "not successful");

            if (uploadSuccessful && downloadStates) {
                Debug.v("Starting state download");

                SyncUtils.downloadStates(context, userAsset);
            }

            // Notify upload / download successful.
            if (callback != null) {
                mainHandler.post(() -> callback.onCompleted(uploadSuccessful));
            }

            service.shutdown();
        });
    }

    /**
     * Uploads all state data for the user, stopping at the first failed upload.
     * <p>
     * Note: called from the sync thread
     *
     * @param context   Application context.
     * @param userAsset The user to send the states for.
     * @return TRUE if all requests were successful or FALSE if not.
     */
    @WorkerThread
    public static boolean uploadStatesNetworkRequest(@NonNull Context context,
                                                                @NonNull UserAsset userAsset) {
        Debug.v("Uploading states for user: %s", userAsset);

        Response response;

        // Purchase receipts are uploaded first. User quizzes go up before flashcard and category
        // states because the quiz upload rewrites their category_id to the id the server returns.
        // Uploading those states first would send the old local ids. The chain stops at the first
        // failed step and leaves the later types unsynced until the next run. A 401 on the active
        // user also triggers re-authentication.
        response = uploadPurchaseReceipts(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }

        response = uploadUserQuizzes(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }

        response = uploadFlashcardStates(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }

        response = uploadCategoryStates(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }

        response = uploadUser(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }

        response = uploadUserStates(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }

        response = uploadBookmarks(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }

        response = uploadHighlights(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }

        response = uploadNotes(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }

        response = uploadTopicStates(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }
        response = uploadAssetAssociationStates(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }

        response = SyncUtils.uploadAttachmentStates(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }

        response = uploadUserDatums(context, userAsset);
        if (!continueWithSync(context, response, userAsset)) {
            return false;
        }

        response = uploadUserProfileStates(context, userAsset);
        return continueWithSync(context, response, userAsset);
    }

    /**
     * Posts all of the topic states to the server and changes their sync status to uploaded.
     *
     * @param context   Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    public static Response uploadTopicStates(@NonNull Context context,
                                             @NonNull UserAsset userAsset) {
        Debug.v();

        // Default response, used when nothing is uploaded.
        Response networkClient = new Response();

        // Create ContentValues that will be used if upload succeeds.
        ContentValues updateValues = new ContentValues();
        updateValues.put("synced", 1);

        // Load the states that are not synced yet.
        ArrayList<TopicState> actionStates = AssetHelper.loadTopicStates(context.getContentResolver(), userAsset, true);
        Debug.v("Topic states to sync: %d, states: %s", actionStates.size(), actionStates);
        if (actionStates.size() > 0) {
            StatesHolder holder = new StatesHolder();
            holder.topic_states = actionStates;

            // Send the upload.
            Api api = TopicState.class.getAnnotation(Api.class);
            networkClient = pushStatesToApi(context, userAsset, holder, NetworkClient.Method.POST, api.path());

            if (networkClient.successful) {
                // Set sync / uploaded per row, so corresponding
                // local states are not uploaded again.
                for (TopicState state : actionStates) {
                    // Update row and set it has being uploaded.
                    Uri newStateUri = DatabaseContract.TopicStates.CONTENT_URI;
                    String whereClause = "_id=" + state.getId()
                            + " AND mobile_created_at=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(newStateUri, updateValues, whereClause, null);
                    Debug.v("Topic States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            networkClient.successful = true;
        }

        return networkClient;
    }

    /**
     * Sends the user data to the server.
     *
     * @param context            Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    static Response uploadUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();

        Response networkClient = new Response();

        StatesHolder holder = new StatesHolder();
        holder.user = userAsset;

        // Send the upload.
        Api api = UserAsset.class.getAnnotation(Api.class);
        // The user is always sent, with no unsynced check, as a PUT of the whole object.
        networkClient = pushStatesToApi(context, userAsset, holder, NetworkClient.Method.PUT, api.path());

        if (networkClient.successful) {
            Debug.v("User synced");
        }

        return networkClient;
    }

    /**
     * Posts a user datum, which includes Apptimize variant info (experiment data).
     *
     * @param context Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    private static Response uploadUserDatums(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();

        // This Gson has no SerializationExclusionStrategy, unlike the holder overload. Only
        // @Expose fields of UserDatum are written.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        UserDatum userDatum = new UserDatum();
        Map<String, String> userDatumData = new HashMap<>();

        // Send up apptimize variant info so that we can use it to analyze the results of an apptimize experiment.
        Map<String, String> apptimizeValues = ApptimizeHelper.getAllApptimizeValues(context);
        // Each nested map is turned into a JSON string first, so data maps names to strings, not
        // to nested objects.
        userDatumData.put(context.getString(R.string.user_datum_apptimize_variants), gson.toJson(apptimizeValues));

        // Add in mobile specific info, such as the Android version, device name, last time user synced data and app version.
        Map<String, String> mobileInfo = new HashMap<>();
        mobileInfo.put(context.getString(R.string.user_datum_android_version), String.valueOf(Build.VERSION.SDK_INT));
        mobileInfo.put(context.getString(R.string.user_datum_device), Utils.getDeviceName());
        // The seconds value from the history table is converted to millis for formatDateTime. It
        // is omitted when the user was never synced.
        long lastSyncedAt = getLastUpdateAtForUserStates(context, userAsset, UserAsset.class) * 1000L;
        if (lastSyncedAt > 0L) {
            mobileInfo.put(context.getString(R.string.user_datum_last_synced_at),
                    DateUtils.formatDateTime(context, lastSyncedAt, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        }
        mobileInfo.put(context.getString(R.string.user_datum_app_version), Utils.getAppVersionString());
        userDatumData.put(context.getString(R.string.user_datum_mobile_info), gson.toJson(mobileInfo));

        // Add in the number of sessions.
        if (Analytics.getInstance().isLocalyticsInitialized()) {
            String totalLaunches = Localytics.getCustomDimension(9); // Custom dimension for number of sessions
            userDatumData.put(context.getString(R.string.user_datum_number_of_sessions), totalLaunches);
        }

        // Add the anticipated test date
        long estimatedTestDate = userAsset.getEstimatedTestDate();
        // 0 means no test date is set. Otherwise the epoch millis are formatted with the month
        // name, a two-digit day and the year.
        String testDate = estimatedTestDate == 0 ? context.getString(R.string.not_scheduled_yet) : DateFormatUtils.format(estimatedTestDate, "MMMM dd, yyyy");
        userDatumData.put(context.getString(R.string.user_datum_test_date), testDate);

        userDatum.data = userDatumData;
        String json = gson.toJson(userDatum);
        Debug.v("jsonString: %s", json);

        // Send the upload.
        Api api = UserDatum.class.getAnnotation(Api.class);
        return pushStatesToApi(context, userAsset, json, NetworkClient.Method.POST, api.path());
    }

    /**
     * Uploads user profile states.
     *
     * @param context Application context.
     */
    public static void uploadUserProfileStates(@NonNull final Context context) {
        Debug.v();

        final ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            // Same pattern as uploadPurchaseReceipts: the active user on a one-shot executor, and
            // nothing sent without one.
            UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

            Debug.v("user: %s", userAsset);

            if (userAsset != null) {
                // Make the network request.
                Response response = uploadUserProfileStates(context, userAsset);

                Debug.v("Uploading user profile states was %s", response.successful ? "successful" : "not successful");
            }

            service.shutdown();
        });
    }

    /**
     * Posts all of the user quizzes to the server and changes their sync status to uploaded.
     *
     * @param context   Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    static Response uploadUserQuizzes(@NonNull Context context,
                                           @NonNull UserAsset userAsset) {
        Debug.v();

        Api api = UserQuizAsset.class.getAnnotation(Api.class);
        String upload = api.path();

        // The response that will be returned based on the type of upload.
        Response networkClient = new Response();
        // The result starts as success so an empty list still reaches the delete phase.
        networkClient.successful = true;

        // The user quizzes are updated with the server response.
        ArrayList<UserQuizAsset> userQuizAssets = AssetHelper.loadUnsyncedUserQuizzes(context.getContentResolver(), userAsset);
        Debug.v("User Quizzes to sync: %d", userQuizAssets.size());

        if (userQuizAssets.size() > 0) {
            StatesHolder holder = new StatesHolder();
            for (UserQuizAsset userQuizAsset : userQuizAssets) {
                Debug.v("unsyncedQuizAsset: %s", userQuizAsset);
                // The holder is reused, and each request carries only the current quiz.
                holder.user_quiz_asset = userQuizAsset;

                // Send a request for each user quiz.
                networkClient = pushStatesToApi(context, userAsset, holder, NetworkClient.Method.POST, upload);

                // The response holds the quiz with its server-side ids. In one batch, the local
                // row is updated by its local id, and category and flashcard states still on the
                // old local category id move to the returned category id.
                if (networkClient.successful) {
                    // syncedUserQuizAsset will have the updated user asset quiz id and the quiz id set.
                    ResponseData response = AssetFactory.createAssetsFromResponse(UserQuizAsset.class, networkClient.content);
                    if (response.assets.size() > 0) {
                        for (Object asset : response.assets) {
                            UserQuizAsset syncedUserQuizAsset = (UserQuizAsset) asset;

                            try {
                                ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                                // Add an update statement for the user quiz.
                                syncedUserQuizAsset.setSynced(true);
                                // The local deleted flag is carried over, so a quiz deleted before
                                // its first upload is still removed in the delete phase.
                                syncedUserQuizAsset.setDeleted(userQuizAsset.isDeleted());
                                Uri userQuizUri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizAsset.getId()));
                                ContentProviderOperation operation = ContentProviderOperation
                                        .newUpdate(userQuizUri)
                                        .withValues(syncedUserQuizAsset.getContentValues())
                                        .build();
                                operations.add(operation);

                                // Update the category state category id to link the category state
                                // to its corresponding user quiz.
                                ContentValues categoryStateValues = new ContentValues();
                                categoryStateValues.put("category_id", syncedUserQuizAsset.getCategoryId());
                                Uri categoryStateUri = DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(userQuizAsset.getCategoryId()));
                                operation = ContentProviderOperation.newUpdate(categoryStateUri)
                                        .withValues(categoryStateValues)
                                        .build();
                                operations.add(operation);

                                // Update the flashcard state category id as well.
                                ContentValues flashcardStateValues = new ContentValues();
                                flashcardStateValues.put("category_id", syncedUserQuizAsset.getCategoryId());
                                operation = ContentProviderOperation.newUpdate(DatabaseContract.FlashcardStates.CONTENT_URI)
                                        .withValues(flashcardStateValues)
                                        .withSelection("category_id=?",
                                                new String[]{String.valueOf(userQuizAsset.getCategoryId())})
                                        .build();
                                operations.add(operation);

                                context.getContentResolver().applyBatch("com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider",
                                        operations);
                            } catch (Exception e) {
                                // A batch failure is only logged. The request itself succeeded, so
                                // the method can still report success.
                                Debug.e(e);
                            }
                        }
                    }
                } else {
                    // The first failed request stops the remaining uploads and, through the
                    // successful flag, skips the delete phase.
                    break;
                }
            }
        }

        if (networkClient.successful) {
            // Send up server calls to delete all of the user quizzes that should be deleted.
            userQuizAssets = AssetHelper.loadDeletedUserQuizzes(context.getContentResolver(), userAsset);
            Debug.v("User Quizzes to delete: %d", userQuizAssets.size());
            if (userQuizAssets.size() > 0) {
                for (UserQuizAsset userQuizAsset : userQuizAssets) {
                    // Send a delete request for the user quiz.
                    Response deleteResponse = pushDeleteToApi(context, userAsset, upload + '/' + userQuizAsset.getQuizId());
                    Debug.v("response: %s", deleteResponse);

                    // A failed delete keeps the local row for the next run and marks the result
                    // failed, but the loop still tries the remaining quizzes. The server is
                    // addressed by quiz id, the local row by local id.
                    if (deleteResponse.successful) {
                        // Delete the local entry
                        Uri userQuizUri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizAsset.getId()));
                        context.getContentResolver().delete(userQuizUri, null, null);
                    } else {
                        networkClient.successful = false;
                    }
                }
            }
        }

        return networkClient;
    }

    /**
     * Posts all of the user states to the server and changes their sync status to uploaded.
     *
     * @param context   Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    static Response uploadUserStates(@NonNull Context context,
                                         @NonNull UserAsset userAsset) {
        Debug.v();

        // Default response, used when nothing is uploaded.
        Response networkClient = new Response();

        // Create ContentValues that will be used if upload succeeds.
        ContentValues updateValues = new ContentValues();
        updateValues.put("synced", 1);

        // Load the states that are not synced yet.
        ArrayList<UserState> userStates = AssetHelper.loadUserStates(context.getContentResolver(), userAsset, true);
        Debug.v("User states to sync: %d", userStates.size());
        if (userStates.size() > 0) {
            StatesHolder holder = new StatesHolder();
            holder.user_states = userStates;

            // Send the upload.
            Api api = UserState.class.getAnnotation(Api.class);
            networkClient = pushStatesToApi(context, userAsset, holder, NetworkClient.Method.POST, api.path());

            if (networkClient.successful) {
                // Set sync / uploaded per row, so corresponding
                // local states are not uploaded again.
                for (UserState state : userStates) {
                    // Update row and set it has being uploaded.
                    Uri userStateUri = DatabaseContract.UserStates.CONTENT_URI;
                    String whereClause = "_id=" + state.getId()
                            + " AND mobile_created_at=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(userStateUri, updateValues, whereClause, null);
                    Debug.v("User States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            networkClient.successful = true;
        }

        return networkClient;
    }

    /**
     * Posts all of the purchase receipts to the server and changes their sync status to uploaded.
     *
     * @param context            Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    public static Response uploadPurchaseReceipts(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();

        // Default response, used when nothing is uploaded.
        Response networkClient = new Response();

        // Create ContentValues that will be used if upload succeeds.
        ContentValues updateValues = new ContentValues();
        updateValues.put("synced", 1);

        // Load the receipts that are not synced yet.
        ArrayList<PurchaseReceiptAsset> purchaseReceipts = AssetHelper.loadPurchaseReceipts(context.getContentResolver(), userAsset, true);
        Debug.v("Purchase receipts to sync: %s", purchaseReceipts);
        if (purchaseReceipts.size() > 0) {
            StatesHolder holder = new StatesHolder();
            holder.purchase_receipts = purchaseReceipts;

            // Send the upload.
            Api api = PurchaseReceiptAsset.class.getAnnotation(Api.class);
            networkClient = pushStatesToApi(context, userAsset, holder, NetworkClient.Method.POST, api.path());

            if (networkClient.successful) {
                // Set sync / uploaded per row, so corresponding
                // local states are not uploaded again.
                for (PurchaseReceiptAsset state : purchaseReceipts) {
                    // Update row and set it has being uploaded.
                    Uri purchaseReceiptUri = DatabaseContract.PurchaseReceipts.CONTENT_URI;
                    // Receipts are matched on _id alone.
                    String whereClause = "_id=" + state.getId();
                    int rowsUpdated = context.getContentResolver().update(purchaseReceiptUri, updateValues, whereClause, null);
                    Debug.v("Purchase receipt sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            networkClient.successful = true;
        }

        return networkClient;
    }

    /**
     * Posts all of the created user profile states to the server to keep in sync with locally modified
     * user profile states. Once posted, the synced column of created values is updated so they won't be
     * posted again if they aren't modified.
     *
     * @param context            Application context.
     * @param userAsset User asset data.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    private static Response uploadUserProfileStates(@NonNull Context context,
                                                    @NonNull UserAsset userAsset) {
        Debug.v();

        // Default response, used when nothing is uploaded.
        Response networkClient = new Response();

        // Load the entries that are not synced yet.
        ArrayList<UserProfileStateEntry> userProfileStateEntries = AssetHelper.loadUserProfileStateEntries(context, userAsset, true);
        Debug.v("User Profile states to sync: %d, states: %s", userProfileStateEntries.size(), userProfileStateEntries);
        if (userProfileStateEntries.size() > 0) {
            HashMap<String, String> map = new HashMap<>();

            // Create a map of key value pairs of created user profile state entries.
            for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
                // A later entry with the same key overwrites an earlier one in the map, but every
                // loaded row is still marked synced below.
                map.put(userProfileStateEntry.getKey(), userProfileStateEntry.getValue());
            }

            StatesHolder holder = new StatesHolder();

            holder.user_profile = map;

            // Send the upload.
            Api api = UserProfileState.class.getAnnotation(Api.class);
            // All entries are sent as one PUT of the key-value map.
            networkClient = pushStatesToApi(context, userAsset, holder, NetworkClient.Method.PUT, api.path());

            if (networkClient.successful) {
                ContentValues updateValues = new ContentValues();

                // Set sync / uploaded column rows, so corresponding local states are not uploaded again.
                updateValues.put("synced", 1);

                // Set sync / uploaded per row, so corresponding local states are not uploaded again.
                for (UserProfileStateEntry state : userProfileStateEntries) {
                    // Update row and set it has being uploaded.
                    Uri userProfileStateEntryUri = DatabaseContract.UserProfileStateEntries.CONTENT_URI;
                    String whereClause = "_id=" + state.getId();
                    int rowsUpdated = context.getContentResolver().update(userProfileStateEntryUri, updateValues, whereClause, null);
                    Debug.v("User Profile sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            networkClient.successful = true;
        }

        return networkClient;
    }

    /**
     * Returns whether the sync should continue after an upload. Requests a re-authentication
     * when the server rejected the current user's token.
     *
     * @param context Application context.
     * @param data    Upload response.
     * @param currentUser The current user who might have had to re-authenticate.
     * @return true if network process should continue, false otherwise.
     */
    public static boolean continueWithSync(@NonNull Context context, @NonNull Response data, @NonNull UserAsset currentUser) {
        Debug.v(data.successful);

        boolean continueWithSync = data.successful;

        if (!continueWithSync && data.status == 401) {
            // Re authenticate.
            int user = UserHelper.getActiveUser(context);
            // Same rule as the AssetData overload: re-authenticate only when the 401 belongs to
            // the active user.
            if (user > 0 && user == currentUser.getId()) {
                authenticate(context, currentUser);
            }
        }

        return continueWithSync;
    }

    /**
     * Post the content to the server.
     *
     * @param context Application context.
     * @param userAsset The user making the request.
     * @param jsonString The json to send up.
     * @param method The method to use for the call, i.e. PUT / POST / DELETE.
     * @param type The path of the api.
     * @return The response including status and content.
     */
    @NonNull
    @WorkerThread
    private static Response pushStatesToApi(@NonNull Context context,
                                            @NonNull UserAsset userAsset,
                                            @NonNull String jsonString,
                                            @NonNull NetworkClient.Method method,
                                            @NonNull String type) {
        Debug.v("type: %s, method: %s", type, method);

        // Default response, used when the request fails with an exception.
        Response networkClient = new Response();

        // Any exception while building or running the request returns the fresh Response created
        // above.
        try {
            Debug.v(jsonString);

            // Create the url to call.
            String url = "https://api.example/api/v3/" + type;

            // Send the json string.
            networkClient = new NetworkClient.Builder(context)
                    .setUrl(url)
                    .setMethod(method)
                    .setRequestBody(jsonString)
                    .setUserAsset(userAsset)
                    .buildAndRunSynchronously();
        } catch (Exception e) {
            Debug.e(e);
        }

        Debug.v(networkClient);

        return networkClient;
    }

    /**
     * Downloads states from the server.
     *
     * <p><font color='red'>Note: This method can't be called from the main thread.</font></p>
     *
     * @param context  Application context.
     * @param userAsset   User asset data.
     * @param tClass      Class of the asset that we want to download. The URI to where to get the
     *                    assets is retrieved from Annotation when we process the asset in a
     *                    generic way. Check the Api Annotation class for details.
     * @return The list of assets with download status and last update time.
     */
    @NonNull
    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadStates(@NonNull Context context,
                                                                @NonNull UserAsset userAsset,
                                                                @NonNull Class<T> tClass) {
        Debug.v("Downloading states: %s", tClass);

        // This is 0 when this class was never downloaded for the user.
        long lastUpdateAt = getLastUpdateAtForUserStates(context, userAsset, tClass);

        // Get user data from the API.
        AssetData<T> userAssetData = SyncUtils.downloadContentFromApi(context, userAsset, tClass, lastUpdateAt);

        // Processing and the new sync time happen only on success, so a failed download is retried
        // from the same time on the next run.
        if (userAssetData.successful) {
            // Classes without their own branch go to processState and must extend BaseState.
            if (UserAsset.class.equals(tClass)) {
                processUserAssetState(context, userAssetData, userAsset);
            } else if (UserQuizAsset.class.equals(tClass)) {
                processUserQuizAssetState(context, userAssetData);
            } else if (PurchaseReceiptAsset.class.equals(tClass)) {
                processPurchaseReceiptAssetState(context, userAssetData);
            } else if (UserCertificationAsset.class.equals(tClass)) {
                processUserCertificationAssetState(context, userAssetData, userAsset);
            } else if (UserStats.class.equals(tClass)) {
                processUserStatsState(context, userAssetData);
            } else if (UserProfileState.class.equals(tClass)) {
                processUserProfileState(context, userAssetData, userAsset);
            } else {
                processState(context, userAssetData);
            }

            // Save the time that user states were update on the device.
            SyncUtils.setLastUpdatedAtForUserStates(context, userAsset, tClass, userAssetData.lastUpdatedAt);
        }

        return userAssetData;
    }
}
