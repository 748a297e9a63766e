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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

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
        User user = read(db.child("users/ana"), User.class);
        assertEquals("ana", user.userId);
        assertEquals("Ana", user.username);
        assertEquals("https://example.com/ana.png", user.photoUrl);
    }

    @Test
    public void signingInAgainKeepsTheCompaniesThatSentCoupons() {
        db.child("users/ana/users/shop").setValue(true);
        App.signIn(App.start(), "ana", "Ana B.");
        assertEquals(true, read(db.child("users/ana/users/shop"), Boolean.class));
        assertEquals("Ana B.", read(db.child("users/ana"), User.class).username);
    }

    @Test
    public void cancelledSignInStaysOnTheLoginScreenAndSaysSo() {
        Activity login = App.start();
        login.findViewById(R.id.btnSignIn).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_CANCELED, null);
        App.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
        assertTrue(App.screen(login), App.screen(login).contains("Google Sign In Failed."));
        assertEquals(MainActivity.class, login.getClass());
    }

    static <T> T read(DatabaseReference ref, final Class<T> type) {
        final Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return type.cast(value[0]);
    }
}
