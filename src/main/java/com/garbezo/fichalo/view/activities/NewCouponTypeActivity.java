/*
 * Creates a coupon type owned by the current user from a form of name, units, price and optional
 * duration. The submit button runs submitCouponType, which validates the required fields and
 * disables the form. It then reads the user's record once from users/<uid> to get the owner name,
 * writes the new coupon type under user-coupon-types/<uid>/<new key> and finishes.
 * setEditingEnabled is the shared switch that locks the form while the lookup is in flight and
 * unlocks it afterwards.
 */
package com.garbezo.fichalo.view.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.models.CouponType;
import com.garbezo.fichalo.models.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class NewCouponTypeActivity extends BaseActivity {

    private static final String TAG = "NewCouponTypeActivity";
    /**
     * Error text set on the first empty required field.
     */
    private static final String REQUIRED = "Required";

    private DatabaseReference mDatabase;

    private EditText mNameField, mUnitsField, mPriceField, mDurationField;
    private FloatingActionButton mSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_coupon_type);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable up navigation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mDatabase = FirebaseDatabase.getInstance().getReference();

        mNameField = findViewById(R.id.fieldCouponTypeName);
        mUnitsField = findViewById(R.id.fieldCouponTypeUnits);
        mPriceField = findViewById(R.id.fieldCouponTypePrice);
        mDurationField = findViewById(R.id.fieldCouponTypeDuration);
        mSubmitButton = findViewById(R.id.fabSubmitCounponType);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCouponType();
            }
        });
    }

    private void submitCouponType() {
        final String name = mNameField.getText().toString();
        final String units = mUnitsField.getText().toString();
        final String price = mPriceField.getText().toString();
        // Duration is optional: an empty field becomes null instead of an empty string.
        final String duration = mDurationField.getText().toString().isEmpty() ? null : mDurationField.getText().toString();

        // Checks run in the order name, units, price and stop at the first empty one, so only one
        // field shows an error per attempt; e.g. with name and price both empty, only the name is
        // marked.
        if (TextUtils.isEmpty(name)) {
            mNameField.setError(REQUIRED);
            return;
        }
        if (TextUtils.isEmpty(units)) {
            mUnitsField.setError(REQUIRED);
            return;
        }
        if (TextUtils.isEmpty(price)) {
            mPriceField.setError(REQUIRED);
            return;
        }

        // Disable button so there are no multi-posts
        setEditingEnabled(false);
        Toast.makeText(this, "Creando...", Toast.LENGTH_SHORT).show();

        final String userId = getUid();
        // A single-value read fetches the user once and then drops the listener, so later changes
        // to the user record do not re-run this callback.
        mDatabase.child("users").child(userId).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get user value
                        User user = dataSnapshot.getValue(User.class);

                        // A missing users/<uid> node gives null here; the coupon type is then not
                        // written, but the activity still finishes below.
                        if (user == null) {
                            // User is null, error out
                            Log.e(TAG, "User " + userId + " is unexpectedly null");
                            Toast.makeText(NewCouponTypeActivity.this,
                                    "Error: could not fetch user.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Write new coupon type
                            writeNewCouponType(userId, user.username, name, units, price, duration);
                        }

                        // Finish this Activity, back to the stream
                        setEditingEnabled(true);
                        finish();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled read the form is re-enabled and the activity stays open
                        // so the user can submit again.
                        Log.w(TAG, "getUser:onCancelled", databaseError.toException());
                        setEditingEnabled(true);
                    }
                });
    }

    /**
     * Hiding the submit button while disabled blocks a second submission until the lookup
     * completes.
     */
    private void setEditingEnabled(boolean enabled) {
        mNameField.setEnabled(enabled);
        mUnitsField.setEnabled(enabled);
        mPriceField.setEnabled(enabled);
        mDurationField.setEnabled(enabled);
        if (enabled) {
            mSubmitButton.show();
        } else {
            mSubmitButton.hide();
        }
    }

    private void writeNewCouponType(String ownerId, String ownerName, String name, String units, String price, String duration) {
        // Create couponType ID.
        String couponTypeId = mDatabase.child("user-coupon-types").push().getKey();
        // Build coupon type.
        CouponType couponType = new CouponType(couponTypeId, ownerId, ownerName, name, price, units, duration);
        // The push key is generated locally and sorts chronologically; push().getKey() itself
        // writes nothing to the database.
        Map<String, Object> couponTypeValues = couponType.toMap();

        // Save coupon type
        Map<String, Object> childUpdates = new HashMap<>();
        // Using a full path as the key makes updateChildren write only this node and leave the
        // owner's other coupon types untouched; e.g. owner u1 and key k1 write
        // /user-coupon-types/u1/k1.
        childUpdates.put("/user-coupon-types/" + ownerId + "/" + couponTypeId, couponTypeValues);

        // The write is issued without a completion listener, and the caller finishes the activity
        // right after this returns.
        mDatabase.updateChildren(childUpdates);
    }
}
