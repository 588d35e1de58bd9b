/*
 * Shows one day's sales figures for the logged-in user: summary counts and totals plus a list of
 * sold items. onCreateView reads the server base path and the stored user id, then calls today
 * with an empty date string. Picking a date in the dialog opened from tv_day calls today again
 * with that date. today posts the request on OkHttp's background thread and parses the JSON into
 * summary fields and a new list of MyProducts. It hands the list to mhandler, which updates the
 * text views and the RecyclerView on the thread that created the fragment.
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

//日营业额界面
public class ProfitdayFragment extends Fragment {
    RecyclerView recyclerView;
    View view ;
    TJAdapter tjAdapter;
    List<MyProducts>allData=new ArrayList<>();
    /**
     * Scratch fields reused for every row while parsing; each row's values are copied into its own
     * MyProducts, so afterwards these only hold the last row.
     */
    String path,discount,price,payment,name,purchase_contract_num,system_certification;
    String ingredients,level,producing_area,specifications,supplier_address,supplier,supplier_mobile;
    String bar_code;
    int quantity,id,admin_id;
    TextView tv_day,tv_sellnum,tv_selltotalnum,tv_nomarlnum,tv_zhekounum,tv_zsnum;
    Dialog dateDialog;
    /**
     * Starts empty, so the first request sends an empty date_str; later requests pass the picked
     * date directly and never update this field.
     */
    String date_str="";
    /**
     * Summary figures written by the network callback and shown by mhandler; they keep the values
     * of the last successful response.
     */
    String allgoodsnum,allprice,zhekoutypenum1,zhekoutypenum2,zhekoutypenum3;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profitday, container, false);
        findViews();
        path=getResources().getString(R.string.path);
        SharedPreferences sp=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        // Falls back to admin_id's current value, which is 0 on a fresh fragment, when no user_id
        // is stored.
        admin_id=sp.getInt("user_id",admin_id);

        today(admin_id,date_str);
        return view;
    }

    private void findViews() {
        tv_day=view.findViewById(R.id.tv_day);
        recyclerView=view.findViewById(R.id.recycle_day);
        tv_sellnum=view.findViewById(R.id.tv_sellnum);
        tv_selltotalnum=view.findViewById(R.id.tv_selltotalnum);
        tv_nomarlnum=view.findViewById(R.id.tv_nomarlnum);
        tv_zhekounum=view.findViewById(R.id.tv_zhekounum);
        tv_zsnum=view.findViewById(R.id.tv_zsnum);

        // Vertical scrolling is turned off here, but mhandler swaps in a plain LinearLayoutManager
        // on every refresh, so this one only applies until the first data arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today's date, whatever date was chosen before.
                showDateDialog(DateUtil.getDateForString(DateUtil.getToday()));
            }
        });
    }
    private void showDateDialog(List<Integer> date) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(getContext());
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                // Month and day are padded to two digits, so month 3 becomes "03" while month 11
                // stays "11"; the same string is shown, logged and sent.
                tv_day.setText(String.format("%d-%s-%s", date[0],
                        date[1] > 9 ? date[1] : "0" + date[1],
                        date[2] > 9 ? date[2] : "0"+date[2]));
                Log.e("BIRENSDFGJSHDGJHS",String.format("%d-%s-%s", date[0],
                        date[1] > 9 ? date[1] : "0" + date[1],
                        date[2] > 9 ? date[2] : "0"+date[2]));

                // Choosing a date starts a new request, and the figures below change only if that
                // response succeeds.
                today(admin_id,String.format("%d-%s-%s", date[0],
                        date[1] > 9 ? date[1] : "0" + date[1],
                        date[2] > 9 ? date[2] : "0"+date[2]));

            }
            // Cancelling leaves the label and the shown data as they were.
            @Override
            public void onCancel() {
            }
        }).setSelectYear(date.get(0)-1)
                .setSelectMonth(date.get(1)-1)
                .setSelectDay(date.get(2)-1);
        // The upper limits for year, month and day are all taken from today.
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog = builder.create();
        dateDialog.show();
    }
    //当日销售数据
    public void today(int admin_id, String date_str) {
        // Both values go to the server as form fields, and admin_id is sent as its decimal string.
        FormBody param = new FormBody.Builder()
                .add("admin_id",String.valueOf(admin_id))
                .add("date_str",date_str)
                .build();
        Request request = new Request.Builder()
                .url(path+"api/statistics/today")
                .post(param)
                .build();
        // A new client is built for each request, and enqueue returns at once; both callbacks run
        // on an OkHttp worker thread, not the UI thread.
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The toast goes through mhandler's post because this callback is off the UI
                // thread.
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(view.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    // The whole body is read as a string and trimmed before parsing.
                    String result = response.body().string().trim();
                    Log.e("result",result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    jsonObject.getString("msg");
                    if (code==1){
                        // The data object, and each row's order and goods objects, are read as
                        // strings and then parsed again as JSON objects.
                        String data=jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        zhekoutypenum1=jsonObject1.getString("zhekoutypenum1");
                        zhekoutypenum2=jsonObject1.getString("zhekoutypenum2");
                        zhekoutypenum3=jsonObject1.getString("zhekoutypenum3");
                        allgoodsnum=jsonObject1.getString("allgoodsnum");
                        allprice=jsonObject1.getString("allprice");
                        String rows=jsonObject1.getString("rows");
                        JSONArray jsonArray = new JSONArray(rows);
                        // Parsed into a new list, which replaces allData on the main thread, so
                        // each response replaces the rows instead of appending to them.
                        List<MyProducts> newData = new ArrayList<>();
                        // getString and getInt throw JSONException on a missing key, so a single
                        // incomplete row ends the whole loop and no message is sent to mhandler.
                        for (int i=0;i<jsonArray.length();i++){
                            MyProducts myProducts=new MyProducts();
                            quantity=jsonArray.getJSONObject(i).getInt("quantity");
                            id=jsonArray.getJSONObject(i).getInt("goods_id");
                            discount=jsonArray.getJSONObject(i).getString("discount");
                            price=jsonArray.getJSONObject(i).getString("price");
                            String order=jsonArray.getJSONObject(i).getString("order");
                            JSONObject jsonObject2 = new JSONObject(order);
                            // The row's item total comes from the nested order's payment, not from
                            // price times quantity.
                            payment=jsonObject2.getString("payment");
                            String goods=jsonArray.getJSONObject(i).getString("goods");
                            JSONObject jsonObject3 = new JSONObject(goods);
                            name=jsonObject3.getString("name");
                            purchase_contract_num=jsonObject3.getString("purchase_contract_num");
                            system_certification=jsonObject3.getString("system_certification");
                            ingredients=jsonObject3.getString("ingredients");
                            level=jsonObject3.getString("level");
                            producing_area=jsonObject3.getString("producing_area");
                            specifications=jsonObject3.getString("specifications");
                            supplier_address=jsonObject3.getString("supplier_address");
                            supplier=jsonObject3.getString("supplier");
                            supplier_mobile=jsonObject3.getString("supplier_mobile");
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
                            myProducts.setItem_total(payment);
                            myProducts.setDiscountb(discount);

                            newData.add(myProducts);
                        }
                        Log.e("position1","-1");
                        // This is the only path that refreshes the screen. A non-1 code or a parse
                        // error leaves the previous figures and rows on display; a network failure
                        // also shows a toast.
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
     * Created with no Looper, so it is bound to the thread that constructs the fragment;
     * handleMessage runs on that thread and can touch the views.
     */
    final Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 0x123 is the only message this handler acts on; the failure toast arrives as a
            // posted Runnable and never reaches this branch.
            if (msg.what==0x123){
                // The cast matches the List<MyProducts> sent by today's callback.
                allData = (List<MyProducts>) msg.obj;
                // The summary fields were set on the worker thread before the message was sent, so
                // they belong to the same response as this list.
                tv_sellnum.setText(allgoodsnum);
                tv_selltotalnum.setText(allprice);
                tv_nomarlnum.setText(zhekoutypenum1);
                tv_zhekounum.setText(zhekoutypenum2);
                tv_zsnum.setText(zhekoutypenum3);
                // A new adapter is built over the response's own rows on every refresh.
                tjAdapter=new TJAdapter(getContext(),allData);
                // Replacing the layout manager here brings back the normal vertical scrolling that
                // findViews turned off.
                LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(tjAdapter);
                tjAdapter.notifyDataSetChanged();

            }
        }
    };
}
