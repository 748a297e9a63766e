package com.garbezo.fichalo.view.activities;

import android.content.Intent;
import android.view.View;

public class ClientsActivity extends BaseClientActivity {

    @Override
    public View.OnClickListener getClientListener(final String userKey) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientsActivity.this, CouponsActivity.class);
                // CouponsActivity receives the chosen client's key under "user_key"; both sides
                // must use the same name.
                intent.putExtra("user_key", userKey);
                startActivity(intent);
            }
        };

    }
}
