/*
 * Searches products by keyword and lists the matches. A tap on the search text hides the keyboard,
 * reads the trimmed input and calls search_goods, which posts it as a form to the server and
 * parses the reply on OkHttp's background thread. Parsed rows travel as a list in a message with
 * what 291 to mhandler, which runs on the main thread, replaces allData and rebuilds the
 * RecyclerView, showing the empty view when there are no rows. Server errors and network failures
 * end as toasts.
 */
package com.solveto.pda;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solveto.pda.Utils.KeyboardUtils;
import com.solveto.pda.Utils.StatusBarUtil;
import com.solveto.pda.adapter.SearchAdapter;
import com.solveto.pda.moudle.MyProducts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity{
    RecyclerView recyclerView;
    SearchAdapter searchAdapter;
    /**
     * The list the adapter shows; it is replaced, not appended to, each time a search result
     * reaches mhandler.
     */
    List<MyProducts> allData = new ArrayList<>();
    TextView tv_search;
    EditText et_searchpn;
    private LinearLayout llViewNo;
    /**
     * Last trimmed search text; an empty string is still sent as the keyword.
     */
    String keyword;
    /**
     * Scratch fields written on the network thread for the row being parsed; each row overwrites
     * them, so after a search they hold the last row's values.
     */
    String name, ingredients, level, producing_area, specifications, supplier_address, supplier, price, supplier_mobile,
            bar_code, purchase_contract_num, system_certification;
    String stock_num;
    int id,admin_id;
    int num;
    /**
     * Base address from a string resource; the endpoint is appended directly, so it must end with
     * a slash.
     */
    String path;
    ImageView search_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StatusBarUtil.StatusBarLightMode(this);
        // path is read here, before any search can run, because search_goods builds its URL from
        // it.
        path = getResources().getString(R.string.path);
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // admin_id is passed as the default, so it stays 0 when no user_id is stored.
        admin_id = sharedPreferences.getInt("user_id", admin_id);
        findViews();
    }

    private void findViews() {
        llViewNo = findViewById(R.id.ll_empty_shopcart2);
        search_back = findViewById(R.id.search_back);
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recycler_search);
        et_searchpn = findViewById(R.id.et_searchpn);
        tv_search = findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(SearchActivity.this);
                keyword = et_searchpn.getText().toString().trim();
                search_goods(keyword);
            }
        });
    }

    /**
     * Builds a new OkHttpClient per call and enqueues the request, so it returns at once; results
     * come back through the callback below.
     */
    public void search_goods(String keywords) {
        RequestBody body = new FormBody.Builder()//创建表单请求体
                .add("keyword", keywords)
                .build();
        Request request = new Request.Builder()
                .url(path + "api/index/search_goods")
                .post(body)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        // On a network failure a toast says so, and the list and empty view stay as they were.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SearchActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body; a failure here lands in the IOException catch
                    // below, which only prints the trace.
                    String result = response.body().string().trim();
                    Log.e("result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // msg is read before code is tested, so a reply without a msg key throws
                    // JSONException even when code is 1.
                    String msg = jsonObject.getString("msg");
                    // Example: {"code":1,"msg":"ok","data":[{...},{...}]} yields two products;
                    // with "data":[] the empty list still goes to the handler and the empty view
                    // is shown; any other code shows msg as a toast and leaves the list alone.
                    if (code == 1) {
                        String data = jsonObject.getString("data");
                        // data is read as a string and parsed again, so it must hold a JSON array
                        // or JSONException ends the parse.
                        JSONArray jsonArray = new JSONArray(data);
                        // The rows are parsed into a new list, which replaces allData on the main
                        // thread. Every field uses getString/getInt, so a missing key throws
                        // JSONException, and message 291 is never sent.
                        List<MyProducts> results = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MyProducts myProducts = new MyProducts();
                            id =  jsonArray.getJSONObject(i).getInt("id");
                            name = jsonArray.getJSONObject(i).getString("name");
                            purchase_contract_num = jsonArray.getJSONObject(i).getString("purchase_contract_num");
                            system_certification = jsonArray.getJSONObject(i).getString("system_certification");
                            ingredients = jsonArray.getJSONObject(i).getString("ingredients");
                            level = jsonArray.getJSONObject(i).getString("level");
                            producing_area = jsonArray.getJSONObject(i).getString("producing_area");
                            specifications = jsonArray.getJSONObject(i).getString("specifications");
                            supplier_address = jsonArray.getJSONObject(i).getString("supplier_address");
                            supplier = jsonArray.getJSONObject(i).getString("supplier");
                            supplier_mobile =  jsonArray.getJSONObject(i).getString("supplier_mobile");
                            // getString coerces non-string values, so a numeric price such as 12.5
                            // arrives as the text "12.5"; getInt likewise accepts an id sent as
                            // "5".
                            price = jsonArray.getJSONObject(i).getString("price");
                            bar_code = jsonArray.getJSONObject(i).getString("bar_code");
                            stock_num = jsonArray.getJSONObject(i).getString("stock_num");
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
                            myProducts.setStock(stock_num);
                            results.add(myProducts);
                            Log.e("position1", "-1");
                        }
                        // The list goes to the main thread inside the message, since views may
                        // only be touched there.
                        mhandler.obtainMessage(291, results).sendToTarget();
                    } else {
                        // A Toast must be shown on the main thread, so it is handed there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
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
     * Created without a Looper argument while the activity is built on the main thread, so
     * handleMessage runs there.
     */
    final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 291) {
                // msg.obj is the list built in onResponse; the cast is unchecked.
                allData = (List<MyProducts>) msg.obj;
                // Both branches rebuild the adapter and a vertical layout manager.
                // They differ only in whether the empty view is shown.
                if (allData != null && allData.size()>0) {
                    llViewNo.setVisibility(View.GONE);
                    searchAdapter = new SearchAdapter(getBaseContext(), allData);
                    LinearLayoutManager manager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(searchAdapter);
                    searchAdapter.notifyDataSetChanged();
                }else {
                    llViewNo.setVisibility(View.VISIBLE);
                    searchAdapter = new SearchAdapter(getBaseContext(), allData);
                    LinearLayoutManager manager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(searchAdapter);
                    searchAdapter.notifyDataSetChanged();
                }
            }
        }
    };
}
