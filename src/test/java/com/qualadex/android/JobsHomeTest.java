/*
 * Robolectric tests that drive the home screen the way a user would: each test signs a user up,
 * starts the app from its launcher intent, then checks the fragment in R.id.container and the
 * texts on screen. The helpers start() and launchHome() leave mUser set and clear the queue of
 * started activities, so a later next() or getNextStartedActivity() returns only what the test
 * itself triggered. Deleting every AppDashboards row before launch selects the
 * HomeActivity/HomeFragment home instead of the widget dashboard that start() reaches. The find
 * helpers search a view tree for a shown TextView with an exact text.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonPrimitive;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.CardsListFragment;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.HomeFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Home screen, widget dashboard, decks, navigation groups, progress and the daily study goal. */
public class JobsHomeTest extends AppTest {

    /**
     * Signed-up user set by start() or by a test itself; the progress tests pass it to
     * NetworkClient and to the state helpers.
     */
    private UserAsset mUser;

    /** A new user (the onboarding questionnaire answered) starts the app: the home screen. */
    private HomeActivity start(String email) throws Exception {
        mUser = signUp(email);
        // Three answers are saved before launch so the app opens past onboarding; the loop pairs
        // responses[i] with the id 120 + i, so "Student" goes with 120 and "May 1, 2027" with 122.
        String[] responses = {"Student", "Cardiovascular", "May 1, 2027"};
        for (int i = 0; i < responses.length; i++) {
            QuestionnaireHelper.saveResponse(mApp, 70, mUser.getId(), 120 + i, new JsonPrimitive(responses[i]));
        }
        return launchHome();
    }

    /** Starts the app at its home screen; an important message it opens on the way is left aside. */
    private <T extends Activity> T launchHome() throws Exception {
        launch(launcherIntent());
        // The first activity the launch started, typed by the caller's assignment.
        T home = next();
        // The never-true condition only lets 1000 ms of queued work run, so the home screen's
        // asynchronous loads finish before the test looks.
        settle(() -> false, 1000);
        // Drops whatever the home screen started in the meantime, such as an important message, so
        // it cannot be mistaken for an activity the test starts later.
        shadowOf(mApp).clearNextStartedActivities();
        return home;
    }

    private static Fragment fragment(Activity activity) {
        // A ClassCastException follows if the activity is not a FragmentActivity; the result is
        // null when the container holds no fragment.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The shown text view with the text (null when none). */
    private static TextView find(View view, String text) {
        // Depth-first search in child order that returns the first match; isShown() requires the
        // view and all its ancestors to be visible, and contentEquals requires the whole text to
        // match exactly.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and the
        // method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private TextView find(String text) {
        // Searches only the current activity's window; a dialog has its own window, which is why
        // the goal test passes the dialog's decor view to the static overload.
        return find(current().getWindow().getDecorView(), text);
    }

    private static NavigationItemAsset item(Intent intent) {
        // The navigation item sits two levels deep: a Bundle under KEY_INTENT_EXTRA, and inside it
        // the parcelable under KEY_NAVIGATION_ITEM_ASSET.
        return intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
    }

    /** A non-mastery app (its content without dashboards) shows HomeFragment, its sections, messages and the trial. */
    @Test
    public void homeScreenShowsSectionsMessagesAndTrialHeader() throws Exception {
        mUser = signUp("home8@example.com");
        // With no dashboards left, launchHome() lands on HomeActivity with HomeFragment rather
        // than the widget dashboard.
        mApp.getContentResolver().delete(DatabaseContract.AppDashboards.CONTENT_URI, null, null);
        // a trial receipt of the user, as the server keeps it
        ContentValues trial = new ContentValues();
        trial.put("purchase_order_id", 2);
        trial.put("platform_receipt", "trial-home8");
        trial.put("user_id", mUser.getId());
        trial.put("trial_mode", 1);
        // Expiry three days ahead: 3 * 24 * 3600 = 259200 s, times 1000L gives 259,200,000 ms,
        // worked out as a long because of the last factor.
        trial.put("expires_at", System.currentTimeMillis() + 3 * 24 * 3600 * 1000L);
        mApp.getContentResolver().insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, trial);

        HomeActivity home = launchHome();
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(fragment(home) instanceof HomeFragment);
        // a section per home navigation item: carousels, custom quiz, certifications, user certifications, headers
        Set<String> sections = new HashSet<>();
        // Collected into a set, so the order of sections does not matter and several
        // HomeSectionFragment headers count once.
        for (Fragment section : fragment(home).getChildFragmentManager().getFragments()) {
            sections.add(section.getClass().getSimpleName());
        }
        assertEquals(new HashSet<>(Arrays.asList("HomeSectionExtendedCardsFragment", "HomeSectionCustomQuizFragment",
                "HomeSectionCertificationsFragment", "HomeSectionUserCertificationsFragment", "HomeSectionFragment")), sections);
        for (String text : new String[]{"Cardiovascular", "Start Your Quiz", "CE-201", "CE-101 Cardiac Care", "Progress", "Welcome, Alex!"}) {
            // Passing the text as the message makes a failure name the missing label.
            assertNotNull(text, find(text));
        }
        // the marquee's first page: the trial's countdown
        assertTrue(home.findViewById(R.id.message_view_holder).isShown());
        // The countdown being shown shows the trial receipt inserted above reached the marquee's
        // first page.
        assertTrue(home.findViewById(R.id.trial_timer).isShown());
    }

