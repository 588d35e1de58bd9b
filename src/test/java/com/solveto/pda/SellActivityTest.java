/*
 * Drives the sell screen as a cashier does: bar codes are scanned into rows, then quantities,
 * discounts and ticks are changed. Each change is checked against the running total and against
 * the confirm string and payment handed to the pay screen. The sums use 3.50 for milk and 12.50
 * for biscuits, of which 40 are in stock. Two tests start the pay screen directly and check what
 * the server recorded after a completed, refused or unsent payment.
 */
package com.solveto.pda;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SellActivityTest extends AppTestBase {

    /**
     * One confirm-string row: goods id 1 (the milk), two of them, with discount 100 meaning full
     * price.
     */
    private static final String MILK_2 = "{\"id\":1,\"num\":2,\"sell_type\":0,\"discount\":100}";

    /**
     * Set by open(), which each test must call before scan() or row().
     */
    private SellActivity activity;

    /** The sell screen of a user with the sell right, once its discount list is in. */
    private TextView open() throws Exception {
        loggedIn("[2,3,4,5,6,7]");
        activity = start(SellActivity.class);
        // A size of 4 shows the discount choices have loaded; the first test relies on them when
        // it selects choice 2 in a row's spinner.
        waitFor(() -> activity.discountList.size() == 4);
        return activity.findViewById(R.id.tv_shopcart_total);
    }

    private void scan(String barCode) {
        // This is the typed path: the bar code goes into the sell field and the search icon is
        // tapped. The first test also uses the scan button once.
        type(activity, R.id.et_pnsell, barCode);
        click(activity, R.id.img_sellsearch);
    }

    private View row(int position) {
        return row((RecyclerView) activity.findViewById(R.id.recyclerView2), position);
    }

    /** Waits for the row, then lets its discount list report its first selection. */
    private View shownRow(int position) throws Exception {
        waitFor(() -> row(position) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return row(position);
    }

    @Test
    public void scannedRowsWithTheirDiscountsGoToPayWithTheTotalShown() throws Exception {
        TextView total = open();
        // The first milk comes through the scan button and the second by typed bar code. Both add
        // to the same row, so its count becomes 2 and no second row appears.
        scan(activity, R.id.sell_scanimg, MILK);
        shownRow(0);
        scan(MILK);
        waitFor(() -> "2".equals(text(row(0), R.id.dialog_num)));
        scan(BISCUIT);
        // A new good gets its own row at position 1, showing its stock of 40 and a count of 1.
        assertEquals("40", text(shownRow(1), R.id.all_stock_num));
        assertEquals("1", text(row(1), R.id.dialog_num));
        ((Spinner) row(1).findViewById(R.id.spinner_zhekou)).setSelection(2); // 八折
        // The total traces as 2 × 3.50 + 12.50 × 0.80 = 7.0 + 10.0 = 17.0.
        waitFor(() -> row(1) != null && "合计：￥17.0 元".equals(total.getText().toString()));
        assertEquals("10.0", text(row(1), R.id.item_total));

        click(activity, R.id.submit_sell);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // Rows are sent in list order with their counts and discounts, and the payment extra is
        // the number in the shown total.
        assertEquals("[" + MILK_2 + ",{\"id\":2,\"num\":1,\"sell_type\":0,\"discount\":80}]", pay.getStringExtra("confirm_str"));
        assertEquals("合计：￥" + pay.getStringExtra("payment") + " 元", total.getText().toString());
    }

    @Test
    public void theQuantityStopsAtTheStock() throws Exception {
        TextView total = open();
        scan(BISCUIT);
        EditText quantity = shownRow(0).findViewById(R.id.dialog_num);
        // A typed 99 is cut back at once to the stock of 40, and the + button stops there too, so
        // the total is 40 × 12.50 = 500.0.
        quantity.setText("99");
        assertEquals("40", quantity.getText().toString());
        row(0).findViewById(R.id.dialog_increaseNum).performClick();
        assertEquals("40", quantity.getText().toString());
        assertEquals("合计：￥500.0 元", total.getText().toString());

        // A further scan of a good already at its stock is refused with a toast and leaves the
        // count at 40.
        scan(BISCUIT);
        waitForToast("库存已无此类商品！");
        assertEquals("40", text(row(0), R.id.dialog_num));
    }

    @Test
    public void aTypedDiscountStaysWithin0To100() throws Exception {
        TextView total = open();
        scan(MILK);
        EditText discount = shownRow(0).findViewById(R.id.et_discount);
        // Typed discounts are clamped: 150 becomes 100 and −5 becomes 0, which prices the milk at
        // nothing.
        discount.setText("150");
        assertEquals("100", discount.getText().toString());
        discount.setText("-5");
        assertEquals("0", discount.getText().toString());
        assertEquals("合计：￥0.0 元", total.getText().toString());
        // 50 % of 3.50 gives 1.75, both for the row and for the whole total.
        discount.setText("50");
        assertEquals("1.75", text(row(0), R.id.item_total));
        assertEquals("合计：￥1.75 元", total.getText().toString());
    }

    @Test
    public void onlyCheckedRowsAreTotalledAndSold() throws Exception {
        TextView total = open();
        scan(MILK);
        shownRow(0);
        scan(BISCUIT);
        shownRow(1);
        // With both rows ticked the total is 3.50 + 12.50 = 16.0; the select-all box then unticks
        // and reticks both.
        assertEquals("合计：￥16.0 元", total.getText().toString());
        click(activity, R.id.checkbox_all);
        assertEquals("合计：￥0.0 元", total.getText().toString());
        click(activity, R.id.checkbox_all);
        assertEquals("合计：￥16.0 元", total.getText().toString());

        activity.allData.get(1).setChecked(false); // the biscuits' row unticked
        // The tick is changed in the data without a click, so the total is read after the +
        // button: 2 × 3.50 = 7.0, with the biscuits left out.
        row(0).findViewById(R.id.dialog_increaseNum).performClick();
        assertEquals("合计：￥7.0 元", total.getText().toString());
        click(activity, R.id.submit_sell);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        // Only ticked rows are sent, and the payment is their total.
        assertEquals("[" + MILK_2 + "]", pay.getStringExtra("confirm_str"));
        assertEquals("7.0", pay.getStringExtra("payment"));
    }

    @Test
    public void refusedScansAndAnEmptyListAddNothing() throws Exception {
        open();
        click(activity, R.id.submit_sell);
        // Submitting an empty list gives a toast and starts nothing.
        assertEquals("产品列表为空，请先添加产品！", ShadowToast.getTextOfLatestToast());
        // An unknown bar code and a good with no stock each give their own toast. Neither adds a
        // row, so the empty-list placeholder stays and no pay screen starts.
        scan("6900000000000");
        waitForToast("商品不存在");
        scan("6901234560046"); // green tea, stock 0
        waitForToast("库存中暂无此商品！");
        assertTrue(shown(activity).contains("暂无产品"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void completingThePaymentRecordsTheOrderAndReturnsToTheMenu() throws Exception {
        loggedIn("[2,3,4,5,6,7]");
        PayActivity pay = pay("[" + MILK_2 + "]", "7.0");
        // Waiting for the QR code path means the pay screen's first request has been answered
        // before complete is tapped.
        waitFor(() -> "static/qrcode.png".equals(pay.qrcode));
        click(pay, R.id.btn_complete);
        waitForToast("交易成功！");
        waitFor(pay::isFinishing);
        // Exactly one order is recorded, and the milk stock drops by the 2 sold, to 118.
        assertEquals(1, server.orderCount());
        assertEquals(118, server.stockOf(MILK));
        Intent menu = shadowOf(pay).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        // Because of FLAG_ACTIVITY_CLEAR_TOP, screens above an existing menu are closed rather
        // than a second menu being stacked on them.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aRefusedOrUnsentPaymentSaysWhyAndStays() throws Exception {
        loggedIn("[2,3,4,5,6,7]");
        // This asks for 41 biscuits against a stock of 40, priced 41 × 12.50 = 512.5.
        PayActivity pay = pay("[{\"id\":2,\"num\":41,\"sell_type\":0,\"discount\":100}]", "512.5");
        click(pay, R.id.btn_complete);
        waitForToast("库存不足");
        // A refused order records nothing and leaves the stock at 40.
        assertEquals(0, server.orderCount());
        assertEquals(40, server.stockOf(BISCUIT));
        // With the server stopped, the same click gives the network-error toast. After both
        // failures the pay screen stays open and starts no other screen.
        server.stop();
        click(pay, R.id.btn_complete);
        waitForToast(pay.getString(R.string.network_error));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void aTappedRowAndTheOtherSelectAllBoxRetotal() throws Exception {
        TextView total = open();
        scan(MILK);
        shownRow(0);
        scan(BISCUIT);
        shownRow(1).performClick(); // the biscuits' row unticked
        // Tapping the row unticks it, which leaves only the milk at 3.5 and unticks the select-all
        // box.
        assertEquals("合计：￥3.5 元", total.getText().toString());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_all)).isChecked());
        // cb_all is a second select-all box; ticking it brings both rows back to 16.0.
        click(activity, R.id.cb_all);
        assertEquals("合计：￥16.0 元", total.getText().toString());
    }

    @Test
    public void aTypedDiscountOutlastsTheNextScan() throws Exception {
        TextView total = open();
        scan(MILK);
        ((EditText) shownRow(0).findViewById(R.id.et_discount)).setText("50");
        scan(BISCUIT);
        shownRow(1);
        // The milk keeps its typed 50 after the biscuits' row is added: 1.75 + 12.50 = 14.25, and
        // the row's data still holds 50.
        assertEquals("合计：￥14.25 元", total.getText().toString());
        assertEquals(50, activity.allData.get(0).getDiscount());
    }
}
