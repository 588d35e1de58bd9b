/*
 * Shows a list of products in a RecyclerView, one card per product, copying fields such as bar
 * code, name, price, supplier, stock and origin as text into a single row layout. The adapter
 * holds the caller's list by reference. onBindViewHolder reads the element at the bound position
 * and getItemCount reports the list size, so the list must be non-null before the RecyclerView
 * asks for rows. Rows have no click handling or editing, so the display is read-only.
 */
package com.solveto.pda.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveto.pda.R;
import com.solveto.pda.moudle.MyProducts;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * Row-type constants with static getters. onCreateViewHolder ignores viewType, so every row
     * uses the same layout whatever type is passed.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_EMPTY = 0;


    public boolean isDeShow = false;


    private Context context;
    private List<MyProducts> myProductsList;

    public List<MyProducts> getMyProductsList() {
        return myProductsList;
    }

    /**
     * Swaps in a new list without calling any notify method, so visible rows change only after the
     * caller notifies the adapter.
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

    /**
     * Stores the context used to inflate rows and the product list. The list is held, not copied,
     * so later changes to it show up on the next bind.
     */
    public SearchAdapter(Context context, List<MyProducts> myProductsList) {
        this.context = context;
        this.myProductsList = myProductsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent so its layout parameters apply, but with attachToRoot false,
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_layout4, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        MyProducts myProducts = myProductsList.get(position);
        // Labels rows from 1, so position 0 shows "产品1" and position 4 shows "产品5". The label
        // follows the adapter position, not any product field.
        holder.tv_chanpin.setText("产品" + (position + 1));
        holder.tv_bar_code.setText(myProducts.getBar_code());
        holder.tv_desc_gov.setText(myProducts.getName());
        // Prefixes the yuan sign to the price as stored, with no rounding or formatting, so a
        // price of 12.5 shows as "￥12.5".
        holder.tv_price_gov.setText("￥" + myProducts.getPrices());
        holder.tv_purchase_contract_num.setText(myProducts.getPurchase_contract_num());
        holder.tv_supplier.setText(myProducts.getSupplier());
        holder.tv_system_certification.setText(myProducts.getSystem_certification());
        holder.supplier_address.setText(myProducts.getSupplier_address());
        holder.tv_ingredients.setText(myProducts.getIngredients());
        holder.tv_supplier_mobile.setText(myProducts.getSupplier_mobile());
        holder.tv_level.setText(myProducts.getLevel());
        holder.stock_num.setText(myProducts.getStock());

        holder.tv_producing_area.setText(myProducts.getProducing_area());
        holder.tv_specifications.setText(myProducts.getSpecifications());


    }


    @Override
    public int getItemCount() {
        // Row count is the list size, so this requires a non-null list.
        return myProductsList.size();
    }

    /**
     * Looks up each row's TextViews once, when the holder is created, so binding only has to set
     * text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        private TextView item_total;
        private TextView tv_num;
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
        private TextView stock_num;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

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
            stock_num = itemView.findViewById(R.id.stock_num);




        }
    }
}
