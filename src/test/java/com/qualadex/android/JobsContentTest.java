/*
 * Runs the study content screens end to end: each test signs up a new user through start, opens
 * destinations by handing a NavigationItemAsset to FragmentFactory, and then finds, taps and
 * checks views by their shown text. The helpers search view trees depth first: find looks for text
 * views under the content area, webView for a content web view whose loaded HTML holds a text, and
 * collect gathers the texts of the latest dialog. tapAndFollow and open take a started screen with
 * next(), while email and item read intents the app started without entering them. serverStates
 * reads the server's copy of the user's states over HTTP with the credentials of the user kept in
 * mUser.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.activity.PlayerActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.dialog.WebPageDialogFragment;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.ContentWebView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/** Mnemonics, strategies, web pages and highlights, attachments and the player. */
public class JobsContentTest extends AppTest {

    /**
     * Set by start in every test; serverStates reads its e-mail and authentication token.
     */
    private UserAsset mUser;

    /** A new user's home screen, the onboarding questionnaire done. */
    private Activity start(String email) throws Exception {
        mUser = signUp(email);
        return startSignedUp();
    }

    /** Opens the destination from the current screen as the app does and follows the screen it starts. */
    private Activity open(String destination, String name, int resourceId) throws Exception {
        // Only destination, name and resource id are set, which is what FragmentFactory uses to
        // pick the screen and the record it shows; next() then takes the started screen.
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setName(name);
        item.setResourceId(resourceId);
        FragmentFactory.setFragment(current(), item);
        return next();
    }

    /**
     * The view itself is checked before its children, so an outer match wins over a nested one;
     * with a text given, the text is compared with contentEquals after a cast to TextView, so the
     * type must be a TextView kind.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown() && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        // Children are searched in order, and a match in an earlier child is returned before later
        // children are visited.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown text view with the text, below the toolbar. */
    private View find(String text) {
        // The search starts at base_content, so views outside that container are not matched; null
        // means no shown TextView with exactly that text.
        return find(current().findViewById(R.id.base_content), TextView.class, text);
    }

