/*
 * Fills a RecyclerView through a FirebaseUI adapter with the User records that getQuery selects,
 * binding each row with the click listener that the subclass returns for that row's database key.
 * The progress dialog shows from creation until the adapter reports data. The adapter listens only
 * between onStart and onStop, so no updates reach the list while the screen is hidden.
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
import com.garbezo.fichalo.models.User;
import com.garbezo.fichalo.view.viewholder.UserViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

/**
 * Lists the signed-in company's clients, the users marked with users/<client>/users/<uid> when it
 * sent them a coupon. A tap runs the listener that the subclass gives for that client's key.
 */
public abstract class BaseClientActivity extends BaseActivity {

    private FirebaseRecyclerAdapter<User, UserViewHolder> mAdapter;
    private RecyclerView mRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_coupon_to_user);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable up navigation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The query is built from the database root, and getQuery narrows it to the users
        // children.
        Query clientQuery = getQuery(FirebaseDatabase.getInstance().getReference());
        FirebaseRecyclerOptions<User> options =
                new FirebaseRecyclerOptions.Builder<User>().setQuery(clientQuery, User.class).build();

        mRecycler = findViewById(R.id.user_list);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Shown before the adapter exists, and hidden by onDataChanged once the query has
        // delivered data.
        showProgressDialog();
        mAdapter = new FirebaseRecyclerAdapter<User, UserViewHolder>(options) {
            @Override
            public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                return new UserViewHolder(inflater.inflate(R.layout.item_user, viewGroup, false));
            }

            @Override
            protected void onBindViewHolder(UserViewHolder viewHolder, int position, User model) {
                // The key comes from the database reference, not from the model, so it is the
                // client's uid under users. The listener is set on every bind because recycled
                // rows arrive with the listener of an earlier position.
                viewHolder.itemView.setOnClickListener(getClientListener(getRef(position).getKey()));
                viewHolder.bindToUser(model);
            }

            @Override
            public void onDataChanged() {
                hideProgressDialog();
            }
        };
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAdapter != null) {
            // Attaches the query listener here, paired with stopListening in onStop.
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

    public Query getQuery(DatabaseReference databaseReference) {
        // Matches the children of users whose users/<uid> child is true. For example, when the
        // signed-in uid is shop, users/ana is listed if users/ana/users/shop holds true. With
        // nobody signed in, getUid is null and the path becomes users/null.
        return databaseReference.child("users").orderByChild("users/" + getUid()).equalTo(true);
    }

    /**
     * Called once per bind with the row's key, which is the client's uid.
     */
    public abstract View.OnClickListener getClientListener(String userKey);
}
