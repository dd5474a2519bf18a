package com.qualadex.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PermissionHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.sync.SyncUtils;

/**
 * Base of every screen: a toolbar over the layout of {@link #getContentView()}, the navigation item
 * of the intent's {@link FragmentFactory#KEY_INTENT_EXTRA} bundle, the sync and message broadcasts,
 * the results of the activities the app starts for a result, and the HTML5 fullscreen video.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected LoaderManager mLoaderManager;
    protected FragmentManager mFragmentManager;
    protected NavigationItemAsset mNavigationItemAsset;
    /**
     * The intent's KEY_INTENT_EXTRA bundle, never null.
     */
    protected Bundle mExtras;

    private CoordinatorLayout mCoordinatorLayout;
    private View mAppBar;
    private ViewGroup mFullscreenVideoHolder;
    private WebChromeClient.CustomViewCallback mFullscreenVideoCallback;
    private Snackbar mContentUpdateSnackbar;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.v("action: %s", intent.getAction());
            if (SyncUtils.SYNC_AUTHENTICATE.equals(intent.getAction())) {
                onAuthenticate(intent);
            } else if (SyncUtils.SYNC_FORCED_CONTENT_UPDATE.equals(intent.getAction())) {
                onForcedContentUpdate();
            } else {
                refreshFragment();
            }
        }
    };

    /**
     * @return the layout placed under the toolbar; it holds R.id.container.
     */
    public int getContentView() {
        return R.layout.activity_view;
    }

    /**
     * @return true to show the brand logo in the toolbar.
     */
    boolean hasToolbarIcon() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mLoaderManager = LoaderManager.getInstance(this);
        mFragmentManager = getSupportFragmentManager();

        Bundle extras = getIntent().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        mExtras = extras != null ? extras : new Bundle();
        mNavigationItemAsset = mExtras.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        Debug.v("navigationItem: %s", mNavigationItemAsset);

        setContentView(R.layout.activity_base);
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        mAppBar = findViewById(R.id.app_bar);
        mFullscreenVideoHolder = findViewById(R.id.fullscreen_video);
        getLayoutInflater().inflate(getContentView(), findViewById(R.id.base_content), true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (hasToolbarIcon()) {
            int logo = Utils.getResourceDrawableFromString(this, "brand_logo");
            if (logo != 0) {
                toolbar.setLogo(logo);
            }
        }
        showHomeAsUp(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(SyncUtils.SYNC_AUTHENTICATE);
        filter.addAction(SyncUtils.SYNC_UPDATE);
        filter.addAction(SyncUtils.SYNC_CONTENT_COMPLETED);
        filter.addAction(SyncUtils.SYNC_FORCED_CONTENT_UPDATE);
        filter.addAction(CarnivalHelper.BROADCAST_MESSAGES_STATUS_UPDATED);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        if (mContentUpdateSnackbar != null && mContentUpdateSnackbar.isShownOrQueued()
                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SyncUtils.SYNC_FORCED_CONTENT_UPDATE, false)) {
            onForcedContentUpdate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        return true;
    }

    /**
     * "Talk to an expert" goes to the visible fragments first (MnemonicsFragment and
     * ExamStrategiesFragment add their item's details); otherwise it opens the plain support e-mail.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_talk_to_an_expert) {
            for (Fragment fragment : mFragmentManager.getFragments()) {
                if (fragment.isResumed() && fragment.isMenuVisible() && fragment.onOptionsItemSelected(item)) {
                    return true;
                }
            }
            new Utils.SupportEmailIntentBuilder(this).startIntent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pops the container's back stack; the first fragment put there closes the screen instead.
     */
    @Override
    public void onBackPressed() {
        if (mFullscreenVideoCallback != null) {
            hideHTML5FullscreenVideo();
        } else if (mFragmentManager.getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);
        switch (requestCode) {
            case 71:
            case 78:
                // Signed in or up: the app starts again for the user.
                if (resultCode == RESULT_OK) {
                    restartApp(resultCode, data);
                }
                break;
            case 74:
            case 79:
                refreshFragment();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 72) {
            PermissionHelper.handleResults(permissions, grantResults);
        }
    }

    /**
     * Opens the sign-in screen SyncUtils.authenticate asks for ("user_action" = its screen code).
     */
    void onAuthenticate(@NonNull Intent intent) {
        FragmentFactory.startUserAccountActivityForResults(this, intent, null, intent.getIntExtra("user_action", 100));
    }

    /**
     * Starts the app again from the splash screen, handing it the result of the account screen:
     * the result code and any "user_action" message of the result data, and the deeplink this
     * screen was opened with, still to be opened, unless it is the sign-in link.
     */
    void restartApp(int resultCode, @Nullable Intent data) {
        Intent intent = new Intent(this, SplashActivity.class);
        if (!Utils.isAdminLoginDeeplinkUri(getIntent().getData())) {
            intent.setData(getIntent().getData());
        }
        if (data != null && data.getExtras() != null) {
            intent.putExtras(data.getExtras());
        }
        intent.putExtra(getString(R.string.property_result_code), resultCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the fragment on top of the container's back stack by a new one for the same
     * navigation item, so that its loaders read the content again.
     */
    void refreshFragment() {
        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        int count = mFragmentManager.getBackStackEntryCount();
        if (fragment == null || fragment.getArguments() == null || count == 0
                || !fragment.getClass().getSimpleName().equals(mFragmentManager.getBackStackEntryAt(count - 1).getName())) {
            return;
        }
        NavigationItemAsset navigationItem = fragment.getArguments().getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        Fragment newFragment = navigationItem != null && navigationItem.getNavigationDestination() != null
                ? FragmentFactory.getFragment(this, navigationItem) : null;
        Debug.v("refresh: %s", newFragment);
        if (newFragment != null) {
            mFragmentManager.popBackStack();
            FragmentFactory.commitFragment(mFragmentManager, newFragment);
        }
    }

    /**
     * SyncUtils.sendUpgradeBroadcast keeps its flag under the action while the content is reset.
     */
    private void onForcedContentUpdate() {
        boolean updating = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SyncUtils.SYNC_FORCED_CONTENT_UPDATE, false);
        Debug.v("updating: %b", updating);
        if (updating) {
            mContentUpdateSnackbar = Snackbar.make(mCoordinatorLayout, R.string.updating_content, Snackbar.LENGTH_INDEFINITE);
            mContentUpdateSnackbar.show();
        } else {
            if (mContentUpdateSnackbar != null) {
                mContentUpdateSnackbar.dismiss();
            }
            refreshFragment();
        }
    }

    public void showHomeAsUp(boolean show) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(show);
        }
    }

    public void hideToolbar(boolean hide) {
        mAppBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @NonNull
    public CoordinatorLayout getCoordinatorLayout() {
        return mCoordinatorLayout;
    }

    /**
     * Shows an annotation of a web content: the annotated text as title, the annotation as body.
     */
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset, @Nullable String textContent, @Nullable Syncable syncable) {
        Debug.v("annotation: %s, asset: %s", annotationAsset, syncable);
        new AlertDialog.Builder(this)
                .setTitle(textContent)
                .setMessage(annotationAsset.getBody() != null ? Html.fromHtml(annotationAsset.getBody()) : null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showHTML5FullscreenVideo(@NonNull View view, @NonNull WebChromeClient.CustomViewCallback callback) {
        mFullscreenVideoCallback = callback;
        mFullscreenVideoHolder.addView(view);
        mFullscreenVideoHolder.setVisibility(View.VISIBLE);
    }

    public void hideHTML5FullscreenVideo() {
        mFullscreenVideoHolder.removeAllViews();
        mFullscreenVideoHolder.setVisibility(View.GONE);
        if (mFullscreenVideoCallback != null) {
            WebChromeClient.CustomViewCallback callback = mFullscreenVideoCallback;
            mFullscreenVideoCallback = null;
            callback.onCustomViewHidden();
        }
    }

    /**
     * Shows the tabs of the pager, each in the given tab layout (android:id/text1 for the title).
     */
    static void setupTabs(TabLayout tabLayout, ViewPager viewPager, int tabLayoutId) {
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabLayoutId);
            }
        }
        tabLayout.setVisibility(tabLayout.getTabCount() > 1 ? View.VISIBLE : View.GONE);
    }
}
