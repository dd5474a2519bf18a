/*
 * Each account action builds a small JSON body with createUserJson and sends it through send(),
 * which passes a success to that action's own handler and every failure to onFailed. Sign in and
 * sign up share onSignedIn. It checks the returned user, then saves it, makes it the active user,
 * requests a sync and sets RESULT_OK. After that it shows the welcome screen, returns to the
 * caller, or restarts the app. onFailed shows a message and re-enables the buttons of the account
 * fragment in R.id.container, so the form can be sent again.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.BaseUserAccountFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

/**
 * Account screens (sign in 100, sign up 101, reset password 103, update password 104, welcome 105,
 * profile 106, and the important dates) and their calls to the server. The new-user onboarding
 * (505) is sign up, then the welcome screen. A user signed in or up gets the token of the answer
 * saved and is made the active user, and a sync is requested.
 */
public class UserAccountActivity extends BaseActivity {

    /**
     * Base of every request; each action appends a relative path such as "users/sign_in" or
     * "users/password".
     */
    private static final String API_URL = "https://api.example/api/v3/";

    /**
     * Called with the answer of a successful request.
     */
    private interface OnSuccess {
        /**
         * Gets only successful responses; send() routes every failure to onFailed instead.
         */
        void onSuccess(@NonNull Response response);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager restores the shown fragment, so a new one is created
        // only on the first start.
        if (savedInstanceState == null) {
            // The onboarding code 505 has no screen of its own: it starts on sign up.
            Fragment fragment = FragmentFactory.getFragment(this, mNavigationItemAsset);
            // The sign-up fallback is used only when FragmentFactory has no fragment for the item
            // and its screen code is 505.
            if (fragment == null && mNavigationItemAsset.getExtraInt() == 505) {
                fragment = FragmentFactory.getFragment(this, createScreenItem(101));
            }
            // Any other item without a fragment closes the activity before anything is committed.
            if (fragment == null) {
                finish();
                return;
            }
            FragmentFactory.commitFragment(mFragmentManager, fragment);
        }
    }

    /**
     * The account forms keep what is typed when the content changes.
     */
    @Override
    void refreshFragment() {
    }

    public boolean isFacebookLoginEnabled() {
        return false;
    }

    public void signIn(@NonNull String email, @NonNull String password) {
        // Sends email and password with no user asset; the answer goes to onSignedIn with signedUp
        // false.
        send(NetworkClient.Method.POST, "users/sign_in", createUserJson(null, email, password), null,
                response -> onSignedIn(response, false));
    }

    /**
     * Same as signIn, but the body also carries the first name and the flag is true, which enables
     * the onboarding step in onSignedIn.
     */
    public void signUp(@NonNull String firstName, @NonNull String email, @NonNull String password) {
        send(NetworkClient.Method.POST, "users", createUserJson(firstName, email, password), null,
                response -> onSignedIn(response, true));
    }

    public void resetPassword(@NonNull String email) {
        // The body carries only the email. On success a notice is shown and the activity goes back
        // a step.
        send(NetworkClient.Method.POST, "users/password", createUserJson(null, email, null), null, response -> {
            Toast.makeText(this, R.string.reset_password_sent, Toast.LENGTH_LONG).show();
            onBackPressed();
        });
    }

    public void updatePassword(@NonNull String password) {
        // The stored record of the active user goes with the request through setUserAsset. If none
        // is loaded, null is passed.
        UserAsset user = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
        // Only the new password is in the body, and PUT is used where the other actions use POST.
        send(NetworkClient.Method.PUT, "users/password", createUserJson(null, null, password), user, response -> {
            Toast.makeText(this, R.string.password_updated, Toast.LENGTH_LONG).show();
            onBackPressed();
        });
    }

    @NonNull
    private NavigationItemAsset createScreenItem(int screen) {
        // Builds a stand-alone account item for another screen code (101 sign up, 105 welcome).
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("user_account");
        navigationItem.setExtraInt(screen);
        // Keeps the source of the item this activity was opened with.
        navigationItem.setExtraSource(mNavigationItemAsset.getExtraSource());
        return navigationItem;
    }

