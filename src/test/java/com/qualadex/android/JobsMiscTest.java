/*
 * Robolectric tests of features reached from the home screen: the message stream, graduation-date
 * transition messages sent through scheduled jobs and notifications, launcher shortcuts,
 * deeplinks, help and support e-mail, the 3D anatomy viewer, the about page and runtime
 * permissions. Most tests begin with startHome(), which signs up, answers the questionnaire,
 * resets the App state and launches from the launcher. text() joins a screen's visible texts with
 * "|", so a contains check also asserts that two texts appear one after the other.
 * serverMessages() reads the server's message list to confirm side effects such as read flags and
 * deletions, and swipeLeft() builds the touch events of a swipe by hand.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonPrimitive;
import com.qualadex.android.activity.HKActivity;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Messages, transitions and notifications, shortcuts, deeplinks, help, 3D, about,
 * permissions.
 */
public class JobsMiscTest extends AppTest {

    /** A new user (onboarding questionnaire answered) started from the launcher: the home screen. */
    private <T extends Activity> T startHome(String email) throws Exception {
        signUp(email);
        answerQuestionnaire();
        // Drops the cached App state so the launch below reads the user and the answers just
        // saved.
        App.destroy();
        launch(launcherIntent());
        return next();
    }

    private void answerQuestionnaire() {
        for (int question = 120; question <= 122; question++) {
            // Saves the answer "x" for the ids 120 to 122 for whichever user is active.
            QuestionnaireHelper.saveResponse(mApp, 70, UserHelper.getActiveUser(mApp), question, new JsonPrimitive("x"));
        }
    }

    private static NavigationItemAsset item(String destination, int resourceId) {
        // Only the destination and the resource id are set; the item's other fields keep their
        // defaults.
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        return item;
    }

