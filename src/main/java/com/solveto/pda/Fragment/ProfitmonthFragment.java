/*
 * Shows sales statistics for a date range chosen with two picker dialogs, by posting the stored
 * user id and the range to the statistics endpoint. onCreateView loads the id and base path, wires
 * the two date labels and fires a first request. Each later pick of either bound stores its
 * formatted string and fires another request carrying both bounds. The OkHttp callback parses the
 * reply on a background thread into totals held in fields and a fresh row list, then hands the
 * list to mhandler, which fills the labels and rebinds the RecyclerView; failures reach the screen
 * only as a toast posted through the same handler.
 */
package com.solveto.pda.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solveto.pda.R;
import com.solveto.pda.adapter.TJAdapter;
import com.solveto.pda.moudle.MyProducts;

import fule.com.mydatapicker.DatePickerDialog;
import fule.com.mydatapicker.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment shows sales statistics for a chosen date range, fetched from path +
 * "api/statistics/month". It shows totals per discount type and a list of sold rows.
 */
public class ProfitmonthFragment extends Fragment {

    View view;
    TextView tv_kaishi;
    TextView tv_jieshu;
    TextView tv_sellnum;
    TextView tv_selltotalnum;
    TextView tv_nomarlnum;
    TextView tv_zhekounum;
    TextView tv_zsnum;
    RecyclerView recyclerView;
    /**
     * Rows currently bound to the list; it starts empty and only mhandler replaces it.
     */
    List<MyProducts> allData = new ArrayList<>();
    /**
     * User id read from preferences in onCreateView and sent with every request.
     */
    int admin_id;
    /**
     * Totals are written on the OkHttp thread in onResponse and read in mhandler after the message
     * carrying the rows has been sent.
     */
    String zhekoutypenum1;
    String zhekoutypenum2;
    String zhekoutypenum3;
    String allgoodsnum;
    String allprice;
    TJAdapter tjAdapter;
    /**
     * Scratch holders filled for each row in onResponse; after a load they keep the last row's
     * values.
     */
    int id;
    String discount;
    String payment;
    String name;
    int quantity;
    String price;
    String purchase_contract_num;
    String system_certification;
    String ingredients;
    String level;
    String producing_area;
    String specifications;
    String supplier_address;
    String supplier;
    String supplier_mobile;
    String bar_code;
    String total;
    String path;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment's host adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_profitmonth, container, false);
        findViews();
        // Base URL prefix; month appends the endpoint to it with no separator added, so it must
        // carry its own trailing slash.
        path = getResources().getString(R.string.path);
        SharedPreferences share = getActivity().getSharedPreferences("user",
                Context.MODE_PRIVATE);
        // Falls back to the field's current value, 0 on a freshly created fragment, when no
        // user_id is saved under the "user" preferences.
        admin_id = share.getInt("user_id", admin_id);
        // The first load runs before any date is picked, so both range fields still hold their
        // initial values.
        month(admin_id, begin_date_str, end_date_str);
        return view;
    }

    private void findViews() {
        tv_kaishi = view.findViewById(R.id.tv_kaishi);
        tv_jieshu = view.findViewById(R.id.tv_jieshu);
        recyclerView = view.findViewById(R.id.recycle_day);
        tv_sellnum = view.findViewById(R.id.tv_sellnum);
        tv_selltotalnum = view.findViewById(R.id.tv_selltotalnum);
        tv_nomarlnum = view.findViewById(R.id.tv_nomarlnum);
        tv_zhekounum = view.findViewById(R.id.tv_zhekounum);
        tv_zsnum = view.findViewById(R.id.tv_zsnum);
        // This non-scrolling manager holds only until the first successful response, when mhandler
        // swaps in a standard vertical LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        tv_kaishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both labels open their picker preset from today's date as parsed by DateUtil;
                // the picked value, not the label text, drives the request.
                showDateDialog(DateUtil.getDateForString(DateUtil.getToday()));
            }
        });
        tv_jieshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDateDialog(DateUtil.getDateForString(DateUtil.getToday()));
            }
        });
    }

    /**
     * Shared by both pickers, so it holds whichever dialog was opened last.
     */
    Dialog dateDialog;

    //选择日期
    private void showDateDialog(List<Integer> date) {
        DatePickerDialog.Builder dialogBuilder = new DatePickerDialog.Builder(getContext());
        dialogBuilder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(final int[] date) {
                // Month and day are zero-padded by hand: month 3 and day 5 become "03" and "05",
                // while 11 stays "11"; the year goes through %d unchanged.
                tv_kaishi.setText(String.format("%d-%s-%s", date[0], date[1] > 9 ? date[1] : ("0" + date[1]), date[2] > 9 ? date[2] : ("0" + date[2])));
                Log.e("BIRENSDFGJSHDGJHS", String.format("%d-%s-%s", date[0], date[1] > 9 ? date[1] : ("0" + date[1]), date[2] > 9 ? date[2] : ("0" + date[2])));
                // The stored start bound is the same string shown on the label.
                begin_date_str = String.format("%d-%s-%s", date[0], date[1] > 9 ? date[1] : ("0" + date[1]), date[2] > 9 ? date[2] : ("0" + date[2]));
                // Reloads at once with the new start and whatever end is stored, so picking only
                // one bound still sends a request.
                month(admin_id, begin_date_str, end_date_str);
            }

            @Override
            public void onCancel() {

            }
        })
                .setSelectYear(date.get(0) - 1)
                .setSelectMonth(date.get(1) - 1).setSelectDay(date.get(2) - 1);
        // Upper limits for the picker are taken from today's year, month and day.
        dialogBuilder.setMaxYear(DateUtil.getYear());
        dialogBuilder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        dialogBuilder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog = dialogBuilder.create();
        dateDialog.show();
    }

    /**
     * Range bounds as year-month-day strings with two-digit month and day; each is replaced only
     * by its own picker.
     */
    String begin_date_str = "";
    String end_date_str = "";

    //结束日期
    private void showEndDateDialog(List<Integer> date) {
        DatePickerDialog.Builder dialogBuilder = new DatePickerDialog.Builder(getContext());
        dialogBuilder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(final int[] date) {
                // Mirrors the start picker, but only the end label and end bound change before the
                // reload.
                tv_jieshu.setText(String.format("%d-%s-%s", date[0], date[1] > 9 ? date[1] : ("0" + date[1]), date[2] > 9 ? date[2] : ("0" + date[2])));
                Log.e("BIRENSDFGJSHDGJHS", String.format("%d-%s-%s", date[0], date[1] > 9 ? date[1] : ("0" + date[1]), date[2] > 9 ? date[2] : ("0" + date[2])));
                end_date_str = String.format("%d-%s-%s", date[0], date[1] > 9 ? date[1] : ("0" + date[1]), date[2] > 9 ? date[2] : ("0" + date[2]));
                month(admin_id, begin_date_str, end_date_str);
            }

            @Override
            public void onCancel() {

            }
        })
                .setSelectYear(date.get(0) - 1)
                .setSelectMonth(date.get(1) - 1).setSelectDay(date.get(2) - 1);
        dialogBuilder.setMaxYear(DateUtil.getYear());
        dialogBuilder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        dialogBuilder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog = dialogBuilder.create();
        dateDialog.show();
    }

    //月销售统计
    public void month(int admin_id, String begin_date_str, String end_date_str) {
        // Sent as a form-encoded POST; admin_id is turned into a string and the two bounds go
        // exactly as stored.
        FormBody body = new FormBody.Builder()
                .add("admin_id", String.valueOf(admin_id))
                .add("begin_date_str", begin_date_str)
                .add("end_date_str", end_date_str)
                .build();
        Request request = new Request.Builder()
                .url(path + "api/statistics/month")
                .post(body)
                .build();
        // A new client is built for each call; enqueue returns at once and both callbacks run on
        // an OkHttp thread, not the main thread.
        OkHttpClient client = new OkHttpClient();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // A network failure shows a toast, and the screen keeps what it last showed.
            public void onFailure(Call call, IOException e) {
                // A toast must be shown on the main thread, hence the post through mhandler.
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(view.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reads the whole body as text; a missing code or msg key throws JSONException
                    // into the catch below.
                    String result = response.body().string().trim();
                    Log.e("result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 1) {
                        // data and rows are fetched as strings and parsed again, which works
                        // whether the server sends them as nested JSON or as JSON text.
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        // Totals stay strings and are later set straight onto the labels, so they
                        // appear exactly as the server formats them.
                        zhekoutypenum1 = jsonObject1.getString("zhekoutypenum1");
                        zhekoutypenum2 = jsonObject1.getString("zhekoutypenum2");
                        zhekoutypenum3 = jsonObject1.getString("zhekoutypenum3");
                        allgoodsnum = jsonObject1.getString("allgoodsnum");
                        allprice = jsonObject1.getString("allprice");
                        String rows = jsonObject1.getString("rows");
                        JSONArray jsonArray = new JSONArray(rows);
                        // The old rows are replaced, on the main thread, only once the server
                        // reports code 1 and every row parsed. A failed call, another code, or a
                        // parse error leaves the previous list and totals on screen.
                        List<MyProducts> newData = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MyProducts myProducts = new MyProducts();
                            // Each row needs quantity, goods_id, discount and price at its top
                            // level, payment inside order, and every goods key read below; one
                            // missing key aborts the whole list.
                            quantity = jsonArray.getJSONObject(i).getInt("quantity");
                            id = jsonArray.getJSONObject(i).getInt("goods_id");
                            discount = jsonArray.getJSONObject(i).getString("discount");
                            price = jsonArray.getJSONObject(i).getString("price");
                            String order = jsonArray.getJSONObject(i).getString("order");
                            JSONObject jsonObject2 = new JSONObject(order);
                            payment = jsonObject2.getString("payment");
                            String goods = jsonArray.getJSONObject(i).getString("goods");
                            JSONObject jsonObject3 = new JSONObject(goods);
                            name = jsonObject3.getString("name");
                            purchase_contract_num = jsonObject3.getString("purchase_contract_num");
                            system_certification = jsonObject3.getString("system_certification");
                            ingredients = jsonObject3.getString("ingredients");
                            level = jsonObject3.getString("level");
                            producing_area = jsonObject3.getString("producing_area");
                            specifications = jsonObject3.getString("specifications");
                            supplier_address = jsonObject3.getString("supplier_address");
                            supplier = jsonObject3.getString("supplier");
                            supplier_mobile = jsonObject3.getString("supplier_mobile");
                            bar_code = jsonObject3.getString("bar_code");
                            myProducts.setId(id);
                            myProducts.setName(name);
                            myProducts.setPrices(price);
                            myProducts.setPurchase_contract_num(purchase_contract_num);
                            myProducts.setSystem_certification(system_certification);
                            myProducts.setIngredients(ingredients);
                            myProducts.setLevel(level);
                            myProducts.setProducing_area(producing_area);
                            myProducts.setSpecifications(specifications);
                            myProducts.setSupplier_address(supplier_address);
                            myProducts.setSupplier(supplier);
                            myProducts.setSupplier_mobile(supplier_mobile);
                            myProducts.setBar_code(bar_code);
                            myProducts.setNum(quantity);
                            // The row total comes from the order's payment, while setPrices takes
                            // the row's own price.
                            myProducts.setItem_total(payment);
                            myProducts.setDiscountb(discount);
                            newData.add(myProducts);
                        }
                        Log.e("position1", "-1");
                        // The new list travels as the message object; 0x123 is the code mhandler
                        // checks for.
                        mhandler.obtainMessage(0x123, newData).sendToTarget();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * onResponse runs on an OkHttp background thread, so the parsed totals are left in fields, the
     * rows come with the message, and both are shown here. This Handler belongs to the looper of
     * the thread that constructs the fragment, which is where the views may be touched.
     */
    final Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x123) {
                // The list built in onResponse replaces the old one outright rather than being
                // merged into it.
                allData = (List<MyProducts>) msg.obj;
                tv_sellnum.setText(allgoodsnum);
                tv_selltotalnum.setText(allprice);
                tv_nomarlnum.setText(zhekoutypenum1);
                tv_zhekounum.setText(zhekoutypenum2);
                tv_zsnum.setText(zhekoutypenum3);
                // A new adapter is built on every response over its own rows.
                tjAdapter = new TJAdapter(getContext(), allData);
                // Replaces whatever manager is set, including the non-scrolling one from
                // findViews, with a plain vertical list.
                LinearLayoutManager manager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(tjAdapter);
                tjAdapter.notifyDataSetChanged();
            }
        }
    };

}
