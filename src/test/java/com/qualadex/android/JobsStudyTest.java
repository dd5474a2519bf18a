/*
 * Robolectric tests that run the study screens end to end for a user signed up against the server.
 * The start helper must run first, because it sets mUser, which serverStates reads for its
 * headers. The other helpers open destinations through FragmentFactory with hand-built navigation
 * items, search the window's view tree for shown texts, click and then wait, answer whichever quiz
 * card the pager shows, and read the user's records back from the server's REST API. Each test
 * checks what the screens show, the local state saved through AssetHelper and, where an upload
 * follows, the server's copy.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.fragment.ReviewFragment;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Category browser, flashcard sessions, quizzes, quiz review, custom quizzes. */
public class JobsStudyTest extends AppTest {

    /**
     * Null until start runs; serverStates sends its email and token.
     */
    private UserAsset mUser;

    /** Signs a new user up and starts the app: the home screen, the questionnaire done. */
    private Activity start(String email) throws Exception {
        mUser = signUp(email);
        return startSignedUp();
    }

    /** Opens the item from the activity as the app does and follows the activity it starts. */
    private Activity open(Activity from, String destination, int resourceId, int extraInt) throws Exception {
        // Builds the item a menu entry would carry: the destination string picks the screen, and
        // resourceId and extraInt pick its content, as in open(home, "flashcard", 101, 11); the
        // name just repeats the destination.
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setName(destination);
        item.setResourceId(resourceId);
        item.setExtraInt(extraInt);
        FragmentFactory.setFragment(from, item);
        // Returns the activity that setFragment started, so callers can use it or read its intent,
        // as the upgrade check does.
        return next();
    }

