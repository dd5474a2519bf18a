package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fragment.DrugFragment;
import com.qualadex.android.fragment.LearningModulesListFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Search and the topics / monographs / bookmarks browser, the topic reader, the
 * monograph viewer, the drug guide, case studies and exhibits, learning modules.
 */
public class JobsReferenceTest extends AppTest {

    private UserAsset mUser;

    /** A new user (questionnaire answered) on the home screen, the device on a network. */
    private void home(String email) throws Exception {
        mUser = signUp(email);
        String[] responses = {"Student", "Cardiovascular", "May 1, 2027"};
        for (int i = 0; i < responses.length; i++) {
            QuestionnaireHelper.saveResponse(mApp, 70, mUser.getId(), 120 + i, new JsonPrimitive(responses[i]));
        }
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        ConnectivityManager connectivity = mApp.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        launch(launcherIntent());
        next();
        settle(() -> false, 500);
        shadowOf(mApp).clearNextStartedActivities();
    }

    /** Taps the app's navigation item of the destination, as the home and "more" screens do. */
    private <T extends Activity> T open(String destination) throws Exception {
        NavigationItemAsset item = AssetHelper.loadNavigationItems(mApp.getContentResolver(), new String[]{destination}).get(0);
        FragmentFactory.setFragment(current(), item);
        return next();
    }

    private static <T extends View> T first(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || view.isShown() && ((TextView) view).getText().toString().contains(text))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && view.isShown() && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean shows(String text) {
        return first(current().getWindow().getDecorView(), TextView.class, text) != null;
    }

    /** The status line of the listed module with the title. */
    private String status(String title) {
        View row = first(current().getWindow().getDecorView(), TextView.class, title);
        while (row.findViewById(R.id.status) == null) {
            row = (View) row.getParent();
        }
        return ((TextView) row.findViewById(R.id.status)).getText().toString();
    }

