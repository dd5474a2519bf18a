/*
 * Builds the sign-in form on the shared account layout and enables its button only when both
 * fields are valid. The button passes the typed credentials to the UserAccountActivity. The
 * forgot-password and sign-up links replace the screen through openAccountScreen, which sign-up
 * also uses to come back.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Signs the user in with e-mail and password; links to the reset password and sign up screens.
 */
public class SignInFragment extends BaseUserAccountFragment {

    /**
     * The navigation item goes into the arguments under the key the base classes read.
     */
    public static SignInFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        SignInFragment fragment = new SignInFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens another account screen (extraInt 101, 103...) in the same activity, handing on the
     * typed e-mail, which the screen pre-fills.
     */
    static void openAccountScreen(@NonNull BaseUserAccountFragment fragment, int screen) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("user_account");
        navigationItemAsset.setExtraInt(screen);
        // The extra source carries over, so the next screen keeps the same origin.
        navigationItemAsset.setExtraSource(fragment.mNavigationItemAsset.getExtraSource());
        // The e-mail is handed on only when this screen has an e-mail field.
        if (fragment.mEmailInput != null) {
            navigationItemAsset.setExtraString(fragment.getFieldText(fragment.mEmailInput));
        }
        // mContext must be an Activity for FragmentFactory to swap the screen.
        FragmentFactory.setFragment((Activity) fragment.mContext, navigationItemAsset);
    }

    @Override
    void onActionButtonClick() {
        // The base handling runs first; then the host, which must be a UserAccountActivity, does
        // the sign-in.
        super.onActionButtonClick();
        ((UserAccountActivity) mContext).signIn(getFieldText(mEmailInput), getFieldText(mPasswordInput));
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        int id = view.getId();
        if (id == R.id.action_button) {
            onActionButtonClick();
        } else if (id == R.id.forgot_password) {
            // extraInt 103 is the screen this link opens; 101 is the screen the create-account
            // link opens.
            openAccountScreen(this, 103);
        } else if (id == R.id.switch_screen) {
            openAccountScreen(this, 101);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_account, container, false);

        TextView titleView = mView.findViewById(R.id.title);
        titleView.setText(R.string.ua_sign_in_title);

        // IME_ACTION_NEXT makes the keyboard move on to the password field.
        setupEmailInput(EditorInfo.IME_ACTION_NEXT);
        setupPasswordInput();

        setupActionButton(R.id.action_button);
        mActionButton.setText(R.string.ua_sign_in);

        View forgotPassword = mView.findViewById(R.id.forgot_password);
        forgotPassword.setVisibility(View.VISIBLE);
        forgotPassword.setOnClickListener(this);
        TextView signUp = mView.findViewById(R.id.switch_screen);
        signUp.setText(R.string.ua_create_account);
        signUp.setVisibility(View.VISIBLE);
        signUp.setOnClickListener(this);

        // Sets the starting state so the button begins disabled until both fields are valid.
        updateActionButtonState();
        return mView;
    }

    @Override
    void updateActionButtonState() {
        // An EMPTY or INVALID state in either field keeps the button disabled.
        setActionButtonEnabled(mEmailState == InputFieldState.VALID && mPasswordState == InputFieldState.VALID);
    }
}
