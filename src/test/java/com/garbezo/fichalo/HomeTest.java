/*
 * Checks the home menu by user type: type 1 shows the company buttons and hides the client ones,
 * and type 0 does the reverse. The type is asked on an account's first sign-in, kept for that
 * account across sign-out and sign-in, and can be changed from settings. Drawer items drive
 * sign-out and open settings.
 */
package com.garbezo.fichalo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.garbezo.fichalo.view.activities.HomeActivity;
import com.garbezo.fichalo.view.activities.MainActivity;
import com.garbezo.fichalo.view.activities.SettingsActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final int[] COMPANY_BUTTONS = {R.id.btnSendCoupons, R.id.btnPunchin, R.id.btnClients, R.id.btnPunchinHis};
    private static final int[] CLIENT_BUTTONS = {R.id.btnMyCoupons, R.id.btnMyPunchinHis};

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void firstSignInAsksTheUserTypeAndShowsItsMenuAndTheAccountInTheDrawer() {
        HomeActivity home = App.home("shop", "Shop", 1);
        assertMenu(home, COMPANY_BUTTONS, CLIENT_BUTTONS);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        App.idle();
        String drawer = App.screen(home);
        // The drawer shows the display name and the email address that App.signIn builds from the
        // id.
        assertTrue(drawer, drawer.contains("Shop | shop@example.com"));
    }

    @Test
    public void userTypeIsKeptPerAccountAndSignOutOpensTheLoginScreen() {
        HomeActivity home = App.home("shop", "Shop", 1);
        navigate(home, R.id.logout_item);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        MainActivity login = App.next(home);

        // A different account on the same device gets the type dialog again.
        home = App.signIn(login, "ana", "Ana");
        App.chooseUserType(home, 0);
        assertMenu(home, CLIENT_BUTTONS, COMPANY_BUTTONS);
        navigate(home, R.id.logout_item);

        home = App.signIn(App.next(home), "shop", "Shop");
        // shop has already chosen a type, so no type dialog is shown this time.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("UserTypeDialogFragment"));
        assertMenu(home, COMPANY_BUTTONS, CLIENT_BUTTONS);
    }

    @Test
    public void settingsChangeTheUserTypeAndTheHomeMenuFollows() {
        HomeActivity home = App.home("shop", "Shop", 1);
        navigate(home, R.id.settings_item);
        SettingsActivity settings = App.next(home);
        ListView types = settings.findViewById(R.id.user_type_list);
        assertEquals(1, types.getCheckedItemPosition());
        // Tapping row 0 stores the client type for shop.
        types.performItemClick(types.getChildAt(0), 0, 0);
        settings.finish();
        // returnTo runs home's restart and resume; after it, the menu is expected to reflect the
        // new type.
        App.returnTo(home);
        assertMenu(home, CLIENT_BUTTONS, COMPANY_BUTTONS);
    }

    static void navigate(HomeActivity home, int item) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Runs the drawer item's action as a tap would, and idle then runs what that action
        // posted.
        drawer.getMenu().performIdentifierAction(item, 0);
        App.idle();
    }

    private static void assertMenu(HomeActivity home, int[] shown, int[] hidden) {
        for (int id : shown) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        for (int id : hidden) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
    }
}
