/*
 * Clicking the sign-in button starts the Google account picker for a result. onActivityResult
 * turns the returned account's ID token into a Firebase credential. A successful Firebase sign-in
 * writes the profile fields and replaces this screen with HomeActivity. A failure at either step
 * logs a warning and shows a snackbar, which leaves the login screen open. The progress dialog
 * covers only the Firebase step.
 */
package com.garbezo.fichalo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.garbezo.fichalo.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Login screen: Google sign-in, then Firebase sign-in with the Google credential. The user is
 * stored at users/<uid> and the home screen opens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";
    /**
     * Ties the picker's result back to onActivityResult; results with any other request code are
     * passed over.
     */
    private static final int RC_SIGN_IN = 9001;

    private FirebaseAuth mFirebaseAuth;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnSignIn).setOnClickListener(this);

        // Requesting the ID token with the web client id is what makes account.getIdToken() return
        // a token later for the Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mFirebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    public void onClick(View v) {
        // Only the sign-in button registers this listener, so any click here starts the picker.
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the picker was cancelled or failed, so the catch
            // covers both cases.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                firebaseAuthWithGoogle(task.getResult(ApiException.class));
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
                Snackbar.make(findViewById(android.R.id.content), "Google Sign In Failed.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        showProgressDialog();
        // The second argument is the access token; it is null because only the ID token is used.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Hidden before the branch so that the dialog closes on success and on
                        // failure alike.
                        hideProgressDialog();
                        if (task.isSuccessful()) {
                            onAuthSuccess(task.getResult().getUser());
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Snackbar.make(findViewById(android.R.id.content), "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void onAuthSuccess(FirebaseUser user) {
        // Path keys write only these fields, so the companies under users/<uid>/users stay.
        String userPath = "/users/" + user.getUid() + "/";
        // For uid shop, the keys are /users/shop/userId, /users/shop/username and
        // /users/shop/photoUrl. A null photo URL removes that child.
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(userPath + "userId", user.getUid());
        childUpdates.put(userPath + "username", user.getDisplayName());
        childUpdates.put(userPath + "photoUrl", user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString());
        // The write is not awaited, and the home screen opens straight away.
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);

        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes the login screen from the back stack, so pressing back on the home
        // screen does not return here.
        finish();
    }
}
