package com.garbezo.fichalo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.TestDatabase;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper that runs the app as Android would: the launcher activity from the manifest, each
 * activity that a screen starts, and the Google account picker's answer.
 */
public final class App {

    /** Signed out, with an empty database. */
    public static DatabaseReference reset() {
        FirebaseAuth.getInstance().signOut();
        return TestDatabase.reset();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity and follows it to the screen that stays open. */
    public static Activity start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launch);
    }

    /** Opens the intent's activity, and then each activity that a finishing screen starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Activity activity = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return (T) (activity.isFinishing() && next != null ? next(activity) : activity);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from) {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Signs in from the login screen, answering the account picker with this account. */
    public static <T extends Activity> T signIn(Activity login, String id, String name) {
        login.findViewById(R.id.btnSignIn).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        Intent account = new Intent().putExtra("id", id).putExtra("email", id + "@example.com")
                .putExtra("displayName", name).putExtra("photoUrl", "https://example.com/" + id + ".png");
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, account);
        idle();
        return next(login);
    }

    /** The activity's name and the texts that its screen shows. */
    public static String screen(Activity activity) {
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), screen);
        return screen.toString();
    }

    private static void texts(View view, StringBuilder screen) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
