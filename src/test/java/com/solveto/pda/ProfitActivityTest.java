/*
 * Checks the profit screen's day and month tabs against sales recorded through the pay screen.
 * Every test starts from one sale of six items that took 17.0. The tab tests read the item counts
 * per discount kind, the takings and the sold rows, then sell more and pick a date again to see
 * the figures reload. The day test also stops the server to get the network-error toast. A further
 * test recreates the screen and checks it returns to the first tab with just one fragment per tab.
 */
package com.solveto.pda;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.solveto.pda.Fragment.ProfitmonthFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

import fule.com.mydatapicker.DatePickerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfitActivityTest extends AppTestBase {

    /** One more bottle of water at full price. */
    private static final String WATER = "[{\"id\":3,\"num\":1,\"sell_type\":0,\"discount\":100}]";

    /** Sells through PayActivity's "complete", as the app records a sale. */
    private static void sell(String confirmStr, String payment) throws Exception {
        PayActivity pay = pay(confirmStr, payment);
        click(pay, R.id.btn_complete);
        // Waiting until the pay screen finishes means the sale went through: a refused or unsent
        // payment leaves it open, as the sell tests show, so figures read afterwards include this
        // sale.
        waitFor(pay::isFinishing);
    }

    /** Today's first sale: 2 milk at full price, 1 biscuits at 80 %, 3 water given away. */
    @Before
    public void sellToday() throws Exception {
        loggedIn("[2,3,4,5,6,7]");
        // The payment traces as 2 × 3.50 for the milk plus 12.50 × 0.80 = 10.00 for the biscuits,
        // while the water at discount 0 adds nothing: 7.00 + 10.00 = 17.0.
        sell("[{\"id\":1,\"num\":2,\"sell_type\":0,\"discount\":100},{\"id\":2,\"num\":1,\"sell_type\":0,\"discount\":80},"
                + "{\"id\":3,\"num\":3,\"sell_type\":0,\"discount\":0}]", "17.0");
    }

    /** Taps the date label, confirms the picker as it opens and checks the label then shows today. */
    private static void pickToday(View screen, int label) {
        click(screen.findViewById(label));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DatePickerDialog && picker.isShowing());
        click(picker.findViewById(R.id.tx_confirm));
        assertFalse(picker.isShowing());
        // LocalDate.now().toString() gives the ISO year-month-day form with zero padding, so the
        // label must show the picked date in exactly that form.
        assertEquals(LocalDate.now().toString(), text(screen, label));
    }

    private static void click(View view) {
        view.performClick();
        // Running the main looper's queued work lets posted callbacks, such as the dialog opening
        // or closing, happen before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDayTabShowsTheSalesAndReloadsForThePickedDate() throws Exception {
        ProfitActivity activity = start(ProfitActivity.class);
        View day = activity.findViewById(R.id.profit_content);
        // The sell count is 2 + 1 + 3 = 6 items; waiting on it lets the load finish before the
        // other fields are read.
        waitFor(() -> "6".equals(text(day, R.id.tv_sellnum)));
        assertEquals("17.00", text(day, R.id.tv_selltotalnum));
        // The items split by discount: 100 counts as full price (2 milk), 80 as reduced (1
        // biscuits) and 0 as given away (3 water).
        assertEquals("2", text(day, R.id.tv_nomarlnum));
        assertEquals("1", text(day, R.id.tv_zhekounum));
        assertEquals("3", text(day, R.id.tv_zsnum));
        RecyclerView rows = day.findViewById(R.id.recycle_day);
        // There is one row per sold line, and position 1 holds the biscuits, the second line of
        // the sale.
        assertEquals(3, rows.getAdapter().getItemCount());
        View biscuits = row(rows, 1);
        assertEquals("苏打饼干 400g", text(biscuits, R.id.tv_show));
        assertEquals("￥12.50", text(biscuits, R.id.goods_price));
        assertEquals("1", text(biscuits, R.id.tv_num));
        assertEquals("80", text(biscuits, R.id.zhekouxs));
        // 17.0 is the payment of the whole sale the row belongs to, not the row's own 12.50 × 0.80
        // = 10.00.
        assertEquals("17.0", text(biscuits, R.id.item_total));

        sell(WATER, "2.0");
        // Picking a date, even the one already shown, reloads the tab. With the water sale that
        // makes 7 items and 17.00 + 2.00 = 19.00.
        pickToday(day, R.id.tv_day);
        waitFor(() -> "7".equals(text(day, R.id.tv_sellnum)));
        assertEquals("19.00", text(day, R.id.tv_selltotalnum));
        // There are now 3 full-price items, the 2 milk and the new water, and the rows go from 3
        // to 4.
        assertEquals("3", text(day, R.id.tv_nomarlnum));
        assertEquals(4, rows.getAdapter().getItemCount());

        // With the server down, the reload after a pick must end in the network-error toast.
        server.stop();
        pickToday(day, R.id.tv_day);
        waitForToast(activity.getString(R.string.network_error));
    }

    @Test
    public void aRecreatedScreenKeepsOneFragmentATab() {
        // setup() runs create, start and resume, so the screen is shown on its first tab before
        // the second is picked.
        ActivityController<ProfitActivity> screen = Robolectric.buildActivity(ProfitActivity.class).setup();
        click(screen.get(), R.id.radiobutton_2);
        screen.recreate();
        assertTrue(((RadioButton) screen.get().findViewById(R.id.radiobutton_1)).isChecked());
        click(screen.get(), R.id.radiobutton_2);
        // After the recreate, picking the second tab must reuse the restored fragments rather than
        // add new ones: two fragments in all, the day one hidden and the month one shown.
        List<Fragment> tabs = screen.get().getSupportFragmentManager().getFragments();
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0).isHidden() && tabs.get(1) instanceof ProfitmonthFragment && tabs.get(1).isVisible());
    }

    @Test
    public void theMonthTabShowsTheSalesBetweenThePickedDates() throws Exception {
        ProfitActivity activity = start(ProfitActivity.class);
        click(activity, R.id.radiobutton_2);
        // Switching tabs hides the day fragment rather than removing it, so the manager holds
        // both, day first and month second.
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        assertTrue(tabs.get(0).isHidden());
        assertTrue(tabs.get(1) instanceof ProfitmonthFragment && tabs.get(1).isVisible());
        View month = tabs.get(1).getView();
        // The month tab's first load already counts today's sale: the same 6 items and 17.00 as
        // the day tab.
        waitFor(() -> "6".equals(text(month, R.id.tv_sellnum)));
        assertEquals("17.00", text(month, R.id.tv_selltotalnum));
        assertEquals("3", text(month, R.id.tv_zsnum));

        sell(WATER, "2.0");
        // Picking today as the start re-queries the range, which now holds both sales: 6 + 1 = 7
        // items.
        pickToday(month, R.id.tv_kaishi);
        waitFor(() -> "7".equals(text(month, R.id.tv_sellnum)));
        sell(WATER, "2.0");
        pickToday(month, R.id.tv_jieshu);
        // After another water sale and today as the end date: 8 items, 17.00 + 2.00 + 2.00 =
        // 21.00, full-price items 2 milk + 2 water = 4, and 5 rows.
        waitFor(() -> "8".equals(text(month, R.id.tv_sellnum)));
        assertEquals("21.00", text(month, R.id.tv_selltotalnum));
        assertEquals("4", text(month, R.id.tv_nomarlnum));
        assertEquals(5, ((RecyclerView) month.findViewById(R.id.recycle_day)).getAdapter().getItemCount());
    }
}
