/*
 * Lists the signed-in user's pending coupons whose expirationDate is at or after the current date,
 * and allows the punch-in buttons on them.
 */
package com.garbezo.fichalo.view.fragments;

import com.garbezo.fichalo.utils.DateUtils;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class ActiveCouponsFragment extends CouponsFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        String myUserId = getUid();
        Query couponQuery;
        // With a user key, the coupons come from that key's user-coupon-owner branch for this
        // user. Otherwise they come from the user's own user-coupon branch.
        if (getUserKey() != null) {
            couponQuery = databaseReference.child("user-coupon-owner").child(getUserKey()).child(myUserId).child("pending")
                    .orderByChild("expirationDate").startAt(DateUtils.getCurrentDate());
        } else {
            couponQuery = databaseReference.child("user-coupon").child(myUserId).child("pending")
                    .orderByChild("expirationDate").startAt(DateUtils.getCurrentDate());
        }
        return couponQuery;
    }

    @Override
    public Boolean showPunchinButtons() {
        return true;
    }
}
