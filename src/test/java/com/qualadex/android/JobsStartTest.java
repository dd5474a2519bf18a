/*
 * Drives the app from its launcher intent and checks where the start leads in three cases: a
 * signed-up user going through the questionnaire to the dashboard, an offline first start that
 * offers sign-up and then home, and user states synced long ago that require a connection. Each
 * test prepares state, launches, and then takes the started activities in order with next(). It
 * asserts on the fragment in R.id.container and on toast or dialog text. The static helpers
 * fragment and findText do the screen lookups the assertions need.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.HomeFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The start from the launcher intent (SplashActivity, SplashActivityLoader and what it does
 * with SplashLoaderResults).
 */
public class JobsStartTest extends AppTest {

    /** A new user (signed up, content synced) answers the questionnaire, then reaches the dashboard with the launch's message. */
    @Test
    public void signedUpUserGoesThroughQuestionnaireToDashboard() throws Exception {
        signUp("start1@example.com");
        launch(launcherIntent().putExtra("user_action", "Signed in"));
        QuestionnaireActivity questionnaire = next();
        // Finishes the questionnaire by calling the activity directly rather than through its
        // views; the activity started next is the home widget screen.
        questionnaire.onFinishQuestionnaire(true);
        dropFinished();

        HomeWidgetActivity home = next();
        assertTrue(fragment(home) instanceof DashboardWidgetFragment);
        assertNotNull(findText(home, "Practice Quizzes"));
        // The toast repeats the "user_action" extra that was put on the launch intent.
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
    }

    /** Offline on an empty database: the sign up fails with the offline message, back goes home. */
    @Test
    public void offlineFirstStartOffersSignUpThenHome() throws Exception {
        offline();
        launch(launcherIntent());
        UserAccountActivity account = next();
        assertTrue(fragment(account) instanceof SignUpFragment);
        account.signUp("Alex", "start2@example.com", "secret123");
        // Polls until any toast exists, with 10000 as the limit, because the failed sign-up
        // reports its result after signUp returns.
        settle(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(mApp.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast());

        // Leaving the sign-up screen with back leads to HomeActivity, with HomeFragment in its
        // container.
        back();
        HomeActivity home = next();
        assertTrue(fragment(home) instanceof HomeFragment);
    }

    /** States synced longer ago than a certification period: offline the start asks for a connection; online, Retry goes on. */
    @Test
    public void staleStatesAskForConnectionUntilSynced() throws Exception {
        UserAsset user = signUp("start3@example.com");
        // Now minus eight days, in seconds: for example, 1,700,000,000 minus 691,200 gives
        // 1,699,308,800.
        SyncUtils.setLastUpdatedAtForUserStates(mApp, user, UserAsset.class,
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.DAYS.toSeconds(8));
        offline();
        launch(launcherIntent());
        // The dialog is awaited rather than read at once, since it shows only after the launch has
        // returned.
        settle(() -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), mApp.getString(R.string.requires_online_connection)));

        // Going online before tapping the positive button lets the retry get past the connection
        // check and start the questionnaire.
        online();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(next() instanceof QuestionnaireActivity);
    }

    /**
     * Returns the fragment in R.id.container, or null if there is none; callers only test it with
     * instanceof.
     */
    static Object fragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The shown TextView under the view with the text. */
    static TextView findText(View view, String text) {
        // Matches only the exact whole text; isShown() also needs every ancestor to be visible.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Searches depth-first in child order, so the first match in layout order is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
