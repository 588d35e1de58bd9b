/*
 * Drives the stock-out screen against the test server. A scanned code that is in stock becomes a
 * row whose count is capped by that stock. A submit opens a dialog listing the outlets, and one
 * outlet must be picked before the list is sent. The tests check the counts, the totals, the sent
 * JSON, the toasts, and the stock the server keeps.
 */
package com.solveto.pda;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OutStorageActivityTest extends AppTestBase {

    /**
     * A code that the stock-out screen refuses with its no-stock toast.
     */
    private static final String TEA = "6901234560046";

    private static OutStorageActivity screen() {
        loggedIn("[2,3,4,5,6,7]");
        return start(OutStorageActivity.class);
    }

    private static OutStorageActivity screenWith(String code) throws Exception {
        OutStorageActivity activity = screen();
        scan(activity, R.id.outstorage_scanimg, code);
        // The adapter is set once the answer for the first scanned code has been handled.
        waitFor(() -> activity.recyclerView.getAdapter() != null);
        return activity;
    }

    /** Confirms the list, and in the outlet dialog picks the outlet at that position (-1: none). */
    private static void confirmTo(OutStorageActivity activity, int outlet) throws Exception {
        click(activity, R.id.submit_outstorage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView outlets = dialog.findViewById(R.id.recycler);
        // Waits until the dialog's list holds the three outlets from the server before picking
        // one. The confirm control then either sends the list or refuses it.
        waitFor(() -> outlets.getAdapter() != null && outlets.getAdapter().getItemCount() == 3);
        if (outlet >= 0) {
            row(outlets, outlet).performClick();
        }
        dialog.findViewById(R.id.sunmit_outstortv).performClick();
    }

    @Test
    public void goodsGoOutToThePickedOutletWithTheirSellType() throws Exception {
        OutStorageActivity activity = screenWith(BISCUIT);
        View row = row(activity.recyclerView, 0);
        assertEquals("40", ((TextView) row.findViewById(R.id.stock_num)).getText().toString());
        // One biscuit totals 10.0 on this screen, so a typed 3 gives 30.0, as in the last test.
        assertEquals("合计：10.0", ((TextView) activity.findViewById(R.id.tv_shopcart_total)).getText().toString());
        Spinner sellType = row.findViewById(R.id.spinner);
        sellType.setSelection(1);
        row.findViewById(R.id.dialog_increaseNum).performClick();

        confirmTo(activity, 1);
        waitForToast("出库成功！");
        assertTrue(activity.isFinishing());
        // The sent list holds the row's id, its count raised to 2 and the sell type at spinner
        // position 1. The server's stock then drops to 40 - 2 = 38.
        assertEquals("[{\"id\":2,\"num\":2,\"sell_type\":1}]", activity.jsonString);
        assertEquals(38, server.stockOf(BISCUIT));
    }

    @Test
    public void countsAreCappedByStock() throws Exception {
        OutStorageActivity activity = screenWith(BISCUIT);
        View row = row(activity.recyclerView, 0);
        EditText count = row.findViewById(R.id.dialog_num);
        count.requestFocus();
        // A typed 99 is cut to the stock of 40, plus cannot pass that cap, and minus then steps
        // the model down to 39.
        count.setText("99");
        assertEquals("40", count.getText().toString());
        row.findViewById(R.id.dialog_increaseNum).performClick();
        assertEquals("40", count.getText().toString());
        row.findViewById(R.id.dialog_reduceNum).performClick();
        assertEquals(39, activity.allData.get(0).getNum());
    }

    @Test
    public void refusalsAreShown() throws Exception {
        OutStorageActivity activity = screen();
        scan(activity, R.id.outstorage_scanimg, TEA);
        // A refused code adds no row, so the submit that follows is refused as an empty list.
        waitForToast("库存中暂无此商品！");
        click(activity, R.id.submit_outstorage);
        waitForToast("产品列表为空，请先添加产品！");

        // A second screen is built for the missing-outlet case. Confirming with no outlet picked
        // is refused, and the stock stays at 40.
        activity = screenWith(BISCUIT);
        confirmTo(activity, -1);
        waitForToast("请选择门店");
        assertEquals(40, server.stockOf(BISCUIT));
    }

    @Test
    public void aClearedCountStepsFromItsOwnRow() throws Exception {
        OutStorageActivity activity = screenWith(BISCUIT);
        scan(activity, R.id.outstorage_scanimg, MILK);
        // Milk is scanned after the biscuits, so it takes row 1.
        waitFor(() -> row(activity.recyclerView, 1) != null);
        View milk = row(activity.recyclerView, 1);
        ((EditText) milk.findViewById(R.id.dialog_num)).setText("50");
        milk.findViewById(R.id.dialog_increaseNum).performClick();
        View biscuits = row(activity.recyclerView, 0);
        EditText count = biscuits.findViewById(R.id.dialog_num);
        count.requestFocus();
        // The biscuits' count is emptied while milk holds 51. Plus still steps from the biscuits'
        // own stored count of 1 to 2.
        count.setText("");
        biscuits.findViewById(R.id.dialog_increaseNum).performClick();
        assertEquals("2", count.getText().toString());
        assertEquals(2, activity.allData.get(0).getNum());
    }

    @Test
    public void aTypedCountAndTheOtherSelectAllBoxRetotal() throws Exception {
        OutStorageActivity activity = screenWith(BISCUIT);
        TextView total = activity.findViewById(R.id.tv_shopcart_total);
        EditText count = row(activity.recyclerView, 0).findViewById(R.id.dialog_num);
        count.requestFocus();
        count.setText("3");
        // 3 x 10.0 = 30.0. The cb_all click then takes the row out of the total.
        assertEquals("合计：30.0", total.getText().toString());
        click(activity, R.id.cb_all);
        assertEquals("合计：0.0", total.getText().toString());
    }
}
