/*
 * Runs the coupon-type screens under Robolectric as the company account "shop": form validation
 * and saving, the text and order of the list, and sending coupons to a client. Results are checked
 * against user-coupon-types, user-coupon, user-coupon-owner and users/<client>/users. Each test
 * starts from a reset database, signed in with user type 1, on CouponTypesActivity.
 */
package com.garbezo.fichalo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.garbezo.fichalo.models.Coupon;
import com.garbezo.fichalo.models.CouponType;
import com.garbezo.fichalo.utils.DateUtils;
import com.garbezo.fichalo.view.activities.CouponTypesActivity;
import com.garbezo.fichalo.view.activities.NewCouponTypeActivity;
import com.garbezo.fichalo.view.activities.SendCouponToUserActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CouponTypesTest {

    private DatabaseReference db;
    private CouponTypesActivity types;

    @Before
    public void setUp() {
        db = App.reset();
        // User type 1 shows the company menu, whose send-coupons button opens the list of types.
        types = App.click(App.home("shop", "Shop", 1), R.id.btnSendCoupons);
    }

    @Test
    public void newCouponTypesAreSavedAndListedByName() {
        NewCouponTypeActivity form = App.click(types, R.id.fabNewCouponType);
        // Units and price are both empty, but only units is expected to carry the error. Duration
        // stays empty throughout, so it is not required.
        fill(form, "Yoga", "", "", "");
        form.findViewById(R.id.fabSubmitCounponType).performClick();
        assertEquals("Required", error(form, R.id.fieldCouponTypeUnits));
        assertNull(error(form, R.id.fieldCouponTypePrice));
        fill(form, "Yoga", "10", "50", "");
        form.findViewById(R.id.fabSubmitCounponType).performClick();
        // A finishing form is the sign that the save went through.
        assertTrue(form.isFinishing());

        form = App.click(types, R.id.fabNewCouponType);
        fill(form, "Aqua", "5", "20", "30");
        form.findViewById(R.id.fabSubmitCounponType).performClick();
        // idle lets the second save and the list update run before the screen is read.
        App.idle();

        // The rows are expected in name order, Aqua before Yoga even though Yoga was saved first.
        // A type with no duration shows no days line.
        assertEquals("CouponTypesActivity | Tipos de bono | Aqua  | 20 Euros. | 5  | 30 Días. | Enviar"
                + " | Yoga  | 50 Euros. | 10  | Enviar", App.screen(types));
        for (DataSnapshot type : App.read(db.child("user-coupon-types/shop")).getChildren()) {
            // Each saved type records the owner's id and name, and repeats its own key in
            // counponTypeId.
            assertEquals("shop Shop " + type.getKey(), App.read(type.getRef().child("ownerId")).getValue(String.class)
                    + " " + App.read(type.getRef().child("owner")).getValue(String.class)
                    + " " + App.read(type.getRef().child("counponTypeId")).getValue(String.class));
        }
    }

    @Test
    public void sendingACouponWritesItToBothPendingListsAndMarksTheClient() {
        Map<String, Object> ana = new HashMap<>();
        ana.put("userId", "ana");
        ana.put("username", "Ana");
        // Ana is written directly with only two fields and no mark from shop.
        db.child("users/ana").setValue(ana);
        // Written with a null duration to exercise a coupon that never expires.
        db.child("user-coupon-types/shop/yoga").setValue(new CouponType("yoga", "shop", "Shop", "Yoga", "50", "10", null));
        NewCouponTypeActivity form = App.click(types, R.id.fabNewCouponType);
        fill(form, "Aqua", "5", "20", "30");
        form.findViewById(R.id.fabSubmitCounponType).performClick();
        App.idle();

        for (String type : new String[]{"Aqua", "Yoga"}) {
            // Each type's send button opens the send screen. Tapping Ana there is expected to
            // toast "Bono enviado." and finish that screen.
            App.row(types.findViewById(R.id.coupon_type_list), type).findViewById(R.id.btnSendCouponType).performClick();
            SendCouponToUserActivity send = App.next(types);
            assertEquals("SendCouponToUserActivity | Enviar bono | Ana | Shop", App.screen(send));
            App.row(send.findViewById(R.id.user_list), "Ana").performClick();
            assertEquals("Bono enviado.", ShadowToast.getTextOfLatestToast());
            assertTrue(send.isFinishing());
        }

        // A type without duration gives a coupon that does not expire.
        String expected = "Aqua " + DateUtils.getExpirationDate(30) + " Yoga 3000-01-01";
        String sent = "";
        // Each pending coupon is keyed by its couponId, starts with 0 used, names shop as owner,
        // is dated today, and has an identical copy under user-coupon-owner.
        for (DataSnapshot pending : App.read(db.child("user-coupon/ana/pending")).getChildren()) {
            Coupon coupon = pending.getValue(Coupon.class);
            assertEquals(pending.getKey() + " 0 shop Shop " + DateUtils.getCurrentDate(),
                    coupon.couponId + " " + coupon.used + " " + coupon.ownerId + " " + coupon.ownerName + " " + coupon.orderDate);
            assertEquals(coupon.toMap(), App.read(db.child("user-coupon-owner/ana/shop/pending/" + coupon.couponId)).getValue(Coupon.class).toMap());
            sent += (sent.isEmpty() ? "" : " ") + coupon.name + " " + coupon.expirationDate;
        }
        assertEquals(expected, sent);
        // After a send, the client is marked under users/ana/users/shop, which is the value
        // BaseClientActivity's query matches.
        assertEquals(true, App.read(db.child("users/ana/users/shop")).getValue(Boolean.class));
    }

    private static void fill(Activity form, String name, String units, String price, String duration) {
        ((EditText) form.findViewById(R.id.fieldCouponTypeName)).setText(name);
        ((EditText) form.findViewById(R.id.fieldCouponTypeUnits)).setText(units);
        ((EditText) form.findViewById(R.id.fieldCouponTypePrice)).setText(price);
        ((EditText) form.findViewById(R.id.fieldCouponTypeDuration)).setText(duration);
    }

    private static CharSequence error(Activity form, int field) {
        CharSequence error = ((EditText) form.findViewById(field)).getError();
        // getError returns a CharSequence, so it is turned into a String for assertEquals to
        // compare the text.
        return error == null ? null : error.toString();
    }
}
