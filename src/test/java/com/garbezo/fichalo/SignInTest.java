package com.garbezo.fichalo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garbezo.fichalo.models.User;
import com.garbezo.fichalo.view.activities.HomeActivity;
import com.garbezo.fichalo.view.activities.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private DatabaseReference db;

    @Before
    public void setUp() {
        db = App.reset();
    }

    @Test
    public void signInStoresTheUserAndOpensHome() {
        Activity home = App.signIn(App.start(), "ana", "Ana");
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("ana", FirebaseAuth.getInstance().getCurrentUser().getUid());
        User user = App.read(db.child("users/ana")).getValue(User.class);
        assertEquals("ana", user.userId);
        assertEquals("Ana", user.username);
        assertEquals("file:///photos/ana.png", user.photoUrl);
    }

    @Test
    public void signingInAgainKeepsTheCompaniesThatSentCoupons() {
        // A company link that exists before sign-in must survive it; in the stub tree, a setValue
        // on users/ana with a record that lacks this child would delete it.
        db.child("users/ana/users/shop").setValue(true);
        App.signIn(App.start(), "ana", "Ana B.");
        assertEquals(true, App.read(db.child("users/ana/users/shop")).getValue(Boolean.class));
        // The stored name follows the newest sign-in, "Ana B.", while the link is kept.
        assertEquals("Ana B.", App.read(db.child("users/ana")).getValue(User.class).username);
    }

    @Test
    public void cancelledSignInStaysOnTheLoginScreenAndSaysSo() {
        Activity login = App.start();
        login.findViewById(R.id.btnSignIn).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled result with no data makes the stub's getSignedInAccountFromIntent fail with
        // CANCELED, so no Firebase sign-in is attempted.
        shadowOf(login).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // The sign-in result is handled through the main thread, so the checks wait for it.
        App.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
        assertTrue(App.screen(login), App.screen(login).contains("Google Sign In Failed."));
        assertEquals(MainActivity.class, login.getClass());
    }
}
