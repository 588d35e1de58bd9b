/*
 * Lists Outlets names, paints one chosen row red and the rest dark grey once a selection is set,
 * and reports each row click with its position and the outlet id as a string. defItem, set through
 * setDefSelect, decides colouring on each bind; at -1 every row gets back the text colours its
 * layout defined, which each holder captures when it is created. The list is only read here;
 * setOutletsList swaps it without redrawing, so the caller must notify the adapter. The static
 * type constants and their getters return fixed values and take no part in binding.
 */
package com.solveto.pda.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveto.pda.R;
import com.solveto.pda.moudle.Outlets;

import java.util.List;

public class OutletsAdapter extends RecyclerView.Adapter<OutletsAdapter.ViewHolder> {
    private Context context;
    public enum ViewName {ITEM, PRACTISE}

    /**
     * Must be non-null before the RecyclerView asks for the count, since getItemCount reads size
     * without a null check.
     */
    private List<Outlets> outletsList;
    /**
     * -1 means no default selection. While it is -1, bind puts back the text colours the layout
     * defines.
     */
    private int defItem = -1;

    /**
     * 设置默认的选择
     */
    public void setDefSelect(int position) {
        // Redraws every row; with 2, row 2 turns red and all others grey, and -1 restores the
        // layout colours. An index with no row leaves every row grey.
        this.defItem = position;
        notifyDataSetChanged();
    }


    public interface OnItemListener {
        void onClick(View view, int position, String outletId);
    }

    private OnItemListener onItemListener;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public List<Outlets> getOutletsList() {
        return outletsList;
    }

    /**
     * Only replaces the reference; nothing is redrawn until the caller notifies the adapter.
     */
    public void setOutletsList(List<Outlets> list) {
        this.outletsList = list;
    }

    public OutletsAdapter(Context context, List<Outlets> outletsList) {
        this.context = context;
        this.outletsList = outletsList;
    }

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_EMPTY = 0;


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView outlet_name;
        /**
         * Read before any bind has called setTextColor, so it keeps the layout's colours even
         * after this holder is reused.
         */
        private ColorStateList layoutColors;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            outlet_name = itemView.findViewById(R.id.outlet_name);
            layoutColors = outlet_name.getTextColors();

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        // Position is taken at click time and the id is passed through
                        // String.valueOf, so the listener always receives text.
                        onItemListener.onClick(v, getLayoutPosition(), String.valueOf(outletsList.get(getLayoutPosition()).getId()));
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false applies the root's layout_
        // attributes without adding the view, which the RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.outlets_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Outlets outlets = outletsList.get(position);
        holder.outlet_name.setText(outlets.getName());

        // A selection paints every row, red or grey; without one, the saved layout colours undo
        // any colour set on this reused holder earlier.
        if (defItem != -1) {
            if (defItem == position) {
                holder.outlet_name.setTextColor(Color.parseColor("#E3020F"));
            } else {
                holder.outlet_name.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            holder.outlet_name.setTextColor(holder.layoutColors);
        }

        holder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        // No null check, so a null list throws here.
        return outletsList.size();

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
}
