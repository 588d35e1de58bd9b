/*
 * Shows a list of products as selectable rows, each with a quantity editor, a sell-type spinner
 * and a row total. It keeps two select-all checkboxes and a grand-total label in step with the
 * rows. Clicking a row toggles its product's checked flag and then re-syncs both select-all boxes.
 * Either select-all box pushes its own state to every row. Typing, the minus and plus buttons and
 * the spinner write back into the MyProducts objects of the list passed in. After each quantity
 * change the grand total is recomputed from the checked rows. deleteData removes checked products
 * from that same list.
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
import com.solveto.pda.moudle.MyProducts;

import java.math.BigDecimal;
import java.util.List;

public class OutstorageAdapter extends RecyclerView.Adapter<OutstorageAdapter.ViewHolder> {
    /**
     * This field is shared by every row's minus and plus buttons. Each click reloads it from that
     * row's text, or from the row's num when the text is empty.
     */
    private int value = 1;
    /**
     * Lower bound for a row's quantity: the minus button stops here and the text watcher raises
     * smaller numbers to it; when it is -1 the watcher skips clamping.
     */
    private int minValue = 1;

    /**
     * The two spinner labels; a row's sell_type is the index of the chosen label, so 0 means the
     * first.
     */
    String[] statusTypes = {"正常", "调换"};
    private TextView mTvShopcartTotal;
    private List<MyProducts> mAllData;
    private CheckBox mCheckboxAll, mCbAll;
    private Context context;

    /**
     * The views must be non-null, since all three calls below use them at once. The list may be
     * null: the total then shows 0.0 and checkAll unchecks both boxes.
     */
    public OutstorageAdapter(Context mContext, List<MyProducts> allData, TextView tvShopcartTotal, CheckBox checkboxAll, CheckBox cbAll) {
        context = mContext;
        mAllData = allData;
        this.mTvShopcartTotal = tvShopcartTotal;
        this.mCheckboxAll = checkboxAll;
        this.mCbAll = cbAll;
        ShowTotalPrice();
        setListener();
        checkAll();
    }


    /**
     * Registers the row-click toggle and the two select-all boxes. Each box applies only its own
     * checked state to every row and then refreshes the total; it does not set the other box.
     */
    private void setListener() {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int positon) {
                // positon comes from getLayoutPosition in the ViewHolder click. notifyItemChanged
                // rebinds the row so cb_gov shows the new flag, and checkAll then re-derives both
                // select-all boxes.
                MyProducts myProducts = mAllData.get(positon);
                myProducts.setChecked(!myProducts.isChecked());
                notifyItemChanged(positon);
                checkAll();
                ShowTotalPrice();
            }
        });
        mCheckboxAll.setOnClickListener(new View.OnClickListener() {//全选按钮的点击事件
            @Override
            public void onClick(View v) {

                boolean isChecked = mCheckboxAll.isChecked();
                checkAll_none(isChecked);
                ShowTotalPrice();

            }
        });

        mCbAll.setOnClickListener(new View.OnClickListener() {//全选按钮的点击事件
            @Override
            public void onClick(View v) {
                boolean isChecked = mCbAll.isChecked();
                checkAll_none(isChecked);
                ShowTotalPrice();
            }
        });



    }

    /**
     * Sets every product's checked flag and rebinds each row. It does not touch the select-all
     * boxes or the total, so callers refresh the total afterwards.
     */
    public void checkAll_none(boolean isChecked) {
        if (mAllData != null && mAllData.size() >= 0) {
            for (int i = 0; i < mAllData.size(); i++) {
                MyProducts myProducts = mAllData.get(i);
                myProducts.setChecked(isChecked);
                notifyItemChanged(i);

            }
        }
    }

    /**
     * 根据商品条目的选中状态同步全选框
     */
    public void checkAll() {
        // Any unchecked product clears both boxes; they are set only when the checked count equals
        // the list size. For an empty list number and size are both 0, so both boxes end up
        // checked.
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
     * Called after every change to a checked flag or a quantity, so the label always reflects the
     * checked rows.
     */
    public void ShowTotalPrice() {
        mTvShopcartTotal.setText("合计：" + getTotalPrices());
    }

    /**
     * Both values go through Double.valueOf and the sum is rounded half-up to 2 places like the
     * per-row total, for example 3 × 2.8 = 8.4.
     */
    private double getTotalPrices() {
        double totalPrice = 0;
        if (mAllData != null && mAllData.size() >= 0) {
            for (int i = 0; i < mAllData.size(); i++) {
                MyProducts myProducts = mAllData.get(i);
                // Unchecked rows add nothing, so with no row checked the total is 0.0.
                if (myProducts.isChecked()) {
                    totalPrice += Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices());
                }
            }
        }
        // new BigDecimal(double) takes the exact binary value of the sum, so rounding works on
        // that expansion rather than on the decimal the user sees.
        return new BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Swaps the list and redraws all rows. The total label and select-all boxes keep their old
     * state until ShowTotalPrice or checkAll runs.
     */
    public void setmAllData(List<MyProducts> allData) {

        mAllData = allData;
        notifyDataSetChanged();
    }


    @Override
    public OutstorageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.item_layout1, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MyProducts myProducts = mAllData.get(position);
        // The label is 1-based: position 0 shows as product 1.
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
        // A new ArrayAdapter is built on every bind, with each entry drawn in txtvwSpinner of the
        // dropdown layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_style, R.id.txtvwSpinner, statusTypes);
        holder.spinner.setAdapter(adapter);
        // sell_type 0 selects the first label; any other value selects the second.
        if(myProducts.getSell_type()==0){
            holder.spinner.setSelection(0, true);
        }else{
            holder.spinner.setSelection(1, true);
        }
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  //更新视图
                    holder.spinner.setSelection(position, true);
                    // This position is the spinner index, which shadows the row position, so
                    // sell_type becomes 0 or 1.
                    myProducts.setSell_type(position);

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        holder.tv_producing_area.setText(myProducts.getProducing_area());
        holder.tv_specifications.setText(myProducts.getSpecifications());
        holder.stock_num.setText(myProducts.getStock());
        // Same formula as the grand total but for this row alone, e.g. num 4 × price 2.5 gives
        // 10.0, shown as "10.0".
        BigDecimal tv_gov_total_price = new BigDecimal(Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()));
        double f2 = tv_gov_total_price.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        holder.item_total.setText("" + f2);

        // The watcher added on focus is kept in the tag, so a rebind while the field has focus
        // removes it here. Otherwise it is removed when focus is lost.
        if (holder.tv_value.getTag() instanceof TextWatcher) {
            holder.tv_value.removeTextChangedListener((TextWatcher) holder.tv_value.getTag());
        }
        // The text is set after the old watcher is removed, so the bind does not clamp it or write
        // it back.
        holder.tv_value.setText("" + mAllData.get(position).getNum());
        holder.tv_value.setSelection(holder.tv_value.getText().toString().trim().length());


        TextWatcher watcher = new TextWatcher() {
            // The upper bound is read from stock once, when the watcher is built. Stock must parse
            // as an int, or binding throws NumberFormatException.
            int maxValue = Integer.parseInt(mAllData.get(position).getStock());

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (start < 0 || minValue == -1 || maxValue == -1) {
                    return;
                }
                // 将输入限制在 minValue 与库存之间
                    try {
                        // With stock 5, typing 7 replaces the text with "5". That setText fires
                        // the watcher again with 5, which is in range, so it stops there. Typing 0
                        // becomes "1" through the minValue branch. Empty or non-numeric text is
                        // only logged.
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


            @Override
            public void afterTextChanged(Editable s) {
                  // A lone "0" is replaced by "1", with the cursor moved to the end.
                  if (holder.tv_value.getText().toString().trim().equals("0")) {
                   holder.tv_value.setText("1");
                   holder.tv_value.setSelection(holder.tv_value.getText().toString().trim().length());
                   }
                // An empty field stores num 1 and totals the row as 1, while the field itself
                // stays empty. The overall total is refreshed after either.
                if (holder.tv_value.getText().toString().trim().length() > 0) {
                    // By this point the clamps have kept the text within minValue and stock. The
                    // row's num and its total are updated from it.
                    int num = Integer.parseInt(holder.tv_value.getText().toString().trim());
                    mAllData.get(position).setNum(num);
                    holder.tv_value.setSelection(holder.tv_value.getText().toString().trim().length());
                    BigDecimal tv_gov_total_price = new BigDecimal(Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()));
                    double f2 = tv_gov_total_price.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    holder.item_total.setText("" + f2);
                } else {
                    mAllData.get(position).setNum(1);
                    holder.tv_value.setSelection(holder.tv_value.getText().toString().trim().length());
                    BigDecimal tv_gov_total_price = new BigDecimal(Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()));
                    double f2 = tv_gov_total_price.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    holder.item_total.setText("" + f2);

                }
                ShowTotalPrice();

            }
        };
        // The watcher is live only while the field has focus, so text set by the bind is not
        // clamped or stored. The tag lets the next bind remove it if focus is never lost.
        holder.tv_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.tv_value.addTextChangedListener(watcher);
                    holder.tv_value.setTag(watcher);
                    Log.e("addTextChanged", "" + position);
                } else {
                    holder.tv_value.removeTextChangedListener(watcher);
                    Log.e("removeTextChanged", "" + position);

                }
            }
        });
        // Example: field "3" goes to 2, while field "1" stays 1 because value must exceed
        // minValue. Text, num, row total and grand total are then all updated.
        holder.iv_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the field is empty, the row's stored num is used.
                String valueStr = holder.tv_value.getText().toString().trim();
                if (!TextUtils.isEmpty(valueStr)) {
                    value = Integer.parseInt(valueStr);
                } else {
                    value = myProducts.getNum();
                }
                if (value > minValue) {
                    value--;
                }

                holder.tv_value.setText("" + value);
                myProducts.setNum(value);
                BigDecimal tv_gov_total_price = new BigDecimal(Double.valueOf(mAllData.get(position).getNum()) * Double.valueOf(myProducts.getPrices()));
                double f2 = tv_gov_total_price.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.item_total.setText("" + f2);
                ShowTotalPrice();
            }
        });
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            // The upper bound is taken from stock when the listener is built at bind time.
            int maxValue = Integer.parseInt(mAllData.get(position).getStock());

            @Override
            public void onClick(View v) {
                String valueStr = holder.tv_value.getText().toString().trim();
                if (!TextUtils.isEmpty(valueStr)) {
                    value = Integer.parseInt(valueStr);
                } else {
                    value = myProducts.getNum();
                }
                // With stock 5, field "4" goes to 5 and field "5" stays 5.
                if ((value < maxValue) && (value != maxValue)) {
                    value++;
                }

                holder.tv_value.setText("" + value);
                myProducts.setNum(value);
                BigDecimal tv_gov_total_price = new BigDecimal(Double.valueOf(mAllData.get(position).getNum()) * Double.valueOf(myProducts.getPrices()));
                double f2 = tv_gov_total_price.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.item_total.setText("" + f2);
                Log.e("列表刷新", "edittext的输入");
                ShowTotalPrice();

            }


        });
    }

    /**
     * 删除数据
     */
    public void deleteData() {
        // Example with [A checked, B checked, C]: at i=0 A is removed, and i-- brings i back to 0,
        // so B, now at index 0, is checked and removed too. C then stays. The following rows are
        // rebound because their labels and listeners depend on position. The total and select-all
        // boxes are not refreshed here.
        if (mAllData != null && mAllData.size() > 0) {
            for (int i = 0; i < mAllData.size(); i++) {
                MyProducts myProducts = mAllData.get(i);
                if (myProducts.isChecked()) {
                    mAllData.remove(myProducts);
                    notifyItemRemoved(i);
                    //适配器更新中有多个删除的时候，我们就需要刷新后面的数据了,所以添加如下一句代码
                    if (i != mAllData.size()) {
                        notifyItemRangeChanged(i, mAllData.size() - i);
                    }
                    notifyItemChanged(i);
                    // 删除后下一条移到当前下标，需要重新检查
                    i--;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mAllData == null ? 0 : mAllData.size();
    }

    /**
     * Holds the row's views; iv_sub and iv_add are TextViews used as minus and plus buttons.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_desc_gov, tv_price_gov, tv_purchase_contract_num, tv_supplier, tv_system_certification, supplier_address, tv_ingredients, tv_supplier_mobile, tv_level, tv_producing_area, tv_specifications, iv_sub, iv_add, tv_chanpin, tv_bar_code, stock_num, item_total, sell_kind;
        private CheckBox cb_gov;
        private EditText tv_value;
        Spinner spinner;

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
            item_total = itemView.findViewById(R.id.item_total);
            stock_num = itemView.findViewById(R.id.stock_num);
            spinner = itemView.findViewById(R.id.spinner);

            // A tap anywhere on the row reports its current layout position. Nothing happens until
            // a listener is set, and the constructor sets one in setListener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getLayoutPosition());
                    }

                }
            });
        }
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int positon);
    }

    /**
     * Replacing the listener replaces the toggle installed by setListener, so row clicks then no
     * longer check rows or refresh the total.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
