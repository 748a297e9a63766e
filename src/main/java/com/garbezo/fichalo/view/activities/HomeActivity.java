/*
 * Serves as the signed-in landing screen. It sets up a navigation drawer whose header shows the
 * Firebase user's email, name and photo, plus a set of buttons whose visibility depends on the
 * account's stored user type. onCreate wires every button and the drawer to this activity as
 * listener and builds the Google sign-in client. onStart then checks the Firebase user, fills the
 * drawer header, and either shows the user-type dialog or the matching menu. The chosen type lives
 * in default shared preferences under a key suffixed with the user id; onDialogPositiveClick
 * writes it there before the menu is redrawn.
 */
package com.garbezo.fichalo.view.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.view.dialogs.UserTypeDialogFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;

public class HomeActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, UserTypeDialogFragment.UserTypeDialogListener, View.OnClickListener {

    private static final String TAG = "HomeActivity";
    /**
     * Stored user-type values that showMainMenu compares against; a stored value equal to neither
     * leaves every button's visibility unchanged.
     */
    private static final String CLIENT_USER_TYPE = "Cliente";
    private static final String COMPANY_USER_TYPE = "Empresa";

    private FirebaseAuth mFirebaseAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private NavigationView navigationView;
    private View headerView;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Two of these buttons form the client menu and the other four the company menu; showMainMenu
     * toggles them as those two groups.
     */
    private Button btnSendCoupons, btnMyCoupons, btnPunchin, btnPunchinHis, btnMyPunchinHis, btnClients;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Buttons
        this.btnSendCoupons = findViewById(R.id.btnSendCoupons);
        this.btnSendCoupons.setOnClickListener(this);
        this.btnMyCoupons = findViewById(R.id.btnMyCoupons);
        this.btnMyCoupons.setOnClickListener(this);
        this.btnPunchin = findViewById(R.id.btnPunchin);
        this.btnPunchin.setOnClickListener(this);
        this.btnPunchinHis = findViewById(R.id.btnPunchinHis);
        this.btnPunchinHis.setOnClickListener(this);
        this.btnMyPunchinHis = findViewById(R.id.btnMyPunchinHis);
        this.btnMyPunchinHis.setOnClickListener(this);
        this.btnClients = findViewById(R.id.btnClients);
        this.btnClients.setOnClickListener(this);

        // Default preferences hold the user type, under the key built in getUserType and
        // onDialogPositiveClick.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Kept for onStart, which reads the current user each time the activity becomes visible,
        // and for signOut.
        mFirebaseAuth = FirebaseAuth.getInstance();

        // NavigationView creation and configuration
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer; syncState below sets the
        // icon to match the drawer's current open or closed state.
        this.mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(mDrawerToggle);
        this.mDrawerToggle.syncState();
        this.navigationView = findViewById(R.id.nav_view);
        this.navigationView.setNavigationItemSelectedListener(this);
        // Header at index 0 holds the credential views that updateUI fills on each start.
        this.headerView = this.navigationView.getHeaderView(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = mFirebaseAuth.getCurrentUser();
        String userType = this.getUserType();
        // A missing Firebase user sends the app to MainActivity and finishes this activity.
        if(currentUser == null){
            this.goToLoginActivity();
        }
        // A null user here yields "--" placeholders, a hidden credentials block and a disabled
        // main menu group.
        updateUI(currentUser);
        // No stored type for this account means none was chosen yet, so the dialog asks for it;
        // its positive click saves the choice and shows the menu.
        if(userType == null){
            this.showUserTypeDialog();
        } else {
            this.showMainMenu(userType);
        }
    }

