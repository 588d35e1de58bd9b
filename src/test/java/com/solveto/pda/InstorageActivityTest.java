/*
 * Drives the stock-in screen against the test server. Codes are scanned or typed, and each known
 * code becomes a row in allData with a count. The footer shows the total price of the checked
 * rows, and a submit sends the list and finishes the screen. The tests check the counts in the
 * fields and in the model, the total, the toasts, and the stock the server keeps afterwards.
 */
package com.solveto.pda;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InstorageActivityTest extends AppTestBase {

    private InstorageActivity screen() {
        loggedIn("[2,3,4,5,6,7]");
        return start(InstorageActivity.class);
    }

    @Test
    public void scannedAndTypedCodesAreCountedAndConfirmedIntoStock() throws Exception {
        InstorageActivity activity = screen();
        scan(activity, R.id.instorage_scanimg, MILK);
        // Waits for the adapter as well as the row, since later checks read the rows from the
        // laid-out list.
        waitFor(() -> activity.allData.size() == 1 && activity.recyclerView.getAdapter() != null);
        // the same code typed raises the row, another code adds one
        type(activity, R.id.et_pn, MILK);
        click(activity, R.id.img_insearch);
        // A code already in the list raises that row's count instead of adding a second row.
        waitFor(() -> activity.allData.get(0).getNum() == 2);
        type(activity, R.id.et_pn, BISCUIT);
        click(activity, R.id.img_insearch);
        waitFor(() -> activity.allData.size() == 2);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals("2", ((EditText) row(list, 0).findViewById(R.id.dialog_num)).getText().toString());
        // Two milk at 3.5 plus one biscuit at 12.5 gives 19.5. The biscuit's price follows from
        // the next test (37.5 / 3), and the milk's from (19.5 - 12.5) / 2.
        assertEquals("合计：19.5", ((TextView) activity.findViewById(R.id.tv_shopcart_total)).getText().toString());

        click(activity, R.id.submit_instorage);
        waitForToast("入库成功");
        assertTrue(activity.isFinishing());
        // The counts are added to the stock: 120 + 2 = 122 and 40 + 1 = 41.
        assertEquals(122, server.stockOf(MILK));
        assertEquals(41, server.stockOf(BISCUIT));
    }

    @Test
    public void minusAndPlusStepFromTheRowsOwnCount() throws Exception {
        InstorageActivity activity = screen();
        type(activity, R.id.et_pn, BISCUIT);
        click(activity, R.id.img_insearch);
        waitFor(() -> activity.allData.size() == 1);
        View row = row((RecyclerView) activity.findViewById(R.id.recyclerView), 0);
        EditText count = row.findViewById(R.id.dialog_num);
        TextView total = activity.findViewById(R.id.tv_shopcart_total);
        count.setText("3");
        // Minus and plus step from the row's own typed count: 3 goes down to 2 (total 25.0) and
        // back up to 3 (total 37.5).
        row.findViewById(R.id.dialog_reduceNum).performClick();
        assertEquals("2", count.getText().toString());
        assertEquals("合计：25.0", total.getText().toString());
        row.findViewById(R.id.dialog_increaseNum).performClick();
        assertEquals("3", count.getText().toString());
        assertEquals("合计：37.5", total.getText().toString());
        count.setText("1");
        // The count never drops below 1. Minus at 1 keeps it, and a typed 0 is put back to 1 in
        // both the field and the model.
        row.findViewById(R.id.dialog_reduceNum).performClick();
        assertEquals("1", count.getText().toString());
        count.setText("0");
        assertEquals("1", count.getText().toString());
        assertEquals(1, activity.allData.get(0).getNum());
    }

    @Test
    public void anUnknownCodeShowsTheServersMessageAndAnEmptyListIsNotSent() throws Exception {
        InstorageActivity activity = screen();
        type(activity, R.id.et_pn, "123");
        click(activity, R.id.img_insearch);
        // The not-found text is the server's answer, shown as the server sent it.
        waitForToast("商品不存在");
        click(activity, R.id.submit_instorage);
        // With no rows the submit is refused without changing anything, so the milk stock stays at
        // the seed's 120.
        waitForToast("产品列表为空，请先添加产品！");
        assertEquals(120, server.stockOf(MILK));
    }

    @Test
    public void aStockInThatCantReachTheServerSaysSoAndKeepsTheList() throws Exception {
        InstorageActivity activity = screen();
        type(activity, R.id.et_pn, MILK);
        click(activity, R.id.img_insearch);
        waitFor(() -> activity.allData.size() == 1);
        server.stop();
        click(activity, R.id.submit_instorage);
        waitForToast(activity.getString(R.string.network_error));
        // A failed request keeps the one row in allData and leaves the screen open.
        assertEquals(1, activity.allData.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCountTooLongForANumberLeavesTheStoredCount() throws Exception {
        InstorageActivity activity = screen();
        type(activity, R.id.et_pn, BISCUIT);
        click(activity, R.id.img_insearch);
        waitFor(() -> activity.allData.size() == 1);
        EditText count = row((RecyclerView) activity.findViewById(R.id.recyclerView), 0).findViewById(R.id.dialog_num);
        count.setText("12");
        // Eleven digits exceed the int range, so the field falls back to the last count that
        // parsed (12), and the model keeps 12.
        count.setText("99999999999");
        assertEquals("12", count.getText().toString());
        assertEquals(12, activity.allData.get(0).getNum());
    }

    @Test
    public void aClearedCountStepsFromItsOwnRow() throws Exception {
        InstorageActivity activity = screen();
        type(activity, R.id.et_pn, MILK);
        click(activity, R.id.img_insearch);
        waitFor(() -> activity.allData.size() == 1);
        type(activity, R.id.et_pn, BISCUIT);
        click(activity, R.id.img_insearch);
        waitFor(() -> activity.allData.size() == 2);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ((EditText) row(list, 0).findViewById(R.id.dialog_num)).setText("50");
        // Row 0 is raised from 50 to 51 first. The emptied row 1 still steps from its own stored
        // count of 1 to 2, not from row 0's count.
        row(list, 0).findViewById(R.id.dialog_increaseNum).performClick();
        EditText count = row(list, 1).findViewById(R.id.dialog_num);
        count.setText("");
        row(list, 1).findViewById(R.id.dialog_increaseNum).performClick();
        assertEquals("2", count.getText().toString());
        assertEquals(2, activity.allData.get(1).getNum());
    }

    @Test
    public void aTypedCountAndTheOtherSelectAllBoxRetotal() throws Exception {
        InstorageActivity activity = screen();
        type(activity, R.id.et_pn, BISCUIT);
        click(activity, R.id.img_insearch);
        waitFor(() -> activity.allData.size() == 1);
        TextView total = activity.findViewById(R.id.tv_shopcart_total);
        ((EditText) row((RecyclerView) activity.findViewById(R.id.recyclerView), 0).findViewById(R.id.dialog_num)).setText("3");
        // A typed count retotals at once: 3 x 12.5 = 37.5.
        assertEquals("合计：37.5", total.getText().toString());
        // A click on cb_all takes the row out of the total, which drops to 0.0.
        click(activity, R.id.cb_all);
        assertEquals("合计：0.0", total.getText().toString());
    }
}