    /** The visible texts under the view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A group that is not shown contributes nothing, not even its children; visible texts are
        // gathered in tree order.
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String text(Activity activity) {
        // The "|" separator lets "A|B" in a contains check assert that B is the next visible text
        // after A.
        return String.join("|", texts(activity.getWindow().getDecorView()));
    }

    /** The message stream as the replacement server keeps it. */
    private static String serverMessages() throws Exception {
        // The base URL comes from the qualadex.server system property; if the property is unset
        // the string becomes "null/messages" and new URL throws MalformedURLException.
        try (InputStream in = new URL(System.getProperty("qualadex.server") + "/messages").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A finger swiping the view to the left across its parent. */
    private void swipeLeft(RecyclerView list, int position) {
        // Scrolls to the row and waits so its holder is bound; findViewHolderForAdapterPosition
        // returns null for a row not laid out, and itemView would then throw.
        list.scrollToPosition(position);
        settle(() -> false, 300);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        long time = SystemClock.uptimeMillis();
        // Vertical middle of the row in the list's coordinates, since getY() is relative to the
        // parent.
        float y = item.getY() + item.getHeight() / 2f;
        // Down 10 px from the right edge, then ten moves 10 ms apart, each a further tenth of the
        // width to the left; with a width of 1000 the moves reach 890, 790, …, -10, and the up
        // lands at -1000 at 110 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, list.getWidth() - 10 - i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, -list.getWidth(), y, 0));
        // Lets the removal and the adapter update run.
        settle(() -> false, 500);
    }

    @Test
    public void messages() throws Exception {
        Activity home = startHome("misc-messages@example.com");
        // The marquee's "View All" opens the stream.
        home.findViewById(R.id.view_all).performClick();
        ViewActivity stream = next();
        settle(() -> false, 1000);
        assertEquals("Messages", stream.getSupportActionBar().getTitle());
        RecyclerView list = stream.findViewById(R.id.recycler_view);
        // Five messages come from the server.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(text(stream).contains("Tip of the week"));

        // A message opened: shown in full in its place, read on the server.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle(() -> false, 1000);
        assertEquals("Message", stream.getSupportActionBar().getTitle());
        assertTrue(text(stream).contains("Tip of the week|Read every rationale."));
        // [^}]* keeps the match inside one JSON object, so is_read must be true on m3 itself and
        // not on a later message.
        assertTrue(serverMessages().matches(".*\"id\":\"m3\"[^}]*\"is_read\":true.*"));
        back();
        // Fetched again after back(), because the list view may have been recreated.
        list = stream.findViewById(R.id.recycler_view);

        // Swiped away, then undone: it stays.
        swipeLeft(list, 4);
        assertEquals(4, list.getAdapter().getItemCount());
        stream.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle(() -> false, 500);
        assertEquals(5, list.getAdapter().getItemCount());
        // Swiped away for good: deleted on the server once the snackbar goes.
        swipeLeft(list, 4);
        // Advancing the main looper four seconds lets the snackbar go, and only then is the
        // message deleted on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        settle(() -> false, 500);
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse(serverMessages().contains("\"m5\""));

        // The home screen of apps without dashboards opens an unread important message by itself, once.
        mApp.getContentResolver().delete(DatabaseContract.AppDashboards.CONTENT_URI, null, null);
        App.destroy();
        launch(launcherIntent());
        assertTrue(next() instanceof HomeActivity);
        assertTrue(text(next()).contains("Welcome!|Start with 10 questions today."));
        back();
        // After back nothing else starts, so the message opens only once.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void transitionMessages() throws Exception {
        // Clears the transition state so nothing carries over from another test.
        TransitionHelper.destroy();
        Activity home = startHome("misc-transitions@example.com");
        // The user sets the graduation date to tomorrow: today's message is due now, the later
        // ones are scheduled.
        FragmentFactory.setFragment(home, item("grad_date", 0));
        Activity dates = next();
        dates.findViewById(R.id.graduation_date).performClick();
        // Opens the graduation date screen, sets its picker to tomorrow and saves with the
        // positive button.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> false, 500);
        List<Integer> jobs = new ArrayList<>();
        // Every pending job must target JobSchedulerService; containsAll allows other jobs besides
        // the listed ids.
        for (JobInfo job : mApp.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
            jobs.add(job.getId());
        }
        assertTrue(jobs.containsAll(List.of(2, 3, 4, 5, 54002, 54003)));

        // By 6 pm its notification has been sent.
        long eventTime = AssetHelper.loadUserProfileStateEntry(mApp, "graduation_date").getValueAsTime();
        // Runs the jobs due by six hours before the stored graduation time, which should include
        // the first notification.
        runJobsDueBy(eventTime - TimeUnit.HOURS.toMillis(6));
        NotificationManager manager = mApp.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("hlt_notification_channel_transitions"));
        // The notification is looked up by the JobType value it was posted under.
        Notification notification = shadowOf(manager).getNotification(TransitionHelper.JobType.timePushNotification_1);
        assertEquals("hlt_notification_channel_transitions", notification.getChannelId());
        assertEquals(mApp.getString(R.string.user_transitions_push_notification_text_1), shadowOf(notification).getContentText());

        // Tapped: AppReceiver starts the app, whose home screen shows the message.
        notification.contentIntent.send();
        settle(() -> false, 300);
        launch(shadowOf(mApp).getNextStartedActivity());
        home = next();
        Activity message = next();
        assertTrue(message instanceof TransitionActivity);
        assertTrue(text(message).contains("Congratulations! See what comes after the exam.|Read more"));
        // Seen: not shown again, and its notification is not sent again.
        message.findViewById(R.id.close_button).performClick();
        // dropFinished() removes the closed message, leaving the home screen current.
        dropFinished();
        assertEquals(home, current());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        manager.cancelAll();
        // After cancelAll the same jobs run again, and no notification comes back.
        runJobsDueBy(eventTime - TimeUnit.HOURS.toMillis(6));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void shortcuts() throws Exception {
        startHome("misc-shortcuts@example.com");
        // The home screen publishes the items of the "shortcuts" group; one is opened from the launcher.
        List<ShortcutInfo> shortcuts = mApp.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // The order matters: get(1) below is Search.
        assertEquals("[Quiz, Search]", shortcuts.stream().map(ShortcutInfo::getShortLabel).collect(Collectors.toList()).toString());
        Intent intent = shortcuts.get(1).getIntent();
        assertEquals(ShortcutsHelper.ACTION, intent.getAction());
        // The shortcut's intent enters through SplashActivity; the next() between them skips an
        // activity that comes before SearchActivity.
        assertTrue(launch(intent) instanceof SplashActivity);
        next();
        assertTrue(next() instanceof SearchActivity);
    }

    /**
     * Base of the app's links; the path after it selects the destination: topic/<id>, messages or
     * login.
     */
    private static final String DEEPLINK = "https://app.studyhub.example/deeplinks/965029902/";

    @Test
    public void deeplinks() throws Exception {
        // A first start from a link, nobody signed in: after the sign up (the questionnaire answered) it opens.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(DEEPLINK + "topic/1")));
        // With nobody signed in, the link first leads to the account screen.
        UserAccountActivity account = next();
        account.signUp("Alex", "misc-deeplinks@example.com", "secret123");
        // Waits up to 10 s for the sign-up to make an active user, whose id is positive.
        settle(() -> UserHelper.getActiveUser(mApp) > 0, 10000);
        answerQuestionnaire();
        tap("Get started");
        dropFinished();
        // After Get started the app goes through SplashActivity and one more activity, and then
        // opens the topic the first link named.
        assertTrue(next() instanceof SplashActivity);
        next();
        assertTrue(text(next()).contains("Heart Failure"));
        // From outside: the link opens the app at its destination.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(DEEPLINK + "messages")));
        // Skips the activity before the message stream, which the link opens.
        next();
        Activity stream = next();
        settle(() -> false, 1000);
        assertTrue(text(stream).contains("New: heart failure module"));
        // From a message: a link message opens its destination.
        RecyclerView list = stream.findViewById(R.id.recycler_view);
        // The second row is a link message; it starts LearningModuleActivity instead of opening in
        // place as in messages().
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(next() instanceof LearningModuleActivity);
        // From content: a link in a web page.
        assertEquals(stream, back());
        FragmentFactory.setFragment(stream, item("web_page", 2));
        settle(() -> false, 1000);
        WebView webView = stream.findViewById(R.id.webview);
        // Calls the page's WebViewClient directly, as a tapped link would; the topic then shows in
        // the same activity.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, DEEPLINK + "topic/1");
        settle(() -> false, 1000);
        assertTrue(text(stream).contains("Heart Failure"));
    }

    @Test
    public void deeplinkRules() throws Exception {
        Activity home = startHome("misc-deeplink-rules@example.com");
        FragmentFactory.setFragment(home, item("web_page", 2));
        Activity page = next();
        settle(() -> false, 1000);
        WebView webView = page.findViewById(R.id.webview);
        // A topic that doesn't exist: a message and nothing opened.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, DEEPLINK + "topic/99");
        settle(() -> false, 500);
        assertEquals("Topic 99 does not exist.", ShadowToast.getTextOfLatestToast());
        // peekNextStartedActivity() leaves the queue untouched and shows that no activity started
        // for a topic that is not there.
        assertNull(shadowOf(mApp).peekNextStartedActivity());
        // A topic not purchased: the upgrade screen.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, DEEPLINK + "topic/4");
        settle(() -> false, 500);
        assertTrue(text(page).contains("Become a Member"));
        // An admin login link: the sign-in screen.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(DEEPLINK + "login")));
        Activity signIn = next();
        assertTrue(signIn instanceof UserAccountActivity);
        assertTrue(text(signIn).contains("Sign in with your e-mail address."));
    }

    @Test
    public void help() throws Exception {
        Activity home = startHome("misc-help@example.com");
        // Help centre and tickets, tagged with the platform and the app version.
        for (String[] screen : new String[][]{{"zendesk", "Help Center"}, {"zendesk_tickets", "My requests"}}) {
            // Each pair holds a destination and its screen title; the whole visible text must
            // equal the title plus the line of tags.
            FragmentFactory.setFragment(home, item(screen[0], 0));
            assertEquals(screen[1] + "\nTags: android, 6.22.5420", text(next()));
            back();
        }

        // The support e-mail: device info (AppTest's battery state) and a screenshot read through the cache provider.
        shadowOf(home).clickMenuItem(R.id.action_talk_to_an_expert);
        Intent email = shadowOf(mApp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@qualadex.example", email.getDataString());
        assertEquals("Qualadex Review Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The level set by AppTest's battery state.
        assertTrue(body, body.contains("Battery: 80%"));
        assertTrue(body, body.contains("Account: misc-help@example.com"));
        Uri screenshot = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.gwhizmobile.barrons_nclexrn.cache//screenshot", screenshot.toString());
        // Querying the cache provider must return one row named "screenshot" with a size above
        // zero, which shows the screenshot was written.
        try (Cursor cursor = mApp.getContentResolver().query(screenshot, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("screenshot", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertTrue(cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void anatomyViewer() throws Exception {
        Activity home = startHome("misc-3d@example.com");
        // The host's network reaches the internet.
        ConnectivityManager connectivityManager = mApp.getSystemService(ConnectivityManager.class);
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Gives the active network the INTERNET capability so the viewer treats the device as
        // online.
        shadowOf(connectivityManager).setNetworkCapabilities(network, capabilities);
        // The manifest holds no API key: the start-up leaves the SDK unavailable.
        assertTrue(HKHelper.getInstance().isHKInitialized());
        // The SDK is initialized but unavailable because the manifest holds no key.
        assertFalse(HKHelper.getInstance().isHKAvailable());
        // The 3D attachment opens the viewer, which loads its model.
        NavigationItemAsset item = item("attachment", 4);
        FragmentFactory.setFragment(home, item);
        Activity viewer = next();
        assertTrue(viewer instanceof HKActivity);
        // With no renderer the viewer shows its model path and the reason as text.
        assertTrue(text(viewer).contains("3D model production/maleAdult/heart: no renderer available"));
        viewer.findViewById(R.id.close).performClick();
        assertEquals(home, back());

        // Offline: the offline message, then the model once the network is back.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
        shadowOf(connectivityManager).clearAllNetworks();
        FragmentFactory.setFragment(home, item);
        viewer = next();
        assertTrue(viewer.findViewById(R.id.offline_holder).isShown());
        assertFalse(text(viewer).contains("3D model"));
        shadowOf(connectivityManager).addNetwork(network, networkInfo);
        shadowOf(connectivityManager).setNetworkCapabilities(network, capabilities);
        // Each registered callback is invoked by hand so the viewer hears that the network is
        // back.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivityManager).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        settle(() -> false, 300);
        assertFalse(viewer.findViewById(R.id.offline_holder).isShown());
        assertTrue(text(viewer).contains("3D model production/maleAdult/heart"));
    }

    @Test
    public void aboutAndLearnMore() throws Exception {
        Activity home = startHome("misc-about@example.com");
        // The provider's navigation item "29" is expected to open About.
        FragmentFactory.setFragment(home, AssetHelper.loadNavigationItem(mApp.getContentResolver(), "29"));
        ViewActivity about = next();
        assertEquals("About", about.getSupportActionBar().getTitle());
        assertTrue(text(about).contains("Qualadex Review|Version 6.22.5420|Qualadex Review helps you pass the exam."));
        // The learn-more page of a certification: the product's text.
        NavigationItemAsset item = item("internal_learn_more", 0);
        // Only the name is set; the action bar title takes it, and the page shows the product's
        // text.
        item.setName("Qualadex Certification");
        FragmentFactory.setFragment(about, item);
        settle(() -> false, 300);
        assertEquals("Qualadex Certification", about.getSupportActionBar().getTitle());
        assertTrue(text(about).contains("Earn CE credits"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void permissions() throws Exception {
        // The app lists no runtime permission: the home screen asks for none.
        Activity home = startHome("misc-permissions@example.com");
        assertNull(shadowOf(home).getLastRequestedPermission());
        // With one listed, the home screen asks for it; granted, it is reported and not asked again.
        Field field = PermissionHelper.class.getDeclaredField("sPermissions");
        field.setAccessible(true);
        // The static list is reached by reflection and changed in place; the finally block clears
        // it, which restores the empty state the first assert relies on.
        List<String> permissions = (List<String>) field.get(null);
        permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        try {
            // A fresh home start must ask for the one listed permission under request code 72.
            FragmentFactory.startHomeActivity(home, new Intent(), null);
            Activity again = next();
            ShadowActivity.PermissionsRequest request = shadowOf(again).getLastRequestedPermission();
            assertEquals(72, request.requestCode);
            assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), List.of(request.requestedPermissions));
            // Grants the permission on the application and then delivers the result by hand, as
            // the system would after the prompt.
            shadowOf(mApp).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            again.onRequestPermissionsResult(72, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals("Permissions: <br> android.permission.POST_NOTIFICATIONS: Granted", PermissionHelper.getUserPermissionsSettings(mApp));
            FragmentFactory.startHomeActivity(again, new Intent(), null);
            // Once granted, the next home start asks for nothing.
            assertNull(shadowOf((Activity) next()).getLastRequestedPermission());
        } finally {
            permissions.clear();
        }
    }
}