    /** The mastery app's dashboard holds one widget per dashboard widget, by type, in order. */
    @Test
    public void widgetDashboardShowsAWidgetPerType() throws Exception {
        HomeWidgetActivity home = (HomeWidgetActivity) start("home9@example.com");
        assertTrue(fragment(home) instanceof DashboardWidgetFragment);
        List<String> widgets = new ArrayList<>();
        // Kept as a list, so both the order and the repeated WidgetDeckFragment are checked.
        for (Fragment widget : fragment(home).getChildFragmentManager().getFragments()) {
            widgets.add(widget.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("WidgetMessagesMarqueeFragment", "WidgetResumeFragment", "WidgetDeckFragment",
                "WidgetRecommendedQueueFragment", "WidgetTestPrepFragment", "WidgetCarouselFragment", "WidgetDeckFragment",
                "WidgetLibraryFragment", "WidgetCustomQuizFragment"), widgets);
        // the recommended queue holds the item of the questionnaire's answer
        for (String text : new String[]{"Featured", "Heart Failure Basics", "Recommended for Alex", "Heart failure", "Test Prep",
                "Practice Quizzes", "Study", "Articles", "Media Library", "All Media", "Start Your Quiz"}) {
            assertNotNull(text, find(text));
        }
        // an answer whose save (in the background) lands while the dashboard shows: where the user left off
        assertNull(find("Pick Up Where You Left Off"));
        FlashcardAsset card = AssetHelper.loadFlashcard(mApp, 101, 11, true, false, false);
        // Writes a state for the card just loaded, with the green status, while the dashboard
        // stays open; no relaunch follows.
        AssetHelper.updateFlashcardState(mApp, card, FlashcardStatus.getInstance(mApp).green, true, new int[]{1}, null, null, 5);
        // Waits up to 2000 ms for the dashboard to react to the saved state.
        assertTrue(settle(() -> find("Pick Up Where You Left Off") != null, 2000));
    }

    /** A deck's header opens its card list; a card opens its asset. */
    @Test
    public void deckOpensItsCardList() throws Exception {
        start("home10@example.com");
        tap("Articles");
        // The deck header's tap starts a ViewActivity holding the card list.
        ViewActivity deck = next();
        assertTrue(fragment(deck) instanceof CardsListFragment);
        assertEquals("Articles", deck.getTitle());
        assertNotNull(find("Left-Sided Failure"));
        // Tapping a card replaces the fragment inside the same activity, and the title follows the
        // card.
        tap("Asthma");
        assertTrue(fragment(deck) instanceof TopicFragment);
        assertEquals("Asthma", deck.getTitle());
    }

    /** The home's navigation group lists its items; an owned one opens, a locked one leads to the upgrade screen. */
    @Test
    public void navigationGroupOpensItemsAndLockedOnesLeadToUpgrade() throws Exception {
        mUser = signUp("home11@example.com");
        mApp.getContentResolver().delete(DatabaseContract.AppDashboards.CONTENT_URI, null, null);
        launchHome();
        tap("More");
        ViewActivity menu = next();
        assertTrue(fragment(menu) instanceof NavigationFragment);
        assertEquals("More", menu.getTitle());

        tap("Exam Strategies");
        // getNextStartedActivity() takes the intent without launching it, so the menu stays
        // current for the following tap.
        Intent strategies = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), strategies.getComponent().getClassName());
        assertEquals("exam_strategies", item(strategies).getNavigationDestination());

