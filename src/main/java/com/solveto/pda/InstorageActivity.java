/*
 * Collects goods for a stock-in from bar codes and posts them as one batch. A code is either typed
 * into et_pn or returned by the scanner activity, and it goes to scan_code. scan_code asks the
 * instock scan endpoint for the product and copies its details into a MyProducts item with
 * quantity 1. On the main thread, that item is appended to allData, or it raises the quantity of
 * the entry with the same bar code. Message 291 to mhandler then rebuilds the list view and its
 * empty-state panel. The submit button sends each item's id and quantity to confirm, which
 * finishes the activity once the server answers code 1.
 */
package com.solveto.pda;

import android.app.Activity;
import android.content.Context;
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
import com.solveto.pda.adapter.InstorageAdapter;
import com.solveto.pda.moudle.MyProducts;
import com.solveto.pda.moudle.Product;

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

import org.json.JSONException;
import org.json.JSONObject;

public class InstorageActivity extends AppCompatActivity {


    private InstorageAdapter instorageAdapter;
    RecyclerView recyclerView;
    private List<MyProducts> list = new ArrayList<>();
    ImageView instorage_scanimg,instorage_back,img_insearch;
    /**
     * Items to be stocked in, holding at most one entry per bar code because scan_code merges
     * repeats. It is changed only on the main thread, through runOnUiThread blocks and mhandler.
     */
    List<MyProducts> allData = new ArrayList<>();
    Context context;
    int id,admin_id;
    /**
     * Scratch copies of the last reply's product fields. They are written on OkHttp's background
     * thread inside scan_code and then copied onto the new item, so the item in allData is what
     * later code should read.
     */
    String purchase_contract_num,system_certification,ingredients,level,producing_area,specifications,supplier_address,supplier,supplier_mobile,price;
    /**
     * bar_code is set from et_pn by the search button. path is the base that the endpoint paths
     * are appended to, so it must end with a slash.
     */
    String name,bar_code,path;
    TextView submit_instorage;
    EditText et_pn;
    private TextView tvShopcartTotal;
    private CheckBox checkboxAll;
    private CheckBox cbAll;
    private LinearLayout llViewNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instorage);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制竖屏
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StatusBarUtil.StatusBarLightMode(this);//黑色字体
        path = getResources().getString(R.string.path);
        SharedPreferences preferences=getSharedPreferences("user", MODE_PRIVATE);
        // The field's value, still 0 at this point, is the fallback, so admin_id is 0 when the
        // "user" preferences hold no user_id.
        admin_id=preferences.getInt("user_id",admin_id);
        initView();
    }

    private void initView() {
        tvShopcartTotal = findViewById(R.id.tv_shopcart_total);
        checkboxAll = findViewById(R.id.checkbox_all);
        // The select-all box starts checked. It and cbAll are passed to InstorageAdapter, together
        // with the total text view, each time the list is rebuilt.
        checkboxAll.setChecked(true);
        cbAll = findViewById(R.id.cb_all);
        recyclerView = findViewById(R.id.recyclerView);
        img_insearch = findViewById(R.id.img_insearch);
        et_pn = findViewById(R.id.et_pn);
        llViewNo = findViewById(R.id.ll_empty_shopcart);
        submit_instorage = findViewById(R.id.submit_instorage);
        instorage_scanimg=findViewById(R.id.instorage_scanimg);
        instorage_back = findViewById(R.id.instorage_back);

        //返回
        instorage_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //扫码
        instorage_scanimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InstorageActivity.this, CaptureActivity.class);
                // The number 11009 tags this request, and onActivityResult acts only on results
                // that carry the same code.
                startActivityForResult(intent, 11009);
            }
        });
        //确认入库
        submit_instorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty list is never submitted; the toast asks the user to add products first.
                if(allData.size()==0)
                {
                    Toast.makeText(InstorageActivity.this, "产品列表为空，请先添加产品！", Toast.LENGTH_SHORT).show();
                }else {
                    // Each entry carries only the quantity and the id. For example, three scans of
                    // item 4 and one scan of item 8 give two entries: id 4 with num 3 and id 8
                    // with num 1. Gson serialises the list into the JSON array posted as
                    // confirm_str.
                    List<Product> list = new ArrayList<Product>();
                    for (int i = 0; i < allData.size(); i++)
                    {
                        Product product = new Product();
                        product.setNum(allData.get(i).getNum());
                        product.setId(allData.get(i).getId());
                        list.add(product);
                    }
                    Gson g = new Gson();
                    String jsonString = g.toJson(list);
                    Log.e("jsonString",jsonString);
                    confirm(admin_id,jsonString);
                }
            }
        });

        img_insearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(InstorageActivity.this);
                // Trimming keeps stray spaces from producing a separate item. An empty box is
                // still sent to the server.
                bar_code =et_pn .getText().toString().trim();
                scan_code(admin_id,bar_code);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == 11009 && resultCode == Activity.RESULT_OK) {
            String scanResult = data.getExtras().getString("qr_scan_result");
            scan_code(admin_id,scanResult);
        }
    }

    /**
     * The Handler is created without a Looper, so it is bound to the main thread that builds the
     * activity. Messages sent from runOnUiThread blocks run after the current UI task ends.
     */
    final Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

        /* 处理消息 */
            if(msg.what==291)
            {
                // scan_code sends 291 only after it adds an item or raises a quantity, so on that
                // path the list is not empty and the empty-cart panel is hidden. The else branch
                // shows the panel when allData is null or empty.
                if(allData!=null&&allData.size()>0)
                {
                    llViewNo.setVisibility(View.GONE);
                    // Every message builds a new adapter and layout manager, so the whole list is
                    // rebound after each change. The adapter also receives the total text view and
                    // both check boxes.
                    instorageAdapter=new InstorageAdapter(getBaseContext(),allData,tvShopcartTotal,checkboxAll,cbAll);
                    LinearLayoutManager manager = new LinearLayoutManager(getBaseContext(),OrientationHelper.VERTICAL, false);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(instorageAdapter);
                    instorageAdapter.notifyDataSetChanged();
                    Log.e("totalprice",tvShopcartTotal.getText().toString().trim());
                }else {
                    llViewNo.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Asks the instock scan endpoint for one bar code and merges the returned product into
     * allData. OkHttp calls back on a background thread, so list changes and toasts are passed to
     * the main thread with runOnUiThread.
     */
    public void scan_code(int admin_id,String bar_code){

        RequestBody formBody = new FormBody.Builder()
                .add("admin_id", String.valueOf(admin_id))
                .add("bar_code",bar_code)
                .build();
        Request request = new Request.Builder().url(path+"api/instock/scan_code").post(formBody).build ();
        OkHttpClient client = new OkHttpClient ( );
        Call call = client.newCall ( request );
        call.enqueue ( new Callback ( ) {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows the network_error toast; allData is left unchanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InstorageActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body ( ).string ( ).trim ();
                    Log.e("result", result );
                    // A reply that is not JSON, or that lacks code or msg, throws JSONException.
                    // That exception is only printed, so the user sees nothing and no item is
                    // added.
                    JSONObject jsonObject = new JSONObject ( result );
                    int code = jsonObject.getInt ( "code" );
                    String msg = jsonObject.getString ( "msg" );
                    if (code==1)
                    {
                        // data is a nested JSON object. All twelve keys read below are required:
                        // id and eleven strings from name through price. A missing key throws
                        // before the item reaches the list.
                        String data=jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject ( data );
                        MyProducts goods=new MyProducts();
                        id=jsonObject1.getInt("id");
                        name=jsonObject1.getString("name");
                        purchase_contract_num=jsonObject1.getString("purchase_contract_num");
                        system_certification=jsonObject1.getString("system_certification");
                        ingredients=jsonObject1.getString("ingredients");
                        level=jsonObject1.getString("level");
                        producing_area=jsonObject1.getString("producing_area");
                        specifications=jsonObject1.getString("specifications");
                        supplier_address=jsonObject1.getString("supplier_address");
                        supplier=jsonObject1.getString("supplier");
                        supplier_mobile=jsonObject1.getString("supplier_mobile");
                        price=jsonObject1.getString("price");
                        goods.setId(id);
                        goods.setName(name);
                        goods.setPrices(price);
                        goods.setPurchase_contract_num(purchase_contract_num);
                        goods.setSystem_certification(system_certification);
                        goods.setIngredients(ingredients);
                        goods.setLevel(level);
                        goods.setProducing_area(producing_area);
                        goods.setSpecifications(specifications);
                        goods.setSupplier_address(supplier_address);
                        goods.setSupplier(supplier);
                        goods.setSupplier_mobile(supplier_mobile);
                        // The stored bar code is the one that was sent, captured from the
                        // scan_code parameter rather than read from the reply. The merge below
                        // compares on it.
                        goods.setBar_code(bar_code);
                        // A new item counts as one unit. Repeat scans raise this number instead of
                        // adding another row.
                        goods.setNum(1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A linear search on the bar code. The first match has its num
                                // raised by one; with no match, the new item is appended. For
                                // example, scanning X, Y, X gives X with num 2 and Y with num 1,
                                // in that order.
                                int position=-1;
                                for (int i = 0; i < allData.size(); i++) {//如果列表中存在，则数量增加
                                    if (allData.get(i).getBar_code().equals(goods.getBar_code())) {
                                        position=i;
                                        Log.e("position", String.valueOf(position));
                                        break;
                                    }else {
                                        position = -1;
                                    }
                                }
                                if (position == -1) {
                                    allData.add(goods);
                                    Log.e("position1","-1");
                                    mhandler.sendEmptyMessage(291);
                                } else if (position != -1) {
                                    MyProducts goods1 = allData.get(position);
                                    goods1.setNum(goods1.getNum() + 1);
                                    Log.e("position11", String.valueOf(position));
                                    mhandler.sendEmptyMessage(291);
                                }
                            }
                        });
                    }else {
                        // A Toast must be shown on the main thread, so it is handed there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(InstorageActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } );
    }

    /**
     * Posts the JSON string built by the submit button, together with admin_id, to the instock
     * confirm endpoint. A failure or a code other than 1 keeps the activity and its list so the
     * user can try again.
     */
    public void confirm(int admin_id,String confirm_str){
        RequestBody formBody = new FormBody.Builder()
                .add("admin_id", String.valueOf(admin_id))
                .add("confirm_str",confirm_str)
                .build();
        Request request = new Request.Builder().url(path+"api/instock/confirm").post(formBody).build ();
        OkHttpClient client = new OkHttpClient ( );
        Call call = client.newCall ( request );
        call.enqueue ( new Callback ( ) {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InstorageActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body ( ).string ( ).trim ();
                    Log.e("result", result );
                    JSONObject jsonObject = new JSONObject ( result );
                    int code = jsonObject.getInt ( "code" );
                    String msg = jsonObject.getString ( "msg" );
                    if (code==1)
                    {
                        // Success shows a stock-in toast and finishes the activity, so the
                        // submitted list is discarded along with it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(InstorageActivity.this, "入库成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(InstorageActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } );
    }
}
