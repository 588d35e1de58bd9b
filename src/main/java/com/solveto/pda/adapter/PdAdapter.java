/*
 * Lists products for a stock count. Each row shows the recorded stock next to an editable counted
 * quantity (sjkc) and the difference, counted minus stock. The difference is drawn in one color
 * when nonzero and another when zero. Edits write sjkc back into the list's MyProducts by position
 * and update the difference at once. The list can be read back through getMyProductsList to
 * collect the counts.
 */
package com.solveto.pda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solveto.pda.R;
import com.solveto.pda.moudle.MyProducts;

import java.util.List;

/**
 * 盘点的适配器
 */
public class PdAdapter extends RecyclerView.Adapter<PdAdapter.ViewHolder> {
    private Context context;

    private List<MyProducts> myProductsList;

    public PdAdapter(Context context, List<MyProducts> myProductsList) {
        this.context = context;
        this.myProductsList = myProductsList;
    }

    public List<MyProducts> getMyProductsList() {
        return myProductsList;
    }

    /**
     * Only replaces the reference; the rows are not redrawn until the caller notifies the adapter.
     */
    public void setMyProductsList(List<MyProducts> myProductsList) {
        this.myProductsList = myProductsList;
    }
    /**
     * None of these constants drives a view type here: onCreateViewHolder ignores viewType, so
     * every row uses hppd_layout.
     */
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
     * 数据为空的类型
     */
    public static final int VIEW_TYPE_EMPTY = 0;
    /**
     * 数据非空的类型
     */
    public static final int VIEW_TYPE_ITEM = 1;
    /**
     * HEADER类型
     */
    public static final int TYPE_HEADER = 0;
    /**
     * FOOTER类型
     */
    public static final int TYPE_FOOTER = 1;
    /**
     * NORMAL类型
     */
    public static final int TYPE_NORMAL = 2;
    public boolean isDeShow = false;

    @Override
    @NonNull
    public PdAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the row's layout params come from the
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.hppd_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PdAdapter.ViewHolder holder, int position) {
        final MyProducts myProducts = myProductsList.get(position);
        // 复用的条目先移除上一次绑定的监听，避免改动写到旧的位置
        if (holder.edit_sjkc.getTag() instanceof TextWatcher) {
            holder.edit_sjkc.removeTextChangedListener((TextWatcher) holder.edit_sjkc.getTag());
        }
        holder.tv_id.setText("" + myProducts.getId());
        holder.tv_name.setText(myProducts.getName());
        holder.tv_barcode.setText(myProducts.getBar_code());
        holder.tvstock_num.setText(myProducts.getStock());
        holder.edit_sjkc.setText("" + myProducts.getSjkc());
        // Example: sjkc 8 with stock 10 gives -2, which takes the nonzero color. Stock must parse
        // as an int, or binding throws.
        int chazhi = myProducts.getSjkc() - Integer.parseInt(myProducts.getStock());
        if (chazhi != 0) {
            holder.tv_chazhi.setTextColor(Color.parseColor("#E3020F"));
            holder.tv_chazhi.setText(""+chazhi);
        } else {
            holder.tv_chazhi.setTextColor(Color.parseColor("#333333"));
            holder.tv_chazhi.setText(""+chazhi);

        }
        TextWatcher watcher = new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                // A lone "0" is kept as typed; only the cursor moves to the end.
                if (holder.edit_sjkc.getText().toString().trim().equals("0")) {
                    holder.edit_sjkc.setSelection(holder.edit_sjkc.getText().toString().trim().length());
                }
                if (holder.edit_sjkc.getText().toString().trim().length() > 0) {
                    int count;
                    try {
                        count = Integer.parseInt(holder.edit_sjkc.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        // More digits than a count holds: the field goes back to the stored count.
                        holder.edit_sjkc.setText("" + myProductsList.get(position).getSjkc());
                        return;
                    }
                    // position is the one captured at this bind; the watcher is removed at the
                    // next bind of this holder, so it only writes to the row it was built for.
                    myProductsList.get(position).setSjkc(count);
                    holder.edit_sjkc.setSelection(holder.edit_sjkc.getText().toString().trim().length());

                    // Example: typing 12 with stock 10 shows 2.
                    holder.tv_chazhi.setText(""+(count-Integer.parseInt(myProducts.getStock())));
                } else {
                    // An empty field resets the stored count to the stock, so the difference is 0,
                    // while the field itself stays empty.
                    myProductsList.get(position).setSjkc(Integer.parseInt(myProducts.getStock()));
                    holder.edit_sjkc.setSelection(holder.edit_sjkc.getText().toString().trim().length());
                    holder.tv_chazhi.setText("0");
                }



                // The color is chosen from the shown text, so only an exact "0" gets the zero
                // color.
                if (!holder.tv_chazhi.getText().toString().equals("0")) {
                    holder.tv_chazhi.setTextColor(Color.parseColor("#E3020F"));
                } else {
                    holder.tv_chazhi.setTextColor(Color.parseColor("#333333"));
                }

            }
        };


        // The watcher is attached after the bind's setText, so filling the field does not trigger
        // a write; the tag is how the next bind finds and removes it.
        holder.edit_sjkc.addTextChangedListener(watcher);
        holder.edit_sjkc.setTag(watcher);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here, unlike in the outbound adapter.
        return myProductsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_id, tv_name, tv_barcode, tvstock_num, tv_chazhi;
        private EditText edit_sjkc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_id);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_barcode = itemView.findViewById(R.id.tv_barcode);
            tvstock_num = itemView.findViewById(R.id.tvstock_num);
            edit_sjkc = itemView.findViewById(R.id.edit_sjkc);
            tv_chazhi = itemView.findViewById(R.id.tv_chazhi);

        }
    }


}
