/*
 * Exercises the store-side screens: the certifications catalogue and detail, a user's
 * certification with timed questions, flashcard discussions, the upgrade screen with Play billing
 * purchases, and the cross-sell pager. Each test starts from home(), which signs up a fresh
 * address and launches the app, then reaches screens through FragmentFactory and next().
 * Assertions read a screen as the texts of its shown TextViews, one per line, and taps go to the
 * last view whose text matches exactly. PlayStore keeps listed products and held purchases until
 * clearStore() runs after each test. Stored rows are checked by counting content-provider query
 * results.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.fragment.CertificationFragment;
import com.qualadex.android.fragment.CrossSellFragment;
import com.qualadex.android.fragment.DiscussionReplyFragment;
import com.qualadex.android.fragment.LearnMoreFragment;
import com.qualadex.android.fragment.UserCertificationFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Certifications catalogue, my certification, flashcard discussion, upgrade and
 * subscriptions, cross-sell.
 */
public class JobsStoreTest extends AppTest {

    /**
     * Product details in the billing library's JSON shape; price_amount_micros 9990000 divided by
     * 1,000,000 is the $9.99 shown on screen.
     */
    private static final String MONTHLY = "{\"productId\":\"premium_monthly\",\"type\":\"subs\",\"price\":\"$9.99\","
            + "\"price_currency_code\":\"USD\",\"price_amount_micros\":9990000,\"subscriptionPeriod\":\"P1M\"}";
    private static final String YEARLY = "{\"productId\":\"premium_yearly\",\"type\":\"subs\",\"price\":\"$59.99\","
            + "\"price_currency_code\":\"USD\",\"price_amount_micros\":59990000,\"subscriptionPeriod\":\"P1Y\"}";

    private static int sUsers;

    @After
    public void clearStore() {
        // Drops the listed products and held purchases, so one test's store setup does not carry
        // into the next.
        PlayStore.clear();
    }

    /** A new user's home; without dashboards the app is no mastery app and shows HomeFragment's sections. */
    private Activity home(boolean dashboards) throws Exception {
        signUp("store" + (++sUsers) + "@example.com");
        settle(() -> false, 300);
        if (!dashboards) {
            // Deleting every dashboard row happens before App.destroy() and the launch, so both
            // see the table already empty.
            mApp.getContentResolver().delete(DatabaseContract.AppDashboards.CONTENT_URI, null, null);
        }
        App.destroy();
        launch(launcherIntent());
        Activity home = next();
        // an important message opens by itself
        settle(() -> false, 1000);
        // Discards the activities recorded so far, including any message screen that opened by
        // itself, so a test's next() takes only what the test started.
        shadowOf(mApp).clearNextStartedActivities();
        return home;
    }

    /** Opens a destination from the activity, as the app's links do, and follows it. */
    private Activity open(Activity from, String destination, String name, FlashcardAsset flashcard) throws Exception {
        // The item is built by hand; the flashcard extra may be null, as it is for the cross-sell
        // destination.
        NavigationItemAsset item = new NavigationItemAsset();
        item.setName(name);
        item.setNavigationDestination(destination);
        item.setExtraParcelable(flashcard);
        FragmentFactory.setFragment(from, item);
        return next();
    }

