package com.qualadex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TransitionAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseObserver;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

@SuppressLint("ApplySharedPref")
public class TransitionHelper {

    private static TransitionHelper sInstance;

    /**
     * Looper the observer handlers are bound to.
     */
    private static Looper sObserverLooper;

    private static final String KEY_PARAMS_EVENT_TIME = "key_event_time";
    private static final String KEY_PARAMS_JOB_ID = "key_job_id";
    private static final String KEY_PARAMS_USER_ID = "key_user_id";

    private static final String KEY_INTENT_EXTRA_EVENT_TIME = "event";
    private static final String KEY_INTENT_EXTRA_OPEN = "open";
    private static final String KEY_INTENT_EXTRA_PREFS_KEY = "key";

    /**
     * AppReceiver is expected to route this action to pushNotificationAction.
     */
    static final String PUSH_NOTIFICATION_TRANSITION_ACTION = "com.gwhizmobile.barrons_nclexrn.transition_push_notification";

    private static final int NOTIFICATION_1_DAYS_OFFSET = -1;
    private static final int NOTIFICATION_2_DAYS_OFFSET = 0;
    private static final int NOTIFICATION_3_DAYS_OFFSET = 2;

    private static final int NOTIFICATION_1_HOUR = 17;  // 5PM. 24 Hour Clock.
    private static final int NOTIFICATION_2_HOUR = 9;   // 9AM. 24 Hour Clock.
    private static final int NOTIFICATION_3_HOUR = 17;  // 5PM. 24 Hour Clock.

    interface SharedPrefs {
        /**
         * These flags are shared by all users and hold booleans that jobs set and clear.
         */
        String KEY_NOTIFICATION_1 = "transitions_key_notification_1";
        String KEY_NOTIFICATION_2 = "transitions_key_notification_2";
        String KEY_NOTIFICATION_3 = "transitions_key_notification_3";
        String KEY_NOTIFICATION_4 = "transitions_key_notification_4";
        /**
         * %1$s is filled with the user ID. These keys store the event time a message was seen for,
         * not a boolean.
         */
        String KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X = "transitions_key_notification_1_user_%1$s";
        String KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X = "transitions_key_notification_2_user_%1$s";
        String KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X = "transitions_key_notification_3_user_%1$s";
        String KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X = "transitions_key_notification_4_user_%1$s";
        String KEY_NOTIFICATION_EVENT_TIME = "transitions_key_notification_event_time";
        String KEY_PUSH_NOTIFICATION_DISPLAYED_1_USER_ID_X = "transitions_key_push_notification_1_user_%1$s";
        String KEY_PUSH_NOTIFICATION_DISPLAYED_2_USER_ID_X = "transitions_key_push_notification_2_user_%1$s";
        String KEY_PUSH_NOTIFICATION_DISPLAYED_3_USER_ID_X = "transitions_key_push_notification_3_user_%1$s";
    }

    /**
     * Holds local notification job types for using with {@link JobSchedulerService}.
     */
    @IntDef({JobType.timeInAppNotification_1_start, JobType.timeInAppNotification_1_end, JobType.timeInAppNotification_2_start, JobType.timeInAppNotification_2_end,
            JobType.timeInAppNotification_3_start, JobType.timeInAppNotification_3_end, JobType.timePushNotification_1, JobType.timePushNotification_2, JobType.timePushNotification_3})
    public @interface JobType {
        // IDs 1 to 6 drive the in-app flags. The 540xx values are push jobs and also serve as
        // notification IDs.
        int timeInAppNotification_1_start = 1;
        int timeInAppNotification_1_end = 2;
        int timeInAppNotification_2_start = 3;
        int timeInAppNotification_2_end = 4;
        int timeInAppNotification_3_start = 5;
        int timeInAppNotification_3_end = 6;
        int timePushNotification_1 = 54001;
        int timePushNotification_2 = 54002;
        int timePushNotification_3 = 54003;
    }

    /**
     * Configuration for transition notifications. InApp and PushNotifications.
     */
    private TransitionAsset mTransitionAsset;

    /**
     * User data.
     */
    private UserAsset mUserAsset;

    /**
     * Registered content observers and the resolver they are registered with.
     */
    private final ArrayList<DatabaseObserver> mObservers = new ArrayList<>();
    private ContentResolver mContentResolver;

    /**
     * Check if a transition topic is configured.
     *
     * @return True if a topic is configured, false otherwise.
     */
    public boolean isTopicEnabled() {
        Debug.v();

        // A topic ID of 0 or less counts as "no topic".
        boolean isEnabled = mTransitionAsset != null && mTransitionAsset.topic_id > 0;
        Debug.v("enabled: %b", isEnabled);

        return isEnabled;
    }