    /**
     * Show client or company menu.
     */
    private void showMainMenu(String userType){
        // Example: "Cliente" shows My Coupons and My Punch-in History and hides the four company
        // buttons, while "Empresa" does the reverse; each branch sets all six buttons so no button
        // from the other menu stays visible.
        if(userType.equals(CLIENT_USER_TYPE)){
            btnMyCoupons.setVisibility(View.VISIBLE);
            btnMyPunchinHis.setVisibility(View.VISIBLE);
            btnSendCoupons.setVisibility(View.GONE);
            btnPunchin.setVisibility(View.GONE);
            btnPunchinHis.setVisibility(View.GONE);
            btnClients.setVisibility(View.GONE);
        }
        else if(userType.equals(COMPANY_USER_TYPE)){
            btnSendCoupons.setVisibility(View.VISIBLE);
            btnPunchinHis.setVisibility(View.VISIBLE);
            btnPunchin.setVisibility(View.VISIBLE);
            btnClients.setVisibility(View.VISIBLE);
            btnMyCoupons.setVisibility(View.GONE);
            btnMyPunchinHis.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any other id does nothing. Each target opens a new
        // activity on top of this one without finishing it.
        int i = v.getId();
        if (i == R.id.btnSendCoupons) {
            goToCouponTypesActivity();
        } else if(i == R.id.btnPunchin){
            goToPunchinActivity();
        } else if(i == R.id.btnMyCoupons){
            goToCouponsActivity();
        } else if(i == R.id.btnMyPunchinHis){
            goToMyPunchinHisActivity();
        } else if(i == R.id.btnPunchinHis){
            goToPunchinHisActivity();
        } else if(i == R.id.btnClients){
            goToMyClientActivity();
        }
    }

    /**
     * Turns a possibly null user into display values: null gives "--" for email and name and no
     * photo.
     */
    private void updateUI(FirebaseUser user) {
        boolean logged = user != null;
        String email = "--";
        String name = "--";
        Uri photoUrl = null;
        if(logged){
            email = user.getEmail();
        }
        if(logged){
            name = user.getDisplayName();
        }
        if(user != null){
            photoUrl = user.getPhotoUrl();
        }
        this.updateUI(logged, email, name, photoUrl);
    }

    private void updateUI(boolean logged, String email, String name, Uri photoUrl){

        RelativeLayout userCredentials = headerView.findViewById(R.id.userCredentials);
        ImageView imgUserPhoto = headerView.findViewById(R.id.userPhoto);
        TextView userEmail = headerView.findViewById(R.id.userEmail);
        TextView userName = headerView.findViewById(R.id.userName);

        Menu menu =  this.navigationView.getMenu();

        // User credentials
        userCredentials.setVisibility(logged ? View.VISIBLE : View.GONE);
        // When logged out, every item in mainMenuGroup is disabled along with the credentials
        // block being hidden.
        menu.setGroupEnabled(R.id.mainMenuGroup, logged);

        userEmail.setText(email);
        userName.setText(name);
        // Picasso loads the photo asynchronously into the header image; with no photo URL the
        // image view is left as it is.
        if(photoUrl != null){
            Picasso.get().load(photoUrl).into(imgUserPhoto);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Only logout and settings have actions; any other item just closes the drawer.
        switch(item.getItemId()){
            case R.id.logout_item: {
                signOut();
                break;
            }
            case R.id.settings_item: {
                onSettingsButtonClicked();
                break;
            }
        }
        // Close menu after item click
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled so the navigation view shows it as selected.
        return true;
    }

    public void onSettingsButtonClicked() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void signOut() {
        // Firebase sign-out happens at once, while the Google sign-out completes asynchronously;
        // the progress dialog stays up until that completion callback runs.
        showProgressDialog();
        // Firebase sign out
        this.mFirebaseAuth.signOut();
        // Google sign out
        this.mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Success leaves for the login screen, failure keeps this activity open
                        // with a snackbar; the dialog is hidden in both cases.
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signOut:success");
                            goToLoginActivity();
                        } else {
                            Log.w(TAG, "signOut:failure", task.getException());
                            Snackbar.make(findViewById(R.id.drawer_layout), "Sign Out Failed.", Snackbar.LENGTH_SHORT).show();
                        }
                        hideProgressDialog();
                    }
                });
    }

    private void goToLoginActivity(){
        // Finishing removes this activity from the back stack, so Back from the login screen does
        // not return here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Close current activity
        finish();
    }

    private void goToCouponTypesActivity(){
        Intent intent = new Intent(this, CouponTypesActivity.class);
        startActivity(intent);
    }

    private void goToCouponsActivity(){
        Intent intent = new Intent(this, CouponsActivity.class);
        startActivity(intent);
    }

    private void goToPunchinActivity(){
        Intent intent = new Intent(this, PunchinClientActivity.class);
        startActivity(intent);
    }

    private void goToPunchinHisActivity() {
        Intent intent = new Intent(this, PunchinHisActivity.class);
        startActivity(intent);
    }

    private void goToMyPunchinHisActivity(){
        Intent intent = new Intent(this, MyPunchinHisActivity.class);
        startActivity(intent);
    }

    private void goToMyClientActivity(){
        Intent intent = new Intent(this, ClientsActivity.class);
        startActivity(intent);
    }

    private void showUserTypeDialog() {
        DialogFragment dialog = new UserTypeDialogFragment();
        dialog.show(getSupportFragmentManager(), "UserTypeDialogFragment");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String selectedItem) {
        // Save type user to shared preferences
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key is the user-type preference key followed by the user id, so each account on the
        // device keeps its own type; e.g. user id "u1" gets a key ending in "u1".
        editor.putString(getString(R.string.key_pref_user_type)+getUid(), selectedItem);
        // commit writes synchronously, so the getUserType call below reads back selectedItem.
        editor.commit();
        // Show main menu
        this.showMainMenu(getUserType());
    }

    private String getUserType(){
        // Returns null when no type has been saved for the current user id, which onStart treats
        // as the signal to show the dialog.
        return this.sharedPref.getString(getString(R.string.key_pref_user_type)+getUid(), null);
    }
}
