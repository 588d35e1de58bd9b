/*
 * Binds a list of MyProducts to rows showing product details, a checked flag, an editable quantity
 * with minus and plus buttons, and a row subtotal, while keeping two select-all checkboxes and a
 * total label in step. The caller's list is changed in place: clicks flip checked flags, edits and
 * buttons write num, and deleteData removes checked items. Each quantity or selection change ends
 * in ShowTotalPrice, which sums num times price over checked items only. The constructor wires the
 * listeners and reads both checkboxes and the label, so none of them may be null.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solveto.pda.R;
import com.solveto.pda.moudle.MyProducts;

import java.math.BigDecimal;
import java.util.List;

public class InstorageAdapter extends RecyclerView.Adapter<InstorageAdapter.ViewHolder> {

    /**
     * Same list object the caller passed in, not a copy, so checked flags, quantities and removals
     * made here are visible to the caller.
     */
    private List<MyProducts> mAllData;
    private Context context;
    /**
     * Both checkboxes act as select-all controls; checkAll sets them together, and a click on
     * either applies its own state to every row.
     */
    private CheckBox mCheckboxAll;
    private CheckBox mCbAll;
    /**
     * Label that ShowTotalPrice rewrites after every selection or quantity change.
     */
    private TextView mTvShopcartTotal;

    //加减的值
    private int value = 1;
    /**
     * Bounds for the minus and plus buttons only: minus never goes below 1 and plus never above
     * 10000. Typed text is checked only for the exact value "0".
     */
    private int minValue = 1;
    private int maxValue = 10000;

    public InstorageAdapter(Context mContext,
                            List<MyProducts> allData,
                            TextView tvShopcartTotal,
                            CheckBox checkboxAll,
                            CheckBox cbAll) {
        this.context = mContext;
        this.mAllData = allData;
        this.mTvShopcartTotal = tvShopcartTotal;
        this.mCheckboxAll = checkboxAll;
        this.mCbAll = cbAll;
        // Run before any listener exists so the label already reflects items that arrive checked.
        ShowTotalPrice();

        setListener();
        // Sets the select-all boxes from the initial flags; for example, a list whose items are
        // all checked starts with both boxes ticked.
        checkAll();
    }

    //添加监听器
    private void setListener() {
        // Row clicks flip that item's flag, redraw just that row, then re-derive the select-all
        // boxes and the total, in that order, so both see the new flag.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int positon) {
                MyProducts myProducts = mAllData.get(positon);
                myProducts.setChecked(!myProducts.isChecked());
                notifyItemChanged(positon);
                checkAll();
                ShowTotalPrice();
            }
        });
        // By the time onClick runs the checkbox has already toggled itself, so isChecked is the
        // state to apply to every row.
        mCheckboxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    //全选或反选
    public void checkAll_none(boolean isChecked) {
        // Only a null list skips the loop; an empty list simply runs no iterations.
        if (mAllData != null && mAllData.size() >= 0) {
            for (int i = 0; i < mAllData.size(); i++) {
                MyProducts myProducts = mAllData.get(i);
                myProducts.setChecked(isChecked);
                notifyItemChanged(i);
            }
        }
    }

    //判断是否全选
    public void checkAll() {
        // Any unchecked item clears both boxes; they are set only when the count of checked items
        // equals the size. An empty list gives 0 == 0, so both boxes end up checked, while a null
        // list clears them.
        if (mAllData != null && mAllData.size() >= 0) {
            int number = 0;
            for (int i = 0; i < mAllData.size(); i++) {
                MyProducts myProducts = mAllData.get(i);
                if (!myProducts.isChecked()) { //不是全选状态
                    mCheckboxAll.setChecked(false);
                    mCbAll.setChecked(false);
                } else {
                    number++;
                }
            }
            if (number == mAllData.size()) {//全选状态
                mCheckboxAll.setChecked(true);
                mCbAll.setChecked(true);
            }
        } else {
            mCheckboxAll.setChecked(false);
            mCbAll.setChecked(false);
        }
    }

    //显示总价
    public void ShowTotalPrice() {
        // The double is appended as-is, so 7.5 shows as "合计：7.5", not 7.50.
        mTvShopcartTotal.setText("合计：" + getTotalPrices());
    }

    //计算总的价格
    private double getTotalPrices() {
        // Sums num times price for checked rows, then rounds half-up to two places through
        // BigDecimal. Example: 2 × 1.25 plus 1 × 0.333 gives 2.833, shown as 2.83.
        double totalPrice = 0;
        if (mAllData != null && mAllData.size() >= 0) {
            for (int i = 0; i < mAllData.size(); i++) {
                MyProducts myProducts = mAllData.get(i);
                if (myProducts.isChecked()) {
                    totalPrice += (Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()));
                }
            }
        }
        return new BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Swaps the list and redraws all rows, but does not recompute the total label or the
     * select-all boxes; call ShowTotalPrice and checkAll afterwards if those must follow.
     */
    public void setmAllData(List<MyProducts> allData) {
        this.mAllData = allData;
        notifyDataSetChanged();
    }

    /**
     * Inflated without a parent, so the layout_ attributes on the item's root are not applied at
     * inflation time.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 将布局转化为 view
        View itemView = View.inflate(context, R.layout.item_layout, null);
        // 通过 viewholder  传入 view
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // 将数据和传入的控件对应起来
        final MyProducts myProducts = mAllData.get(position);
        // Label numbers rows from 1 by adapter position, so it shifts when earlier rows are
        // removed.
        holder.tv_chanpin.setText("产品" + (position + 1));
        holder.tv_bar_code.setText(myProducts.getBar_code());
        holder.cb_gov.setChecked(myProducts.isChecked());
        holder.tv_desc_gov.setText(myProducts.getName());
        holder.tv_price_gov.setText("￥" + myProducts.getPrices());

        //采购合同编码
        holder.tv_purchase_contract_num.setText(myProducts.getPurchase_contract_num());
        //供应商
        holder.tv_supplier.setText(myProducts.getSupplier());
        //体系认证
        holder.tv_system_certification.setText(myProducts.getSystem_certification());
        //供应商地址
        holder.supplier_address.setText(myProducts.getSupplier_address());
        //主要成分
        holder.tv_ingredients.setText(myProducts.getIngredients());
        //联系电话
        holder.tv_supplier_mobile.setText(myProducts.getSupplier_mobile());
        //等级
        holder.tv_level.setText(myProducts.getLevel());
        //产地
        holder.tv_producing_area.setText(myProducts.getProducing_area());
        //规格
        holder.tv_specifications.setText(myProducts.getSpecifications());

        // Row subtotal uses the same half-up, two-place rounding as the overall total.
        BigDecimal bigDecimal = new BigDecimal(Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()));
        double f2 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        holder.item_total.setText(f2 + "");

        // Holders are reused, so the watcher left by the previous bind, kept in the tag, is
        // removed first. Otherwise the setText below would fire it and write this row's text into
        // another row's item.
        if (holder.tv_value.getTag() instanceof TextWatcher) {
            holder.tv_value.removeTextChangedListener((TextWatcher) holder.tv_value.getTag());
        }

        // Text is set while no watcher is attached, so binding alone never changes num or the
        // total.
        holder.tv_value.setText(myProducts.getNum() + "");
        // Puts the cursor at the end of the quantity text.
        holder.tv_value.setSelection(holder.tv_value.getText().toString().trim().length());

        // Captures this bind's holder, position and item; it stays valid until the next bind
        // removes it through the tag.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is still attached, so this setText re-enters afterTextChanged and
                // stores 1 there; the outer call then reads "1" and stores it again.
                if (holder.tv_value.getText().toString().trim().equals("0")) {
                    holder.tv_value.setText("1");
                    holder.tv_value.setSelection(holder.tv_value.getText().toString().trim().length());
                }
                if (holder.tv_value.getText().toString().trim().length() > 0) {
                    int i;
                    try {
                        i = Integer.parseInt(holder.tv_value.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        // More digits than a count holds: the field goes back to the stored count.
                        holder.tv_value.setText(mAllData.get(position).getNum() + "");
                        // Returning skips the subtotal and total update; the setText just above
                        // has already re-entered the watcher with the stored count, and that call
                        // refreshes them.
                        return;
                    }
                    // Writes through the bind-time position, so the item at that index receives
                    // the typed count.
                    mAllData.get(position).setNum(i);
                    holder.tv_value.setSelection(holder.tv_value.getText().toString().trim().length());

                    // Subtotal is rebuilt from the count just stored, e.g. 3 × 2.50 shows 7.5.
                    BigDecimal bigDecimal = new BigDecimal(Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()));
                    double f2 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    holder.item_total.setText(f2 + "");
                } else {
                    // Empty text stores 1 but leaves the field blank so typing can continue; the
                    // subtotal then shows one unit's price.
                    mAllData.get(position).setNum(1);
                    holder.tv_value.setSelection(holder.tv_value.getText().toString().trim().length());

                    BigDecimal bigDecimal = new BigDecimal(Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()));
                    double f2 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    holder.item_total.setText(f2 + "");
                }
                // Runs on every keystroke; the new count changes the sum only if this row is
                // checked.
                ShowTotalPrice();
            }
        };
        holder.tv_value.addTextChangedListener(textWatcher);
        // The watcher is kept in the tag so the next bind of this holder can find and remove it.
        holder.tv_value.setTag(textWatcher);

        // value is one field shared by every row, so it is reloaded from this row's text (or its
        // stored num when the text is empty) before the minValue check.
        holder.iv_sub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String num = holder.tv_value.getText().toString()
                        .trim();
                if (!TextUtils.isEmpty(num)) {
                    value = Integer.parseInt(num);
                } else {
                    value = myProducts.getNum();
                }
                // Decrements only above 1, so a row at 1 stays at 1; from "5" the field becomes
                // "4".
                if (value > minValue) {
                    value -= 1;
                }
                // This setText fires the row's watcher, which already stores the count and
                // refreshes the totals; the lines after repeat that work with the same value.
                holder.tv_value.setText(value + "");
                myProducts.setNum(value);

                BigDecimal bigDecimal = new BigDecimal(Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()));
                double f2 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.item_total.setText(f2 + "");
                ShowTotalPrice();
            }
        });

        holder.iv_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same shared value as the minus button, reloaded from this row's text before the
                // maxValue check.
                String num = holder.tv_value.getText().toString()
                        .trim();
                if (!TextUtils.isEmpty(num)) {
                    value = Integer.parseInt(num);
                } else {
                    value = myProducts.getNum();
                }
                // Increments only below 10000: 9999 becomes 10000, and 10000 stays 10000.
                if (value < maxValue) {
                    value += 1;
                }
                holder.tv_value.setText(value + "");
                myProducts.setNum(value);
                BigDecimal bigDecimal = new BigDecimal(Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()));
                double f2 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.item_total.setText(f2 + "");
                Log.e("列表刷新", "edittext的输入");
                ShowTotalPrice();
            }
        });

    }

    //删除数据
    public void deleteData() {
        // Walks forward removing checked items and steps i back after each removal, because the
        // next item has moved into slot i. Example: [A✓, B✓, C] removes A at 0, then B at 0, then
        // keeps C. Neither the total label nor the select-all boxes are refreshed here.
        if (mAllData != null && mAllData.size() > 0) {
            for (int i = 0; i < mAllData.size(); i++) {
                MyProducts myProducts = mAllData.get(i);
                if (myProducts.isChecked()) {
                    mAllData.remove(myProducts);
                    // After the removal notice, later rows get a range-changed notice so they
                    // rebind with their new positions, which also renumbers their labels and the
                    // positions their watchers capture.
                    notifyItemRemoved(i);
                    // When the removed item was last there are no later rows to rebind.
                    if (i != mAllData.size()) {
                        notifyItemRangeChanged(i, mAllData.size() - i);
                    }
                    notifyItemChanged(i);
                    // the next item has moved into slot i, so check it again
                    i--;
                }
            }
        }
    }

    /**
     * A null list shows no rows instead of throwing.
     */
    @Override
    public int getItemCount() {
        // 返回要显示的条目内容数
        return mAllData == null ? 0 : mAllData.size();
    }

    /**
     * 用来初始化布局中的 View
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_chanpin;
        private CheckBox cb_gov;
        private TextView tv_desc_gov;
        /**
         * Plain TextViews used as the minus and plus buttons; their listeners are set on every
         * bind.
         */
        private TextView iv_sub;
        private TextView iv_add;
        /**
         * Quantity field; its tag also holds the TextWatcher attached by the most recent bind.
         */
        private EditText tv_value;
        private TextView tv_price_gov;
        private TextView tv_purchase_contract_num;//采购合同编码
        private TextView tv_bar_code;//条形码
        private TextView tv_supplier;//供应商
        private TextView tv_system_certification;//体系认证
        private TextView supplier_address;//供应商地址
        private TextView tv_ingredients;//主要成分
        private TextView tv_supplier_mobile;//联系电话
        private TextView tv_level;//等级
        private TextView tv_producing_area;//产地
        private TextView tv_specifications;//规格
        //设置item总价
        private TextView item_total;

        public ViewHolder(View itemView) {
            super(itemView);
            // Layout ids differ from the field names here, e.g. cb_gov is cb_checked and the
            // quantity controls are the dialog_ ids.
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
            // Forwards the click with the position at click time, so rows shifted by removals
            // report their current index.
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

    public interface OnItemClickListener {
        void onItemClick(int positon);
    }

    /**
     * Set by the constructor to the toggle-and-recompute handler; replacing it through the public
     * setter removes that behaviour.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
