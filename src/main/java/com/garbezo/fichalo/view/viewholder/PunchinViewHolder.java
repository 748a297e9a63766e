/*
 * Holds the views of one punchin row as listed with the user who punched. It fills the user's name
 * and photo, the coupon name, the time and the count from a Punchin. Photos load through Picasso,
 * and entries whose type is DOWN show the undo marker.
 */
package com.garbezo.fichalo.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.models.Punchin;
import com.garbezo.fichalo.utils.DateUtils;
import com.squareup.picasso.Picasso;

public class PunchinViewHolder extends RecyclerView.ViewHolder {

    public ImageView imgUserPhoto;
    public TextView userName;
    public TextView nameView;
    public TextView punchinTime;
    public TextView usedAfterPunchin;
    public LinearLayout undoMyPunchinData;

    /**
     * Views are looked up once per holder. bindToPunchin refills every one of them on reuse.
     */
    public PunchinViewHolder(View itemView) {
        super(itemView);

        imgUserPhoto = itemView.findViewById(R.id.userPhoto);
        userName = itemView.findViewById(R.id.userName);
        nameView = itemView.findViewById(R.id.couponName);
        punchinTime = itemView.findViewById(R.id.punchinTime);
        usedAfterPunchin = itemView.findViewById(R.id.usedAfterPunchin);
        undoMyPunchinData = itemView.findViewById(R.id.undoMyPunchinData);
    }

    public void bindToPunchin(Punchin punchin) {
        userName.setText(punchin.userName);
        // The photo is optional. With no URL, a recycled row drops the previous row's photo.
        if (punchin.userPhotoUrl != null) {
            // Picasso replaces any earlier request for the same view, so a reused row ends up with
            // only its latest photo.
            Picasso.get().load(punchin.userPhotoUrl).into(imgUserPhoto);
        } else {
            Picasso.get().cancelRequest(imgUserPhoto);
            imgUserPhoto.setImageDrawable(null);
        }
        nameView.setText(punchin.couponName);
        // The stored time string is formatted for display by DateUtils.renderStringDateTime.
        punchinTime.setText(DateUtils.renderStringDateTime(punchin.punchinTime));
        // The count text saved at write time, such as "4 / 10". It does not change when the
        // coupon's count later changes.
        usedAfterPunchin.setText(punchin.usedAfterPunchin);

        // Both branches set visibility, so a recycled row never keeps a previous row's undo
        // marker.
        if (CouponViewHolder.DOWN.equals(punchin.type)) {
            undoMyPunchinData.setVisibility(View.VISIBLE);
        } else {
            undoMyPunchinData.setVisibility(View.GONE);
        }
    }
}