    /** Taps the row or button showing the text; follows the activity it starts. */
    private void tapAndFollow(String text) throws Exception {
        View view = first(current().getWindow().getDecorView(), TextView.class, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(() -> false, 300);
        if (shadowOf(mApp).peekNextStartedActivity() != null) {
            next();
        }
    }

    /** Taps the item of the floating menu of the screen (the menu of the navigation group). */
    private void menu(String group, String item) throws Exception {
        ArrayList<View> button = new ArrayList<>();
        current().getWindow().getDecorView().findViewsWithText(button, group, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        tapAndFollow(item);
    }

    private void search(String query) {
        ((SearchView) current().findViewById(R.id.search)).setQuery(query, true);
        settle(() -> false, 300);
    }

    /** The titles of the shown pager's pages (the search tabs). */
    private List<String> tabs() {
        ViewPager pager = current().findViewById(R.id.view_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; pager.isShown() && i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    private Fragment fragment() {
        return ((FragmentActivity) current()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The destination of the screen shown: its fragment's navigation item, or its activity's. */
    private String destination() {
        Bundle args = fragment() != null ? fragment().getArguments() : current().getIntent().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        return ((NavigationItemAsset) args.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET)).getNavigationDestination();
    }

    /** The HTML loaded in the screen's web view. */
    private String html() {
        settle(() -> {
            WebView view = first(current().getWindow().getDecorView(), WebView.class, null);
            return view != null && shadowOf(view).getLastLoadDataWithBaseURL() != null;
        }, 3000);
        return shadowOf(first(current().getWindow().getDecorView(), WebView.class, null)).getLastLoadDataWithBaseURL().data;
    }

    /** A trial of Premium Monthly, as the server gives it with the user's states. */
    private void startTrial() {
        AssetHelper.saveState(mApp, new Gson().fromJson("{\"purchase_order_id\":2,\"platform_receipt\":\"trial\",\"trial_mode\":true,\"expires_at\":"
                + (System.currentTimeMillis() + 86400000L) + "}", PurchaseReceiptAsset.class));
    }

    /** A query searched online, then offline; the opened result kept as a recent search. */
    @Test
    public void searchOnlineRecentSearchesAndOffline() throws Exception {
        home("search22@example.com");
        open("search");
        search("cardiac");
        // categories are found online only
        assertEquals(List.of("Categories", "Terms"), tabs());
        assertTrue(shows("Cardiac Reference"));

        search("heart");
        assertEquals(List.of("Reference", "Flashcards", "Videos"), tabs());
        tapAndFollow("Heart Failure");
        assertTrue(current() instanceof ViewPagerActivity);
        assertEquals("topic", destination());
        back();

        search("");
        assertTrue(current().findViewById(R.id.recycler_view).isShown());
        tapAndFollow("Heart Failure");
        assertTrue(fragment() instanceof TopicFragment);
        back();

        offline();
        search("cardiac");
        assertEquals(List.of("Terms"), tabs());
        search("zzzz");
        assertTrue(shows(mApp.getString(R.string.no_results)));
    }

    /** The browsed topic categories and topics, filtered by the query box; a locked topic. */
    @Test
    public void browseTopicsFilteredAndLocked() throws Exception {
        home("browse22@example.com");
        open("topic_categories");
        assertTrue(shows("Cardiac Reference") && shows("Respiratory Reference"));
        tapAndFollow("Cardiac Reference");
        assertEquals("Cardiac Reference", current().getTitle().toString());
        assertTrue(shows("Left-Sided Failure") && shows("Mr. Lee"));
        search("left");
        // the adapter filters on a worker thread of its own
        assertTrue(settle(() -> !shows("Mr. Lee") && shows("Left-Sided Failure"), 3000));
        back();

        tapAndFollow("Respiratory Reference");
        tapAndFollow("Asthma");
        assertEquals("upgrade", destination());
    }

    /** A topic's sub-topic expanded, the topic bookmarked and noted, both uploaded. */
    @Test
    public void topicReaderBookmarkAndNoteUploaded() throws Exception {
        home("topic23@example.com");
        open("topic_categories");
        tapAndFollow("Cardiac Reference");
        tapAndFollow("Heart Failure");
        assertTrue(html().contains("The heart cannot pump enough blood."));
        RecyclerView rows = current().findViewById(R.id.recycler_view);
        // the topic, then its two sub-topics; the first expands under its header
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(() -> false, 300);
        assertEquals(4, rows.getAdapter().getItemCount());

        menu("menu_topic_standard", "Bookmark");
        assertTrue(current().findViewById(R.id.image_bookmark).isShown());
        menu("menu_topic_standard", "Note");
        Dialog dialog = ShadowDialog.getLatestDialog();
        first(dialog.getWindow().getDecorView(), EditText.class, null).setText("Weigh daily");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> false, 1000);
        assertTrue(current().findViewById(R.id.image_note).isShown());
        String bookmarks = new NetworkClient.Builder(mApp).setUrl("https://api.example/api/v3/bookmarks").setUserAsset(mUser).buildAndRunSynchronously().content;
        assertTrue(bookmarks, bookmarks.contains("\"bookmarkable_id\":1,\"bookmarkable_type\":\"Topic\""));
        String notes = new NetworkClient.Builder(mApp).setUrl("https://api.example/api/v3/notes").setUserAsset(mUser).buildAndRunSynchronously().content;
        assertTrue(notes, notes.contains("\"content\":\"Weigh daily\""));

        // the bookmarks browser lists it
        menu("menu_topic_standard", "Bookmarks");
        assertEquals("bookmarks", destination());
        assertTrue(shows("Heart Failure"));
        back();

        // a second tap removes the bookmark, on the server too
        menu("menu_topic_standard", "Bookmark");
        assertFalse(current().findViewById(R.id.image_bookmark).isShown());
        settle(() -> false, 1000);
        bookmarks = new NetworkClient.Builder(mApp).setUrl("https://api.example/api/v3/bookmarks").setUserAsset(mUser).buildAndRunSynchronously().content;
        assertTrue(bookmarks, bookmarks.contains("\"deleted\":true"));
    }

    /** A monograph shown from the product's template; a locked one leads to the upgrade. */
    @Test
    public void monographFilledFromTemplate() throws Exception {
        home("monograph24@example.com");
        open("monograph_categories");
        tapAndFollow("Drugs A-L");
        tapAndFollow("Zestril");
        assertTrue(current() instanceof ViewActivity);
        assertEquals("monograph", destination());
        String html = html();
        assertTrue(html, html.contains("<h2>Lisinopril</h2><p>Lowers blood pressure.</p><p><b>Class:</b> ACE inhibitor</p>"));
        // updated_at is in seconds (1700000000)
        assertTrue(html, html.matches("(?s).*<i>Updated Nov 1[45], 2023</i>.*"));
        back();
        back();

        tapAndFollow("Drugs M-Z");
        tapAndFollow("Metoprolol");
        assertEquals("upgrade", destination());
    }

    /** The drug list searched; a drug opens with a trial, and leads to the upgrade without. */
    @Test
    public void drugListAndDetailBehindTrial() throws Exception {
        home("drug25@example.com");
        open("fdb");
        // generic names only until a query
        assertTrue(shows("Acetaminophen"));
        assertFalse(shows("Tylenol"));
        search("tyl");
        tapAndFollow("Tylenol");
        assertEquals("upgrade", destination());
        // the trial taken on the upgrade screen
        startTrial();
        back();
        search("tyl");
        tapAndFollow("Tylenol");
        assertTrue(fragment() instanceof DrugFragment);
        String text = ((TextView) current().findViewById(R.id.content)).getText().toString();
        assertTrue(text, text.contains("Acetaminophen") && text.contains("Tylenol"));
    }

    /** FdbUtils.createDatabase builds the drug store from the reference API; offline it stays empty. */
    @Test
    public void drugStoreBuiltFromReferenceApi() throws Exception {
        CompletableFuture.runAsync(() -> FdbData.getInstance().initialize(mApp)).get();
        CompletableFuture.runAsync(() -> FdbUtils.createDatabase(mApp)).get();
        assertEquals("Ibuprofen", FdbData.getInstance().getDrug(FdbData.getInstance().searchDrug("motrin").get(0).realmGet$generic_drug_id())
                .realmGet$genericNames().get(0).realmGet$value());

        offline();
        CompletableFuture.runAsync(() -> FdbUtils.createDatabase(mApp)).get();
        assertEquals(0, FdbData.getInstance().searchDrug("").size());
    }

    /** An owned case study opens, a locked one leads to the upgrade; a flashcard's exhibits in tabs. */
    @Test
    public void caseStudiesAndExhibits() throws Exception {
        home("case26@example.com");
        open("interactive_case_studies");
        tapAndFollow("Mr. Lee");
        assertTrue(current() instanceof InteractiveCaseStudyActivity);
        assertEquals("Case Study: Mr. Lee", current().getTitle().toString());
        // the grouping, then its topic
        assertEquals(2, ((RecyclerView) current().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        back();
        tapAndFollow("Ms. Diaz");
        assertEquals("upgrade", destination());
        back();

        startTrial();
        back();
        open("search");
        search("finding");
        tapAndFollow("Which finding");
        tapAndFollow(mApp.getString(R.string.exhibits));
        assertTrue(current() instanceof ExhibitTabActivity);
        assertEquals(List.of("Vital Signs", "Nurse Notes"), tabs());
        assertTrue(html().contains("BP 150/90"));
    }

    /** A category's learning modules, an owned one paged to its completion page, a locked one. */
    @Test
    public void learningModulesPagedToCompletion() throws Exception {
        home("module27@example.com");
        open("learning_module_categories");
        tapAndFollow("Heart and Lungs");
        assertTrue(fragment() instanceof LearningModulesListFragment);
        assertTrue(shows(mApp.getString(R.string.not_started)));
        tapAndFollow("Asthma Essentials");
        assertEquals("upgrade", destination());
        back();

        tapAndFollow("Heart Failure in 20 Minutes");
        assertTrue(current() instanceof LearningModuleActivity);
        ViewPager pager = current().findViewById(R.id.view_pager);
        // two sections, the last followed by its completion page
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(shows("What Is Heart Failure?"));
        // the first section's two assets viewed of the module's three: partway
        back();
        assertEquals(mApp.getString(R.string.in_progress_x_completed, 67), status("Heart Failure in 20 Minutes"));
        tapAndFollow("Heart Failure in 20 Minutes");
        pager = current().findViewById(R.id.view_pager);
        for (int page = 1; page <= 2; page++) {
            pager.setCurrentItem(page);
            settle(() -> false, 300);
        }
        assertTrue(shows(mApp.getString(R.string.completed)));
        assertTrue(html().contains("Well done!"));
        back();
        assertEquals(mApp.getString(R.string.completed), status("Heart Failure in 20 Minutes"));
        settle(() -> false, 1000);
        String states = new NetworkClient.Builder(mApp).setUrl("https://api.example/api/v3/asset_association_states").setUserAsset(mUser).buildAndRunSynchronously().content;
        assertTrue(states, states.contains("\"asset_association_id\":8,\"state\":\"viewed\""));
    }
}
