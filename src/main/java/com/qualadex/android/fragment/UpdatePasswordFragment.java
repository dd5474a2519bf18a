/*
 * Reuses the shared user-account layout with its own title and only the password field; the base
 * class tracks the field's validity in mPasswordState. updateActionButtonState enables the action
 * button only while that state is VALID. Tapping the button runs the base handling and then passes
 * the field text to UserAccountActivity.updatePassword, so the host must be that activity.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Asks the signed-in user for a new password and hands it to the hosting activity.
 */
public class UpdatePasswordFragment extends BaseUserAccountFragment {

    public static UpdatePasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void onActionButtonClick() {
        super.onActionButtonClick();
        ((UserAccountActivity) mContext).updatePassword(getFieldText(mPasswordInput));
    }

    @Override
    public void onClick(View view) {
        // Only the action button is handled; other clicks are ignored.
        if (view.getId() == R.id.action_button) {
            onActionButtonClick();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_account, container, false);

        TextView titleView = mView.findViewById(R.id.title);
        titleView.setText(R.string.ua_enter_new_password);

        // The password field must be set up before the button state is computed from it.
        setupPasswordInput();

        setupActionButton(R.id.action_button);
        mActionButton.setText(R.string.ua_update_password);

        // Applies the field's current state once at creation, so the button matches it from the
        // start.
        updateActionButtonState();
        return mView;
    }

    @Override
    void updateActionButtonState() {
        // Any state other than VALID, whether empty or invalid, keeps the button disabled.
        setActionButtonEnabled(mPasswordState == InputFieldState.VALID);
    }
}
