/*
 * Drives a checkout-style product list where each row shows a product with a check box, an
 * editable quantity, an editable discount percentage and a discount spinner. The adapter keeps a
 * grand total of checked rows in a caller-supplied TextView. Every edit writes back into the
 * shared MyProducts objects, recomputes that row's total (quantity × price × discount/100, rounded
 * half-up to two places) and then calls ShowTotalPrice. Two caller-supplied "select all" check
 * boxes are kept in step by checkAll after a row toggle, and clicking either one sets every row
 * through checkAll_none. Because holders are recycled, each bind detaches the previous
 * TextWatchers stored in the EditText tags before setting text.
 */
package com.solveto.pda.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solveto.pda.R;
import com.solveto.pda.moudle.Discount;
import com.solveto.pda.moudle.MyProducts;

import java.math.BigDecimal;
import java.util.List;

public class SellAdapter extends RecyclerView.Adapter<SellAdapter.ViewHolder> {

    /**
     * Product list held by reference, so row edits, check toggles and deleteData all change the
     * caller's objects and list directly.
     */
    private List<MyProducts> mAllData;
    private Context context;
    /**
     * Two separate "select all" boxes that receive the same checked state from checkAll. Clicking
     * either one applies its state to all rows.
     */
    private CheckBox mCheckboxAll;
    private CheckBox mCbAll;
    private TextView mTvShopcartTotal;
    private OnItemClickListener onItemClickListener;
    /**
     * Discount choices for the spinner. Each entry supplies a display name and a percentage that
     * is compared with the product's discount.
     */
    List<Discount> list;
    String path;
    String[] s;
    private int value = 1;
    /**
     * Lower bound for the quantity, used by both the typed field and the minus button.
     */
    private int minValue = 1;

    /**
     * The fields must be set before the three calls: ShowTotalPrice writes to the total view,
     * setListener attaches to both check boxes, and checkAll reads the list to set them. Passing
     * null for either check box or for the total view fails here.
     */
    public SellAdapter(Context mContext, List<MyProducts> allData, TextView tvShopcartTotal, CheckBox checkboxAll, CheckBox cbAll, List<Discount> list) {
        this.context = mContext;
        this.mAllData = allData;
        this.mTvShopcartTotal = tvShopcartTotal;
        this.mCheckboxAll = checkboxAll;
        this.mCbAll = cbAll;
        this.list = list;
        ShowTotalPrice();
        setListener();
        checkAll();
    }




