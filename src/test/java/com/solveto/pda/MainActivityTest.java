/*
 * Drives the main menu. Each tile opens its screen only when the stored usertype grants it, and
 * the tests read which activity a tap started. menu stores the user and grants storage and camera
 * before building the screen. Further tests cover logout from the setup screen and the double back
 * press that closes the menu along with other open activities.
 */
package com.solveto.pda;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * TILES and SCREENS pair by index: the tile at i must open the screen at i.
     */
    private static final int[] TILES = {R.id.relative_ssousuo, R.id.relative_instorage, R.id.relative_outstorage,
            R.id.relative_scansell, R.id.relative_profit, R.id.relative_hppd, R.id.relative_setup};
    private static final Class<?>[] SCREENS = {SearchActivity.class, InstorageActivity.class, OutStorageActivity.class,
            SellActivity.class, ProfitActivity.class, HppdActivity.class, SetupActivity.class};

    /** The menu as a user who has already granted storage and camera sees it. */
    private static MainActivity menu(String usertype) {
        loggedIn(usertype);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return start(MainActivity.class);
    }

    private static String opened(MainActivity main, int tile) {
        click(main, tile);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Returns null when the tap started nothing, as for a refused or unopened tile.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void eachTileOpensItsScreenForAUserWithEveryRight() {
        MainActivity main = menu("[2,3,4,5,6,7]");
        for (int i = 0; i < TILES.length; i++) {
            assertEquals(SCREENS[i].getName(), opened(main, TILES[i]));
        }
        // The vip tile opens nothing and shows its not-yet-open toast instead.
        assertNull(opened(main, R.id.relative_vip));
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTileNeedsItsOwnRight() {
        // With only right 7, the search and setup tiles still open, and every tile between them in
        // TILES is refused.
        MainActivity main = menu("[7]");
        assertEquals(SearchActivity.class.getName(), opened(main, R.id.relative_ssousuo));
        assertEquals(SetupActivity.class.getName(), opened(main, R.id.relative_setup));
        for (int i = 1; i < TILES.length - 1; i++) {
            // Cleared each turn so that each check reads the toast of this tap, not one left from
            // the tap before.
            ShadowToast.reset();
            assertNull(opened(main, TILES[i]));
            assertEquals("您不具备该权限！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void logOutClearsTheUserAndReturnsToLogin() {
        MainActivity main = menu("[2,3,4,5,6,7]");
        SetupActivity setup = start(SetupActivity.class);
        click(setup, R.id.tv_logout);
        // Logout empties the "user" preferences, finishes the menu built earlier in this test, and
        // starts LoginActivity from the setup screen.
        assertTrue(setup.getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceOnTheMenuClosesEveryHeldActivity() {
        MainActivity main = menu("[2,3,4,5,6,7]");
        // A PayActivity with an empty list and a zero payment is built only to show that the
        // menu's exit also closes other open activities.
        Intent pay = new Intent().putExtra("confirm_str", "[]").putExtra("payment", "0.0");
        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        backTwice(main, () -> {
            assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
            assertFalse(payActivity.isFinishing());
        });
        assertTrue(main.isFinishing());
        assertTrue(payActivity.isFinishing());
    }
}
