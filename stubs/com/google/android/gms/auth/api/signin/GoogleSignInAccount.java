// Plain stand-in for Google Sign-In's GoogleSignInAccount (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String id, email, displayName, photoUrl;

    GoogleSignInAccount(String id, String email, String displayName, String photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    /** The account's claims as a query string, which the Firebase Auth stand-in reads. */
    public String getIdToken() {
        Uri.Builder claims = new Uri.Builder().appendQueryParameter("sub", id)
                .appendQueryParameter("email", email).appendQueryParameter("name", displayName);
        if (photoUrl != null) {
            claims.appendQueryParameter("picture", photoUrl);
        }
        return claims.build().getEncodedQuery();
    }
}
