// Plain stand-in for Firebase Auth, a sign-in service that can't be had here: signing in with a
// Google credential makes the user of the account that its id token names; that user stays signed
// in until signOut().
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The id token carries the account's claims as a query string (GoogleSignInAccount.getIdToken).
        Uri claims = Uri.parse("?" + credential.idToken);
        currentUser = new FirebaseUser(claims.getQueryParameter("sub"), claims.getQueryParameter("email"),
                claims.getQueryParameter("name"), claims.getQueryParameter("picture"));
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
