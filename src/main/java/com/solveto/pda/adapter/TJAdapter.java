/*
 * Binds a list of MyProducts into a RecyclerView, one row per list entry. Each row is inflated
 * from item_layout3 in onCreateViewHolder, and its ViewHolder looks up the row's text views once.
 * onBindViewHolder then fills those views from the entry at that position. The list is held by
 * reference and can be swapped through setMyProductsList. getItemCount reads its size, so the list
 * must not be null.
 */
package com.solveto.pda.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solveto.pda.R;
import com.solveto.pda.moudle.MyProducts;

import java.util.List;

public class TJAdapter extends RecyclerView.Adapter<TJAdapter.ViewHolder> {
    private Context context;
    private List<MyProducts> myProductsList;
    public boolean isDeShow = false;

    public TJAdapter(Context context, List<MyProducts> myProductsList) {
        this.context = context;
        this.myProductsList = myProductsList;
    }

    /**
     * Type codes published through the static getters below; onCreateViewHolder ignores viewType,
     * so every row uses the same layout.
     */
    public static final int TYPE_HEADER = 0;  //标题
    public static final int TYPE_FOOTER = 1;  //底部
    public static final int TYPE_NORMAL = 2;  //一般子项
    public static final int VIEW_TYPE_ITEM = 1;//有数据，初始化为itemView
    public static final int VIEW_TYPE_EMPTY = 0;//无数据，初始化为emptyView


    public List<MyProducts> getMyProductsList() {
        return myProductsList;
    }

    /**
     * Only replaces the reference. Rows already on screen keep their old data until the adapter is
     * told of a change, for example through notifyDataSetChanged.
     */
    public void setMyProductsList(List<MyProducts> myProductsList) {
        this.myProductsList = myProductsList;
    }

    public static int getTypeHeader() {
        return TYPE_HEADER;
    }

    public static int getTypeFooter() {
        return TYPE_FOOTER;
    }

    public static int getTypeNormal() {
        return TYPE_NORMAL;
    }

    public static int getViewTypeItem() {
        return VIEW_TYPE_ITEM;
    }

    public static int getViewTypeEmpty() {
        return VIEW_TYPE_EMPTY;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing viewGroup
        // still lets the layout's params be resolved against the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_layout3, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        MyProducts myProducts = myProductsList.get(position);
        // The row label is 1-based, so position 0 shows 产品1.
        holder.tv_chanpin.setText("产品" + (position + 1));

        holder.tv_bar_code.setText(myProducts.getBar_code());

        holder.tv_desc_gov.setText( myProducts.getName());
        // Prices is already a String, so the yuan sign is only prefixed: "12.50" shows as ￥12.50.
        holder.tv_price_gov.setText("￥"+ myProducts.getPrices());
        holder.tv_purchase_contract_num.setText(myProducts.getPurchase_contract_num());
        holder.tv_supplier.setText(myProducts.getSupplier());
        holder.tv_system_certification.setText(myProducts.getSystem_certification());
        holder.supplier_address.setText(myProducts.getSupplier_address());
        holder.tv_ingredients.setText(myProducts.getIngredients());
        holder.tv_supplier_mobile.setText(myProducts.getSupplier_mobile());
        holder.tv_level.setText(myProducts.getLevel());
        holder.item_total.setText(myProducts.getItem_total());
        // Concatenating with "" turns the int into text. setText(int) would treat num as a string
        // resource id and throw when no resource matches.
        holder.tv_num.setText(""+myProducts.getNum());
        // Shows the String discountb, not the int discount field.
        holder.zhekouxs.setText(myProducts.getDiscountb());
        holder.tv_producing_area.setText(myProducts.getProducing_area());
        holder.tv_specifications.setText(myProducts.getSpecifications());



    }

    @Override
    public int getItemCount() {
        // Size of whatever list is currently held; a null list throws here.
        return myProductsList.size();
    }

    /**
     * Caches the row's views so binding does not search the layout each time. The ids must exist
     * in item_layout3, otherwise findViewById leaves the field null and binding throws.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_desc_gov,tv_supplier, tv_bar_code, tv_ingredients, tv_level,zhekouxs,
                tv_producing_area, tv_specifications, tv_purchase_contract_num, tv_system_certification,
                tv_supplier_mobile, supplier_address, tv_chanpin, tv_price_gov, tv_num,item_total;
        private EditText et_discount;
        private EditText tv_value;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // The product name goes into R.id.tv_show; field names and view ids do not always
            // match, so follow the ids when editing the layout.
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
            item_total=itemView.findViewById(R.id.item_total);
            tv_num = itemView.findViewById(R.id.tv_num);
            zhekouxs = itemView.findViewById(R.id.zhekouxs);

        }
    }


}
