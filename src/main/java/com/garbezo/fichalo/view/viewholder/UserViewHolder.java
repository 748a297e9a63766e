/*
 * Holds one user row, showing the username and loading the photo URL with Picasso, or clearing the
 * image when the URL is null.
 */
package com.garbezo.fichalo.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.models.User;
import com.squareup.picasso.Picasso;

public class UserViewHolder extends RecyclerView.ViewHolder {

    public ImageView imgUserPhoto;
    public TextView userName;

    public UserViewHolder(View itemView) {
        super(itemView);

        imgUserPhoto = itemView.findViewById(R.id.userPhoto);
        userName = itemView.findViewById(R.id.userName);
    }

    public void bindToUser(User user) {
        userName.setText(user.username);
        if (user.photoUrl != null) {
            Picasso.get().load(user.photoUrl).into(imgUserPhoto);
        } else {
            // Cancelling first keeps an earlier load for this reused view from filling it after it
            // has been cleared.
            Picasso.get().cancelRequest(imgUserPhoto);
            imgUserPhoto.setImageDrawable(null);
        }
    }
}