    /**
     * Depth-first search for the first shown TextView whose characters equal the text exactly;
     * contentEquals compares the CharSequence, so styled text matches by its characters. Returns
     * null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition lets only groups have children visited, so a
        // leaf that does not match ends with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts shown in the latest dialog. */
    private static String dialogTexts(View view) {
        // Each shown TextView adds its text and a "|" in tree order: a title "A" over a message
        // "B" gives "A|B|". Callers only use contains, and the separator keeps neighbouring texts
        // from joining into a false match.
        StringBuilder texts = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(dialogTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static String dialogTexts() {
        // Throws NullPointerException when no dialog has been shown, so call it only after a tap
        // that opens one.
        return dialogTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private View find(String text) {
        // Searches the whole decor view of the current activity, not only its content view.
        return find(current().getWindow().getDecorView(), text);
    }

    private void tap(View view, int id) {
        view.findViewById(id).performClick();
        // settle gets a condition that never holds and a 500 ms limit, which gives the click's
        // posted work and started activities time to run before the next assertion.
        settle(() -> false, 500);
    }

    private String text(int id) {
        // The id must name a TextView in the current activity, or the cast throws.
        return ((TextView) current().findViewById(id)).getText().toString();
    }

    /** The view of the pager's current page. */
    private View page() {
        ViewPager pager = current().findViewById(R.id.view_pager);
        // Takes the adapter's item for the position the pager shows now, so after a resumed quiz
        // this is the card it opened on, not the first page.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** Answers the quiz card shown (multiple choice: the first answer; an ordered response as it stands) and submits it. */
    private void answerQuizCard() {
        // The one-second wait lets the new card's page and any hotspot image lay out before their
        // views are read.
        settle(() -> false, 1000);
        View page = page();
        // The card type is told by which input view the page holds: a numeric field gets "35", a
        // hotspot image a tap at 46,35, and otherwise the first answer_item is clicked; a card
        // with none of these is submitted as it stands.
        if (page.findViewById(R.id.numeric) != null) {
            ((EditText) page.findViewById(R.id.numeric)).setText("35");
        } else if (page.findViewById(R.id.hotspot_image) != null) {
            tapImage(page().findViewById(R.id.hotspot_image), 46, 35);
        } else if (page.findViewById(R.id.answer_item) != null) {
            page.findViewById(R.id.answer_item).performClick();
        }
        // The flip label that submits stays disabled until an answer is given, so this also checks
        // that the answer above registered.
        assertTrue(page.findViewById(R.id.lbl_flip).isEnabled());
        tap(page, R.id.lbl_flip);
    }

    /** The user's states of the path as the server keeps them (JSON). */
    private String serverStates(String path) throws Exception {
        // The base URL comes from the qualadex.server system property; "flashcard_states" reads
        // its /api/v3/flashcard_states.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("qualadex.server") + "/api/v3/" + path).openConnection();
        // The server identifies the user by these two headers, the email and token the app holds
        // from the sign up.
        connection.setRequestProperty("X-User-Email", mUser.getEmail());
        connection.setRequestProperty("X-User-Token", mUser.getAuthenticationToken());
        // getInputStream throws IOException on an HTTP error status, so a refused request fails
        // the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void categoryBrowserStartsStudySessions() throws Exception {
        Activity home = start("browse@example.com");
        open(home, "flashcard_categories", 1, 0);
        assertEquals("Quick Start: 5 Flashcards", text(R.id.btn_quick_start));
        assertNotNull(find("5 Flashcards"));
        tap("Cardiovascular");
        assertNotNull(find("3 Flashcards"));
        tap("Heart Failure");
        ViewPagerActivity session = next();
        // Each flashcard of the category is one pager page, so the count matches the 3 on the
        // category's row.
        assertEquals(3, ((ViewPager) session.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void categoryFiltersAndLockedContent() throws Exception {
        Activity home = start("filters@example.com");
        Activity categories = open(home, "flashcard_categories", 1, 0);
        // A new user has no card marked known, so under this filter Quick Start counts 0 and is
        // disabled.
        tap(categories.getWindow().getDecorView(), R.id.btn_filter_know);
        assertEquals("Quick Start: 0 Flashcards", text(R.id.btn_quick_start));
        assertFalse(current().findViewById(R.id.btn_quick_start).isEnabled());
        // a category without cards in the filter starts nothing
        tap("Cardiovascular");
        // getNextStartedActivity removes and returns the next started intent, and returns null
        // when the tap started nothing.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // a category of no purchase opens the upgrade screen
        Intent upgrade = open(home, "flashcard_category", 14, 0).getIntent();
        // The upgrade screen receives its item in the intent's bundle extra, under the same
        // FragmentFactory keys any item travels with.
        NavigationItemAsset item = upgrade.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        assertEquals("upgrade", item.getNavigationDestination());
    }

    @Test
    public void flashcardAnswerIsCheckedSavedAndUploaded() throws Exception {
        Activity home = start("card@example.com");
        open(home, "flashcard", 101, 11);
        assertFalse(page().findViewById(R.id.lbl_flip).isEnabled());
        tap("ACE inhibitors");
        tap(page(), R.id.lbl_flip);
        assertEquals("Correct", text(R.id.question_status));
        assertNotNull(find("ACE inhibitors lower afterload and slow remodelling."));

        // The answer is stored locally under flashcard 101 and category 11 before any upload, so
        // this check does not depend on the network.
        FlashcardState state = AssetHelper.loadFlashcardState(mApp, 101, 11);
        assertEquals(Boolean.TRUE, state.getCorrect());
        settle(() -> false, 1000);
        // The wait gives the upload time to run; the regex needs flashcard_id 101 and a later
        // "correct":true, and because . does not match line breaks, the JSON must be on one line.
        assertTrue(serverStates("flashcard_states").matches(".*\"flashcard_id\":101,.*\"correct\":true.*"));

        // the rationale's mnemonic and image pop-ups
        tap(page(), R.id.btn_view_mnemonics);
        assertTrue(dialogTexts().contains("MAD DOG"));
        ShadowDialog.getLatestDialog().dismiss();
        tap(page(), R.id.btn_view_image);
        // The image viewer is a fragment added under a tag, so it is looked up in the fragment
        // manager, not as a ShadowDialog.
        assertNotNull(((FragmentActivity) current()).getSupportFragmentManager().findFragmentByTag("ImagesDialogFragment"));
        tap(page(), R.id.lbl_flip);
        // Flipping the answered card again ends the one-card session and finishes its activity.
        assertTrue(current().isFinishing());
    }

    @Test
    public void eachQuestionTypeIsChecked() throws Exception {
        Activity home = start("types@example.com");
        // select all: one of the two right answers is wrong
        open(home, "flashcard", 102, 11);
        assertTrue(page().findViewById(R.id.select_all_that_apply).isShown());
        tap("Crackles");
        tap(page(), R.id.lbl_flip);
        assertEquals("Incorrect", text(R.id.question_status));
        // ordered response: dragged into the right order
        open(current(), "flashcard", 103, 11);
        // The ordered response is reordered through the adapter's onItemMove in place of a drag
        // gesture.
        FlashcardFrontAdapter adapter = (FlashcardFrontAdapter) ((RecyclerView) page().findViewById(R.id.recycler_view)).getAdapter();
        // The moves apply in turn, each to the list the previous one left, so swapping the two
        // calls gives another order.
        adapter.onItemMove(1, 4);
        adapter.onItemMove(3, 2);
        tap(page(), R.id.lbl_flip);
        assertEquals("Correct", text(R.id.question_status));
        // hotspot: a tap inside the area
        open(current(), "flashcard", 104, 12);
        settle(() -> false, 1000);
        // The same point on the image that answerQuizCard taps for a hotspot card.
        tapImage(page().findViewById(R.id.hotspot_image), 46, 35);
        tap(page(), R.id.lbl_flip);
        assertEquals("Correct", text(R.id.question_status));
        // numeric and fraction: compared by value
        open(current(), "flashcard", 105, 12);
        ((EditText) page().findViewById(R.id.numeric)).setText("35.0");
        tap(page(), R.id.lbl_flip);
        assertEquals("Correct", text(R.id.question_status));
        open(current(), "flashcard", 106, 14);
        ((EditText) page().findViewById(R.id.numerator)).setText("2");
        ((EditText) page().findViewById(R.id.denominator)).setText("8");
        tap(page(), R.id.lbl_flip);
        assertEquals("Correct", text(R.id.question_status));
        // blank completion: one blank wrong
        open(current(), "flashcard", 107, 14);
        tap("narrowing");
        tap("dryness");
        tap(page(), R.id.lbl_flip);
        assertEquals("Incorrect", text(R.id.question_status));
        // a case question: the case pop-up and the exhibits
        open(current(), "flashcard", 108, 14);
        tap("Case");
        assertTrue(dialogTexts().contains("Mr. Lee, 68, has COPD"));
        ShadowDialog.getLatestDialog().dismiss();
        tap("Exhibits");
        // Exhibits starts an activity; next() follows it, and its window must show "Vital Signs".
        assertNotNull(find(next().getWindow().getDecorView(), "Vital Signs"));
    }

    @Test
    public void quizIsStartedContinuedReviewedAndStartedOver() throws Exception {
        Activity home = start("quiz@example.com");
        open(home, "quiz_categories", 2, 0);
        // A quiz with no state yet starts on this tap, without the dialog the later taps answer.
        tap("Practice Quiz 1");
        next();
        answerQuizCard();
        // Backing out after one of the three cards leaves the quiz in progress, and the status
        // counts the answered cards.
        back();
        assertEquals("In Progress - 1 of 3 completed", text(R.id.status));

        tap("Practice Quiz 1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button continues the quiz in progress.
        next();
        // Continuing opens on page index 1, the card after the one already answered.
        assertEquals(1, ((ViewPager) current().findViewById(R.id.view_pager)).getCurrentItem());
        answerQuizCard();
        answerQuizCard();
        // Answering the last card finishes the session, and the quiz's category state, category
        // 20, reaches the server.
        assertTrue(current().isFinishing());
        assertTrue(serverStates("category_states").contains("\"category_id\":20"));

        // the results: each question marked, one opens on its recorded answer
        Activity review = next();
        assertTrue(((FragmentActivity) review).getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReviewFragment);
        assertEquals("Practice Quiz 1", text(R.id.lbl_quiz_title));
        // All three answers were right: 3 of 3 shows as 100%.
        assertEquals("100%", text(R.id.percent_correct));
        tap("Which drug class is first-line for heart failure with reduced ejection fraction?");
        next();
        // The question opened from the results shows the answer recorded for it, already marked.
        assertEquals("Correct", ((TextView) page().findViewById(R.id.question_status)).getText().toString());
        back();
        back();
        // After two backs the category list shows the completed quiz's score in place of the
        // progress line.
        assertTrue(text(R.id.status).startsWith("SCORE - 100%"));

        // completed: start over resets it
        tap("Practice Quiz 1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // For a completed quiz the positive button starts it over in a new session.
        assertTrue(next() instanceof ViewPagerActivity);
        // Starting over sets the local state of category 20 back to number 0.
        assertEquals(0, AssetHelper.loadCategoryState(mApp.getContentResolver(), 20).getNumber());
    }

    @Test
    public void customQuizIsBuiltStartedAndListed() throws Exception {
        Activity home = start("custom@example.com");
        tap("Start Your Quiz");
        next();
        // The builder's flip label stays disabled until a category is chosen.
        assertFalse(current().findViewById(R.id.lbl_flip).isEnabled());
        tap("Heart Failure");
        tap(current().getWindow().getDecorView(), R.id.lbl_flip);
        assertTrue(current().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf((Activity) current()).getResultCode());
        // get(0) is the user's only quiz so far, the one just built.
        UserQuizAsset quiz = AssetHelper.loadUserQuizzesWithStates(mApp, false).get(0);
        // Choosing Heart Failure puts its three flashcards into the quiz.
        assertEquals(3, AssetHelper.loadUserQuizWithFlashcards(mApp, quiz.getId(), false).getFlashcardAssets().size());
        Activity session = next();
        assertEquals("Custom Quiz 1", session.getTitle().toString());
        settle(() -> false, 1000);
        // The one-second wait lets the new quiz upload before the server's list is read.
        assertTrue(serverStates("user_quizzes").contains("Custom Quiz 1"));
        // answered after the upload gave the quiz the server's category: the results count them
        for (int i = 0; i < 3; i++) {
            answerQuizCard();
        }
        next();
        assertEquals("Custom Quiz 1", text(R.id.lbl_quiz_title));
        // One of the three answers is right: 1/3 shows as 33%.
        assertEquals("33%", text(R.id.percent_correct));

        // the list of the home's custom quiz section opens it again, completed
        back();
        // "View" in the home screen's custom quiz section opens the user's quiz list.
        tap("View");
        next();
        tap("Custom Quiz 1");
        assertTrue(dialogTexts().contains(mApp.getString(R.string.start_over)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Custom Quiz 1", next().getTitle().toString());
    }

    @Test
    public void customQuizLimitComesFromTheProductVariable() throws Exception {
        Activity home = start("limit@example.com");
        for (int i = 0; i < 3; i++) {
            UserQuizAsset quiz = new UserQuizAsset();
            quiz.setId(UserHelper.createUserQuizId(mApp));
            quiz.setQuizName("Quiz " + i);
            // Each quiz uses its own id as its category id, which keeps the three apart.
            quiz.setCategoryId(quiz.getId());
            quiz.setFlashcardIds(new int[]{101});
            // Saved straight through AssetHelper, not the builder, so the user holds three quizzes
            // before the builder opens.
            AssetHelper.saveState(mApp, quiz);
        }
        open(home, "internal_user_quiz_builder", 1, 0);
        tap("Heart Failure");
        tap(current().getWindow().getDecorView(), R.id.lbl_flip);
        // The builder refuses a fourth quiz with this dialog, stays open, and leaves the count at
        // three.
        assertTrue(dialogTexts().contains("Quiz Limit Reached"));
        assertFalse(current().isFinishing());
        assertEquals(3, AssetHelper.loadUserQuizzesWithStates(mApp, false).size());
    }
}
