package com.qualadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncContentAdapter;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the app on Robolectric against the replacement server, with the host's
 * part that Robolectric leaves out.
 * <ul>
 * <li>The server starts once per JVM; each test points the app at it (system property
 * {@code qualadex.server}); {@link #offline()} points it at a host that is not found instead.</li>
 * <li>{@link #settle} runs the main looper (its clock kept with real time) and the sync adapter
 * when the app requested a sync (Robolectric only records {@code ContentResolver.requestSync}) or,
 * with automatic sync on, changed the provider's data (an upload sync), until a condition holds or
 * the app is quiet; {@link #runJobsDueBy} runs the JobScheduler jobs due by a time.</li>
 * <li>{@link #launch} starts an activity as the system does (an intent without component is
 * resolved by the manifest), {@link #next()} follows the activity the app started from the
 * current one, {@link #back()} presses back and hands a result to the activity that asked.</li>
 * <li>{@link #tap} taps the view that shows a text, as a user does.</li>
 * <li>{@link #signUp} signs a new user up as on a first start, the sample content synced;
 * {@link #closeAll()} closes the app.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.ShadowSyncContentResolver.class)
public abstract class AppTest {

    /** A requested sync the host has not run yet is pending (Robolectric leaves isSyncPending out). */
    @Implements(ContentResolver.class)
    public static class ShadowSyncContentResolver extends ShadowContentResolver {
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            return isSyncActive(account, authority);
        }
    }

    private static String sServer;

    protected Application mApp;
    /** The activities shown, the current one on top. */
    protected final Deque<ActivityController<? extends Activity>> mActivities = new ArrayDeque<>();
    /** The request code of each activity started for a result (by the one below it). */
    private final Map<Activity, Integer> mRequestCodes = new HashMap<>();
    private final Map<Integer, Long> mJobsScheduledAt = new HashMap<>();
    private int mNotified;
    private CompletableFuture<Void> mSync = CompletableFuture.completedFuture(null);

    @Before
    public void setUpApp() throws Exception {
        synchronized (System.class) {
            if (sServer == null) {
                sServer = new ReplacementServer().start();
            }
        }
        online();
        mApp = RuntimeEnvironment.getApplication();
        // A device always has a sticky battery state (the support e-mail reports it).
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The framework's clock (e.g. DateUtils.isToday) starts at the real time, as the app's does.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The device's shared storage (where the app keeps downloaded images) is mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** Closes the app, so that no loader or sync of this test ends in the next one. */
    @After
    public void tearDownApp() {
        closeAll();
    }

    /** The app's calls go to the replacement server (the default). */
    protected static void online() {
        System.setProperty("qualadex.server", sServer);
    }

    /** The app's calls fail as they do offline (the host is not found). */
    protected static void offline() {
        System.setProperty("qualadex.server", "http://offline.invalid");
    }

    /** The current activity. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T current() {
        return mActivities.isEmpty() ? null : (T) mActivities.peek().get();
    }

    /** Starts the activity of the intent (created, started, resumed, visible) and settles. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        dropFinished();
        Activity previous = current();
        if (previous != null) {
            mActivities.peek().pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent);
        ShadowActivity.IntentForResult forResult = shadowOf(mApp).peekNextStartedActivityForResult();
        if (previous != null && forResult != null && forResult.intent.filterEquals(intent)) {
            shadowOf(mApp).getNextStartedActivityForResult();
            shadowOf(controller.get()).setCallingActivity(previous.getComponentName());
            mRequestCodes.put(controller.get(), forResult.requestCode);
        }
        mActivities.push(controller);
        controller.setup();
        settle(() -> false, 300);
        return (T) controller.get();
    }

    /** The launcher intent of the manifest (MAIN / LAUNCHER). */
    protected Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
        ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(mApp, info.activityInfo.name);
    }

    /** Launches the activity the app started last (null when none), after settling until one is started. */
    protected <T extends Activity> T next() throws Exception {
        settle(() -> shadowOf(mApp).peekNextStartedActivity() != null, 30000);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    /** Presses back; a finished activity goes, its result handed to the activity below it. */
    protected Activity back() {
        current().onBackPressed();
        settle(() -> false, 300);
        dropFinished();
        return current();
    }

    /**
     * Taps the view that shows the text (a text view's text, else a view's description) in the
     * shown dialog, else in the current activity, its lists scrolled to it: a check box itself,
     * else its first parent that takes taps (it must be enabled); else the item of the options menu
     * with that title. Then settles.
     */
    protected void tap(String text) {
        drawFrame(current().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = null;
        for (View root : new View[]{dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null, current().getWindow().getDecorView()}) {
            // texts before descriptions, each on the screen before off it (a pager's next page)
            for (int pass = 0; pass < 4 && view == null && root != null; pass++) {
                view = find(root, text, pass % 2 == 1, pass < 2);
            }
        }
        if (view == null) {
            // an item of the options menu
            Toolbar toolbar = current().findViewById(R.id.toolbar);
            Menu menu = toolbar != null ? toolbar.getMenu() : null;
            for (int i = 0; menu != null && i < menu.size(); i++) {
                if (text.contentEquals(menu.getItem(i).getTitle())) {
                    shadowOf((Activity) current()).clickMenuItem(menu.getItem(i).getItemId());
                    settle(() -> false, 500);
                    return;
                }
            }
            throw new AssertionError("no view shows " + text);
        }
        while (!(view instanceof CompoundButton) && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            throw new AssertionError(text + " is not enabled");
        }
        view.performClick();
        settle(() -> false, 500);
    }

    /** Taps the hotspot image at the point (in the image's own pixels; it is 64 wide). */
    protected static void tapImage(View image, int x, int y) {
        float scale = image.getWidth() / 64f;
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * scale, y * scale, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x * scale, y * scale, 0));
    }

    /** Draws the view as the device's next frame does, so that scrolls under way (a pager's) arrive. */
    protected static void drawFrame(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    private static View find(View view, String text, boolean description, boolean onScreen) {
        if (!view.isShown()) {
            return null;
        }
        CharSequence shown = description ? view.getContentDescription() : view instanceof TextView ? ((TextView) view).getText() : null;
        if (shown != null && text.contentEquals(shown) && (!onScreen || view.getGlobalVisibleRect(new Rect()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, description, onScreen);
            if (found != null) {
                return found;
            }
        }
        // a list shows only some of its items: the others one by one
        RecyclerView list = view instanceof RecyclerView ? (RecyclerView) view : null;
        for (int position = 0; list != null && list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View found = find(list.getChildAt(i), text, description, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Removes finished activities from the top, handing each one's result to the one below. */
    protected void dropFinished() {
        while (current() != null && current().isFinishing()) {
            ActivityController<? extends Activity> finished = mActivities.pop();
            Activity activity = finished.get();
            finished.pause().stop().destroy();
            Integer requestCode = mRequestCodes.remove(activity);
            if (current() != null) {
                mActivities.peek().restart();
                if (requestCode != null) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf((Activity) current()).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                mActivities.peek().resume();
            }
            settle(() -> false, 300);
        }
    }

    /**
     * Runs the host until the condition holds (true), or until the app (main looper, loaders, sync)
     * has been quiet for the timeout in ms without it (false), at most a minute.
     */
    protected boolean settle(BooleanSupplier until, long timeoutMs) {
        long end = System.currentTimeMillis() + 60000;
        long quietSince = System.currentTimeMillis();
        while (!until.getAsBoolean()) {
            boolean busy = runRequestedSync() || !mSync.isDone() || loadersBusy()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
            }
            if (now - quietSince > timeoutMs || now > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /** Starts the sync adapter on a worker thread, as the system does, when a sync was requested. */
    private boolean runRequestedSync() {
        Account account = SyncUtils.getContentAccount();
        // A change the app made (not the sync adapter) asks the system for an upload sync.
        List<ShadowContentResolver.NotifiedUri> notified = shadowOf(mApp.getContentResolver()).getNotifiedUris();
        boolean changed = false;
        for (; mNotified < notified.size(); mNotified++) {
            changed |= notified.get(mNotified) != null && notified.get(mNotified).syncToNetwork;
        }
        if (changed && ContentResolver.getSyncAutomatically(account, DatabaseContract.CONTENT_AUTHORITY)) {
            Bundle upload = new Bundle();
            upload.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
            ContentResolver.requestSync(account, DatabaseContract.CONTENT_AUTHORITY, upload);
        }
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, DatabaseContract.CONTENT_AUTHORITY);
        if (status == null || status.syncRequests == 0 || !mSync.isDone()) {
            return false;
        }
        status.syncRequests = 0;
        if (ContentResolver.getIsSyncable(account, DatabaseContract.CONTENT_AUTHORITY) <= 0) {
            return false;
        }
        Bundle extras = new Bundle(status.syncExtras);
        mSync = CompletableFuture.runAsync(() -> {
            try (ContentProviderClient client = mApp.getContentResolver().acquireContentProviderClient(DatabaseContract.CONTENT_AUTHORITY)) {
                new SyncContentAdapter(mApp, true).onPerformSync(account, extras, DatabaseContract.CONTENT_AUTHORITY, client, new SyncResult());
            }
        });
        return true;
    }

    private static boolean loadersBusy() {
        try {
            java.lang.reflect.Field field = Class.forName("androidx.loader.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
            return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs (through their JobService) the scheduled jobs whose minimum latency has passed by the time (ms). */
    protected void runJobsDueBy(long time) throws Exception {
        JobScheduler scheduler = mApp.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            long scheduledAt = mJobsScheduledAt.computeIfAbsent(job.getId(), id -> System.currentTimeMillis());
            if (scheduledAt + job.getMinLatencyMillis() <= time) {
                scheduler.cancel(job.getId());
                @SuppressWarnings("unchecked")
                JobService service = Robolectric.buildService((Class<JobService>) Class.forName(job.getService().getClassName())).create().get();
                service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
            }
        }
        settle(() -> false, 300);
    }

    /**
     * Signs a new user up as on a first start (the launcher, then the sign up screen it opens) and
     * waits for the content sync the sign up requests; then closes the app. The e-mail must be new
     * to the server (which lives as long as the JVM).
     */
    protected UserAsset signUp(String email) throws Exception {
        launch(launcherIntent());
        UserAccountActivity activity = next();
        activity.signUp("Alex", email, "secret123");
        settle(() -> UserHelper.getActiveUser(mApp) > 0, 10000);
        settle(() -> false, 500);
        closeAll();
        return AssetHelper.loadUser(mApp, UserHelper.getActiveUser(mApp));
    }

    /** Starts the app after {@link #signUp}: its home screen, the onboarding questionnaire done. */
    protected Activity startSignedUp() throws Exception {
        launch(launcherIntent());
        Activity activity = next();
        if (activity instanceof QuestionnaireActivity) {
            ((QuestionnaireActivity) activity).onFinishQuestionnaire(true);
            dropFinished();
            activity = next();
        }
        settle(() -> false, 1000);
        return activity;
    }

    /** Destroys every activity shown, forgets the ones started since, and waits for loaders and sync. */
    protected void closeAll() {
        while (!mActivities.isEmpty()) {
            ActivityController<? extends Activity> controller = mActivities.pop();
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                controller.destroy();
            }
        }
        shadowOf(mApp).clearNextStartedActivities();
        settle(() -> false, 200);
    }
}
