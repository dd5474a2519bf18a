/*
 * Builds the sign-up form: a first-name field of its own, plus the shared e-mail and password
 * fields. Each keystroke recomputes the first name's state and re-checks the button, which needs
 * all three fields VALID. The button passes the values to the UserAccountActivity, and the sign-in
 * link returns through SignInFragment.openAccountScreen.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Creates an account from a first name, an e-mail and a password; links to the sign in screen.
 */
public class SignUpFragment extends BaseUserAccountFragment {

    private TextInputLayout mFirstNameInputHolder;
    private TextInputEditText mFirstNameInput;
    /**
     * Starts EMPTY, so the button stays disabled until a name is typed.
     */
    private InputFieldState mFirstNameState = InputFieldState.EMPTY;

    public static SignUpFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        SignUpFragment fragment = new SignUpFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void onActionButtonClick() {
        // Only the first name is trimmed here; the e-mail and password are passed as getFieldText
        // returns them.
        super.onActionButtonClick();
        ((UserAccountActivity) mContext).signUp(getFieldText(mFirstNameInput).trim(), getFieldText(mEmailInput), getFieldText(mPasswordInput));
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        int id = view.getId();
        if (id == R.id.action_button) {
            onActionButtonClick();
        } else if (id == R.id.switch_screen) {
            // extraInt 100 is the screen the sign-in link opens, with the typed e-mail handed
            // along.
            SignInFragment.openAccountScreen(this, 100);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_account, container, false);

        TextView titleView = mView.findViewById(R.id.title);
        titleView.setText(R.string.ua_sign_up_title);

        // Fields are set up in on-screen order, with the first name before the e-mail.
        setupFirstNameInput();
        setupEmailInput(EditorInfo.IME_ACTION_NEXT);
        setupPasswordInput();

        setupActionButton(R.id.action_button);
        mActionButton.setText(R.string.ua_create_account);

        TextView signIn = mView.findViewById(R.id.switch_screen);
        signIn.setText(R.string.ua_have_account_sign_in);
        signIn.setVisibility(View.VISIBLE);
        signIn.setOnClickListener(this);

        // Starts disabled, because every field state begins EMPTY.
        updateActionButtonState();
        return mView;
    }

    /**
     * Letters, spaces, apostrophes, dots and hyphens only; the error shows when the field loses focus.
     */
    private void setupFirstNameInput() {
        mFirstNameInputHolder = mView.findViewById(R.id.first_name_holder);
        mFirstNameInputHolder.setVisibility(View.VISIBLE);
        mFirstNameInput = mView.findViewById(R.id.first_name);
        mFirstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only input is EMPTY. Otherwise the whole text must match the
                // pattern: "Anne-Marie" is VALID and "Ann3" is INVALID. \p{L} accepts letters in
                // any script.
                mFirstNameState = TextUtils.getTrimmedLength(s) == 0 ? InputFieldState.EMPTY
                        : s.toString().matches("[\\p{L} .'-]+") ? InputFieldState.VALID : InputFieldState.INVALID;
                // Re-checked on every keystroke, so the button follows the field live.
                updateActionButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mFirstNameInput.setOnFocusChangeListener((v, hasFocus) -> {
            // On losing focus, an EMPTY field gets the required error and an INVALID one the name
            // error. Gaining focus, or leaving with a valid name, takes the focused-state styling
            // instead.
            if (!hasFocus && mFirstNameState != InputFieldState.VALID) {
                setFieldError(mFirstNameInputHolder, mFirstNameState == InputFieldState.EMPTY ? mErrorFieldRequired : mErrorFirstNameInvalid);
            } else {
                setFieldFocused(mFirstNameInputHolder, mFirstNameInput, hasFocus);
            }
        });
    }

    @Override
    void updateActionButtonState() {
        // All three fields must be VALID; any EMPTY or INVALID field keeps the button off.
        setActionButtonEnabled(mFirstNameState == InputFieldState.VALID && mEmailState == InputFieldState.VALID
                && mPasswordState == InputFieldState.VALID);
    }
}
