/*
 * Stores and reads the user's daily study goal under the "study_goal" key, and celebrates when
 * today's answered-question count reaches it. setUserStudyGoal saves the value locally, starts an
 * upload of profile states, and logs an analytics event. checkStudyGoalCompletedForToday compares
 * today's count with the stored goal and, on a match, shows a dialog that can jump to the progress
 * screen.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.sync.SyncUtils;

import java.util.Calendar;
import java.util.HashMap;

public class StudyGoalHelper {

    private static final String USER_PROFILE_CONFIG_STUDY_GOAL = "study_goal";

    /**
     * The check is for exact equality, so the dialog appears when the count equals the goal and
     * not on later answers past it. When no count is stored for today, nothing is shown. Without a
     * saved entry the goal reads as 0.
     */
    public static void checkStudyGoalCompletedForToday(@NonNull final Context context) {
        final int studyGoal = getUserStudyGoal(context);

        final QuestionsAnsweredCountState questionsAnsweredCountState = AssetHelper.loadQuestionsAnsweredCountForDate(
                context.getContentResolver(),
                Calendar.getInstance(),
                null
        );

        if(questionsAnsweredCountState != null && questionsAnsweredCountState.getCount() == studyGoal) {
            new CustomDialogFragment.Builder(context)
                    .setIcon(R.drawable.ic_boom)
                    .setIconSize(R.dimen.dialog_icon_size_large)
                    .setTitle(R.string.boom)
                    .setTitleSize(R.dimen.dialog_title_size_large)
                    .setSubTitle(R.string.daily_goal_achieved)
                    .setPositiveButton(R.string.keep_going, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setNeutralButton(R.string.view_performance, (dialog, which) -> {
                        // The progress screen is opened only if an Activity can be found from the
                        // context; otherwise the button does nothing.
                        final Activity activity = Utils.getActivity(context);

                        if(activity != null) {
                            final NavigationItemAsset progressNavigationItemAsset = new NavigationItemAsset();
                            progressNavigationItemAsset.setNavigationDestination("progress");

                            FragmentFactory.setFragment(activity, progressNavigationItemAsset);
                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();

            // The event is logged together with the dialog, only when the goal is met.
            final HashMap<String, String> properties = new HashMap<>();
            properties.put(context.getString(R.string.property_daily_goal), String.valueOf(studyGoal));

            Analytics.getInstance().trackEvent(R.string.event_completed_goal, properties);
        }
    }

    /**
     * Uses the same key as the stored user value, so the configuration and the user's choice stay
     * linked.
     */
    public static UserProfileConfigurationAsset getStudyGoalConfig(@NonNull final Context context) {
        return AssetHelper.loadUserProfileConfigurationAsset(context, getStudyGoalColumnName());
    }

    public static int getUserStudyGoal(@NonNull final Context context) {
        final UserProfileStateEntry entry = AssetHelper.loadUserProfileStateEntry(context, getStudyGoalColumnName());

        // A missing entry gives a goal of 0.
        return entry != null ? entry.getValueAsInt() : 0;
    }

    public static String getStudyGoalColumnName() {
        return USER_PROFILE_CONFIG_STUDY_GOAL;
    }

    /**
     * The goal is saved locally before the upload is requested. source goes into the analytics
     * properties as given, even when it is null, since HashMap accepts null values.
     */
    public static void setUserStudyGoal(@NonNull final Context context, final int goal, @Nullable final String source) {
        final UserProfileStateEntry userProfileStateEntry = new UserProfileStateEntry();
        userProfileStateEntry.setKey(getStudyGoalColumnName());
        userProfileStateEntry.setValue(String.valueOf(goal));

        AssetHelper.saveState(context, userProfileStateEntry);

        SyncUtils.uploadUserProfileStates(context);

        final HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_destination), source);

        Analytics.getInstance().trackEvent(R.string.event_set_daily_goal, properties);
    }
}
