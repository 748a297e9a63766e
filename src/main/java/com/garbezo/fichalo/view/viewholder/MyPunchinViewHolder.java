/*
 * Holds the views of one punchin row in the user's own history and fills them from a Punchin.
 * Entries whose type is DOWN get an undo marker.
 */
package com.garbezo.fichalo.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.models.Punchin;
import com.garbezo.fichalo.utils.DateUtils;

public class MyPunchinViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView ownerView;
    public TextView punchinTime;
    public TextView usedAfterPunchin;
    public LinearLayout undoMyPunchinData;

    /**
     * Views are looked up once. bindToPunchin refills them each time the RecyclerView reuses the
     * holder.
     */
    public MyPunchinViewHolder(View itemView) {
        super(itemView);

        nameView = itemView.findViewById(R.id.couponName);
        ownerView = itemView.findViewById(R.id.ownerName);
        punchinTime = itemView.findViewById(R.id.punchinTime);
        usedAfterPunchin = itemView.findViewById(R.id.usedAfterPunchin);
        undoMyPunchinData = itemView.findViewById(R.id.undoMyPunchinData);
    }

    public void bindToPunchin(Punchin punchin) {
        nameView.setText(punchin.couponName);
        ownerView.setText(punchin.ownerName);
        // The stored time string is formatted for display by DateUtils.renderStringDateTime.
        punchinTime.setText(DateUtils.renderStringDateTime(punchin.punchinTime));
        // The count text saved when the punchin was written, such as "4 / 10", not the coupon's
        // current count.
        usedAfterPunchin.setText(punchin.usedAfterPunchin);

        // Undo entries show the undo marker and all others hide it, which also resets recycled
        // rows.
        if (CouponViewHolder.DOWN.equals(punchin.type)) {
            undoMyPunchinData.setVisibility(View.VISIBLE);
        } else {
            undoMyPunchinData.setVisibility(View.GONE);
        }
    }
}
