package com.qualadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): the app from its launcher activity against the replacement server,
 * the host's part played by {@link AppTest}. It follows each activity the app starts and, for each
 * screen, prints its visible texts and writes target/screens/NN-Name.png. Where a screen of the
 * start (account, questionnaire) waits for the user, it acts as a new user; it ends on the first
 * other screen that starts nothing more (the home screen), then runs the scheduled jobs due by then.
 * Properties: {@code start.offline=true} (no server), {@code start.mastery=false} (the sample app
 * without its dashboards: the home screen of other apps), {@code start.uri} (a deeplink to start with),
 * {@code start.taps} (texts the user then taps, comma-separated; "back" presses back),
 * {@code start.days} (the jobs due within so many days run at the end).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    private int mScreen;
    private String mLastScreen;
    private final Set<View> mTapped = new HashSet<>();

    @Test
    public void start() throws Exception {
        System.setProperty("qualadex.server.mastery", System.getProperty("start.mastery", "true"));
        if (Boolean.getBoolean("start.offline")) {
            offline();
        }
        File[] screens = new File("target/screens").listFiles();
        for (int i = 0; screens != null && i < screens.length; i++) {
            screens[i].delete();
        }
        String uri = System.getProperty("start.uri");
        launch(uri != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(uri)) : launcherIntent());
        follow(true);
        // The user's taps from there (-Dstart.taps): each on the view that shows the text, or back.
        for (String text : System.getProperty("start.taps", "").split(",")) {
            if (!text.isEmpty()) {
                System.out.printf("(the user taps \"%s\")%n", text);
                if (text.equals("back")) {
                    back();
                } else {
                    tap(text);
                }
                follow(false);
            }
        }
        // The scheduled jobs due within the days asked for (-Dstart.days), and the screen after them.
        runJobsDueBy(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(Long.getLong("start.days", 0)));
        if (current() != null) {
            show(current());
        }
    }

    /**
     * Follows the activities the app starts, showing each screen, until one waits for the user; on
     * the screens of the start (when asked) the user's part is played.
     */
    private void follow(boolean start) throws Exception {
        for (int step = 0; step < 20; step++) {
            Activity activity = current();
            if (activity == null) {
                if (next() == null) {
                    break;
                }
                continue;
            }
            settle(() -> shadowOf(mApp).peekNextStartedActivity() != null || activity.isFinishing(), 3000);
            if (!activity.isFinishing()) {
                show(activity);
            }
            Intent started = shadowOf(mApp).peekNextStartedActivity();
            if (started != null && started.getComponent() == null && mApp.getPackageManager().resolveActivity(started, 0) == null) {
                // an app of the device's (a chooser, a browser): what the app hands on to it
                shadowOf(mApp).getNextStartedActivity();
                Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
                Intent shown = inner != null ? inner : started;
                System.out.printf("(the app starts another app: %s %s)%n", shown, shown.getExtras() != null && !shown.getExtras().isEmpty() ? shown.getExtras() : "");
            } else if (started != null) {
                next();
            } else if (activity.isFinishing()) {
                dropFinished();
            } else if (!start || !actAsUser(activity)) {
                break;
            }
        }
    }

    /**
     * The user's part on the screens of the start (account and questionnaire): empty fields filled
     * in, then the first button not tapped yet tapped (the first answer of a question); with none
     * left (a sign up that failed offline), back.
     *
     * @return false on the other screens: the start has arrived.
     */
    private boolean actAsUser(Activity activity) {
        String name = activity.getClass().getSimpleName();
        if (!name.equals("UserAccountActivity") && !name.equals("QuestionnaireActivity")) {
            return false;
        }
        for (TextView view : texts(activity.findViewById(R.id.container), new ArrayList<>())) {
            if (view instanceof EditText && view.length() == 0) {
                int variation = view.getInputType() & InputType.TYPE_MASK_VARIATION;
                view.setText(variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ? "user" + System.currentTimeMillis() + "@example.com"
                        : variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ? "secret123" : "Alex");
                System.out.printf("(the user types \"%s\")%n", view.getText());
            } else if (view instanceof Button && view.isEnabled() && mTapped.add(view)) {
                System.out.printf("(the user taps \"%s\")%n", view.getText());
                view.performClick();
                return true;
            }
        }
        System.out.println("(the user goes back)");
        back();
        return true;
    }

    /** Prints the screen's visible texts (and a dialog's and toast's) and writes its PNG, when they changed. */
    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        Fragment fragment = activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container) : null;
        if (fragment != null) {
            name += "-" + fragment.getClass().getSimpleName();
        }
        View decor = activity.getWindow().getDecorView();
        drawFrame(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        String screen = name + "\n" + print(decor) + (dialogView != null ? "-- dialog:\n" + print(dialogView) : "")
                + (ShadowToast.getLatestToast() != null ? "-- toast: " + ShadowToast.getTextOfLatestToast() + "\n" : "");
        ShadowToast.reset();
        if (screen.equals(mLastScreen)) {
            return;
        }
        mLastScreen = screen;
        System.out.printf("%n== screen %d: %s", ++mScreen, screen);

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialogView != null) {
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File file = new File("target/screens", String.format("%02d-%s.png", mScreen, name));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String print(View root) {
        StringBuilder lines = new StringBuilder();
        for (TextView view : texts(root, new ArrayList<>())) {
            CharSequence text = view.getText().length() > 0 ? view.getText() : view.getHint();
            if (text != null && text.length() > 0) {
                lines.append("  ").append(text.toString().replaceAll("\\s+", " ").trim()).append('\n');
            }
        }
        return lines.toString();
    }

    /** The TextViews under the view visible on the screen, in drawing order. */
    private static List<TextView> texts(View view, List<TextView> texts) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
