/*
 * Lists the pending coupons whose expirationDate is at or before the current date, from the same
 * two branches as the active list, with punch-in buttons allowed.
 */
package com.garbezo.fichalo.view.fragments;

import com.garbezo.fichalo.utils.DateUtils;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class ExpiredCouponsFragment extends CouponsFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        String myUserId = getUid();
        Query couponQuery;
        if (getUserKey() != null) {
            // endAt includes children whose expirationDate equals the current date value, so a
            // coupon that expires today matches.
            couponQuery = databaseReference.child("user-coupon-owner").child(getUserKey()).child(myUserId).child("pending")
                    .orderByChild("expirationDate").endAt(DateUtils.getCurrentDate());
        } else {
            couponQuery = databaseReference.child("user-coupon").child(myUserId).child("pending")
                    .orderByChild("expirationDate").endAt(DateUtils.getCurrentDate());
        }
        return couponQuery;
    }

    @Override
    public Boolean showPunchinButtons() {
        return true;
    }
}