    /**
     * Open transition notifications topic.
     *
     * @param activity Current activity to open topic in.
     */
    public void openTopic(@NonNull Activity activity) {
        Debug.v();

        // Start messages topic.
        if (isTopicEnabled()) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("topic");
            navigationItemAsset.setResourceId(mTransitionAsset.topic_id);

            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    /**
     * Start questionnaire.
     *
     * @return {@link NavigationItemAsset} if started, null otherwise.
     */
    @Nullable
    public NavigationItemAsset startQuestionnaire(@NonNull Context context) {
        Debug.v();

        if (mTransitionAsset != null && mUserAsset != null) {

            // Check if date was set. User selected date and has destination set.
            TransitionAsset.Questionnaire transitionQuestionnaireAsset = findMatchingQuestionnaire(context, "date", mUserAsset.getClassification());

            Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);

            // Start questionnaire.
            if (context instanceof Activity && transitionQuestionnaireAsset != null && transitionQuestionnaireAsset.questionnaire_id > 0) {

                Debug.v("Starting questionnaire: %d", transitionQuestionnaireAsset.questionnaire_id);

                // Set questionnaire ID as resource.
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("questionnaire");
                navigationItemAsset.setResourceId(transitionQuestionnaireAsset.questionnaire_id);

                FragmentFactory.setFragment((Activity) context, navigationItemAsset);

                return navigationItemAsset;
            }
        }

        return null;
    }

    /**
     * Check if the transition banner should be displayed.
     *
     * @param context Current context.
     * @return True if the banner should be displayed, false otherwise.
     */
    public boolean checkForTransitionBanner(@NonNull Context context) {
        Debug.v();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // This is true from item 3's start job until cancelNotifications clears it, because item 3
        // has no end job.
        boolean displayMessage = sharedPreferences.getBoolean(SharedPrefs.KEY_NOTIFICATION_3, false);
        Debug.v("displayMessage: %b", displayMessage);

        return displayMessage;
    }

    /**
     * Get transition notification message.
     *
     * @return CharSequence of message or null if not set.
     */
    public CharSequence getTransitionMessage() {
        CharSequence message = mTransitionAsset != null ? Html.fromHtml(mTransitionAsset.transition_message_text) : null;
        Debug.v("message: %s", message);

        return message;
    }

    /**
     * Released transition resources.
     */
    public static void destroy() {
        Debug.v();

        // Unregister the observers and clear the instance. getInstance throws until
        // initialize runs again.
        TransitionHelper transitionHelper = sInstance;
        if (transitionHelper != null) {
            for (DatabaseObserver observer : transitionHelper.mObservers) {
                transitionHelper.mContentResolver.unregisterContentObserver(observer);
            }
        }
        sInstance = null;
    }

