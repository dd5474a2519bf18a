/*
 * Greets the active user by first name with a single button that finishes the hosting activity.
 * updateView looks the user up again on each call. It falls back to a plain welcome when no user
 * is found or the first name is empty.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

/**
 * Greets a new user by first name; "Get started" closes the account screen with its result.
 */
public class WelcomeFragment extends BaseFragment {

    public static WelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        WelcomeFragment fragment = new WelcomeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_welcome, container, false);
        mView.findViewById(R.id.action_button).setOnClickListener(this);
        // The title is filled once here; nothing refreshes it on resume.
        updateView(0);
        return mView;
    }

    @Override
    public void onClick(View view) {
        // Any other click is ignored.
        if (view.getId() == R.id.action_button) {
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void updateView(int viewId) {
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        // A missing user and a user with no first name both lead to the plain greeting.
        String firstName = userAsset != null ? userAsset.getFirstName() : null;
        TextView titleView = mView.findViewById(R.id.title);
        // For example, a first name of "Sam" fills the welcome_x format; an empty name uses the
        // welcome string alone.
        titleView.setText(TextUtils.isEmpty(firstName) ? getString(R.string.welcome) : getString(R.string.welcome_x, firstName));
    }
}
