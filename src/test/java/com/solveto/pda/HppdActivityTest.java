/*
 * Drives the stocktake screen against the test server. A good is added by its bar code, either
 * typed into et_hppdpn or read through the scanner, and its row shows the stock, the counted
 * quantity and their difference. Each test logs in with every right and waits until the server's
 * answer has filled the list. It then edits the counted field and checks the difference, the
 * stored count, the toasts and the stock the server keeps after a submit.
 */
package com.solveto.pda;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class HppdActivityTest extends AppTestBase {

    private HppdActivity activity;

    private void open() {
        loggedIn("[2,3,4,5,6,7]");
        activity = start(HppdActivity.class);
    }

    /**
     * Types the code and taps search. This overloads the inherited scan, which goes through the
     * scanner screen instead.
     */
    private void scan(String barCode) {
        type(activity, R.id.et_hppdpn, barCode);
        click(activity, R.id.img_hppdinsearch);
    }

    /**
     * The first row once laid out, or null until the server's answer has filled the list.
     */
    private View row() {
        return row((RecyclerView) activity.findViewById(R.id.recycle_hppd), 0);
    }

    @Test
    public void theCountedQuantityBecomesTheStock() throws Exception {
        open();
        scan(activity, R.id.hppd_scanimg, MILK);
        waitFor(() -> row() != null);
        assertEquals("120", text(row(), R.id.tvstock_num));
        assertEquals("1", text(row(), R.id.edit_sjkc));
        TextView difference = row().findViewById(R.id.tv_chazhi);
        // The difference is counted minus stock: a first scan counts 1, so 1 - 120 = -119.
        assertEquals("-119", difference.getText().toString());
        EditText counted = row().findViewById(R.id.edit_sjkc);
        counted.setText("120");
        // A zero difference keeps the plain colour, while a nonzero one, such as 5 - 120 = -115
        // below, turns to the other colour.
        assertEquals("0", difference.getText().toString());
        assertEquals(Color.parseColor("#333333"), difference.getCurrentTextColor());
        counted.setText("5");
        assertEquals("-115", difference.getText().toString());
        assertEquals(Color.parseColor("#E3020F"), difference.getCurrentTextColor());

        click(activity, R.id.submit_hppd);
        waitForToast("提交成功");
        waitFor(activity::isFinishing);
        // The submitted count replaces the stock instead of being added to it, so 120 becomes 5.
        assertEquals(5, server.stockOf(MILK));
    }

    @Test
    public void aRepeatScanCountsOneMore() throws Exception {
        open();
        scan(MILK);
        waitFor(() -> row() != null);
        scan(MILK);
        // Each repeat scan raises the counted field by one from whatever it holds, so a typed 10
        // becomes 11 and the difference becomes 11 - 120 = -109.
        waitFor(() -> "2".equals(text(row(), R.id.edit_sjkc)));
        ((EditText) row().findViewById(R.id.edit_sjkc)).setText("10");
        scan(MILK);
        waitFor(() -> "11".equals(text(row(), R.id.edit_sjkc)));
        assertEquals("-109", text(row(), R.id.tv_chazhi));
    }

    @Test
    public void nothingIsConfirmedUntilAGoodIsFound() throws Exception {
        open();
        click(activity, R.id.submit_hppd);
        // The empty list is refused at once without a request, so the toast is read without
        // waiting.
        assertEquals("产品列表为空，请先添加产品！", ShadowToast.getTextOfLatestToast());
        scan("6900000000000");
        waitForToast("商品不存在");
        assertNull(((RecyclerView) activity.findViewById(R.id.recycle_hppd)).getAdapter());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aStocktakeThatCantReachTheServerSaysSo() throws Exception {
        open();
        scan(MILK);
        waitFor(() -> row() != null);
        server.stop();
        click(activity, R.id.submit_hppd);
        waitForToast(activity.getString(R.string.network_error));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCountTooLongForANumberLeavesTheStoredCount() throws Exception {
        open();
        scan(MILK);
        waitFor(() -> row() != null);
        EditText counted = row().findViewById(R.id.edit_sjkc);
        counted.setText("12");
        // Eleven digits exceed the int range, so the field falls back to the last count that
        // parsed (12), and the difference stays at 12 - 120 = -108.
        counted.setText("99999999999");
        assertEquals("12", counted.getText().toString());
        assertEquals("-108", text(row(), R.id.tv_chazhi));
        assertEquals(12, activity.allData.get(0).getSjkc());
    }
}
