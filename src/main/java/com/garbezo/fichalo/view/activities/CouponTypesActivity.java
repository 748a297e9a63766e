/*
 * Lists the signed-in user's coupon types and lets the user create a new type or send an existing
 * one. onCreate wires the floating button to NewCouponTypeActivity and queries
 * user-coupon-types/<uid> ordered by name. A FirebaseRecyclerAdapter binds each CouponType and
 * gives its send button that type's database key for SendCouponToUserActivity. A progress dialog
 * covers the load until data arrives, and updates flow only between onStart and onStop.
 */
package com.garbezo.fichalo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.models.CouponType;
import com.garbezo.fichalo.view.viewholder.CouponTypeViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public class CouponTypesActivity extends BaseActivity {

    private static final String TAG = "CouponTypesActivity";

    // [START define_database_reference]
    private DatabaseReference mDatabase;
    // [END define_database_reference]

    private FirebaseRecyclerAdapter<CouponType, CouponTypeViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_types);

        // [START update toolbar]
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // [END update toolbar]

        findViewById(R.id.fabNewCouponType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CouponTypesActivity.this, NewCouponTypeActivity.class));
            }
        });

        // [START create_database_reference]
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // [END create_database_reference]

        Query couponTypeQuery = getQuery(mDatabase);
        FirebaseRecyclerOptions<CouponType> options = new FirebaseRecyclerOptions.Builder<CouponType>()
                .setQuery(couponTypeQuery, CouponType.class)
                .build();

        mRecycler = findViewById(R.id.coupon_type_list);
        mRecycler.setHasFixedSize(true);
        mManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(mManager);

        // [START initialize_progress_dialog]
        showProgressDialog();
        // [END init_progress_dialog]

        mAdapter = new FirebaseRecyclerAdapter<CouponType, CouponTypeViewHolder>(options) {

            @Override
            public CouponTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                return new CouponTypeViewHolder(inflater.inflate(R.layout.item_coupon_type, viewGroup, false));
            }

            // The listener is set again on every bind because view holders are recycled; otherwise
            // a reused row's button would send the key of the item it showed before.
            @Override
            protected void onBindViewHolder(CouponTypeViewHolder viewHolder, int position, final CouponType model) {

                // getRef(position) is the database child behind this row, and its key is the child
                // name under user-coupon-types/<uid>, not a field of the model.
                final DatabaseReference couponTypeRef = getRef(position);

                // Obtener clave de tipo de cupon
                final String couponTypeKey = couponTypeRef.getKey();

                viewHolder.btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CouponTypesActivity.this, SendCouponToUserActivity.class);
                        // Only the key goes into the intent, not the CouponType object.
                        intent.putExtra(SendCouponToUserActivity.EXTRA_COUPON_TYPE_KEY, couponTypeKey);
                        startActivity(intent);
                    }
                });

                viewHolder.bindToCouponType(model);
            }

            // Runs after each batch of changes, the empty first load included, so the dialog never
            // stays up when the user has no types.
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
     * Paired with onStop so the query listener is attached only while the activity is started; the
     * null check guards an adapter not yet built.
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
     * Expects a signed-in user; the uid chooses whose coupon types are queried.
     */
    @Override
    public String getUid () {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Names are compared as stored strings, so the order is textual and case-sensitive.
     */
    public Query getQuery(DatabaseReference databaseReference) {
        // Tipos de cupón del usuario actual ordenados por nombre
        String myUserId = getUid();
        return databaseReference.child("user-coupon-types").child(myUserId).orderByChild("name");
    }

}
