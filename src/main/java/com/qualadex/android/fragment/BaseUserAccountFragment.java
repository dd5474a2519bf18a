/*
 * Gives account screens shared email, password and optional Facebook views, inflated from stubs.
 * It rates each field as empty, invalid or valid while the user types, and shows an error when
 * focus leaves a field that is not valid. Every text change calls updateActionButtonState, which
 * does nothing here and is left for subclasses to override. onActionButtonClick hides the keyboard
 * and disables the buttons, and the password field's Go key triggers it. Error strings are loaded
 * in onCreate, so the setup methods must run after it, once mView exists.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.UserAccountActivity;

public abstract class BaseUserAccountFragment extends BaseFragment {

    /**
     * INVALID means non-empty text that fails the field's rule.
     */
    enum InputFieldState {
        EMPTY,
        INVALID,
        VALID
    }

    /**
     * These views stay null until the matching setup method inflates them.
     */
    TextInputEditText mEmailInput;
    TextInputEditText mPasswordInput;
    TextInputLayout mEmailInputHolder;
    TextInputLayout mPasswordInputHolder;
    Button mActionButton;
    Button mFacebookButton;

    // Error messages
    String mErrorFieldRequired;
    String mErrorFirstNameInvalid;
    String mErrorEmailInvalid;
    String mErrorPasswordInvalid;

    // Field states
    InputFieldState mEmailState = InputFieldState.EMPTY;
    /**
     * Changed only by the text watchers set up below.
     */
    InputFieldState mPasswordState = InputFieldState.EMPTY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set error messages
        mErrorFieldRequired = getString(R.string.ua_required);
        mErrorFirstNameInvalid = getString(R.string.ua_invalid_characters_found);
        mErrorEmailInvalid = getString(R.string.ua_sorry_email_invalid);
        mErrorPasswordInvalid = getString(R.string.ua_must_be_at_least_8_characters);
    }

    @Override
    public void updateView(int viewId) {
        // Do nothing
    }

    // Setup a button click action
    void setupActionButton(@IdRes int resId) {
        mActionButton = mView.findViewById(resId);
        mActionButton.setSelected(true);
        mActionButton.setOnClickListener(this);
    }

    // Method to handle button click
    void onActionButtonClick() {
        // Hide the keyboard
        Utils.hideKeyboard(mContext, mActionButton);

        // Disable buttons to prevent multiple clicks
        enableAllButtons(false);
    }

    // Method to enable all the buttons
    public void enableAllButtons(boolean enabled) {
        // Re-enabling goes through updateActionButtonState, so the action button returns only as
        // the subclass allows, while disabling is unconditional; a missing Facebook button is
        // skipped.
        if (enabled) {
            updateActionButtonState();
        } else {
            setActionButtonEnabled(false);
        }
        if (mFacebookButton != null) {
            mFacebookButton.setEnabled(enabled);
        }
    }

    // Set enabled state on action button
    void setActionButtonEnabled(boolean enabled) {
        if (mActionButton != null) {
            mActionButton.setEnabled(enabled);
        }
    }

    // Setup email input
    void setupEmailInput(int imeOptions) {
        // Runs once per view: inflate replaces the stub, so a second call finds no stub.
        ViewStub emailInputStub = mView.findViewById(R.id.email_holder);
        mEmailInputHolder = (TextInputLayout) emailInputStub.inflate();
        mEmailInput = mEmailInputHolder.findViewById(R.id.email);
        mEmailInput.setImeOptions(imeOptions);
        mEmailInput.setOnFocusChangeListener((v, hasFocus) -> {
            onEmailInputFocusChanged(hasFocus);
        });
        mEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example "abc" fails Patterns.EMAIL_ADDRESS and is INVALID, and cleared text
                // is EMPTY.
                mEmailState = TextUtils.isEmpty(s) ? InputFieldState.EMPTY : Patterns.EMAIL_ADDRESS.matcher(s).matches() ? InputFieldState.VALID : InputFieldState.INVALID;
                updateActionButtonState();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // A non-empty extra string on the navigation item prefills the email; the posted text
        // later passes through the watcher above and sets the state.
        if (!TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {
            setEmailInputValue(mNavigationItemAsset.getExtraString());
        }
    }

    // Set email input field "on focus changed" behavior
    void onEmailInputFocusChanged(boolean hasFocus) {
        // An error appears only when focus leaves an empty or invalid field; gaining focus, or
        // leaving a valid field, clears it, and gaining focus also shows the keyboard.
        if (!hasFocus && mEmailState == InputFieldState.EMPTY) {
            setFieldError(mEmailInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mEmailState == InputFieldState.INVALID) {
            setFieldError(mEmailInputHolder, mErrorEmailInvalid);
        } else {
            setFieldFocused(mEmailInputHolder, mEmailInput, hasFocus);
        }
    }

    // Setup password input
    void setupPasswordInput() {
        ViewStub passwordInputStub = mView.findViewById(R.id.password_holder);
        mPasswordInputHolder = (TextInputLayout) passwordInputStub.inflate();
        mPasswordInput = mPasswordInputHolder.findViewById(R.id.password);
        mPasswordInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        mPasswordInput.setOnFocusChangeListener((v, hasFocus) -> {
            onPasswordInputFocusChanged(hasFocus);
        });
        mPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InputFieldState prevState = mPasswordState;
                // Only length is checked: 7 characters is INVALID, 8 is VALID.
                mPasswordState = TextUtils.isEmpty(s) ? InputFieldState.EMPTY : s.length() < 8 ? InputFieldState.INVALID : InputFieldState.VALID;
                // The error is cleared on the change into VALID, not on each keystroke after, so
                // it disappears while typing once the eighth character is entered.
                if (mPasswordState == InputFieldState.VALID && prevState != mPasswordState) {
                    setFieldFocused(mPasswordInputHolder, mPasswordInput, mPasswordInput.hasFocus());
                }
                updateActionButtonState();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
            });
        mPasswordInput.setOnEditorActionListener((v, actionId, event) -> {
            // Go takes the same path as the action button; returning true marks the action
            // handled.
            if(actionId == EditorInfo.IME_ACTION_GO){
                onActionButtonClick();
                return true;
            }
            return false;
        });
    }

    void onPasswordInputFocusChanged(boolean hasFocus) {
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mPasswordState == InputFieldState.INVALID) {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }

    // Setup fb button
    void setupFacebookButton(@StringRes int buttonTextResId) {
        // Assumes the host is a UserAccountActivity; if Facebook login is off or the stub is
        // missing, mFacebookButton stays null, which enableAllButtons allows.
        final UserAccountActivity activity = (UserAccountActivity) mContext;
        if (activity.isFacebookLoginEnabled()) {
            final ViewStub facebookStub = mView.findViewById(R.id.facebook_holder);
            if (facebookStub != null) {
                facebookStub.inflate();
                mFacebookButton = mView.findViewById(R.id.facebook_button);
                mFacebookButton.setText(buttonTextResId);
                mFacebookButton.setOnClickListener(this);
            }
        }
    }

    // Unified use case for the editText watcher to update action button state
    void updateActionButtonState() {
        // Override in sub-class
    }

    // Set error message on a field
    void setFieldError(@NonNull TextInputLayout textInputLayout, @NonNull String errorMessage) {
        textInputLayout.setError(errorMessage);
    }

    // Set value on email input
    void setEmailInputValue(@NonNull final String value) {
        // Posted to the view's queue, so the text is set after pending UI work.
        mEmailInput.post(() -> mEmailInput.setText(value));
    }

    // Set focus on field
    void setFieldFocused(@NonNull TextInputLayout textInputLayout, @NonNull TextInputEditText textInputEditText, boolean hasFocus) {
        // Clears the error whether focus is gained or lost.
        textInputLayout.setError(null);
        if (hasFocus) {
            Utils.showKeyboard(mContext, textInputEditText);
        }
    }

    // Get value from text input
    String getFieldText(@NonNull TextInputEditText textInputEditText) {
        final Editable editable = textInputEditText.getText();
        String value = editable != null ? editable.toString() : "";
        // Emails get lowercased and trimmed
        if (textInputEditText.equals(mEmailInput)) {
            value = value.toLowerCase().trim();
        }
        return value;
    }
}