    /**
     * A row tap toggles one product and then resyncs the select-all boxes, while a select-all
     * click sets every product. Both paths end with ShowTotalPrice so the total matches the new
     * check state.
     */
    private void setListener() {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int positon) {
                MyProducts myProducts = mAllData.get(positon);
                // Flips the product's own flag rather than the view's, then rebinds that row so
                // its check box shows the new state.
                myProducts.setChecked(!myProducts.isChecked());
                notifyItemChanged(positon);

                checkAll();
                ShowTotalPrice();
            }
        });

        mCheckboxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled itself when onClick runs, so its current state is
                // the one the user chose.
                boolean isChecked = mCheckboxAll.isChecked();
                checkAll_none(isChecked);
                ShowTotalPrice();
            }
        });

        mCbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isChecked = mCbAll.isChecked();

                checkAll_none(isChecked);
                ShowTotalPrice();
            }
        });
    }

    /**
     * Sets every product to the given state and rebinds each row. It leaves the select-all boxes
     * alone, since the clicked box already shows that state.
     */
    public void checkAll_none(boolean ischecked) {
        if (mAllData != null && mAllData.size() >= 0) {
            for (int i = 0; i < mAllData.size(); i++) {
                MyProducts myProducts = mAllData.get(i);
                myProducts.setChecked(ischecked);

                notifyItemChanged(i);
            }
        }

    }


    /**
     * Both boxes become unchecked as soon as one unchecked product is seen, and become checked
     * only when the count of checked products equals the list size. An empty list gives 0 == 0, so
     * both boxes end checked; a null list leaves both unchecked.
     */
    public void checkAll() {
        if (mAllData != null && mAllData.size() >= 0) {
            int number = 0;
            for (int i = 0; i < mAllData.size(); i++) {
                MyProducts myProducts = mAllData.get(i);
                if (!myProducts.isChecked()) {
                    mCheckboxAll.setChecked(false);
                    mCbAll.setChecked(false);
                } else {
                    number++;
                }
            }
            if (number == mAllData.size()) {
                mCheckboxAll.setChecked(true);
                mCbAll.setChecked(true);
            }
        } else {
            mCheckboxAll.setChecked(false);
            mCbAll.setChecked(false);
        }
    }

    /**
     * Rounds through BigDecimal half-up to two places and then back to double, so trailing zeros
     * drop. A sum of 25.199999 shows as "合计：￥25.2 元", and 10 shows as 10.0.
     */
    public void ShowTotalPrice() {
        double f = getTotalPrices();
        //　把一个double类型的数保留两位小数
        //　四舍五入
        double f1 = new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        mTvShopcartTotal.setText("合计：" + "￥" + f1 + " " + "元");
    }

    /**
     * Sums num × price × discount/100 over checked products only, without rounding. For example,
     * num 3, price 10.5 and discount 80 give 3 × 10.5 × 0.8 = 25.2, while an unchecked product
     * adds nothing. An empty or null list gives 0.
     */
    private double getTotalPrices() {
        double totalPrice = 0;
        if (mAllData != null && mAllData.size() >= 0) {
            for (int i = 0; i < mAllData.size(); i++) {
                MyProducts myProducts = mAllData.get(i);
                if (myProducts.isChecked()) {
                    totalPrice = totalPrice + Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()) * Double.valueOf(myProducts.getDiscount() * 0.01);
                }
            }
        }
        return totalPrice;
    }

    /**
     * Replaces the list and redraws all rows. The grand total and select-all boxes stay as they
     * were until the next edit or toggle.
     */
    public void setmAllData(List<MyProducts> mAllData) {
        this.mAllData = mAllData;
        notifyDataSetChanged();
    }


    @Override
    public SellAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without a parent, so the layout root's own layout parameters are not applied
        // and RecyclerView supplies default ones.
        View itemView = View.inflate(context, R.layout.item_layout2, null);

        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SellAdapter.ViewHolder holder, final int position) {
        path = context.getResources().getString(R.string.path);
        // The holder may have shown a different product on its previous bind, so every listener
        // below is re-created and captures this product and position.
        final MyProducts myProducts = mAllData.get(position);
        holder.tv_chanpin.setText("产品" + (position + 1));
        holder.tv_bar_code.setText(myProducts.getBar_code());
        holder.cb_gov.setChecked(myProducts.isChecked());
        holder.tv_desc_gov.setText(myProducts.getName());
        holder.tv_price_gov.setText("￥" + myProducts.getPrices());
        holder.tv_purchase_contract_num.setText(myProducts.getPurchase_contract_num());
        holder.tv_supplier.setText(myProducts.getSupplier());
        holder.tv_system_certification.setText(myProducts.getSystem_certification());
        holder.supplier_address.setText(myProducts.getSupplier_address());
        holder.tv_ingredients.setText(myProducts.getIngredients());
        holder.tv_supplier_mobile.setText(myProducts.getSupplier_mobile());
        holder.tv_level.setText(myProducts.getLevel());
        // A row tap first refills an empty quantity field from the stored quantity, then reports
        // the holder's current layout position, which can differ from the bound position after
        // insertions or removals.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.tv_value.getText().toString().trim().length() == 0) {
                    holder.tv_value.setText(myProducts.getNum() + "");
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getLayoutPosition());
                }

            }
        });
        Log.e("discount", list.toString());
        // Spinner labels are rebuilt on every bind from the discount list in the same order, so a
        // spinner index is also an index into list.
        String[] s = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            s[i] = list.get(i).getName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_style, R.id.txtvwSpinner, s);
        holder.spinner_zhekou.setAdapter(adapter);
        // Choosing an entry copies that entry's discount into the product and its field, and
        // refreshes the line total and grand total. The spinner also reports its initial selection
        // after binding; that report is skipped, so a typed discount no entry holds is kept.
        holder.spinner_zhekou.setTag(null);
        holder.spinner_zhekou.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (holder.spinner_zhekou.getTag() == null) {
                    holder.spinner_zhekou.setTag(position);
                    return;
                }
                holder.spinner_zhekou.setSelection(position, true);
                // The chosen entry's percentage overwrites any typed discount. Setting the field
                // text also triggers the discount watcher, which stores the same value and
                // recomputes the totals again.
                myProducts.setDiscount(list.get(position).getDiscount());
                holder.et_discount.setText(myProducts.getDiscount() + "");
                //　把一个double类型的数保留两位小数
                //　四舍五入
                double f = new BigDecimal((Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()) * Double.valueOf(myProducts.getDiscount() * 0.01))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.item_total.setText(f + "");
                ShowTotalPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects the entry whose percentage equals the product's. If several match, the last
        // one wins; if none match, the spinner stays on its default entry.
        for (int i = 0; i < list.size(); i++) {
            if (myProducts.getDiscount() == list.get(i).getDiscount()) {
                holder.spinner_zhekou.setSelection(i, true);
            }
        }

        holder.tv_producing_area.setText(myProducts.getProducing_area());
        holder.tv_specifications.setText(myProducts.getSpecifications());
        holder.all_stock_num.setText(myProducts.getAll_stock_num() + "");
        //　把一个double类型的数保留两位小数
        //　四舍五入
        double f = new BigDecimal((Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()) * Double.valueOf(myProducts.getDiscount() * 0.01))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        holder.item_total.setText(f + "");
    // The previous bind's watcher is removed before the setText below. Otherwise that text change
    // would run a watcher holding another row's position and overwrite that product's quantity.
    if (holder.tv_value.getTag() instanceof TextWatcher){
    holder.tv_value.removeTextChangedListener((TextWatcher) holder.tv_value.getTag());
}
        holder.tv_value.setText(mAllData.get(position).getNum() + "");
        TextWatcher watcher = new TextWatcher() {
            // Stock is read once, when the watcher is created, so the cap stays at the bound value
            // even if the product's stock changes later.
            int maxValue = mAllData.get(position).getAll_stock_num();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps the typed quantity into minValue..stock: with stock 5, typing "9" becomes
                // "5" and "0" becomes "1". Each setText here re-enters the watcher with the
                // clamped text. Text that is not a whole number, including an empty field, is only
                // logged.
                if (start >= 0 && minValue != -1 && maxValue != -1) {
                    try {
                        int num = Integer.parseInt(s.toString());
                        if (num > maxValue) {
                            holder.tv_value.setText(String.valueOf(maxValue));
                        } else if (num < minValue) {
                            holder.tv_value.setText(String.valueOf(minValue));
                        }

                    } catch (NumberFormatException e) {
                        Log.e("ontextchanged", "==" + e.toString());
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (holder.tv_value.getText().toString().trim().equals("0")) {
                    holder.tv_value.setText("" + 1);
                    holder.tv_value.setSelection(holder.tv_value.getText().toString().trim().length());
                }
                // A non-empty field is stored as the product's quantity and both totals are
                // refreshed. An empty field stores 1 in the product but leaves the field blank
                // until a row tap or a rebind refills it.
                if (holder.tv_value.getText().toString().trim().length() > 0) {
                    int num = Integer.parseInt(holder.tv_value.getText().toString().trim());

                    mAllData.get(position).setNum(num);

                    // Moves the cursor to the end after any clamping has rewritten the text.
                    holder.tv_value.setSelection(holder.tv_value.getText().toString().trim().length());
                    //　把一个double类型的数保留两位小数
                    //　四舍五入
                    BigDecimal bigDecimal = new BigDecimal((Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()) * Double.valueOf(myProducts.getDiscount() * 0.01)));
                    double f2 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    holder.item_total.setText(f2 + "");
                    ShowTotalPrice();

                } else {
                    mAllData.get(position).setNum(1);
                    BigDecimal bigDecimal = new BigDecimal((Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()) * Double.valueOf(myProducts.getDiscount() * 0.01)));
                    double f2 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    holder.item_total.setText(f2 + "");
                    ShowTotalPrice();
                }
            }
        };
        holder.tv_value.addTextChangedListener(watcher);
        // Remember the watcher so a recycled holder can detach it before rebinding
        holder.tv_value.setTag(watcher);
        // Same detach-before-setText step as for the quantity field, applied here to the discount
        // watcher.
        if (holder.et_discount.getTag() instanceof TextWatcher) {
            holder.et_discount.removeTextChangedListener((TextWatcher) holder.et_discount.getTag());
        }
        holder.et_discount.setText(myProducts.getDiscount() + "");
        TextWatcher discountWatcher = new TextWatcher() {
            // Bounds for the discount percentage: 0 makes the row total zero, and 100 leaves the
            // full price.
            int min = 0;
            int max = 100;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips one leading zero as the user types, so "05" becomes "5" with the cursor
                // after it. The setText re-enters this watcher with the shortened text.
                if (s.toString().length() >= 2 && s.toString().startsWith("0")) {
                    holder.et_discount.setText(s.toString().substring(1));
                    holder.et_discount.setSelection(s.toString().length() - 1);
                }
                // Values above 100 are rewritten, so "150" becomes "100". Text that fails to
                // parse, such as an empty field, is only logged.
                if (start >= 0 && min != -1 && max != -1) {
                    try {
                        int num = Integer.parseInt(s.toString());
                        if (num > max) {
                            holder.et_discount.setText(String.valueOf(max));
                        } else if (num < min) {
                            holder.et_discount.setText(String.valueOf(min));
                        }

                    } catch (NumberFormatException e) {
                        Log.e("ontextchanged", "==" + e.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A non-empty field becomes the product's discount and refreshes both totals. An
                // empty field is set to "0", which re-runs this watcher and stores discount 0, so
                // the row total drops to 0.00 and shows as 0.0.
                if (holder.et_discount.getText().toString().trim().length() > 0) {
                    int discount = Integer.parseInt(holder.et_discount.getText().toString().trim());
                    mAllData.get(position).setDiscount(discount);
                    holder.et_discount.setSelection(holder.et_discount.getText().toString().trim().length());

                    BigDecimal bigDecimal1 = new BigDecimal((Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()) * Double.valueOf(myProducts.getDiscount() * 0.01)));
                    double f3 = bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    holder.item_total.setText(f3 + "");
                    ShowTotalPrice();
                } else {
                    holder.et_discount.setText("0");
                    holder.et_discount.setSelection(1);
                    Integer.parseInt(holder.et_discount.getText().toString().trim());
                    mAllData.get(position).setDiscount(0);
                    BigDecimal bigDecimal1 = new BigDecimal((Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()) * Double.valueOf(myProducts.getDiscount() * 0.01)));
                    double f3 = bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    holder.item_total.setText(f3 + "");
                    ShowTotalPrice();
                }
            }
        };
        holder.et_discount.addTextChangedListener(discountWatcher);
        holder.et_discount.setTag(discountWatcher);

        // value is shared by every row, so it is reloaded from this row's field, or its stored
        // quantity when the field is empty, before stepping. It never goes below minValue (1).
        holder.iv_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String valueStr = holder.tv_value.getText().toString().trim();
                if (!TextUtils.isEmpty(valueStr)) {
                    value = Integer.parseInt(valueStr);
                } else {
                    value = myProducts.getNum();
                }
                // Steps down only while above 1, so a quantity of 1 stays 1. Setting the field
                // text also runs the quantity watcher, which stores the same value and refreshes
                // the totals.
                if (value > minValue) {
                    value--;
                }
                holder.tv_value.setText(value + "");
                myProducts.setNum(value);
                //　把一个double类型的数保留两位小数
                //　四舍五入
                double f = new BigDecimal((Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()) * Double.valueOf(myProducts.getDiscount() * 0.01))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.item_total.setText(f + "");
                ShowTotalPrice();
            }
        });

        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            int maxValue = mAllData.get(position).getAll_stock_num();

            @Override
            public void onClick(View v) {
                String valueStr = holder.tv_value.getText().toString().trim();
                if (!TextUtils.isEmpty(valueStr)) {
                    value = Integer.parseInt(valueStr);
                } else {
                    value = myProducts.getNum();
                }
                // The cap comes from stock read at bind time, matching the watcher's cap. With
                // stock 5, a field showing 3 becomes 4 and one showing 5 stays 5.
                if (value < maxValue) {
                    value++;
                }
                holder.tv_value.setText(value + "");
                myProducts.setNum(value);
                //　把一个double类型的数保留两位小数
                //　四舍五入
                double f = new BigDecimal((Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()) * Double.valueOf(myProducts.getDiscount() * 0.01))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.item_total.setText(f + "");
                Log.e("列表刷新", "edittext的输入");
                ShowTotalPrice();
            }
        });


    }


    /**
     * Removes every checked product in one forward pass, telling the RecyclerView about each
     * removal and about the rows that shift up behind it. This changes the caller's list directly.
     */
    public void deleteData() {
        if (mAllData != null && mAllData.size() > 0) {
            for (int i = 0; i < mAllData.size(); i++) {
                MyProducts myProducts = mAllData.get(i);
                if (myProducts.isChecked()) {
                    mAllData.remove(myProducts);
                    notifyItemRemoved(i);//刷新被删除的地方
                    if (i != mAllData.size()) { // 如果移除的是最后一个，忽略
                        notifyItemRangeChanged(i, (mAllData.size() - i)); //刷新被删除数据，以及其后面的数据
                    }
                    notifyItemChanged(i);
                    // The next item has shifted into index i, so check it again
                    i--;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return mAllData == null ? 0 : mAllData.size();
    }

    /**
     * Looks up each row's views once at creation, so binding only sets values and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox cb_gov;
        private TextView tv_desc_gov;
        private TextView tv_price_gov;
        private TextView tv_purchase_contract_num;
        private TextView tv_bar_code;
        private TextView tv_supplier;
        private TextView tv_system_certification;
        private TextView supplier_address;
        private TextView tv_ingredients;
        private TextView tv_supplier_mobile;
        private TextView tv_level;
        private TextView tv_producing_area;
        private TextView tv_specifications;
        private TextView tv_chanpin;
        private TextView iv_sub;
        private TextView iv_add;
        private EditText tv_value;
        private EditText et_discount;
        private TextView item_total;
        private TextView all_stock_num;
        Spinner spinner_zhekou;
        private Spinner spinner;

        public ViewHolder(View itemView) {
            super(itemView);
            cb_gov = itemView.findViewById(R.id.cb_checked);
            tv_desc_gov = itemView.findViewById(R.id.tv_show);
            tv_price_gov = itemView.findViewById(R.id.goods_price);
            tv_purchase_contract_num = itemView.findViewById(R.id.tv_purchase_contract_num);
            tv_bar_code = itemView.findViewById(R.id.tv_bar_code);
            tv_supplier = itemView.findViewById(R.id.tv_supplier);
            tv_system_certification = itemView.findViewById(R.id.tv_system_certification);
            supplier_address = itemView.findViewById(R.id.supplier_address);
            tv_ingredients = itemView.findViewById(R.id.tv_ingredients);
            tv_supplier_mobile = itemView.findViewById(R.id.tv_supplier_mobile);
            tv_level = itemView.findViewById(R.id.tv_level);

            tv_producing_area = itemView.findViewById(R.id.tv_producing_area);
            tv_specifications = itemView.findViewById(R.id.tv_specifications);
            tv_chanpin = itemView.findViewById(R.id.tv_chanpin);
            iv_sub = itemView.findViewById(R.id.dialog_reduceNum);
            iv_add = itemView.findViewById(R.id.dialog_increaseNum);
            tv_value = itemView.findViewById(R.id.dialog_num);
            et_discount = itemView.findViewById(R.id.et_discount);
            item_total = itemView.findViewById(R.id.item_total);
            spinner_zhekou = itemView.findViewById(R.id.spinner_zhekou);
            all_stock_num = itemView.findViewById(R.id.all_stock_num);
        }
    }

    /**
     * Receives the layout position of the tapped row's holder.
     */
    public interface OnItemClickListener {
        void onItemClick(int positon);
    }

    /**
     * Replaces the single listener. The constructor already installs one through setListener, so
     * setting another removes the built-in check toggle and total refresh.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

}
