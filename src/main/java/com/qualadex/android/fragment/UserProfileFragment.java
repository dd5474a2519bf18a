/*
 * Shows the active user's profile and routes its three buttons. updateView runs on each onResume:
 * it reloads the user from the active user id, stores the result in mUserAsset and shows or hides
 * the views. onClick uses that stored user to decide whether the last button signs in or signs
 * out. Navigation goes through FragmentFactory with a fresh NavigationItemAsset whose destination
 * and extra int choose the screen.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

/**
 * The signed-in user's name and e-mail, with links to the important dates, the update password
 * screen and sign out (sign in when nobody is signed in).
 */
public class UserProfileFragment extends BaseFragment {

    /**
     * Null when no user is signed in; set in updateView and read by onClick.
     */
    private UserAsset mUserAsset;

    public static UserProfileFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        UserProfileFragment fragment = new UserProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        mView.findViewById(R.id.important_dates).setOnClickListener(this);
        mView.findViewById(R.id.update_password).setOnClickListener(this);
        mView.findViewById(R.id.sign_out).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume means a sign-in or sign-out done on another screen shows when the
        // user comes back.
        setToolbarTitle(getString(R.string.ua_my_profile));
        // updateView ignores its argument.
        updateView(0);
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());

        // A new item for each click, so only the fields set in the branch below carry any value.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        int id = view.getId();
        if (id == R.id.important_dates) {
            navigationItemAsset.setNavigationDestination("grad_date");
        } else if (id == R.id.update_password) {
            navigationItemAsset.setNavigationDestination("user_account");
            navigationItemAsset.setExtraInt(104);
        } else if (mUserAsset == null) {
            navigationItemAsset.setNavigationDestination("user_account");
            navigationItemAsset.setExtraInt(100);
        } else {
            // Sign out: nobody is active any more, and the app starts again from the splash screen.
            UserHelper.setActiveUser(mContext, 0);
            UserUtils.resetActivity(mContext, false);
            // Returns early so no fragment is opened after the reset.
            return;
        }
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    @Override
    public void updateView(int viewId) {
        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        // A lookup that finds no user, because nobody is active or the user is missing, counts as
        // signed out.
        boolean signedIn = mUserAsset != null;

        ((TextView) mView.findViewById(R.id.name)).setText(signedIn ? mUserAsset.getFirstName() : null);
        ((TextView) mView.findViewById(R.id.email)).setText(signedIn ? mUserAsset.getEmail() : getString(R.string.ua_not_signed_in));
        // Both links are hidden when signed out, leaving only the sign-in button.
        mView.findViewById(R.id.important_dates).setVisibility(signedIn ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.update_password).setVisibility(signedIn ? View.VISIBLE : View.GONE);
        ((Button) mView.findViewById(R.id.sign_out)).setText(signedIn ? R.string.ua_sign_out : R.string.ua_sign_in);
    }
}
