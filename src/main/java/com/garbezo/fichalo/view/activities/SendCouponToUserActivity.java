/*
 * Lists every user sorted by username and, when one is tapped, issues that user a coupon built
 * from the coupon type named in the intent. A tap first reads user-coupon-types/<owner uid>/<type
 * key> once. The first writeNewCoupon then reads the tapped user's node once, and the second
 * builds a Coupon and writes it under user-coupon-owner and user-coupon in one multi-path update.
 * It then records the owner under the user's users child. The activity finishes as soon as the
 * coupon-type read returns, while the user read and the writes still complete asynchronously.
 */
package com.garbezo.fichalo.view.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.models.Coupon;
import com.garbezo.fichalo.models.CouponType;
import com.garbezo.fichalo.models.User;
import com.garbezo.fichalo.utils.DateUtils;
import com.garbezo.fichalo.view.viewholder.UserViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class SendCouponToUserActivity extends BaseActivity {

    private static final String TAG = "SendCouponToUserActivit";

    // [START declare_database_ref]
    private DatabaseReference mDatabase;
    // [END declare_database_ref]

    private FirebaseRecyclerAdapter<User, UserViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;

    /**
     * Key of the coupon type to send; it is required and is looked up under the current owner's
     * user-coupon-types node.
     */
    private String mCouponTypeKey;

    /**
     * Intent extra name that callers must fill with the coupon type key before starting this
     * activity.
     */
    public static final String EXTRA_COUPON_TYPE_KEY = "coupon_type_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_coupon_to_user);

        // Get toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable Up button
        ActionBar actionBar = getSupportActionBar();
        if(null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Get coupon type key from intent
        mCouponTypeKey = getIntent().getStringExtra(EXTRA_COUPON_TYPE_KEY);
        // Without a key no coupon type can be read, so creation stops here before any query or
        // adapter is built.
        if (mCouponTypeKey == null) {
            throw new IllegalArgumentException("Must pass EXTRA_COUPON_TYPE_KEY");
        }

        // Initialize Database
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Build query
        Query userQuery = getQuery(mDatabase);

        // Build options
        FirebaseRecyclerOptions<User> options =
                new FirebaseRecyclerOptions.Builder<User>().setQuery(userQuery, User.class).build();

        mRecycler = findViewById(R.id.user_list);
        mRecycler.setHasFixedSize(true);

        // Set up Layout Manager
        mManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(mManager);

        // Show progress dialog while get data
        showProgressDialog();

        // Set up FirebaseRecyclerAdapter with the Query
        mAdapter = new FirebaseRecyclerAdapter<User, UserViewHolder>(options) {
            @Override
            public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                return new UserViewHolder(inflater.inflate(R.layout.item_user, viewGroup, false));
            }

            @Override
            protected void onBindViewHolder(final UserViewHolder viewHolder, int position, final User model) {
                // Reference to this row's user node, captured at bind time so the click handler
                // can re-read the user instead of relying on the bound model.
                final DatabaseReference userRef = getRef(position);

                // Set click behavior
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sender is always the signed-in user; their uid selects whose coupon
                        // types are searched.
                        final String ownerId = getUid();
                        final String owner = getUserName();
                        // [START single_value_read]
                        mDatabase.child("user-coupon-types").child(ownerId).child(mCouponTypeKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Get CouponType object and use the values to send coupon to user
                                CouponType couponType = dataSnapshot.getValue(CouponType.class);
                                // A null value means no coupon type exists at this owner/key path,
                                // so nothing is sent.
                                if (couponType == null) {
                                    Log.e(TAG, "Coupon type " + mCouponTypeKey + " is unexpectedly null");
                                    Toast.makeText(SendCouponToUserActivity.this,
                                            "Error: could not fetch coupon type.",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // Send coupon to user
                                    writeNewCoupon(userRef, couponType);

                                    Toast.makeText(SendCouponToUserActivity.this,
                                            "Bono enviado.",
                                            Toast.LENGTH_LONG).show();
                                }

                                // Runs in both branches, and right after writeNewCoupon only
                                // registers its read, so the confirmation toast and finish()
                                // happen before the coupon is actually written.
                                finish();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // On cancellation only a log entry is made; the activity stays
                                // open and no toast is shown.
                                Log.w(TAG, "getCouponType:onCancelled", databaseError.toException());
                            }
                        });
                        // [END single_value_read]
                    }
                });

                viewHolder.bindToUser(model);
            }

            @Override
            public void onDataChanged() {
                // Hide progress dialog when there are no more updates
                hideProgressDialog();
            }
        };
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening is tied to the visible lifecycle; onStop below stops it, so taps and updates
        // only arrive while the list is shown.
        if(null != mAdapter) {
            // Start listening to any incoming data
            mAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(null != mAdapter) {
            // Stop listening
            mAdapter.stopListening();
        }
    }

    public Query getQuery(DatabaseReference databaseReference) {
        // Loads every child of users, ordered by their username field, so any registered user can
        // be picked as recipient.
        return databaseReference.child("users").orderByChild("username");
    }

    // [START write_coupon]
    private void writeNewCoupon(final DatabaseReference userRef, final CouponType couponType) {
        // [START single_value_read]
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get user values
                User user = dataSnapshot.getValue(User.class);
                // The user may have been removed after the list was displayed; in that case no
                // coupon is written.
                if (user == null) {
                    Log.e(TAG, "User " + userRef.getKey() + " is unexpectedly null");
                    Toast.makeText(SendCouponToUserActivity.this,
                            "Error: could not fetch user.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Write coupon to user
                    writeNewCoupon(user, couponType);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "getCouponType:onCancelled", databaseError.toException());
            }
        });
        // [END single_value_read]
    }

    /**
     * Performs the actual writes from already-loaded user and coupon-type data; the owner fields
     * come from the signed-in user.
     */
    private void writeNewCoupon(User user, CouponType couponType) {
        // Get user and owner info and uid
        String userId = user.userId;
        String userName = user.username;
        String userPhotoUrl = user.photoUrl;
        String ownerId = getUid();
        String ownerName = getUserName();

        // Create new coupon object at /user-coupon/$userid/pending/$couponId
        String couponId = mDatabase.child("user-coupon").push().getKey();

        // Set coupon expiration
        String expirationDate;
        // A type without a duration never expires in practice and gets the fixed date 3000-01-01.
        // Otherwise the duration string is parsed as an integer and passed to DateUtils, so "30"
        // becomes getExpirationDate(30); a non-numeric duration makes Integer.valueOf throw.
        if (couponType.duration == null) {
            expirationDate = "3000-01-01";
        } else {
            expirationDate = DateUtils.getExpirationDate(Integer.valueOf(couponType.duration));
        }

        // The coupon copies the type's name, price, units and duration, so the issued coupon
        // stores its own values rather than a link to the type.
        Coupon coupon = new Coupon(couponId, userId, userName, userPhotoUrl, ownerId, ownerName,
                couponType.name, couponType.price, couponType.units, couponType.duration,
                "0", DateUtils.getCurrentDate(), expirationDate);
        Map<String, Object> couponValues = coupon.toMap();

        // Write to firebase
        Map<String, Object> childUpdates = new HashMap<>();
        // For userId u1, ownerId o1 and coupon key k, this writes
        // /user-coupon-owner/u1/o1/pending/k and the next line writes /user-coupon/u1/pending/k,
        // both with identical values.
        childUpdates.put("/user-coupon-owner/" + userId + "/" + ownerId + "/pending/" + couponId, couponValues);
        childUpdates.put("/user-coupon/" + userId + "/pending/" + couponId, couponValues);

        // Both paths are applied in one atomic multi-path update. No completion listener is
        // attached, so a failed write is not reported. The following setValue is a separate write
        // and is not part of this update.
        mDatabase.updateChildren(childUpdates);

        // Set providing user
        mDatabase.child("users").child(userId).child("users").child(ownerId).setValue(true);
    }
    // [END write_coupon]
}
