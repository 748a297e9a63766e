/*
 * Shows the signed-in user's punch-in records as a live list read from the Firebase Realtime
 * Database. onCreate builds a query on owner-punchin/<uid> ordered by punchinTime and wraps it in
 * FirebaseRecyclerOptions. A FirebaseRecyclerAdapter then inflates item_punchin rows and hands
 * each Punchin to PunchinViewHolder. A progress dialog opens before the adapter is created and is
 * hidden from the adapter's data callback. onStart and onStop start and stop the adapter's
 * listening, so rows only update while the activity is visible.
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
import com.garbezo.fichalo.view.viewholder.PunchinViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public class PunchinHisActivity extends BaseActivity {

    private static final String TAG = "PunchinHisActivity";

    /**
     * Root reference of the database, which getQuery narrows to this user's punch-ins.
     */
    private DatabaseReference mDatabase;

    private FirebaseRecyclerAdapter<Punchin, PunchinViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punchin_his);

        // Get toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable Up button
        ActionBar actionBar = getSupportActionBar();
        if(null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Initialize Database
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Build query
        Query punchinQuery = getQuery(mDatabase);

        // Build options
        FirebaseRecyclerOptions<Punchin> options =
                new FirebaseRecyclerOptions.Builder<Punchin>().setQuery(punchinQuery, Punchin.class).build();

        mRecycler = findViewById(R.id.punchin_list);
        // Row layout does not resize the RecyclerView itself, so the view can skip re-measuring
        // when items change.
        mRecycler.setHasFixedSize(true);

        // Set up Layout Manager
        mManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(mManager);

        // Show progress dialog while get data
        showProgressDialog();

        // Set up FirebaseRecyclerAdapter with the Query
        mAdapter = new FirebaseRecyclerAdapter<Punchin, PunchinViewHolder>(options) {
            @Override
            public PunchinViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                return new PunchinViewHolder(inflater.inflate(R.layout.item_punchin, viewGroup, false));
            }

            @Override
            protected void onBindViewHolder(PunchinViewHolder viewHolder, int position, final Punchin model) {
                // All per-row display logic lives in PunchinViewHolder; the adapter only supplies
                // the deserialized Punchin.
                viewHolder.bindToPunchin(model);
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
        // The adapter is created in onCreate, so it normally exists here; listening begins only
        // from onStart, which keeps the query inactive while the activity is stopped.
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

    @Override
    public String getUid() {
        // Supplies the uid of the Firebase Auth current user, which getQuery uses as the key of
        // this user's records.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    public Query getQuery(DatabaseReference databaseReference) {
        String myUserId = getUid();

        // Records are stored per user under owner-punchin/<uid>, and ordering by the punchinTime
        // child lists them by that field ascending.
        return databaseReference.child("owner-punchin").child(myUserId).orderByChild("punchinTime");
    }
}