    /**
     * Collects shown TextViews depth-first. The subtree of a TextView is not entered, and hidden
     * groups are skipped with all their children. Buttons and EditTexts count because they are
     * TextViews.
     */
    private static List<TextView> texts(View view, List<TextView> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    /** The shown texts, one a line. */
    private static String text(View root) {
        StringBuilder text = new StringBuilder();
        for (TextView view : texts(root, new ArrayList<>())) {
            // Every text is followed by a newline, so an empty TextView leaves a blank line, as in
            // "Not available\n\n\nNot available\n".
            text.append(view.getText()).append('\n');
        }
        return text.toString();
    }

    private static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    private static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps the last shown view with the text (or the clickable view holding it). */
    private void tap(View root, String text) {
        View view = null;
        for (TextView candidate : texts(root, new ArrayList<>())) {
            // Keeps overwriting, so the last match in depth-first order wins when a text such as
            // "Send" or "Reply" shows more than once.
            view = candidate.getText().toString().equals(text) ? candidate : view;
        }
        // On failure the message lists every shown text under the root, one per line.
        assertNotNull(text + " not in\n" + text(root), view);
        // Climbs to the nearest ancestor with a click listener; if none is found, it stops at the
        // top view and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The condition is always false, so settle runs to its 300 limit and gives the click's
        // follow-up work time to finish.
        settle(() -> false, 300);
    }

    private void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps a button of the dialog shown, then settles until the dialog shown next, if any. */
    private void tapDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.getWindow().getDecorView(), text);
        // Compares dialogs by identity. It waits up to 3000 for a different dialog that is
        // showing; when no new dialog appears, the wait ends at the limit and the result is
        // ignored.
        settle(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing(), 3000);
    }

    /** The text contains (starts with, ends with) the part. */
    private static void assertText(String how, String text, String part) {
        // Any value of how other than "contains" or "startsWith" is treated as endsWith.
        boolean holds = how.equals("contains") ? text.contains(part) : how.equals("startsWith") ? text.startsWith(part) : text.endsWith(part);
        assertTrue(how + " \"" + part + "\" in:\n" + text, holds);
    }

    private static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private int count(Uri uri, String selection, String... args) {
        // Uses a null projection and sort order; try-with-resources closes the cursor after it is
        // counted.
        try (Cursor cursor = mApp.getContentResolver().query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void certificationsCatalogueOpensCertificationDetail() throws Exception {
        Activity home = home(false);
        // the certifications the user does not take yet
        assertText("contains", text(home), "CE-201\nRespiratory Care\nCE-301\nPharmacology\n");
        tap(home, "CE-201");
        Activity detail = next();
        assertTrue(shown(detail) instanceof CertificationFragment);
        assertText("startsWith", text(detail), "CE-201 Respiratory Care\n");
        WebView description = detail.findViewById(R.id.webview);
        // The description is the HTML last passed to loadDataWithBaseURL, read back through the
        // WebView's shadow.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<p>2 CE credits on respiratory care.</p>"));
    }

    /** The user's certification CE-101, one question delivered. */
    private Activity userCertification() throws Exception {
        // Without dashboards the home screen lists the user's certifications, so the "CE-101
        // Cardiac Care" row is there to tap.
        tap(home(false), "CE-101 Cardiac Care");
        Activity mine = next();
        assertTrue(shown(mine) instanceof UserCertificationFragment);
        return mine;
    }

    /** Starts the delivered question: its missing image is downloaded first, the time limit told once. */
    private Activity startQuestion(Activity mine) throws Exception {
        tap(mine, "1 unanswered question");
        // The missing-image dialog comes first; only after its download does the time-limit dialog
        // follow.
        assertText("startsWith", dialogText(), "Missing Images\n");
        tapDialog("Download Now");
        assertText("contains", dialogText(), "Time-Limited Questions\n");
        tapDialog("Got It");
        // The question screen starts only once the second dialog has been dismissed.
        return next();
    }

    @Test
    public void myCertificationDeliversTimedQuestionAndCountsCredit() throws Exception {
        Activity mine = userCertification();
        assertText("contains", text(mine), "Your next CE-101 question will be sent on ");
        Activity question = startQuestion(mine);
        // Right after opening, the timer view holds the single text 59; the other test advances
        // the clock 60 seconds to run it out.
        assertEquals("59\n", text(question.findViewById(R.id.question_timer)));
        tap(question, "ACE inhibitors");
        tap(question, "Submit");
        // The dialog title is followed by the credit tally, which is 1 of 2 after this correct
        // answer.
        assertText("startsWith", dialogText(), "1 Credit Earned\n1/2\n");
        tapDialog("Return to CE-101 Cardiac Care");
        dropFinished();
        assertText("contains", text(mine), "Review 1 completed question\nQuestions from the Qualadex Review app\nYou're all caught up!\n");
        // the answer is uploaded
        assertEquals(1, count(DatabaseContract.FlashcardStates.CONTENT_URI,
                "flashcard_id=101 AND category_id=80 AND correct=1 AND synced=1"));

        // CE-102's first question: its hotspot image, stored on the device by the download, shows and takes a tap
        tap(back(), "CE-102 Heart Rhythms");
        // next() returns the CE-102 certification screen, and the tap opens its first delivered
        // question.
        tap(next(), "2 unanswered questions");
        Activity hotspot = next();
        View image = hotspot.findViewById(R.id.hotspot_image);
        // A non-zero height shows the image was laid out from the file stored by the earlier
        // download.
        assertTrue(image.getHeight() > 0);
        tapImage(image, 46, 35);
        // The flip label becomes enabled only after the tap is taken.
        assertTrue(hotspot.findViewById(R.id.lbl_flip).isEnabled());
    }

    @Test
    public void learnMoreCardAndTheQuestionTimeRunningOut() throws Exception {
        Activity mine = userCertification();
        tap(mine, "Learn More");
        assertTrue(shown(mine) instanceof LearnMoreFragment);
        assertText("contains", text(mine), "Earn CE credits\n\nAnswer the questions sent to you each period.");
        back();
        // Closing the card removes its "Maintain your CE-101 certification" text from the shown
        // texts.
        mine.findViewById(R.id.learn_more_btn_close).performClick();
        assertFalse(text(mine).contains("Maintain your CE-101 certification"));

        startQuestion(mine);
        // Advances the main looper 60 seconds, past the 59 the timer started at, so the question
        // expires and no credit is earned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle(() -> false, 300);
        assertText("startsWith", dialogText(), "Credit Not Earned\n0/2\nSorry, you did not earn a credit. You can try again tomorrow.\n");
    }

    /** The discussion of flashcard 101 of category 11. */
    private Activity discussion() throws Exception {
        FlashcardAsset flashcard = new FlashcardAsset();
        flashcard.setId(101);
        flashcard.setCategoryId(11);
        // home(true) keeps the dashboards; the flashcard's id and category are carried to the
        // discussion as the item's extra.
        return open(home(true), "internal_discussion", "Heart Failure", flashcard);
    }

    @Test
    public void discussionCommentAndReplyArePostedAndShownAgain() throws Exception {
        Activity discussion = discussion();
        assertText("contains", text(discussion), "Heart Failure\n0 Comments\n");
        EditText input = discussion.findViewById(R.id.input_comment);
        input.requestFocus();
        input.setText("Remember ACE for HFrEF");
        tap(discussion, "Send");
        // After one post the count reads "1 Comment", and the new comment shows its author and "•
        // Just now" above a Reply link.
        assertText("contains", text(discussion), "1 Comment\nView Question\nAlex\n• Just now\nRemember ACE for HFrEF\nReply\n");
        tap(discussion, "Reply");
        assertTrue(shown(discussion) instanceof DiscussionReplyFragment);
        ((EditText) discussion.findViewById(R.id.reply)).setText("And beta blockers");
        tap(discussion, "Send");
        // The reply shows under its comment only after "1 Reply" is tapped.
        tap(discussion, "1 Reply");
        assertText("contains", text(discussion), "Remember ACE for HFrEF\nReply\n1 Reply\nAlex\n• Just now\nAnd beta blockers\n");
    }

    @Test
    public void discussionSendsNoEmptyCommentAndTellsWhenOffline() throws Exception {
        Activity discussion = discussion();
        EditText input = discussion.findViewById(R.id.input_comment);
        Button send = discussion.findViewById(R.id.button_send);
        input.requestFocus();
        input.setText("Is this on the exam?");
        // Typing and then clearing checks that the button turns disabled again once text has been
        // present, not only at the start.
        input.setText("");
        assertFalse(send.isEnabled());
        input.setText("Is this on the exam?");
        // The connection is dropped after the text is entered, so Send is enabled and the tap
        // produces the offline dialog instead of a post.
        offline();
        send.performClick();
        settle(() -> false, 300);
        assertText("startsWith", dialogText(), "You Are Offline\n");
        assertTrue(send.isEnabled());
        // rotated with the dialog open: the screen comes back, the dialog closed
        mActivities.peek().recreate();
        settle(() -> false, 300);
        // The dialog's fragment is looked up by the tag "CustomDialogFragment" and must be gone
        // after recreation.
        assertNull(((FragmentActivity) current()).getSupportFragmentManager().findFragmentByTag("CustomDialogFragment"));
    }

    /** The upgrade screen the app shows for locked content. */
    private Activity upgrade(Activity from) throws Exception {
        FragmentFactory.showUpgradeScreen(from);
        return next();
    }

    @Test
    public void upgradePurchaseSavesAndUploadsReceiptThenLinksToManageIt() throws Exception {
        // Both products are listed before home(), so the upgrade screen has prices to show.
        PlayStore.list(MONTHLY);
        PlayStore.list(YEARLY);
        Activity home = home(true);
        Activity upgrade = upgrade(home);
        // the preferred offer of the user's classification
        assertText("contains", text(upgrade), "Start your membership for just $9.99/month.\nBecome a Member\nMore options\n");
        tap(upgrade, "More options");
        assertText("contains", text(upgrade), "1 month\n$9.99\nper month\nBest Value\n12 months\n$59.99\nper year\n");
        back();
        // the user pays in the store's flow
        PlayStore.hold(BillingClient.SkuType.SUBS, "{\"productId\":\"premium_monthly\",\"orderId\":\"GPA.1234\","
                + "\"purchaseToken\":\"token-1\",\"purchaseTime\":" + System.currentTimeMillis() + "}");
        // The held purchase has this moment as its purchaseTime, so it counts as made in this
        // flow; compare the ten-minute-old purchase in the next test.
        upgrade.findViewById(R.id.start_btn).performClick();
        settle(() -> false, 300);
        assertEquals("Purchase completed", ShadowToast.getTextOfLatestToast());
        assertTrue(upgrade.isFinishing());
        // One receipt row for order 2 with the store order id, the price 9.99 from 9990000 micros,
        // and synced=1.
        assertEquals(1, count(DatabaseContract.PurchaseReceipts.CONTENT_URI,
                "purchase_order_id=2 AND platform_receipt='GPA.1234' AND purchased_price=9.99 AND synced=1"));
        dropFinished();

        // The link names the package and the purchased sku.
        String manage = "https://play.google.com/store/account/subscriptions?package=com.gwhizmobile.barrons_nclexrn&sku=premium_monthly";
        // the device's store app
        ComponentName store = new ComponentName("com.android.vending", "Store");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        // Registers an activity that accepts https VIEW intents, so the manage link resolves to a
        // handler.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(store, links);
        tap(upgrade(home), "Manage subscription");
        // getNextStartedActivity also removes the intent from the record it reads.
        assertEquals(manage, shadowOf(mApp).getNextStartedActivity().getDataString());
    }

    @Test
    public void upgradeWithoutStoreDetailsOrPaymentBuysNothing() throws Exception {
        Activity home = home(true);
        Activity upgrade = upgrade(home);
        Button start = upgrade.findViewById(R.id.start_btn);
        // With no products listed, the button reads "Not available" and is disabled.
        assertEquals("Not available", start.getText());
        assertFalse(start.isEnabled());
        tap(upgrade, "More options");
        // Both plan options read "Not available", and the blank lines come from their empty price
        // texts.
        assertText("contains", text(upgrade), "Not available\n\n\nNot available\n");
        back();
        back();

        PlayStore.list(MONTHLY);
        upgrade = upgrade(home);
        // Ten minutes ago (600000 ms); the third round holds a purchase with this time.
        long old = System.currentTimeMillis() - 600000;
        // no purchase, a pending one, one made before this flow
        for (String purchase : new String[]{null, "{\"productId\":\"premium_monthly\",\"purchaseState\":2}",
                "{\"productId\":\"premium_monthly\",\"purchaseTime\":" + old + "}"}) {
            // The first round holds nothing, so the tap runs with no purchase in the store.
            if (purchase != null) {
                PlayStore.hold(BillingClient.SkuType.SUBS, purchase);
            }
            upgrade.findViewById(R.id.start_btn).performClick();
            settle(() -> false, 300);
            // In every round the screen stays open, since none of the three ends in a purchase.
            assertFalse(upgrade.isFinishing());
        }
        // None of the three rounds saves a receipt for order 2.
        assertEquals(0, count(DatabaseContract.PurchaseReceipts.CONTENT_URI, "purchase_order_id=2"));
    }

    @Test
    public void crossSellPagerOpensEachAppInTheStore() throws Exception {
        Activity apps = open(home(true), "cross_sells", "Apps for You", null);
        assertTrue(shown(apps) instanceof CrossSellFragment);
        TabLayout tabs = apps.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        for (String app : new String[]{"pn", "teas"}) {
            // The first pass taps the first tab's button and then selects tab 1. The second pass
            // taps tab 1's button, and selecting tab 1 again changes nothing.
            tap(apps, "Download Now");
            // Each tap must start a VIEW intent for that app's store page.
            Intent store = shadowOf(mApp).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.qualadex." + app, store.getDataString());
            tabs.getTabAt(1).select();
            settle(() -> false, 300);
        }
    }
}
