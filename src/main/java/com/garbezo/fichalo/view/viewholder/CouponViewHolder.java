/*
 * Shows one coupon row and turns its punch and undo buttons into database changes. bindToCoupon
 * fills the views and wires the buttons. Each click reads the stored coupon once, then
 * changeUnitsUsed runs a transaction on that location, raising or lowering the used count within
 * zero and units. After a committed change, the holder rewrites the user-coupon copy, records a
 * punchin under four lists, and archives the coupon when an increase uses its last unit. A punch
 * on a coupon whose hasLastPunchin holds first waits for a confirmation dialog.
 */
package com.garbezo.fichalo.view.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.models.Coupon;
import com.garbezo.fichalo.models.Punchin;
import com.garbezo.fichalo.utils.DateUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class CouponViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "CouponViewHolder";

    /**
     * Action values passed to changeUnitsUsed and stored as the punchin type, which the punchin
     * holders compare against DOWN.
     */
    public static final String UP = "up";
    public static final String DOWN = "down";

    public TextView nameView;

    public LinearLayout ownerDataView;
    public TextView ownerView;

    public TextView priceView;
    public TextView unitsView;

    public TextView durationView;

    public TextView expirationDateView;
    public TextView orderDateView;

    public LinearLayout expirationDateDataView;
    public LinearLayout couponDurationView;

    public Button btnUndoPunchin;
    public Button btnPunchin;
    public Button btnSeePunchin;

    /**
     * Root reference used for the multi-path writes. The transaction itself runs on the couponRef
     * passed to bindToCoupon.
     */
    DatabaseReference mDatabase;

    /**
     * Key of the bound coupon, used only in error logs. It is replaced on every bind.
     */
    String mCouponKey;

    /**
     * Context passed at bind time, used to build the last-punch dialog. The coupon fragments pass
     * their CouponsActivity.
     */
    Context context;

    /**
     * Views are looked up once. The RecyclerView reuses this holder for other coupons through
     * bindToCoupon.
     */
    public CouponViewHolder(View itemView) {
        super(itemView);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        nameView = itemView.findViewById(R.id.couponName);
        ownerDataView = itemView.findViewById(R.id.couponOwnerData);
        ownerView = itemView.findViewById(R.id.couponOwner);
        priceView = itemView.findViewById(R.id.couponPrice);
        unitsView = itemView.findViewById(R.id.couponUnits);
        durationView = itemView.findViewById(R.id.couponDuration);
        expirationDateView = itemView.findViewById(R.id.expirationDate);
        orderDateView = itemView.findViewById(R.id.oderDate);
        expirationDateDataView = itemView.findViewById(R.id.expirationDateData);
        couponDurationView = itemView.findViewById(R.id.counponDurationData);
        btnUndoPunchin = itemView.findViewById(R.id.btnUndoPunchin);
        btnPunchin = itemView.findViewById(R.id.btnPunchin);
        btnSeePunchin = itemView.findViewById(R.id.btnSeePunchin);
    }

    /**
     * Must run on every bind, since it replaces the context, the key and both button listeners so
     * that clicks act on the coupon now shown.
     */
    public void bindToCoupon(Coupon coupon, final DatabaseReference couponRef, Context ctx) {
        context = ctx;
        mCouponKey = couponRef.getKey();

        nameView.setText(coupon.name);
        ownerView.setText(coupon.ownerName);
        priceView.setText(coupon.price + " Euros.");
        // Shows used over total: used 3 with units 10 gives "3 / 10".
        unitsView.setText(coupon.used + " / " + coupon.units);
        orderDateView.setText(DateUtils.renderStringDate(coupon.orderDate));

        // A coupon with a null duration hides both the expiration and duration blocks. Both
        // branches set visibility, so recycled rows are reset.
        if (coupon.duration == null) {
            expirationDateDataView.setVisibility(View.GONE);
            couponDurationView.setVisibility(View.GONE);
        }
        else {
            expirationDateDataView.setVisibility(View.VISIBLE);
            couponDurationView.setVisibility(View.VISIBLE);
            durationView.setText(coupon.duration + " Días.");
            expirationDateView.setText(DateUtils.renderStringDate(coupon.expirationDate));
        }

        // Punchin Button
        btnPunchin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get last coupon
                couponRef.addListenerForSingleValueEvent(new ValueEventListener() {

                    // Receives the coupon as currently stored rather than the bound model, which
                    // may be out of date by the time of the click.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get Coupon object
                        Coupon coupon = dataSnapshot.getValue(Coupon.class);

                        // getValue returns null when nothing is stored at couponRef.
                        if (coupon == null) {
                            // Coupon is null, error ocurred
                            Log.e(TAG, "Coupon " + mCouponKey + " is unexpectedly null");
                            Toast.makeText(v.getContext(), "Error: could not fetch coupon.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // When hasLastPunchin() holds, the count goes up only after the
                            // confirmation dialog is accepted.
                            if (coupon.hasLastPunchin()) {
                                showLastPunchinDialog(couponRef);
                            } else {
                                changeUnitsUsed(couponRef, UP);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read is only logged, and nothing is changed.
                        Log.w(TAG, "getCouponType:onCancelled", databaseError.toException());
                    }
                });

            }
        });

        // UndoPunchin Button
        btnUndoPunchin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get last coupon
                couponRef.addListenerForSingleValueEvent(new ValueEventListener() {

                    // Undo has no confirmation step. The transaction itself refuses to go below
                    // zero.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get Coupon object
                        Coupon coupon = dataSnapshot.getValue(Coupon.class);

                        if (coupon == null) {
                            // Coupon is null, error ocurred
                            Log.e(TAG, "Coupon " + mCouponKey + " is unexpectedly null");
                            Toast.makeText(v.getContext(), "Error: could not fetch coupon.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            changeUnitsUsed(couponRef, DOWN);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w(TAG, "getCouponType:onCancelled", databaseError.toException());
                    }
                });
            }
        });
    }

    /**
     * Builds the dialog from the context saved in bindToCoupon. OK runs the increase and cancel
     * changes nothing.
     */
    private void showLastPunchinDialog(final DatabaseReference couponRef) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_last_bunchin_message).setTitle(R.string.dialog_last_bunchin);

        // Add the buttons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                changeUnitsUsed(couponRef, UP);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * action is UP or DOWN. Any other value leaves changedCoupon null, so the coupon is not
     * changed and no follow-up writes happen.
     */
    private void changeUnitsUsed(DatabaseReference couponRef, final String action) {

        // A transaction makes concurrent punches on the same coupon each start from the latest
        // count. The database may call doTransaction again with fresh data before it commits.
        couponRef.runTransaction(new Transaction.Handler() {

            // The coupon as the last run of doTransaction changed it, or null if it changed
            // nothing. The database may rerun the handler, so the other writes wait for the commit.
            private Coupon changedCoupon;

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // Cleared on every run, so a retry that changes nothing does not keep an earlier
                // attempt's coupon.
                changedCoupon = null;
                Coupon coupon = mutableData.getValue(Coupon.class);
                // The first run can see null before the local cache holds the coupon. Returning
                // success unchanged lets the database compare with the server and rerun with the
                // stored value.
                if (coupon == null) {
                    return Transaction.success(mutableData);
                }

                if (action.equals(UP)) {
                    // Unrealized Coupon
                    if (coupon.getIntUsed() < coupon.getIntUnits()) {
                        // Increases only while used is below units: 9 of 10 becomes 10, while at
                        // 10 of 10 nothing is written and changedCoupon stays null.
                        coupon.used = String.valueOf(coupon.getIntUsed() + 1);

                        mutableData.setValue(coupon);
                        changedCoupon = coupon;
                    }
                } else if (action.equals(DOWN)) {
                    // Coupon with used units
                    if (coupon.getIntUsed() > 0) {
                        // Decreases only above zero: 1 becomes 0, while at 0 nothing is written.
                        coupon.used = String.valueOf(coupon.getIntUsed() - 1);

                        mutableData.setValue(coupon);
                        changedCoupon = coupon;
                    }
                }


                // Set value and report transaction success
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot currentData) {
                // Transaction completed
                Log.d(TAG, "postTransaction:onComplete:" + databaseError);
                // Follow-up writes happen only when the committed run actually changed the count.
                // A click at a limit commits unchanged data and writes nothing else.
                if (committed && changedCoupon != null) {
                    Coupon coupon = changedCoupon;

                    // Rewrites the user-coupon pending copy with the new count before the punchin
                    // is logged and before any archive.
                    updateUserCoupon(coupon);

                    // Count after the change, e.g. "4 / 10". When an UP makes used equal units,
                    // e.g. "10 / 10", the coupon is archived.
                    String usedAfterPunchin = coupon.used + " / " + coupon.units;
                    // Both directions are logged. action becomes the punchin type, which the
                    // punchin rows compare with DOWN to show the undo marker.
                    writeNewPunchin(coupon, action, usedAfterPunchin);

                    // Consumed Coupon
                    if (action.equals(UP) && coupon.getIntUsed().intValue() == coupon.getIntUnits().intValue()) {
                        // Archive coupon
                        archiveCoupon(coupon);
                    }
                }
            }
        });
    }

    /**
     * Pushes a new key under punchin and writes the same value at four paths in one updateChildren
     * call, so the four lists get the entry together.
     */
    private void writeNewPunchin(Coupon coupon, String action, String usedAfterPunchin) {
        // Create new punchin at /punchin/$key, /user-punchin/$userid/$key,
        // /owner-punchin/$ownerid/$key and /coupon-punchin/$couponid/$key
        String key = mDatabase.child("punchin").push().getKey();
        // The time taken on this device when the write is built, after the transaction has
        // committed.
        String punchinDate = DateUtils.getCurrentDateTime();


        Punchin punchin = new Punchin(key, action, coupon.userId, coupon.ownerId, coupon.couponId, coupon.name, coupon.ownerName,
                coupon.userName, coupon.userPhotoUrl, punchinDate, usedAfterPunchin);

        Map<String, Object> punchinValues = punchin.toMap();

        // Write the new punchin's data simultaneously in the punchins list and the user's, owner's and coupon's punchin lists
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/punchin/" + key, punchinValues);
        childUpdates.put("/user-punchin/" + coupon.userId + "/" + key, punchinValues);
        childUpdates.put("/owner-punchin/" + coupon.ownerId + "/" + key, punchinValues);
        childUpdates.put("/coupon-punchin/" + coupon.couponId + "/" + key, punchinValues);

        mDatabase.updateChildren(childUpdates);
    }

    /**
     * One updateChildren call copies the coupon into both archived lists and removes it from both
     * pending lists by writing null, so the move applies as a whole.
     */
    private void archiveCoupon(Coupon coupon) {
        Map<String, Object> couponValues = coupon.toMap();

        // Move the coupon from the pending lists to the archived lists
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/user-coupon-owner/" + coupon.userId + "/" + coupon.ownerId + "/archived/" + coupon.couponId, couponValues);
        childUpdates.put("/user-coupon-owner/" + coupon.userId + "/" + coupon.ownerId + "/pending/" + coupon.couponId, null);
        childUpdates.put("/user-coupon/" + coupon.userId + "/archived/" + coupon.couponId, couponValues);
        childUpdates.put("/user-coupon/" + coupon.userId + "/pending/" + coupon.couponId, null);

        mDatabase.updateChildren(childUpdates);
    }

    /**
     * Writes only the user-coupon pending copy, since the transaction has already changed the
     * location at couponRef.
     */
    private void updateUserCoupon(Coupon coupon) {
        // Write the new coupon's data in user-coupon list
        Map<String, Object> couponValues = coupon.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/user-coupon/" + coupon.userId + "/pending/" + coupon.couponId, couponValues);

        mDatabase.updateChildren(childUpdates);
    }
}
