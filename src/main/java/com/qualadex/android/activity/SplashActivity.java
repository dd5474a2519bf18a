package com.qualadex.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SplashActivityLoader;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.squareup.picasso.Picasso;

/**
 * The launcher: runs SplashActivityLoader, then goes on to the online-connection message, the
 * admin sign-in of a login deeplink, the new-user onboarding, the questionnaire or the home
 * screen, handing its own launch intent (deeplink, shortcut, push message) to the home screen.
 */
public class SplashActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<SplashLoaderResults> {

    private static final int LOADER_SPLASH = 0;
    private static boolean sPicassoSetup;

    private Bundle mArgs;
    private SplashLoaderResults mResults;

    @Override
    public int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbar(true);
        Analytics.getInstance().initialize(this);
        setupPicasso();

        // The loader's arguments, each in the form the loader reads it.
        Intent intent = getIntent();
        String resultCodeKey = getString(R.string.property_result_code);
        mArgs = new Bundle();
        mArgs.putBoolean(CarnivalHelper.ARGS_CARNIVAL_NOTIFICATION, intent.hasExtra("com.sailthru.mobile.sdk.MESSAGE_ID"));
        mArgs.putInt(resultCodeKey, intent.getIntExtra(resultCodeKey, 0));
        Object userAction = intent.getExtras() != null ? intent.getExtras().get("user_action") : null;
        if (userAction instanceof String) {
            mArgs.putString("user_action", (String) userAction);
        }
        mLoaderManager.initLoader(LOADER_SPLASH, mArgs, this);
    }

    /**
     * Once per process: Picasso's image requests go to the server NetworkClient calls.
     */
    private void setupPicasso() {
        if (!sPicassoSetup) {
            Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext())
                    .requestTransformer(request -> request.uri == null ? request
                            : request.buildUpon().setUri(Uri.parse(NetworkClient.getServerUrl(request.uri.toString()))).build())
                    .build());
            sPicassoSetup = true;
        }
    }

    @NonNull
    @Override
    public Loader<SplashLoaderResults> onCreateLoader(int id, @Nullable Bundle args) {
        return new SplashActivityLoader(this, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SplashLoaderResults> loader, SplashLoaderResults results) {
        Debug.v("results: %s", results);
        if (results == null || mResults == results) {
            return;
        }
        mResults = results;

        if (results.requiresOnlineConnection) {
            // Retry loads again with a forced sync.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.requires_online_connection)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry, (dialog, which) -> {
                        Bundle args = new Bundle(mArgs);
                        args.putBoolean(CarnivalHelper.ARGS_FORCE_SYNC, true);
                        mLoaderManager.restartLoader(LOADER_SPLASH, args, this);
                    })
                    .setNegativeButton(R.string.exit_app, (dialog, which) -> finish())
                    .show();
            return;
        }
        UserAsset user = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
        if (Utils.isAdminLoginDeeplinkUri(getIntent().getData()) || (user != null && user.getAuthenticationToken() == null)) {
            // An admin login link, or a token the server refused while loading (SyncUtils.authenticate).
            FragmentFactory.startUserAccountActivityForResults(this, getIntent(), null, 100);
        } else if (user == null) {
            FragmentFactory.startNewUserOnboardingForResults(this, "user_account", null);
        } else if (results.questionnaireNavigationItem != null) {
            FragmentFactory.setFragment(this, results.questionnaireNavigationItem);
        } else {
            startHome();
        }
    }

    /**
     * The sign-in is decided when the loading ends.
     */
    @Override
    void onAuthenticate(@NonNull Intent intent) {
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SplashLoaderResults> loader) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BaseActivity starts the app again after a completed sign-in or onboarding; the
        // questionnaire's "exit app" closes it; all else goes home.
        if (requestCode == 79 && resultCode != RESULT_OK) {
            finish();
        } else if (!((requestCode == 71 || requestCode == 78) && resultCode == RESULT_OK) && mResults != null) {
            startHome();
        }
    }

    private void startHome() {
        if (mResults.message != null) {
            Toast.makeText(this, mResults.message, Toast.LENGTH_LONG).show();
        }
        FragmentFactory.startHomeActivity(this, getIntent(), mResults);
        finish();
    }
}