    /**
     * @return {"user": {"first_name", "email", "password"}} with the given (non-null) values.
     */
    @NonNull
    private String createUserJson(@Nullable String firstName, @Nullable String email, @Nullable String password) {
        // Null arguments are left out rather than written as JSON null. Example:
        // createUserJson(null, "e", "p") gives {"user":{"email":"e","password":"p"}}, and
        // resetPassword's call yields a body with only the email.
        JsonObject user = new JsonObject();
        String[] names = {"first_name", "email", "password"};
        String[] values = {firstName, email, password};
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                user.addProperty(names[i], values[i]);
            }
        }
        JsonObject json = new JsonObject();
        json.add("user", user);
        return json.toString();
    }

    private void send(@NonNull NetworkClient.Method method, @NonNull String path, @NonNull String body,
                      @Nullable UserAsset user, @NonNull OnSuccess onSuccess) {
        // Only the method and path are logged, not the body with the password.
        Debug.v("%s %s", method, path);
        new NetworkClient.Builder(this)
                .setUrl(API_URL + path)
                .setMethod(method)
                .setRequestBody(body)
                .setUserAsset(user)
                .setCallback(new NetworkClient.Callback() {
                    @Override
                    public void success(Response result) {
                        onSuccess.onSuccess(result);
                    }

                    @Override
                    public void failed(Response result) {
                        onFailed(result);
                    }
                })
                .buildAndExecute();
    }

    /**
     * Shows the server's "error" (or the offline message) and gives the form its buttons back.
     */
    private void onFailed(@NonNull Response response) {
        Debug.v("status: %d", response.status);
        String message = getString(R.string.something_went_wrong);
        // A 999 status carries its text ready-made in the content, which is shown without parsing.
        if (response.status == 999) {
            message = response.content;
        } else {
            try {
                // For any other status the content must be a JSON object with a string "error". A
                // body that is not JSON, not an object, or has no such key throws here and leaves
                // the generic text.
                message = JsonParser.parseString(response.content).getAsJsonObject().get("error").getAsString();
            } catch (Exception e) {
                Debug.v(e);
            }
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        // Only a BaseUserAccountFragment in the container gets its buttons back; any other
        // fragment there is left as it is.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof BaseUserAccountFragment) {
            ((BaseUserAccountFragment) fragment).enableAllButtons(true);
        }
    }

    /**
     * The answer is the user with its authentication_token.
     */
    private void onSignedIn(@NonNull Response response, boolean signedUp) {
        UserAsset user = AssetFactory.createAssetFromResponse(UserAsset.class, response.content);
        // A reply with no parsable user, an id of 0 or an empty token is treated as a failure of
        // the same response, so any "error" it holds is shown.
        if (user == null || user.getId() == 0 || TextUtils.isEmpty(user.getAuthenticationToken())) {
            onFailed(response);
            return;
        }
        // The user is stored before it is made active and before the sync is requested, so the
        // active id points at a saved record with its token.
        AssetHelper.saveUser(this, user);
        UserHelper.setActiveUser(this, user.getId());
        SyncUtils.syncContent();
        // Set before the branches below, so every exit path reports RESULT_OK to a caller that
        // asked for a result.
        setResult(RESULT_OK);

        // Only a sign-up during the 505 onboarding stays here: the sign-up screen is popped off
        // the back stack and the welcome screen 105 is committed in its place.
        if (signedUp && mNavigationItemAsset.getExtraInt() == 505) {
            mFragmentManager.popBackStack();
            FragmentFactory.commitFragment(mFragmentManager, FragmentFactory.getFragment(this, createScreenItem(105)));
        } else if (getCallingActivity() != null) {
            finish();
        } else {
            // When not started for a result, the app is restarted with RESULT_OK and no data.
            restartApp(RESULT_OK, null);
        }
    }
}
