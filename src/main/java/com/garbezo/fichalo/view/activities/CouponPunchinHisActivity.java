/*
 * Shows the punch-in history of one coupon as a live list. onCreate requires the coupon key in the
 * launching intent. It then queries coupon-punchin/<key> ordered by punchinTime and hands the
 * query to a FirebaseRecyclerAdapter, which binds each Punchin into a MyPunchinViewHolder. A
 * progress dialog covers the load until the adapter reports data, and updates arrive only between
 * onStart and onStop.
 */
package com.garbezo.fichalo.view.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.models.Punchin;
import com.garbezo.fichalo.view.viewholder.MyPunchinViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public class CouponPunchinHisActivity extends BaseActivity {

    private static final String TAG = "CouponPunchinHisActivity";

    /**
     * Intent extra naming the coupon whose punch-ins are listed; onCreate throws without it.
     */
    public static final String EXTRA_COUPON_KEY = "coupon_key";

    // [START define_database_reference]
    private DatabaseReference mDatabase;
    // [END define_database_reference]

    private FirebaseRecyclerAdapter<Punchin, MyPunchinViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    private String mCouponKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_punchin_his);

        // [START update toolbar]
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // [END update toolbar]

        mCouponKey = getIntent().getStringExtra(EXTRA_COUPON_KEY);
        // Fails fast, because getQuery below builds the database path from mCouponKey.
        if (mCouponKey == null) {
            throw new IllegalArgumentException("Must pass EXTRA_COUPON_KEY");
        }

        // [START create_database_reference]
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // [END create_database_reference]

        Query punchinQuery = getQuery(mDatabase);
        FirebaseRecyclerOptions<Punchin> options = new FirebaseRecyclerOptions.Builder<Punchin>()
                .setQuery(punchinQuery, Punchin.class)
                .build();

        mRecycler = findViewById(R.id.my_punchin_list);
        // Tells the RecyclerView that item changes do not change its own size, so it can skip
        // relayout.
        mRecycler.setHasFixedSize(true);
        mManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(mManager);

        // [START initialize_progress_dialog]
        showProgressDialog();
        // [END init_progress_dialog]

        mAdapter = new FirebaseRecyclerAdapter<Punchin, MyPunchinViewHolder>(options) {

            @Override
            public MyPunchinViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                return new MyPunchinViewHolder(inflater.inflate(R.layout.item_my_punchin, viewGroup, false));
            }

            @Override
            protected void onBindViewHolder(MyPunchinViewHolder viewHolder, int position, final Punchin model) {

                viewHolder.bindToPunchin(model);
            }

            // FirebaseUI calls this after each batch of snapshot changes, an empty first load
            // included, so the dialog is dismissed even when the coupon has no punch-ins.
            @Override
            public void onDataChanged() {
                // [START hide_progress_dialog]
                hideProgressDialog();
                // [END hide_progress_dialog]
            }
        };
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Listening starts here and ends in onStop, so the list stays live only while the screen is
     * started. The null check covers an adapter that was never built.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mAdapter != null) {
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

    /**
     * Expects a signed-in user, since getCurrentUser is dereferenced directly.
     */
    @Override
    public String getUid () {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * orderByChild compares punchinTime values as stored, so string times sort textually.
     */
    public Query getQuery(DatabaseReference databaseReference) {
        // Fichajes del cupón ordenados por fecha de fichaje
        return databaseReference.child("coupon-punchin").child(mCouponKey).orderByChild("punchinTime");
    }

}
