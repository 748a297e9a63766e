/*
 * Gives every screen one progress dialog, built lazily and shared by the show and hide calls, and
 * reads the signed-in user's uid and display name from the Firebase auth instance.
 */
package com.garbezo.fichalo.view.activities;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Base of every screen: a progress dialog and the signed-in user's uid and name.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    public void showProgressDialog() {
        // The dialog is built on the first show and reused afterwards, so repeated shows never
        // stack dialogs, and a hide before any show does nothing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Cargando...");
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns null when nobody is signed in.
     */
    public String getUid() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    public String getUserName() {
        // Needs a signed-in user: with nobody signed in, getCurrentUser returns null and this call
        // throws.
        return FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
    }
}
