/*
 * Holds the views of one coupon type row and fills them from a CouponType. It shows the duration
 * block only when the type has a duration.
 */
package com.garbezo.fichalo.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbezo.fichalo.R;
import com.garbezo.fichalo.models.CouponType;

public class CouponTypeViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView priceView;
    public TextView unitsView;
    public TextView durationView;
    public LinearLayout durationDataView;
    public Button btnSend;

    /**
     * Views are looked up once per holder. bindToCouponType refills them each time the holder is
     * reused.
     */
    public CouponTypeViewHolder(final View itemView) {
        super(itemView);

        nameView = itemView.findViewById(R.id.couponTypeName);
        priceView = itemView.findViewById(R.id.couponTypePrice);
        unitsView = itemView.findViewById(R.id.couponTypeUnits);
        durationView = itemView.findViewById(R.id.couponTypeDuration);
        durationDataView = itemView.findViewById(R.id.couponTypeDurationData);
        btnSend = itemView.findViewById(R.id.btnSendCouponType);
    }

    public void bindToCouponType(CouponType couponType) {
        // Each text is built by string concatenation, so a price of 5 shows as "5 Euros." and a
        // duration of 30 shows as "30 Días.".
        nameView.setText(couponType.name + " ");
        priceView.setText(couponType.price + " Euros.");
        unitsView.setText(couponType.units + " ");
        durationView.setText(couponType.duration + " Días.");
        // Both branches set visibility, so a recycled row never keeps the previous type's duration
        // block. A type with a null duration hides the whole block.
        if (couponType.duration == null) {
            durationDataView.setVisibility(View.GONE);
        }
        else {
            durationDataView.setVisibility(View.VISIBLE);
            durationView.setText(couponType.duration + " Días.");
        }
    }
}
