/*
 * Drives the account, onboarding and questionnaire screens end to end under Robolectric. Each test
 * reaches its first screen by an intent, through signInScreen or through openProfile, fills fields
 * by id, clicks views and waits with settle for a condition before asserting on fragments, toasts,
 * dialogs and stored user data. tap and tapText pair a click with a wait; type and text set and
 * read a TextView; error climbs to the field's TextInputLayout; datePicker searches a dialog's
 * view tree. Screens started by a click are taken in order with next(). openProfile stores the
 * signed-up user in mUser, which the profile and important-dates tests read later.
 */
package com.qualadex.android;

import static com.qualadex.android.JobsStartTest.findText;
import static com.qualadex.android.JobsStartTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.fragment.ImportantDatesFragment;
import com.qualadex.android.fragment.QuestionnaireDatePickerFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.sync.SyncUtils;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * The account screens (sign in, sign up, welcome, profile, update and reset password),
 * the new-user onboarding, the important dates and the onboarding questionnaire.
 */
public class JobsAccountTest extends AppTest {

    /** The admin login link, which opens the sign in screen from the start. */
    private static final String ADMIN_LOGIN = "https://app.studyhub.example/deeplinks/965029902/login";

    /**
     * Assigned only in openProfile, so it stays null in the tests that do not go through it.
     */
    private UserAsset mUser;

    /** The profile (from the "More" item) updates the password; signed out, the user signs in with it. */
    @Test
    public void profileUpdatesPasswordThenSignOutAndSignIn() throws Exception {
        Activity profile = openProfile("acct3@example.com");
        assertNotNull(findText(profile, "acct3@example.com"));
        assertNotNull(findText(profile, "Alex"));

        // The update-password button starts another screen instead of changing anything the test
        // can check, so the wait condition never holds and next() then takes the started screen.
        tap(profile, R.id.update_password, () -> false);
        UserAccountActivity account = next();
        assertTrue(fragment(account) instanceof UpdatePasswordFragment);
        type(account, R.id.password, "newsecret1");
        // A successful update finishes the update screen, so the wait ends on isFinishing before
        // the password-updated toast is read.
        tap(account, R.id.action_button, account::isFinishing);
        assertEquals(mApp.getString(R.string.password_updated), ShadowToast.getTextOfLatestToast());
        dropFinished();

        // Signing out passes through the splash screen to the onboarding screen, which opens on
        // sign up; switch_screen flips it to the sign in fragment.
        tap(profile, R.id.sign_out, () -> false);
        assertTrue(next() instanceof SplashActivity);
        UserAccountActivity onboarding = next();
        assertTrue(fragment(onboarding) instanceof SignUpFragment);
        tap(onboarding, R.id.switch_screen, () -> fragment(onboarding) instanceof SignInFragment);
        type(onboarding, R.id.email, "acct3@example.com");
        type(onboarding, R.id.password, "newsecret1");
        // Signing in with the new password finishes the onboarding screen and restarts from the
        // splash screen; the active user must then be the one openProfile signed up.
        tap(onboarding, R.id.action_button, onboarding::isFinishing);
        dropFinished();
        assertTrue(next() instanceof SplashActivity);
        assertEquals(mUser.getId(), UserHelper.getActiveUser(mApp));
    }

    /** "Forgot password?" hands the typed e-mail to the reset screen; Send asks the server and goes back. */
    @Test
    public void resetPasswordFromSignIn() throws Exception {
        signUp("acct4@example.com");
        UserAccountActivity account = signInScreen();
        type(account, R.id.email, "acct4@example.com");
        tap(account, R.id.forgot_password, () -> fragment(account) instanceof ResetPasswordFragment);
        // The reset screen fills in the e-mail after the fragment switch, so the check waits up to
        // 1000 ms for the field to be non-empty before comparing it.
        settle(() -> text(account, R.id.email).length() > 0, 1000);
        assertEquals("acct4@example.com", text(account, R.id.email));

        // Send returns to the sign in fragment once the request is accepted, and the toast is read
        // only after that switch.
        tap(account, R.id.action_button, () -> fragment(account) instanceof SignInFragment);
        assertEquals(mApp.getString(R.string.reset_password_sent), ShadowToast.getTextOfLatestToast());
    }

