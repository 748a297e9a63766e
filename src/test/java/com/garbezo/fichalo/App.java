package com.garbezo.fichalo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbezo.fichalo.view.activities.HomeActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.TestDatabase;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper that runs the app as Android would: the launcher activity from the manifest, each
 * activity that a screen starts, and the Google account picker's answer.
 */
public final class App {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    /** Signed out, with an empty database. */
    public static DatabaseReference reset() {
        FirebaseAuth.getInstance().signOut();
        CONTROLLERS.clear();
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
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            Activity activity = controller.get();
            CONTROLLERS.put(activity, controller);
            idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return (T) (activity.isFinishing() && next != null ? next(activity) : activity);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Brings a screen back to the front after another one over it has closed. */
    public static void returnTo(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
        idle();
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
                .putExtra("displayName", name).putExtra("photoUrl", "file:///photos/" + id + ".png");
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, account);
        idle();
        return next(login);
    }

    /** Signs in from the launcher and picks the user type in the dialog that the home screen opens. */
    public static HomeActivity home(String id, String name, int userType) {
        return chooseUserType(App.<HomeActivity>signIn(start(), id, name), userType);
    }

    public static HomeActivity chooseUserType(HomeActivity home, int userType) {
        DialogFragment fragment = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("UserTypeDialogFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        dialog.getListView().performItemClick(null, userType, userType);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return home;
    }

    /** Clicks the view and opens the activity that the click started. */
    public static <T extends Activity> T click(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return next(from);
    }

    /** The photo of the list's first row, showing a photo, once that row is reused for the given position. */
    public static ImageView reuseRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        ImageView photo = row.itemView.findViewById(R.id.userPhoto);
        photo.setImageDrawable(new ColorDrawable(Color.RED));
        list.getAdapter().bindViewHolder(row, position);
        return photo;
    }

    /** The shown row of the list that shows the given text. */
    public static View row(View list, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (screen(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("No row shows " + text + ": " + screen(list));
    }

    /** The query's value now, as a single read gets it. */
    public static DataSnapshot read(Query query) {
        final DataSnapshot[] value = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0];
    }

    /** The activity's name and the texts that its screen shows. */
    public static String screen(Activity activity) {
        return activity.getClass().getSimpleName() + screen(activity.getWindow().getDecorView());
    }

    public static String screen(View view) {
        StringBuilder screen = new StringBuilder();
        texts(view, screen);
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
