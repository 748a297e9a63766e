/*
 * Base screen that shows one list of coupons from the Realtime Database in a RecyclerView.
 * Subclasses choose the query that feeds it and whether the punch-in buttons may appear.
 * onCreateView inflates the layout and reads the user key from the host. onActivityCreated then
 * builds a FirebaseUI adapter over getQuery, and onStart and onStop start and stop that adapter's
 * listening. The host must be a CouponsActivity, because it is cast to one for the user key and
 * for the progress dialog.
 */
package com.garbezo.fichalo.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.models.Coupon;
import com.garbezo.fichalo.view.activities.CouponPunchinHisActivity;
import com.garbezo.fichalo.view.activities.CouponsActivity;
import com.garbezo.fichalo.view.viewholder.CouponViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public abstract class CouponsFragment extends Fragment {

    private static final String TAG = "CouponsFragment";

    /**
     * Root reference, set in onCreateView and passed to getQuery. Each subclass builds its query
     * from it.
     */
    private DatabaseReference mDatabase;
    private FirebaseRecyclerAdapter<Coupon, CouponViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    /**
     * Key taken from the hosting activity. Null makes the subclasses read the signed-in user's own
     * coupon lists and also keeps the punch and undo buttons hidden.
     */
    private String mUserKey;

    public CouponsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_coupons, container, false);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        mRecycler = rootView.findViewById(R.id.coupon_list);
        mRecycler.setHasFixedSize(true);

        // The cast throws if the fragment is placed in any other activity.
        CouponsActivity couponsActivity = (CouponsActivity) getActivity();
        mUserKey = couponsActivity.getUserKey();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set up Layout Manager, reverse layout
        mManager = new LinearLayoutManager(getActivity());
        // Together with reverse layout, this shows the query's last item first, at the top of the
        // list.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);

        // Set up Builder
        Query couponQuery = getQuery(mDatabase);
        // getQuery runs only here, after onCreateView has set mDatabase and mUserKey, which the
        // subclass queries read. The progress dialog shown next stays up until onDataChanged hides
        // it.
        FirebaseRecyclerOptions<Coupon> options =
                new FirebaseRecyclerOptions.Builder<Coupon>()
                        .setQuery(couponQuery, Coupon.class)
                        .build();

        ((CouponsActivity) getActivity()).showProgressDialog();
        // Set up FirebaseRecyclerAdapter with the Query
        mAdapter = new FirebaseRecyclerAdapter<Coupon, CouponViewHolder>(options) {
            @Override
            public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new CouponViewHolder(inflater.inflate(R.layout.item_coupon, parent, false));
            }

            @Override
            protected void onBindViewHolder(CouponViewHolder viewHolder, int position, Coupon model) {
                // getRef gives the database location of this row's coupon. The binding uses it for
                // its transactions, and its key is passed to the history screen.
                final DatabaseReference couponRef = getRef(position);
                final String couponKey = couponRef.getKey();

                // Bind Coupon to ViewHolder, setting the punchin button listeners
                viewHolder.bindToCoupon(model, couponRef, (CouponsActivity) getActivity());

                // The history button is shown on every row. The key captured above becomes the
                // EXTRA_COUPON_KEY extra.
                viewHolder.btnSeePunchin.setVisibility(View.VISIBLE);
                viewHolder.btnSeePunchin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Go to CouponPunchinHisActivity
                        Intent intent = new Intent(getActivity(), CouponPunchinHisActivity.class);
                        intent.putExtra(CouponPunchinHisActivity.EXTRA_COUPON_KEY, couponKey);
                        startActivity(intent);
                    }
                });

                // The punch and undo buttons are made visible only when both the user key and the
                // subclass flag hold. Otherwise this code leaves them as they are.
                if (mUserKey != null && showPunchinButtons()) {
                    viewHolder.btnPunchin.setVisibility(View.VISIBLE);
                    viewHolder.btnUndoPunchin.setVisibility(View.VISIBLE);
                }
            }

            // FirebaseUI calls this after each batch of changes, including the first load. So the
            // dialog closes once the first results arrive.
            @Override
            public void onDataChanged() {
                // Hide progress dialog to show user data
                ((CouponsActivity) getActivity()).hideProgressDialog();
            }
        };
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mAdapter is null until onActivityCreated has run. Listening spans onStart to onStop, so
        // updates arrive only while the fragment is started.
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

    public String getUserKey() {
        return mUserKey;
    }

    /**
     * Requires a signed-in user, because getCurrentUser returns null when there is none.
     */
    public String getUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Called once per onActivityCreated with the root reference. The query it returns feeds the
     * adapter.
     */
    public abstract Query getQuery(DatabaseReference databaseReference);

    /**
     * Read for each bound row, and it matters only when a user key is set.
     */
    public abstract Boolean showPunchinButtons();
}
