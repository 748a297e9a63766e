/*
 * Lists the current user's punch-in history from the Realtime Database in a RecyclerView. onCreate
 * builds a query on user-punchin/<uid> ordered by punchinTime and wraps it in a
 * FirebaseRecyclerAdapter that inflates item_my_punchin rows and binds each Punchin. A progress
 * dialog stays up until the adapter first reports data. The adapter receives updates only between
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

public class MyPunchinHisActivity extends BaseActivity{

    private static final String TAG = "MyPunchinHisActivity";

    private FirebaseRecyclerAdapter<Punchin, MyPunchinViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_punchin_his);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable up navigation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Initialize Database
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Get query
        Query punchinQuery = getQuery(mDatabase);
        // FirebaseRecyclerAdapter
        FirebaseRecyclerOptions<Punchin> options =
                new FirebaseRecyclerOptions.Builder<Punchin>()
                        .setQuery(punchinQuery, Punchin.class)
                        .build();
        // Recycler
        mRecycler = findViewById(R.id.my_punchin_list);
        // Adapter content never changes the RecyclerView's own size, so it can skip resizing
        // itself when rows change.
        mRecycler.setHasFixedSize(true);
        mManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(mManager);

        // Shown before the adapter exists; onDataChanged hides it once FirebaseUI delivers the
        // initial snapshot, including when the list is empty.
        showProgressDialog();
        mAdapter = new FirebaseRecyclerAdapter<Punchin, MyPunchinViewHolder>(options) {
            @Override
            public MyPunchinViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                return new MyPunchinViewHolder(inflater.inflate(R.layout.item_my_punchin, viewGroup, false));
            }

            @Override
            protected void onBindViewHolder(MyPunchinViewHolder viewHolder, int position, Punchin model) {
                viewHolder.bindToPunchin(model);
            }

            @Override
            public void onDataChanged() {
                hideProgressDialog();
            }
        };
        // Assign adapter to recycler
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening starts here rather than in onCreate so the query's listeners are attached only
        // while the activity is visible; onStop removes them.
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

    @Override
    public String getUid() {
        // Reads the id straight from FirebaseAuth, so it requires a signed-in user; getCurrentUser
        // returns null otherwise.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    public Query getQuery(DatabaseReference databaseReference) {
        String myUserId = getUid();
        // Firebase sorts by punchinTime ascending, so the oldest punch-in appears first; e.g.
        // times 100, 300 and 200 display as 100, 200, 300.
        return databaseReference.child("user-punchin")
                .child(myUserId).orderByChild("punchinTime");
    }
}
