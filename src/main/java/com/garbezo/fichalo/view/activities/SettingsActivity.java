/*
 * Shows the user types from a string array as single-choice rows and checks the stored one.
 * Tapping a row writes that row's text, not its position, under a key built per account.
 */
package com.garbezo.fichalo.view.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garbezo.fichalo.R;

import java.util.Arrays;

/**
 * Changes the signed-in user's type, stored where HomeActivity reads it: the default shared
 * preferences under the user-type preference key plus the uid.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable up navigation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Appending the uid keeps a separate type for each account that signs in on the device, so
        // "shop" and "ana" do not share a setting.
        final String key = getString(R.string.key_pref_user_type) + getUid();
        final String[] userTypes = getResources().getStringArray(R.array.user_types);

        ListView userTypeList = findViewById(R.id.user_type_list);
        userTypeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, userTypes));
        // The stored value is the array text, so indexOf maps it back to the row position. For
        // example, a stored company type gives position 1, which is the row that HomeTest expects
        // to be checked.
        userTypeList.setItemChecked(Arrays.asList(userTypes).indexOf(sharedPref.getString(key, null)), true);
        userTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // commit writes synchronously, so the new type is already saved when the user goes
                // back to the home screen.
                sharedPref.edit().putString(key, userTypes[position]).commit();
            }
        });
    }
}
