/*
 * Lists archived coupons, without filter or date ordering, from the same two branches as the
 * pending lists, and never allows the punch-in buttons.
 */
package com.garbezo.fichalo.view.fragments;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class FinishedCouponsFragment extends CouponsFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        String myUserId = getUid();
        Query couponQuery;
        if (getUserKey() != null) {
            couponQuery = databaseReference.child("user-coupon-owner").child(getUserKey()).child(myUserId).child("archived");
        } else {
            couponQuery = databaseReference.child("user-coupon").child(myUserId).child("archived");
        }
        return couponQuery;
    }

    @Override
    public Boolean showPunchinButtons() {
        // Returning false keeps the punch and undo buttons hidden on archived rows, even when a
        // user key is set.
        return false;
    }

}
