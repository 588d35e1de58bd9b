/*
 * Keeps a cart of goods for sale. onCreate reads the server base path and the stored user id,
 * builds the views and starts loading the discount list. A typed code (search image) or a scanned
 * one (CaptureActivity result) goes to scan_code, whose OkHttp reply arrives off the main thread,
 * so the cart list changes only inside runOnUiThread and each change posts message 291 to
 * mhandler, which rebuilds the adapter. allData and discountList are the same list objects
 * SellAdapter receives. scan_code takes the first discount as a new row's default, so it relies on
 * discount() having filled discountList first.
 */
package com.solveto.pda;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.solveto.pda.Utils.KeyboardUtils;
import com.solveto.pda.Utils.StatusBarUtil;
import com.solveto.pda.adapter.SellAdapter;
import com.solveto.pda.moudle.Discount;
import com.solveto.pda.moudle.MyProducts;
import com.solveto.pda.moudle.Product;

import java.io.IOException;
import java.math.BigDecimal;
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

/**
 * Scan-to-sell screen. Scanned or typed bar codes fetch the goods with their stock, a repeated code
 * raises that row's quantity up to the stock, each row takes a discount, and the checked rows go
 * to PayActivity with their total.
 */
public class SellActivity extends AppCompatActivity {

    /**
     * Replaced by a new adapter each time mhandler gets message 291.
     */
    private SellAdapter sellAdapter;
    RecyclerView recyclerView;
    /**
     * Cart rows: new codes are appended and repeats raise num, both on the main thread. The
     * adapter gets this very list, and checkout reads each row's checked flag, num, price and
     * discount from it.
     */
    List<MyProducts> allData = new ArrayList<>();
    /**
     * Filled by discount() from the server reply and handed to every adapter; index 0 is the
     * default for new rows.
     */
    List<Discount> discountList = new ArrayList<>();
    ImageView sell_scanimg, sell_back, img_sellsearch;
    /**
     * Stored user id sent with both requests; it is 0 if none is stored, because the field's own 0
     * is the fallback in onCreate.
     */
    int admin_id;
    /**
     * path is the server base URL from R.string.path that both endpoints are appended to; bar_code
     * holds the last typed code.
     */
    String bar_code, path;
    TextView submit_sell;
    EditText et_pn;
    private TextView tvShopcartTotal;
    private CheckBox checkboxAll;
    private CheckBox cbAll;
    /**
     * Empty-cart view, hidden once the cart has at least one row.
     */
    private LinearLayout llViewNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制竖屏
        // The window pans rather than resizes when the keyboard opens for the code field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StatusBarUtil.StatusBarLightMode(this);//黑色字体
        path = getResources().getString(R.string.path);
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        admin_id = preferences.getInt("user_id", admin_id);
        initView();
        // Returns at once; discountList fills later on OkHttp's thread.
        discount(admin_id);
    }

    private void initView() {
        tvShopcartTotal = findViewById(R.id.tv_shopcart_total);
        checkboxAll = findViewById(R.id.checkbox_all);
        checkboxAll.setChecked(true);
        cbAll = findViewById(R.id.cb_all);
        recyclerView = findViewById(R.id.recyclerView2);
        img_sellsearch = findViewById(R.id.img_sellsearch);
        et_pn = findViewById(R.id.et_pnsell);
        llViewNo = findViewById(R.id.ll_empty_shopcart);
        submit_sell = findViewById(R.id.submit_sell);
        sell_scanimg = findViewById(R.id.sell_scanimg);
        sell_back = findViewById(R.id.sell_back);

        //返回
        sell_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //扫码
        sell_scanimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellActivity.this, CaptureActivity.class);
                // 11011 is the request code that onActivityResult checks for.
                startActivityForResult(intent, 11011);
            }
        });
        //结算
        submit_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If rows exist but none is checked, checkout still goes on with the JSON "[]" and
                // payment "0.0".
                if (allData.size() == 0) {
                    Toast.makeText(SellActivity.this, "产品列表为空，请先添加产品！", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the checked rows are sold; payment is their total as the adapter shows it.
                    List<Product> list = new ArrayList<Product>();
                    double total = 0;
                    for (int i = 0; i < allData.size(); i++) {
                        MyProducts myProducts = allData.get(i);
                        if (myProducts.isChecked()) {
                            Product product = new Product();
                            product.setId(myProducts.getId());
                            product.setNum(myProducts.getNum());
                            product.setDiscount(myProducts.getDiscount());
                            list.add(product);
                            // Row amount is num times price times the discount percent, e.g. 2 ×
                            // "12.5" × 85 × 0.01 = 21.25; the price is text and is parsed here.
                            total = total + Double.valueOf(myProducts.getNum()) * Double.valueOf(myProducts.getPrices()) * Double.valueOf(myProducts.getDiscount() * 0.01);
                        }
                    }
                    // The double sum goes through BigDecimal and is rounded half-up to two places,
                    // so 8.991 becomes 8.99 and 21.25 stays 21.25.
                    double payment = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    Gson g = new Gson();
                    // Each Product serializes with id, num, sell_type left at 0, and the row's
                    // discount.
                    String jsonString = g.toJson(list);
                    Log.e("jsonString", jsonString);
                    Intent intent = new Intent(SellActivity.this, PayActivity.class);
                    // PayActivity receives the rows as JSON under confirm_str and the amount as
                    // text under payment, e.g. "21.25".
                    intent.putExtra("confirm_str", jsonString);
                    intent.putExtra("payment", String.valueOf(payment));
                    startActivity(intent);
                }
            }
        });

        img_sellsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(SellActivity.this);
                // Trimmed but not checked: an empty code is still posted, and on a non-1 code the
                // server's msg is shown.
                bar_code = et_pn.getText().toString().trim();
                scan_code(admin_id, bar_code);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == 11011 && resultCode == Activity.RESULT_OK) {
            // CaptureActivity returns the decoded text under the qr_scan_result extra, which then
            // takes the same path as a typed code.
            String scanResult = data.getExtras().getString("qr_scan_result");
            scan_code(admin_id, scanResult);
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there;
     * 291 is the only message it acts on, and any other what is ignored.
     */
    final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 291) {
                // Each change builds a new SellAdapter over the same lists, total view and
                // checkboxes, and attaches it with a new vertical layout manager.
                if (allData != null && allData.size() > 0) {
                    llViewNo.setVisibility(View.GONE);
                    sellAdapter = new SellAdapter(getBaseContext(), allData, tvShopcartTotal, checkboxAll, cbAll, discountList);
                    LinearLayoutManager manager = new LinearLayoutManager(getBaseContext(), OrientationHelper.VERTICAL, false);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(sellAdapter);
                    sellAdapter.notifyDataSetChanged();
                } else {
                    llViewNo.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    //折扣列表
    public void discount(int admin_id) {
        // Posts admin_id as a form field; the reply is JSON with code, msg and data, where code 1
        // means success.
        RequestBody formBody = new FormBody.Builder()
                .add("admin_id", String.valueOf(admin_id))
                .build();
        Request request = new Request.Builder().url(path + "api/settle/discount").post(formBody).build();
        // A new OkHttpClient serves each request; enqueue runs the call and both callbacks on
        // OkHttp's background thread.
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Toasts must be shown on the main thread, hence runOnUiThread from the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SellActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string().trim();
                    Log.e("result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 1) {
                        // data is read as text and parsed again, so this works whether the server
                        // sends an array or a string holding one.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        // Clearing first keeps a repeated call from duplicating entries; this list
                        // is filled on OkHttp's thread, not the main one.
                        discountList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Discount discount = new Discount();
                            discount.setName(jsonArray.getJSONObject(i).getString("name"));
                            // discount is an integer percentage, e.g. 85 means 85 percent of the
                            // price.
                            discount.setDiscount(jsonArray.getJSONObject(i).getInt("discount"));
                            discountList.add(discount);
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SellActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    // Read and parse errors are only logged; the user sees no message.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks a bar code up on the server for this user and, if its stock is above zero, adds it to
     * the cart or raises its quantity.
     */
    public void scan_code(int admin_id, String bar_code) {
        RequestBody formBody = new FormBody.Builder()
                .add("admin_id", String.valueOf(admin_id))
                .add("bar_code", bar_code)
                .build();
        Request request = new Request.Builder().url(path + "api/settle/scan_code").post(formBody).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SellActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string().trim();
                    Log.e("result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 1) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        // stock_num comes as text and is parsed to an int; it is stored both as
                        // text and as the cap on quantity.
                        int stock = Integer.parseInt(jsonObject1.getString("stock_num"));
                        if (stock > 0) {
                            MyProducts goods = new MyProducts();
                            goods.setId(jsonObject1.getInt("id"));
                            goods.setName(jsonObject1.getString("name"));
                            goods.setPrices(jsonObject1.getString("price"));
                            goods.setPurchase_contract_num(jsonObject1.getString("purchase_contract_num"));
                            goods.setSystem_certification(jsonObject1.getString("system_certification"));
                            goods.setIngredients(jsonObject1.getString("ingredients"));
                            goods.setLevel(jsonObject1.getString("level"));
                            goods.setProducing_area(jsonObject1.getString("producing_area"));
                            goods.setSpecifications(jsonObject1.getString("specifications"));
                            goods.setSupplier_address(jsonObject1.getString("supplier_address"));
                            goods.setSupplier(jsonObject1.getString("supplier"));
                            goods.setSupplier_mobile(jsonObject1.getString("supplier_mobile"));
                            // The row keeps the code as requested, not as returned, and later
                            // scans are matched against it.
                            goods.setBar_code(bar_code);
                            goods.setStock(jsonObject1.getString("stock_num"));
                            goods.setAll_stock_num(stock);
                            // A new row starts at quantity 1 with the first discount in the list.
                            goods.setNum(1);
                            goods.setDiscount(discountList.get(0).getDiscount());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread, so every change to allData happens
                                    // there; the search stops at the first row with the same code.
                                    int position = -1;
                                    for (int i = 0; i < allData.size(); i++) {//如果列表中存在，则数量增加
                                        if (allData.get(i).getBar_code().equals(goods.getBar_code())) {
                                            position = i;
                                            break;
                                        }
                                    }
                                    if (position == -1) {
                                        allData.add(goods);
                                        mhandler.sendEmptyMessage(291);
                                    } else {
                                        MyProducts goods1 = allData.get(position);
                                        // Quantity stops at the stock: with stock 3 the first
                                        // three scans give num 1, 2, 3 and the fourth only shows a
                                        // toast. The cap is the stock saved when the row was first
                                        // added, not the one in this reply.
                                        if (goods1.getNum() < goods1.getAll_stock_num()) {
                                            goods1.setNum(goods1.getNum() + 1);
                                            mhandler.sendEmptyMessage(291);
                                        } else {
                                            Toast.makeText(SellActivity.this, "库存已无此类商品！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stock of zero or less adds nothing to the cart.
                                    Toast.makeText(SellActivity.this, "库存中暂无此商品！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SellActivity.this, msg, Toast.LENGTH_SHORT).show();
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
}
