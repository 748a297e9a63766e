/*
 * Specializes BaseClientActivity with a click listener that opens CouponsActivity for a given user
 * key.
 */
package com.garbezo.fichalo.view.activities;

import android.content.Intent;
import android.view.View;

public class ClientsActivity extends BaseClientActivity {

    /**
     * Each call returns a new listener bound to its own userKey, which it passes on as
     * CouponsActivity.EXTRA_USER_KEY.
     */
    @Override
    public View.OnClickListener getClientListener(final String userKey) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientsActivity.this, CouponsActivity.class);
                intent.putExtra(CouponsActivity.EXTRA_USER_KEY, userKey);
                startActivity(intent);
            }
        };

    }
}