    /** A first start signs up through the form, welcomes the user by name and starts the app again. */
    @Test
    public void newUserSignsUpAndIsWelcomed() throws Exception {
        launch(launcherIntent());
        UserAccountActivity account = next();
        assertTrue(fragment(account) instanceof SignUpFragment);
        type(account, R.id.first_name, "Sam");
        type(account, R.id.email, "Acct5@Example.com ");
        type(account, R.id.password, "secret123");
        // A successful sign up swaps in the welcome fragment, which greets the user by the first
        // name typed above.
        tap(account, R.id.action_button, () -> fragment(account) instanceof WelcomeFragment);
        assertNotNull(findText(account, "Welcome, Sam!"));
        // The user is loaded by the active user id, so this also checks that sign up made the new
        // user the active one.
        UserAsset user = AssetHelper.loadUser(mApp, UserHelper.getActiveUser(mApp));
        assertEquals("acct5@example.com", user.getEmail());

        tap(account, R.id.action_button, account::isFinishing);
        dropFinished();
        assertTrue(next() instanceof SplashActivity);
    }

    /** The graduation date passed two days ago opens the graduation status; "Yes" locks the date; both are uploaded. */
    @Test
    public void importantDatesSavedAndUploaded() throws Exception {
        TransitionHelper.destroy();
        Activity profile = openProfile("acct6@example.com");
        tap(profile, R.id.important_dates, () -> false);
        UserAccountActivity dates = next();
        assertTrue(fragment(dates) instanceof ImportantDatesFragment);
        // With no graduation date saved the status field is disabled; the test expects it to
        // become enabled once a date in the past is saved.
        assertFalse(dates.findViewById(R.id.graduation_status).isEnabled());

        tap(dates, R.id.graduation_date, () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        // Three days before today, so the date has passed whenever the test runs; year, month and
        // day are read from the same Calendar, whose zero-based month matches what DatePicker
        // expects.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle with a condition that never holds serves as a 300 ms pause while the picker's
        // result reaches the field.
        settle(() -> false, 300);
        assertEquals(DateFormatUtils.format(date, "MMMM dd, yyyy"), text(dates, R.id.graduation_date));
        // The date has passed: opened again, the screen asks for the graduation status.
        back();
        // Reopening the screen reads the saved date again, and because that date is in the past
        // the status field is now enabled.
        tap(profile, R.id.important_dates, () -> false);
        UserAccountActivity account = next();
        assertTrue(account.findViewById(R.id.graduation_status).isEnabled());

        // The status field opens an AlertDialog; its positive button answers yes, after which the
        // date field is disabled.
        tap(account, R.id.graduation_status, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> false, 300);
        // Waits up to 10 s until the profile state entries loaded with the true flag are gone,
        // which the test takes as both entries having reached the server.
        settle(() -> AssetHelper.loadUserProfileStateEntries(mApp, mUser, true).isEmpty(), 10000);
        assertEquals(mApp.getString(R.string.ua_yes), text(account, R.id.graduation_status));
        assertFalse(account.findViewById(R.id.graduation_date).isEnabled());

        // What the server keeps comes down again.
        mApp.getContentResolver().delete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.UserProfileStateEntries.CONTENT_URI), null, null);
        // The local rows were deleted just before, so the entries checked below come back from the
        // server through this download.
        SyncUtils.downloadStates(mApp, mUser);
        assertEquals("true", AssetHelper.loadUserProfileStateEntry(mApp, "graduation_status").getValue());
        // Only the year-month-day prefix is compared, so any time part the stored value carries
        // after the day does not affect the check.
        assertTrue(AssetHelper.loadUserProfileStateEntry(mApp, "graduation_date").getValue().startsWith(DateFormatUtils.format(date, "yyyy-MM-dd")));
    }

    /** The questionnaire from the start, each kind of question answered, to its summary and the dashboard. */
    @Test
    public void questionnaireAnsweredToSummaryAndHome() throws Exception {
        // The newly signed-up user has not answered the questionnaire, so the launcher start opens
        // the questionnaire screen instead of the home screen.
        UserAsset user = signUp("acct7@example.com");
        launch(launcherIntent());
        QuestionnaireActivity questionnaire = next();
        tapText(questionnaire, "Next", () -> fragment(questionnaire) instanceof QuestionnaireQuestionMCFragment);
        // Tapping an answer of the multiple-choice question moves on by itself; the select-all
        // question after it needs both taps and then Next.
        tapText(questionnaire, "Student", () -> fragment(questionnaire) instanceof QuestionnaireQuestionSATAFragment);
        tapText(questionnaire, "Cardiovascular", () -> false);
        tapText(questionnaire, "Respiratory", () -> false);
        tapText(questionnaire, "Next", () -> fragment(questionnaire) instanceof QuestionnaireDatePickerFragment);
        tap(questionnaire, R.id.date_input, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's DatePicker sits somewhere in its decor view and is found by the datePicker
        // search; the month argument is zero-based, so 4 is the fifth month.
        datePicker(picker.getWindow().getDecorView()).updateDate(2027, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> text(questionnaire, R.id.date_input).equals("May 20, 2027"), 1000);
        assertEquals("May 20, 2027", text(questionnaire, R.id.date_input));
        tapText(questionnaire, "Next", () -> fragment(questionnaire) instanceof QuestionnaireSummaryFragment);
        assertNotNull(findText(questionnaire, "Alex's Story"));
        // The summary web view exposes its text through its content description, which is searched
        // for each answer: the select-all answers joined by a comma and a space, and the date in
        // year-month-day form.
        String summary = String.valueOf(questionnaire.findViewById(R.id.content_web_view).getContentDescription());
        assertTrue(summary, summary.contains("Student") && summary.contains("Cardiovascular, Respiratory") && summary.contains("2027-05-20"));

        // Done finishes the questionnaire, and the screen started after it is the home widget
        // screen.
        tapText(questionnaire, "Done", questionnaire::isFinishing);
        dropFinished();
        HomeWidgetActivity home = next();
        assertNotNull(findText(home, "Recommended for Alex"));
        // Every question answered: the start asks no more.
        assertNull(QuestionnaireHelper.getQuestionnaireNavigationItem(mApp, user));
    }

    /** A wrong password shows the server's message; offline, the sign in shows the offline message; an unknown e-mail can't be reset. */
    @Test
    public void signInAndResetFailures() throws Exception {
        signUp("acct8@example.com");
        UserAccountActivity account = signInScreen();
        type(account, R.id.email, "acct8@example.com");
        type(account, R.id.password, "wrongpass1");
        // The wait ends on the first toast; the action button is enabled again after the failed
        // request so the user can retry.
        tap(account, R.id.action_button, () -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        assertTrue(account.findViewById(R.id.action_button).isEnabled());

        offline();
        // The toast shadow is reset before each later attempt; otherwise the old toast would
        // satisfy the wait at once and the assertion would read the previous message.
        ShadowToast.reset();
        type(account, R.id.password, "secret123");
        tap(account, R.id.action_button, () -> ShadowToast.getLatestToast() != null);
        assertEquals(mApp.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(account.isFinishing());

        online();
        ShadowToast.reset();
        type(account, R.id.email, "nobody@example.com");
        // The unknown address is carried to the reset screen, which stays open when the server
        // rejects it.
        tap(account, R.id.forgot_password, () -> fragment(account) instanceof ResetPasswordFragment);
        settle(() -> text(account, R.id.email).length() > 0, 1000);
        tap(account, R.id.action_button, () -> ShadowToast.getLatestToast() != null);
        assertEquals("Email not found.", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(account) instanceof ResetPasswordFragment);
    }

    /** The e-mail field: empty (no source tag of the item), required, then checked for form; the button waits for valid fields. */
    @Test
    public void emailAndPasswordValidation() throws Exception {
        UserAccountActivity login = signInScreen();
        // Starts a second account screen from the first with the "settings" source and request
        // code 100; the e-mail field of that screen is expected to come up empty.
        FragmentFactory.startUserAccountActivityForResults(login, login.getIntent(), "settings", 100);
        UserAccountActivity account = next();
        assertTrue(fragment(account) instanceof SignInFragment);
        settle(() -> false, 300);
        assertEquals("", text(account, R.id.email));

        View email = account.findViewById(R.id.email);
        // type sets text without focus events, so validation is triggered by calling the field's
        // focus listener with hasFocus false, as leaving the field would.
        email.getOnFocusChangeListener().onFocusChange(email, false);
        assertEquals(mApp.getString(R.string.ua_required), error(account, R.id.email));
        type(account, R.id.email, "not-an-email");
        email.getOnFocusChangeListener().onFocusChange(email, false);
        assertEquals(mApp.getString(R.string.ua_sorry_email_invalid), error(account, R.id.email));
        // "short" has 5 characters, under the 8 the rule requires, so the password error appears
        // and the button stays disabled.
        type(account, R.id.password, "short");
        View password = account.findViewById(R.id.password);
        password.getOnFocusChangeListener().onFocusChange(password, false);
        assertEquals(mApp.getString(R.string.ua_must_be_at_least_8_characters), error(account, R.id.password));
        assertFalse(account.findViewById(R.id.action_button).isEnabled());

        // A well-formed address and a 10-character password; after the e-mail's focus listener
        // runs again its error is gone and the button is enabled.
        type(account, R.id.email, "a@example.com");
        type(account, R.id.password, "longenough");
        email.getOnFocusChangeListener().onFocusChange(email, false);
        assertNull(error(account, R.id.email));
        assertTrue(account.findViewById(R.id.action_button).isEnabled());
    }

    /** A new user opens "My Profile" from the "More" menu of the home screen: the profile shows in the menu's screen. */
    private Activity openProfile(String email) throws Exception {
        // The first navigation_group item is started from the home screen as the More screen; "My
        // Profile" is tapped there and the profile fragment awaited for up to 1000 ms.
        mUser = signUp(email);
        launch(new Intent(mApp, HomeWidgetActivity.class));
        FragmentFactory.setFragment(current(), AssetHelper.loadNavigationItems(mApp.getContentResolver(), new String[]{"navigation_group"}).get(0));
        Activity more = next();
        tap("My Profile");
        settle(() -> fragment(more) instanceof UserProfileFragment, 1000);
        assertTrue(fragment(more) instanceof UserProfileFragment);
        // The More screen itself is returned because the profile fragment is shown inside it;
        // update_password, sign_out and important_dates are tapped on this screen.
        return more;
    }

    /**
     * Starts the admin login deep link as a view intent and checks that the account screen it
     * opens shows the sign in fragment; called both with and without a signed-up user.
     */
    private UserAccountActivity signInScreen() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(ADMIN_LOGIN)));
        UserAccountActivity account = next();
        assertTrue(fragment(account) instanceof SignInFragment);
        return account;
    }

    /**
     * Depth-first search for the first DatePicker: the loop only runs for a ViewGroup that is not
     * itself a DatePicker and returns the first match found in a child subtree; otherwise the view
     * itself is returned if it is a DatePicker, else null.
     */
    private static DatePicker datePicker(View view) {
        for (int i = 0; view instanceof ViewGroup && !(view instanceof DatePicker) && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker found = datePicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof DatePicker ? (DatePicker) view : null;
    }

    /**
     * Clicks the view found by id, then waits on the condition for up to 10 s; passing () -> false
     * makes the wait a pause before next() or an assertion.
     */
    private void tap(Activity activity, int id, BooleanSupplier until) {
        activity.findViewById(id).performClick();
        settle(until, 10000);
    }

    /**
     * Same as tap, but the view is found by its shown text through findText, so a label without an
     * id can be tapped.
     */
    private void tapText(Activity activity, String text, BooleanSupplier until) {
        findText(activity, text).performClick();
        settle(until, 10000);
    }

    /**
     * Sets the text directly: no key or focus events fire, so tests call the focus listeners
     * themselves when they need validation.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * The id must name a TextView, since the view is cast before its text is read.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Climbs from the field through its parents to the enclosing TextInputLayout, where the error
     * is shown; the field must sit inside one. A missing error comes back as null, so assertNull
     * can check that an error cleared.
     */
    private static String error(Activity activity, int id) {
        View view = activity.findViewById(id);
        while (!(view instanceof TextInputLayout)) {
            view = (View) view.getParent();
        }
        CharSequence error = ((TextInputLayout) view).getError();
        return error == null ? null : error.toString();
    }
}