    /** Taps the view with the text (its first clickable parent) and follows a screen it starts. */
    private void tapAndFollow(String text) throws Exception {
        View view = find(text);
        assertNotNull(text, view);
        // The matched text is often a label inside a clickable row, so the walk climbs to the
        // first ancestor with a click listener; the text must sit under one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // A 500 ms pause lets the click's work run before the started intents are inspected.
        settle(() -> false, 500);
        // peek leaves the intent queued; only an intent with a component, one naming a screen, is
        // taken by next(), while implicit intents such as a chooser stay queued for email() or
        // getNextStartedActivity.
        Intent started = shadowOf(mApp).peekNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            next();
        }
    }

    private static NavigationItemAsset item(Intent intent) {
        // The navigation item travels as a Parcelable inside the bundle extra under
        // FragmentFactory's keys; unwrapping it shows which destination and resource id a started
        // screen received.
        return intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
    }

    /** The e-mail the app hands to the chooser. */
    private Intent email() {
        // getNextStartedActivity removes the intent from the queue, so each call reads the next
        // one; the e-mail is the intent the chooser wraps under EXTRA_INTENT and must use
        // ACTION_SENDTO.
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        return email;
    }

    /**
     * Joins every shown text of the latest dialog in tree order, each followed by '|'; the
     * annotation dialog, for example, gives its title, its text and the OK button as three
     * pipe-ended parts.
     */
    private String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The shown web view whose page holds the text, once the page is loaded. */
    private ContentWebView webView(String text) {
        // The one-element array lets the lambda store the found view, since captured locals must
        // stay effectively final; settle repeats the search for up to 5 s while the page loads.
        ContentWebView[] found = new ContentWebView[1];
        settle(() -> (found[0] = webView(current().getWindow().getDecorView(), text)) != null, 5000);
        assertNotNull(text, found[0]);
        return found[0];
    }

    private static ContentWebView webView(View view, String text) {
        // Only attached web views count, and the text is looked for in the data of the last
        // loadDataWithBaseURL call the shadow recorded; a web view that has loaded nothing or
        // holds another page gives null, and its own children are not searched.
        if (view instanceof ContentWebView && view.isAttachedToWindow()) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((ContentWebView) view).getLastLoadDataWithBaseURL();
            return page != null && page.data.contains(text) ? (ContentWebView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ContentWebView found = webView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user's states of the path as the server keeps them (JSON). */
    private String serverStates(String path) throws Exception {
        // The base address comes from the qualadex.server system property with the path appended
        // after /api/v3/; the user's e-mail and token go in request headers.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("qualadex.server") + "/api/v3/" + path).openConnection();
        connection.setRequestProperty("X-User-Email", mUser.getEmail());
        connection.setRequestProperty("X-User-Token", mUser.getAuthenticationToken());
        // try-with-resources closes the stream; the whole body is read and decoded as UTF-8, and
        // an error status makes getInputStream throw an IOException.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void mnemonicsSearchPagerAndStudyNow() throws Exception {
        start("mnemonics@example.com");
        open("mnemonic_categories", "Mnemonics", 5);
        assertNotNull(find("Cardiac Mnemonics"));
        ((SearchView) current().findViewById(R.id.search)).setQuery("FAC", false);
        // setQuery with submit false still filters the list: FAC must keep FACES and drop MAD DOG
        // within 5 s, and clearing the query brings the categories back.
        assertTrue(settle(() -> find("FACES") != null && find("MAD DOG") == null, 5000));
        ((SearchView) current().findViewById(R.id.search)).setQuery("", false);
        settle(() -> find("Cardiac Mnemonics") != null, 5000);
        tapAndFollow("Cardiac Mnemonics");
        assertNotNull(find("FACES"));
        // A mnemonic in the category list opens the pager screen with its details.
        tapAndFollow("MAD DOG");
        assertTrue(current() instanceof ViewPagerActivity);
        assertNotNull(find("When to use"));
        assertNotNull(find("Morphine, Antihypertensives, Diuretics, Digoxin, Oxygen, Gases"));
        tapAndFollow("View Image");
        // The images dialog is added with its class's simple name as tag, which is how it is
        // looked up.
        assertNotNull(((FragmentActivity) current()).getSupportFragmentManager().findFragmentByTag(ImagesDialogFragment.class.getSimpleName()));
        // Study Now opens the mnemonic's flashcards in another pager screen showing a question.
        tapAndFollow("Study Now");
        assertTrue(current() instanceof ViewPagerActivity);
        assertNotNull(find("Which drug class is first-line for heart failure with reduced ejection fraction?"));
    }

    @Test
    public void mnemonicButtonFollowsItsFlashcards() throws Exception {
        start("mnemonic-rules@example.com");
        // ASTHMA's flashcard is in a category the free user does not own: the button leads to the upgrade screen
        open("mnemonic", "Mnemonic", 3);
        assertNotNull(find("ASTHMA"));
        tapAndFollow("Study Now");
        // The upgrade screen is recognised by the destination of the navigation item in its
        // intent.
        assertEquals("upgrade", item(current().getIntent()).getNavigationDestination());
        back();
        // the expert e-mail carries the mnemonic
        current().onOptionsItemSelected(new RoboMenuItem(R.id.action_talk_to_an_expert));
        // The expert action is invoked directly with a RoboMenuItem, and the e-mail body must
        // include the mnemonic's name.
        assertTrue(email().getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("ASTHMA"));
        back();
        // FACES has no flashcards: the only page's button reads "Done" and closes the pager
        Activity pager = open("mnemonic", "Mnemonic", 2);
        tapAndFollow("Done");
        // The pager finishes itself instead of starting another screen.
        assertTrue(pager.isFinishing());
    }

    @Test
    public void strategiesPageOnAndClose() throws Exception {
        start("strategies@example.com");
        // Resource id 0 with a strategy destination opens that kind of strategy list, and the
        // pager's title is the name given to the item.
        Activity pager = open("exam_strategies", "Exam Strategies", 0);
        assertEquals("Exam Strategies", pager.getTitle().toString());
        assertNotNull(find("Read the question twice and find what it asks."));
        current().onOptionsItemSelected(new RoboMenuItem(R.id.action_talk_to_an_expert));
        // The expert e-mail carries the text of the strategy page on screen.
        assertTrue(email().getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Read the question twice"));
        tapAndFollow("Next");
        assertNotNull(find("Rule out the answers you know are wrong first."));
        tapAndFollow("Done");
        assertTrue(pager.isFinishing());
        // Back returns to the home screen, from which the study strategies open the same way.
        back();
        open("study_strategies", "Study Strategies", 0);
        assertNotNull(find("Short daily sessions beat long cramming."));
    }

    @Test
    public void webPageContentLinksAndOverlay() throws Exception {
        start("webpages@example.com");
        open("web_page_categories", "Study Guides", 9);
        tapAndFollow("Study Guides");
        ContentWebView page = webView("Study 20 questions a day");
        // the page's annotation and image report their taps to the app's script interface
        assertTrue(page.getContent().contains("onClickStopPropagate(event, 'annotation'"));
        // The app registers its script bridge under the name Android; calling it directly acts
        // like the page script reporting a tap.
        ContentWebView.WebInterface script = (ContentWebView.WebInterface) shadowOf(page).getJavascriptInterface("Android");
        // An annotation tap with id 1 opens a dialog with the annotation's title, its text and an
        // OK button.
        script.onClickElement(ContentWebView.DataType.ANNOTATION, "1", "afterload");
        settle(() -> false, 300);
        assertEquals("afterload|Afterload is the pressure the ventricle pumps against.|OK|", dialogTexts());
        ShadowDialog.getLatestDialog().dismiss();
        // An image tap passes the image address and opens the images dialog.
        script.onClickElement(ContentWebView.DataType.IMAGE, "https://api.example/files/heart.png", "");
        settle(() -> false, 300);
        assertNotNull(((FragmentActivity) current()).getSupportFragmentManager().findFragmentByTag(ImagesDialogFragment.class.getSimpleName()));
        // a deeplink of the second page opens its screen in the app
        tapAndFollow("Next");
        ContentWebView second = webView("Sleep well and arrive early.");
        shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "https://app.studyhub.example/deeplinks/965029902/topic/1");
        Intent topic = shadowOf(mApp).getNextStartedActivity();
        // The deep link is turned into a navigation item for the topic destination with resource
        // id 1.
        assertEquals("topic", item(topic).getNavigationDestination());
        assertEquals(1, item(topic).getResourceId());
        // other links open in the browser's custom tab, mail links in a support e-mail
        shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "https://www.example.org/exam");
        // An outside link starts an ACTION_VIEW intent carrying the same address.
        Intent browser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/exam", browser.getDataString());
        shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "mailto:help@example.com");
        // A mailto link goes through the chooser as a SENDTO e-mail whose data is the mailto
        // address.
        assertEquals("mailto:help@example.com", email().getDataString());
        // the overlay page
        NavigationItemAsset overlay = new NavigationItemAsset();
        // The overlay destination is shown as a dialog fragment on the current screen, so the
        // fragment manager is searched instead of calling next().
        overlay.setNavigationDestination("web_page_overlay");
        overlay.setResourceId(3);
        FragmentFactory.setFragment(current(), overlay);
        settle(() -> false, 300);
        WebPageDialogFragment dialog = (WebPageDialogFragment) ((FragmentActivity) current()).getSupportFragmentManager()
                .findFragmentByTag(WebPageDialogFragment.class.getSimpleName());
        assertEquals("About", ((TextView) dialog.requireView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void highlightSavedAndRemovedThroughThePageScript() throws Exception {
        start("highlights@example.com");
        open("web_page", "How to Study", 1);
        ContentWebView content = webView("Study 20 questions a day");
        // The page record is loaded so that its stored highlights can be queried below.
        WebPageAsset page = AssetHelper.loadWebPage(mApp.getContentResolver(), "1");
        // the user selects text: the app's selection menu asks the highlighter for the highlight
        ActionMode mode = content.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
            }
        }, ActionMode.TYPE_FLOATING);
        // Running the first item of the selection menu makes the web view evaluate the
        // create-highlight script.
        mode.getMenu().performIdentifierAction(mode.getMenu().getItem(0).getItemId(), 0);
        assertEquals(ContentWebView.JS_CREATE_HIGHLIGHT, shadowOf(content).getLastEvaluatedJavascript());
        // a selection over two sections is refused
        shadowOf(content).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"highlight_text\":\"heart\",\"section_id\":\"content\",\"js_error_code\":100}");
        // Error code 100 in the script result means the selection spans sections: a toast explains
        // it and nothing is saved.
        assertEquals(mApp.getString(R.string.cannot_highlight_multiple_sections), ShadowToast.getTextOfLatestToast());
        // Code 0 with text, occurrence and section id is accepted and stored under its section id,
        // here content.
        String highlight = "{\"highlight_text\":\"review every rationale\",\"occurrence\":0,\"section_id\":\"content\",\"js_error_code\":0}";
        shadowOf(content).getLastEvaluatedJavascriptCallback().onReceiveValue(highlight);
        // Generic arrays cannot be created, hence the raw HashMap array that carries the latest
        // result out of the lambda.
        HashMap<String, ArrayList<HighlightState>>[] saved = new HashMap[1];
        assertTrue(settle(() -> (saved[0] = AssetHelper.loadHighlightStatesForHighlightableAsset(mApp.getContentResolver(), null, page)).containsKey("content"), 5000));
        assertEquals("review every rationale", saved[0].get("content").get(0).getHighlightText());
        // BooleanSupplier cannot throw checked exceptions, so the HTTP call's exception is
        // rethrown unchecked while the wait lasts up to 10 s for the highlight to reach the
        // server.
        assertTrue(settle(() -> {
            try {
                return serverStates("highlights").contains("review every rationale");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 10000));
        // the highlighter's remove call deletes it
        ((ContentWebView.WebInterface) shadowOf(content).getJavascriptInterface("Android")).removeHighlight(highlight);
        // The same JSON handed to the bridge's removeHighlight deletes the stored highlight, so
        // the section map ends up empty.
        assertTrue(settle(() -> AssetHelper.loadHighlightStatesForHighlightableAsset(mApp.getContentResolver(), null, page).isEmpty(), 5000));
    }

    @Test
    public void mediaLibraryPlaysInThePlayer() throws Exception {
        start("media@example.com");
        // Media by Topic and then Video Lessons lead from the home screen to the video list.
        tapAndFollow("Media by Topic");
        tapAndFollow("Video Lessons");
        assertNotNull(find("3D Heart"));
        tapAndFollow("Heart Failure Basics");
        PlayerActivity player = current();
        assertNotNull(find("Heart Failure Basics"));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        // The player loads the video's file address into the VideoView and starts it, which the
        // shadow records as START.
        assertEquals("https://api.example/files/heart-failure.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void attachmentsOpenByTheirType() throws Exception {
        start("attachments@example.com");
        // the media library lists the audio, video and 3D content, not images
        tapAndFollow("All Media");
        // The video is listed while the image attachment is not.
        assertNotNull(find("Heart Failure Basics"));
        assertNull(find("Heart Diagram"));
        back();
        // 3D content opens the anatomy viewer
        open("attachment", "Attachment", 4);
        // Attachment 4 is 3D content, so the started screen's item carries the anatomy viewer
        // destination.
        assertEquals("internal_humankit", item(current().getIntent()).getNavigationDestination());
        back();
        // an image no app on the device can show: the app offers to write to support
        FragmentFactory.setFragment(current(), attachment(3));
        // Under Robolectric no app resolves the image's view intent, so the app shows a dialog
        // with the unable-to-open message.
        settle(() -> false, 300);
        assertTrue(dialogTexts().contains(mApp.getString(R.string.unable_to_open_file)));
    }

    /**
     * Builds an attachment item with only destination and resource id, without a name, for
     * setFragment.
     */
    private static NavigationItemAsset attachment(int id) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination("attachment");
        item.setResourceId(id);
        return item;
    }
}
