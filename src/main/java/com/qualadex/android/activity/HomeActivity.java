package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PermissionHelper;
import com.qualadex.android.R;
import com.qualadex.android.ShortcutsHelper;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Home screen of non-mastery apps: the "home" content (FragmentFactory picks HomeFragment), a
 * deeplink item of the launch on top of it, and the upgrade pop-up the splash loader asked for.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHomeAsUp(false);
        TransitionHelper.initialize(getApplicationContext());
        // The channel of TransitionHelper's local notifications.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                "hlt_notification_channel_transitions", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(getString(R.string.notification_channel_transitions)).build());

        if (savedInstanceState == null) {
            // "internal_landing" (no deeplink) and a deeplink both start on the home content.
            NavigationItemAsset home = new NavigationItemAsset();
            home.setNavigationDestination("home");
            FragmentFactory.commitFragment(mFragmentManager, FragmentFactory.getFragment(this, home));

            if (mNavigationItemAsset != null && !"internal_landing".equals(mNavigationItemAsset.getNavigationDestination())) {
                FragmentFactory.startDeeplinkNavigationItem(this, mNavigationItemAsset);
            }

            SplashLoaderResults results = mExtras.getParcelable("args_splash_loader_results");
            if (results != null && results.showUpgrade) {
                UserHelper.setViewedUpgradeScreenPopup(this);
                FragmentFactory.showUpgradeScreen(this);
            }
            PermissionHelper.checkRuntimePermissions(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShortcutsHelper.updateShortcuts(this);
        // The last transition message asks for the content to be read again.
        if (TransitionHelper.getInstance().checkForMessage(this)) {
            refreshFragment();
        }
    }
}