        tap("Drug Monographs");
        // A locked item does not start an activity: the menu's own fragment is replaced by one
        // whose item leads to "upgrade".
        NavigationItemAsset upgrade = fragment(menu).requireArguments().getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        assertEquals("upgrade", upgrade.getNavigationDestination());
    }

    /** Progress from the dashboard; the daily goal is set and uploaded; reaching it opens the dialog that leads to progress. */
    @Test
    public void progressSetsDailyGoalAndReachingItLeadsBackToProgress() throws Exception {
        start("home12@example.com");
        tap("View Performance");
        ViewActivity progress = next();
        assertTrue(fragment(progress) instanceof ProgressFragment);
        // Before any answer the today counter reads zero.
        assertEquals("0 questions", ((TextView) progress.findViewById(R.id.lbl_today_answered)).getText().toString());

        progress.findViewById(R.id.btn_daily_goal).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Polls the user profile on the server for up to 5000 ms until study_goal is "10", a
        // quoted string, which proves the goal was uploaded and not only saved on the device.
        assertTrue(settle(() -> new NetworkClient.Builder(mApp).setUrl("https://api.example/api/v3/user_profiles").setUserAsset(mUser)
                .buildAndRunSynchronously().content.contains("\"study_goal\":\"10\""), 5000));
        assertNotNull(find("Daily goal: 10 questions"));
        assertNotNull(find("0 of 10 questions answered"));

        // nine questions answered earlier today; the tenth is answered now
        for (int i = 0; i < 9; i++) {
            AssetHelper.incrementQuestionsAnsweredCountState(mApp.getContentResolver(), Calendar.getInstance());
        }
        // Back to the dashboard; the flashcard is then opened with a hand-built item, and next()
        // takes the activity FragmentFactory started.
        back();
        NavigationItemAsset card = new NavigationItemAsset();
        card.setNavigationDestination("flashcard");
        card.setResourceId(101);
        card.setExtraInt(11);
        FragmentFactory.setFragment(current(), card);
        next();
        tap("ACE inhibitors");
        tap("Submit");
        // The dialog shown after Submit; it is searched in its own window.
        Dialog goal = ShadowDialog.getLatestDialog();
        assertNotNull(find(goal.getWindow().getDecorView(), "You reached your daily goal!"));
        find(goal.getWindow().getDecorView(), "View Performance").performClick();
        ViewActivity reached = next();
        assertTrue(fragment(reached) instanceof ProgressFragment);
        // The progress screen reached from the dialog already counts the tenth answer.
        assertNotNull(find("10 of 10 questions answered"));
    }

    /** The goal dialog shows only when today's count equals the goal; a goal set offline is kept and uploaded with the next states upload. */
    @Test
    public void studyGoalRules() throws Exception {
        mUser = signUp("home12b@example.com");
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination("progress");
        Bundle extras = new Bundle();
        extras.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, item);
        // Opens the progress screen directly, with the item nested the way item() reads it back.
        Activity activity = launch(new Intent(mApp, ViewActivity.class).putExtra(FragmentFactory.KEY_INTENT_EXTRA, extras));

        offline();
        // Set while offline: the goal is kept on the device and a single profile state entry waits
        // to be uploaded.
        StudyGoalHelper.setUserStudyGoal(activity, 2, "progress");
        settle(() -> false, 1000);
        assertEquals(2, StudyGoalHelper.getUserStudyGoal(activity));
        assertEquals(1, AssetHelper.loadUserProfileStateEntries(activity, mUser, true).size());

        List<Integer> dialogs = new ArrayList<>();
        for (int answered = 1; answered <= 3; answered++) {
            AssetHelper.incrementQuestionsAnsweredCountState(activity.getContentResolver(), Calendar.getInstance());
            StudyGoalHelper.checkStudyGoalCompletedForToday(activity);
            settle(() -> false, 300);
            // getShownDialogs() accumulates, so the sizes 0, 1, 1 for counts 1, 2, 3 mean one
            // dialog appeared at a count of 2, equal to the goal, and none at 3.
            dialogs.add(ShadowDialog.getShownDialogs().size());
        }
        assertEquals(Arrays.asList(0, 1, 1), dialogs);

        online();
        // Back online, the states upload carries the queued goal; the queue must be empty within
        // 5000 ms.
        SyncUtils.uploadStates(activity, mUser, false, null);
        assertTrue(settle(() -> AssetHelper.loadUserProfileStateEntries(activity, mUser, true).isEmpty(), 5000));
    }
}
