/*
 * Robolectric tests that drive the punch-in and client screens of the company "shop" against the
 * in-memory database tree. setUp empties the tree, then stores four users and three of Ana's
 * coupons, each under both a user-indexed and an owner-indexed path. The tests click through the
 * screens and check the screen text and the stored paths. Punch-ins are stored by a transaction
 * that completes on a later turn of the main thread, so each check after a click waits with
 * App.idle first.
 */
package com.garbezo.fichalo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garbezo.fichalo.models.Coupon;
import com.garbezo.fichalo.models.Punchin;
import com.garbezo.fichalo.view.activities.CouponsActivity;
import com.garbezo.fichalo.view.activities.HomeActivity;
import com.garbezo.fichalo.view.activities.PunchinCouponActivity;
import com.garbezo.fichalo.view.activities.PunchinHisActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PunchinTest {

    private DatabaseReference db;
    private HomeActivity home;

    @Before
    public void setUp() {
        db = App.reset();
        // Each row holds a user key, a name and the company to link under that user's "users"
        // node; Dan's null gives him no link, so only Ana and Bob (linked to "shop") appear in the
        // client lists below, and Cid (linked to "other") does not.
        for (String[] user : new String[][]{{"ana", "Ana", "shop"}, {"bob", "Bob", "shop"}, {"cid", "Cid", "other"}, {"dan", "Dan", null}}) {
            Map<String, Object> values = new HashMap<>();
            values.put("userId", user[0]);
            values.put("username", user[1]);
            db.child("users/" + user[0]).setValue(values);
            if (user[2] != null) {
                db.child("users/" + user[0] + "/users/" + user[2]).setValue(true);
            }
        }
        // Yoga is active at 1 of 3 units, Old has 0 of 5 units but expired in 2020, and Done is
        // used up at 2 of 2 in the archived list; the clients test expects them on tabs 0, 1 and
        // 2.
        coupon("yoga", "Yoga", "3", "1", "3000-01-01", "pending");
        coupon("old", "Old", "5", "0", "2020-01-01", "pending");
        coupon("done", "Done", "2", "2", "3000-01-01", "archived");
        home = App.home("shop", "Shop", 1);
    }

    /**
     * Writes the same coupon under both indexes so that they start out equal; price "9" shows as
     * "9 Euros." and the date "2024-05-01" as "01-05-2024".
     */
    static void coupon(String id, String name, String units, String used, String expirationDate, String list) {
        Coupon coupon = new Coupon(id, "ana", "Ana", null, "shop", "Shop", name, "9", units, null, used, "2024-05-01", expirationDate);
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("user-coupon-owner/ana/shop/" + list + "/" + id).setValue(coupon);
        db.child("user-coupon/ana/" + list + "/" + id).setValue(coupon);
    }

    /** The list on the given tab, once that tab is chosen. */
    static View page(CouponsActivity coupons, int tab) {
        ((ViewPager) coupons.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        // The pager builds the chosen page only once the main thread runs, so the fragment lookup
        // waits for App.idle; the tag is the form that FragmentPagerAdapter gives its pages.
        App.idle();
        return coupons.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView();
    }

    @Test
    public void punchingCountsUpWritesEachPunchinAndArchivesTheCouponAtItsLastUnit() {
        Activity clients = App.click(home, R.id.btnPunchin);
        assertEquals("PunchinClientActivity | Fichar | Ana | Bob", App.screen(clients));
        App.row(clients.findViewById(R.id.user_list), "Ana").performClick();
        PunchinCouponActivity coupons = App.next(clients);
        assertEquals("PunchinCouponActivity | Fichar bono | Yoga | 9 Euros. | 1 / 3 | 01-05-2024 | Fichar | Deshacer", App.screen(coupons));

        // One punch takes Yoga from 1 / 3 to 2 / 3; the count is checked only after App.idle,
        // because the stub transaction stores its result on a later turn of the main thread.
        App.row(coupons.findViewById(R.id.coupon_list), "Yoga").findViewById(R.id.btnPunchin).performClick();
        App.idle();
        assertTrue(App.screen(coupons), App.screen(coupons).contains("2 / 3"));
        assertEquals("2", App.read(db.child("user-coupon/ana/pending/yoga/used")).getValue(String.class));
        // Only one punch-in exists so far, so the first child of "punchin" is that punch-in; its
        // key is then looked up in the three other indexes.
        DataSnapshot punchin = App.read(db.child("punchin")).getChildren().iterator().next();
        Punchin up = punchin.getValue(Punchin.class);
        assertEquals("up 2 / 3 yoga", up.type + " " + up.usedAfterPunchin + " " + up.couponId);
        for (String path : new String[]{"user-punchin/ana/", "owner-punchin/shop/", "coupon-punchin/yoga/"}) {
            assertEquals(up.toMap(), App.read(db.child(path + punchin.getKey())).getValue(Punchin.class).toMap());
        }

        // The last unit asks first: Cancel leaves the coupon, OK archives it.
        App.row(coupons.findViewById(R.id.coupon_list), "Yoga").findViewById(R.id.btnPunchin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel runs no transaction, so the count stays at "2" and no punch-in is logged.
        assertEquals("2", App.read(db.child("user-coupon-owner/ana/shop/pending/yoga/used")).getValue(String.class));
        App.row(coupons.findViewById(R.id.coupon_list), "Yoga").findViewById(R.id.btnPunchin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();

        // With Yoga archived, the pending list is empty and only the title remains.
        assertEquals("PunchinCouponActivity | Fichar bono", App.screen(coupons));
        // The coupon moves from pending to archived in both indexes, with its count at the last
        // unit, "3".
        assertNull(App.read(db.child("user-coupon-owner/ana/shop/pending/yoga")).getValue(Coupon.class));
        assertNull(App.read(db.child("user-coupon/ana/pending/yoga")).getValue(Coupon.class));
        assertEquals("3", App.read(db.child("user-coupon-owner/ana/shop/archived/yoga/used")).getValue(String.class));
        assertEquals("3", App.read(db.child("user-coupon/ana/archived/yoga/used")).getValue(String.class));
        // Two punch-ins are logged for the shop, the first one and the archiving one; the
        // cancelled attempt adds none.
        assertEquals(2, App.read(db.child("owner-punchin/shop")).getValue(Map.class).size());
    }

    @Test
    public void aPunchinRerunByAnotherWriteToTheCouponIsLoggedOnce() {
        Activity clients = App.click(home, R.id.btnPunchin);
        App.row(clients.findViewById(R.id.user_list), "Ana").performClick();
        PunchinCouponActivity coupons = App.next(clients);
        App.row(coupons.findViewById(R.id.coupon_list), "Yoga").findViewById(R.id.btnPunchin).performClick();
        // Another device's punch-in lands on the coupon before this one is stored.
        db.child("user-coupon-owner/ana/shop/pending/yoga/used").setValue("2");
        // The count is written outside the app between the click and App.idle, and the test
        // expects a single log entry of 3 / 3 (the outside count of 2 plus one) and the coupon
        // archived, so the punch-in is logged once for the stored result and not for each run of
        // the handler.
        App.idle();

        Map<?, ?> punchins = App.read(db.child("punchin")).getValue(Map.class);
        assertEquals(1, punchins.size());
        assertEquals("3 / 3", ((Map<?, ?>) punchins.values().iterator().next()).get("usedAfterPunchin"));
        assertEquals("3", App.read(db.child("user-coupon-owner/ana/shop/archived/yoga/used")).getValue(String.class));
    }

    @Test
    public void clientsShowActiveExpiredAndFinishedCouponsAndUndoStopsAtZero() {
        Activity clients = App.click(home, R.id.btnClients);
        assertEquals("ClientsActivity | Clientes | Ana | Bob", App.screen(clients));
        App.row(clients.findViewById(R.id.user_list), "Ana").performClick();
        CouponsActivity coupons = App.next(clients);
        // The chosen row's user key is passed on to the coupons screen.
        assertEquals("ana", coupons.getUserKey());
        // A row reused for a client without a photo does not keep the photo it showed.
        assertNull(App.reuseRow((RecyclerView) clients.findViewById(R.id.user_list), 1).getDrawable());
        // Tab 0 lists Yoga, which is still active, with its Fichar and Deshacer buttons.
        assertEquals(" | Yoga | Shop | 9 Euros. | 1 / 3 | 01-05-2024 | Fichar | Deshacer | Fichajes", App.screen(page(coupons, 0)));
        View old = App.row(page(coupons, 1), "Old");
        assertEquals(" | Old | Shop | 9 Euros. | 0 / 5 | 01-05-2024 | Fichar | Deshacer | Fichajes", App.screen(old));
        // Undo on a coupon at 0 used leaves the count at "0" and logs no punch-in, so "punchin"
        // stays absent.
        old.findViewById(R.id.btnUndoPunchin).performClick();
        assertEquals("0", App.read(db.child("user-coupon-owner/ana/shop/pending/old/used")).getValue(String.class));
        assertNull(App.read(db.child("punchin")).getValue(Map.class));
        // The used-up coupon on tab 2 shows no Fichar or Deshacer button, only its punch-in
        // history.
        assertEquals(" | Done | Shop | 9 Euros. | 2 / 2 | 01-05-2024 | Fichajes", App.screen(page(coupons, 2)));
    }
}
