/*
 * Shows a chosen client's pending coupons, stored under the current user's id, so they can be
 * punched in. onCreate requires the client key from the intent and builds a query on
 * user-coupon-owner/<clientKey>/<uid>/pending, limited to expiration dates from today onward. That
 * query feeds a FirebaseRecyclerAdapter, and each row is bound with its database reference and
 * this activity, with punch-in and undo buttons shown and owner details hidden. The adapter
 * listens only between onStart and onStop.
 */
package com.garbezo.fichalo.view.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.models.Coupon;
import com.garbezo.fichalo.utils.DateUtils;
import com.garbezo.fichalo.view.viewholder.CouponViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public class PunchinCouponActivity extends BaseActivity {

    private static final String TAG = "PunchinCouponActivity";

    /** Key for the client user */
    public static final String EXTRA_USER_KEY = "user_key";

    /** Client user key */
    private String mUserKey;

    private FirebaseRecyclerAdapter<Coupon, CouponViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punchin_coupon);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable up navigation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Get userkey from intent
        mUserKey = getIntent().getStringExtra(EXTRA_USER_KEY);
        // Without the key the query path cannot be built, so a missing extra fails fast in
        // onCreate.
        if (mUserKey == null) {
            throw new IllegalArgumentException("Must pass EXTRA_USER_KEY");
        }

        // Initialize Database
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Get query
        Query couponQuery = getQuery(mDatabase);
        // FirebaseRecyclerAdapter
        FirebaseRecyclerOptions<Coupon> options =
                new FirebaseRecyclerOptions.Builder<Coupon>()
                        .setQuery(couponQuery, Coupon.class)
                        .build();
        // Recycler
        mRecycler = findViewById(R.id.coupon_list);
        mRecycler.setHasFixedSize(true);
        mManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(mManager);

        showProgressDialog();
        mAdapter = new FirebaseRecyclerAdapter<Coupon, CouponViewHolder>(options) {
            @Override
            public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                return new CouponViewHolder(inflater.inflate(R.layout.item_coupon, viewGroup, false));
            }

            @Override
            protected void onBindViewHolder(CouponViewHolder viewHolder, int position, Coupon model) {
                // getRef gives the database location of the coupon at this position, letting the
                // view holder act on that node directly.
                final DatabaseReference couponRef = getRef(position);
                // Bind Coupon to ViewHolder
                viewHolder.bindToCoupon(model, couponRef, PunchinCouponActivity.this);
                // Visibility is set on every bind because rows are recycled; every row here gets
                // both punch buttons and no owner section.
                viewHolder.btnPunchin.setVisibility(View.VISIBLE);
                viewHolder.btnUndoPunchin.setVisibility(View.VISIBLE);
                viewHolder.ownerDataView.setVisibility(View.GONE);
            }

            @Override
            public void onDataChanged() {
                // The first call ends the progress dialog shown before the adapter was built, even
                // when no coupons match.
                hideProgressDialog();
            }
        };
        // Assign adapter to recycler
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAdapter != null) {
            // Listeners are attached only while the activity is visible; onStop detaches them.
            mAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null) {
            mAdapter.stopListening();
        }
    }

    @Override
    public String getUid() {
        // Requires a signed-in user, since getCurrentUser returns null otherwise.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    public Query getQuery(DatabaseReference databaseReference) {
        // Get current date. Only show pending coupons with expiration date equals or greater
        // than current date.
        String myUserId = getUid();
        // startAt keeps only coupons whose expirationDate orders at or after the value from
        // DateUtils.getCurrentDate, soonest first; e.g. with a current value of 20, an entry with
        // 19 is left out while 20 and 21 are listed in that order.
        return databaseReference.child("user-coupon-owner")
                .child(mUserKey).child(myUserId).child("pending")
                .orderByChild("expirationDate").startAt(DateUtils.getCurrentDate());
    }
}
