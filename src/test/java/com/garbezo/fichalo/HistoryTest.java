/*
 * Checks the punch-in history screens from the company and client sides against fixtures: three
 * coupons for ana from shop, and two punch-ins copied to four index paths. The expected texts list
 * the punch-ins by punchinTime, not by key. The "down" punch-in shows "Deshecho", and the client's
 * coupons are split into active, expired and finished pages.
 */
package com.garbezo.fichalo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garbezo.fichalo.models.Punchin;
import com.garbezo.fichalo.view.activities.CouponsActivity;
import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Row texts shared by both client screens. The 01-05 punch-in comes first even though its key
     * p2 sorts after p1. A stored time of 2024-05-01 09:30:00 is shown as 01-05-2024 09:30:00.
     */
    private static final String PUNCHINS = " | Yoga | Shop | 01-05-2024 09:30:00 | 0 / 3 | Deshecho"
            + " | Yoga | Shop | 02-05-2024 10:00:00 | 1 / 3";

    private DatabaseReference db;

    @Before
    public void setUp() {
        db = App.reset();
        PunchinTest.coupon("yoga", "Yoga", "3", "1", "3000-01-01", "pending");
        PunchinTest.coupon("old", "Old", "5", "0", "2020-01-01", "pending");
        PunchinTest.coupon("done", "Done", "2", "2", "3000-01-01", "archived");
        // Keys out of time order: the lists order by punchinTime.
        punchin("p1", "up", "2024-05-02 10:00:00", "1 / 3");
        punchin("p2", "down", "2024-05-01 09:30:00", "0 / 3");
    }

    private void punchin(String key, String type, String time, String used) {
        Punchin punchin = new Punchin(key, type, "ana", "shop", "yoga", "Yoga", "Shop", "Ana", null, time, used);
        // The same record goes under the global, client, owner and coupon paths, so each history
        // screen finds it whatever path it reads.
        for (String path : new String[]{"punchin/", "user-punchin/ana/", "owner-punchin/shop/", "coupon-punchin/yoga/"}) {
            db.child(path + key).setValue(punchin);
        }
    }

    @Test
    public void companyPunchinHistoryShowsEachClientPunchinByTime() {
        Activity history = App.click(App.home("shop", "Shop", 1), R.id.btnPunchinHis);
        assertEquals("PunchinHisActivity | Historial de fichajes | Ana | Yoga | 01-05-2024 09:30:00 | 0 / 3 | Deshecho"
                + " | Ana | Yoga | 02-05-2024 10:00:00 | 1 / 3", App.screen(history));
        // reuseRow paints the row photo red and rebinds it to position 1. The expected null
        // drawable means a bind must clear the previous image.
        assertNull(App.reuseRow((RecyclerView) history.findViewById(R.id.punchin_list), 1).getDrawable());
        // The progress dialog must be closed once the list has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void clientSeesOwnPunchinsAndOwnCouponsWithoutPunchButtons() {
        Activity home = App.home("ana", "Ana", 0);
        assertEquals("MyPunchinHisActivity | Mis fichajes" + PUNCHINS, App.screen(App.click(home, R.id.btnMyPunchinHis)));

        CouponsActivity coupons = App.click(home, R.id.btnMyCoupons);
        // Opened from the client menu without a user key, so the activity shows the signed-in
        // user's own coupons.
        assertNull(coupons.getUserKey());
        assertEquals(" | Yoga | Shop | 9 Euros. | 1 / 3 | 01-05-2024 | Fichajes", App.screen(PunchinTest.page(coupons, 0)));
        // The coupon whose expiration date, 2020-01-01, has passed lands on the expired page.
        assertEquals(" | Old | Shop | 9 Euros. | 0 / 5 | 01-05-2024 | Fichajes", App.screen(PunchinTest.page(coupons, 1)));
        // The coupon stored under archived lands on the finished page.
        View done = App.row(PunchinTest.page(coupons, 2), "Done");
        assertEquals(" | Done | Shop | 9 Euros. | 2 / 2 | 01-05-2024 | Fichajes", App.screen(done));

        App.row(PunchinTest.page(coupons, 0), "Yoga").findViewById(R.id.btnSeePunchin).performClick();
        assertEquals("CouponPunchinHisActivity | Fichajes del bono" + PUNCHINS, App.screen(App.next(coupons)));
    }
}
