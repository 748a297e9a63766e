/*
 * Reuses BaseClientActivity's client list and supplies the click action for each client row: it
 * opens PunchinCouponActivity with that client's key in EXTRA_USER_KEY, which that activity
 * requires.
 */
package com.garbezo.fichalo.view.activities;

import android.content.Intent;
import android.view.View;

/**
 * Select client to punch in.
 */
public class PunchinClientActivity extends BaseClientActivity{

    @Override
    public View.OnClickListener getClientListener(final String userKey) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to user's pending coupons
                Intent intent = new Intent(PunchinClientActivity.this, PunchinCouponActivity.class);
                intent.putExtra(PunchinCouponActivity.EXTRA_USER_KEY, userKey);
                startActivity(intent);
            }
        };
    }
}