    /**
     * Initialize state transition notifications. Checks if user is setup and schedules notification dialogs.
     *
     * @param context Current context.
     */
    public static synchronized void initialize(@NonNull Context context) {
        Debug.v();

        // Repeated calls keep the first instance, so a new config or context is not picked up
        // until destroy has cleared it.
        if (sInstance == null) {

            // Use this thread's looper so observer is called on THIS thread and does not cause deadlock.
            // A thread without a looper uses the main looper, which is always running.
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
            }
            sObserverLooper = looper;

            // Create instance.
            sInstance = new TransitionHelper(context.getApplicationContext());
        }
    }

    /**
     * Get transition notifications.
     *
     * @return Instance or throws RuntimeException if not initialized.
     */
    public static TransitionHelper getInstance() {
        TransitionHelper transitionHelper = sInstance;
        if (transitionHelper != null) {
            return transitionHelper;
        }

        // Callers must run initialize first. There is no lazy creation.
        throw new RuntimeException("TransitionHelper not initialized!");
    }

    /**
     * Creates instance of transition notifications.
     */
    private TransitionHelper(@NonNull Context context) {
        Debug.v();

        mContentResolver = context.getContentResolver();

        String jsonConfig = AssetHelper.loadProductVar(context, context.getString(R.string.transitions_config_mobile), null);
        Debug.v("jsonConfig: %s", jsonConfig);

        // Parse config.
        mTransitionAsset = new Gson().fromJson(jsonConfig, TransitionAsset.class);
        Debug.v("transitionAsset: %s", mTransitionAsset);

        if (mTransitionAsset != null) {
            // Before we create the observers, load the user and check the current configuration.
            updateUser(context);

            // Subscribe to changes.
            subscribeForUserUpdates(context);

            // Subscribe to user profile state changes.
            subscribeForUserProfileConfigUpdates(context);
        } else {
            // Cancel any notifications.
            cancelNotifications(context, true);
        }
    }

    /**
     * Watch for changes in user data.
     *
     * @param context Current context.
     */
    private void subscribeForUserUpdates(@NonNull Context context) {

        DatabaseObserver observer = new DatabaseObserver(new Handler(sObserverLooper)) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("selfChange: %b, uri: %s", selfChange, uri);

                // Update user data.
                updateUser(context);
            }
        };
        // With notifyForDescendants set to true, changes to child URIs of the user table also
        // trigger an update.
        context.getContentResolver().registerContentObserver(DatabaseContract.User.CONTENT_URI, true, observer);
        mObservers.add(observer);
    }

    /**
     * Watch for changes in user profile data.
     *
     * @param context Current context.
     */
    private void subscribeForUserProfileConfigUpdates(@NonNull Context context) {

        DatabaseObserver observer = new DatabaseObserver(new Handler(sObserverLooper)) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("selfChange: %b, uri: %s", selfChange, uri);

                try {
                    // The ID is taken from the changed URI. A URI without a numeric ID throws, and
                    // that change is dropped silently.
                    int id = Integer.parseInt(DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri));
                    Debug.v("id: %d", id);

                    UserProfileStateEntry userProfileStateEntry = AssetHelper.loadUserProfileStateEntry(context, id);

                    if (userProfileStateEntry != null) {
                        // Only the changed entry is re-evaluated here, whereas a user change
                        // re-evaluates all entries.
                        updateUserProfileConfig(context, new ArrayList<UserProfileStateEntry>() {{
                            add(userProfileStateEntry);
                        }});
                    }
                } catch (Exception ignored) {
                }
            }
        };
        // With notifyForDescendants set to true, each changed entry URI triggers the callback,
        // which is needed for reading the ID from it.
        context.getContentResolver().registerContentObserver(DatabaseContract.UserProfileStateEntries.CONTENT_URI, true, observer);
        mObservers.add(observer);
    }

    /**
     * Update user configuration with a new data.
     *
     * @param context Current context.
     */
    private void updateUser(@NonNull Context context) {
        Debug.v();

        mUserAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        updateUserProfileConfig(context, AssetHelper.loadUserProfileStateEntries(context));
    }

    /**
     * Update user configurations with a new data.
     *
     * @param context                 Current context.
     * @param userProfileStateEntries Collection of user profile configs.
     */
    private void updateUserProfileConfig(@NonNull Context context, @NonNull ArrayList<UserProfileStateEntry> userProfileStateEntries) {
        Debug.v("userAsset: %s, userProfileStateEntries: %s", mUserAsset, userProfileStateEntries);

        // A user with no authentication token counts as logged out. Their user-specific keys are
        // also cleared, because mUserAsset is still set.
        if (mUserAsset == null || mUserAsset.getAuthenticationToken() == null) {
            cancelNotifications(context, true);
        } else {
            // User is logged in.
            for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
                createOrDeleteNotification(context, mUserAsset.getId(), userProfileStateEntry);
            }
        }
    }

    /**
     * Cancel scheduled notifications.
     *
     * @param context       Current context.
     * @param resetUserData True to reset user data, false otherwise.
     */
    @VisibleForTesting
    public void cancelNotifications(@NonNull Context context, boolean resetUserData) {
        Debug.v("resetUserData: %b", resetUserData);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Cancel ALL local notification for this user.
        if (jobScheduler != null) {
            // cancelAll removes every JobScheduler job of this app, not only transition jobs.
            jobScheduler.cancelAll();
        }

        cancelPushNotifications(context);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit()
                .remove(SharedPrefs.KEY_NOTIFICATION_1)
                .remove(SharedPrefs.KEY_NOTIFICATION_2)
                .remove(SharedPrefs.KEY_NOTIFICATION_3)
                .commit();

        // Reset user specific keys.
        if (mUserAsset != null && resetUserData) {
            Debug.v("Resetting user specific keys");

            int userID = mUserAsset.getId();

            // Clear user specific keys.
            sharedPreferences.edit()
                    .remove(SharedPrefs.KEY_NOTIFICATION_4)
                    .remove(SharedPrefs.KEY_NOTIFICATION_EVENT_TIME)
                    .remove(String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X, userID))
                    .remove(String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X, userID))
                    .remove(String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X, userID))
                    .remove(String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X, userID))
                    .commit();
        }
    }

    /**
     * Cancel all push notifications.
     *
     * @param context Current context.
     */
    private void cancelPushNotifications(@NonNull Context context) {
        Debug.v();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        notificationManagerCompat.cancel(JobType.timePushNotification_1);
        notificationManagerCompat.cancel(JobType.timePushNotification_2);
        notificationManagerCompat.cancel(JobType.timePushNotification_3);
    }

    /**
     * Create local schedule notification to action at specified time.
     *
     * @param context          Current context.
     * @param userId           User ID.
     * @param jobId            Job ID.
     * @param timeOffset       Time offset to invoke. Zero to run immediately.
     * @param eventTime        Event time.
     * @return JobInfo with data.
     */
    @NonNull
    private JobInfo createJobInfo(@NonNull Context context, int userId, int jobId, long timeOffset, long eventTime) {
        Debug.v("jobId: %d, timeOffset: %s", jobId, timeOffset);

        PersistableBundle persistableBundle = new PersistableBundle();
        // The extras carry the user and event time as they were when the job was scheduled. The
        // job compares these stored values at fire time, not the current ones.
        persistableBundle.putInt(KEY_PARAMS_JOB_ID, jobId);
        persistableBundle.putInt(KEY_PARAMS_USER_ID, userId);
        persistableBundle.putLong(KEY_PARAMS_EVENT_TIME, eventTime);

        // Create job info.
        return new JobInfo.Builder(jobId, new ComponentName(context, JobSchedulerService.class))
                .setPersisted(true)         // This will keep job info fire after app is closed or phone is restarted.
                .setExtras(persistableBundle)
                .setOverrideDeadline(timeOffset)    // Maximum delay to wait. Just in case we can not schedule because of system resources.
                .setMinimumLatency(timeOffset)      // Minimum delay to wait.
                .build();
    }

    /**
     * 1. Locate matching questionnaire for entry.<br>
     * 2. If no match, exit.<br>
     * 3. Else<br>
     * 3.a. Cancel notifications<br>
     * 3.b. If the entry has a date and the status is not set:<br>
     * 3.b.a. Save the event time and schedule or process notifications<br>
     *
     * @param context                 Current context.
     * @param userId                  User ID.
     * @param userProfileStateEntry   User profile configuration entry.
     */
    private void createOrDeleteNotification(@NonNull Context context, int userId, @NonNull UserProfileStateEntry userProfileStateEntry) {
        Debug.v("userProfileStateEntry: %s", userProfileStateEntry);

        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null) {
            // Check if this entry matches client transitionAsset.
            TransitionAsset.Questionnaire transitionQuestionnaireAsset = findMatchingQuestionnaire(context, mTransitionAsset, userProfileStateEntry, "date", mUserAsset.getClassification());
            Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);

            // Null means nothing to schedule.
            if (transitionQuestionnaireAsset != null) {
                // Cancel notifications.
                cancelNotifications(context, false);

                long currentTime = System.currentTimeMillis();
                long usersDateInMilliseconds = userProfileStateEntry.getValueAsTime();
                Debug.v("currentTime: %s, eventTime: %s", currentTime, usersDateInMilliseconds);

                if (usersDateInMilliseconds > 0) {

                    // Scheduling happens only when the questionnaire names a status field and that
                    // field has no value. If status_field is empty, nothing is scheduled.
                    boolean statusNotSet = false;
                    if (!TextUtils.isEmpty(transitionQuestionnaireAsset.status_field)) {
                        UserProfileStateEntry statusEntry = AssetHelper.loadUserProfileStateEntry(context, transitionQuestionnaireAsset.status_field);
                        Debug.v("statusEntry: %s", statusEntry);

                        if (statusEntry == null || statusEntry.getValue() == null) {
                            statusNotSet = true;
                        }
                    }
                    Debug.v("statusNotSet: %b", statusNotSet);

                    // Only schedule if the status is not set.
                    if (statusNotSet) {

                        // Save the event time so when user opens message we know they've seen this message.
                        saveEventTime(context, usersDateInMilliseconds);

                        // Schedule alerts at 5pm the day before, 9am on the day, and 5pm two days after the user's date.
                        long timeInAppNotification_1_start = usersDateInMilliseconds + TimeUnit.DAYS.toMillis(NOTIFICATION_1_DAYS_OFFSET);    // Offset user's date by offset.
                        long timeInAppNotification_1_end = timeInAppNotification_1_start + TimeUnit.DAYS.toMillis(1);    // Add one day to clear message in app.

                        long timeInAppNotification_2_start = usersDateInMilliseconds + TimeUnit.DAYS.toMillis(NOTIFICATION_2_DAYS_OFFSET); // Offset user's date by offset.
                        long timeInAppNotification_2_end = timeInAppNotification_2_start + TimeUnit.DAYS.toMillis(1); // Add one day to clear message in app.

                        long timeInAppNotification_3_start = usersDateInMilliseconds + TimeUnit.DAYS.toMillis(NOTIFICATION_3_DAYS_OFFSET); // Offset user's date by offset.

                        long timePushNotification_1 = timeInAppNotification_1_start + TimeUnit.HOURS.toMillis(NOTIFICATION_1_HOUR);    // 5pm on the day before.
                        long timePushNotification_2 = timeInAppNotification_2_start + TimeUnit.HOURS.toMillis(NOTIFICATION_2_HOUR);   // 9am on the day.
                        long timePushNotification_3 = timeInAppNotification_3_start + TimeUnit.HOURS.toMillis(NOTIFICATION_3_HOUR);   // 5pm two days after. No end date. Show message ALWAYS at this point.

                        ArrayList<JobInfo> jobInfos = new ArrayList<>();

                        // Check if schedule is either current time is less than in app notification end or end is zero (we do not remove last message from screen).
                        jobInfos.addAll(checkForItemSchedule(context,
                                userId,
                                usersDateInMilliseconds,
                                currentTime,
                                JobType.timeInAppNotification_1_start,
                                timeInAppNotification_1_start,
                                JobType.timeInAppNotification_1_end,
                                timeInAppNotification_1_end,
                                JobType.timePushNotification_1,
                                timePushNotification_1));
                        jobInfos.addAll(checkForItemSchedule(context,
                                userId,
                                usersDateInMilliseconds,
                                currentTime,
                                JobType.timeInAppNotification_2_start,
                                timeInAppNotification_2_start,
                                JobType.timeInAppNotification_2_end,
                                timeInAppNotification_2_end,
                                JobType.timePushNotification_2,
                                timePushNotification_2));
                        jobInfos.addAll(checkForItemSchedule(context,
                                userId,
                                usersDateInMilliseconds,
                                currentTime,
                                JobType.timeInAppNotification_3_start,
                                timeInAppNotification_3_start,
                                JobType.timeInAppNotification_3_end,
                                0,
                                JobType.timePushNotification_3,
                                timePushNotification_3));

                        for (JobInfo jobInfo : jobInfos) {

                            Debug.v("scheduling job (id: %s, timeOffset: %s)", jobInfo.getId(), jobInfo.getMaxExecutionDelayMillis());

                            // Check if delay is 0 seconds. If so, process scheduler.
                            if (jobInfo.getMaxExecutionDelayMillis() == 0) {
                                // Display and update notifications now.
                                TransitionHelper.processJobScheduler(context, jobInfo.getExtras());
                            } else {
                                // Schedule job for later.
                                jobScheduler.schedule(jobInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Show push notification if neither the in app message nor the push notification has been seen.
     *
     * @param context                  Current context.
     * @param userId                   User ID to store.
     * @param jobId                    Current job ID.
     * @param eventTime                User profile state configuration event time to compare against.
     * @param message                  Message to display in notification.
     * @param sharedPrefsKeyInAppNotification         Shared preferences key to check if in app notification has been displayed and dismissed.
     * @param sharedPrefsKyePushNotification    Shared preferences key to check if push notification has been displayed and dismissed.
     */
    private static void checkPushNotification(@NonNull Context context, int userId, int jobId, long eventTime, @NonNull String message, @NonNull String sharedPrefsKeyInAppNotification, @NonNull String sharedPrefsKyePushNotification) {
        Debug.v("jobId: %d, userId: %d, sharedPrefsKeyInAppNotification: %s, sharedPrefsKyePushNotification: %s, message: %s", jobId, userId, sharedPrefsKeyInAppNotification, sharedPrefsKyePushNotification, message);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get value from shared preferences (time).
        boolean inAppMessageDisplayed = sharedPreferences.getLong(String.format(sharedPrefsKeyInAppNotification, userId), 0) == eventTime;
        Debug.v("inAppMessageDisplayed: %b", inAppMessageDisplayed);

        // If in App message has not been seen by user check if push message is pending.
        if (!inAppMessageDisplayed) {

            // Create key for pending push message.
            String keyPushNotification = String.format(sharedPrefsKyePushNotification, userId);
            Debug.v("keyPushNotification: %s", keyPushNotification);

            boolean pushMessageDisplayed = sharedPreferences.getLong(keyPushNotification, 0) == eventTime;
            Debug.v("pushMessageDisplayed: %b", pushMessageDisplayed);

            // If key has not been set and not yet seen by user.
            if (!pushMessageDisplayed) {

                // Send push notification.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "hlt_notification_channel_transitions")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(com.qualadex.android.model.App.getInstance(context).getProductName())
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message)) // expanded message (if available)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setContentIntent(createPushNotificationPendingIntent(context, keyPushNotification, eventTime, true))
                        .setDeleteIntent(createPushNotificationPendingIntent(context, keyPushNotification, eventTime, false));

                // The job type doubles as the notification ID, which is why
                // cancelPushNotifications cancels by the three push job types.
                NotificationManagerCompat.from(context).notify(jobId, notificationBuilder.build());
            }
        }
    }

    /**
     * Get the key to save displayed user message against.
     *
     * @param index  Message index. Pass 0 for message 1, 1 for message 2, etc.
     * @param userId Current user ID.
     * @return Key to save displayed user message against.
     */
    private String getDisplayMessageKey(int index, int userId) {
        // The index must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException.
        return getKeysNotificationsUserDisplayed(userId)[index];
    }

    /**
     * Returns the local notifications keys.
     *
     * @return Notification keys.
     */
    private String[] getKeysNotifications() {
        // The order matches the 1-based message numbers used by checkForMessage and
        // getDisplayMessageNumber.
        return new String[]{SharedPrefs.KEY_NOTIFICATION_1, SharedPrefs.KEY_NOTIFICATION_2, SharedPrefs.KEY_NOTIFICATION_3, SharedPrefs.KEY_NOTIFICATION_4};
    }

    /**
     * Returns the local notification user track keys.
     *
     * @param userID User ID.
     * @return Local notification user track keys.
     */
    private String[] getKeysNotificationsUserDisplayed(int userID) {
        // The order must match getKeysNotifications, because both arrays are indexed by the same
        // position.
        return new String[]{String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X, userID), String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X, userID), String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X, userID), String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X, userID)};
    }

    /**
     * Get event time from shared preferences.
     *
     * @param context Current context.
     * @return Event time.
     */
    private long getEventTime(@NonNull Context context) {
        Debug.v();

        long eventTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(SharedPrefs.KEY_NOTIFICATION_EVENT_TIME, 0);
        Debug.v("eventTime: %s", eventTime);

        return eventTime;
    }

    /**
     * Save event time to shared preferences.
     *
     * @param context   Current context.
     * @param eventTime Event time.
     */
    private void saveEventTime(@NonNull Context context, long eventTime) {
        Debug.v("eventTime: %s", eventTime);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong(SharedPrefs.KEY_NOTIFICATION_EVENT_TIME, eventTime).commit();
    }

    /**
     * Process JobScheduler params and either display or clear notification message.
     *
     * @param context          Current context.
     * @param persistableBundle Job params from {@link JobSchedulerService}. Passed-in as {@link JobInfo} extras.
     */
    static void processJobScheduler(@NonNull Context context, @NonNull PersistableBundle persistableBundle) {
        Debug.v();

        // Get params passed-in from when task was created.
        int jobId = persistableBundle.getInt(KEY_PARAMS_JOB_ID);
        int userId = persistableBundle.getInt(KEY_PARAMS_USER_ID);
        long eventTime = persistableBundle.getLong(KEY_PARAMS_EVENT_TIME);

        Debug.v("jobId: %d, userId: %d, eventTime: %s", jobId, userId, eventTime);

        // Unknown job IDs are ignored.
        switch (jobId) {
            case JobType.timeInAppNotification_1_start:
                // Display notification.
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_1, true);
                // Only the boolean flag is set here, and getDisplayMessageNumber decides later
                // whether the message still needs showing.
                break;
            case JobType.timeInAppNotification_1_end:
                // Hide notification.
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_1, false);
                break;
            case JobType.timeInAppNotification_2_start:
                // Display notification.
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_2, true);
                break;
            case JobType.timeInAppNotification_2_end:
                // Hide notification.
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_2, false);
                break;
            case JobType.timeInAppNotification_3_start:
                // Display notification.
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_3, true);
                break;
            case JobType.timeInAppNotification_3_end:
                // Hide notification.
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_3, false);
                break;
            case JobType.timePushNotification_1:
                // Send push notification if not yet seen.
                checkPushNotification(context, userId, jobId, eventTime, context.getString(R.string.user_transitions_push_notification_text_1), SharedPrefs.KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X, SharedPrefs.KEY_PUSH_NOTIFICATION_DISPLAYED_1_USER_ID_X);
                break;
            case JobType.timePushNotification_2:
                // Send push notification if not yet seen.
                checkPushNotification(context, userId, jobId, eventTime, context.getString(R.string.user_transitions_push_notification_text_2), SharedPrefs.KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X, SharedPrefs.KEY_PUSH_NOTIFICATION_DISPLAYED_2_USER_ID_X);
                break;

            case JobType.timePushNotification_3:
                // Send push notification if not yet seen.
                checkPushNotification(context, userId, jobId, eventTime, context.getString(R.string.user_transitions_push_notification_text_3), SharedPrefs.KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X, SharedPrefs.KEY_PUSH_NOTIFICATION_DISPLAYED_3_USER_ID_X);
                break;
        }
    }

    /**
     * Set or delete the in-app message visibility notification.
     *
     * @param context          Current context.
     * @param sharedPrefsKey   Key to store.
     * @param enable           True to enable, false otherwise.
     */
    private static void setInAppMessage(@NonNull Context context, @NonNull String sharedPrefsKey, boolean enable) {
        Debug.v("sharedPrefsKey: %s, enable: %b", sharedPrefsKey, enable);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(sharedPrefsKey, enable).commit();
    }

    /**
     * Create local schedule notification to action at specified time.
     *
     * @param context                    Context.
     * @param userId                     User ID.
     * @param eventTime                  Event time.
     * @param currentTime                Current system time.
     * @param timeInAppNotification_start_id   Job ID for message start.
     * @param timeInAppNotification_start      In app start notification time.
     * @param timeInAppNotification_end_id     Job ID for message end.
     * @param timeInAppNotification_end        In app end notification time.
     * @param timePushNotification_id      Push notification time ID.
     * @param timePushNotification         Push notification time.
     * @return ArrayList of job info. Jobs whose time has passed get a zero offset.
     */
    @NonNull
    @VisibleForTesting
    public ArrayList<JobInfo> checkForItemSchedule(@NonNull Context context,
                                         int userId,
                                         long eventTime,
                                         long currentTime,
                                         int timeInAppNotification_start_id,
                                         long timeInAppNotification_start,
                                         int timeInAppNotification_end_id,
                                         long timeInAppNotification_end,
                                         int timePushNotification_id,
                                         long timePushNotification) {
        ArrayList<JobInfo> jobInfos = new ArrayList<>();
        // An item is scheduled only while its in-app window is still open, or when the end time is
        // 0, which marks a window that never closes. For example, with the user's date D and the
        // current time at D minus 1 day plus 20 hours, item 1 (start D minus 1 day, end D) still
        // qualifies. Its start offset becomes 0, its end offset is 4 hours, and its push time, D
        // minus 1 day plus 17 hours, has passed, so the push offset is 0 as well.
        if (currentTime < timeInAppNotification_end || timeInAppNotification_end == 0) {
            // A start time already in the past gets offset 0, which the caller treats as "run now"
            // instead of handing it to JobScheduler.
            long startOffset = currentTime > timeInAppNotification_start ? 0 : timeInAppNotification_start - currentTime;
            jobInfos.add(createJobInfo(context, userId, timeInAppNotification_start_id, startOffset, eventTime));

            if (timeInAppNotification_end != 0) {
                // No clamp is needed here, because the window check above guarantees currentTime
                // is before a non-zero end, so this offset is always positive.
                jobInfos.add(createJobInfo(context, userId, timeInAppNotification_end_id, timeInAppNotification_end - currentTime, eventTime));
            }

            long pushOffset = currentTime > timePushNotification ? 0 : timePushNotification - currentTime;
            jobInfos.add(createJobInfo(context, userId, timePushNotification_id, pushOffset, eventTime));
        }
        return jobInfos;
    }

    /**
     * Check to see if there is any in app message that needs to be displayed. If so, go to transition topic.
     *
     * @param context Current context.
     * @return True if the last message was shown and content should be reloaded, false otherwise.
     */
    public boolean checkForMessage(@NonNull Context context) {
        Debug.v();

        boolean reloadContent = false;

        // getDisplayMessageNumber reads mUserAsset's ID, so it must not be called without a user.
        if (mUserAsset != null) {

            // Find a message to display.
            int messageIndex = getDisplayMessageNumber(context);
            Debug.v("messageIndex: %d", messageIndex);

            if (messageIndex > 0) {

                // Navigate to transitions fragment if this is not a unit test and activity passed-in is an actual activity.
                if (context instanceof Activity) {

                    // Navigate to the message.
                    // Set message number as resource.
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("internal_transitions_message");
                    navigationItemAsset.setResourceId(messageIndex);

                    FragmentFactory.setFragment((Activity) context, navigationItemAsset);
                }

                // Mark this message as having been seen/read. Set the value to the current event time.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The message number is 1-based but the key array is 0-based. Storing the event
                // time, not a flag, ties "seen" to the current date.
                sharedPreferences.edit().putLong(getDisplayMessageKey(messageIndex - 1, mUserAsset.getId()), getEventTime(context)).commit();   // Use index -1 as message numbers are 1-based.

                // Cancel all pending pushes.
                cancelPushNotifications(context);

                // If last message was shown, reload the content.
                if (messageIndex == 4) {
                    reloadContent = true;
                }
            }
        }

        Debug.v("reloadContent: %b", reloadContent);

        return reloadContent;
    }

    /**
     * Get the number of the in app message that needs to be displayed.
     *
     * @param context Current context.
     * @return 1-based message number, or 0 if no message needs to be displayed.
     */
    @VisibleForTesting
    public int getDisplayMessageNumber(@NonNull Context context) {
        int messageIndex = 0;

        String[] keys = getKeysNotifications();

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Walk through keys and find the first one enabled by a scheduled job.
        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i];
            boolean yetToDisplayed = sharedPreferences.getBoolean(key, false);
            Debug.v("key: %s, enabled: %b", key, yetToDisplayed);

            if (yetToDisplayed) {

                // Get the event time the message was last seen for.
                long messageSeenEventTime = sharedPreferences.getLong(getDisplayMessageKey(i, mUserAsset.getId()), 0);
                long eventTime = getEventTime(context);
                Debug.v("messageSeenEventTime: %s, eventTime: %s", messageSeenEventTime, eventTime);

                if (messageSeenEventTime != eventTime) {

                    // In app message has not been displayed.
                    // Set `index` based on where we are in the `keys` array (so we know which message is displaying).
                    messageIndex = i + 1;
                }

                // Only the first enabled key is considered.
                break;
            }
        }

        return messageIndex;
    }

    /**
     * Check if date or status field is enabled.
     *
     * @param context                 Current context.
     * @param monitoredUserProfileStateEntry Used to match questionnaire details. Note this can be date or status field.
     * @param checkFieldType          Field type to check. Either "date" or "status".
     * @param classification          Classification to match the entry against.
     * @return True if field enabled, false otherwise.
     */
    public boolean isFieldEnabled(@NonNull Context context, @NonNull UserProfileStateEntry monitoredUserProfileStateEntry, @NonNull String checkFieldType, @Nullable String classification) {
        Debug.v();

        boolean enabled = false;

        // Find the QUESTIONNAIRE asset.
        TransitionAsset.Questionnaire transitionQuestionnaireAsset = findMatchingQuestionnaire(context, mTransitionAsset, monitoredUserProfileStateEntry, checkFieldType, classification);
        Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);

        // Any field type other than "status" or "date" returns false.
        switch (checkFieldType) {
            case "status":
                // Status field is enabled while the transition banner is shown.
                if (transitionQuestionnaireAsset != null) {
                    // For a matching status field, the result follows the item-3 banner flag.
                    enabled = checkForTransitionBanner(context);
                }
                break;
            case "date":
                if (transitionQuestionnaireAsset != null) {
                    // Locate current status field.
                    UserProfileStateEntry statusUserProfileStateEntry = AssetHelper.loadUserProfileStateEntry(context, transitionQuestionnaireAsset.status_field);

                    // If status is missing OR status set to false, then date button is enabled.
                    enabled = statusUserProfileStateEntry == null || (statusUserProfileStateEntry.isValueStatus() && !statusUserProfileStateEntry.getStatusIsTrue());
                } else {
                    // No matching questionnaire, date field stays enabled.
                    enabled = true;
                }
                break;
        }

        Debug.v("enabled: %b", enabled);

        return enabled;
    }

    /**
     * Find a matching questionnaire.
     *
     * @param context          Current context.
     * @param checkForFieldType Field type to check. Either "date" or "status".
     * @param userClassification      Classification to match the entries against.
     * @return Matching questionnaire or null if not found.
     */
    private TransitionAsset.Questionnaire findMatchingQuestionnaire(@NonNull Context context, @NonNull String checkForFieldType, @Nullable String userClassification) {
        Debug.v("userClassification: %s, dataType: %s", userClassification, checkForFieldType);

        TransitionAsset.Questionnaire transitionQuestionnaireAsset = null;

        // Use ALL the user profile states available.
        ArrayList<UserProfileStateEntry> userProfileStateEntries = AssetHelper.loadUserProfileStateEntries(context);
        // The first entry that matches any questionnaire decides the result, in the order the
        // entries are loaded.
        for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {

            transitionQuestionnaireAsset = findMatchingQuestionnaire(context, mTransitionAsset, userProfileStateEntry, checkForFieldType, userClassification);

            // If questionnaire was found, break;
            if (transitionQuestionnaireAsset != null) {
                break;
            }
        }

        Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);

        return transitionQuestionnaireAsset;
    }

    /**
     * Find a matching questionnaire.
     *
     * @param context                 Current context.
     * @param transitionAsset         Configuration to search. Either an actual transitionAsset or a testTransitionAsset
     * @param userProfileStateEntry   Current user profile configuration entry that was updated by the user.
     * @param checkForFieldType       Field type to check. Either "date" or "status".
     * @param userClassification      Classification to match the entry against.
     * @return Questionnaire or null if not matching match.
     */
    @VisibleForTesting
    public TransitionAsset.Questionnaire findMatchingQuestionnaire(@NonNull Context context, @Nullable TransitionAsset transitionAsset, @NonNull UserProfileStateEntry userProfileStateEntry, @NonNull String checkForFieldType, @Nullable String userClassification) {
        Debug.v("classification: %s, userProfileStateEntry: %s, transitionAsset: %s", userClassification, userProfileStateEntry, transitionAsset);

        TransitionAsset.Questionnaire questionnaire = null; // This is the one we want to return.

        // Entries are considered only when their classification name equals the user's. Two nulls
        // also count as equal.
        if (transitionAsset != null && transitionAsset.questionnaires != null && Objects.equals(userClassification, userProfileStateEntry.getClassificationName())) {
            // The loop does not break, so when several questionnaires match, the last one wins.
            for (TransitionAsset.Questionnaire currQuestionnaire : transitionAsset.questionnaires) {

                // Check if current questionnaire classifications array contains entry value.
                boolean matches = currQuestionnaire.classifications != null && currQuestionnaire.classifications.contains(userProfileStateEntry.getClassificationName());

                Debug.v("matches: %b", matches);

                if (matches) {

                    switch (checkForFieldType) {
                        case "status":
                            // Match on the status field key.
                            if (Objects.equals(currQuestionnaire.status_field, userProfileStateEntry.getKey())) {
                                questionnaire = currQuestionnaire;
                            }
                            break;
                        case "date":
                            // Match on the date field key.
                            if (Objects.equals(currQuestionnaire.date_field, userProfileStateEntry.getKey())) {
                                questionnaire = currQuestionnaire;
                            }
                            break;
                    }
                }
            }
        }

        Debug.v("transitionQuestionnaireAsset: %s", questionnaire);

        return questionnaire;
    }

    /**
     * Handles user clicking notification resources.
     *
     * @param context                Current context.
     * @param intent                 Intent to get extras from.
     */
    static void pushNotificationAction(@NonNull Context context, @NonNull Intent intent) {
        Debug.v();

        final Bundle extras = intent.getExtras();
        // A broadcast without extras does nothing.
        if (extras != null) {
            final String prefsKey = extras.getString(KEY_INTENT_EXTRA_PREFS_KEY);
            final long eventTime = extras.getLong(KEY_INTENT_EXTRA_EVENT_TIME, 0);
            final boolean open = extras.getBoolean(KEY_INTENT_EXTRA_OPEN, false);

            Debug.v("prefsKey: %s, eventTime: %s, open: %b", prefsKey, eventTime, open);

            // Set the associated shared prefs key. This will clear the push notification from displaying.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(prefsKey, eventTime).commit();

            if (open) {
                // User opened notification. App should open.
                Intent launchIntent = new Intent(context, SplashActivity.class);
                // NEW_TASK is required to start an activity from a broadcast context. CLEAR_TASK
                // restarts the app from the splash screen.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(launchIntent);
            }
        }
    }

    /**
     * Create push notification pending intents.
     *
     * @param context   Current context.
     * @param prefsKey  Associated shared prefs key.
     * @param eventTime Associated push event time.
     * @param open      True to create the open pending intent, false to create the delete pending intent.
     * @return PendingIntent broadcasting PUSH_NOTIFICATION_TRANSITION_ACTION.
     */
    private static PendingIntent createPushNotificationPendingIntent(@NonNull Context context, @NonNull String prefsKey, long eventTime, boolean open) {
        Debug.v("prefsKey: %s, eventTime: %s, open: %b", prefsKey, eventTime, open);

        // Create extra preferences key and value.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_INTENT_EXTRA_PREFS_KEY, prefsKey);
        bundle.putLong(KEY_INTENT_EXTRA_EVENT_TIME, eventTime);
        bundle.putBoolean(KEY_INTENT_EXTRA_OPEN, open);

        Intent intent = new Intent(context, AppReceiver.class);
        intent.setAction(PUSH_NOTIFICATION_TRANSITION_ACTION);
        intent.putExtras(bundle);

        // Distinct request codes keep each notification's open and delete pending intents apart.
        return PendingIntent.getBroadcast(context, 31 * prefsKey.hashCode() + (open ? 1 : 0), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
